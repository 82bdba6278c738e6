/*
 * Shows the screen after a payment and points the user to either the assistant teacher's or the
 * class teacher's WeChat. onCreate reads the order details from the launching Intent, asks the
 * server for the purchased course list of that order under request index 4633, and then sets up
 * the views. onJsonSuccess stores that response in courseData, and enterCourse later routes on its
 * first course when the enter button is tapped. The order's coupon type decides, through
 * defaultTeacher, both which guide layout is visible and the type sent to the WeChat mini program.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.bean.StudyMyCourseData;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.settings.SettingsManager;
import app.util.AppUtils;
import app.util.ClickThrottle;
import app.util.MiniProgramLauncher;
import app.util.PermissionUtil;
import app.util.TeacherLoader;

/**
 * 支付成功页面
 * 根据订单类型显示助教老师或班主任的微信引导
 */
public class SuccessPayActivity extends BaseApiActivity implements View.OnClickListener {
    public TextView
            btnEnterCurriculum
            ;

    /**
     * Read from the "needSuccesssReturn" extra, false when absent, and handed to enterCourse on
     * the enter-button click.
     */
    public boolean needSuccessReturn = false;
    public String
            memberSystemId,     //商品id
            orderGuid
            ;
    /**
     * When the "isShowClass" extra is false, initViews hides the enter-course button, so
     * enterCourse cannot be reached from this screen.
     */
    public boolean
            showClass = true    //是否进入课程，默认显示
            ;

    /**
     * Always set by readIntentExtras to "0" or "1"; initViews switches on it and onClick sends it
     * as the mini program's type parameter.
     */
    public String
            defaultTeacher,           //默认显示助教老师 0:助教   1：班主任
            couponTyep
            ;
    public TextView
            topSaoMaText,           //顶部扫码添加助教微信引导文字
            bottomSaoMaText         //底部扫码添加助教微信引导文字
            ;
    public View
            zhuJiaoLayout,          //助教布局
            classZhuJiaoLayout      //班主任布局
            ;

    public boolean
            isLiveModuleBuy         //是否是开通直播模块入口的购买
            ;
    /**
     * Stays null until the index 4633 response is parsed; enterCourse treats null, a null list or
     * an empty list as "no course" and opens the main screen.
     */
    public StudyMyCourseData courseData;
    public String
            categoryId
            ;
    /**
     * Mini program page path that already ends in "?", so onClick appends its query parameters
     * directly.
     */
    public String wxQrCodePath = "group_share/pages/userQrCode/userQrCode?";

