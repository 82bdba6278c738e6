/*
 * Shows answer options from one delimited string as tappable rows labeled A, B, C and so on, where
 * any number of rows can be selected at once. renderOptions inflates one row per option and tags
 * it with its 1-based position as an Integer. Each tap toggles that row's colors and label
 * background and adds or removes the tag in selectedPositions before notifying onItemListener.
 * getUserAnswer turns the set into a comma-separated string, and setUserAnswer parses such a
 * string to highlight rows, so it has effect only after setData has added them.
 */
package com.prisavan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnono.R;

import java.util.HashSet;
import java.util.Set;

import app.util.DensityUtil2;
import app.util.HtmlUtils;

import app.html.HtmlImageGetter;

public class MultipleAnswerLinerLayout extends LinearLayout {

    public Context context;
    public String optionData;
    /**
     * 1-based Integer tags of the selected rows; being a set, restoring an already selected row
     * adds no duplicate.
     */
    public Set<Integer> selectedPositions;
    public String userAnswer = "";

    public interface OnItemClickListener {
        void onClick(View view);
    }

    public OnItemClickListener onItemListener;

    public MultipleAnswerLinerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultipleAnswerLinerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        selectedPositions = new HashSet<Integer>();
    }

    public String getUserAnswer(){
        // Rebuilt from the set on every call: {1, 3} gives "1,3," and the trailing comma is cut to
        // leave "1,3"; an empty set gives "". Order follows HashSet iteration, not tap order.
        userAnswer = "";
        for(Integer i : selectedPositions){
            userAnswer += i + ",";
        }
        if(userAnswer != null && userAnswer.length() > 0)
            userAnswer = userAnswer.substring(0, userAnswer.length() - 1);
        return userAnswer;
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

        //判断是否选择
        if(itemView.isSelected()){
            //直接修改样式
            itemView.setSelected(false);
            tvOptionStr.setTextColor(context.getResources().getColor(R.color.g687078));
            tvLabel.setTextColor(context.getResources().getColor(R.color.g687078));
            tvLabel.setBackgroundResource(R.drawable.multiple_item_no_select_bk);
            // Removing by tag value keeps selectedPositions in step with the highlighted rows.
            selectedPositions.remove((Integer) v.getTag());
        }else{
            itemView.setSelected(true);
            tvOptionStr.setTextColor(context.getResources().getColor(R.color.g000000));
            tvLabel.setTextColor(context.getResources().getColor(R.color.gFFE649));
            tvLabel.setBackgroundResource(R.drawable.multiple_item_select_bk);
            selectedPositions.add((Integer) v.getTag());
        }
        if(onItemListener != null){
            onItemListener.onClick(v);
        }
    }

    public final void renderOptions(){
        String[] options = optionData.split("\\^\\*@\\*\\^");
        for(int i = 0; i < options.length; i++){
            View item = MultipleAnswerLinerLayout.inflate(context, R.layout.multiple_answer_item, null);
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
            // Integer tag, unlike the String tag of the single-choice layout, so it can go
            // straight into selectedPositions.
            item.setTag(i + 1);
            try{
                new HtmlImageGetter(context,tvOptionStr,
                        HtmlUtils.formatHtml(options[i]), true, false);
            }catch (Exception e){
                e.printStackTrace();
            }
            // Rows are appended and never removed, so calling setData again adds a second set of
            // rows.
            addView(item);
        }
    }

    public void setOnItemListener(OnItemClickListener onItemListener) {
        this.onItemListener = onItemListener;
    }

    public void setData(String optionData) {
        this.optionData = optionData;
        renderOptions();
    }

    public void setUserAnswer(String userAnswer) {
        // Null or empty input changes nothing.
        if(userAnswer == null || "".equals(userAnswer))
            return;
        this.userAnswer = userAnswer;
        // "1,3" highlights the first and third rows; earlier selections are kept and
        // onItemListener is not called.
        String[] positions = userAnswer.split(",");
        for (int j = 0; j < positions.length; j++) {
            int index = Integer.parseInt(positions[j]) - 1;
            // Positions past the row count are skipped, and the rest are still applied.
            if(index < getChildCount()){
                TextView tvLabel = getChildAt(index).findViewById(R.id.option_label);   //标签
                TextView tvOptionStr = getChildAt(index).findViewById(R.id.option_str); //选项内容
                //直接修改样式
                getChildAt(index).findViewById(R.id.option_item).setSelected(true);
                tvOptionStr.setTextColor(context.getResources().getColor(R.color.g000000));
                tvLabel.setTextColor(context.getResources().getColor(R.color.gFFE649));
                tvLabel.setBackgroundResource(R.drawable.multiple_item_select_bk);
                // Adding the row's own tag lets getUserAnswer report restored choices as well.
                selectedPositions.add((Integer) getChildAt(index).getTag());
            }
        }
    }
}
