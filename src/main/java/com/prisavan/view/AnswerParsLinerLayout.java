/*
 * Renders a question's answer options as lettered rows and colors them for the answer review.
 * setData stores the homework, and addOptions appends one row per option. highlightAnswers then
 * marks the correct options green and the user's wrong picks red. Highlighting finds rows by their
 * position among this layout's children, so the rows must be in option order starting at child 0.
 */
package com.prisavan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.html.HtmlImageGetter;

import cn.talnono.R;

import com.prisavan.bean.HomeworkResult;

import java.util.Arrays;

import app.util.DensityUtil2;
import app.util.HtmlUtils;

/**
 * 单独的Linearlayout 二次封装
 */
public class AnswerParsLinerLayout extends LinearLayout {
    public HomeworkResult.Homework homework;
    public Context context;

    public AnswerParsLinerLayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public AnswerParsLinerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * 填写数据
     */
    public void setData(HomeworkResult.Homework homework){
        // Rows are appended to the existing children and nothing is removed first, so a second
        // call adds a second set of rows.
        this.homework = homework;
        //设置选项（A/B/C/D）列表
        addOptions(homework.getOptions());
        //着色
        highlightAnswers();
    }

    /**
     *显示选项（A/B/C/D）列表
     */
    public final void addOptions(String strOptions) {
        // Options are separated by the literal sequence ^*@*^. A string without it yields one
        // option, and a null string throws.
        String[] options = strOptions.split("\\^\\*@\\*\\^");
        LayoutParams layoutParams;
        for (int i = 0; i < options.length; i++) {
            View child = LinearLayout.inflate(context, R.layout.answer_pars_item, null);
            layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = DensityUtil2.dpToPx(context, 0);
            layoutParams.rightMargin = DensityUtil2.dpToPx(context, 0);
            layoutParams.topMargin = DensityUtil2.dpToPx(context, 12);
            layoutParams.bottomMargin = DensityUtil2.dpToPx(context, 0);
            child.setLayoutParams(layoutParams);
            TextView option_label = (TextView) child.findViewById(R.id.option_label);
            TextView option_str = (TextView) child.findViewById(R.id.option_str);
            // Letters follow the index, so i = 2 gives 'C'.
            option_label.setText(String.valueOf((char) ('A' + i)));
            // The tag is 1-based, the same numbering the answer strings use.
            child.setTag(String.valueOf(i+1));
            try {
                // HtmlImageGetter is built only for its effect on option_str; a failure is printed
                // and the row is still added.
                new HtmlImageGetter(context, option_str, HtmlUtils.formatHtml(options[i]), true, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.addView(child);
        }
    }
    /**
     *为选择了的选项着色
     */
    public final void highlightAnswers() {
        String[] answer = null, userAnswer;
        // Answers are comma-separated 1-based option numbers, so "1,3" colors children 0 and 2.
        // Each number must parse as an integer within the option count, or parsing or the child
        // lookup fails.
        if (homework.getAnswer() != null && !"".equals(homework.getAnswer())){
            answer = homework.getAnswer().split(",");
            for (int i = 0; i < answer.length; i++) {
                View child = getChildAt(Integer.parseInt(answer[i]) - 1);
                View option_item = child.findViewById(R.id.option_item);
                option_item.setBackgroundResource(R.drawable.answer_pars_item_ok_bk);
                TextView option_str = (TextView) child.findViewById(R.id.option_str);
                TextView option_label = (TextView) child.findViewById(R.id.option_label);
                option_str.setTextColor(context.getResources().getColor(R.color.g73DFC3));
                // Type "1" turns the label into a filled badge with white text; other types only
                // recolor the label text.
                if (!"1".equals(homework.getType())) {
                    option_label.setTextColor(context.getResources().getColor(R.color.g73DFC3));
                } else {
                    option_label.setBackgroundResource(R.drawable.answer_pars_option_ok);
                    option_label.setTextColor(context.getResources().getColor(R.color.white));
                }
            }
        }
        if (homework.getUserAnswer() != null && !"".equals(homework.getUserAnswer())){
            userAnswer = homework.getUserAnswer().split(",");
            for (int i = 0; i < userAnswer.length; i++) {
                // Picks that are also correct keep their green state: with answer "2" and user
                // answer "1,2", only A turns red. Matching compares the strings exactly. With no
                // answer, every pick is red.
                if (answer == null || !Arrays.asList(answer).contains(userAnswer[i])) {
                    View child = getChildAt(Integer.parseInt(userAnswer[i]) - 1);
                    View option_item = child.findViewById(R.id.option_item);
                    option_item.setBackgroundResource(R.drawable.answer_pars_item_error_bk);
                    TextView option_label = (TextView) child.findViewById(R.id.option_label);
                    TextView option_str = (TextView) child.findViewById(R.id.option_str);
                    option_str.setTextColor(context.getResources().getColor(R.color.gFB5E5D));
                    if (!"1".equals(homework.getType())) {
                        option_label.setTextColor(context.getResources().getColor(R.color.gFB5E5D));
                    } else {
                        option_label.setBackgroundResource(R.drawable.answer_pars_option_error);
                        option_label.setTextColor(context.getResources().getColor(R.color.white));
                    }

                }
            }
        }
    }
}
