/*
 * Loads the signed-in user's purchased courses with one POST request, both on create and when the
 * empty-state view is tapped, and splits the returned items by showType into four groups. Three
 * groups fill three lists, each with its own adapter but the same click routine, which chooses
 * between an expiry dialog, the agreement screen or one of three course screens. The fourth group
 * only shows or hides a VIP entry block. bindHeader fills a live-lesson header from the response
 * and stores the response in courseData, which the live, replay and all-courses handlers read
 * later. When the lesson has not started, bindHeader runs a one-second CountDownTimer that is
 * cancelled before it is replaced and again in onDestroy.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.bean.AlreadyBought;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan.view.MyListView;
import com.prisavan.view.StatusBarHeightView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import cn.talnono.R;

import app.dialog.CustomDialog;

import app.util.DebouncedClickListener;
import app.util.LiveRoomLoader;
import app.util.VolleyHttpUtil;

import app.adapter.CourseListAdapter3;

/**
 * 已购课程
 */
public class AlreadyBoughtActivity extends BaseApiActivity {


    public LinearLayout noNetworkLayout;
    /**
     * Empty-state view, shown when a load returns no usable course list; tapping it runs
     * loadMyCourses again.
     */
    public LinearLayout noContentLayout;

    public StatusBarHeightView statusBarView;
    public TextView titleView, liveStateText, liveTitleText, liveTeacherTimeText, liveButtonText,
            replayTitleText, lookReplayText, actualCombatTitleText, selfStudyTitleText, allCoursesText, courseText;
    public TextView goSelectCourseText, vipTitleText;
    public ImageView backButton;
    public RelativeLayout liveLayout, replayLayout, vipCourseEnterLayout;
    public CircleNetworkImage teacherAvatar;

    public LinearLayout liveButtonLayout, goSelectCourseLayout, openClassLayout,
            actualCombatLayout, selfStudyLayout, vipLayout, moreCourseLayout, moreLayout;
    public MyListView actualCombatList, selfStudyList, openClassList;
    /**
     * One adapter per list; showCourseLists hands each one its filtered group through setCourses,
     * so each list only ever holds items of its own showType.
     */
    public CourseListAdapter3 actualCombatAdapter, selfStudyAdapter, openClassAdapter;
    /**
     * Pattern for the server's start-time strings, used by millisUntil to turn a start time into
     * epoch milliseconds.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    /**
     * Last response that had a recent live lesson; it is assigned only in bindHeader's live
     * branch, and goOpenClass and the live and replay buttons read their ids from it.
     */
    public AlreadyBought courseData;
    /**
     * The running countdown to the next live lesson, kept so that a reload or onDestroy can cancel
     * it.
     */
    public CountDownTimer countDownTimer;

    //双师课程更多
    private void goOpenClass(View v) {
        // Opens the two-teacher course screen with the training id and title of courseData's
        // recent live lesson, so courseData must already have been set by bindHeader.
        Intent intent = new Intent(this, OpenClassActivity.class);
        intent.putExtra("zyTrainingId", courseData.getRecentLive().getZyTrainingId());
        intent.putExtra("zyTrainingTitle", courseData.getRecentLive().getZyTrainingTitle());
        startActivity(intent);
    }

