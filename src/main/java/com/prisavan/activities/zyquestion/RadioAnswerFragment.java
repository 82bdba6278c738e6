/*
 * Shows one single-choice question with its option list and reports the selected option through
 * AnswerListener. onCreateView inflates the layout, then initViews and bindData fill it; when
 * restoring, savedAnswer wins over the answer stored on homework. A Handler-driven counter counts
 * seconds between startTimer and stopTimer.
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
import com.prisavan.view.RadioAnswerLinerLayout;

import app.html.HtmlImageGetter;

public class RadioAnswerFragment extends BaseFragmentNew {
    public HomeworkResult.Homework homework;
    public boolean restoreAnswer;
    public View rootView;
    public TextView titleView;
    public RadioAnswerLinerLayout answerList;

    public interface AnswerListener {
        void onAnswer(String answer);
    }

    public AnswerListener listener;

    public String savedAnswer;

    public RadioAnswerFragment(HomeworkResult.Homework homework, boolean restoreAnswer) {
        this.homework = homework;
        this.restoreAnswer = restoreAnswer;
    }

    private void onItemClicked(View view) {
        if(listener != null) {
            listener.onAnswer(answerList.getUserAnswer());
        }
    }

    /**
     * Before the view exists answerList is null, so an empty string is saved and returned.
     * bindData skips that empty value when restoring.
     */
    public String readUserAnswer() {
        if(answerList != null) {
            savedAnswer = answerList.getUserAnswer();
        } else {
            savedAnswer = "";
        }
        return savedAnswer;
    }

    public final void initViews() {
        titleView = rootView.findViewById(R.id.title);
        answerList = rootView.findViewById(R.id.answer_list);
        bindData();
    }

    public final void bindData() {
        try {
            // Every question shown here gets the single-choice tag; homework's type is not
            // checked.
            new HtmlImageGetter(getActivity(), titleView, "<font color='#FFD847'>"+"(单选题)"+"</font>"+homework.getTitle(), false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        answerList.setData(homework.getOptions());
        // Restore order is savedAnswer, then homework's answer. If both are null or empty, nothing
        // is selected and no callback is sent.
        if(restoreAnswer) {
            if(savedAnswer != null && !"".equals(savedAnswer)) {
                answerList.setUserAnswer(savedAnswer);
                if(listener != null) {
                    // Reports the restored answer to the host without waiting for a tap.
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
    }

    public Integer seconds = 0;
    public Handler handler3 = new Handler();
    /**
     * Ticks once immediately, then every 1000 ms, so roughly 2.5 s of running leaves seconds at 3.
     */
    public Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            seconds++;
            handler3.postDelayed(this, 1000);
        }
    };

    public Integer getSeconds() {
        return seconds;
    }

    public void startTimer() {
        seconds = 0;
        handler3.postDelayed(timerTask, 0);
    }

    /**
     * Removes all pending posts of timerTask; seconds keeps its value until the next startTimer
     * resets it.
     */
    public void stopTimer() {
        handler3.removeCallbacks(timerTask);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_radio_answer, null);
        initViews();
        return rootView;
    }

    public void setListener(AnswerListener listener) {
        this.listener = listener;
    }

}