    /**
     * Parses both the current time from AppUtils and the given time with the same pattern and
     * compares their milliseconds; a time equal to or earlier than now counts as expired, and a
     * time that fails to parse counts as not expired.
     */
    public final boolean isExpired(String time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date curDate = simpleDateFormat.parse(AppUtils.nowDateTime());//获取当前时间
            Date date = simpleDateFormat.parse(time);
            // Together with the next branch this amounts to "end time <= now".
            if (date.getTime() < curDate.getTime()) {
                return true;
            } else if (date.getTime() == curDate.getTime()) {
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Must run before loadPurchasedCourses, which sends orderGuid, and before initViews, whose
     * switch on defaultTeacher would throw NullPointerException if the field were still null.
     */
    public final void readIntentExtras() {
        isLiveModuleBuy = getIntent().getBooleanExtra("isLiveModuleBuy", false);
        needSuccessReturn = getIntent().getBooleanExtra("needSuccesssReturn", false);
        memberSystemId = getIntent().getStringExtra("memberSystemid");
        showClass = getIntent().getBooleanExtra("isShowClass", true);
        orderGuid = getIntent().getStringExtra("orderGuid");
        couponTyep = getIntent().getStringExtra("ordercouponType");
        categoryId = getIntent().getStringExtra("categoryId");
        // A missing coupon type is mapped to "" so the String switch does not throw and falls to
        // the default; for example "1" or "2" give "0" (assistant teacher), while "4", "" or any
        // other value give "1" (class teacher).
        switch (couponTyep == null ? "" : couponTyep){
            case "1" :         //助教
            case "2" :

                defaultTeacher = "0";
                break;
            case "4":          //班主任
                defaultTeacher = "1";
                break;
            default:
                defaultTeacher  = "1";
                break;
        }
    }

    /**
     * Sends uid, sessionid and orderGuid to the course list endpoint under index 4633, the index
     * onJsonSuccess matches to fill courseData.
     */
    public final void loadPurchasedCourses() {
        Map<String, String> maps = new HashMap<>();
        maps.put("uid", App.loadAccount(context).getUid());
        maps.put("sessionid", App.loadAccount(context).getSessionid());
        maps.put("orderGuid", orderGuid);
        showLoading(true);
        requestApiWithIndex(App.baseUrl + "/class/getMyCourseList", "获取已购买的商品列表(星辰学院、晨光在线)", maps, 4633);
    }

    /**
     * Picks the next screen from the first purchased course; every branch here except the
     * TeacherLoader one marks a refresh through SettingsManager and finishes this activity.
     */
    public final void enterCourse(boolean needSuccessReturn) {
        // A purchase made from the live module entry goes back to the live module home for the
        // selected category without looking at courseData.
        if (isLiveModuleBuy) {
            Intent intent = new Intent(context, HomeLiveModuleActivity.class);
            intent.putExtra("categoryId", ""+App.loadSelectedCategory().homeSelectCourse.getCategoryId());
            context.startActivity(intent);
            SettingsManager.getInstance().setNeedRefresh(context,true);
            SuccessPayActivity.this.finish();
            return;
        }
        // Only the first list entry is used, so the order of the server's list decides the target
        // screen.
        if (courseData != null && courseData.getList() != null && courseData.getList().size() >= 1) {
            // Study type 1 hands the course id to TeacherLoader; this branch neither finishes the
            // activity nor sets the refresh flag.
            if (courseData.getList().get(0).getCategoryStudyType() == 1) {
                TeacherLoader teacherLoader = new TeacherLoader(SuccessPayActivity.this, courseData.getList().get(0).getCourseId());
                teacherLoader.loadTeacher();
            } else {
                // Since && binds tighter than ||, this reads as "type 1 and category 1424" or
                // "type 1 and category 1456".
                if (courseData.getList().get(0).getType() == 1 && courseData.getList().get(0).getCategoryId() == 1424 || courseData.getList().get(0).getType() == 1 && courseData.getList().get(0).getCategoryId() == 1456) {
                    // Teach type "1" opens the main screen when the course is overdue and
                    // otherwise opens ZyAddTeachActivity; "2" opens OpenClassActivity; any other
                    // value opens BkZyClassActivity.
                    if (courseData.getList().get(0).getTeachType() .equals("1")) {
                        // Overdue here means isBuy is "-1" or the end time is not after the
                        // current time.
                        if (courseData.getList().get(0).getIsBuy().equals("-1") || isExpired(courseData.getList().get(0).getEndTime())) {
                            Intent intent = new Intent(context, MainActivity.class);
                            // App.versionCode and the "showtag" extra are both set to 17 before
                            // the main screen is opened, the same pair used by every fallback to
                            // MainActivity.
                            App.versionCode = 17;
                            intent.putExtra("showtag", 17);
                            intent.putExtra("categoryId",""+ App.loadSelectedCategory().homeSelectCourse.getCategoryId());
                            context.startActivity(intent);
                            SettingsManager.getInstance().setNeedRefresh(context,true);
                            SuccessPayActivity.this.finish();
                        } else {
                            Intent intent = new Intent(context, ZyAddTeachActivity.class);
                            intent.putExtra("courseId", String.valueOf(courseData.getList().get(0).getZyTrainingId()));
                            context.startActivity(intent);
                            SettingsManager.getInstance().setNeedRefresh(context,true);
                            SuccessPayActivity.this.finish();
                        }
                    }else if (courseData.getList().get(0).getTeachType() .equals("2")){
                        Intent intent = new Intent(context, OpenClassActivity.class);
                        // The overdue flag is added only when needed; without it the target screen
                        // receives no "isOverdue" extra at all.
                        if (courseData.getList().get(0).getIsBuy().equals("-1") || isExpired(courseData.getList().get(0).getEndTime())){
                            intent.putExtra("isOverdue",true);
                        }
                        intent.putExtra("zyTrainingId", String.valueOf(courseData.getList().get(0).getZyTrainingId()));
                        intent.putExtra("zyTrainingTitle", String.valueOf(courseData.getList().get(0).getZyTrainingTitle()));
                        context.startActivity(intent);
                        SettingsManager.getInstance().setNeedRefresh(context,true);
                        SuccessPayActivity.this.finish();
                    }else {
                        Intent intent = new Intent(context, BkZyClassActivity.class);
                        if (courseData.getList().get(0).getIsBuy().equals("-1") || isExpired(courseData.getList().get(0).getEndTime())) {
                            intent.putExtra("isOverdue", true);
                        }
                        intent.putExtra("agreeState", String.valueOf(courseData.getList().get(0).getAgreeState()));
                        intent.putExtra("id", String.valueOf(courseData.getList().get(0).getId()));
                        intent.putExtra("courseTitle", String.valueOf(courseData.getList().get(0).getCourseName()));
                        intent.putExtra("courseId", String.valueOf(courseData.getList().get(0).getCourseId()));
                        intent.putExtra("categoryId", String.valueOf(courseData.getList().get(0).getCategoryId()));
                        intent.putExtra("commodityId", memberSystemId);
                        context.startActivity(intent);
                        SettingsManager.getInstance().setNeedRefresh(context,true);
                        SuccessPayActivity.this.finish();
                    }

                } else if (courseData.getList().get(0).getType() == 1) {
                    // For other type 1 courses, isBuy "-2" leads to the main screen; otherwise
                    // BkVipClassActivity opens and is flagged overdue only for "-1", with no
                    // end-time check.
                    if (courseData.getList().get(0).getIsBuy().equals("-2")) {
                        Intent intent = new Intent(context, MainActivity.class);
                        App.versionCode = 17;
                        intent.putExtra("showtag", 17);
                        intent.putExtra("categoryId", ""+App.loadSelectedCategory().homeSelectCourse.getCategoryId());
                        context.startActivity(intent);
                        SettingsManager.getInstance().setNeedRefresh(context,true);
                        SuccessPayActivity.this.finish();
                    } else {
                        Intent intent = new Intent(context, BkVipClassActivity.class);
                        if (courseData.getList().get(0).getIsBuy().equals("-1")) {
                            //已过期
                            intent.putExtra("isOverdue", true);
                        }
                        intent.putExtra("coursetitle", String.valueOf(courseData.getList().get(0).getCourseName()));
                        intent.putExtra("id", String.valueOf(courseData.getList().get(0).getId()));
                        intent.putExtra("commoditytitle", String.valueOf(courseData.getList().get(0).getTitle()));
                        intent.putExtra("categoryId", String.valueOf(courseData.getList().get(0).getCategoryId()));
                        intent.putExtra("memberSysId", String.valueOf(courseData.getList().get(0).getCommodityId()));
                        intent.putExtra("categoryTitle", String.valueOf(courseData.getList().get(0).getCategoryTitle()));
                        intent.putExtra("orderGuid", String.valueOf(courseData.getList().get(0).getOrderGuid()));
                        intent.putExtra("courseId", String.valueOf(courseData.getList().get(0).getCourseId()));
                        context.startActivity(intent);
                        SettingsManager.getInstance().setNeedRefresh(context,true);
                        SuccessPayActivity.this.finish();
                    }

                } else if (courseData.getList().get(0).getType() == 2) {
                    // Type 2 courses open YTKVipClassActivity with practice counts, accuracy and
                    // time lengths; overdue again depends only on isBuy "-1".
                    Intent intent = new Intent(context, YTKVipClassActivity.class);
                    if (courseData.getList().get(0).getIsBuy().equals("-1")) {
                        //已过期
                        intent.putExtra("isOverdue", true);
                    }
                    intent.putExtra("coursetitle", String.valueOf(courseData.getList().get(0).getCourseName()));
                    intent.putExtra("id", String.valueOf(courseData.getList().get(0).getId()));
                    intent.putExtra("commoditytitle", String.valueOf(courseData.getList().get(0).getTitle()));
                    intent.putExtra("memberSysId", String.valueOf(courseData.getList().get(0).getCommodityId()));
                    intent.putExtra("courseId", String.valueOf(courseData.getList().get(0).getCourseId()));
                    intent.putExtra("shuatiCount", String.valueOf(courseData.getList().get(0).getShuatiCount()));
                    intent.putExtra("accuracy", String.valueOf(courseData.getList().get(0).getAccuracy()));
                    intent.putExtra("liveTimeLength", String.valueOf(courseData.getList().get(0).getLiveTimeLength()));
                    intent.putExtra("vodTimeLength", String.valueOf(courseData.getList().get(0).getVodTimeLength()));
                    intent.putExtra("categoryId", String.valueOf(courseData.getList().get(0).getCategoryId()));
                    intent.putExtra("categoryTitle", String.valueOf(courseData.getList().get(0).getCategoryTitle()));
                    context.startActivity(intent);
                    SettingsManager.getInstance().setNeedRefresh(context,true);
                    SuccessPayActivity.this.finish();
                } else {
                    // Any other course type falls back to the main screen.
                    Intent intent = new Intent(context, MainActivity.class);
                    App.versionCode = 17;
                    intent.putExtra("showtag", 17);
                    intent.putExtra("categoryId", ""+App.loadSelectedCategory().homeSelectCourse.getCategoryId());
                    context.startActivity(intent);
                    SettingsManager.getInstance().setNeedRefresh(context,true);
                    SuccessPayActivity.this.finish();
                }
            }
        } else {
            // No course data, either because the response has not arrived or because it held no
            // courses, also falls back to the main screen.
            Intent intent = new Intent(context, MainActivity.class);
            App.versionCode = 17;
            intent.putExtra("showtag", 17);
            intent.putExtra("categoryId", ""+App.loadSelectedCategory().homeSelectCourse.getCategoryId());
            context.startActivity(intent);
            SettingsManager.getInstance().setNeedRefresh(context,true);
            SuccessPayActivity.this.finish();
        }
    }

    /**
     * Binds the enter-course and WeChat buttons to this activity's onClick and shows exactly one
     * of the two teacher layouts, chosen by defaultTeacher.
     */
    public final void initViews() {
        btnEnterCurriculum = findViewById(R.id.enter_curriculum);
        btnEnterCurriculum.setOnClickListener(this);

        if (!showClass) {
            btnEnterCurriculum.setVisibility(View.GONE);
        }
        findViewById(R.id.id_tv_to_wx).setOnClickListener(this);

        //助教班主任布局
        topSaoMaText = findViewById(R.id.top_hint_txt);
        bottomSaoMaText = findViewById(R.id.bottom_hint_txt);
        zhuJiaoLayout = findViewById(R.id.teaching_assistant_layout);
        classZhuJiaoLayout = findViewById(R.id.class_teacher_layout);

        // "0" shows the assistant teacher layout and texts; "1" and any other value show the class
        // teacher layout.
        switch (defaultTeacher) {
            case "0":
                //显示助教老师微信布局
                zhuJiaoLayout.setVisibility(View.VISIBLE);
                classZhuJiaoLayout.setVisibility(View.GONE);
                topSaoMaText.setText("添加助教老师");
                bottomSaoMaText.setText("添加老师微信");
                break;
            case "1":
            default:
                //显示班主任微信布局
                zhuJiaoLayout.setVisibility(View.GONE);
                classZhuJiaoLayout.setVisibility(View.VISIBLE);
                topSaoMaText.setText("添加班主任微信");
                bottomSaoMaText.setText("添加班主任微信");
                break;
        }
    }

    /**
     * Only index 4633 is handled: the whole JSON object is mapped by Gson onto StudyMyCourseData,
     * replacing any earlier courseData.
     */
    @Override
    public void onJsonSuccess(JSONObject json, int what) {
        super.onJsonSuccess(json, what);
        switch (what) {
            case 4633:
                Gson gson = new Gson();
                courseData = gson.fromJson(json.toString(), StudyMyCourseData.class);
                break;
        }
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // When light status bar mode is not applied, a fixed status bar color is set instead.
        if (!PermissionUtil.setStatusBarLightMode(this,true) ) {
            PermissionUtil.setStatusBarColor(this,1426063360);
        }
    }

    @Override
    public void onClick(View v) {
        // A click arriving before ClickThrottle reports 2000 ms elapsed is dropped, which guards
        // against starting the next screen twice.
        if (!ClickThrottle.isIntervalElapsed(2000)){
            return;
        }
        switch (v.getId()) {
            case R.id.enter_curriculum:
                enterCourse(needSuccessReturn);
                break;
            case R.id.id_tv_to_wx:
                // For example, coupon type "4" produces
                // "...userQrCode?uid=<uid>&categoryId=<categoryId>&type=1"; a missing categoryId
                // is concatenated as the text "null".
                openUrl(wxQrCodePath + "uid=" + App.loadAccount(context).getUid()+
                        "&categoryId=" + categoryId+"&type="+defaultTeacher);
                break;

        }
    }

    /**
     * The layout must be set before readIntentExtras and initViews, because initViews looks up
     * views and reads fields that readIntentExtras fills.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success_pay);
        readIntentExtras();         //获取传值数据
        loadPurchasedCourses();
        initViews();
    }

    /**
     * Passes the page path with its query string to MiniProgramLauncher, with null as the third
     * argument.
     */
    public void openUrl(String show){
        MiniProgramLauncher.launchMiniProgram(this,show,null);
    }

}
