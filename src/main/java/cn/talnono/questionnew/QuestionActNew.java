/*
 * Runs one question paper on screen: initData takes the paper, course and unit from the App
 * singleton, initViews builds one QuestionItemFragment per question in a ViewPager, and
 * initTrackers sets up the online and reminder tasks. Timing lives on uiHandler, where
 * tickRunnable reposts itself every second and pauseRunnable fires after a stretch without
 * touches; pauseLearning and resumeLearning start and stop both. Requests go out through the base
 * class tagged with integer codes (98, 99, 100000 upward for answers, 200000 upward for
 * collecting), and the three result callbacks decode those codes and route UI work through
 * uiHandler messages 0 to 3.
 */
package cn.talnono.questionnew;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import cn.talnono.R;
import cn.talnono.Rules.Checks;
import com.prisavan.bean.Course;
import com.prisavan.bean.QuestionNew;
import com.prisavan.bean.TestPaperNew;
import cn.talnono.domain.Unit;
import cn.talnono.question.GuideDialog;
import cn.talnono.question.KnowledgePointAct;
import cn.talnono.question.PauseDialog;
import cn.talnono.main.BaseActivity;
import cn.talnono.view.BaseDialog;
import app.ui.CustomToast;
import cn.talnono.view.ErrorCorrectionDialog;
import adapter.FragmentListPagerAdapter;
import app.util.Logger;
import app.util.OnlineStatusTask;
import app.util.ReminderTask;
import app.util.StudyLogger;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 做题页面
 */
public class QuestionActNew extends BaseActivity implements View.OnClickListener, QuestionMenuPopup.MenuItemListener {
    /**
     * 当前学习模式
     */
    public static StudyMode studyMode = StudyMode.EnumStudyMode_Practice;
    public ViewPager viewPager;
    public TestPaperNew paper;
    /**
     * Holds exactly one QuestionItemFragment per question, in the same order as
     * paper.getQuestionList(), so a question index is also a fragment index; onItemSelected and
     * selectFromIntent cast fragments.get(index) on that basis.
     */
    public ArrayList<Fragment> fragments;
    public FragmentManager fragmentManager;
    /**
     * Index of the page now shown. onPageSelected updates it only after the time spent on the
     * previous page has been credited, so during that crediting it still names the old page.
     */
    public int currentIndex = 0;
    public Course course;
    public String learnType;
    public Unit unit;
    /**
     * Seconds spent on the whole paper. It starts from the paper's stored wastetime and grows by
     * one on each tickRunnable run. It is sent as times, totalwastetime and wastetime, and it is
     * shown as mm:ss.
     */
    public long elapsedTime = 0;
    /**
     * Only computed for learnType "46", as totalTime minus elapsedTime, on each tick.
     */
    public long remainTime = 0;
    /**
     * Time limit taken from paper.getTiming() and compared directly with elapsedTime, so both are
     * counted in the same unit of seconds.
     */
    public long totalTime = 0;
    /**
     * Index of the question last answered or restored. It stays -1 unless paper.getLastqid() lies
     * inside the fragment range or saveAnswer has run; it is sent as lastqid and handed to the
     * question selection page.
     */
    public int lastIndex = -1;
    /**
     * 计时状态，true正在计时，false暂停计时
     */
    public boolean timing = true;
    /**
     * Set by every hand-in before its request goes out. Message 3 reads it after a successful
     * hand-in to decide between a result page and a plain finish.
     */
    public boolean finished = true;
    /**
     * True while a pause has been asked for, through the timer layout or through the idle timeout.
     * resumeLearning returns early while it is set, so onResume cannot restart timing behind an
     * open pause dialog.
     */
    public boolean paused = false;
    private View backgroundView;
    private CheckBox collectCheckBox;
    private TextView timeView;
    private ImageView menuButton;
    private QuestionMenuPopup menuPopup;
    private PauseDialog pauseDialog;
    /**
     * 10 * 60 * 1000 + 1000 = 601000 ms of no touch before pauseRunnable fires.
     */
    private int pauseDelay = 10 * 60 * 1000 + 1000; // 暂停对话框延时
    private StudyLogger syncHelper; // 与服务器同步数据
    /**
     * 上次做题时间
     */
    private long lastPageTime = 0;
    /**
     * tracker and monitor stay null in analysis mode. Otherwise resumeLearning starts them and
     * pauseLearning stops them.
     */
    private OnlineStatusTask tracker;
    private ReminderTask monitor;
    /**
     * Question ids whose removal from the wrong-answer list succeeded in this session. The menu
     * stops offering removal for any qid found here.
     */
    private ArrayList<String> removedIncorrectIds = new ArrayList<String>(); //移除的错题qid
    /**
     * Captured in removeIncorrect before the request goes out, because the success callback for
     * code 98 carries no qid of its own.
     */
    private String pendingRemoveQid; // 正在移除的错题qid
    /**
     * Scheduled through syncHelper.startTimer in initData and cancelled in onDestroy. Each run
     * reports the question on the current page to syncHelper.reportPractice.
     */
    private TimerTask reportTask = new TimerTask() {

        @Override
        public void run() {
            // Nothing is reported when no paper was loaded.
            if (paper == null) {
                return;
            }
            String learntype = learnType;
            QuestionNew question = paper.getQuestionList().get(currentIndex);
            // A question whose details have not loaded yet is skipped. The report is then sent on
            // a later run.
            if (!question.isHasLoadDetail()) {
                return;
            }
            // For a question with sub-questions, the report names the sub-question being worked
            // on, chosen by getCurSubQuestionIndex().
            if (question.getSubquestionList().size() > 0) {
                question = question.getSubquestionList().get(question.getCurSubQuestionIndex());
            }

            HashMap<String, String> parms = new HashMap<String, String>();
            parms.put("paperid", paper.getPaperid()); // 试卷编号
            parms.put("questionid", question.getQid()); // 试题编号
            parms.put("knowpointid", question.getKnowcontent()); // 知识点编号

            // Checks.getUnitIdOrDefault picks the unit id from learnType and unit. The same call
            // fills unitid in every request of this class that sends one.
            parms.put("unitid", Checks.getUnitIdOrDefault(learnType, unit)); // 单元Id
            syncHelper.reportPractice(parms, learntype);
        }
    };

