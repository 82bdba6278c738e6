/*
 * Runs a timed question-answering session over the questions in a HomeworkResult passed in the
 * intent, one page per question in a ViewPager. Each question gets a radio fragment (type "1" or
 * "3") or a multiple-answer fragment (any other type), and the same type rule picks the cast
 * everywhere a fragment is read back. Leaving a page stops that fragment's timer and posts its
 * answer, and submitting or exiting posts the last answer and then a hand-in request. Public-class
 * sessions use the zypublicclass endpoints and other sessions use zyMyCourse. A one-second ticker
 * adds to the total time while the screen is resumed, and a log timer reports practice progress.
 */
package com.prisavan.activities.zyquestion;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.BaseApiActivity;
import com.prisavan.bean.HomeworkResult;
import com.prisavan.view.DigitalProgress;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import cn.talnono.R;

import app.ui.BrushQuestionsDialog;
import app.ui.CustomToast;
import app.adapter.FragmentListPagerAdapter2;
import app.util.DensityUtil2;
import app.util.StudyLogger;
import app.util.VolleyHttpUtil;

/**
 * Requires onCreate to run initViews, then readIntentExtras, then initPaper, because initPaper
 * needs both the views and homeworkResult, and onResume needs the logUploader created in
 * readIntentExtras.
 */
public class ZyBrushQuestionsActivity extends BaseApiActivity implements View.OnClickListener {

    public String uuid, module;
    public StudyLogger logUploader; //日志
    public boolean isPublicClass; //是否是公开课
    public DigitalProgress progressView; //进度条控件
    public ViewPager viewPager;
    public TextView nextButton, preButton, submitButton;//下一题 上一题 提交
    public ImageView reviewCourseView;//查看课程
    public String paperType;//试卷类型
    public String configureId;//配置项id
    public String heading;//标题
    public String courseId;//课程id
    public List<Fragment> fragments;
    public boolean isPractice, submitted, alreadyBought;//是否是练习 是否点击了提交 是否已购买
    /**
     * wasteTime counts whole seconds spent resumed and is sent as the paper's total time.
     * currentIndex is the 0-based page the pager last settled on.
     */
    public Integer wasteTime = 0, currentIndex = 0;//耗时 当前题目位置
    public HomeworkResult homeworkResult;//题目信息
    public Handler handler = new Handler();
    public String pageId;
    public HomeworkResult.Homework currentHomework;
    /**
     * Kept as a field so that the listener callbacks in submitPaper can dismiss the dialog.
     */
    public BrushQuestionsDialog confirmDialog;
    //上传日志的定时器
    public final TimerTask logTask = new TimerTask() {
        @Override
        public void run() {
            // Each run sends the paper id plus an action that depends on whether the course was
            // bought. Only public-class sessions report, with code "464" for module "1" or "2" and
            // "463" for any other module. The question id comes from currentHomework, which
            // showFragmentAnswer sets.
            HashMap<String, String> params = new HashMap<>();
            params.put("paperid", pageId);
            if (!alreadyBought) {
                params.put("action", "shuati");
            } else {
                params.put("action", "zyshuati");
            }
            if (isPublicClass) {
                if ("1".equals(module) || "2".equals(module)) {
                    logUploader.reportPracticeLog(params, currentHomework.getQid(), "464", courseId);
                } else {
                    logUploader.reportPracticeLog(params, currentHomework.getQid(), "463", courseId);
                }
            }
        }
    };

    /**
     * Reposts itself every 1000 ms on the main-thread handler, so wasteTime rises by one per
     * second until onStop removes the callback.
     */
    public Runnable timeTicker = new Runnable() {
        @Override
        public void run() {
            wasteTime++;
            handler.postDelayed(this, 1000);
        }
    };
    /**
     * 从意图中读取参数
     */
    public void readIntentExtras() {
        // Leaves every field at its default when there is no intent. Missing boolean extras
        // default to false, so a session counts as a graded, unbought, non-public paper unless the
        // caller says otherwise.
        if (getIntent() == null) {
            return;
        }
        this.paperType = getIntent().getStringExtra("type");
        this.configureId = getIntent().getStringExtra("configureId");
        this.heading = getIntent().getStringExtra("headingStr");
        this.courseId = getIntent().getStringExtra("courseId");
        this.isPublicClass = getIntent().getBooleanExtra("isPublicClass", false);
        this.uuid = getIntent().getStringExtra("uuid");
        this.module = getIntent().getStringExtra("module");
        this.isPractice = getIntent().getBooleanExtra("isPractice", false);
        this.homeworkResult = (HomeworkResult) getIntent().getSerializableExtra("homeworkResult");
        this.pageId = getIntent().getStringExtra("pageId");
        this.alreadyBought = getIntent().getBooleanExtra("isAlreadyBought", false);
        logUploader = new StudyLogger(context);
    }

