/*
 * Shows a list of answer options built from one delimited string as tappable rows labeled A, B, C
 * and so on, and keeps at most one row selected. setData stores the string and calls
 * renderOptions, which inflates one row per option and tags it with its 1-based position as a
 * String. A tap goes through itemClickListener to onOptionClick, which restores the previously
 * selected row's colors, toggles the tapped row, updates selectedView and userAnswer, and then
 * notifies onItemListener. setUserAnswer highlights a row by that same position and finds rows by
 * child index, so it has effect only after setData has added the rows.
 */
package com.prisavan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnono.R;

import app.util.DensityUtil2;
import app.util.HtmlUtils;

import app.html.HtmlImageGetter;

public class LiveRadioAnswerLinerLayout extends LinearLayout {

    public Context context;
    /**
     * Options separated by the literal sequence ^*@*^, which renderOptions splits apart.
     */
    public String optionData;
    /**
     * Tag of the selected row, such as "2" for option B; null until a first choice, and "" after
     * the selected row is tapped again.
     */
    public String userAnswer;
    /**
     * Row currently drawn as selected, or null; shared by onOptionClick and setUserAnswer so
     * either one can undo the other's highlight.
     */
    public View selectedView;

    public interface OnItemClickListener {
        void onClick(View view);
    }

    public OnItemClickListener onItemListener;

    public LiveRadioAnswerLinerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveRadioAnswerLinerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    // 点击监听
    public OnClickListener itemClickListener = v -> onOptionClick(v);

    /**
     * 点击事件
     * @param v 点击的item View
     */
    private void onOptionClick(View v){
        View itemView = v.findViewById(R.id.option_item);   //item整体
        TextView tvLabel = v.findViewById(R.id.option_label);   //标签
        TextView tvOptionStr = v.findViewById(R.id.option_str); //选项内容

        // 修改上次选择的view
        if(selectedView != null && selectedView != v){
            TextView tvLabel1 = selectedView.findViewById(R.id.option_label);   //标签
            TextView tvOptionStr1 = selectedView.findViewById(R.id.option_str); //选项内容
            View itemView1 = selectedView.findViewById(R.id.option_item);

            itemView1.setSelected(false);
            tvOptionStr1.setTextColor(context.getResources().getColor(R.color.g333333));
            tvLabel1.setTextColor(context.getResources().getColor(R.color.g333333));
        }

        //判断是否选择
        if(itemView.isSelected()){
            //直接修改样式
            itemView.setSelected(false);
            tvOptionStr.setTextColor(context.getResources().getColor(R.color.g333333));
            tvLabel.setTextColor(context.getResources().getColor(R.color.g333333));

            selectedView = null;
            userAnswer = "";
        }else{
            itemView.setSelected(true);
            tvOptionStr.setTextColor(context.getResources().getColor(R.color.white));
            tvLabel.setTextColor(context.getResources().getColor(R.color.white));

            selectedView = v;
            // The tag set in renderOptions, so the third row yields "3".
            userAnswer = (String) v.getTag();
        }
        // Called for both selecting and deselecting taps.
        if(onItemListener != null){
            onItemListener.onClick(v);
        }
    }

    public final void renderOptions(){
        // For example "x^*@*^y" gives two rows, A for x and B for y; trailing empty pieces are
        // dropped by split.
        String[] options = optionData.split("\\^\\*@\\*\\^");
        for(int i = 0; i < options.length; i++){
            // Inflated with no parent, so the margins are supplied through explicit LayoutParams.
            View item = LiveRadioAnswerLinerLayout.inflate(context, R.layout.live_radio_answer_item, null);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.leftMargin = DensityUtil2.dpToPx(context, 0);
            params.rightMargin = DensityUtil2.dpToPx(context, 0);
            params.topMargin = DensityUtil2.dpToPx(context, 12);
            params.bottomMargin = DensityUtil2.dpToPx(context, 0);
            item.setLayoutParams(params);
            item.setOnClickListener(itemClickListener);
            TextView tvLabel = item.findViewById(R.id.option_label);   //标签
            TextView tvOptionStr = item.findViewById(R.id.option_str); //选项内容
            tvLabel.setText(String.valueOf((char) ('A' + i)));
            // 1-based String tag, read back as the answer in onOptionClick and matched by position
            // in setUserAnswer.
            item.setTag(String.valueOf(i + 1));
            try{
                new HtmlImageGetter(context,tvOptionStr,
                        HtmlUtils.formatHtml(options[i]), true, false);
            }catch (Exception e){
                // A failure here is only printed and the row is still added.
                e.printStackTrace();
            }
            // Rows are appended and never removed, so a second setData call adds a new A, B, ...
            // set after the existing rows.
            addView(item);
        }
    }

    public String getUserAnswer() {
        return userAnswer;
    }

    public void setOnItemListener(OnItemClickListener onItemListener) {
        this.onItemListener = onItemListener;
    }

    public void setData(String optionData) {
        this.optionData = optionData;
        renderOptions();
    }

    public void setUserAnswer(String userAnswer) {
        // Null or empty input changes nothing, so it cannot clear a selection.
        if(userAnswer == null || "".equals(userAnswer))
            return;
        this.userAnswer = userAnswer;
        // "2" gives index 1, the second row; non-numeric text makes parseInt throw.
        int index = Integer.parseInt(userAnswer) - 1;
        // An index at or past the row count leaves the highlight unchanged, though userAnswer
        // already holds the new value.
        if(index < getChildCount()){
            if(selectedView != null){
                selectedView.findViewById(R.id.option_item).setSelected(false);
                ((TextView) selectedView.findViewById(R.id.option_str)).setTextColor(context.getResources().getColor(R.color.g333333));
                ((TextView) selectedView.findViewById(R.id.option_label)).setTextColor(context.getResources().getColor(R.color.g333333));
            }
            TextView tvLabel = getChildAt(index).findViewById(R.id.option_label);   //标签
            TextView tvOptionStr = getChildAt(index).findViewById(R.id.option_str); //选项内容
            //直接修改样式
            getChildAt(index).findViewById(R.id.option_item).setSelected(true);
            tvOptionStr.setTextColor(context.getResources().getColor(R.color.white));
            tvLabel.setTextColor(context.getResources().getColor(R.color.white));

            selectedView = getChildAt(index);
        }
    }
}
