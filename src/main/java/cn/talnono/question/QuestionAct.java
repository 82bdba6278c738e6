/*
 * Runs the exercise screen. It takes the current paper, course and unit from the shared App
 * instance, builds one QuestionFragment per question in a ViewPager, and keeps a title fragment in
 * step with the selected page. Each answer is posted to the server, and a successful save sends
 * SHOW_QUESTION back through the activity handler to move the pager. From onCreate, two
 * self-rescheduling runnables report study time and online status every minute until they are
 * removed on exit, hand-in or destroy. An idle-watch thread counts seconds that touch events
 * reset, and broadcasts a pause after 300 seconds; a COUNT_CHANGED broadcast sets the countable
 * flag. Leaving either hands the paper in directly or first sends some questions through
 * ScoreSubjectAct, whose OK result triggers handIn.
 */
package cn.talnono.question;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.prisavan.App;
import cn.talnono.R;
import com.prisavan.bean.Course;
import cn.talnono.domain.Question;
import cn.talnono.domain.TestPaper;
import cn.talnono.domain.Unit;
import cn.talnono.main.BaseAct;
import cn.talnono.question.adapter.MyFragmentPagerAdapter;
import cn.talnono.util.LogUtil;
import app.util.VolleyHttpUtil;
import cn.talnono.view.BaseDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 习题页面
 */
public class QuestionAct extends BaseAct {

    /**
     * 关闭习题消息
     */
    public static final int CLOSE_QUESTION = 1;

    /**
     * 显示习题消息
     */
    public static final int SHOW_QUESTION = 0;

    /**
     * 交卷成功消息
     */
    public static final int HAND_IN_SUCCESS = 3;

    /**
     * 请求交卷
     */
    public static final int REQUEST_HAND_IN = 4;

    /**
     * Request code for ScoreSubjectAct, started from openReport; onActivityResult calls handIn
     * only when this request returns RESULT_OK.
     */
    public static final int REQUEST_SCORE_SUBJECT = 5;

    /**
     * 从错题库中移除
     */
    private static final int ACTION_REMOVE = 2;

    /**
     * 全屏显示
     */
    protected ImageView fullImg;

    /**
     * 当前课程
     */
    private Course curCourse;
    /**
     * 当前章
     */
    private Unit curUnit;
    /**
     * 习题
     */
    public TestPaper testPaper;
    /**
     * Learn-type string from the launching intent, copied onto testPaper in getData and sent as
     * "type" in reports, while the mode checks read testPaper.getLearnType().
     */
    private String learnType;
    /**
     * Running total of the wastetime values passed to saveAnswer, sent as totalwastetime with
     * every save.
     */
    public int time;
    /**
     * Approximate idle seconds: Thread1 adds 0.23 every 230 ms and each touch down or up resets it
     * to 0.
     */
    public double recodeTime = 0;
    /**
     * Loop condition for Thread1; setting it false ends the worker after its current sleep.
     */
    public boolean flag = true;
    /**
     * The current idle-watch worker. Each restart interrupts it before starting a replacement, so
     * the old loop leaves through its InterruptedException branch.
     */
    private Thread recordThread;

    // 当前题号
    public int curIndex = 0;
    /**
     * Read and written only through the isIsloadQuestion/setIsloadQuestion pair below.
     */
    private boolean isloadQuestion;