    /**
     * The submit button gets no click listener here; setSubmitEnabled attaches one only once the
     * last question reports a non-"0" answer.
     */
    public final void initViews() {
        findViewById(R.id.image_back).setOnClickListener(this::onBackClicked);
        progressView = (DigitalProgress) findViewById(R.id.circle_progress_bar);
        progressView.setBackground(getResources().getColor(R.color.white));
        progressView.setProgressColor(getResources().getColor(R.color.gffd200));
        progressView.setTextColor(getResources().getColor(R.color.gffd200));
        progressView.setWidth(DensityUtil2.dpToPx(this, 5.0F));
        progressView.setTextSize(DensityUtil2.dpToPx(this, 15.0F));
        reviewCourseView = (ImageView) findViewById(R.id.review_course);
        nextButton = (TextView) findViewById(R.id.next_questions);
        submitButton = (TextView) findViewById(R.id.submit_work);
        viewPager = (ViewPager) findViewById(R.id.question_vp);
        preButton = (TextView) findViewById(R.id.pre_questions);
        nextButton.setOnClickListener(this);
        reviewCourseView.setOnClickListener(this);
        preButton.setOnClickListener(this::onClick);
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * 返回键退出 弹出一个dialog
     */
    @Override
    public void onBackPressed() {
        // Exit always asks first. On confirm, an unsubmitted paper is saved with state "2" at the
        // current index, and the activity finishes at once without waiting for that request.
        BrushQuestionsDialog dialog = new BrushQuestionsDialog(this);
        dialog.setTitle("确定退出答题吗？");
        dialog.setLabel("提示");
        dialog.setPostText("确定");
        dialog.setListener(new BrushQuestionsDialog.DialogListener() {
            @Override
            public void onConfirm() {
                closeLogUpload();
                if (!submitted) {
                    submitPaper("2", currentIndex);
                }
                finish();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Previous and next move the pager by one from currentIndex, and the page-change listener in
     * initPaper then saves the answer of the page just left. Submit hands in with the last index,
     * so lastqid becomes the question count.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.review_course:
                //查看课程
                finish();
                break;
            case R.id.next_questions:
                //下一题
                viewPager.setCurrentItem(currentIndex + 1);
                break;
            case R.id.pre_questions:
                //上一题
                viewPager.setCurrentItem(currentIndex - 1);
                break;
            case R.id.submit_work:
                //提交作业
                submitPaper("1", fragments.size() - 1);
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews looks up its views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zy_brush_qeustions);
        initViews();
        readIntentExtras();
        initPaper(homeworkResult);
    }


    /**
     * Stopping pauses both the total-time ticker and log uploading, and onResume restarts them.
     */
    @Override
    public void onStop() {
        super.onStop();
        handler.removeCallbacks(timeTicker);
        closeLogUpload();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        closeLogUpload();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Removing the ticker before posting it keeps a single ticker running even when onResume
        // repeats without an onStop in between.
        handler.removeCallbacks(timeTicker);
        handler.postDelayed(timeTicker, 1000);
        openLogUpload();
    }

    /**
     * 初始化试卷信息
     */
    public void initPaper(HomeworkResult homeworkResult) {
        //设置进度条
        progressView.setMax(Integer.parseInt(homeworkResult.getTotalNum()));
        // The progress view is 1-based; it shows 1 of totalNum until a resume position or a page
        // change moves it.
        progressView.setNow(1);
        progressView.setText(String.valueOf(1));
        progressView.redraw();
        //加载题目
        fragments = createFragments(homeworkResult.getList());
        FragmentListPagerAdapter2 adapter = new FragmentListPagerAdapter2(getSupportFragmentManager(), 0, fragments);
        viewPager.setAdapter(adapter);
        //跳转到之前答题最后一题
        if (!"0".equals(homeworkResult.getLastQid()) && !isPractice) {
            // lastQid from the server is 1-based, and "0" means nothing has been answered yet;
            // practice sessions always start at the first question. For example, lastQid "3"
            // becomes index 2, the pager opens on page 2 and the progress reads 3. Values outside
            // the list fall through, leaving the pager on page 0 with no timer started.
            int lastQid = Integer.parseInt(homeworkResult.getLastQid()) - 1;
            if (lastQid >= 0 && lastQid < homeworkResult.getList().size()) {
                showFragmentAnswer(lastQid);
                currentIndex = lastQid;
                viewPager.setCurrentItem(lastQid);
                progressView.setNow(lastQid + 1);
                progressView.setText(lastQid + 1 + "");
                progressView.redraw();
                updateNavButtons(lastQid);
            }
        } else {
            showFragmentAnswer(0);
            updateNavButtons(0);
        }
        // The listener is added after the initial setCurrentItem, so the resume jump above does
        // not trigger a save. That is why the progress and buttons are set by hand there.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                progressView.setNow(position + 1);
                progressView.setText(position + 1 + "");
                progressView.redraw();
                showFragmentAnswer(position);
                // Saves the neighbour on the side the user came from. Going from page 2 to page 3
                // saves page 2, and going from page 3 to page 2 saves page 3. It assumes the pager
                // moved by one page.
                if (currentIndex <= position) {
                    if (position - 1 >= 0) {
                        saveFragmentAnswer(position - 1);
                    }
                } else {
                    if (position + 1 < homeworkResult.getList().size()) {
                        saveFragmentAnswer(position + 1);
                    }
                }
                currentIndex = position;
                updateNavButtons(position);
            }


            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
        });
    }

