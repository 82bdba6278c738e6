/*
 * Shows one multiple-choice question from a list of homework questions and reports the chosen
 * answer to a listener. onCreateView inflates the layout, and initViews looks up the views before
 * showQuestion fills them. For type "2", showQuestion loads the options, may restore an earlier
 * answer and sends item taps to the listener. Any other type is labelled short answer, shows the
 * not-supported notice and reports an empty answer. A Handler-driven timer, started and stopped by
 * the host, counts seconds into the clock text.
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
import com.prisavan.view.LiveMultipleAnswerLinerLayout;

import java.util.List;

import app.util.DateUtil;

import app.html.HtmlImageGetter;
import app.util.AppUtils;

/**
 * 多选题
 */
public class LiveMultipleAnswerFragment extends BaseFragmentNew {
    private HomeworkResult.Homework homework;
    private TextView titleText;
    private LiveMultipleAnswerLinerLayout answerList;
    // 不支持该题型
    private TextView doesNotSupportText;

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
    private MultipleAnswerListener answerListener;

    private int index;
    private boolean restoreAnswer;

    /**
     * Last answer captured by fetchUserAnswer; when restoreAnswer is set, showQuestion prefers it
     * over the homework's saved answer, so a selection fetched before the view is rebuilt is kept.
     */
    private String userAnswer;

    /**
     * Seconds counted by timerRunnable; startTimer resets it to 0, and the host reads it through
     * getElapsedSeconds.
     */
    private Integer elapsedSeconds = 0;

    public LiveMultipleAnswerFragment(HomeworkResult.Homework homework, boolean restoreAnswer, List<HomeworkResult.Homework> homeworkList, int index) {
        this.homework = homework;
        this.restoreAnswer = restoreAnswer;
        this.homeworkList = homeworkList;
        this.index = index;
    }

    public Integer getElapsedSeconds() {
        return elapsedSeconds;
    }

    public interface MultipleAnswerListener {
        void onAnswerChanged(String answer);
    }

    public void setAnswerListener(MultipleAnswerListener answerListener) {
        this.answerListener = answerListener;
    }

    /**
     * The tapped view is ignored; the listener always receives the list's whole current answer.
     */
    private void notifyAnswerChanged(View view) {
        if (answerListener != null) {
            answerListener.onAnswerChanged(answerList.getUserAnswer());
        }
    }

    /**
     * Returns an empty string before the view exists, otherwise the list's current answer, and
     * caches the result for a later showQuestion.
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
        doesNotSupportText= rootView.findViewById(R.id.doesNotSupport);
        questionNumberText= rootView.findViewById(R.id.tv_question_number);
        totalNumberText= rootView.findViewById(R.id.tv_total_number);
        studyTimeText= rootView.findViewById(R.id.tv_studyTime);
        selectTypeText= rootView.findViewById(R.id.tv_select_type);
        showQuestion();
    }

    private void showQuestion() {
        // index is zero-based: index 0 in a list of 5 shows 第1题 (共5题).
        questionNumberText.setText("第" + (index + 1) + "题");
        totalNumberText.setText("(共" + String.valueOf(homeworkList.size()) + "题)");

        // type 题型   2 多选题(多选)，其余按简答显示
        if ("2".equals(homework.getType())) {
            selectTypeText.setText("多选");
            try {
                new HtmlImageGetter(getActivity(), titleText, homework.getTitle(), false, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            answerList.setData(homework.getOptions());

            // The fetched answer is tried first, then the homework's saved answer; null and empty
            // both count as no answer. The listener hears the restored value only if it was set
            // before the view was created.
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
            // Attached after the restore step, so only later taps go through notifyAnswerChanged.
            answerList.setOnItemListener(view -> notifyAnswerChanged(view));
        } else {
            selectTypeText.setText("简答");
            try {
                new HtmlImageGetter(getActivity(), titleText, homework.getTitle(), false, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Non-multiple-choice questions get no options, and the listener is told the answer is
            // empty.
            doesNotSupportText.setVisibility(View.VISIBLE);
            if (answerListener != null) {
                answerListener.onAnswerChanged("");
            }
        }
    }

    // 启动计时器
    public void startTimer() {
        // The runnable runs at once and then every 1000 ms, adding one each run, so runs at 0,
        // 1000 and 2000 ms leave the count at 3.
        elapsedSeconds = 0;
        timerHandler.postDelayed(timerRunnable, 0); // 延迟0毫秒开始计时
    }

    // 停止计时器
    public void stopTimer() {
        timerHandler.removeCallbacks(timerRunnable);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_live_multiple_answer, null);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending runnable so counting stops once the fragment is destroyed.
        stopTimer(); // 销毁时停止计时器
    }

    /**
     * Built without a Looper argument, so it uses the Looper of the thread that constructs the
     * fragment; message 0 redraws the clock from elapsedSeconds.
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
            // Rescheduled before the text update to keep the one-second chain going; stopTimer
            // ends it by removing this runnable.
            timerHandler.postDelayed(this, 1000); // 每秒更新一次
            // 发送消息，通知主线程更新计时器文本
            timerHandler.sendEmptyMessage(0);

        }
    };
}
