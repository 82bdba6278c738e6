package com.prisavan.question;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.ViewPager;

import cn.talnono.R;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.prisavan.App;
import com.prisavan.activities.BaseApiActivity;
import com.prisavan.activities.ErrorCrrectionActivity;
import com.prisavan.bean.QuestionNew;
import com.prisavan.bean.SelectCourseGridData;
import com.prisavan.bean.TestPaperNew;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import app.adapter.SelectCourseChooseAdapter;
import app.config.CourseFilter;
import app.ui.BaseDialog;
import app.ui.CustomToast;
import app.util.VolleyHttpUtil;

/**
 * 做题页面 (paper screen). Every practice entry (chapters, exam points, past and hot papers, daily
 * practice, wrong questions and favourites, smart papers, the report's analysis) parks the paper on
 * App.loadSelectedCategory().testPaper and starts this screen with learnType, unitid, courseId,
 * typetitle and isAnalysisMode. One QuestionFragmentNew page per question; the
 * engine fragments read studyMode, testPaper, currentIndex and call back into recordWasteTime,
 * saveAnswer and showAnswerCard. Handing in opens ReportActNew, which loads the graded paper.
 */
public class QuestionAct extends BaseApiActivity implements View.OnClickListener {

    /** 当前学习模式; static, the engine fragments read it without a host reference. */
    public static StudyMode studyMode = StudyMode.EnumStudyMode_Practice;

    public enum StudyMode {
        /** 练习模式 */
        EnumStudyMode_Practice,
        /** 模考模式 */
        EnumStudyMode_Exam,
        /** 解析模式 */
        EnumStudyMode_Analysis
    }

    public ViewPager viewPager;
    public TestPaperNew testPaper;
    public ArrayList<Fragment> fragments = new ArrayList<>();
    public int currentIndex = 0;
    public int lastIndex = 0;
    public String courseId;
    public String unitId;
    public String learnType;
    public String studyType;
    public String typeTitle;
    public String kpId;
    public String fromClass;
    /** In practice mode a right answer moves on to the next question by itself. */
    public boolean showAnswerSetting = true;
    /** Seconds spent on this paper, resumed from the paper's wastetime. */
    public long elapsedTime = 0;
    /** Time limit in seconds for an exam-mode paper; 0 means none. */
    public long totalTime = 0;

    public CheckBox collectCheckBox;
    public TextView timeView;
    public Dialog answerCardDialog;
    /** Start of the time being counted for the current question; 0 while not counting. */
    public long lastPageTime = 0;
    public boolean handingIn = false;
    /** The answer the server holds for each question (by the question object) sent from here. */
    public Map<QuestionNew, String> savedAnswers = new HashMap<>();
    public Handler tickHandler = new Handler();