    /**
     * 上一题|下一题 按钮可见隐藏
     */
    public final void updateNavButtons(int position) {
        // The first page hides previous, and the last page hides next and shows submit. A
        // one-question paper is both, so it shows next and submit together.
        if (position == 0) {
            preButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);
            if (fragments.size() > 1) {
                submitButton.setVisibility(View.GONE);
            } else {
                submitButton.setVisibility(View.VISIBLE);
            }
        } else if (position == fragments.size() - 1) {
            nextButton.setVisibility(View.GONE);
            preButton.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.VISIBLE);
        } else {
            preButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.GONE);
        }
    }

    /**
     * 记录当前题目并开始计时
     *
     * @param position 题目位置
     */
    public void showFragmentAnswer(int position) {
        // Starts the timer of the fragment now on screen. saveFragmentAnswer stops it when the
        // page is left or the paper is submitted.
        currentHomework = homeworkResult.getList().get(position);
        if ("1".equals(currentHomework.getType()) || "3".equals(currentHomework.getType())) {//单选
            RadioAnswerFragment radio = (RadioAnswerFragment) fragments.get(position);
            radio.startTimer();
        } else {
            MultipleAnswerFragment multiple = (MultipleAnswerFragment) fragments.get(position);
            multiple.startTimer();
        }
    }

    /**
     * 日志上报关闭
     */
    public void closeLogUpload() {
        // Called from onStop, onDestroy and exit confirmation, so cancelTimer may run more than
        // once per session.
        Log.i("devuser", "关闭日志上传");
        logUploader.cancelTimer();
    }

    /**
     * Replaces the fragments field as well as returning the list. Each fragment receives
     * !isPractice as its second argument.
     */
    public List<Fragment> createFragments(List<HomeworkResult.Homework> list) {
        fragments = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            HomeworkResult.Homework homework = list.get(i);
            if (!"1".equals(homework.getType()) && !"3".equals(homework.getType())) {//多选
                MultipleAnswerFragment multipleAnswerFragment = new MultipleAnswerFragment(homework, !isPractice);
                this.fragments.add(multipleAnswerFragment);
                // Only the last question gets an answer listener, so the submit button's enabled
                // state follows that question's answer alone.
                if (i == list.size() - 1) {
                    multipleAnswerFragment.setListener(this::onLastAnswerChanged);
                }
            } else {
                RadioAnswerFragment radioAnswerFragment = new RadioAnswerFragment(homework, !isPractice);
                if (i == list.size() - 1) {
                    radioAnswerFragment.setListener(this::onLastRadioAnswerChanged);
                }
                this.fragments.add(radioAnswerFragment);
            }
        }
        return this.fragments;
    }

    /**
     * An answer of "0" disables submitting; any other value enables it.
     */
    private void onLastAnswerChanged(String anwser) {
        if ("0".equals(anwser)) {
            setSubmitEnabled(false);
        } else {
            setSubmitEnabled(true);
        }
    }

    /**
     * Same rule as onLastAnswerChanged, for a radio question in the last position.
     */
    private void onLastRadioAnswerChanged(String anwser) {
        if ("0".equals(anwser)) {
            setSubmitEnabled(false);
        } else {
            setSubmitEnabled(true);
        }
    }

    /**
     * 日志上传开启：初始启动计时器
     */
    public void openLogUpload() {
        // Hands the same logTask instance to logUploader on every resume.
        Log.i("devuser", "开启日志上传");
        logUploader.startTimer(logTask);
    }

    /**
     * @param enabled 设置是否能点击提交
     */
    public void setSubmitEnabled(boolean enabled) {
        // Disabling also removes the click listener, so the button is inert rather than merely
        // greyed out.
        if (enabled) {
            submitButton.setBackgroundResource(R.drawable.shape_doquestion_post_btn_bg);
            submitButton.setTextColor(getResources().getColor(R.color.white));
            submitButton.setOnClickListener(this::onClick);
        } else {
            submitButton.setBackgroundResource(R.drawable.angle_rounded_and_white_20dp);
            submitButton.setTextColor(getResources().getColor(R.color.g1b1b1b));
            // Enabling reattaches onClick, which routes R.id.submit_work to submitPaper.
            submitButton.setOnClickListener(null);
        }
    }

    /**
     * 保存当前题目答案并发起交卷请求
     *
     * @param state     1提交试卷 2退出保存
     * @param lastIndex 题目进度 答到第几题 0开始
     */
    public final void doSubmit(String state, int lastIndex) {
        // The answer save and the hand-in are separate asynchronous POSTs. Only the order in which
        // they are sent is fixed here.
        saveFragmentAnswer(lastIndex);
        if (isPublicClass) {
            handInPublicPaper(state, lastIndex);
        } else {
            handInPaper(state, lastIndex);
        }
    }

    /**
     * 保存碎片答案
     *
     * @param position 题目位置
     */
    public void saveFragmentAnswer(int position) {
        String userAnswer;
        HomeworkResult.Homework homework;
        // Stops the fragment's timer before reading its seconds, so the value sent is the time
        // spent on that question. A null answer is sent as an empty string.
        if ("1".equals(homeworkResult.getList().get(position).getType()) || "3".equals(homeworkResult.getList().get(position).getType())) {//单选
            RadioAnswerFragment radio = (RadioAnswerFragment) fragments.get(position);
            radio.stopTimer();
            if (radio.readUserAnswer() == null || "".equals(radio.readUserAnswer())) {
                userAnswer = "";
            } else {
                userAnswer = radio.readUserAnswer();
            }
            homework = homeworkResult.getList().get(position);
            saveAnswer(userAnswer, radio.getSeconds(), homework);
        } else {
            MultipleAnswerFragment multiple = (MultipleAnswerFragment) fragments.get(position);
            multiple.stopTimer();
            if (multiple.readUserAnswer() == null || "".equals(multiple.readUserAnswer())) {
                userAnswer = "";
            } else {
                userAnswer = multiple.readUserAnswer();
            }
            homework = homeworkResult.getList().get(position);
            saveAnswer(userAnswer, multiple.getSeconds(), homework);
        }
    }

    /**
     * Scans the questions in order and stops at the first one with a null or empty answer.
     */
    public void submitPaper(String state, int lastIndex) {
        //是否有题目没回答
        boolean isNoAnswer = false;
        confirmDialog = new BrushQuestionsDialog(context);
        for (int i = 0; i < fragments.size(); i++) {
            String answer = "";
            if ("1".equals(homeworkResult.getList().get(i).getType()) || "3".equals(homeworkResult.getList().get(i).getType())) {
                RadioAnswerFragment radio = (RadioAnswerFragment) fragments.get(i);
                answer = radio.readUserAnswer();
            } else {
                MultipleAnswerFragment multiple = (MultipleAnswerFragment) fragments.get(i);
                answer = multiple.readUserAnswer();
            }
            if (answer == null || "".equals(answer)) {
                isNoAnswer = true;
                break;
            }
        }
        //有未作答的题目时提交前需确认
        if (isNoAnswer && "1".equals(state)) {
            // Only a real submit (state "1") with an unanswered question asks for confirmation.
            // Confirming sends the paper and then marks it submitted; cancelling sends nothing.
            confirmDialog.setListener(new BrushQuestionsDialog.DialogListener() {
                @Override
                public void onConfirm() {
                    doSubmit(state, lastIndex);
                    submitted = true;
                    confirmDialog.dismiss();
                }

                @Override
                public void onCancel() {
                    confirmDialog.dismiss();
                }
            });
            confirmDialog.show();
        } else {
            // Exit saves (state "2") go straight through and never mark the paper submitted, so a
            // later submit is still possible.
            if ("1".equals(state)) {
                submitted = true;
            }
            doSubmit(state, lastIndex);
        }
    }

    /**
     * 交卷请求(公开课)
     *
     * @param state   1提交试卷 2退出保存
     * @param qid     哪一题 0开始
     */
    public final void handInPublicPaper(final String state, final Integer qid) {
        // Account uid and sessionid are read from App for each request.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("paperid", this.homeworkResult.getPaperid());
        params.put("wastetime", String.valueOf(this.wasteTime));
        params.put("state", state);
        // Converts the 0-based index to the server's 1-based lastqid, the reverse of the -1 in
        // initPaper. Index 4 is sent as "5".
        params.put("lastqid", String.valueOf(qid + 1));
        VolleyHttpUtil.sendPostRequest(context, className, App.apiBaseUrl + "/zypublicclass/handinpaper", "[公开课]提交试卷", params,
                response -> handlePublicHandInResponse(state, response),
                error -> onPublicHandInError(error));
    }

    /**
     * The JSONObject is built only so that malformed JSON throws JSONException before the Gson
     * parse.
     */
    private void handlePublicHandInResponse(String state, String response) {
        try {
            JSONObject obj = new JSONObject(response);
            Gson gson = new Gson();
            Map<String, Object> map = gson.fromJson(response, Map.class);
            // Gson turns JSON numbers in an untyped Map into Double, hence the double cast and the
            // comparison with 0.
            double errcode = (double) map.get("errcode");
            if (errcode == 0) {
                // On success a submit opens the score report and an exit save just closes. On a
                // server error the activity stays open and shows errmsg.
                if ("1".equals(state)) {
                    Intent intent = new Intent(this.context, ZyScoreReportActivity.class);
                    intent.putExtra("pageId", this.pageId);
                    intent.putExtra("headingStr", this.heading);
                    intent.putExtra("isPublicClass", this.isPublicClass);
                    intent.putExtra("courseId", this.courseId);
                    intent.putExtra("uuid", this.uuid);
                    intent.putExtra("module", this.module);
                    intent.putExtra("isAlreadyBought", this.alreadyBought);
                    startActivity(intent);
                }
                finish();
            } else {
                String errmsg = (String) map.get("errmsg");
                CustomToast.makeToast(this.context, errmsg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same parameters as handInPublicPaper, posted to the zyMyCourse hand-in endpoint.
     */
    public final void handInPaper(String state, Integer qid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("paperid", this.homeworkResult.getPaperid());
        params.put("wastetime", String.valueOf(this.wasteTime));
        params.put("state", state);
        params.put("lastqid", String.valueOf(qid + 1));
        VolleyHttpUtil.sendPostRequest(context, className, App.apiBaseUrl + "/zyMyCourse/handinpaper", "卓优_我的课程_提交试卷", params,
                response -> handleHandInPaperResponse(state, response),
                error -> onHandInError(error));
    }

    /**
     * Clearing submitted lets a later exit save or submit go through again after a network
     * failure.
     */
    private void onPublicHandInError(VolleyError error) {
        submitted = false;
        showToast(R.string.network_error);
    }

    private void onHandInError(VolleyError error) {
        submitted = false;
        showToast(R.string.network_error);
    }

    /**
     * The success path matches the public handler, but the report intent carries configureId and
     * the paper type instead of uuid and module.
     */
    private void handleHandInPaperResponse(String state, String response) {
        try {
            JSONObject obj = new JSONObject(response);
            Gson gson = new Gson();
            Map<String, Object> map = gson.fromJson(response, Map.class);
            double errcode = (double) map.get("errcode");
            if (errcode == 0) {
                if ("1".equals(state)) {
                    Intent intent = new Intent(context, ZyScoreReportActivity.class);
                    intent.putExtra("pageId", this.pageId);
                    intent.putExtra("headingStr", this.heading);
                    intent.putExtra("isPublicClass", this.isPublicClass);
                    intent.putExtra("configureId", this.configureId);
                    intent.putExtra("courseId", this.courseId);
                    intent.putExtra("isAlreadyBought", this.alreadyBought);
                    intent.putExtra("type", this.paperType);
                    startActivity(intent);
                }
                finish();
            } else {
                String errmsg = (String) map.get("errmsg");
                CustomToast.makeToast(context, errmsg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * isright is "1" only when the answer string equals the stored answer exactly, so the order
     * and format of the chosen options must match. An empty answer is always "0" unless the stored
     * answer is also empty.
     */
    public final void saveAnswer(String userAnswer, Integer seconds, HomeworkResult.Homework homework) {
        String state = "0";
        if (homework.getAnswer() != null && homework.getAnswer().equals(userAnswer)) {
            state = "1";//答案状态1正确 0错误
        }
        String answerLetter = "";
        if (!"".equals(userAnswer) && userAnswer != null) {
            // Turns 1-based option numbers into letters. For example, "1,3" gives 65+0 = 'A' and
            // 65+2 = 'C', so the letter is "AC". Each comma-separated part must parse as an
            // integer.
            String[] choiceStrs = userAnswer.split(",");//答案
            for (int i = 0; i < choiceStrs.length; i++) {
                int charIndex = 65;//A ascii码
                charIndex += Integer.parseInt(choiceStrs[i]) - 1;
                char answerChar = (char) charIndex;
                answerLetter += answerChar;
            }
        }
        // Both branches send the same fields, including the per-question seconds and the running
        // total time. Only the endpoint and the response handler differ.
        if (isPublicClass) {
            //公开课
            HashMap<String, String> params = new HashMap<>();
            params.put("uid", App.loadAccount(context).getUid());
            params.put("sessionid", App.loadAccount(context).getSessionid());
            params.put("paperid", this.homeworkResult.getPaperid());
            params.put("qid", homework.getQid());
            params.put("wastetime", String.valueOf(seconds));
            params.put("useranswer", userAnswer);
            params.put("isright", state);
            params.put("totalwastetime", String.valueOf(this.wasteTime));
            params.put("letter", answerLetter);
            VolleyHttpUtil.sendPostRequest(context, className, App.apiBaseUrl + "/zypublicclass/saveanswerinfo", "【公开课】保存答案", params,
                    response -> checkPublicSaveResponse(response),
                    error -> onPublicSaveAnswerError(error));
        } else {
            //我的课程
            HashMap<String, String> params = new HashMap<>();
            params.put("uid", App.loadAccount(context).getUid());
            params.put("sessionid", App.loadAccount(context).getSessionid());
            params.put("paperid", this.homeworkResult.getPaperid());
            params.put("qid", homework.getQid());
            params.put("wastetime", String.valueOf(seconds));
            params.put("useranswer", userAnswer);
            params.put("isright", state);
            params.put("totalwastetime", String.valueOf(this.wasteTime));
            params.put("letter", answerLetter);
            VolleyHttpUtil.sendPostRequest(context, className, App.apiBaseUrl + "/zyMyCourse/saveanswerinfo", "卓优_我的课程_保存答案", params,
                    response -> checkSaveResponse(response),
                    error -> onSaveAnswerError(error));
        }
    }

    /**
     * A failed answer save only shows a toast and is not retried.
     */
    private void onSaveAnswerError(VolleyError error) {
        showToast(R.string.network_error);
    }

    private void onPublicSaveAnswerError(VolleyError error) {
        showToast(R.string.network_error);
    }

    /**
     * A non-zero errcode shows the server's errmsg; a successful save does nothing further.
     */
    private void checkSaveResponse(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            Gson gson = new Gson();
            Map<String, Object> map = gson.fromJson(response, Map.class);
            double errcode = (double) map.get("errcode");
            if (errcode != 0) {
                String errmsg = (String) map.get("errmsg");
                CustomToast.makeToast(context, errmsg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same check as checkSaveResponse, for saves made from a public-class session.
     */
    private void checkPublicSaveResponse(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            Gson gson = new Gson();
            Map<String, Object> map = gson.fromJson(response, Map.class);
            double errcode = (double) map.get("errcode");
            if (errcode != 0) {
                String errmsg = (String) map.get("errmsg");
                CustomToast.makeToast(context, errmsg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
