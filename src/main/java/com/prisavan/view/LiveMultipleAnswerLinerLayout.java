/*
 * Multiple-choice answer input. It builds lettered option rows from a delimited string and toggles
 * each row's selected state on click. The chosen 1-based option numbers are kept in selectedSet,
 * which getUserAnswer turns back into a comma-separated string. setUserAnswer restores a prior
 * answer and needs setData called first, since it finds rows by child index. Clicks notify an
 * optional SelectionListener after the set is updated.
 */
package com.prisavan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnono.R;

import java.util.HashSet;
import java.util.Set;

import app.util.DensityUtil2;
import app.util.HtmlUtils;

import app.html.HtmlImageGetter;

public class LiveMultipleAnswerLinerLayout extends LinearLayout {
    public Context context;
    public String optionsText;
    /**
     * Rebuilt from selectedSet by getUserAnswer; setUserAnswer stores the string it is given.
     */
    public String userAnswer = "";
    /**
     * 1-based option numbers currently selected, taken from row tags; as a HashSet it ignores
     * repeats and does not keep click order.
     */
    public Set<Integer> selectedSet;

    public LiveMultipleAnswerLinerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveMultipleAnswerLinerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        selectedSet = new HashSet<>();
    }

    //数据绑定
    public void setData(String options) {
        this.optionsText = options;
        addOptionViews();
    }

    //获得用户的选择的答案数据
    public String getUserAnswer() {
        userAnswer = "";
        for (int i : selectedSet) {
            userAnswer += (i + ",");
        }
        if (userAnswer != null && userAnswer.length() > 0) {
            userAnswer = userAnswer.substring(0, userAnswer.length() - 1);
        }
        return userAnswer;
    }

    /**
     * Same row building as the answer layout, but tags are Integers to match selectedSet, and
     * every row shares optionClickListener.
     */
    public final void addOptionViews() {
        String[] optionArr = optionsText.split("\\^\\*@\\*\\^");
        int i = 0;
        while (i < optionArr.length) {
            View optionView = inflate(context, R.layout.live_multiple_answer_item, null);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = DensityUtil2.dpToPx(context, 0.0F);
            lp.rightMargin = DensityUtil2.dpToPx(context, 0.0F);
            lp.topMargin = DensityUtil2.dpToPx(context, 12.0F);
            lp.bottomMargin = DensityUtil2.dpToPx(context, 0.0F);
            optionView.setLayoutParams(lp);

            optionView.setOnClickListener(optionClickListener);
            TextView option_label = optionView.findViewById(R.id.option_label);
            TextView option_str = optionView.findViewById(R.id.option_str);
            option_label.setText(String.valueOf((char) ('A' + i)));
            optionView.setTag(Integer.valueOf(i + 1));
            try {
                new HtmlImageGetter(context, option_str, HtmlUtils.formatHtml(optionArr[i]),
                        true, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            addView(optionView);
            i++;
        }
    }

    //设置用户选择的答案
    public void setUserAnswer(String useAnswer) {
        if (useAnswer == null || "".equals(useAnswer)) {
            return;
        }
        this.userAnswer = useAnswer;
        String[] answer = useAnswer.split(",");
        for (int i = 0; i < answer.length; i++) {
            // Integer.parseInt throws on anything that is not a plain number.
            final int choosePosition = Integer.parseInt(answer[i]);
            final int index = choosePosition - 1;
            if (index < getChildCount()) {
                TextView option_label = getChildAt(index).findViewById(R.id.option_label);
                TextView option_str = getChildAt(index).findViewById(R.id.option_str);
                View option_item = getChildAt(index).findViewById(R.id.option_item);
                option_item.setSelected(true);
                option_str.setTextColor(context.getResources().getColor(R.color.white));
                option_label.setTextColor(context.getResources().getColor(R.color.white));
                selectedSet.add((Integer) getChildAt(index).getTag());
            }
        }
    }

    /**
     * Toggles the row's selected state and text color, white when chosen and dark gray when not,
     * and updates selectedSet to match.
     */
    public OnClickListener optionClickListener = v -> {
        View option_item = v.findViewById(R.id.option_item);
        TextView option_label = v.findViewById(R.id.option_label);
        TextView option_str = v.findViewById(R.id.option_str);
        if (option_item.isSelected()) {
            option_item.setSelected(false);
            option_str.setTextColor(context.getResources().getColor(R.color.g333333));
            option_label.setTextColor(context.getResources().getColor(R.color.g333333));
            selectedSet.remove((Integer) v.getTag());
        } else {
            option_item.setSelected(true);
            option_str.setTextColor(context.getResources().getColor(R.color.white));
            option_label.setTextColor(context.getResources().getColor(R.color.white));
            selectedSet.add((Integer) v.getTag());
        }
        // The listener runs after the set changes, so getUserAnswer called inside it already
        // includes this click.
        if (this.selectionListener != null) {
            this.selectionListener.onClick(v);
        }
    };

    public interface SelectionListener {
        void onClick(View v);
    }

    public SelectionListener selectionListener;

    /**
     * Keeps a single listener, replacing any earlier one.
     */
    public void setOnItemListener(SelectionListener listener) {
        selectionListener = listener;
    }
}
