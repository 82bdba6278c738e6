/*
 * Fills one review page for a single question. It shows a page counter, a question-type label, the
 * correct answer and the user's answer as option letters, a colour on the user's answer showing
 * whether the two match, the title through HtmlImageGetter, the option list and an optional
 * explanation. The activity builds one instance per question with its index and the total.
 * onCreateView inflates the layout and then fillContent looks up every view from rootView, so
 * fillContent must run after inflation. Type "5" gets only a label and a not-supported view in
 * place of the options and explanation.
 */
package com.prisavan.activities.bkwlivequestion;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.talnono.R;

import com.prisavan.bean.HomeworkResult;
import com.prisavan.fragments.BaseFragmentNew;
import com.prisavan.view.LiveAnswerParsLinerLayout;

import app.html.HtmlImageGetter;
import app.util.AppUtils;

public class LiveAnswerParsFragment extends BaseFragmentNew {
    public HomeworkResult.Homework homework;
    public View rootView;
    public TextView pageNumView;
    public TextView allNumView;
    public int totalCount;
    public int pageIndex;
    public TextView selectTypeView;
    public TextView rightAnswerView;
    public TextView yourAnswerView;
    /**
     * The question, count and index are held in plain fields that fillContent reads when the view
     * is built.
     */
    public LiveAnswerParsFragment(HomeworkResult.Homework homework,int totalCount,int pageIndex) {
        this.homework=homework;
        this.totalCount=totalCount;
        this.pageIndex=pageIndex;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; rootView has to be assigned before fillContent runs, since
        // every lookup there goes through it.
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_live_answer_pars, null);
        fillContent();
        return rootView;
    }
    public final void fillContent() {
        /**
         * 标题
         */
        TextView title=rootView.findViewById(R.id.title);
        /**
         * 解析布局
         */
        TextView pars=rootView.findViewById(R.id.pars);
        TextView parsTitle=rootView.findViewById(R.id.pars_title);
        TextView donotSupportLayout=rootView.findViewById(R.id.doesNotSupport);
        selectTypeView=rootView.findViewById(R.id.tv_select_type);
        rightAnswerView=rootView.findViewById(R.id.tv_right_answer);
        yourAnswerView=rootView.findViewById(R.id.tv_your_answer);
        pageNumView=rootView.findViewById(R.id.tv_page_num);
        allNumView=rootView.findViewById(R.id.tv_all_num);
        // For example, pageIndex 2 with totalCount 5 shows "3" and "/5".
        allNumView.setText("/"+totalCount);
        pageNumView.setText(String.valueOf(pageIndex+1));
        // Type "1": the stored answer is one one-based option number; it is parsed and passed to
        // AppUtils.letterFor less one, so "2" becomes letterFor(1). A non-numeric value makes
        // parseInt throw NumberFormatException, which is not caught in this method.
        if ("1".equals(homework.getType())) {
            selectTypeView.setText("单选");
            String rightAnwser = "";
            if (!TextUtils.isEmpty(homework.getAnswer())) {
                int rank = Integer.parseInt(homework.getAnswer());
                String letter = AppUtils.letterFor(rank - 1);
                rightAnwser += letter;
                rightAnswerView.setText(rightAnwser);
            }else {
                rightAnwser = "";
                rightAnswerView.setText(rightAnwser);
            }
            String yourAnswer = "";
            if (!TextUtils.isEmpty(homework.getUserAnswer())) {
                int selectRank = Integer.parseInt(homework.getUserAnswer());
                String letter = AppUtils.letterFor(selectRank - 1);
                yourAnswer = yourAnswer + letter;
                yourAnswerView.setText(yourAnswer);
            }else {
                yourAnswer = "";
                yourAnswerView.setText(yourAnswer);
            }
            // Compares the built letter strings, not the raw numbers; if both answers are empty,
            // both strings are "" and the matching colour is used.
            if (rightAnwser.equals(yourAnswer)) {
                yourAnswerView.setTextColor(getResources().getColor(R.color.g13D6A6));
            }else {
                yourAnswerView.setTextColor(getResources().getColor(R.color.gFD5A59));
            }
        }else if("2".equals(homework.getType()))
        {
            selectTypeView.setText("多选");
            String rightAnswer = "";
            if (!TextUtils.isEmpty(homework.getAnswer())) {
                // Type "2": comma-separated option numbers, each turned into a letter and joined
                // in stored order; "1,3" gives letterFor(0) followed by letterFor(2). Because the
                // joined strings are compared with equals, the same options stored in a different
                // order build a different string and get the other colour.
                String[] answers = homework.getAnswer().split(",");
                for (int i = 0; i < answers.length; i++) {
                    String letter = AppUtils.letterFor(Integer.parseInt(answers[i]) - 1);
                    rightAnswer = rightAnswer + letter;
                }
                rightAnswerView.setText(rightAnswer);
            }else {
                rightAnswer = "";
                rightAnswerView.setText(rightAnswer);
            }
            String yourAnswer = "";
            if (!TextUtils.isEmpty(homework.getUserAnswer())) {
                String[] userAnswers = homework.getUserAnswer().split(",");
                for (int i = 0; i < userAnswers.length; i++) {
                    String letter = AppUtils.letterFor(Integer.parseInt(userAnswers[i]) - 1);
                    yourAnswer = yourAnswer + letter;
                }
                yourAnswerView.setText(yourAnswer);
            }else {
                yourAnswer = "";
                yourAnswerView.setText(yourAnswer);
            }
            if (rightAnswer.equals(yourAnswer)) {
                yourAnswerView.setTextColor(getResources().getColor(R.color.g13D6A6));
            }else {
                yourAnswerView.setTextColor(getResources().getColor(R.color.gFD5A59));
            }
        }else if("3".equals(homework.getType()))
        {
            // Type "3" uses the same single-number conversion and comparison as type "1".
            selectTypeView.setText("判断");
            String rightAnwser = "";
            if (!TextUtils.isEmpty(homework.getAnswer())) {
                int rank = Integer.parseInt(homework.getAnswer());
                String letter = AppUtils.letterFor(rank - 1);
                rightAnwser += letter;
                rightAnswerView.setText(rightAnwser);
            }else {
                rightAnwser = "";
                rightAnswerView.setText(rightAnwser);
            }
            String yourAnswer = "";
            if (!TextUtils.isEmpty(homework.getUserAnswer())) {
                int selectRank = Integer.parseInt(homework.getUserAnswer());
                String letter = AppUtils.letterFor(selectRank - 1);
                yourAnswer = yourAnswer + letter;
                yourAnswerView.setText(yourAnswer);
            }else {
                yourAnswer = "";
                yourAnswerView.setText(yourAnswer);
            }

            if (rightAnwser.equals(yourAnswer)) {
                yourAnswerView.setTextColor(getResources().getColor(R.color.g13D6A6));
            }else {
                yourAnswerView.setTextColor(getResources().getColor(R.color.gFD5A59));
            }
        }else if("5".equals(homework.getType()))
        {
            // Type "5" sets only the label, so the answer views keep what the layout gives them;
            // any other type string sets no label or answers but still gets the option list below.
            selectTypeView.setText("简答");
        }
        // Any exception while building the title is printed and swallowed, so the option list and
        // explanation are still filled.
        try {
            new HtmlImageGetter(getActivity(), title, homework.getTitle(), false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(!"5".equals(homework.getType()))
        {
            LiveAnswerParsLinerLayout liveAnswerParsLinerLayout =rootView.findViewById(R.id.answer_list);
            // Every type except "5" gets the option list, fed with the whole question item and
            // made visible.
            liveAnswerParsLinerLayout.setData(homework);
            liveAnswerParsLinerLayout.setVisibility(View.VISIBLE);

            // The explanation heading and text are hidden together when the explanation is null or
            // empty, and shown together otherwise.
            if(homework.getExplanation()==null||"".equals(homework.getExplanation()))
            {
                parsTitle.setVisibility(View.GONE);
                pars.setVisibility(View.GONE);
            }else
            {
                parsTitle.setVisibility(View.VISIBLE);
                pars.setVisibility(View.VISIBLE);
                pars.setText(homework.getExplanation());
            }

        }else
        {
            // Only type "5" reaches this branch, which shows the not-supported view and leaves the
            // option list and explanation as the layout sets them.
            donotSupportLayout.setVisibility(View.VISIBLE);
        }
    }
}
