/*
 * Builds a list of single-choice answer rows from one delimited string and tracks which row the
 * user picked. setData stores the string and has createOptions inflate one row per option,
 * lettered A, B, C and tagged with its 1-based number. A tap runs optionClickListener, which keeps
 * at most one row selected, stores that row's number as userAnswer and then notifies itemListener.
 * setUserAnswer restores a saved answer by highlighting the matching child, so setData must run
 * before it.
 */
package com.prisavan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnono.R;

import app.util.HtmlUtils;
import app.util.DensityUtil2;

import app.html.HtmlImageGetter;

public class RadioAnswerLinerLayout extends LinearLayout {
    /**
     * Raw option text; createOptions splits it on the literal delimiter ^*@*^ into one HTML
     * fragment per row.
     */
    public String data;
    /**
     * The chosen 1-based option number as a string. It is "" after the selected row is tapped
     * again, and null before any choice.
     */
    public String userAnswer;
    public OnItemClickListener itemListener;
    /**
     * The row currently shown as selected, or null; both the click handler and setUserAnswer
     * unhighlight it before marking another row.
     */
    public View selectedView;
    public Context context;
    public RadioAnswerLinerLayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public RadioAnswerLinerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
    }
    /**
     * 定义选项点击事件
     * */
    public OnClickListener optionClickListener = (View view)->{
        View item = view.findViewById(R.id.option_item);
        TextView option_label = view.findViewById(R.id.option_label);
        TextView option_str= view.findViewById(R.id.option_str);
        // Unhighlight the earlier choice so at most one row shows as selected; this is skipped
        // when the same row is tapped again, because the toggle below handles that case.
        if (selectedView!=null&&selectedView!=view){
            TextView option_label2 =selectedView.findViewById(R.id.option_label);
            TextView option_str2= selectedView.findViewById(R.id.option_str);
            selectedView.findViewById(R.id.option_item).setSelected(false);
            option_str2.setTextColor(context.getResources().getColor(R.color.g687078));
            option_label2.setTextColor(context.getResources().getColor(R.color.g687078));
        }
        // A second tap on the selected row clears the choice and leaves userAnswer empty.
        // Otherwise the row is selected and its tag becomes the answer, e.g. "2" for option B.
        if(item.isSelected()){
            item.setSelected(false);
            option_str.setTextColor(context.getResources().getColor(R.color.g687078));
            option_label.setTextColor(context.getResources().getColor(R.color.g687078));
            selectedView=null;
            userAnswer="";
        }else{
            item.setSelected(true);
            option_str.setTextColor(context.getResources().getColor(R.color.g000000));
            option_label.setTextColor(context.getResources().getColor(R.color.g000000));
            selectedView=view;
            userAnswer=(String) view.getTag();
        }
        // The listener runs after the state update, so getUserAnswer called inside it already
        // returns the new choice.
        if (itemListener != null) {
            itemListener.onClick(view);
        }
    };
    public final void createOptions() {
        // Example: "x^*@*^y^*@*^z" yields three rows, and an empty string yields one row with
        // empty text; data must be non-null.
        String[] options = data.split("\\^\\*@\\*\\^");
        for(int i=0;i<options.length;i+=1){
            // Rows are appended after whatever children already exist, so each call adds a fresh
            // set.
            View view = inflate(context,R.layout.radio_answer_item, null);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lp.leftMargin = DensityUtil2.dpToPx(context, 0);
            lp.rightMargin = DensityUtil2.dpToPx(context, 0);
            lp.topMargin = DensityUtil2.dpToPx(context, 12);
            lp.bottomMargin = DensityUtil2.dpToPx(context, 0);
            view.setLayoutParams(lp);
            view.setOnClickListener(optionClickListener);
            TextView option_label =  view.findViewById(R.id.option_label);
            TextView option_str= view.findViewById(R.id.option_str);
            // 65 + i gives the letter label, A for the first option and B for the second; the tag
            // set below is the 1-based number, so label B pairs with answer "2".
            option_label.setText(String.valueOf((char) (65 + i)));
            view.setTag(String.valueOf(i+1));
            try {
                // The option's HTML is formatted and passed with option_str to HtmlImageGetter; if
                // that throws, the trace is printed and the row is still added.
                new HtmlImageGetter(context,option_str, HtmlUtils.formatHtml(options[i]),true,false);
            }catch (Exception e){
                e.printStackTrace();
            }
            addView(view);
        }
    }
    public void setData(String str) {
        data=str;
        createOptions();
    }
    public String getUserAnswer() {
        return userAnswer;
    }
    public void setUserAnswer(String userAnswer) {
        if(userAnswer==null||"".equals(userAnswer)){
            return;
        }
        this.userAnswer=userAnswer;
        // The answer is read as a 1-based option number, so "3" selects the third child (label C);
        // non-numeric text throws NumberFormatException.
        int index=Integer.parseInt(userAnswer)-1;
        // Only the upper bound is checked; "0" gives index -1 and getChildAt returns null, which
        // then throws. The previously selected row is cleared here.
        if(index<getChildCount()){
            if (selectedView!=null){
                selectedView.findViewById(R.id.option_item).setSelected(false);
                ((TextView) selectedView.findViewById(R.id.option_str)).setTextColor(context.getResources().getColor(R.color.g687078));
                ((TextView) selectedView.findViewById(R.id.option_label)).setTextColor(context.getResources().getColor(R.color.g687078));
            }
            // This sets the same selection state and colors as a tap but does not call
            // itemListener. When the index is past the last row, the block is skipped and
            // userAnswer stays stored with nothing highlighted.
            TextView option_label = getChildAt(index).findViewById(R.id.option_label);
            TextView option_str= getChildAt(index).findViewById(R.id.option_str);
            getChildAt(index).findViewById(R.id.option_item).setSelected(true);
            option_str.setTextColor(context.getResources().getColor(R.color.g000000));
            option_label.setTextColor(context.getResources().getColor(R.color.g000000));
            selectedView=getChildAt(index);
        }
    }

    public void setOnItemListener(OnItemClickListener itemListener) {
        this.itemListener = itemListener;
    }
    public interface OnItemClickListener {
        void onClick(View view);
    }
}
