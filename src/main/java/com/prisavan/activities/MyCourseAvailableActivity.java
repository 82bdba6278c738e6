/*
 * Shows one purchased course, received as JSON in the "vipData" extra, and switches the screen
 * between available, restudy and frozen layouts by the "isFreeze" extra ("1", "2" or "3"). Each
 * server call goes through requestApiWithIndex with a numeric index, and onJsonSuccess dispatches
 * replies by that same index. Adding study hours is a chain: requestAddTime loads the options, the
 * reply builds a bottom dialog, picking a row sends createVipOrder, and a zero errcode opens the
 * payment screen. Freezing and thawing share one request and one reply branch. Several success
 * paths end by finishing this activity so the caller can refresh.
 */
package com.prisavan.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.bean.BuyedCategory;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.MyVIPCourseData;
import com.prisavan.bean.UpdateCourse;
import com.prisavan.view.MarqueeTextView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.NetworkUtils2;
import app.util.PermissionUtil;
import app.util.TryLoginDialog;

import app.ui.BaseDialog;
import app.ui.CustomToast;

/**
 * 我的课程：可用课程
 */
public class MyCourseAvailableActivity extends BaseApiActivity implements View.OnClickListener {
    // 标题
    public TextView titleView;

    // 申请重学状态 及 查看详情
    public TextView restudyContentView;
    /**
     * Shows the restudy review status text; the start button's restudy branch reads this text back
     * to detect a pending review.
     */
    public TextView restudyStateView;

    // 开始学习
    public Button startButton;

    // 冻结或者解冻：1为可用课程，2为重学申请，3为冻结课程
    public String freezeState;

    /**
     * Parsed once in initViews from the "vipData" extra; every request and every navigation extra
     * is built from it, so initViews must run before any click or reply is handled.
     */
    public MyVIPCourseData.MyCourseListBean courseInfo;

    /**
     * Holds the most recently created freeze sheet so the freeze/thaw reply can dismiss it
     * whichever button started the request.
     */
    public Dialog freezeDialog;

    // 重学界面或者可用课程界面
    public RelativeLayout layoutOne;
    public LinearLayout layoutTwo;

    /**
     * Assigned when the add-hours options reply arrives; the dialog's own listeners reach it
     * through getUpdateDialog instead of a local reference.
     */
    public Dialog updateDialog;

    // 课程名称 状态
    public MarqueeTextView courseNameView;
    public TextView courseStateView;

    // 结束时间 课程类型
    public TextView endTimeView;
    public TextView courseTypeView;

    // 已学时长 有效期
    public TextView studyTimeView;
    public TextView validityView;

    // 冻结 剩余课时
    public TextView freezeView;
    public TextView remainderTimeView;

    // 增加学时 电子协议
    public TextView addTimeView;
    public TextView agreementView;

    // 查看详情或签署协议
    public TextView contentView;

    public boolean firstFlag = false;
    public boolean secondFlag = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initViews, because every findViewById there depends
        // on it.
        setContentView(R.layout.activity_my_course_available);