    /**
     * Ui信号处理
     */
    private Handler uiHandler = new Handler() {

        // Dispatches by msg.what: 0 is a clock tick, 1 a collect that succeeded, 2 a collect that
        // failed, and 3 a hand-in that succeeded. For messages 1 and 2, msg.obj is the question
        // index that was recovered from the request code.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0: { // 定时信号
                    timeView.setText(formatTime(elapsedTime));
                    // 模考：倒计时结束自动交卷
                    if (TextUtils.equals("46", learnType)) {
                        // Example: totalTime 3600 and elapsedTime 3600 give remainTime 0, which is
                        // below 1, so the paper is handed in as finished on that tick.
                        remainTime = totalTime - elapsedTime;
                        if (remainTime < 1) {
                            // Stops the tick chain so the hand-in is sent once. Resuming restarts it.
                            uiHandler.removeCallbacks(tickRunnable);
                            // Setting finished before the hand-in makes message 3 open a result
                            // page rather than just closing the screen.
                            finished = true;
                            quitLearning();
                            handInPaper(true);
                        }
                    }
                    break;
                }
                // The CheckBox already flipped itself when it was tapped, so on success only the
                // stored collectstate is flipped to match, on the first sub-question when there is
                // one. Example: state "1" becomes "0" and a confirmation toast shows.
                case 1: {
                    try {
                        int qid = (Integer) msg.obj;
                        QuestionNew question = paper.getQuestionList().get(qid);
                        if (question.getSubquestionList().size() > 0) {
                            question = question.getSubquestionList().get(0);
                        }
                        if (question.getCollectstate().equals("1")) {
                            question.setCollectstate("0");
                            Logger.debug(activityName, "用户取消收藏保存成功！  试题为第" + (qid + 1) + "题");

                            CustomToast.makeToast(appContext, "取消收藏成功", Toast.LENGTH_SHORT).show();
                        } else {
                            question.setCollectstate("1");
                            Logger.debug(activityName, "用户添加收藏保存成功！  试题为第" + (qid + 1) + "题");

                            CustomToast.makeToast(appContext, "收藏成功", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }

                // The stored state is still the one from before the tap, so it picks the message
                // text. refreshCollectState then sets the CheckBox back to that state, which
                // undoes the flip from the tap.
                case 2: {
                    try {
                        int qid = (Integer) msg.obj;
                        QuestionNew question = paper.getQuestionList().get(qid);
                        if (question.getSubquestionList().size() > 0) {
                            question = question.getSubquestionList().get(0);
                        }
                        if (question.getCollectstate().equals("1")) {
                            showMessage("第" + (qid + 1) + "题取消收藏失败");
                        } else {
                            showMessage("第" + (qid + 1) + "题添加收藏失败");
                        }
                        refreshCollectState();
                    } catch (Exception e) {

                    }
                    break;
                }

                // Runs only after the server accepted the hand-in. If finished is true and any
                // subjective questions were studied, ScoreSubjectActNew opens; if finished is true
                // and there are none, ReportActNew opens with the paper id and learn type. If
                // finished is false, the screen simply closes.
                case 3: { // 交卷
                    try {
                        if (finished) {
                            if (paper.getStudyedSubjectQuestions().size() > 0) {
                                Intent intent = new Intent(QuestionActNew.this, ScoreSubjectActNew.class);
                                startActivity(intent);
                                finish();
                            } else {
                                Intent intent = new Intent(QuestionActNew.this, ReportActNew.class);
                                intent.putExtra("reportPaperId", paper.getPaperid());
                                intent.putExtra("learnType", paper.getLearnType());
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }

                default: {
                    break;
                }
            }
        }

        // Formats seconds as minutes:seconds, padding each part to two digits. Example: 125
        // becomes "02:05". Minutes are not capped, so 6000 becomes "100:00".
        private String formatTime(long elapsed) {
            String tt = "" + elapsed / 60;
            tt = tt.length() < 2 ? "0" + tt : tt;
            String ss = "" + elapsed % 60;
            ss = ss.length() < 2 ? "0" + ss : ss;
            return tt + ":" + ss;
        }

    };

    /**
     * Each run adds one second, asks the handler to redraw through message 0, and posts itself
     * again one second later. The chain only stops when removeCallbacks(tickRunnable) is called,
     * from updateTiming or from the time-limit branch of message 0.
     */
    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            elapsedTime += 1;
            uiHandler.sendEmptyMessage(0);
            // 每秒计时一次
            uiHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Fires when pauseDelay passes with no touch. The dialog is shown first, because
     * showPauseDialog only shows it while timing is still true. Calling setPaused(true) before it
     * would turn timing off, and the dialog would then be dismissed instead of shown.
     */
    private Runnable pauseRunnable = new Runnable() {
        @Override
        public void run() {
            paused = true;
            showPauseDialog();
            setPaused(true);
        }
    };

    /**
     * Re-arms the idle timeout on every gesture, except in analysis mode where nothing is timed. A
     * press or a move cancels any pending pauseRunnable. Lifting the finger posts it again for
     * pauseDelay.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (studyMode != StudyMode.EnumStudyMode_Analysis) {
                    uiHandler.removeCallbacks(pauseRunnable);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (studyMode != StudyMode.EnumStudyMode_Analysis) {
                    uiHandler.removeCallbacks(pauseRunnable);

                    boolean needDelayed = true;
                    // Any tap while the pause dialog is open closes it and resumes. Resuming posts
                    // pauseRunnable again through updateTiming, so no second delay is posted here.
                    if (pauseDialog != null && pauseDialog.isShowing()) {
                        // 暂停对话框正在显示，关闭它并恢复计时
                        needDelayed = false;
                        paused = false;
                        pauseDialog.dismiss();
                        setPaused(false);
                    }

                    if (needDelayed) {
                        uiHandler.postDelayed(pauseRunnable, pauseDelay);
                    }
                }
                break;

            // Moves, cancels and other actions only cancel the pending pause. The gesture's final
            // lift re-arms it.
            default:
                if (studyMode != StudyMode.EnumStudyMode_Analysis) {
                    uiHandler.removeCallbacks(pauseRunnable);
                }
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initViews needs paper and studyMode from initData, and initTrackers needs learnType and
        // studyMode, so the order of these calls matters. Timing itself only starts in onResume.
        super.onCreate(savedInstanceState);
        // 获取数据
        initData();
        // 获取View
        initViews();
        initTrackers();
    }

    private void initTrackers() {
        // Analysis mode hides the timer and creates no trackers. tracker and monitor stay null,
        // and every later use checks for that.
        if (studyMode == StudyMode.EnumStudyMode_Analysis) {
            findViewById(R.id.lyt_time).setVisibility(View.GONE);
        } else {
            tracker = new OnlineStatusTask(this, learnType);
            monitor = new ReminderTask(this, learnType);
            monitor.setVip(true);
        }
    }

    /**
     * Turning timing on starts the one-second tick, arms the idle pause and starts the clock for
     * the current page. Turning it off removes both pending runnables and credits the time since
     * lastPageTime to the current question. lastPageTime is then cleared, so onPageSelected treats
     * the next page as a fresh start.
     */
    private void updateTiming() {
        if (timing) {
            uiHandler.postDelayed(tickRunnable, 1000);
            uiHandler.postDelayed(pauseRunnable, pauseDelay);
            lastPageTime = System.currentTimeMillis();
        } else {
            uiHandler.removeCallbacks(tickRunnable);
            uiHandler.removeCallbacks(pauseRunnable);

            updateWasteTime(false);
            lastPageTime = 0;
        }
    }

    /**
     * The dialog is built once and reused. Its show listener pauses timing and its dismiss
     * listener clears paused before resuming, because resumeLearning does nothing while paused is
     * set. A call made while timing is off, or while the dialog is already showing, dismisses it
     * instead.
     */
    private void showPauseDialog() {
        if (pauseDialog == null) {
            pauseDialog = new PauseDialog(appContext);
            // 注册暂停对话框的回调，暂停计时器
            pauseDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    paused = false;
                    resumeLearning();
                }
            });
            pauseDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    pauseLearning();
                }
            });
        }

        if (timing && !pauseDialog.isShowing()) {
            pauseDialog.show();
        } else {
            pauseDialog.dismiss();
        }
    }

    /**
     * 获取数据
     */
    private void initData() {
        // The paper, course and unit come from the App singleton rather than from the intent. Only
        // learnType and the analysis flag are read from the intent.
        App.registerActivity(this);
        Intent intent = getIntent();

        fragmentManager = getSupportFragmentManager();
        // 试卷数据
        paper = App.getInstance().testPaper;
        // 课程数据
        course = App.getInstance().course;

        learnType = intent.getStringExtra("learnType");
        // 课程单元
        unit = App.getInstance().unit;

        // learnType is copied onto the paper here. Message 3 passes paper.getLearnType() on to the
        // report page.
        if (paper != null) {
            paper.setLearnType(learnType);
        }
        // Must run after learnType is read, because setStudyMode decides between practice and exam
        // mode from it.
        setStudyMode(intent.getBooleanExtra("isAnalysisMode", false));

        // 已用时间和限时
        if (paper != null) {
            elapsedTime = paper.getWastetime();
            totalTime = paper.getTiming();
        }

        // The report timer starts here, even before any view exists. reportTask returns early
        // while paper is null.
        syncHelper = new StudyLogger(appContext);
        syncHelper.startTimer(reportTask);
    }

    /**
     * 获取View
     */
    private void initViews() {
        setContentView(R.layout.activity_questionnew);

        backgroundView = findViewById(R.id.question_background_view);
        viewPager = (ViewPager) findViewById(R.id.view_pager_question);
        // 试题总数
        int qsize = paper != null ? paper.getQuestionList().size() : 0;

        fragments = new ArrayList<Fragment>();
        if (qsize > 0) {
            for (int i = 0; i < qsize; i++) {
                QuestionItemFragment fragment = QuestionItemFragment.newInstance(i);
                fragment.setQuestion(paper.getQuestionList().get(i));
                fragments.add(fragment);
            }
        }
        // 试题适配器
        FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(fragmentManager, fragments);
        viewPager.setAdapter(adapter);
        ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                // 滑动时刷新试题动态（用时、收藏状态）
                if (lastPageTime != 0) {
                    updateWasteTime(true);
                } else {
                    lastPageTime = System.currentTimeMillis();
                }
                currentIndex = arg0;
                refreshCollectState();
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        };
        viewPager.addOnPageChangeListener(changeListener);

        collectCheckBox = (CheckBox) findViewById(R.id.title_collect_btn);
        timeView = (TextView) findViewById(R.id.lbl_time);

        menuButton = (ImageView) findViewById(R.id.btn_question_menu);
        findViewById(R.id.title_bar_back).setOnClickListener(this);
        findViewById(R.id.title_select_question_btn).setOnClickListener(this);
        findViewById(R.id.lyt_time).setOnClickListener(this);
        collectCheckBox.setOnClickListener(this);
        menuButton.setOnClickListener(this);

        // A stored last question index is used only if it falls inside the fragment range.
        // Example: lastqid 12 with 10 fragments leaves lastIndex at -1 and the pager on page 0.
        int lastqid = paper != null ? paper.getLastqid() : 0;
        // 当前试题
        if (lastqid >= 0 && lastqid < fragments.size()) {
            lastIndex = lastqid;
        }
        // Analysis mode opens the question named by the intent's question_index. Other modes
        // reopen the last question reached.
        if (studyMode == StudyMode.EnumStudyMode_Analysis) {
            selectFromIntent(getIntent());
        } else {
            if (lastIndex >= 0 && lastIndex < fragments.size()) {
                viewPager.setCurrentItem(lastIndex);
            }
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The guide dialog shows only on the first run. The flag is written false right after it
        // is shown.
        if (prefs.getBoolean("showGuide", true)) {
            GuideDialog guide = new GuideDialog(this);
            guide.show();
            prefs.edit().putBoolean("showGuide", false).apply();
        }
    }

    /**
     * The analysis flag wins over everything else. Otherwise Checks.isMainCourse(learnType)
     * chooses practice mode when true and exam mode when false. The result goes into the static
     * field, so it stays set after this screen closes.
     */
    public void setStudyMode(boolean isAnalysisMode) {
        if (isAnalysisMode) {
            studyMode = StudyMode.EnumStudyMode_Analysis;
        } else {
            if (Checks.isMainCourse(learnType)) {
                studyMode = StudyMode.EnumStudyMode_Practice;
            } else {
                studyMode = StudyMode.EnumStudyMode_Exam;
            }
        }
    }

    /**
     * 更新收藏按钮状态
     */
    public void refreshCollectState() {
        // For a question with sub-questions, the first sub-question's collectstate is used. A null
        // state shows the box unchecked.
        QuestionNew question = paper.getQuestionList().get(currentIndex);
        if (question.getSubquestionList().size() > 0) {
            question = question.getSubquestionList().get(0);
        }
        if (question.getCollectstate() == null) {
            collectCheckBox.setChecked(false);
        } else {
            collectCheckBox.setChecked("1".equals(question.getCollectstate()));
        }
    }

    /**
     * A null collectstate sends no request; the box is only reset to unchecked. Otherwise the
     * request asks for the opposite of the stored state. The stored state itself changes only when
     * message 1 reports success.
     */
    private void toggleCollect() {
        QuestionNew question = paper.getQuestionList().get(currentIndex);
        if (question.getSubquestionList().size() > 0) {
            question = question.getSubquestionList().get(0);
        }
        if (question.getCollectstate() == null) {
            refreshCollectState();
            return;
        }
        boolean isCollected = "1".equals(question.getCollectstate());

        // learnType "293" goes to the ytkapi endpoint. Every other type goes to api.
        if (TextUtils.equals("293", learnType)) {
            requestCollectYtk(!isCollected);
        } else {
            requestCollect(!isCollected);
        }
    }

    /**
     * 收藏
     */
    private void requestCollect(boolean newStatus) {
        if (course == null) {
            return;
        }
        if (paper == null) {
            return;
        }
        // The qid sent is the top-level question's, even for questions that have sub-questions.
        QuestionNew question = paper.getQuestionList().get(currentIndex);

        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/collect");

        request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);

        request.addParam("unitid", Checks.getUnitIdOrDefault(learnType, unit), ParamPosition.BODY, false);

        request.addParam("courseid", "" + course.getCourseId(), ParamPosition.BODY, false);
        request.addParam("qid", question.getQid(), ParamPosition.BODY, false);
        request.addParam("state", newStatus ? "1" : "0", ParamPosition.BODY, false);
        request.addParam("type", learnType, ParamPosition.BODY, false); // 试题来源
        // Request code 200000 + currentIndex. Example: the fifth question (index 4) gives 200004,
        // and the result callbacks subtract 200000 to recover index 4 for messages 1 and 2.
        requestApiFull(request, "api", 200000 + currentIndex, false, false);
    }

    /**
     * 收藏（ytkapi）
     */
    private void requestCollectYtk(boolean newStatus) {
        if (course == null) {
            return;
        }
        if (paper == null) {
            return;
        }
        QuestionNew question = paper.getQuestionList().get(currentIndex);

        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/study/collectQuestion");

        request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);

        request.addParam("unitid", Checks.getUnitIdOrDefault(learnType, unit), ParamPosition.BODY, false);

        request.addParam("courseid", "" + course.getCourseId(), ParamPosition.BODY, false);
        request.addParam("qid", question.getQid(), ParamPosition.BODY, false);
        request.addParam("state", newStatus ? "1" : "0", ParamPosition.BODY, false);
        request.addParam("type", learnType, ParamPosition.BODY, false); // 试题来源
        requestApiFull(request, "ytkapi", 200000 + currentIndex, false, false);
    }

    // ==================================================================================
    /**
     * 发送离开信号
     */
    public void quitLearning() {
        // Reports how many seconds the paper has been worked on. Nothing is sent when no course is
        // loaded.
        if (course == null) {
            return;
        }

        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/quitlearningpc");

        request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);

        request.addParam("unitid", Checks.getUnitIdOrDefault(learnType, unit), ParamPosition.BODY, false);
        request.addParam("courseid", "" + course.getCourseId(), ParamPosition.BODY, false);
        request.addParam("type", learnType, ParamPosition.BODY, false); // 试题来源
        request.addParam("times", "" + elapsedTime, ParamPosition.BODY, false);
        requestApi(request, "api");
    }

    /**
     * 发送试卷提交请求
     */
    public void handInPaper(Boolean finished) {
        if (paper == null) {
            return;
        }
        // Stored before sending because message 3 reads it when the response arrives.
        this.finished = finished;

        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/handinpaper");

        request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);

        request.addParam("type", learnType, ParamPosition.BODY, false);
        request.addParam("paperid", paper.getPaperid(), ParamPosition.BODY, false); // 试卷编号

        if (finished) {
            request.addParam("state", "1", ParamPosition.BODY, false); // 试卷状态
        } else {
            request.addParam("state", "2", ParamPosition.BODY, false);
        }
        requestApiWithCode(request, "api", 99);
    }

    /**
     * 发送试卷提交请求
     */
    private void handInPaperYtk(boolean finished) {
        if (paper == null) {
            return;
        }
        this.finished = finished;

        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/study/handinpaper");

        request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false); // uid

        request.addParam("type", learnType, ParamPosition.BODY, false);
        request.addParam("paperid", paper.getPaperid(), ParamPosition.BODY, false); // 试卷编号
        request.addParam("lastqid", "" + lastIndex, ParamPosition.BODY, false);
        request.addParam("wastetime", "" + elapsedTime, ParamPosition.BODY, false);

        if (finished) {
            request.addParam("state", "1", ParamPosition.BODY, false); // 试卷状态
        } else {
            request.addParam("state", "2", ParamPosition.BODY, false);
        }
        requestApiWithCode(request, "ytkapi", 99);
    }

    // ==================================================================================
    /**
     * 保存当前试题的答案
     */
    public void saveAnswer() {
        if (paper == null) {
            return;
        }
        lastIndex = currentIndex;
        QuestionNew question = paper.getQuestionList().get(currentIndex);
        int subindex = question.getCurSubQuestionIndex();
        // When the sub-question index is out of range, the top-level question is saved. subindex
        // still goes into the request code.
        if (question.getSubquestionList().size() > 0
                && subindex < question.getSubquestionList().size()) {
            question = question.getSubquestionList().get(subindex);
        }
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/saveanswerinfo");

        request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false); // uid

        request.addParam("paperid", paper.getPaperid(), ParamPosition.BODY, false); // 试卷编号
        request.addParam("qid", question.getQid(), ParamPosition.BODY, false); // 试题编号

        request.addParam("courseid", "" + course.getCourseId(), ParamPosition.BODY, false);
        request.addParam("wastetime", question.getQwastetime(), ParamPosition.BODY, false);
        request.addParam("useranswer", question.getUseranswer(), ParamPosition.BODY, false);
        request.addParam("letter", question.getUserAnswerTxt(), ParamPosition.BODY, false);
        request.addParam("isright", question.isRight(), ParamPosition.BODY, false);

        request.addParam("totalwastetime", "" + elapsedTime, ParamPosition.BODY, false);

        request.addParam("kaoqi", paper.getKaoqi(), ParamPosition.BODY, false);
        request.addParam("type", learnType, ParamPosition.BODY, false); // 试题来源

        request.addParam("suff", paper.getSuff(), ParamPosition.BODY, false); // 试卷后缀

        request.addParam("unitid", Checks.getUnitIdOrDefault(learnType, unit), ParamPosition.BODY, false);
        request.addParam("lastqid", String.valueOf(lastIndex), ParamPosition.BODY, false);

        // 请求码：100000 + 题目索引 * 100 + 小题索引
        requestApiFull(request, "api", 100000 + currentIndex * 100 + subindex, false, true);
    }

    /**
     * 保存当前试题的答案（ytkapi）
     */
    public void saveAnswerYtk() {
        if (paper == null) {
            return;
        }
        lastIndex = currentIndex;
        QuestionNew question = paper.getQuestionList().get(currentIndex);
        int subindex = question.getCurSubQuestionIndex();
        if (question.getSubquestionList().size() > 0
                && subindex < question.getSubquestionList().size()) {
            question = question.getSubquestionList().get(subindex);
        }
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/study/saveanswerinfo");

        request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false); // uid

        request.addParam("paperid", paper.getPaperid(), ParamPosition.BODY, false); // 试卷编号
        request.addParam("qid", question.getQid(), ParamPosition.BODY, false); // 试题编号

        request.addParam("courseid", "" + course.getCourseId(), ParamPosition.BODY, false);
        request.addParam("wastetime", question.getQwastetime(), ParamPosition.BODY, false);
        request.addParam("useranswer", question.getUseranswer(), ParamPosition.BODY, false);
        request.addParam("letter", question.getUserAnswerTxt(), ParamPosition.BODY, false);
        request.addParam("isright", question.isRight(), ParamPosition.BODY, false);

        request.addParam("totalwastetime", "" + elapsedTime, ParamPosition.BODY, false);

        request.addParam("kaoqi", paper.getKaoqi(), ParamPosition.BODY, false);
        request.addParam("type", learnType, ParamPosition.BODY, false); // 试题来源

        request.addParam("suffll", paper.getSuff(), ParamPosition.BODY, false); // 试卷后缀

        request.addParam("unitid", Checks.getUnitIdOrDefault(learnType, unit), ParamPosition.BODY, false);
        request.addParam("lastqid", String.valueOf(lastIndex), ParamPosition.BODY, false);

        // 请求码：100000 + 题目索引 * 100 + 小题索引
        requestApiFull(request, "ytkapi", 100000 + currentIndex * 100 + subindex, false, true);
    }

    /**
     * 保存错误回调
     */
    private void onAnswerSaveFailed(int ids) {
        if (paper == null) {
            return;
        }
        int rowid = ids / 100;
        int colid = ids % 100;
        QuestionNew question = paper.getQuestionList().get(rowid);
        if (question.getSubquestionList().size() > 0) {
            question = question.getSubquestionList().get(colid);
            question.setUseranswer(null);
            CustomToast.makeToast(appContext, "您第" + (rowid + 1) + "题的第" + (colid + 1) + "小题答案保存失败！请重做！", Toast.LENGTH_LONG).show();
            Logger.debug(activityName, "用户答案保存失败！  答案试题为第" + (rowid + 1) + "题" + "  第" + (colid + 1) + "小题");
        } else {
            question.setUseranswer(null);
            CustomToast.makeToast(appContext, "您第" + (rowid + 1) + "题答案保存失败！请重做！", Toast.LENGTH_LONG).show();
            Logger.debug(activityName, "用户答案保存失败！  答案试题为第" + (rowid + 1) + "题");
        }
    }

    // ==================================================================================
    /**
     * 刷新做题时间
     */
    public void updateWasteTime(boolean refresh) {
        try {
            if (lastPageTime == 0) {
                return;
            }
            long currentTime = System.currentTimeMillis();
            long secondsSpent = currentTime - lastPageTime;

            if (refresh) {
                lastPageTime = currentTime;
            }
            if (secondsSpent > 0) {
                QuestionNew question = paper.getQuestionList().get(currentIndex); // 当前题目
                int subIdx = question.getCurSubQuestionIndex();
                if (question.getSubquestionList().size() > 0
                        && subIdx < question.getSubquestionList().size()) {
                    question = question.getSubquestionList().get(subIdx);
                }
                int currentTimes = (int) secondsSpent / 1000;

                if (question.getQwastetime() == null) {
                    question.setQwastetime("" + currentTimes);
                    Logger.debug("mqz", "做题时间：问题" + (currentIndex + 1) + "  小题" + (subIdx + 1) + "  时间 " + currentTimes + "秒");
                } else {
                    // A stored wastetime that is not a number throws here. The catch below then
                    // drops the time for this interval.
                    int oldTimes = Integer.valueOf(question.getQwastetime());
                    if (oldTimes > 0) {
                        question.setQwastetime("" + (currentTimes + oldTimes));
                        Logger.debug("mqz", "做题时间：问题" + (currentIndex + 1) + "  小题" + (subIdx + 1) + "  时间 " + oldTimes + "+" + currentTimes + "秒");
                    } else {
                        question.setQwastetime("" + currentTimes);
                        Logger.debug("mqz", "做题时间：问题" + (currentIndex + 1) + "  小题" + (subIdx + 1) + "  时间 " + currentTimes + "秒");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ==================================================================================
    // 事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The background view dims the screen while the popup is open, and the dismiss
            // listener hides it again.
            case R.id.btn_question_menu: { // 解析菜单弹框
                backgroundView.setVisibility(View.VISIBLE);
                // 弹出更多布局
                boolean isIncorrect = false;
                // Only learnType "7" offers removal from the wrong-answer list, and only for a
                // question not already removed in this session.
                if (TextUtils.equals(learnType, "7")) { // 做错的题

                    QuestionNew question = paper.getQuestionList().get(currentIndex);
                    // 尚未移除的错题
                    isIncorrect = true;
                    for (String qid : removedIncorrectIds) {
                        if (TextUtils.equals(qid, question.getQid())) {
                            isIncorrect = false;
                            break;
                        }
                    }
                }

                try {

                    QuestionNew question = paper.getQuestionList().get(currentIndex);
                    // For a question with sub-questions, the popup gets the active sub-question
                    // rather than the top-level question.
                    if (question.getSubquestionList().size() > 0) {
                        QuestionNew subQ = question.getSubquestionList().get(question.getCurSubQuestionIndex());
                        menuPopup = new QuestionMenuPopup(QuestionActNew.this, isIncorrect, subQ);
                    } else {
                        menuPopup = new QuestionMenuPopup(QuestionActNew.this, isIncorrect, question);
                    }
                    menuPopup.setListener(this);
                    menuPopup.showAsDropDown(menuButton);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        backgroundView.setVisibility(View.GONE);
                    }
                });
                break;
            }

            // Tapping the timer pauses on purpose. paused is set first so that resume attempts
            // from elsewhere stay blocked until the dialog is dismissed.
            case R.id.lyt_time: { // 计时布局
                paused = true;
                showPauseDialog();
                break;
            }

            case R.id.title_bar_back: {
                onBackPressed();
                break;
            }

            case R.id.title_collect_btn: { // 收藏按钮
                toggleCollect();
                break;
            }

            case R.id.title_select_question_btn: { // 试题选择按钮
                // Opens the question picker with request code 1. A RESULT_OK answer comes back
                // through onActivityResult into selectFromIntent.
                Intent intent = new Intent(this, QuestionSelectActNew.class);
                intent.putExtra("studyMode", studyMode);
                intent.putExtra("studySecond", elapsedTime);
                intent.putExtra("lastqid", lastIndex);
                intent.putExtra("learntype", learnType);
                startActivityForResult(intent, 1);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onItemSelected(int position, final String itemKey, String itemName) {
        Logger.debug(activityName, "clickitem=" + position + "  itemkey=" + itemKey + "  itemname=" + itemName);
        if (itemKey.equals("m-1")) {//解析
            ((QuestionItemFragment) fragments.get(currentIndex)).toggleExplain();
        } else if (itemKey.equals("m24")) { //知识点
            QuestionNew question = paper.getQuestionList().get(currentIndex);
            if (question.getSubquestionList().size() > 0) {
                question = question.getSubquestionList().get(0);
            }
            // The page opens only when zhishidian is non-empty. What it receives under the
            // zhishidian extra is getKnowcontent().
            if (question.getZhishidian() != null && !"".equals(question.getZhishidian())) {
                Intent intent = new Intent(appContext, KnowledgePointAct.class);
                intent.putExtra("zhishidian", question.getKnowcontent());
                startActivity(intent);
            }
        } else if (itemKey.equals("m-2")) {//移除错题
            removeIncorrect();
        } else if (itemKey.equals("m-3")) {//纠错
            ErrorCorrectionDialog correctionDialog = new ErrorCorrectionDialog(appContext);
            correctionDialog.setQuestionId(paper.getQuestionList().get(currentIndex).getQid());
            correctionDialog.show();
        }
    }

    /**
     * An unlocked menu feature the popup hands over: 1 the analysis, 2 the key-point page.
     */
    public void openFeature(int feature) {
        // Any value other than 1 opens the key-point page. The -1 position and null name only
        // reach the debug log.
        onItemSelected(-1, feature == 1 ? "m-1" : "m24", null);
    }

    /**
     * 移除当前错题
     */
    public void removeIncorrect() {
        // Sends under code 98. Success adds pendingRemoveQid to removedIncorrectIds and shows a
        // message; failure only shows a message.
        if (paper == null) {
            return;
        }
        QuestionNew question = paper.getQuestionList().get(currentIndex);
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/removeincorrect");
        request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false); // uid
        request.addParam("kaoqi", paper.getKaoqi(), ParamPosition.BODY, false);
        request.addParam("qid", question.getQid(), ParamPosition.BODY, false);
        request.addParam("suff", paper.getSuff(), ParamPosition.BODY, false);
        pendingRemoveQid = question.getQid();

        requestApiWithCode(request, "api", 98);
        Logger.debug("mqz", "移除第" + (currentIndex + 1) + "道错题  qid=" + question.getQid());
    }
    // ==================================================================================

    /**
     * 设置暂停状态
     *
     * @param pause true:停止计时
     */
    private void setPaused(boolean pause) {
        // Does nothing in analysis mode, where no clock or tracker runs.
        if (studyMode == StudyMode.EnumStudyMode_Analysis) {
            return;
        }
        if (pause) {
            pauseLearning();
        } else {
            resumeLearning();
        }
    }

    /**
     * Stops both trackers, then turns timing off, which stops the tick and idle chains and credits
     * the current page's time.
     */
    private void pauseLearning() {
        if (tracker != null) {
            tracker.stop();
        }

        if (monitor != null) {
            monitor.stop();
        }

        timing = false;
        updateTiming();
    }

    private void resumeLearning() {
        // Returns while a pause is pending, so the pause dialog's dismiss listener has to clear
        // paused before timing can restart.
        if (paused) {
            return;
        }
        if (tracker != null) {
            tracker.start();
        }

        if (monitor != null) {
            monitor.start();
        }

        timing = true;
        updateTiming();
    }

    /**
     * 提示用户退出
     */
    public void confirmQuit() {
        // Analysis mode leaves at once, because there is nothing to hand in.
        if (studyMode == StudyMode.EnumStudyMode_Analysis) {
            finish();
            return;
        }
        showAlertDialogCancelable(getString(R.string.app_alert), "您即将退出本次学习？", "已经完成", new BaseDialog.ButtonCallback() {

            @Override
            public void onButtonClick(int which, View view) {
                // "已经完成" hands the paper in as finished and "中途退出" as unfinished. The screen
                // closes only once the server answers with success through message 3. For "293",
                // handInPaperYtk is sent alone, without quitLearning.
                if (TextUtils.equals("293", learnType)) {
                    handInPaperYtk(true);
                } else {
                    quitLearning();
                    handInPaper(true);
                }
            }
        }, "中途退出", new BaseDialog.ButtonCallback() {

            @Override
            public void onButtonClick(int which, View view) {
                if (TextUtils.equals("293", learnType)) {
                    handInPaperYtk(false);
                } else {
                    quitLearning();
                    handInPaper(false);
                }
            }
        }, true);
    }

    /**
     * 提示用户提交
     */
    private void confirmSubmit() {
        // Reached only for learnType "46" through onBackPressed. Its cancel button leads on to the
        // quit dialog rather than back to the questions.
        if (studyMode == StudyMode.EnumStudyMode_Analysis) {
            finish();
            return;
        }
        showAlertDialogCancelable(getString(R.string.app_alert), "确认交卷？", "取消", new BaseDialog.ButtonCallback() {

            @Override
            public void onButtonClick(int which, View view) {
                //取消
                confirmQuit();
            }
        }, "确定", new BaseDialog.ButtonCallback() {

            @Override
            public void onButtonClick(int which, View view) {
                //提交试卷
                finished = true;
                quitLearning();
                handInPaper(true);
            }
        }, true);

    }

    /**
     * 跳转到Intent指定的试题
     */
    public void selectFromIntent(Intent data) {
        // Without a paper, the first page is shown. An index outside the question list also falls
        // back to the first page.
        if (paper == null) {
            viewPager.setCurrentItem(0);
            return;
        }
        // 尝试直接定位到指定题目
        int index = data.getIntExtra("question_index", -1);
        if (index >= 0 && index < paper.getQuestionList().size()) {
            viewPager.setCurrentItem(index);
            QuestionNew question = paper.getQuestionList().get(index);
            // Only questions with struct 2 take the subquestion_index extra, and only when it is
            // within that question's sub-question list.
            if (question.getStruct() == 2) {
                int subIndex = data.getIntExtra("subquestion_index", -1);
                if (subIndex >= 0 && subIndex < question.getSubquestionList().size()) {
                    QuestionItemFragment fg = (QuestionItemFragment) fragments.get(index);
                    fg.setSubIndex(subIndex);
                }
            }
        } else {
            viewPager.setCurrentItem(0);
        }
    }
    // ==================================================================================

    @Override
    public void onResume() {
        // Each return to the screen re-enables syncHelper and restarts timing. resumeLearning
        // still does nothing while a pause is pending.
        super.onResume();
        if (syncHelper != null) {
            if (!syncHelper.getEnabled()) {
                syncHelper.setEnabled(true);
            }
        }
        setPaused(false);
    }

    @Override
    public void onPause() {
        // Leaving the screen disables syncHelper and pauses timing, which also credits the time
        // spent on the current page.
        super.onPause();
        if (syncHelper != null) {
            if (syncHelper.getEnabled()) {
                syncHelper.setEnabled(false);
            }
        }
        setPaused(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every pending tick, idle pause and posted runnable, so none of them runs against
        // a destroyed activity. The report timer is cancelled as well.
        uiHandler.removeCallbacksAndMessages(null);

        if (syncHelper != null) {
            syncHelper.cancelTimer();
        }
    }

    @Override
    public void onBackPressed() {
        // learnType "46" asks for submission first. Every other type asks about quitting.
        if (TextUtils.equals("46", learnType)) {    // 提交试卷
            confirmSubmit();
        } else {
            confirmQuit(); // 提示用户退出
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 1 is the question picker opened from the select button. A cancelled pick leaves the
        // current page unchanged.
        if (requestCode == 1) {
            if (Activity.RESULT_OK == resultCode) {
                selectFromIntent(data);
            }
        }
    }

    // ==================================================================================
    // api回调
    @Override
    protected void onJsonResult(JSONObject json, int ids) {
        // Answer codes 100000 to 199999 are only logged on success. Example: 100302 is logged as
        // question 4, sub-question 3, when that question has sub-questions.
        if (ids >= 100000 && ids < 200000) { //保存答案
            ids -= 100000;
            int row = ids / 100;
            int col = ids % 100;
            if (paper.getQuestionList().get(row).getSubquestionList().size() > 0) {
                Logger.debug(activityName, "用户答案保存成功！  答案试题为第" + (row + 1) + "题 第" + (col + 1) + "小题");
            } else {
                Logger.debug(activityName, "用户答案保存成功！  答案试题为第" + (row + 1) + "题");
            }
        } else if (ids >= 200000) { //收藏
            // Collect codes become message 1 with the question index. The stored state is flipped
            // on the handler's thread.
            uiHandler.obtainMessage(1, ids - 200000).sendToTarget();
        } else {
            switch (ids) {
                // Removal succeeded: the qid captured when the request went out is recorded, even
                // if the page has changed since then.
                case 98: { //移除错题
                    // Recorded so the menu stops offering removal for this qid. The qid used is
                    // the one captured when the request was sent.
                    removedIncorrectIds.add(pendingRemoveQid);
                    uiHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            showMessage("移除错题成功");
                        }
                    });
                    break;
                }
                // Hand-in succeeded: message 3 decides where to go, based on finished.
                case 99: { // 交卷
                    uiHandler.obtainMessage(3).sendToTarget();
                }
                default: {
                    break;
                }
            }
        }
    }

    @Override
    protected void onRequestFinished(int ids) {
        // A failed answer save clears that answer on the UI thread through onAnswerSaveFailed,
        // which expects the code with 100000 removed.
        if (ids >= 100000 && ids < 200000) {
            ids -= 100000;
            final int id = ids;
            uiHandler.post(new Runnable() {

                @Override
                public void run() {
                    onAnswerSaveFailed(id);
                }
            });
        } else if (ids >= 200000) {
            // A failed collect becomes message 2, which puts the CheckBox back to the stored
            // state.
            uiHandler.obtainMessage(2, ids - 200000).sendToTarget();
        } else {
            switch (ids) {
                case 98: {
                    uiHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            showMessage("移除错题失败");
                        }
                    });
                    break;
                }
                case 99: {
                    uiHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            // appContext is checked before the toast is built, so a missing
                            // context shows nothing.
                            if (appContext == null) {
                                return;
                            }
                            CustomToast.makeToast(appContext, "试卷提交失败！\n请重新提交！", Toast.LENGTH_LONG).show();
                        }
                    });
                }
                default: {
                    break;
                }
            }
        }
    }

    @Override
    protected void onRequestError(int ids) {
        if (ids >= 100000 && ids < 200000) {
            ids -= 100000;
            final int id = ids;
            uiHandler.post(new Runnable() {

                @Override
                public void run() {
                    onAnswerSaveFailed(id);
                }
            });
        } else if (ids >= 200000) {
            uiHandler.obtainMessage(2, ids - 200000).sendToTarget();
        } else {
            switch (ids) {
                case 98: {
                    uiHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            showMessage("移除错题失败");
                        }
                    });
                    break;
                }
                case 99: {
                    uiHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            CustomToast.makeToast(appContext, "试卷提交失败！\n请重新提交！", Toast.LENGTH_LONG).show();
                        }
                    });
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Analysis mode turns off timing, idle pause, trackers and hand-in. Practice and exam are
     * chosen in setStudyMode by Checks.isMainCourse, and the mode is passed to the question picker
     * as the studyMode extra.
     */
    public enum StudyMode {
        /**
         * 练习模式
         */
        EnumStudyMode_Practice,
        /**
         * 模考模式
         */
        EnumStudyMode_Exam,
        /**
         * 解析模式
         */
        EnumStudyMode_Analysis
    }
}