    /**
     * Returns the time from now until target in milliseconds, for example about 3,600,000 for a
     * start one hour ahead. If parsing fails for any reason, null included, targetMillis stays 0
     * and the result is minus the current epoch time, a large negative value.
     */
    public final long millisUntil(String target) {
        long targetMillis = 0L;
        try {
            targetMillis = dateFormat.parse(target).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return targetMillis - System.currentTimeMillis();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initViews looks up views, and initViews must run
        // before loadMyCourses because the response callbacks write to those view fields.
        setContentView(R.layout.activity_already_bought);
        initViews();
        loadMyCourses();
    }

    @Override
    public void onDestroy() {
        // Stops the countdown so that its ticks no longer update this activity's views after it is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    public final void initViews() {
        noNetworkLayout = findViewById(R.id.no_network);
        noContentLayout = findViewById(R.id.layout_no_content);
        statusBarView = findViewById(R.id.study_main_statusbar);//状态栏
        backButton = findViewById(R.id.goback);  // 返回按钮
        titleView = findViewById(R.id.study_page_title);  // 标题
        liveLayout = findViewById(R.id.study_live_rl);//直播布局
        liveStateText = findViewById(R.id.study_live_state_tv);//直播状态
        allCoursesText = findViewById(R.id.study_all_courses_tv);  // 全部课程

        teacherAvatar = findViewById(R.id.study_live_teacher_avatar);// 老师头像
        liveTitleText = findViewById(R.id.study_live_title);// 直播标题
        liveTeacherTimeText = findViewById(R.id.study_live_teacherName_and_datetime); // 老师名字和授课时间

        liveButtonLayout = findViewById(R.id.live_btn_ll);//直播按钮
        liveButtonText = findViewById(R.id.live_btn_tv);//直播按钮状态
        replayLayout = findViewById(R.id.live_replay_rl);//回放布局
        replayTitleText = findViewById(R.id.live_study_replay_title); // 回放标题
        lookReplayText = findViewById(R.id.look_replay_live); // 观看回放
        //双师
        openClassLayout = findViewById(R.id.ll_open_class_class);//双师
        vipTitleText = findViewById(R.id.tv_title_vip_class);//双师
        openClassList = findViewById(R.id.id_list_open_class);//双师
        //实战
        actualCombatLayout = findViewById(R.id.study_actual_combat_ll);
        actualCombatTitleText = findViewById(R.id.actual_combat_title_tv);
        actualCombatList = findViewById(R.id.study_actual_combat_rv);
        //精讲
        selfStudyLayout = findViewById(R.id.self_study_ll);
        selfStudyTitleText = findViewById(R.id.self_study_title_tv);
        selfStudyList = findViewById(R.id.self_study_rv);


        //无内容点击刷新
        noContentLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Reruns the full load with the same request parameters.
                loadMyCourses();
            }
        });

        //标题
        backButton.setVisibility(View.VISIBLE);
        // Method references keep each click target in a small private method at the end of the
        // class.
        backButton.setOnClickListener(this::onGoBack);
        titleView.setText("我的课程");

        //实战
        actualCombatAdapter = new CourseListAdapter3(context);
        actualCombatList.setAdapter(actualCombatAdapter);
        // For the tapped item, an expired course shows a dialog and nothing else. Otherwise
        // agreestate "2" goes to the agreement screen before teachType is checked, so an unsigned
        // course never reaches a course screen. After that, teachType "1" and "2" pick their own
        // screens and any other value opens the regular course screen.
        actualCombatList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast requires each adapter item to be an AlreadyBought.MyCourseListBean.
                AlreadyBought.MyCourseListBean myCourseListBean = (AlreadyBought.MyCourseListBean) parent.getItemAtPosition(position);
                if (TextUtils.equals("过期", myCourseListBean.getState())) {
                    //试学班才有
                    if (TextUtils.equals(myCourseListBean.getZyState(), "1")) {
                        showOverdueDialog("体验课程已过期，请支付尾款后学习");
                    } else {
                        showOverdueDialog("您的课程已过期，请重新去购买");
                    }
                } else {
                    if (TextUtils.equals(myCourseListBean.getAgreestate(), "2")) {//未签署但是支付完全款的
                        context.startActivity(new Intent(context, SignAnAgreementActivity.class)
                                .putExtra("courseId", myCourseListBean.getCourseid()));
                    } else {
                        if (TextUtils.equals("1", myCourseListBean.getTeachType())) {//名师
                            // isBuy is passed as false here, and only courseId identifies the
                            // course.
                            context.startActivity(new Intent(context, ZyAddTeachActivity.class)
                                    .putExtra("isBuy", false)
                                    .putExtra("courseId", myCourseListBean.getCourseid()));
                        } else if (TextUtils.equals("2", myCourseListBean.getTeachType())) {//双师
                            context.startActivity(new Intent(context, OpenClassActivity.class)
                                    .putExtra("zyTrainingId", myCourseListBean.getZyTrainingId())
                                    .putExtra("zyTrainingTitle", myCourseListBean.getZyTrainingTitle()));
                        } else {//正常普通课程
                            // The regular screen gets the course type as its title, plus the
                            // validity, agreement state and commodity id taken from the same item.
                            context.startActivity(new Intent(context, BkZyClassActivity.class)
                                    .putExtra("courseTitle", myCourseListBean.getCoursetype())
                                    .putExtra("courseId", myCourseListBean.getCourseid())
                                    .putExtra("courseTime", myCourseListBean.getValidity())
                                    .putExtra("agreeState", myCourseListBean.getAgreestate())
                                    .putExtra("commodityId", myCourseListBean.getCommodityId()));
                        }
                    }
                }
            }
        });
        //精讲
        selfStudyAdapter = new CourseListAdapter3(context);
        selfStudyList.setAdapter(selfStudyAdapter);
        // Same decision routine as the first list; the three listeners are separate copies, so a
        // change to one must be made in all three.
        selfStudyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AlreadyBought.MyCourseListBean myCourseListBean = (AlreadyBought.MyCourseListBean) parent.getItemAtPosition(position);
                if (TextUtils.equals("过期", myCourseListBean.getState())) {
                    //试学班才有
                    if (TextUtils.equals(myCourseListBean.getZyState(), "1")) {
                        showOverdueDialog("体验课程已过期，请支付尾款后学习");
                    } else {
                        showOverdueDialog("您的课程已过期，请重新去购买");
                    }
                } else {
                    if (TextUtils.equals(myCourseListBean.getAgreestate(), "2")) {//未签署但是支付完全款的
                        context.startActivity(new Intent(context, SignAnAgreementActivity.class)
                                .putExtra("courseId", myCourseListBean.getCourseid()));
                    } else {
                        if (TextUtils.equals("1", myCourseListBean.getTeachType())) {//名师
                            context.startActivity(new Intent(context, ZyAddTeachActivity.class)
                                    .putExtra("isBuy", false)
                                    .putExtra("courseId", myCourseListBean.getCourseid()));
                        } else if (TextUtils.equals("2", myCourseListBean.getTeachType())) {//双师
                            context.startActivity(new Intent(context, OpenClassActivity.class)
                                    .putExtra("zyTrainingId", myCourseListBean.getZyTrainingId())
                                    .putExtra("zyTrainingTitle", myCourseListBean.getZyTrainingTitle()));
                        } else {//正常普通课程
                            context.startActivity(new Intent(context, BkZyClassActivity.class)
                                    .putExtra("courseTitle", myCourseListBean.getCoursetype())
                                    .putExtra("courseId", myCourseListBean.getCourseid())
                                    .putExtra("courseTime", myCourseListBean.getValidity())
                                    .putExtra("agreeState", myCourseListBean.getAgreestate())
                                    .putExtra("commodityId", myCourseListBean.getCommodityId()));
                        }
                    }
                }
            }
        });

        //双师
        openClassAdapter = new CourseListAdapter3(context);
        openClassList.setAdapter(openClassAdapter);
        // Same decision routine as the other two lists, applied to the two-teacher group.
        openClassList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AlreadyBought.MyCourseListBean myCourseListBean = (AlreadyBought.MyCourseListBean) parent.getItemAtPosition(position);
                if (TextUtils.equals("过期", myCourseListBean.getState())) {
                    //试学班才有
                    if (TextUtils.equals(myCourseListBean.getZyState(), "1")) {
                        showOverdueDialog("体验课程已过期，请支付尾款后学习");
                    } else {
                        showOverdueDialog("您的课程已过期，请重新去购买");
                    }
                } else {
                    if (TextUtils.equals(myCourseListBean.getAgreestate(), "2")) {//未签署但是支付完全款的
                        context.startActivity(new Intent(context, SignAnAgreementActivity.class)
                                .putExtra("courseId", myCourseListBean.getCourseid()));
                    } else {
                        if (TextUtils.equals("1", myCourseListBean.getTeachType())) {//名师
                            context.startActivity(new Intent(context, ZyAddTeachActivity.class)
                                    .putExtra("isBuy", false)
                                    .putExtra("courseId", myCourseListBean.getCourseid()));
                        } else if (TextUtils.equals("2", myCourseListBean.getTeachType())) {//双师
                            context.startActivity(new Intent(context, OpenClassActivity.class)
                                    .putExtra("zyTrainingId", myCourseListBean.getZyTrainingId())
                                    .putExtra("zyTrainingTitle", myCourseListBean.getZyTrainingTitle()));
                        } else {//正常普通课程
                            context.startActivity(new Intent(context, BkZyClassActivity.class)
                                    .putExtra("courseTitle", myCourseListBean.getCoursetype())
                                    .putExtra("courseId", myCourseListBean.getCourseid())
                                    .putExtra("courseTime", myCourseListBean.getValidity())
                                    .putExtra("agreeState", myCourseListBean.getAgreestate())
                                    .putExtra("commodityId", myCourseListBean.getCommodityId()));
                        }
                    }
                }
            }
        });

        //双师
        allCoursesText.setOnClickListener(this::goOpenClass);
        //进入直播地方
        liveButtonLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Enters the room of the recent live lesson stored in courseData; during a
                // countdown the button is set non-clickable, so this runs once the lesson is live
                // or the timer has finished.
                new LiveRoomLoader(AlreadyBoughtActivity.this, courseData.getRecentLive().getId(), "0");
            }
        });

        //回放视频
        lookReplayText.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Opens the replay by the playback record's id; the replay block, and with it this
                // link, is only made visible when that id is non-empty.
                new LiveRoomLoader(AlreadyBoughtActivity.this, courseData.getPlayBackLive().getId(), "0");
            }
        });


        //vip课程
        vipLayout = findViewById(R.id.layout_vip);//包含vip的整个布局
        vipCourseEnterLayout = findViewById(R.id.layout_vip_course_enter);//vip课程进入点击跳转
        (vipCourseEnterLayout).setOnClickListener(this::openVipCourses);
        //更多课程
        moreCourseLayout = findViewById(R.id.layout_more_course);//课程更多
        (moreCourseLayout).setOnClickListener(this::openMoreCourses);
        //去选课程
        goSelectCourseLayout = findViewById(R.id.layout_go_select_course);
        (goSelectCourseLayout).setOnClickListener(this::openCourseSelection);
        //去选课程tip
        goSelectCourseText = findViewById(R.id.tv_go_select_course);
        (goSelectCourseText).setOnClickListener(this::openCourseSelectionTip);
        //更多课程
        moreLayout = findViewById(R.id.layout_more);
        //课程
        courseText = findViewById(R.id.tv_course);
    }

    /**
     * Builds a label such as "MM月dd号 09:30-11:00" from two timestamps in the yyyy-MM-dd HH:mm:ss
     * layout. If either string is null or empty the result is "", and a ParseException also ends
     * in "".
     */
    public final String formatLiveTime(String startTime, String endTime) {
        if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
            try {
                // Characters 5 to 10 are the MM-dd part. It is parsed without a year only so that
                // it can be formatted again with the Chinese month and day markers.
                Date date = new SimpleDateFormat("MM-dd").parse(startTime.substring(5, 10));
                // Characters 11 to 16 are HH:mm, so "…09:30:00" gives "09:30", and the seconds are
                // dropped.
                String a = startTime.substring(11, 16);
                String b = endTime.substring(11, 16);
                return new SimpleDateFormat("MM月dd号 ").format(date) + a + "-" + b;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * 显示课程列表
     */
    public void showCourseLists(List<AlreadyBought.MyCourseListBean> actualCombat, List<AlreadyBought.MyCourseListBean> selfStudy, List<AlreadyBought.MyCourseListBean> openClass,
                         List<AlreadyBought.MyCourseListBean> vip) {
        // Each of the three list sections is hidden when its group is empty, and the shared
        // heading courseText is shown as soon as any of them has items.
        if (actualCombat.size() == 0) {//当没有实战课程
            actualCombatLayout.setVisibility(View.GONE);
        } else {
            actualCombatLayout.setVisibility(View.VISIBLE);
            courseText.setVisibility(View.VISIBLE);
        }
        if (selfStudy.size() == 0) {//当没有精讲课程
            selfStudyLayout.setVisibility(View.GONE);
        } else {
            selfStudyLayout.setVisibility(View.VISIBLE);
            courseText.setVisibility(View.VISIBLE);
        }
        if (openClass.size() == 0) {//当没有双师课程
            openClassLayout.setVisibility(View.GONE);
        } else {
            openClassLayout.setVisibility(View.VISIBLE);
            courseText.setVisibility(View.VISIBLE);
        }
        // Runs after the three checks so that the heading is hidden again when all three groups
        // are empty.
        if (actualCombat.size() == 0 && selfStudy.size() == 0 && openClass.size() == 0) {//都没有
            courseText.setVisibility(View.GONE);
        }

        // The VIP group only controls whether vipLayout is visible; its items are given to no
        // adapter.
        if (vip.size() == 0) {//没有vip课程
            vipLayout.setVisibility(View.GONE);
        } else {
            vipLayout.setVisibility(View.VISIBLE);
        }

        // The adapters get their data after visibility is set, and empty groups are still passed
        // so that hidden lists do not keep items from an earlier load.
        actualCombatAdapter.setCourses(actualCombat);
        selfStudyAdapter.setCourses(selfStudy);
        openClassAdapter.setCourses(openClass);
    }

    /**
     * 绑定头部
     */
    public void bindHeader(AlreadyBought course) {

        // The section headings come from the response, not from fixed strings.
        actualCombatTitleText.setText(course.getFirstTitle());
        selfStudyTitleText.setText(course.getSecondTitle());


        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");

        // A missing recent live record, or one with an empty id, gives a white title bar and hides
        // the live block. courseData keeps its earlier value in this case.
        if (course.getRecentLive() == null || TextUtils.isEmpty(course.getRecentLive().getId())) {

            //更改状态栏背景
            findViewById(R.id.study_page_title_rl)
                    .setBackgroundColor(getResources().getColor(R.color.white));
            statusBarView
                    .setBackgroundColor(getResources().getColor(R.color.white));
            //更改标题背景
            titleView
                    .setBackgroundColor(getResources().getColor(R.color.white));
            //隐藏直播模块
            liveLayout.setVisibility(View.GONE);
        } else {
            //显示直播模块
            findViewById(R.id.study_page_title_rl)
                    .setBackgroundColor(getResources().getColor(R.color.gffdc38));
            // A live lesson exists, so the title row, status bar and title are all painted in the
            // highlight colour before the live block is shown.
            statusBarView
                    .setBackgroundColor(getResources().getColor(R.color.gffdc38));
            titleView
                    .setBackgroundColor(getResources().getColor(R.color.gffdc38));
            liveLayout.setVisibility(View.VISIBLE);
            this.courseData = course;
            // A stateNum of -1 reads as waiting for the live lesson; any other value reads as live
            // now.
            liveStateText.setText(course.getRecentLive().getStateNum() == -1 ? "待直播" : "直播中");
            // A reload can call bindHeader again, so the old timer is cancelled before a new one
            // can be created.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // stateNum 0 means the lesson can be entered now, so the button is enabled with the
            // live icon and no timer is started.
            if (course.getRecentLive().getStateNum() == 0) {
                liveButtonLayout.setClickable(true);
                liveButtonText.setText("进入直播");
                liveButtonText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.live_broadcast_icon), null, null, null);
            } else {
                liveButtonText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.to_be_live_btn_icon), null, null, null);
                // Every other state counts down to the start time. A start time that is past or
                // cannot be parsed gives a duration of zero or less.
                long millisUntilFinished = millisUntil(course.getRecentLive().getStarttime());
                // Ticks once per second until the start time and then calls onFinish.
                countDownTimer = new CountDownTimer(millisUntilFinished, 1000) {
                    @Override
                    public void onTick(long millis) {
                        if (liveButtonText != null) {
                            // The button stays disabled for as long as the countdown is running.
                            liveButtonLayout.setClickable(false);
                            // Splits millis into days, hours, minutes and seconds. For example,
                            // 90,061,000 gives day 1, hour 25 − 24 = 1, min 1501 − 1440 − 60 = 1
                            // and s 1.
                            long day = millis / (1000 * 60 * 60 * 24);
                            long hour = (millis / (1000 * 60 * 60) - day * 24);
                            long min = ((millis / (60 * 1000)) - day * 24 * 60 - hour * 60);
                            long s = (millis / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
                            if (day > 0) {
                                // Days are folded back into hours, so the example above displays
                                // "距开课 25:01:01" and the hour field can go above 24.
                                hour += (day * 24);
                            }
                            liveButtonText.setText(
                                    "距开课 "
                                            + (hour < 10l ? ("0" + hour) : hour)
                                            + ":"
                                            + (min < 10l ? ("0" + min) : min)
                                            + ":"
                                            + (s < 10l ? ("0" + s) : s));
                        }

                    }

                    @Override
                    public void onFinish() {
                        // When the countdown ends, the block switches to the live state: the
                        // button is enabled, the live icon is set and the label reads live now.
                        if (liveButtonText != null) {
                            liveButtonLayout.setClickable(true);
                            liveButtonText.setText("进入直播");
                            liveStateText.setText("直播中");
                            liveButtonText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.live_broadcast_icon), null, null, null);
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                            }
                        }
                    }
                }.start();
            }
            // getTeacherInfo() is dereferenced without a null check here and below, so a recent
            // live record needs teacher info. The avatar is loaded only when a photo URL is
            // present.
            if (!TextUtils.isEmpty(course.getRecentLive().getTeacherInfo().getTeacher_photo())) {
                teacherAvatar.setImageUrl(course.getRecentLive().getTeacherInfo().getTeacher_photo(),
                        App.imageLoader);
            }
            if (!TextUtils.isEmpty(course.getRecentLive().getTitle())) {
                liveTitleText.setText(course.getRecentLive().getTitle());
            }

            // Shows the teacher's name, the word for presenter and formatLiveTime's label, which
            // is "" when either time is empty.
            liveTeacherTimeText.setText(course.getRecentLive().getTeacherInfo().getTeachername() + "主讲  " + formatLiveTime(course.getRecentLive().getStarttime(), course.getRecentLive().getEndtime()));



            // The replay block depends only on whether the playback record exists and has an id,
            // and it is checked only when a recent live lesson exists.
            if (course.getPlayBackLive() == null || TextUtils.isEmpty(course.getPlayBackLive().getId())) {
                replayLayout.setVisibility(View.GONE);
            } else {
                replayLayout.setVisibility(View.VISIBLE);
                replayTitleText.setText(course.getPlayBackLive().getTitle());
            }

        }


    }


    /**
     * Shows or hides the empty-state view. loadMyCourses calls it only with true, when a response
     * cannot be used.
     */
    public void showNoContent(boolean show) {
        if (show) {
            noContentLayout.setVisibility(View.VISIBLE);
        } else {
            noContentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a dialog with tip as its message and only the acknowledge button visible, since the
     * bottom bar is hidden. Touching outside the dialog, the acknowledge button, or the commit or
     * cancel views inside the layout each dismiss it.
     */
    public final void showOverdueDialog(String tip) {
        View view = View.inflate(context, R.layout.dialog_overdue_tip, null);
        final CustomDialog dialog = new CustomDialog(context, 0, 0,
                view, R.style.MyDialogStyle);
        TextView iKnow = view.findViewById(R.id.id_i_know);
        LinearLayout bottomLayout = view.findViewById(R.id.id_ll_bottom);

        iKnow.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.GONE);

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        TextView textView = view.findViewById(R.id.id_tv_content);
        // The message is set through the inflated view, so setting it after show() still updates
        // the visible dialog.
        textView.setText(tip);

        iKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.id_tv_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.id_tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }


    /**
     * Same effect as showNoContent. It is called with false on a good response to hide the empty
     * state left by an earlier failed load.
     */
    public void setNoContentVisible(boolean show) {
        if (show) {
            noContentLayout.setVisibility(View.VISIBLE);
        } else {
            noContentLayout.setVisibility(View.GONE);
        }
    }


    public void loadMyCourses() {
        HashMap<String, String> params = new HashMap<String, String>();
        // The session id, uid and the selected home category identify whose courses are fetched
        // and for which category.
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        params.put("categoryId", String.valueOf(App.loadSelectedCategory().homeSelectCourse.getCategoryId()));
        // Asks for page 1 with a page size of 99999, and no later page is ever requested, so the
        // whole list is expected in this one response.
        params.put("pageindex", "1");
        params.put("pagesize", "99999");
        params.put("from", "androidapp");
        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/myStudyCenter/findMyCourseLists", "【我的课程】新官网获取我的课程列表", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AlreadyBought bean;
                try {
                    // JSON that Gson cannot parse is turned into a null bean, which takes the
                    // empty-state branch instead of failing.
                    bean = new Gson().fromJson(response,
                            AlreadyBought.class);
                } catch (JsonSyntaxException e) {
                    bean = null;
                }
                // The response counts only if errcode is 0 and the course list is non-null and
                // non-empty; anything else shows the empty state and leaves the sections as they
                // were.
                if (bean != null && bean.getErrcode() == 0 && bean.getMyCourseList() != null&&bean.getMyCourseList().size()>0) {
                    setNoContentVisible(false);
                    // The header is bound before the lists are split, so courseData is set
                    // whenever a recent live lesson exists in this response.
                    bindHeader(bean);

                    List<AlreadyBought.MyCourseListBean> actual = new ArrayList<>();//实战
                    List<AlreadyBought.MyCourseListBean> self = new ArrayList<>();//精讲
                    List<AlreadyBought.MyCourseListBean> open = new ArrayList<>();//双师
                    List<AlreadyBought.MyCourseListBean> vip = new ArrayList<>();//vip
                    for (int i = 0; i < bean.getMyCourseList().size(); i++) {
                        // showType decides the group: "2" for actual-combat, "1" for
                        // detailed-lecture, "3" for two-teacher and "4" for VIP. Items with any
                        // other value are left out of every group.
                        if (TextUtils.equals(bean.getMyCourseList().get(i).getShowType(), "2")) {
                            actual.add(bean.getMyCourseList().get(i));
                        } else if (TextUtils.equals(bean.getMyCourseList().get(i).getShowType(), "1")) {
                            self.add(bean.getMyCourseList().get(i));
                        } else if (TextUtils.equals(bean.getMyCourseList().get(i).getShowType(), "3")) {
                            open.add(bean.getMyCourseList().get(i));
                        } else if (TextUtils.equals(bean.getMyCourseList().get(i).getShowType(), "4")) {
                            vip.add(bean.getMyCourseList().get(i));
                        }
                    }

                    showCourseLists(actual, self, open, vip);
                } else {
                    showNoContent(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error, dialogs are dismissed and a toast is shown. The empty state
                // is not shown, so the earlier content stays on screen.
                dismissDialogs();
                showToast(R.string.network_error);
            }
        });

    }

    /**
     * 监听点击返回按钮
     */
    private void onGoBack(View view) {
        // Closes this screen and returns to the one below it.
        AlreadyBoughtActivity.this.finish();
    }

    //VIP课程
    private void openVipCourses(View view) {
        // Opens the VIP course screen without extras.
        Intent intent = new Intent(this, VipCourseActivity.class);
        startActivity(intent);
    }

    //更多课程
    private void openMoreCourses(View view) {
        // Opens the course list screen without extras, the same target as the two select-course
        // entries.
        Intent intent = new Intent(this, MoreClassListActivity.class);
        startActivity(intent);
    }

    //选课程
    private void openCourseSelection(View view) {
        // Opens the same course list screen as the more-courses entry.
        Intent intent = new Intent(this, MoreClassListActivity.class);
        startActivity(intent);
    }

    //选课程tips
    private void openCourseSelectionTip(View view) {
        // The tip text opens the same screen as the select-course layout.
        Intent intent = new Intent(this, MoreClassListActivity.class);
        startActivity(intent);
    }
}
