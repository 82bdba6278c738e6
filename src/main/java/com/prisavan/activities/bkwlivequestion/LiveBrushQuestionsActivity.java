/*
 * Runs a practice paper from the HomeworkResult passed in the intent: each question becomes a
 * radio or multiple-answer fragment in a ViewPager, and a DigitalProgress ring shows the 1-based
 * page number. When the page changes, the newly selected fragment starts its timer, and the page
 * the user swiped away from stops its timer and posts its answer to the save-answer endpoint. The
 * submit button and the exit dialog both go through submitPaper, which saves the showing question
 * and then hands in the paper with state "1" (submit) or "2" (exit). From onResume to onStop, a
 * handler tick counts total seconds and StudyLogger runs a periodic practice-log task keyed on the
 * current question.
 */
package com.prisavan.activities.bkwlivequestion;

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

import cn.talnono.R;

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

import app.adapter.FragmentListPagerAdapter2;
import app.ui.CustomToast;
import app.ui.LiveBrushDialog;
import app.util.AppLog;
import app.util.DebouncedClickListener;
import app.util.DensityUtil2;
import app.util.StudyLogger;
import app.util.VolleyHttpUtil;

/**
 * Paper state lives in public fields that are shared by the pager listener, the submit and exit
 * paths, the handler tick and the log task, so they all see the same current index and submitted
 * flag.
 */
public class LiveBrushQuestionsActivity extends BaseApiActivity implements View.OnClickListener {

    public DigitalProgress progressView;

    public ViewPager questionPager;

    public TextView submitView;

    public ImageView reviewView;

    public List<Fragment> fragments;

    public LiveBrushDialog confirmDialog;

    public Handler handler = new Handler();

    /**
     * Total seconds spent on the paper while the activity is visible; it is sent as totalwastetime
     * with each saved answer and as wastetime at hand-in.
     */
    public Integer elapsedSeconds = 0;

    public HomeworkResult homeworkResult;

    /**
     * Question of the page last activated; logTask reads its qid, and it is first set in
     * showHomework during onCreate, before onResume starts the log task.
     */
    public HomeworkResult.Homework currentHomework;

    public boolean isPublicClass;

    public String paperId;

    public String taskTitle;

    public String uuid;

    public String configureId;

    /**
     * Index of the page last selected; onPageSelected compares it with the new page to pick which
     * neighbour to save, and the submit and exit paths save the question at this index.
     */
    public Integer currentIndex = 0;

    /**
     * True once a submit with state "1" is under way; while it is true, confirming the exit dialog
     * skips the extra hand-in with state "2".
     */
    public boolean isSubmitted;

    public String reportId;

    public StudyLogger logUploader;

    public String type;

    public String heading;

    public String courseId;

    public String module;

    public boolean isPractice;

