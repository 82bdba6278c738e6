/*
 * Shows one multiple-choice question, or for any other type a not-supported notice, and reports
 * the learner's selection through AnswerListener. onCreateView inflates the layout, initViews
 * finds the views and bindData fills them. The listener must therefore be set before the view is
 * created if it is to receive answers replayed during binding. A Handler-driven counter measures
 * seconds between startTimer and stopTimer. readUserAnswer caches the current selection in
 * savedAnswer so that a recreated view can show it again.
 */
package com.prisavan.activities.zyquestion;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.bean.HomeworkResult;
import com.prisavan.fragments.BaseFragmentNew;
import com.prisavan.view.MultipleAnswerLinerLayout;

import app.html.HtmlImageGetter;

public class MultipleAnswerFragment extends BaseFragmentNew {
    public HomeworkResult.Homework homework;
    /**
     * When true, bindData puts a prior selection back on the list.
     */
    public boolean restoreAnswer;
    public View rootView;
    public TextView titleView;
    public MultipleAnswerLinerLayout answerList;
    public TextView noSupportView;

    public interface AnswerListener {
        void onAnswer(String answer);
    }

    public AnswerListener listener;

    /**
     * Filled by readUserAnswer, and when restoring it takes precedence over the answer stored on
     * homework.
     */
    public String savedAnswer;

    public MultipleAnswerFragment(HomeworkResult.Homework homework, boolean restoreAnswer) {
        this.homework = homework;
        this.restoreAnswer = restoreAnswer;
    }

    /**
     * Each item tap sends the whole current selection as one string, not just the tapped item.
     */
    private void onItemClicked(View view) {
        if(listener != null) {
            listener.onAnswer(answerList.getUserAnswer());
        }
    }

    public final void initViews() {
        titleView = rootView.findViewById(R.id.title);
        answerList = rootView.findViewById(R.id.answer_list);
        noSupportView = rootView.findViewById(R.id.doesNotSupport);
        bindData();
    }

    public final void bindData() {
        // Only type "2" gets the option list, and every other type falls into the not-supported
        // branch.
        if("2".equals(homework.getType())) {
            try {
                new HtmlImageGetter(getActivity(), titleView, "<font color='#FFD847'>"+"(多选题)"+"</font>"+homework.getTitle(), false, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            answerList.setData(homework.getOptions());
            // Restore order is savedAnswer first, then homework's answer. If both are null or
            // empty, nothing is selected and no callback is sent.
            if(restoreAnswer) {
                if(savedAnswer != null && !"".equals(savedAnswer)) {
                    answerList.setUserAnswer(savedAnswer);
                    // Reports the restored answer so the host sees it without the learner having
                    // to tap.
                    if(listener != null) {
                        listener.onAnswer(answerList.getUserAnswer());
                    }
                } else if(homework.getUserAnswer() != null && !"".equals(homework.getUserAnswer())) {
                    answerList.setUserAnswer(homework.getUserAnswer());
                    if(listener != null) {
                        listener.onAnswer(answerList.getUserAnswer());
                    }
                }
            }
            answerList.setOnItemListener(this::onItemClicked);
        } else {
            // 简答题
            try {
                new HtmlImageGetter(getActivity(), titleView, "<font color='#FFD847'>"+"(简答题)"+"</font>"+homework.getTitle(), false, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            noSupportView.setVisibility(View.VISIBLE);
            // 简答题直接返回空
            if(listener != null) {
                // Sends an empty answer so the host still gets one callback for this page.
                listener.onAnswer("");
            }
        }
    }

    public Integer seconds = 0;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the fragment, so the
     * ticks run on that thread.
     */
    public Handler handler2 = new Handler();
    /**
     * The first post runs at once and each run reposts itself after 1000 ms. Because of that first
     * immediate tick, stopping after about 3.5 s leaves seconds at 4.
     */
    public Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            seconds++;
            handler2.postDelayed(this, 1000);
        }
    };

    public Integer getSeconds() {
        return seconds;
    }

    public void startTimer() {
        seconds = 0;
        handler2.postDelayed(timerTask, 0);
    }

    /**
     * Removes every pending post of timerTask, which ends the chain; seconds keeps its last value
     * for getSeconds.
     */
    public void stopTimer() {
        handler2.removeCallbacks(timerTask);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_multiple_answer, null);
        initViews();
        return rootView;
    }

    /**
     * Needs the view to exist, because answerList is assigned only in initViews.
     */
    public String readUserAnswer() {
        savedAnswer = answerList.getUserAnswer();
        return savedAnswer;
    }

    public void setListener(AnswerListener listener) {
        this.listener = listener;
    }

}
