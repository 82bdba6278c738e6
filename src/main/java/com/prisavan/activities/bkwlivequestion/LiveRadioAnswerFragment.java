/*
 * Shows one single-choice or true/false question from a list of homework questions and reports the
 * selected answer to a listener. onCreateView inflates the layout, and initViews looks up the
 * views before showQuestion labels the type and loads the options. It then may restore an earlier
 * answer and sends later taps to the listener. A Handler-driven timer, started and stopped by the
 * host, counts the seconds shown in the clock text.
 */
package com.prisavan.activities.bkwlivequestion;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.bean.HomeworkResult;
import com.prisavan.fragments.BaseFragmentNew;
import com.prisavan.view.LiveRadioAnswerLinerLayout;

import java.util.List;

import app.util.DateUtil;

import app.html.HtmlImageGetter;
import app.util.AppUtils;

/**
 * 单选题（包含判断题）
 */
public class LiveRadioAnswerFragment extends BaseFragmentNew {
    private HomeworkResult.Homework homework;
    private TextView titleText;
    private LiveRadioAnswerLinerLayout answerList;
    // 题号
    private TextView questionNumberText;
    // 总题数
    private TextView totalNumberText;
    // 计时
    private TextView studyTimeText;
    // 题型
    private TextView selectTypeText;
    private View rootView;
    private List<HomeworkResult.Homework> homeworkList;
    private int index;
    private boolean restoreAnswer;

    /**
     * Filled only by fetchUserAnswer; when restoreAnswer is set, showQuestion uses it ahead of the
     * homework's saved answer.
     */
    private String userAnswer;

    private Integer elapsedSeconds = 0;

    private RadioAnswerListener answerListener;

    public LiveRadioAnswerFragment(HomeworkResult.Homework homework, boolean restoreAnswer, List<HomeworkResult.Homework> homeworkList, int index) {
        this.homework = homework;
        this.restoreAnswer = restoreAnswer;
        this.homeworkList = homeworkList;
        this.index = index;
    }

    public Integer getElapsedSeconds() {
        return elapsedSeconds;
    }

    public interface RadioAnswerListener {
        void onAnswerChanged(String answer);
    }

    public void setAnswerListener(RadioAnswerListener answerListener) {
        this.answerListener = answerListener;
    }

    /**
     * The view argument is unused; the listener gets the list's full current answer.
     */
    private void notifyAnswerChanged(View view) {
        if (answerListener != null) {
            answerListener.onAnswerChanged(answerList.getUserAnswer());
        }
    }

    /**
     * Gives an empty string before the view is created, otherwise the list's current answer, which
     * is also cached for a rebuilt view.
     */
    public String fetchUserAnswer() {
        if (answerList != null) {
            userAnswer = answerList.getUserAnswer();
        } else {
            userAnswer = "";
        }
        return userAnswer;
    }

    private void initViews() {
        titleText= rootView.findViewById(R.id.title);
        answerList= rootView.findViewById(R.id.answer_list);
        questionNumberText= rootView.findViewById(R.id.tv_question_number);
        totalNumberText= rootView.findViewById(R.id.tv_total_number);
        studyTimeText= rootView.findViewById(R.id.tv_studyTime);
        selectTypeText= rootView.findViewById(R.id.tv_select_type);
        showQuestion();
    }

    private void showQuestion() {
        // index starts at 0: index 2 in a list of 10 reads 第3题 (共10题).
        questionNumberText.setText("第" + (index + 1) + "题");
        totalNumberText.setText("(共" + String.valueOf(homeworkList.size()) + "题)");

        // type 题型   1 单选题(单选) 3 判断题(判断)
        if (homework.getType().equals("1")) {
            selectTypeText.setText("单选");
        } else if (homework.getType().equals("3")) {
            selectTypeText.setText("判断");
        }
        try {
            new HtmlImageGetter(getActivity(), titleText, homework.getTitle(), false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        answerList.setData(homework.getOptions());

        // The fetched answer wins over the homework's saved one, and null or empty means no
        // answer. The listener is told only if it was set before the view was created.
        if (restoreAnswer) {
            if (userAnswer != null && !"".equals(userAnswer)) {
                answerList.setUserAnswer(userAnswer);
                if (answerListener != null) {
                    answerListener.onAnswerChanged(answerList.getUserAnswer());
                }
            } else {
                if (homework.getUserAnswer() != null && !"".equals(homework.getUserAnswer())) {
                    answerList.setUserAnswer(homework.getUserAnswer());
                    if (answerListener != null) {
                        answerListener.onAnswerChanged(answerList.getUserAnswer());
                    }
                }
            }
        }
        answerList.setOnItemListener(view -> notifyAnswerChanged(view));
    }

    // 启动计时器
    public void startTimer() {
        // Because the first run is immediate and adds one, the count runs one ahead of real time:
        // runs at 0 and 1000 ms give 2.
        elapsedSeconds = 0;
        timerHandler.postDelayed(timerRunnable, 0); // 延迟0毫秒开始计时
    }

    // 停止计时器
    public void stopTimer() {
        timerHandler.removeCallbacks(timerRunnable);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_live_radio_answer, null);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Clears both the pending runnable and any queued clock messages, so no update is handled
        // after destruction.
        timerHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    /**
     * Bound to the Looper of the thread that constructs the fragment, since no Looper is passed;
     * message 0 sets the clock text from elapsedSeconds.
     */
    private Handler timerHandler = new Handler() {
        // 用于处理计时器的更新
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // 更新计时器文本
                    studyTimeText.setText(AppUtils.formatClock(elapsedSeconds));
                    break;
            }
        }
    };

    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // 更新计时器
            elapsedSeconds += 1;
            // Posting itself again before the refresh keeps the one-second chain alive until its
            // callbacks are removed.
            timerHandler.postDelayed(this, 1000); // 每秒更新一次
            // 发送消息，通知主线程更新计时器文本
            timerHandler.sendEmptyMessage(0);

        }
    };
}