    /**
     * Page indexes whose question was removed from the wrong-question library in this session.
     * onResponseOk adds to it and closes the screen once its size reaches the question count.
     */
    public List<Integer> removeIndexes = new ArrayList<Integer>();
    /**
     * Handles the COUNT_CHANGED broadcast. When countable is false, both study-time reports skip
     * their POST, but the repeating runnable keeps rescheduling itself.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing "countable" extra counts as true, so isPause is always the inverse of
            // countable after any such broadcast.
            isPause = !intent.getBooleanExtra("countable", true);
            countable = intent.getBooleanExtra("countable", true);
        }
    };


    /**
     * On COUNT_RESUME it restarts the idle watch the same way onResume and StartRecordTime do:
     * clear the counter, interrupt the old worker, start a fresh Thread1.
     */
    private BroadcastReceiver ResumeReceiver = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            flag = true;
            recodeTime = 0;
            if (recordThread != null) {
                recordThread.interrupt();
            }
            recordThread = new Thread(new Thread1());
            recordThread.start();
        }
    };
    /**
     * Mirrors !countable; only the COUNT_CHANGED receiver sets it.
     */
    public boolean isPause = false;

    public String staString = "";

    /**
     * 计时线程：无操作超过300秒时发送暂停广播
     */
    class Thread1 implements Runnable {

        /**
         * In the restarts shown here, the resume receiver and onResume, Thread1 is constructed on
         * the main thread. This handler therefore binds to the main looper, and the 300-second
         * check runs there rather than on the worker.
         */
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // With no touches, about 1305 ticks of 0.23 s pass before the counter
                        // exceeds 300 (1305 × 0.23 = 300.15). Then the loop is stopped and the
                        // counter cleared.
                        if (recodeTime > 300) {
                            flag = false;
                            recodeTime = 0;

                            // Because flag is now false, the worker ends after its next sleep. A
                            // new watch starts only from the resume broadcast, onResume or
                            // StartRecordTime.
                            QuestionAct.this.sendBroadcast(new Intent(
                                    "cn.talnono.question.COUNT_PASUE"));

                        }

                        break;

                    default:
                        break;
                }
            };
        };

        @Override
        public void run() {
            while (flag) {
                try {
                    // Elapsed time comes from counting sleeps, not from reading a clock, so any
                    // time spent outside the sleep is not counted.
                    Thread.sleep(230);
                    recodeTime += 0.23;
                    handler.sendEmptyMessage(1);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Restarts and onDestroy end a worker by interrupting it; breaking here lets
                    // it exit instead of running alongside its replacement.
                    break;
                }
            }
        }

    }

    // 定时器开始********************************************************
    private long lastRemainderTime = 0;
    /**
     * Captured at the start of each report and copied into lastRemainderTime at the end, so the
     * next interval is measured from this report. lastRemainderTime is first set in onCreate.
     */
    private long tempTime = 0;
    /**
     * Counts minutes whose report failed at the network level. Each is added as 60 seconds to the
     * next report and cleared once the server answers with errcode 0.
     */
    private int noNetworkTime = 0; // 离线（无网络记录）时长（分钟）

    /**
     * Gates the study-time POST in both setRemainderRunnable and CastTime; the COUNT_CHANGED
     * receiver sets it.
     */
    public boolean countable = true; // 跟踪学习时长标志 true:跟踪发送时间; false:结束跟踪

    /**
     * 定时上报学习时长
     */
    private Runnable setRemainderRunnable = new Runnable() {

        @Override
        public void run() {
            // Posted first from onCreate with a 60 s delay and then every 60 s by itself; only
            // removeCallbacks stops it, whether or not a request goes out.
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("sessionid", App.getAccount(context).getSessionid());
            params.put("courseid", String.valueOf(curCourse.getCourseId()));
            // Whole seconds since the last report, capped to 60 below. A 95-second gap after a
            // pause reports 60; a 59.9-second gap reports 59.
            String times = (System.currentTimeMillis() - lastRemainderTime)
                    / 1000 + "";

            tempTime = System.currentTimeMillis();

            if (Integer.parseInt(times) > 60) {
                times = "60";
            }
            // Failed minutes are added back: with times 60 and noNetworkTime 2, the server
            // receives 180.
            params.put("times",
                    String.valueOf(Integer.parseInt(times) + noNetworkTime * 60));
            params.put("type", learnType);
            params.put("uid", App.getAccount(context).getUid());

            // When the activity is not in front or counting is off, nothing is sent, yet
            // lastRemainderTime still advances below. That interval is dropped instead of being
            // carried into the next report.
            if (isFront() && countable) { // 前台
                VolleyHttpUtil.post(
                        "http://api.exam-app.example/App/setremainder.ashx",
                        params,
                        new Response.Listener<String>() {

                            @Override
                            public void onResponse(String ret) {
                                try {
                                    JSONObject jsonObject = NBSJSONObjectInstrumentation.init(ret);
                                    if (jsonObject.optInt("errcode") == 0) {
                                        // Only errcode 0 clears the offline minutes; any other
                                        // errcode keeps them for the next report.
                                        noNetworkTime = 0;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // Posts the same 1000 message with a text payload that the
                                    // other failure paths in this class use.
                                    handler.obtainMessage(1000,
                                            "Json格式错误").sendToTarget();
                                }
                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError ve) {
                                ve.printStackTrace();
                                // Counts one unreported minute, since this runnable fires once per
                                // minute.
                                noNetworkTime++; // 加一分钟
                            }
                        });
            }

            lastRemainderTime = tempTime;
            handler.postDelayed(this, 60000L);
        }
    };

    /**
     * 设置在线状态
     */
    private Runnable setOnlineRunnable = new Runnable() {

        @Override
        public void run() {
            // Online heartbeat on the same 60-second schedule. Unlike the time report, it ignores
            // countable, so it keeps running while the idle watch is paused.
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("sessionid", App.getAccount(context).getSessionid());
            params.put("courseid", String.valueOf(curCourse.getCourseId()));
            params.put("type", learnType);
            params.put("uid", App.getAccount(context).getUid());
            if (isFront()) {
                VolleyHttpUtil.post("http://api.exam-app.example/App/setonline.ashx", params,
                        new Response.Listener<String>() {

                            @Override
                            public void onResponse(String ret) {
                                try {
                                    JSONObject jsonObject = NBSJSONObjectInstrumentation.init(ret);
                                    // errcode 40057 opens a notice that the account is studying
                                    // elsewhere. Its button stops both repeating runnables and
                                    // finishes; other errcodes are ignored.
                                    if (jsonObject.optInt("errcode") == 40057) {
                                        showToast(
                                                "您的账号在其他地方登录学习，您将被迫退出",
                                                new BaseDialog.ButtonCallback() {
                                                    @Override
                                                    public void onButtonClick(
                                                            int which, View view) {
                                                        handler.removeCallbacks(setRemainderRunnable);
                                                        handler.removeCallbacks(setOnlineRunnable);
                                                        finish();
                                                    }
                                                });
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    handler.obtainMessage(1000,
                                            "Json格式错误").sendToTarget();
                                }
                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError ve) {
                                ve.printStackTrace();
                            }
                        });
            }
            // Reschedules itself whether the activity is in front or not; the forced-exit button,
            // the exit paths and onDestroy remove it.
            handler.postDelayed(this, 60000L);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.registerActivity(this);
        // getData must run before initView, which reads testPaper's question list and lastqid.
        getData(getIntent());
        initView();

        // Both receivers are unregistered in onDestroy, so every registration here is paired
        // there.
        registerReceiver(receiver, new IntentFilter(
                "cn.talnono.question.COUNT_CHANGED"));
        registerReceiver(ResumeReceiver, new IntentFilter(
                "cn.talnono.question.COUNT_RESUME"));

        // Starts the first interval now, so the first report 60 s later covers about 60 seconds.
        lastRemainderTime = System.currentTimeMillis();
        handler.postDelayed(setRemainderRunnable, 60000L);// 定时上报学习时长
        handler.postDelayed(setOnlineRunnable, 60000L);// 定时设置在线状态

        // 检查是否显示使用向导
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        // The guide appears only while the stored flag is missing or true. The flag is written
        // false right after showing, so it appears once.
        boolean showGuide = preferences.getBoolean("showGuide", true);
        if (showGuide) {
            GuideDialog guideDialog = new GuideDialog(this);
            guideDialog.show();
            preferences.edit().putBoolean("showGuide", false).commit();
        }
    }

    // 定时器结束********************************************************

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops both self-rescheduling runnables; otherwise they would keep posting requests after
        // the activity is gone.
        handler.removeCallbacks(setRemainderRunnable);
        handler.removeCallbacks(setOnlineRunnable);
        // flag false plus the interrupt ends the idle-watch worker, whichever state it is in.
        flag = false;
        if (recordThread != null) {
            recordThread.interrupt();
        }
        unregisterReceiver(receiver);
        unregisterReceiver(ResumeReceiver);
    }

    private void getData(Intent intent) {
        // Exceptions while reading the shared state are printed and swallowed, so later fields
        // keep whatever was assigned before the failure.
        testPaper = App.getInstance().testPaper;
        try {
            curCourse = App.getInstance().curCourse;
            curUnit = App.getInstance().unit;
            learnType = intent.getStringExtra("learnType");
            testPaper.setLearnType(learnType);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 页面Fragment列表
     */
    private ArrayList<Fragment> fragmentList;
    private ViewPager mViewPager;

    private void initView() {
        setContentView(R.layout.activity_question);
        fullImg = (ImageView) findViewById(R.id.full_img);
        mViewPager = (ViewPager) findViewById(R.id.view_pager_question);

        // Question列表长度
        int size = testPaper.getQuestionList().size();

        // 创建Fragment列表.数量是Question列表长度
        fragmentList = new ArrayList<Fragment>();
        // One fragment per question, each told its page index through its arguments, and each
        // built from the launching intent.
        for (int i = 0; i < size; i++) {
            Fragment fragment = QuestionFragment.getInstance(getIntent());
            Bundle bundle = new Bundle();
            bundle.putInt("index", i);
            fragment.setArguments(bundle);
            fragmentList.add(fragment);
        }

        MyFragmentPagerAdapter fragmentAdapter = new MyFragmentPagerAdapter(
                getSupportFragmentManager(), fragmentList);
        mViewPager.setAdapter(fragmentAdapter);

        // 根据返回的lastqid设置当前显示的页面
        int lastqid = testPaper.getLastqid();
        // saveAnswer reports the page index as lastqid, so the value read back here is used
        // directly as a page index.
        mViewPager.setCurrentItem(lastqid);

        // 设置页面切换监听器
        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
                LogUtil.i(TAG, "onPageScrollStateChanged, arg0=" + arg0);
                System.gc();
            }

            @Override
            public void onPageScrolled(int position, float arg1, int arg2) {
                System.gc();

            }

            // The first selection adds the title fragment; later selections only swap its
            // question. The listener is attached after the initial setCurrentItem, so that
            // positioning does not pass through here.
            @Override
            public void onPageSelected(int position) {
                System.gc();
                FragmentTransaction ft = getSupportFragmentManager()
                        .beginTransaction();
                TitleFragment titleFragment = (TitleFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.fragment_title);
                Question question = testPaper.getQuestionList().get(position);
                if (titleFragment == null) {
                    ft.add(R.id.fragment_title, TitleFragment.newInstance(
                            curUnit, curCourse, question));

                } else {
                    titleFragment.setQuestion(question);
                }
                // commitAllowingStateLoss lets the commit go through even if the activity state
                // has already been saved.
                ft.commitAllowingStateLoss();
            }

        };
        mViewPager.setOnPageChangeListener(pageChangeListener);
    }

    /**
     * 显示或隐藏解析
     */
    public void showOrHideExplainView() {
        // fragmentList is indexed like the pager, so the current item picks the visible
        // QuestionFragment. Its explain fragment is looked up in its child manager, and the method
        // returns quietly when none is attached.
        QuestionFragment fragment = (QuestionFragment) fragmentList
                .get(mViewPager.getCurrentItem());
        FragmentManager fm = fragment.getChildFragmentManager();
        ExplainFragment explainFragment = (ExplainFragment) fm
                .findFragmentById(R.id.lyt_explain);
        if (explainFragment == null) {
            LogUtil.i(TAG, "explainFragment is null");
            return;
        }
        if (explainFragment.isVisible()) {
            fragment.hideExplainFragment();
        } else {
            fragment.showExplainFragment();
        }
    }

    /**
     * 获得当前页面号
     *
     * @return 当前页面号
     */
    public int getCurrentIndex() {

        // 以ViewPager的实际页面对应值为准
        return mViewPager.getCurrentItem();

    }

    /**
     * 判断当前是否为错题模式，且本题尚未从错题库中移除
     *
     * @return
     */
    public boolean isWrongAndNotRemove() {
        // True only when the paper's learn type is "7" and the current page index is not in
        // removeIndexes.
        boolean wrongMode = TextUtils
                .equals(testPaper.getLearnType(), "7");
        boolean isRemoved = removeIndexes.contains(getCurrentIndex());

        return wrongMode && !isRemoved;
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // arg1 carries the page index and arg2 is 1 for next. obj is an optional Boolean
            // noScroll, where null means scroll. isRemove is always false here, so an index past
            // the end yields the last-question notice, not CLOSE_QUESTION.
            case SHOW_QUESTION:
                curIndex = msg.arg1;
                boolean noScroll = msg.obj == null ? false : (Boolean) msg.obj;
                showQuestion(1 == msg.arg2 ? true : false, curIndex, noScroll,
                        false);
                break;

            case HAND_IN_SUCCESS:
                // 交卷成功,进入交卷界面
                Intent intent = new Intent();
                // Marks the paper as answered in App and opens ReportAct with the same learnType
                // before finishing.
                intent.setClass(context, ReportAct.class);
                intent.putExtra("learnType", learnType);
                App.getInstance().isUserAnswer = true;
                startActivity(intent);

                finish();
                // Non-practice modes also stop both repeating reports here; onDestroy removes them
                // in every case.
                if (!isPracticeMode()) {
                    handler.removeCallbacks(setRemainderRunnable);
                    handler.removeCallbacks(setOnlineRunnable);
                    finish();
                }

                break;
        }
    }

    /**
     * 切换view显示
     */
    public void showQuestion(boolean next, final int curIndex,
                             boolean noScroll, boolean isRemove) {
        // noScroll true skips everything. Example with 10 questions: index 4 moves the pager;
        // index 10 with isRemove posts CLOSE_QUESTION; index 10 without it posts the last-question
        // notice.
        if (!noScroll) {
            if (curIndex < testPaper.getQuestionList().size()) {
                mViewPager.setCurrentItem(curIndex);
            } else if (curIndex >= testPaper.getQuestionList().size()
                    && isRemove) {
                handler.obtainMessage(CLOSE_QUESTION).sendToTarget();
            } else {
                handler.obtainMessage(1000, "已经是最后一题")
                        .sendToTarget();
            }
        }
    }

    /**
     * 滑动到下一页
     */
    public void toNextView() {
        // ViewPager keeps the item within its page count, so on the last page this leaves the page
        // unchanged.
        mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
    }

    /**
     * 保存答案
     *
     * @param useranswer
     * @param index
     * @param wastetime
     * @param next
     * @param noScroll
     *            为true时不切换页面
     */
    public void saveAnswer(final String useranswer, final int index,
                           final int wastetime, final boolean next,
                           final boolean noScroll) {
        // The answer is set on the question before the params are built, so every value read below
        // from question and testPaper is computed after this answer is in place.
        Question question = testPaper.getQuestionList().get(index); // 当前正在操作的习题
        question.setUseranswer(useranswer);
        testPaper.getQuestionList().set(index, question); // 暂存
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        params.put("paperid", testPaper.getPaperId());
        params.put("qid", testPaper.getQuestionList().get(index).getqId());
        params.put("courseid", curCourse.getCourseId() + "");
        params.put("wastetime", wastetime + "");
        // time grows before the request is sent, so a failed save still counts toward
        // totalwastetime on the next call.
        time += wastetime;
        params.put("useranswer", useranswer);
        params.put("isright", question.isRight());
        params.put("score", question.getScore(testPaper.getFenzhi()));
        params.put("rightnum", testPaper.getRightNum());
        params.put("wrongnum", testPaper.getWrongNum());
        params.put("accuracy", testPaper.getAccuracy());
        params.put("totalwastetime", time + "");
        params.put("kaoqi", testPaper.getKaoqi());
        params.put("type", learnType);
        params.put("suff", testPaper.getSuff());
        params.put("unitid", String.valueOf(curUnit.getUnitid()));
        // The page index is sent as lastqid; initView later uses the returned lastqid as a page
        // index.
        params.put("lastqid", String.valueOf(index));
        // The option letters of the chosen answer, built by getletter.
        params.put("letter", getletter(useranswer, question));
        VolleyHttpUtil.post("http://api.exam-app.example/App/saveanswerinfo.ashx", params,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(response);

                            // Only errcode 0 moves on. The message names the saved page itself, so
                            // showQuestion re-selects that page unless noScroll is true; next only
                            // travels in arg2.
                            if (jsonObject.optInt("errcode") == 0) {
                                curIndex = index;
                                Message msg = handler.obtainMessage(
                                        SHOW_QUESTION, curIndex,
                                        next ? 1 : -1);
                                msg.obj = noScroll;
                                msg.sendToTarget();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // A network failure keeps the answer in memory and shows a notice;
                        // curIndex is not changed.
                        handler.obtainMessage(1000, "网络异常，答案保存失败").sendToTarget();
                    }
                });
    }

    /**
     * 保存答案
     *
     * @param useranswer
     * @param index
     * @param wastetime
     * @param next
     */
    public void saveAnswer(final String useranswer, final int index,
                           final int wastetime, final boolean next) {
        // Convenience overload that always lets showQuestion move the pager.
        saveAnswer(useranswer, index, wastetime, next, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK from the scoring screen hands the paper in; any other result leaves the
        // activity open.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_SCORE_SUBJECT:
                    handIn();
                    break;

                default:
                    break;
            }
        }
    }

    public boolean isIsloadQuestion() {
        return isloadQuestion;
    }

    public void setIsloadQuestion(boolean isloadQuestion) {
        this.isloadQuestion = isloadQuestion;
    }

    @Override
    public void onBackPressed() {
        // A fragment placed over android.R.id.content, such as the EndQuestionFragment added in
        // dispatchTouchEvent, is on the back stack, so the default back handling pops it first.
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) != null) {
            super.onBackPressed();
            LogUtil.i(TAG, "SelectFragment is show and close it");
        } else {
            LogUtil.i(TAG, "SelectFragment is not show");
            // With no answers given, it leaves without a dialog, marks isUserAnswer true, and
            // stops both repeating reports.
            if (App.getInstance().isUserAnswer == false) { // 未答题
                App.getInstance().isUserAnswer = true;
                super.onBackPressed();
                handler.removeCallbacks(setRemainderRunnable);
                handler.removeCallbacks(setOnlineRunnable);
            } else {
                // Both dialog buttons first flush the pending study time with CastTime and stop
                // the idle watch. "已经完成" runs endStudy and "中途退出" runs continueStudy.
                String contentTxt = "您即将退出本次学习？";
                showAlertDialog(getString(R.string.app_alert), contentTxt,
                        "已经完成", new BaseDialog.ButtonCallback() {

                            @Override
                            public void onButtonClick(int which, View view) {
                                CastTime();

                                endStudy();
                                flag = false;
                                recodeTime = 0;
                            }
                        }, "中途退出", new BaseDialog.ButtonCallback() {

                            @Override
                            public void onButtonClick(int which, View view) {
                                CastTime();
                                continueStudy();
                                flag = false;
                                recodeTime = 0;
                            }
                        }, true);
            }
        }
    }

    /**
     * 中途退出
     */
    private void continueStudy() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.getAccount(this).getSessionid());
        params.put("uid", App.getAccount(this).getUid());
        // State "2" is posted for every mode, then both reports stop and the activity finishes
        // without a report screen.
        params.put("state", "2");
        TestPaper testPaper = App.getInstance().testPaper;
        // For learn types "5" and "6", accuracy comes from getRightRecord instead of getAccuracy;
        // endStudy and handIn use the same rule.
        if (TextUtils.equals("5", testPaper.getLearnType()) || TextUtils.equals("6", testPaper.getLearnType())) {
            params.put("accuracy", String.valueOf(testPaper.getRightRecord()));
        } else {
            params.put("accuracy", testPaper.getAccuracy());
        }
        params.put("paperid", testPaper.getPaperId());
        post("http://api.exam-app.example/App/handinpaper.ashx", params);

        handler.removeCallbacks(setRemainderRunnable);
        handler.removeCallbacks(setOnlineRunnable);
        finish();
    }

    /**
     * 已经完成
     */
    private void endStudy() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.getAccount(this).getSessionid());
        params.put("uid", App.getAccount(this).getUid());
        // State "1". The hand-in request is posted here only in practice modes, because handIn
        // posts it for the other modes with REQUEST_HAND_IN.
        params.put("state", "1");
        TestPaper testPaper = App.getInstance().testPaper;
        if (TextUtils.equals("5", testPaper.getLearnType()) || TextUtils.equals("6", testPaper.getLearnType())) {
            params.put("accuracy", String.valueOf(testPaper.getRightRecord()));
        } else {
            params.put("accuracy", testPaper.getAccuracy());
        }
        params.put("paperid", testPaper.getPaperId());
        if (isPracticeMode()) {
            post("http://api.exam-app.example/App/handinpaper.ashx", params);
        }

        handler.removeCallbacks(setRemainderRunnable);
        handler.removeCallbacks(setOnlineRunnable);
        openReport();
    }

    /**
     * 跳转审核订正页面，或者完成测试
     */
    private void openReport() {
        // The request is asynchronous, so the filtering below runs before its response updates the
        // paper's wastetime.
        getQuestionData(); // 获取当前用时
        List<Question> questions = testPaper.getQuestionList();
        List<Question> subjectQuestions = new ArrayList<Question>();
        for (Question question : questions) {
            int type = question.getType();
            // Keeps questions whose isRight is not "0" and whose type is 4, 5, 7, 8 or 9. With
            // none, it hands in at once; otherwise it passes them through App to ScoreSubjectAct
            // and waits for REQUEST_SCORE_SUBJECT.
            if (!"0".equals(question.isRight())) {
                if (type == 8 || type == 4
                        || type == 5 || type == 7
                        || type == 9) {
                    subjectQuestions.add(question);
                }
            }
        }

        if (subjectQuestions.size() == 0) {
            handIn();
        } else {
            App.getInstance().subjectQuestions = subjectQuestions;
            Intent intent = new Intent(context, ScoreSubjectAct.class);
            startActivityForResult(intent, REQUEST_SCORE_SUBJECT);
        }
    }

    /**
     * 交卷
     */
    public void handIn() {
        // Practice modes go straight to HAND_IN_SUCCESS with no request. Other modes post the
        // hand-in with REQUEST_HAND_IN, and onResponseOk turns the success into HAND_IN_SUCCESS.
        if (isPracticeMode()) {
            handler.sendEmptyMessage(HAND_IN_SUCCESS);
        } else {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("sessionid", App.getAccount(context).getSessionid());
            params.put("uid", App.getAccount(context).getUid());
            params.put("state", "1");
            if (TextUtils.equals("5", testPaper.getLearnType())
                    || TextUtils.equals("6", testPaper.getLearnType())) {
                params.put("accuracy",
                        String.valueOf(testPaper.getRightRecord()));
            } else {
                params.put("accuracy", testPaper.getAccuracy());
            }
            params.put("paperid", testPaper.getPaperId());
            post("http://api.exam-app.example/App/handinpaper.ashx", params, REQUEST_HAND_IN);
        }
    }

    /**
     * 获取用户答案对应的选项字母
     *
     * @param useranswer
     *            当前用户选择
     * @param question
     *            当前题
     * @return String 例如：A,B
     */
    private String getletter(String useranswer, Question question) {
        // Each option position whose id appears in the comma-separated answer gets a letter by
        // position (0 is A, 1 is B …), joined by commas in option order. Options [p,q,r] with
        // answer "r,p" give "A,C".
        String letterString = "";
        String[] str1 = question.getOptionIDs();
        String[] str2 = useranswer.split(",");
        for (int i = 0; i < str1.length; i++) {
            for (int j = 0; j < str2.length; j++) {
                if (str1[i].equals(str2[j])) {
                    if (i == 0) {
                        letterString += "A";
                    }
                    if (i == 1) {
                        if ("".equals(letterString))
                            letterString += "B";
                        else
                            letterString += ",B";
                    }
                    if (i == 2) {
                        if ("".equals(letterString))
                            letterString += "C";
                        else
                            letterString += ",C";
                    }
                    if (i == 3) {
                        if ("".equals(letterString))
                            letterString += "D";
                        else
                            letterString += ",D";
                    }
                    if (i == 4) {
                        if ("".equals(letterString))
                            letterString += "E";
                        else
                            letterString += ",E";
                    }
                    if (i == 5) {
                        if ("".equals(letterString))
                            letterString += "F";
                        else
                            letterString += ",F";
                    }
                }
            }
        }
        return letterString;
    }

    /**
     * Fetches the paper's initial data, and stores only its wastetime on testPaper. errcode 40051
     * also calls refreshSessionId with the current session id.
     */
    private void getQuestionData() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        params.put("paperid", testPaper.getPaperId());
        params.put("videosource", "blws");

        VolleyHttpUtil.post("http://api.exam-app.example/App/loadinitbylid.ashx", params, new Response.Listener<String>() {

            @Override
            public void onResponse(String ret) {
                try {
                    JSONObject jsonObject = NBSJSONObjectInstrumentation.init(ret);
                    int errcode = jsonObject.optInt("errcode");
                    if (40051 == errcode) {
                        refreshSessionId(App.getAccount(context).getSessionid());
                    }
                    testPaper.setWastetime(jsonObject.optInt("wastetime"));
                } catch (JSONException e) {

                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError ve) {
                ve.printStackTrace();
            }
        });
    }

    /**
     * 从错题库移除本题
     */
    public void removeIncorrect() {

        // Identifies the question by the qid of the current page; the response arrives in
        // onResponseOk with ACTION_REMOVE.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        params.put("kaoqi", testPaper.getKaoqi());
        params.put("qid", testPaper.getQuestionList().get(getCurrentIndex())
                .getqId());
        params.put("suff", testPaper.getSuff());
        post("http://api.exam-app.example/App/removeincorrect.ashx", params, ACTION_REMOVE);
    }

    @Override
    protected void onResponseOk(JSONObject jsonObject, int actionId) {
        super.onResponseOk(jsonObject, actionId);
        // A successful removal records the current page, advances and notifies. With 3 questions,
        // the third recorded removal makes 3 <= 3 and finishes.
        if (actionId == ACTION_REMOVE) {
            removeIndexes.add(getCurrentIndex());
            toNextView();
            showToast("已经将本题从错题库中移除");
            if (testPaper.getQuestionList().size() <= removeIndexes.size()) {
                finish();
            }
        } else if (actionId == REQUEST_HAND_IN) {
            handler.sendEmptyMessage(HAND_IN_SUCCESS);
        }
    }

    /**
     * These four learn types take the practice path in handIn, endStudy and HAND_IN_SUCCESS.
     */
    public boolean isPracticeMode() {
        return TextUtils.equals("2", testPaper.getLearnType())
                || TextUtils.equals("12", testPaper.getLearnType())
                || TextUtils.equals("7", testPaper.getLearnType())
                || TextUtils.equals("13", testPaper.getLearnType());
    }

    /**
     * Raw coordinates of the last down and up events; y holds the absolute vertical travel and is
     * used to tell horizontal swipes at either end.
     */
    float x1 = 0;
    float x2 = 0;
    float y1 = 0;
    float y2 = 0;
    float y = 0;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Every touch down and up clears the idle counter, which keeps Thread1 from
                // reaching 300 while the user is active.
                recodeTime = 0;
                x1 = event.getRawX();
                y1 = event.getRawY();
                System.out.println("ACTION_DOWN");
                break;
            case MotionEvent.ACTION_UP:
                recodeTime = 0;
                x2 = event.getRawX();
                y2 = event.getRawY();
                int pos = mViewPager.getCurrentItem();
                // Swipe checks apply only on the first and last page; on a one-question paper,
                // page 0 takes the first branch.
                if (pos == 0 || pos == testPaper.getQuestionList().size() - 1) {
                    System.out.println("x2=" + x2);
                    System.out.println("x1=" + x1);
                    System.out.println("after" + (x2 - x1));

                    if ((y2 - y1) > 0) {
                        y = y2 - y1;
                    } else {
                        y = y1 - y2;
                    }

                    // A rightward swipe more horizontal than vertical shows the first-question
                    // notice. x1=100, x2=300 and dy=50 give 200 > 50.
                    if (pos == 0) {
                        if ((x2 - x1) > 0 && (x2 - x1) > y) {
                            showToast("已经是第一题");
                        }
                    } else if (pos == testPaper.getQuestionList().size() - 1) {
                        // A leftward swipe more horizontal than vertical adds EndQuestionFragment
                        // over the content with the title's lbltime, on the back stack so back
                        // closes it.
                        if ((x2 - x1) < 0 && (x1 - x2) > y) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("time",
                                    TitleFragment.lbltime);
                            FragmentTransaction ft = getSupportFragmentManager()
                                    .beginTransaction();
                            ft.add(android.R.id.content,
                                    EndQuestionFragment.newInstance(bundle))
                                    .addToBackStack(null).commit();
                        }
                    }
                }
                break;
        }
        // The event is always passed on, so the pager still scrolls after these checks.
        return super.dispatchTouchEvent(event);
    }

    /**
     * 上报距上次上报以来的学习时长
     */

    public void CastTime() {
        // Same one-off measurement as setRemainderRunnable, capped at 60 s under the same front
        // and countable gate. It adds no offline minutes and does not touch noNetworkTime.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("courseid", String.valueOf(curCourse.getCourseId()));
        String times = (System.currentTimeMillis() - lastRemainderTime) / 1000
                + "";

        tempTime = System.currentTimeMillis();

        if (Integer.parseInt(times) > 60) {
            times = "60";
        }
        params.put("times", times);
        params.put("type", learnType);
        params.put("uid", App.getAccount(context).getUid());

        if (isFront() && countable) { // 前台
            VolleyHttpUtil.post("http://api.exam-app.example/App/setremainder.ashx", params,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String ret) {
                            try {
                                JSONObject jsonObject = NBSJSONObjectInstrumentation.init(ret);
                                jsonObject.optInt("errcode");

                            } catch (JSONException e) {
                                e.printStackTrace();
                                handler.obtainMessage(1000,
                                        "Json格式错误").sendToTarget();
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError ve) {
                            ve.printStackTrace();
                        }
                    });
        }

        lastRemainderTime = tempTime;
    }

    public void StartRecordTime() {
        // Restarts the idle watch the same way onResume and the resume receiver do.
        flag = true;
        recodeTime = 0;
        if (recordThread != null) {
            recordThread.interrupt();
        }
        recordThread = new Thread(new Thread1());
        recordThread.start();
    }

    @Override
    public void onResume() {
        // Each return to the foreground clears the idle counter and replaces the watch thread,
        // interrupting the previous one.
        flag = true;
        recodeTime = 0;
        if (recordThread != null) {
            recordThread.interrupt();
        }
        recordThread = new Thread(new Thread1());
        recordThread.start();
        super.onResume();
    }

    public interface onSwithQuestionListener {
        public void saveAnswer(boolean next);
    }
}