    public boolean isAlreadyBought;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_brush_qeustions);
        // Order matters: initViews puts taskTitle in the title bar, and showHomework needs both
        // the views and homeworkResult.
        readIntentExtras();
        initViews();
        showHomework(homeworkResult);
    }

    public void readIntentExtras() {
        if (getIntent() != null) {
            type = getIntent().getStringExtra("type");
            configureId = getIntent().getStringExtra("configureId");
            heading = getIntent().getStringExtra("headingStr");
            courseId = getIntent().getStringExtra("courseId");
            isPublicClass = getIntent().getBooleanExtra("isPublicClass",false);
            uuid = getIntent().getStringExtra("uuid");
            module = getIntent().getStringExtra("module");
            isPractice  = getIntent().getBooleanExtra("isPractice",false);
            // homeworkResult comes only from this extra, and showHomework dereferences it right
            // away, so the launching intent must carry it.
            homeworkResult = (HomeworkResult) getIntent().getSerializableExtra("homeworkResult");
            isAlreadyBought =  getIntent().getBooleanExtra("isAlreadyBought",false);
            paperId = getIntent().getStringExtra("mPaperId");
            reportId = getIntent().getStringExtra("id");
            taskTitle = getIntent().getStringExtra("mTaskTitle");
            // The logger is built only inside this branch, so the log start and stop calls in the
            // lifecycle methods rely on the intent being present.
            logUploader = new StudyLogger(context);
        }
    }

    public final void initViews() {
        findViewById(R.id.image_back).setOnClickListener(this::onBackClicked);
        progressView = findViewById(R.id.circle_progress_bar);
        progressView.setBackground(getResources().getColor(R.color.white));
        progressView.setProgressColor(getResources().getColor(R.color.g39D792));
        progressView.setTextColor(getResources().getColor(R.color.g333333));
        progressView.setWidth(DensityUtil2.dpToPx(this, 5));
        progressView.setTextSize(DensityUtil2.dpToPx(this, 19));
        ((TextView) findViewById(R.id.id_tv_title)).setText(taskTitle);
        reviewView = findViewById(R.id.review_course);
        submitView = findViewById(R.id.submit_work);
        questionPager = findViewById(R.id.question_vp);
        reviewView.setOnClickListener(this);
        submitView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Submitting with state "1" saves the question on the page that is showing.
                // Answers on other pages are saved only when the user swipes away from
                // them.
                submitPaper("1",currentIndex);
            }
        });
    }

    public void showHomework(final HomeworkResult homeworkResult) {

        // The ring's maximum comes from totalNum, not from the list size, and a value that is not
        // a whole number makes parseInt throw.
        progressView.setMax(Integer.parseInt(homeworkResult.getTotalNum()));
        progressView.setNow(1);
        progressView.setText(String.valueOf(1));
        progressView.redraw();
        fragments = createFragments(homeworkResult.getList());
        FragmentListPagerAdapter2 questionsAdapter = new FragmentListPagerAdapter2(getSupportFragmentManager(), 0, fragments);
        questionPager.setAdapter(questionsAdapter);

        // Resumes at the last answered question unless lastQid is "0" or this is practice mode;
        // for example, lastQid "3" gives index 2, the third page, and the ring shows 3.
        if (!"0".equals(homeworkResult.getLastQid()) && !isPractice) {
            int index = Integer.parseInt(homeworkResult.getLastQid()) - 1;
            if (index >= 0 && index < homeworkResult.getList().size()) {
                activateFragment(index);  //第一页没有上一个fragment 所以不需要保存答案
                // The page listener is added only after this jump, so restoring the position does
                // not trigger onPageSelected or save a neighbouring answer.
                questionPager.setCurrentItem(index);
                currentIndex = index;
                progressView.setNow(index + 1);
                progressView.setText(String.valueOf(index + 1));
                progressView.redraw();
            }
        } else {
            activateFragment(0);
        }

        questionPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(final int i) {
                AppLog.info("123", String.valueOf((i + 1)));
                progressView.setNow(i + 1);
                progressView.setText(String.valueOf((i + 1)));
                progressView.redraw();
                activateFragment(i);
                // 切换过程中保存上一个题目的答案
                if (currentIndex <= i) {
                    if (i - 1 >= 0) {
                        saveAnswer(i - 1);
                    }
                } else {  // 切换到最后一个时不执行下一页保存
                    if (i + 1 < homeworkResult.getList().size()) {
                        saveAnswer(i + 1);
                    }
                }

                // Updated last, so the comparison above still sees the page the user came from.
                currentIndex = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Builds one fragment per question in list order, so index i in fragments always matches index
     * i in the homework list, and saveAnswer and submitPaper cast by that index.
     */
    public List<Fragment> createFragments(List<HomeworkResult.Homework> homeworks) {

        fragments = new ArrayList<>();

        for (int i = 0; i < homeworks.size(); i++) {
            HomeworkResult.Homework homework = homeworks.get(i);
            // Types "1" and "3" get the radio fragment; every other type gets the multiple-answer
            // fragment, and activateFragment, saveAnswer and submitPaper repeat this same test.
            if ("1".equals(homework.getType()) ||
                    "3".equals(homework.getType())) {
                LiveRadioAnswerFragment liveRadioAnswerFragment = new LiveRadioAnswerFragment(homework, !isPractice, homeworks, i);
                // Only the last question gets a listener, and when it reports back, the submit
                // button is made visible.
                if (i == homeworks.size() - 1) {
                    liveRadioAnswerFragment.setAnswerListener(value -> {
                        onRadioLastLoaded(value);
                    });
                }
                fragments.add(liveRadioAnswerFragment);
            } else {
                LiveMultipleAnswerFragment liveMultipleAnswerFragment = new LiveMultipleAnswerFragment(homework, !isPractice, homeworks, i);
                fragments.add(liveMultipleAnswerFragment);
                if (i == homeworks.size() - 1) {
                    liveMultipleAnswerFragment.setAnswerListener(value -> {
                        onMultipleLastLoaded(value);
                    });
                }
            }
        }

        return fragments;
    }

    public void activateFragment(int index) {

        // Records the question for the log task before its fragment timer starts.
        currentHomework = homeworkResult.getList().get(index);

        if ("1".equals(currentHomework.getType()) || "3".equals(currentHomework.getType())) {
            LiveRadioAnswerFragment liveRadioAnswerFragment = (LiveRadioAnswerFragment) fragments.get(index);
            liveRadioAnswerFragment.startTimer();
        } else {
            LiveMultipleAnswerFragment liveMultipleFragment = (LiveMultipleAnswerFragment) fragments.get(index);
            liveMultipleFragment.startTimer();
        }
    }

    /**
     * 保存当前答案
     */
    public void saveAnswer(int index) {
        // Stops the fragment's timer before reading its time, so the uploaded wastetime covers
        // only the visits so far; a null answer is passed on as an empty string.
        if (!"1".equals(homeworkResult.getList().get(index).getType()) &&
                !"3".equals(homeworkResult.getList().get(index).getType())) {
            //多选
            LiveMultipleAnswerFragment liveMultipleFragment = (LiveMultipleAnswerFragment) fragments.get(index);
            liveMultipleFragment.stopTimer();
            if (liveMultipleFragment.fetchUserAnswer() == null || "".equals(liveMultipleFragment.fetchUserAnswer())) {
                uploadAnswer("", liveMultipleFragment.getElapsedSeconds(), homeworkResult.getList().get(index), index);
            } else {
                uploadAnswer(liveMultipleFragment.fetchUserAnswer(), liveMultipleFragment.getElapsedSeconds(), homeworkResult.getList().get(index), index);
            }

        } else {
            //单选
            LiveRadioAnswerFragment liveRadioFragment = (LiveRadioAnswerFragment) fragments.get(index);
            liveRadioFragment.stopTimer();
            if (liveRadioFragment.fetchUserAnswer() == null || "".equals(liveRadioFragment.fetchUserAnswer())) {
                uploadAnswer("", liveRadioFragment.getElapsedSeconds(), homeworkResult.getList().get(index), index);
            } else {
                uploadAnswer(liveRadioFragment.fetchUserAnswer(), liveRadioFragment.getElapsedSeconds(), homeworkResult.getList().get(index), index);
            }
        }
    }

    public final void uploadAnswer(String answer, Integer wasteTime, HomeworkResult.Homework homework, int index) {

        String isRight;

        // Correctness is an exact string match between the stored answer and the user's answer, so
        // "1,3" and "3,1" would not match.
        if (homework.getAnswer() != null && homework.getAnswer().equals(answer)) {
            //正确
            isRight = "1";
        } else {
            isRight = "0";
        }

        String letter = "";

        // An empty answer sends nothing, although the fragment's timer has already been stopped.
        if ("".equals(answer) || answer == null) {
            return;
        } else {
            //选项序号(从1开始)转换为字母
            String[] answers = answer.split(",");
            for (int i = 0; i < answers.length; i++) {
                letter += (char) (Integer.parseInt(answers[i]) + 'A' - 1);
            }
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("paperid", homeworkResult.getPaperid());
        params.put("qid", homework.getQid());
        params.put("wastetime", String.valueOf(wasteTime));
        params.put("useranswer", answer);
        params.put("isright", isRight);
        params.put("totalwastetime", String.valueOf(elapsedSeconds));
        params.put("letter", letter);
        // lastqid is the 1-based question number, the same form showHomework subtracts 1 from when
        // resuming.
        params.put("lastqid", String.valueOf(index + 1));
        params.put("from", "androidapp");
        VolleyHttpUtil.sendPostRequest(context, className, App.apiBaseUrl + "/zy/saveanswerinfo", "【随堂练习】我的课程_保存答案", params, response -> onSaveAnswerResponse(response),
                error -> onSaveAnswerError(error));

    }

    private void onSaveAnswerResponse(String response) {
        try {
            // Parsing once with JSONObject makes a non-JSON body throw JSONException, which is
            // caught below before Gson is used.
            new JSONObject(response);
            Map<?, ?> map = new Gson().fromJson(response, Map.class);
            // Gson reads untyped JSON numbers into a Map as Double, which is why errcode is cast
            // to double; a missing errcode would fail at this unboxing.
            double errcode = (double) map.get("errcode");

            if (errcode != 0) {
                String errmsg = (String) map.get("errmsg");
                CustomToast.makeToast(context, errmsg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onSaveAnswerError(VolleyError error) {
        showToast(R.string.network_error);
    }

    /**
     * The button is made visible whatever the reported state is.
     */
    private void onRadioLastLoaded(String state) {
        if ("0".equals(state)){
            submitView.setVisibility(View.VISIBLE);
        }else {
            submitView.setVisibility(View.VISIBLE);
        }

    }

    private void onMultipleLastLoaded(String state) {
        if ("0".equals(state)){
            submitView.setVisibility(View.VISIBLE);
        }else {
            submitView.setVisibility(View.VISIBLE);
        }
    }

    public void submitPaper(final String state, final int index) {
        confirmDialog = new LiveBrushDialog(context);
        //判断所有问题是否已作答
        boolean allSave = true;
        for (int i = 0; i < fragments.size(); i++) {
            String answer = null;
            if (!"1".equals(homeworkResult.getList().get(i).getType()) &&
                    !"3".equals(homeworkResult.getList().get(i).getType())) {
                //多选
                LiveMultipleAnswerFragment liveMultipleFragment = (LiveMultipleAnswerFragment) fragments.get(i);
                answer = liveMultipleFragment.fetchUserAnswer();

            } else {
                //单选
                LiveRadioAnswerFragment liveRadioFragment = (LiveRadioAnswerFragment) fragments.get(i);
                answer = liveRadioFragment.fetchUserAnswer();
            }

            if (answer == null || "".equals(answer)) {
                allSave = false;
                break;
            }
        }

        // Only a submit with blanks asks for confirmation; an exit with state "2" goes straight to
        // saving and handing in.
        if (!allSave && "1".equals(state)) {
            confirmDialog.setListener(new LiveBrushDialog.Listener() {
                @Override
                public void onConfirm() {
                    submitAt(state,index);
                    // isSubmitted is set before the server replies and is cleared again if the
                    // hand-in request fails, so the exit-time save in onBackPressed still runs.
                    isSubmitted = true;
                    confirmDialog.dismiss();
                }

                @Override
                public void onCancel() {
                    confirmDialog.dismiss();
                }
            });

            confirmDialog.show();
        } else {
            // Exit hand-ins leave isSubmitted unchanged.
            if ("1".equals(state)) {
                isSubmitted = true;
            }
            submitAt(state,index);
        }
    }

    public final void submitAt(String state, int index) {
        // The showing question is saved first, because onPageSelected saves a page only when the
        // user leaves it, and the hand-in request follows.
        saveAnswer(index);
        uploadPaper(state, index);
    }


    public final void uploadPaper(String state, Integer index) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("paperid", homeworkResult.getPaperid());
        // The total time is elapsedSeconds. It counts while timerTask is posted to handler, from
        // onResume to onStop.
        params.put("wastetime", String.valueOf(elapsedSeconds));
        params.put("state", state);
        // Sends the 1-based number of the question showing at submit or exit.
        params.put("lastqid", String.valueOf(index + 1));
        params.put("from","androidapp");
        VolleyHttpUtil.sendPostRequest(context, className, App.apiBaseUrl + "/zy/handinpaper", "【随堂练习】我的课程_提交试卷", params,
                response -> onHandInPaperResponse(state, response), error -> onUploadPaperError(error));
    }

    private void onHandInPaperResponse(String state, String response) {

        try {
            new JSONObject(response);
            Map<?, ?> map = new Gson().fromJson(response, Map.class);
            double errcode = (double) map.get("errcode");
            // On success, only a state "1" hand-in opens the score report, using the report id and
            // paper id from the launching intent; both states then close this screen.
            if (errcode == 0) {
                if ("1".equals(state)) {
                    Intent intent = new Intent(context, LiveScoreReportActivity.class);
                    intent.putExtra("id",reportId);
                    intent.putExtra("mPaperId",paperId);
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

    private void onUploadPaperError(VolleyError error) {
        isSubmitted = false;
        showToast(R.string.network_error);
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * 计时任务, 一秒补充一次
     */
    public Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            // Re-posting itself every 1000 ms keeps the count running until onStop removes the
            // callback.
            elapsedSeconds++;
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * 日志上传任务
     */
    public final TimerTask logTask = new TimerTask() {
        @Override
        public void run() {
            HashMap<String, String> params = new HashMap<>();
            params.put("paperid", paperId);
            // The action depends on isAlreadyBought, and a log is sent only for public classes,
            // with a code chosen by whether module is "1" or "2".
            if (!isAlreadyBought) {
                params.put("action", "shuati");
            } else {
                params.put("action", "zyshuati");
            }
            if (isPublicClass) {
                if ("1".equals(module) || "2".equals(module)) {
                    logUploader.reportPracticeLog(params, currentHomework.getQid(), "464",courseId);
                } else {
                    logUploader.reportPracticeLog(params, currentHomework.getQid(), "463",courseId);
                }
            }
        }
    };

    public void startLogUpload() {
        Log.i("devtag", "开启日志上传");
        logUploader.startTimer(logTask);
    }

    public void stopLogUpload() {
        Log.i("devtag", "关闭日志上传");
        logUploader.cancelTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Removing first keeps only one tick chain posted, so repeated onResume calls do not count
        // each second twice.
        handler.removeCallbacks(timerTask);
        handler.postDelayed(timerTask, 1000);
        startLogUpload();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping here pauses the total time, and the log task stops with it, while the screen is
        // hidden.
        handler.removeCallbacks(timerTask);
        stopLogUpload();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Log upload is cancelled again here as well as in onStop.
        stopLogUpload();
    }


    @Override
    public void onBackPressed() {
        final LiveBrushDialog liveBrushDialog = new LiveBrushDialog(this);
        liveBrushDialog.setTitle("确定退出答题吗？");
        liveBrushDialog.setLabel("提示");
        liveBrushDialog.setPostText("确定");
        liveBrushDialog.setListener(new LiveBrushDialog.Listener() {
            @Override
            public void onConfirm() {
                stopLogUpload();
                // An unsubmitted paper is still saved and handed in with state "2" on exit; after
                // a submit has started, it is not.
                if (!isSubmitted) {
                    //退出答题界面,保存最后一个问题
                    submitPaper("2",currentIndex);
                }
                // The activity finishes right away and does not wait for the replies to the save
                // and hand-in requests.
                finish();
            }

            @Override
            public void onCancel() {
                liveBrushDialog.dismiss();
            }
        });
        liveBrushDialog.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Moves one page from currentIndex, and ViewPager keeps the target within its first and
        // last pages; the review button closes the screen.
        if (id == R.id.next_questions) {
            questionPager.setCurrentItem(currentIndex + 1);

        } else if (id == R.id.pre_questions) {
            questionPager.setCurrentItem(currentIndex - 1);

        } else if (id == R.id.review_course) {
            finish();
        }
    }

}