    public Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            elapsedTime += 1;
            if (totalTime > 0) {
                long remain = totalTime - elapsedTime;
                timeView.setText(formatTime(remain < 0 ? 0 : remain));
                // 限时试卷：时间到自动交卷
                if (remain <= 0 && !handingIn) {
                    CustomToast.makeToast(context, "考试时间到，自动交卷", Toast.LENGTH_SHORT).show();
                    handInPaper(true);
                    return;
                }
            } else {
                timeView.setText(formatTime(elapsedTime));
            }
            tickHandler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionnew);
        readIntent(getIntent());
        initViews();
    }

    public final void readIntent(Intent intent) {
        learnType = intent.getStringExtra("learnType");
        unitId = intent.getStringExtra("unitid");
        courseId = intent.getStringExtra("courseId");
        typeTitle = intent.getStringExtra("typetitle");
        kpId = intent.getStringExtra("kpId");
        studyType = intent.getStringExtra("studytype");
        fromClass = intent.getStringExtra("fromClass");
        // The paper is parked on the selected category; callers that also pass it as JSON are
        // used as a fallback.
        testPaper = App.loadSelectedCategory().testPaper;
        if (testPaper == null && intent.getStringExtra("testpaper") != null) {
            testPaper = new Gson().fromJson(intent.getStringExtra("testpaper"), TestPaperNew.class);
        }
        if (testPaper != null) {
            testPaper.setLearnType(learnType);
            elapsedTime = testPaper.getWastetime();
            totalTime = testPaper.getTiming();
        }
        String zqTimer = intent.getStringExtra("zqtimer");
        if (!TextUtils.isEmpty(zqTimer) && TextUtils.isDigitsOnly(zqTimer)) {
            // 智能组卷的答题时长（分钟）
            totalTime = Long.parseLong(zqTimer) * 60;
        }
        // isAnalysisMode: "1" analysis; the practice screens' answer-mode setting sends "2" (answers shown as
        // you go) or "3" (shown after handing in); papers sent with "0" go by their learnType.
        String mode = intent.getStringExtra("isAnalysisMode");
        if ("1".equals(mode)) {
            studyMode = StudyMode.EnumStudyMode_Analysis;
        } else if ("2".equals(mode)) {
            studyMode = StudyMode.EnumStudyMode_Practice;
        } else if ("3".equals(mode)) {
            studyMode = StudyMode.EnumStudyMode_Exam;
        } else if (CourseFilter.isNotExcluded(learnType)) {
            studyMode = StudyMode.EnumStudyMode_Practice;
        } else {
            studyMode = StudyMode.EnumStudyMode_Exam;
        }
        if (studyMode != StudyMode.EnumStudyMode_Exam) {
            totalTime = 0;
        }
    }

    public final void initViews() {
        viewPager = (ViewPager) findViewById(R.id.view_pager_question);
        collectCheckBox = (CheckBox) findViewById(R.id.title_collect_btn);
        timeView = (TextView) findViewById(R.id.lbl_time);
        findViewById(R.id.title_bar_back).setOnClickListener(this);
        findViewById(R.id.title_select_question_btn).setOnClickListener(this);
        findViewById(R.id.btn_question_menu).setOnClickListener(this);
        collectCheckBox.setOnClickListener(this);

        if (testPaper == null || testPaper.getQuestionList() == null || testPaper.getQuestionList().isEmpty()) {
            showConfirmDialog("该试卷暂无试题", (index, view) -> finish());
            return;
        }
        // One page per question, so a page index is a question index everywhere in this class.
        for (int i = 0; i < testPaper.getQuestionList().size(); i++) {
            fragments.add(QuestionFragmentNew.newInstance(i));
            // Answers the paper came back with are the server's already.
            QuestionNew question = testPaper.getQuestionList().get(i);
            for (QuestionNew q : question.getSubquestionList().isEmpty() ? java.util.Collections.singletonList(question)
                    : question.getSubquestionList()) {
                if (!TextUtils.isEmpty(q.getUseranswer())) savedAnswers.put(q, q.getUseranswer());
            }
        }
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The time so far and the answer belong to the page being left.
                recordWasteTime(true);
                saveIfChanged(null);
                currentIndex = position;
                refreshCollectState();
            }
        });

        int start;
        if (studyMode == StudyMode.EnumStudyMode_Analysis) {
            start = getIntent().getIntExtra("question_index", 0);
            int subIndex = getIntent().getIntExtra("subquestion_index", 0);
            if (start >= 0 && start < fragments.size() && subIndex > 0) {
                testPaper.getQuestionList().get(start).setCurSubQuestionIndex(subIndex);
            }
            timeView.setVisibility(View.GONE);
        } else {
            start = testPaper.getLastqid();
        }
        if (start < 0 || start >= fragments.size()) {
            start = 0;
        }
        currentIndex = start;
        lastIndex = start;
        viewPager.setCurrentItem(start);
        refreshCollectState();
    }

    // Formats seconds as minutes and seconds, e.g. 125 gives "02:05".
    public static String formatTime(long seconds) {
        String mm = "" + seconds / 60;
        mm = mm.length() < 2 ? "0" + mm : mm;
        String ss = "" + seconds % 60;
        ss = ss.length() < 2 ? "0" + ss : ss;
        return mm + ":" + ss;
    }

    /**
     * The question a save or the time refers to: the sub-question shown for a group question.
     */
    public final QuestionNew currentQuestion() {
        QuestionNew question = testPaper.getQuestionList().get(currentIndex);
        int sub = question.getCurSubQuestionIndex();
        if (question.getSubquestionList() != null && question.getSubquestionList().size() > 0
                && sub < question.getSubquestionList().size()) {
            question = question.getSubquestionList().get(sub);
        }
        return question;
    }

    /**
     * 记录做题时间: adds the whole seconds since lastPageTime to the current question. With
     * refresh the count starts again from now; without it the counting stops.
     */
    public void recordWasteTime(boolean refresh) {
        if (testPaper == null || studyMode == StudyMode.EnumStudyMode_Analysis) {
            return;
        }
        long now = System.currentTimeMillis();
        if (lastPageTime != 0) {
            int seconds = (int) ((now - lastPageTime) / 1000);
            QuestionNew question = currentQuestion();
            int old = 0;
            try {
                old = Integer.parseInt(question.getQwastetime());
            } catch (Exception e) {
                // no time recorded yet
            }
            question.setQwastetime("" + (old > 0 ? old + seconds : seconds));
        }
        lastPageTime = refresh ? now : 0;
    }

    /**
     * 保存当前试题的答案
     */
    public void saveAnswer() {
        saveAnswer(null);
    }

    /**
     * Sends the shown question's answer; then (if any) runs once the server has answered, saved or not.
     */
    public void saveAnswer(final Runnable then) {
        if (testPaper == null || studyMode == StudyMode.EnumStudyMode_Analysis) {
            if (then != null) then.run();
            return;
        }
        lastIndex = currentIndex;
        final int row = currentIndex;
        final QuestionNew question = currentQuestion();
        savedAnswers.put(question, question.getUseranswer() == null ? "" : question.getUseranswer());
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("paperid", testPaper.getPaperid());
        params.put("qid", question.getQid());
        params.put("courseid", courseId);
        params.put("wastetime", question.getQwastetime() == null ? "0" : question.getQwastetime());
        params.put("useranswer", question.getUseranswer() == null ? "" : question.getUseranswer());
        params.put("letter", question.getUserAnswerTxt());
        params.put("isright", question.isRight());
        params.put("totalwastetime", "" + elapsedTime);
        params.put("kaoqi", testPaper.getKaoqi());
        params.put("type", learnType);
        params.put("suff", testPaper.getSuff());
        params.put("unitid", unitId);
        params.put("lastqid", String.valueOf(lastIndex));
        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/study/saveanswerinfo", "【考点练习】保存答案", params,
                response -> {
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.optInt("errcode") != 0) {
                            onAnswerSaveFailed(row, question);
                        }
                    } catch (Exception e) {
                        onAnswerSaveFailed(row, question);
                    }
                    if (then != null) then.run();
                }, error -> {
                    onAnswerSaveFailed(row, question);
                    if (then != null) then.run();
                });
    }

    /**
     * Saves the shown question's answer when it has one the server does not have yet (the choice
     * fragments and the subjective field only keep the answer on the question); true when a save
     * was sent, then running after it.
     */
    public final boolean saveIfChanged(Runnable then) {
        if (testPaper == null || studyMode == StudyMode.EnumStudyMode_Analysis) {
            return false;
        }
        QuestionNew question = currentQuestion();
        String answer = question.getUseranswer();
        if (TextUtils.isEmpty(answer) || answer.equals(savedAnswers.get(question))) {
            return false;
        }
        saveAnswer(then);
        return true;
    }

    /**
     * A failed save clears the answer so the question shows as not done and is redone.
     */
    public final void onAnswerSaveFailed(int row, QuestionNew question) {
        savedAnswers.remove(question);
        question.setUseranswer("");
        CustomToast.makeToast(context, "您第" + (row + 1) + "题答案保存失败！请重做！", Toast.LENGTH_LONG).show();
    }

    /**
     * 更新收藏按钮状态. The flag of a group question is kept on its first sub-question.
     */
    public void refreshCollectState() {
        if (testPaper == null || collectCheckBox == null || currentIndex >= testPaper.getQuestionList().size()) {
            return;
        }
        QuestionNew question = collectQuestion(currentIndex);
        collectCheckBox.setChecked("1".equals(question.getCollectstate()));
    }

    public final QuestionNew collectQuestion(int index) {
        QuestionNew question = testPaper.getQuestionList().get(index);
        if (question.getSubquestionList() != null && question.getSubquestionList().size() > 0) {
            question = question.getSubquestionList().get(0);
        }
        return question;
    }

    /**
     * 收藏 / 取消收藏; the flag flips only after the server accepts it.
     */
    public final void toggleCollect() {
        final QuestionNew question = collectQuestion(currentIndex);
        final boolean collect = !"1".equals(question.getCollectstate());
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("unitid", unitId);
        params.put("courseid", courseId);
        params.put("qid", testPaper.getQuestionList().get(currentIndex).getQid());
        params.put("state", collect ? "1" : "0");
        params.put("type", learnType);
        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/study/collectQuestion", "【考点练习】收藏试题", params,
                response -> {
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.optInt("errcode") == 0) {
                            question.setCollectstate(collect ? "1" : "0");
                            CustomToast.makeToast(context, collect ? "收藏成功" : "取消收藏成功", Toast.LENGTH_SHORT).show();
                        } else {
                            CustomToast.makeToast(context, json.optString("errmsg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    refreshCollectState();
                }, error -> refreshCollectState());
    }

    /**
     * 答题卡: one cell per question, filled once it has an answer; a tap jumps to the question.
     * Reaching the end of the paper (atEnd) also offers to hand in.
     */
    public void showAnswerCard(boolean atEnd) {
        if (testPaper == null) {
            return;
        }
        final List<SelectCourseGridData> cells = new ArrayList<>();
        int undone = 0;
        for (int i = 0; i < testPaper.getQuestionList().size(); i++) {
            boolean done = isAnswered(testPaper.getQuestionList().get(i));
            if (!done) {
                undone++;
            }
            cells.add(new SelectCourseGridData("" + (i + 1), done ? "1" : "2"));
        }
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_answer_card, null);
        GridView grid = (GridView) view.findViewById(R.id.answer_card_grid);
        grid.setAdapter(new SelectCourseChooseAdapter(2, context, cells));
        grid.setOnItemClickListener((parent, item, position, id) -> {
            answerCardDialog.dismiss();
            viewPager.setCurrentItem(position);
        });
        TextView tip = (TextView) view.findViewById(R.id.answer_card_tip);
        tip.setText(atEnd ? "已经是最后一题，还有" + undone + "题未做" : "还有" + undone + "题未做");
        TextView handIn = (TextView) view.findViewById(R.id.answer_card_hand_in);
        handIn.setVisibility(studyMode == StudyMode.EnumStudyMode_Analysis ? View.GONE : View.VISIBLE);
        handIn.setOnClickListener(v -> {
            answerCardDialog.dismiss();
            recordWasteTime(false);
            handInPaper(true);
        });
        view.findViewById(R.id.answer_card_close).setOnClickListener(v -> answerCardDialog.dismiss());
        answerCardDialog = new Dialog(context, R.style.AlertDialog);
        answerCardDialog.setContentView(view);
        answerCardDialog.show();
    }

    public static boolean isAnswered(QuestionNew question) {
        if (question.getSubquestionList() != null && question.getSubquestionList().size() > 0) {
            for (QuestionNew sub : question.getSubquestionList()) {
                if (!TextUtils.isEmpty(sub.getUseranswer())) {
                    return true;
                }
            }
            return false;
        }
        return !TextUtils.isEmpty(question.getUseranswer());
    }

    /**
     * 交卷. finished "1" completes the paper and opens its report; "2" keeps it to go on later.
     */
    public void handInPaper(final boolean finished) {
        if (testPaper == null || handingIn) {
            return;
        }
        handingIn = true;
        tickHandler.removeCallbacks(tickRunnable);
        // The shown question's answer reaches the server before the paper is handed in.
        if (!saveIfChanged(() -> sendHandIn(finished))) {
            sendHandIn(finished);
        }
    }

    public final void sendHandIn(final boolean finished) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("type", learnType);
        params.put("paperid", testPaper.getPaperid());
        params.put("lastqid", "" + lastIndex);
        params.put("wastetime", "" + elapsedTime);
        params.put("state", finished ? "1" : "2");
        showLoading(false);
        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/study/handinpaper", "【考点练习】交卷", params,
                response -> {
                    dismissDialogs();
                    handingIn = false;
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.optInt("errcode") != 0) {
                            showErrorMessage(json.optString("errmsg"));
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    if (finished) {
                        openReport();
                    }
                    finish();
                }, error -> {
                    dismissDialogs();
                    handingIn = false;
                    if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                        recordWasteTime(true);
                        tickHandler.removeCallbacks(tickRunnable);
                        tickHandler.postDelayed(tickRunnable, 1000);
                    }
                    CustomToast.makeToast(context, "试卷提交失败！\n请重新提交！", Toast.LENGTH_LONG).show();
                });
    }

    public final void openReport() {
        Intent intent = new Intent(context, ReportActNew.class);
        intent.putExtra("reportPaperId", testPaper.getPaperid());
        intent.putExtra("learnType", learnType);
        intent.putExtra("unitid", unitId);
        intent.putExtra("courseId", courseId);
        intent.putExtra("typetitle", typeTitle);
        intent.putExtra("kpId", kpId);
        intent.putExtra("isAnalysisMode", getIntent().getStringExtra("isAnalysisMode"));
        intent.putExtra("fromClass", fromClass);
        intent.putExtra("studytype", studyType);
        intent.putExtra("zqId", getIntent().getStringExtra("zqId"));
        intent.putExtra("zqtimer", getIntent().getStringExtra("zqtimer"));
        intent.putExtra("zqtitle", getIntent().getStringExtra("zqtitle"));
        intent.putExtra("zqquestionNum", getIntent().getStringExtra("zqquestionNum"));
        intent.putExtra("zqtype", getIntent().getStringExtra("zqtype"));
        intent.putExtra("zqlevel", getIntent().getStringExtra("zqlevel"));
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_bar_back) {
            onBackPressed();
        } else if (id == R.id.title_select_question_btn) {
            showAnswerCard(false);
        } else if (id == R.id.title_collect_btn) {
            toggleCollect();
        } else if (id == R.id.btn_question_menu) {
            // 纠错
            startActivity(new Intent(context, ErrorCrrectionActivity.class));
        }
    }

    @Override
    public void onBackPressed() {
        if (studyMode == StudyMode.EnumStudyMode_Analysis || testPaper == null) {
            finish();
            return;
        }
        showTwoButtonAlertCancelable(getString(R.string.app_alert), "您即将退出本次学习？", "交卷",
                new BaseDialog.ButtonCallback() {
                    @Override
                    public void onButtonClick(int which, View view) {
                        recordWasteTime(false);
                        handInPaper(true);
                    }
                }, "下次再做", new BaseDialog.ButtonCallback() {
                    @Override
                    public void onButtonClick(int which, View view) {
                        recordWasteTime(false);
                        handInPaper(false);
                    }
                }, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (studyMode != StudyMode.EnumStudyMode_Analysis && testPaper != null && !handingIn) {
            lastPageTime = System.currentTimeMillis();
            tickHandler.removeCallbacks(tickRunnable);
            tickHandler.postDelayed(tickRunnable, 1000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only visible time is counted.
        tickHandler.removeCallbacks(tickRunnable);
        recordWasteTime(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        tickHandler.removeCallbacksAndMessages(null);
    }
}
