/*
 * Shows a question's options as lettered rows and marks the result. Correct options get a green
 * background and a tick, and user choices outside the correct answer get red and a cross. setData
 * stores the homework, builds the rows, then colors them. Coloring finds rows by child index, so
 * the layout must hold only these rows, with option n at index n - 1.
 */
package com.prisavan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.bean.HomeworkResult;

import java.util.Arrays;

import app.util.DensityUtil2;
import app.util.HtmlUtils;

import app.html.HtmlImageGetter;

public class LiveAnswerParsLinerLayout extends LinearLayout {
    public Context context;
    public HomeworkResult.Homework homework;

    public LiveAnswerParsLinerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveAnswerParsLinerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

    }

    //添加选项
    public final void addOptionViews(String paperOption) {
        String[] optionArr = paperOption.split("\\^\\*@\\*\\^");
        int i = 0;
        while (i < optionArr.length) {
            View optionView = inflate(context, R.layout.live_answer_pars_item, null);
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Only the top margin is non-zero, giving 12 dp between rows.
            lp.leftMargin = DensityUtil2.dpToPx(context, 0.0F);
            lp.rightMargin = DensityUtil2.dpToPx(context, 0.0F);
            lp.topMargin = DensityUtil2.dpToPx(context, 12.0F);
            lp.bottomMargin = DensityUtil2.dpToPx(context, 0.0F);
            optionView.setLayoutParams(lp);
            final TextView option_label = optionView.findViewById(R.id.option_label);
            TextView option_str = optionView.findViewById(R.id.option_str);
            option_label.setText(String.valueOf((char) ('A' + i)));
            optionView.setTag(String.valueOf(i + 1));
            try {
                // Renders the option HTML into option_str; a failure is printed and the row is
                // still added.
                new HtmlImageGetter(context, option_str, HtmlUtils.formatHtml(optionArr[i]),
                        true, false);

            } catch (Exception e) {
                e.printStackTrace();
            }
            addView(optionView);
            i++;
        }
    }

    //设置标准答案和改错
    public final void applyAnswerColors() {
        // Answers are comma-separated 1-based option numbers mapping to child index number - 1.
        // An empty answer marks no option; Integer.parseInt throws on anything else.
        String[] answers = null;
        // answers stays null when there is no correct answer, so below every user choice is marked
        // red.
        if (homework.getAnswer() != null && !"".equals(homework.getAnswer())) {
            answers = homework.getAnswer().split(",");
            for (int j = 0; j < answers.length; j++) {
                View optionView = getChildAt(Integer.parseInt(answers[j]) - 1);
                View option_item = optionView.findViewById(R.id.option_item);
                TextView option_str = optionView.findViewById(R.id.option_str);
                TextView option_label = optionView.findViewById(R.id.option_label);
                ImageView iv_right = optionView.findViewById(R.id.iv_right);
                ImageView iv_wrong = optionView.findViewById(R.id.iv_wrong);
                option_item.setBackgroundResource(R.drawable.shape_live_homework_answer_green);
                option_str.setTextColor(context.getResources().getColor(R.color.white));
                option_label.setTextColor(context.getResources().getColor(R.color.white));
                iv_right.setVisibility(VISIBLE);
                iv_wrong.setVisibility(GONE);
            }
        }
        // User choices that are also in the correct list keep their green marking. Example: answer
        // "1,3" and user answer "2,3" turn B red and leave C green.
        if (homework.getUserAnswer() != null && !"".equals(homework.getUserAnswer())) {
            String[] userAnswer = homework.getUserAnswer().split(",");
            for (int j = 0; j < userAnswer.length; j++) {
                // Matching compares the split strings exactly as they are.
                if (answers == null || !Arrays.asList(answers).contains(userAnswer[j])) {
                    View optionView = getChildAt(Integer.parseInt(userAnswer[j]) - 1);
                    View option_item = optionView.findViewById(R.id.option_item);
                    TextView option_label = optionView.findViewById(R.id.option_label);
                    TextView option_str = optionView.findViewById(R.id.option_str);
                    ImageView iv_right = optionView.findViewById(R.id.iv_right);
                    ImageView iv_wrong = optionView.findViewById(R.id.iv_wrong);
                    option_item.setBackgroundResource(R.drawable.shape_live_homework_answer_red);
                    option_str.setTextColor(context.getResources().getColor(R.color.white));
                    option_label.setTextColor(context.getResources().getColor(R.color.white));
                    iv_right.setVisibility(GONE);
                    iv_wrong.setVisibility(VISIBLE);
                }
            }
        }
    }

    // 数据绑定
    public void setData(HomeworkResult.Homework homework) {
        this.homework = homework;
        addOptionViews(homework.getOptions());
        applyAnswerColors();
    }
}