        // Binds views, decodes the intent extras and picks the layout variant in one pass.
        initViews();
    }

    public final void initViews(){
        // 课程名称
        courseNameView = (MarqueeTextView) findViewById(R.id.act_course_available_coursename);
        // 课程状态
        courseStateView = (TextView) findViewById(R.id.act_course_available_coursestate);
        // 结束时间
        endTimeView = (TextView) findViewById(R.id.act_course_available_endtime);
        // 课程类型
        courseTypeView = (TextView) findViewById(R.id.act_course_available_coursetype);
        // 学习时长
        studyTimeView = (TextView) findViewById(R.id.act_course_available_studytime);
        // 有效期
        validityView = (TextView) findViewById(R.id.act_course_available_validity);
        // 冻结
        freezeView = (TextView) findViewById(R.id.act_course_available_freeze);
        // Only the freeze row, add-hours row, content link, start button and restudy details link
        // get this activity as click listener; onClick switches on these view ids.
        freezeView.setOnClickListener(this);
        // 剩余课时
        remainderTimeView = (TextView) findViewById(R.id.act_course_available_remaindertime);
        // 增加学时
        addTimeView = (TextView) findViewById(R.id.act_course_available_addtime);
        addTimeView.setOnClickListener(this);
        // 协议签署状态
        agreementView = (TextView) findViewById(R.id.act_course_available_agreement);

        // 查看详情、签署协议
        contentView = (TextView) findViewById(R.id.act_course_available_content);
        contentView.setOnClickListener(this);
        // 开始学习
        startButton = (Button) findViewById(R.id.act_course_available_start);
        startButton.setOnClickListener(this);

        // 申请重学状态
        restudyStateView = (TextView) findViewById(R.id.act_submit_restudy_submitstate);
        // 重学申请详情
        restudyContentView = (TextView) findViewById(R.id.act_submit_restudy_submitstate_content);
        restudyContentView.setOnClickListener(this);
        layoutOne = (RelativeLayout) findViewById(R.id.id_rl_one);
        layoutTwo = (LinearLayout) findViewById(R.id.id_ll_one);
        titleView = (TextView) findViewById(R.id.tetle_tv);

        // Must be non-null, since the branches below call equals on it directly; a value other
        // than "1", "2" or "3" keeps the layout's defaults with no title or button text set here.
        freezeState = getIntent().getStringExtra("isFreeze");
        // Gson maps the JSON extra onto the course bean; the fields below are copied into the
        // views exactly as received, apart from the study time.
        courseInfo = new Gson().fromJson(getIntent().getStringExtra("vipData"), MyVIPCourseData.MyCourseListBean.class);

        courseNameView.setText(courseInfo.getCoursename());
        courseStateView.setText(courseInfo.getCurState());
        endTimeView.setText(courseInfo.getExamStartTime());
        validityView.setText(courseInfo.getValidity());
        courseTypeView.setText(courseInfo.getCoursetype());
        // The raw learning time is a count of seconds in a string and is turned into hours,
        // minutes and seconds by formatStudyTime.
        studyTimeView.setText(formatStudyTime(courseInfo.getLearningTime()));
        // Agreement status depends only on whether an agreement id exists; the same test later
        // decides between signing and viewing, and gates freezing and restudy.
        agreementView.setText(TextUtils.isEmpty(courseInfo.getAgreementid()) ? "未签署" : "已签署");

        // 冻结的情况
        if (freezeState.equals("3")) {
            titleView.setText("冻结课程");

            startButton.setText("解冻课程");
            Drawable drawable = getResources().getDrawable(R.drawable.icon_list_enter_gray);
            // setCompoundDrawables needs explicit bounds, so they are set from the drawable's
            // minimum size before it is attached to both rows.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            freezeView.setTextColor(getResources().getColor(R.color.gb3b3b3));
            freezeView.setCompoundDrawables(null, null, drawable, null);

            addTimeView.setTextColor(getResources().getColor(R.color.gb3b3b3));
            addTimeView.setCompoundDrawables(null, null, drawable, null);

            contentView.setText(TextUtils.isEmpty(courseInfo.getAgreementid()) ? "签署协议" : "查看详情");
        }
        // 重学
        else if (freezeState.equals("2")) {
            titleView.setText("申请重学");

            startButton.setText("申请重学");

            // Restudy hides the available-course block and the freeze and add-hours rows, and
            // shows the restudy status block instead.
            layoutOne.setVisibility(View.GONE);
            freezeView.setVisibility(View.GONE);
            addTimeView.setVisibility(View.GONE);
            layoutTwo.setVisibility(View.VISIBLE);
            studyTimeView.setGravity(Gravity.END);
            if (TextUtils.isEmpty(courseInfo.getAgreementid())) {
                // Without an agreement there is nothing to view, so the link is removed rather
                // than offering to sign.
                contentView.setVisibility(View.GONE);
            } else {
                contentView.setText("查看协议");
            }

            // The layout's default status text stays when the bean has no restudy state.
            if (courseInfo.getCXState() != null) {
                restudyStateView.setText(courseInfo.getCXState());
            }
        } else if (freezeState.equals("1")) {
            titleView.setText("可用课程");

            contentView.setText(TextUtils.isEmpty(courseInfo.getAgreementid()) ? "签署协议" : "查看详情");
        }
    }

    @Override
    public void onJsonSuccess(JSONObject json, int index) {
        super.onJsonSuccess(json, index);

        // Reply indexes match those passed to requestApiWithIndex: 38195 from requestAddTime,
        // 38197 from createVipOrder, 103721 from freezeOrThawCourse.
        switch (index) {
            // 增加学时列表
            case 38195:
                final JSONArray resultList = json.optJSONArray("list");
                final ArrayList<UpdateCourse> courses = new ArrayList<>();
                // Each row yields one option carrying this course's id, name and type plus the
                // row's own typeid, price and title; an empty list still builds and shows an empty
                // dialog.
                if (resultList.length() > 0) {
                    for (int i = 0; i < resultList.length(); i++) {
                        UpdateCourse course = new UpdateCourse();
                        JSONObject list = resultList.optJSONObject(i);
                        course.setCourseid(String.valueOf(courseInfo.getCourseid()));
                        course.setCoursename(courseInfo.getCoursename());
                        course.setCoursetype(courseInfo.getCoursetype());
                        course.setTypeid(list.optString("typeid"));
                        course.setPrice(list.optString("price"));
                        course.setUpdatetitle(list.optString("updatetitle"));
                        courses.add(course);
                    }
                }

                // Building and showing the dialog is posted through messageHandler rather than
                // done inline in the reply callback.
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateDialog = buildUpdateDialog(MyCourseAvailableActivity.this, courses);
                        updateDialog.show();
                    }
                });

                break;
            // 生成增加学时订单
            case 38197:
                // Only errcode 0 means the order exists; any other value shows the server's
                // errmsg.
                final int errcode = json.optInt("errcode");

                if (errcode == 0) {
                    // In a release build with App.isRefreshing false, the order guid is handed to
                    // SafePaymentActivity and this screen closes; in a debug build the try-login
                    // dialog is shown instead.
                    if (!App.isDebugBuild) {
                        if (App.isRefreshing) {
                            showErrorMessage("离线模式暂不支持");
                        } else {
                            Intent orderPay = new Intent(this, SafePaymentActivity.class);
                            orderPay.putExtra("orderguid", json.optString("orderguid"));
                            orderPay.putExtra("accountRecharge", false);
                            orderPay.putExtra("needSuccesssReturn", true);
                            orderPay.putExtra("memberSystemid", courseInfo.getCommodityId());
                            orderPay.putExtra("isMyVipCourse", true);
                            startActivity(orderPay);
                            finish();
                        }
                    } else {
                        TryLoginDialog.showTryLoginDialog(context);
                    }
                } else {
                    showLoadingDialog(json.optString("errmsg"));
                }
                break;
            // 冻结或者解冻
            case 103721:
                int errCodeFreeze = json.optInt("errcode");
                // The freeze sheet is closed on any reply, success or failure, so it never stays
                // open over the result message.
                if (freezeDialog != null && freezeDialog.isShowing()) {
                    freezeDialog.dismiss();
                }
                if (errCodeFreeze == 0) {
                    // On success the server's message is shown and its button closes this screen.
                    showConfirmDialog(json.optString("errmsg"), new BaseDialog.ButtonCallback() {
                        @Override
                        public void onButtonClick(int which, View view) {
                            finish();
                        }
                    });
                } else {
                    // A failure without an errmsg shows nothing and leaves only the loading state
                    // from freezeOrThawCourse.
                    if (json.has("errmsg")) {
                        showLoadingDialog(json.optString("errmsg"));
                    }
                }
                break;
        }
    }

    /**
     * Takes whole seconds as a decimal string and drops zero parts; for example "3725" gives 1
     * hour (3725/3600), 2 minutes (125/60) and 5 seconds (3725%60), so "1小时2分5秒".
     */
    public final String formatStudyTime(String studyTime) {
        String formatedTime = "0秒";
        // Null, empty, zero or negative input keeps the "0秒" default; a non-numeric string makes
        // Integer.parseInt throw NumberFormatException.
        if (studyTime != null && !"".equals(studyTime)) {
            int time = Integer.parseInt(studyTime);
            if (time > 0 && time < 60) {
                formatedTime = String.format("%s秒", studyTime);
            } else if (time >= 60 && time < 3600) {
                int mins = Integer.parseInt(studyTime) / 60;
                int second = Integer.parseInt(studyTime) % 60;
                // Under an hour the seconds are dropped when zero: "120" gives "2分", "90" gives
                // "1分30秒".
                if (second == 0) {
                    formatedTime = String.format("%s分", mins);
                } else {
                    formatedTime = String.format("%s分%s秒", mins, second);
                }
            } else if (time >= 3600) {
                int hours = Integer.parseInt(studyTime) / 3600;
                int mins = (Integer.parseInt(studyTime) % 3600) / 60;
                int second = Integer.parseInt(studyTime) % 60;

                // From an hour up, each zero part is left out: "3600" gives "1小时", "3605" gives
                // "1小时5秒", "3660" gives "1小时1分".
                if (mins != 0 && second == 0) {
                    formatedTime = String.format("%s小时%s分", hours, mins);
                } else if (mins == 0 && second != 0) {
                    formatedTime = String.format("%s小时%s秒", hours, second);
                } else if (mins == 0 && second == 0) {
                    formatedTime = String.format("%s小时", hours);
                } else {
                    formatedTime = String.format("%s小时%s分%s秒", hours, mins, second);
                }
            }
        }

        return formatedTime;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // requestCode is not checked, so any child that returns RESULT_OK closes this screen,
        // including SubmitRestudyInfoActivity started with request code 0.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // 重学申请状态
            case R.id.act_submit_restudy_submitstate_content:
                intent = new Intent(this, SubmitRestudyContentActivity.class);
                intent.putExtra("courseId", courseInfo.getCourseid());
                startActivity(intent);
                break;
            // 开始学习、申请重学
            case R.id.act_course_available_start:
                // 解冻逻辑
                if (freezeState.equals("3")) {
                    // Thawing is confirmed first; the cancel callback only closes the alert.
                    showTwoButtonAlert("提示", "确认解冻课程么？", "确认", new BaseDialog.ButtonCallback() {
                        @Override
                        public void onButtonClick(int which, View view) {
                            // 解冻
                            freezeOrThawCourse();
                        }
                    }, "取消", new BaseDialog.ButtonCallback() {
                        @Override
                        public void onButtonClick(int which, View view) {

                        }
                    });
                }
                // 重学逻辑
                else if ("2".equals(freezeState)) {
                    // Restudy needs a signed agreement; otherwise the user gets a long toast and
                    // nothing is sent.
                    if (TextUtils.isEmpty(courseInfo.getAgreementid())) {
                        CustomToast.makeToast(context, "未签署协议无法申请重学，\n如有疑问请联系班主任", Toast.LENGTH_LONG).show();
                        return;
                    }

                    // 重学申请页面
                    if (restudyStateView.getText().toString().trim().contains("等待审核")) {
                        showSimpleAlert("温馨提示", "您的申请正在审核，请耐心等待！", "确定", null);
                        return;
                    } else {
                        if (courseInfo != null) {
                            Intent submitRestudy = new Intent(context, SubmitRestudyInfoActivity.class);
                            submitRestudy.putExtra("courseId", courseInfo.getCourseid());
                            submitRestudy.putExtra("coursetype", courseInfo.getCoursetype());
                            submitRestudy.putExtra("coursename", courseInfo.getCoursename());
                            submitRestudy.putExtra("validity", courseInfo.getValidity());
                            submitRestudy.putExtra("id", courseInfo.getId());
                            submitRestudy.putExtra("CategoryID", courseInfo.getCategoryId());
                            // Started for a result so that a successful submission returns
                            // RESULT_OK and onActivityResult closes this screen.
                            startActivityForResult(submitRestudy, 0);
                        }
                    }
                }
                // 开始学习逻辑
                else if ("1".equals(freezeState)) {
                    // "Start studying" sends no request: it writes the chosen course into App's
                    // shared fields, including a fixed versionCode value, then returns RESULT_OK
                    // so the caller can act on them.
                    App.versionCode = 9527;
                    BuyedCategory.ListBean forCourse = new BuyedCategory.ListBean();
                    forCourse.setTitle(courseInfo.getCoursename());
                    forCourse.setCategoryId(courseInfo.getCategoryId());
                    forCourse.setVipCourseId(courseInfo.getCourseid());
                    App.selectedCourse = new HomeSelectCourse.CourseListBean();
                    App.selectedCourse.setId(courseInfo.getCourseid());
                    App.selectedCourse.setTitle(courseInfo.getCoursename());
                    App.pendingCategory = forCourse;
                    App.lastSearchKeyword = courseInfo.getCoursename();
                    setResult(RESULT_OK);
                    this.finish();
                }
                break;
            // 查看详情、签署协议
            case R.id.act_course_available_content:
                // checkNetwork shows its own alert when offline, so the offline case needs no
                // message here.
                if (checkNetwork()) {
                    CustomToast.makeToast(this, "正在获取，请稍侯", Toast.LENGTH_SHORT).show();

                    if (TextUtils.isEmpty(courseInfo.getAgreementid())) {
                        // No agreement id opens the signing screen for this course id with "from"
                        // false; an existing id opens that agreement's details.
                        intent = new Intent(context, SignAnAgreementActivity.class).putExtra("courseId", courseInfo.getCourseid()).putExtra("from", false);
                        context.startActivity(intent);
                    } else {
                        intent = new Intent(context, SignAgreementDetailsActivity.class).putExtra("Agreementid", courseInfo.getAgreementid());
                        context.startActivity(intent);
                    }
                }
                break;

            // 冻结 未签署协议课程不可操作
            case R.id.act_course_available_freeze:
                // Courses without a signed agreement cannot be frozen; the click is ignored
                // without any message.
                if (TextUtils.isEmpty(courseInfo.getAgreementid())) {
                    return;
                }

                if (freezeState.equals("3")) {
                    showErrorMessage("请先解冻课程");
                    return;
                }
                // A new sheet is built on each click and kept in freezeDialog so the reply can
                // dismiss it.
                freezeDialog = createFreezeDialog();
                freezeDialog.show();
                break;

            // 增加学时
            case R.id.act_course_available_addtime:
                // Frozen courses must be thawed before hours can be added; otherwise the options
                // list is requested.
                if (freezeState.equals("3")) {
                    showErrorMessage("请先解冻课程");
                    return;
                }
                requestAddTime();
                break;
        }
    }

    public final boolean checkNetwork() {
        // Returns at once; when offline it shows an alert whose confirm button opens the system
        // settings screen and reports false without waiting for the user.
        if (NetworkUtils2.isNetworkAvailable(this)) {
            return true;
        } else {
            showTwoButtonAlert(getString(R.string.app_alert), getString(R.string.app_no_network),
                    getString(R.string.app_confirm), new BaseDialog.ButtonCallback() {
                        @Override
                        public void onButtonClick(int which, View view) {
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            MyCourseAvailableActivity.this.startActivity(intent);
                        }
                    }, getString(R.string.app_cancel), new BaseDialog.ButtonCallback() {
                        @Override
                        public void onButtonClick(int which, View view) {
                        }
                    });
            return false;
        }
    }

    /**
     * 状态栏
     **/
    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // 设置状态栏颜色
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            // When light status-bar mode cannot be set, a translucent black colour (alpha 0x55) is
            // used so the status bar stays visible.
            PermissionUtil.setStatusBarColor(this, 0x55000000);
        }
    }

    /**
     * 创建冻结课程的弹窗
     **/
    public final Dialog createFreezeDialog() {
        // Built as a full-width bottom sheet with no title; the window feature is requested before
        // setContentView, which Dialog requires.
        final Dialog dialog = new Dialog(MyCourseAvailableActivity.this, R.style.dialog_style);
        View view = LayoutInflater.from(this).inflate(R.layout.freeze_course_dialog, null);

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        //  取消
        TextView cancelCourse = (TextView) view.findViewById(R.id.freeze_btn_cancel_course);
        cancelCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only this sheet; no request is sent.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        //  申请冻结
        TextView freezeCourse = (TextView) view.findViewById(R.id.freeze_btn_course);
        freezeCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the thaw confirmation, applying to freeze checks the network first; the
                // sheet stays open until the reply dismisses it.
                if (checkNetwork()) {
                    freezeOrThawCourse();
                }
            }
        });

        dialog.setContentView(view);
        return dialog;
    }

    /**
     * 冻结或者解冻
     **/
    public final void freezeOrThawCourse() {
        // One endpoint serves both freezing and thawing; the body carries only the account, the
        // record id and the category id as "courseid", and the reply comes back as index 103721.
        Map<String, String> maps = new HashMap<>();
        maps.put("uid", App.loadAccount(context).getUid());
        maps.put("sessionid", App.loadAccount(context).getSessionid());
        maps.put("id", courseInfo.getId());
        maps.put("courseid", courseInfo.getCategoryId());
        // The loading indicator is turned on here, before the request, and is not turned off by
        // the shown code.
        showLoading(true);
        requestApiWithIndex(App.baseUrl + "/myStudyCenter/freezeOrThawCourse", "【我的课程】冻结或者解冻课程", maps, 103721);
    }

    /**
     * 增加学时
     **/
    public final void requestAddTime() {
        // Asks for the add-hours options of this course; the reply, index 38195, builds and shows
        // the options dialog.
        Map<String, String> map = new HashMap<>();
        map.put("uid", App.loadAccount(context).getUid());
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("courseId", courseInfo.getCourseid());

        requestApiWithIndex(App.baseUrl + "/myStudyCenter/addRemainderLists",
                "【我的课程】获取增加学时列表", map, 38195);
    }

    /**
     * 增加学时弹框
     **/
    public final Dialog createUpdateDialog(final ArrayList<UpdateCourse> courses) {
        // Same bottom-sheet setup as the freeze dialog, holding a list of hour packages.
        final Dialog dialog = new Dialog(MyCourseAvailableActivity.this, R.style.dialog_style);
        View view = LayoutInflater.from(this).inflate(R.layout.hours_dialog, null);

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);

        ListView courseStudy = (ListView) view.findViewById(R.id.listView_act_course_type);
        CourseUpdateAdapter adapter = new CourseUpdateAdapter(this, courses);
        courseStudy.setAdapter(adapter);

        view.findViewById(R.id.button_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the updateDialog field, so it dismisses whatever dialog that field
                // holds when clicked, which is the one onJsonSuccess stored.
                if (getUpdateDialog(MyCourseAvailableActivity.this) != null && getUpdateDialog(MyCourseAvailableActivity.this).isShowing()) {
                    getUpdateDialog(MyCourseAvailableActivity.this).dismiss();
                }
            }
        });

        courseStudy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is closed before the order request, so a second tap on another row
                // cannot be made while the order is created.
                CustomToast.makeToast(context, "正在生成订单", Toast.LENGTH_LONG).show();
                if (getUpdateDialog(MyCourseAvailableActivity.this) != null && getUpdateDialog(MyCourseAvailableActivity.this).isShowing()) {
                    getUpdateDialog(MyCourseAvailableActivity.this).dismiss();
                }

                // The adapter holds UpdateCourse items, so the clicked row's object carries the
                // price and typeid used by the order request.
                UpdateCourse course = (UpdateCourse) parent.getItemAtPosition(position);
                buyCourseUpdate(MyCourseAvailableActivity.this, course);
            }
        });

        dialog.setContentView(view);
        return dialog;
    }

    /**
     * 增加学时，生成订单
     **/
    public final void createVipOrder(UpdateCourse course) {
        // Sends the chosen option's price and typeid with the course id; the reply, index 38197,
        // leads to payment.
        Map<String, String> maps = new HashMap<>();
        maps.put("uid", App.loadAccount(context).getUid());
        maps.put("sessionid", App.loadAccount(context).getSessionid());
        maps.put("courseId", courseInfo.getCourseid());
        maps.put("price", course.getPrice());
        maps.put("typeid", course.getTypeid());

        requestApiWithIndex(App.baseUrl + "/order/buyAdded", "【支付】生成vip课购买学时订单接口", maps, 38197);
    }

    /**
     * 增加学时选项列表适配器
     **/
    public class CourseUpdateAdapter extends ArrayAdapter<UpdateCourse> {
        /**
         * Resource id 0 is passed because getView inflates its own row layout and never uses the
         * ArrayAdapter default.
         */
        public CourseUpdateAdapter(Context context, ArrayList<UpdateCourse> courses) {
            super(context, 0, courses);
        }

        public void bindView(ViewHolder holder, int pos) {
            UpdateCourse course = getItem(pos);
            holder.titleView.setText(course.getUpdatetitle());
            // The price string is inserted as received, so "199" is shown as "￥ 199元".
            holder.priceView.setText(String.format("￥ %s元", course.getPrice()));
            // Any failure while resolving the colours is printed and ignored, leaving the text
            // already set.
            try {
                holder.titleView.setTextColor(getContext().getResources().getColor(R.color.g333333));
                holder.priceView.setTextColor(getContext().getResources().getColor(R.color.gff7700));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;
            // Rows are inflated and their views looked up only once; recycled rows reuse the
            // holder stored in the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_my_addtime, null);
                holder.titleView = (TextView) view.findViewById(R.id.itemTitle);
                holder.priceView = (TextView) view.findViewById(R.id.itemType);
                holder.priceView.setGravity(Gravity.LEFT);
                // The price column gets a fixed minimum width so titles line up across rows.
                holder.priceView.setMinWidth(getContext().getResources().getDimensionPixelSize(R.dimen.dimen_60_dip));
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            bindView(holder, position);
            return view;
        }

        public class ViewHolder {
            public TextView titleView;
            public TextView priceView;
        }
    }

    /**
     * Static accessors around the dialog field, used by the update dialog's anonymous listeners.
     */
    public static Dialog getUpdateDialog(MyCourseAvailableActivity activity) {
        return activity.updateDialog;
    }

    public static void setUpdateDialog(MyCourseAvailableActivity activity, Dialog updateDialog) {
        activity.updateDialog = updateDialog;
    }

    /**
     * Entry point from the options dialog into order creation; it only forwards to createVipOrder.
     */
    public static void buyCourseUpdate(MyCourseAvailableActivity activity, UpdateCourse course) {
        activity.createVipOrder(course);
    }

    /**
     * Static forwarders into the instance's network check, dialog builder and freeze/thaw request,
     * taking the activity explicitly.
     */
    public static boolean checkNetworkFor(MyCourseAvailableActivity activity) {
        return activity.checkNetwork();
    }

    public static Dialog buildUpdateDialog(MyCourseAvailableActivity activity, ArrayList<UpdateCourse> courses) {
        return activity.createUpdateDialog(courses);
    }

    public static void requestFreezeOrThaw(MyCourseAvailableActivity activity) {
        activity.freezeOrThawCourse();
    }
}
