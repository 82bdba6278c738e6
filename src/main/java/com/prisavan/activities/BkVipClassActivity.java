/*
 * Shows a purchased VIP class page with study statistics, one tab per course, and grids of live,
 * video and question-bank modules, and opens the matching screen when the learner taps an entry.
 * Loading starts in onCreate with checkCourse. Its reply in onJsonWithData fills the statistics,
 * shows or hides sections, rebuilds the module adapters and, on the first reply only, builds the
 * course tabs. Building the tabs picks the current course and calls checkUserPower and
 * loadTeacherInfo. The checkUserPower reply stores accessState, which every module, download and
 * service click reads: "2" opens the target, "0", "1", "3", "4" and "5" show a tip, and any other
 * value does nothing. Switching tabs repeats the three requests for the new courseId, which all
 * later requests and launched screens read.
 */
package com.prisavan.activities;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.talnono.R;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.baijiayun.activity.BJYTvActivity;
import com.prisavan.baijiayun.activity.BJYViewVideoAct;
import com.prisavan.bean.BKVipData;
import com.prisavan.download.activities.DataNewDownloadActivity;
import com.prisavan.view.HomePageViewImageView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapter.BkvipAdapter;
import app.adapter.TeacherModuleAdapter;
import app.adapter.VodModuleAdapter;
import app.dialog.CustomDialog;
import app.ui.CustomToast;
import app.util.AppUtils;
import app.util.ClickThrottle;
import app.util.CourseEntry;
import app.util.VolleyHttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All page state lives in public fields shared by the request callbacks and the click listeners.
 * Nothing resets them between tab switches, so each value is whatever the latest reply or click
 * left there.
 */
public class BkVipClassActivity extends BaseApiActivity implements View.OnClickListener {
    public TabLayout examTab;
    public TextView watchLiveText, watchVodText, liveTimeText, vodTimeText, banxingText, examNameText, examDayText,
            practiceCountText, accuracyText;
    public LinearLayout teacherLayout, liveLengthLayout, videoLengthLayout, questionsLengthLayout;
    public Dialog agreementDialog;
    /**
     * Error code of the latest checkcourse reply. The statistics, sections and modules are only
     * refreshed when it is 0.
     */
    public int errCode;
    /**
     * courseId is the currently selected course and is sent with every later request and intent.
     * module and moduleTitle hold the last tapped video module, so the asynchronous video-source
     * reply knows which screen to open.
     */
    public String courseName, userId, teacherWeixin, courseId, termid, module, categoryId, cxMark,
            banxing, moduleTitle, courseTitle, orderGuid, commodityTitle, categoryTitle;
    public String teacherName, teacherQrcode, teacherHeadImg, modelTitle;
    /**
     * These three lists are indexed by tab position and filled once in setupCourseTabs.
     * courseIdList and courseIdStrings hold the same ids, and courseNameList holds the matching
     * names.
     */
    public List<String> courseIdList = new ArrayList<>();
    public List<String> courseNameList = new ArrayList<>();
    public List<String> courseIdStrings = new ArrayList<>();
    public ImageView shrinkIconOne, shrinkIconTwo, shrinkIconThree, shrinkIconFour, shrinkIconFive;
    /**
     * Each flag is true while its section is expanded. onClick flips it together with the arrow
     * icon and the visibility of the matching view, so every section starts expanded.
     */
    public boolean liveBroadcastExpanded = true, videoCourseExpanded = true, intelligentQuestionbankExpanded = true,
            dataDownloadExpanded = true, learningServicesExpanded = true;
    public LinearLayout dataDownloadLinerLayout, learningServicesLinerLayout, liveCourseLayout, vodCourseLayout, tikuCourseLayout,
            liveBroadcastLayout, videoCourseLayout, intelligentQuestionbankLayout, dataDownloadEntryLayout, learningServicesEntryLayout,
            downloadLinearLayout, studyLinearLayout;
    public RelativeLayout teacherRelativeLayout;
    public RecyclerView liveModuleRecycler, vodModuleRecycler, tikuModuleRecycler;
    public BKVipData bkVipData;
    public List<BKVipData.LiveModule> liveModules = new ArrayList<>();
    public List<BKVipData.VodModule> vodModules = new ArrayList<>();
    public List<BKVipData.TikuModuleList> tikuModules = new ArrayList<>();
    public List<BKVipData.liveModuleNew> liveModulesNew = new ArrayList<>();
    public TeacherModuleAdapter liveModuleAdapter;
    public List<BKVipData.CourseList> courseList = new ArrayList<>();
    /**
     * accessState is the access code from checkUserPower and stays null until that reply arrives,
     * so module taps before then do nothing. courseIdParam is the course requested by the caller
     * through the courseId extra.
     */
    public String memberSystemId, courseIdParam, accessState;
    /**
     * Stays 1 until the user picks a tab, then becomes 2. The checkcourse reply only builds tabs
     * while it is 1, because setupCourseTabs appends to the id and name lists and would otherwise
     * add every tab again.
     */
    public int loadState = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bkvipclass);
        initViews();
    }

    /**
     * 初始化页面上的所有视图和数据。
     */
    public final void initViews() {
        watchLiveText = findViewById(R.id.id_watchlive_tv);
        watchVodText = findViewById(R.id.id_watchvod_tv);
        liveLengthLayout = findViewById(R.id.id_livelengthtime);
        videoLengthLayout = findViewById(R.id.id_videolengthtime);
        questionsLengthLayout = findViewById(R.id.id_questionslengthtime);
        examTab = findViewById(R.id.id_examination_tab);
        teacherLayout = findViewById(R.id.id_my_headmaster);
        liveTimeText = findViewById(R.id.id_watchlive_timelength);
        vodTimeText = findViewById(R.id.id_watchvod_timelength);
        banxingText = findViewById(R.id.id_banxing);
        examNameText = findViewById(R.id.id_examination_name);
        examDayText = findViewById(R.id.id_kaoqi);
        practiceCountText = findViewById(R.id.id_shuaticount);
        accuracyText = findViewById(R.id.id_accuracy);
        teacherLayout.setOnClickListener(this);
        shrinkIconOne = findViewById(R.id.mshrink_one);
        shrinkIconTwo = findViewById(R.id.mShrink_two);
        shrinkIconThree = findViewById(R.id.mShrink_three);
        shrinkIconFour = findViewById(R.id.mShrink_four);
        shrinkIconFive = findViewById(R.id.mShrink_five);
        downloadLinearLayout = findViewById(R.id.id_download_linear);
        studyLinearLayout = findViewById(R.id.id_study_linear);
        downloadLinearLayout.setOnClickListener(this);
        studyLinearLayout.setOnClickListener(this);
        liveModuleRecycler = findViewById(R.id.id_msRecyclerView_teacher);
        vodModuleRecycler = findViewById(R.id.id_msRecyclerViewtwo);
        tikuModuleRecycler = findViewById(R.id.id_msRecyclerView_three);
        liveCourseLayout = findViewById(R.id.id_live_course_liner);
        dataDownloadLinerLayout = findViewById(R.id.id_data_download_liner);
        learningServicesLinerLayout = findViewById(R.id.id_learning_services_liner);
        vodCourseLayout = findViewById(R.id.id_vod_course_liner);
        tikuCourseLayout = findViewById(R.id.id_tiku_course_liner);
        liveModuleRecycler.setFocusable(false);
        vodModuleRecycler.setFocusable(false);
        tikuModuleRecycler.setFocusable(false);
        liveBroadcastLayout = findViewById(R.id.id_live_broadcast);
        videoCourseLayout = findViewById(R.id.id_video_course);
        intelligentQuestionbankLayout = findViewById(R.id.id_intelligent_questionbank);
        dataDownloadEntryLayout = findViewById(R.id.id_data_download);
        learningServicesEntryLayout = findViewById(R.id.id_learning_services);
        teacherRelativeLayout = findViewById(R.id.id_teacher_relative);
        liveBroadcastLayout.setOnClickListener(this);
        videoCourseLayout.setOnClickListener(this);
        intelligentQuestionbankLayout.setOnClickListener(this);
        dataDownloadEntryLayout.setOnClickListener(this);
        learningServicesEntryLayout.setOnClickListener(this);
        liveLengthLayout.setOnClickListener(this);
        videoLengthLayout.setOnClickListener(this);
        questionsLengthLayout.setOnClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Every extra is optional, and a missing one leaves its field null.
        if (getIntent() != null) {
            courseTitle = getIntent().getStringExtra("coursetitle");
            commodityTitle = getIntent().getStringExtra("commoditytitle");
            categoryId = getIntent().getStringExtra("categoryId");
            memberSystemId = getIntent().getStringExtra("memberSysId");
            categoryTitle = getIntent().getStringExtra("categoryTitle");
            orderGuid = getIntent().getStringExtra("orderGuid");
            courseIdParam = getIntent().getStringExtra("courseId");
        }
        // Without a category from the intent, the category of the home-page selection is used. If
        // that selection has no course either, categoryId stays null and is sent that way in later
        // requests.
        if (categoryId == null || categoryId.isEmpty()) {
            if (App.loadSelectedCategory().homeSelectCourse != null) {
                categoryId = String.valueOf(App.loadSelectedCategory().homeSelectCourse.getCategoryId());
            }
        }
        // Starts the whole page load. The tab list, the access check and the teacher info all
        // follow from this request's reply.
        checkCourse(courseIdParam, memberSystemId);
    }

    /**
     * 请求课程的学习数据和模块列表。
     */
    public final void checkCourse(String cate, String sysid) {
        // The reply comes back through onJsonWithData with flag 2430307.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        // cate is joined with an empty string, so a null course id is sent as the text "null". On
        // the first load cate is courseIdParam, which is null when the caller gave no courseId.
        params.put("courseid", cate + "");
        params.put("id", sysid);//商品系统id
        params.put("market", App.channelName);//渠道
        params.put("from", "androidapp");
        // orderGuid goes in as it is, while checkUserPower puts an empty string in its place when
        // it is null.
        params.put("orderGuid", orderGuid);
        requestApiWithIndex(App.baseUrl + "/userInfo/checkcourse_v9", "学苑vip课程TAB", params, 2430307);
    }

    /**
     * 显示班主任微信号和二维码的对话框。
     */
    public void showTeacherDialog() {
        // Reads teacherWeixin and teacherQrcode, which are set by the findMyTeacher reply.
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        dialog.setCanceledOnTouchOutside(false); // 点击对话框外不消失
        dialog.setCancelable(false); // 返回键不消失
        View tip_view = LayoutInflater.from(context).inflate(R.layout.teacher_dialog, null);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        // The window is sized to the full display. Because back presses and outside taps are
        // disabled, only the close and copy buttons dismiss it.
        Display display = getWindowManager().getDefaultDisplay();
        lp = window.getAttributes();
        lp.height = display.getHeight();
        lp.width = display.getWidth();
        window.setAttributes(lp);
        TextView teacherContact = tip_view.findViewById(R.id.id_headmaster_xw);
        HomePageViewImageView ewCode = tip_view.findViewById(R.id.id_wxcode_img);
        teacherContact.setText("班主任微信号：" + teacherWeixin);
        ewCode.setImageUrl(teacherQrcode, App.imageLoader);
        tip_view.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tip_view.findViewById(R.id.id_cope_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); // 获取剪贴板管理器
                clip.setText(teacherWeixin); // 复制
                CustomToast.makeToast(BkVipClassActivity.this, "复制成功", Toast.LENGTH_LONG).show();
                dialog.dismiss();
            }
        });
        dialog.setContentView(tip_view);
        dialog.show();
    }


    /**
     * 过期提示弹框 用于过期/未购买/未签订/冻结/失效
     *
     * @param text 提示内容
     */
    public final void showOverdueTip(String text) {
        View view = View.inflate(context, R.layout.dialog_overdue_tip, null);
        CustomDialog dialog = new CustomDialog(context, 0, 0, view, R.style.MyDialogStyle);
        TextView content = view.findViewById(R.id.id_i_know);
        LinearLayout ll = view.findViewById(R.id.id_ll_bottom);
        // Only the id_i_know button is shown and the bottom bar is hidden. All three buttons
        // simply dismiss the dialog, and an outside tap closes it too.
        content.setVisibility(View.VISIBLE);
        ll.setVisibility(View.GONE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        TextView contentTv = view.findViewById(R.id.id_tv_content);
        contentTv.setText(text);
        content.setOnClickListener(new View.OnClickListener() {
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
     * Asks for the head teacher of the current courseId. The reply arrives in onJsonWithData with
     * flag 288 and decides whether the head-teacher entry is shown. courseId must already be set;
     * setupCourseTabs and the tab listener both set it before calling this.
     */
    public void loadTeacherInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        params.put("courseId", courseId);
        requestApiWithIndex(App.baseUrl + "/myStudyCenter/findMyTeacher", "【我的班主任】学习中心_我的班主任", params, 288);
    }

    /**
     * 解析 checkUserPower 接口返回
     */
    private void parseCheckUserPower(String response) {
        try {
            JSONObject re = new JSONObject(response);
            // A nonzero errcode leaves every field unchanged, including accessState, so taps keep
            // using the previous value.
            if (re.optInt("errcode") == 0) {
                // accessState is only assigned when the reply has a state key, because the
                // assignment comes after the short-circuit test. Otherwise the previous course's
                // value remains. State 1, the unsigned-agreement case, opens the agreement dialog
                // at once.
                if (re.has("state") && TextUtils.equals("1", accessState = re.optString("state")))
                    showAgreementDialog();//展示弹窗
                if (re.has("id"))
                    userId = re.optString("id");
                if (re.has("CXMark"))
                    cxMark = re.optString("CXMark");
                if (re.has("banxing"))
                    banxing = re.optString("banxing");
            }
        } catch (JSONException e) {
            // Text that does not parse is only logged, and no state changes.
            e.printStackTrace();
        }
    }

    /**
     * 处理服务器返回的数据
     */
    @Override
    public void onJsonWithData(JSONObject re, int flag, Object message) {
        super.onJsonWithData(re, flag, message);
        switch (flag) {
            case 25138:
                // Posted to messageHandler. onVodSourceResponse reads the module and moduleTitle
                // fields when it runs, not their values when the request was sent.
                messageHandler.post(() -> onVodSourceResponse(re));
                break;
            case 288:
                // A reply without teacherInfo hides the entry. optString returns an empty string
                // for a missing key, so a missing weixinhao or qrcode also hides it.
                JSONObject teacherInfo = re.optJSONObject("teacherInfo");
                if (teacherInfo != null) {
                    teacherName = teacherInfo.optString("name");
                    teacherWeixin = teacherInfo.optString("weixinhao");
                    teacherQrcode = teacherInfo.optString("qrcode");
                    teacherHeadImg = teacherInfo.optString("headImg");
                    if (teacherWeixin == null || teacherWeixin.isEmpty() || teacherQrcode == null || teacherQrcode.isEmpty()) {
                        teacherLayout.setVisibility(View.GONE);
                    } else {
                        teacherLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    teacherLayout.setVisibility(View.GONE);
                }
                break;
            case 2430307:
                // errCode is stored for every reply. A nonzero value leaves all views and lists as
                // they were.
                errCode = re.optInt("errcode");
                if (errCode == 0) {
                    String shuatiCount = re.optString("shuatiCount");
                    String accuracy = re.optString("accuracy");
                    practiceCountText.setText(shuatiCount + "");
                    accuracyText.setText(accuracy + "");
                    // A non-empty length must be numeric, because Float.parseFloat and
                    // Double.parseDouble throw NumberFormatException otherwise. An empty or
                    // missing length shows 0 with the seconds unit.
                    if (!TextUtils.isEmpty(re.optString("vodTimeLength"))) {
                        vodTimeText.setText(AppUtils.formatHours(Float.parseFloat(re.optString("vodTimeLength"))));
                        watchVodText.setText(AppUtils.unitFor(Double.parseDouble(re.optString("vodTimeLength"))) + "");
                    } else {
                        vodTimeText.setText("0");
                        watchVodText.setText("秒");
                    }
                    if (!TextUtils.isEmpty(re.optString("liveTimeLength"))) {
                        liveTimeText.setText(AppUtils.formatHours(Float.parseFloat(re.optString("liveTimeLength"))));
                        watchLiveText.setText(AppUtils.unitFor(Double.parseDouble(re.optString("liveTimeLength"))) + "");
                    } else {
                        liveTimeText.setText("0");
                        watchLiveText.setText("秒");
                    }
                    String banxing = re.optString("banxing");
                    banxingText.setText(banxing + "");
                    // The exam name comes from the categoryTitle extra, not from the reply. If
                    // that extra was missing, the concatenation shows the text "null".
                    examNameText.setText(categoryTitle + "");
                    String examDay = re.optString("examDay");
                    examDayText.setText("考期:\u2000" + examDay);
                    Gson gson = new Gson();
                    // The whole reply is mapped into BKVipData, so the module lists and the
                    // section flags come from the same JSON as the statistics above.
                    bkVipData = gson.fromJson(re.toString(), BKVipData.class);
                    liveModules = bkVipData.getLive_module();
                    liveModulesNew = bkVipData.getModuleListNew();
                    // Live section visibility follows getModuleListNew; an empty list hides the
                    // whole section.
                    if (liveModulesNew.size() == 0) {
                        liveCourseLayout.setVisibility(View.GONE);
                    } else {
                        liveCourseLayout.setVisibility(View.VISIBLE);
                    }
                    vodModules = bkVipData.getVod_module();
                    if (vodModules.size() == 0) {
                        vodCourseLayout.setVisibility(View.GONE);
                    } else {
                        vodCourseLayout.setVisibility(View.VISIBLE);
                    }
                    tikuModules = bkVipData.getTikuModuleList();
                    if (tikuModules.size() == 0) {
                        tikuCourseLayout.setVisibility(View.GONE);
                    } else {
                        tikuCourseLayout.setVisibility(View.VISIBLE);
                    }
                    // Only the exact text "0" hides a section. Any other value, including a
                    // missing one, shows it.
                    if ("0".equals(bkVipData.getM22())) {
                        learningServicesLinerLayout.setVisibility(View.GONE);
                    } else {
                        learningServicesLinerLayout.setVisibility(View.VISIBLE);
                    }
                    if ("0".equals(bkVipData.getM74())) {
                        dataDownloadLinerLayout.setVisibility(View.GONE);
                    } else {
                        dataDownloadLinerLayout.setVisibility(View.VISIBLE);
                    }
                    // The adapters are rebuilt on every successful reply, so switching tabs
                    // replaces the previous course's module grids.
                    setupModules();

                    if (loadState == 1) {
                        courseList = bkVipData.getCourseList();
                        setupCourseTabs();
                    }
                }
                break;
        }
    }

    /**
     * 计算指定索引处标签的偏移量。
     *
     * @param n 标签索引
     * @return 该标签之前所有标签文字长度乘 14 加上索引乘 12 的结果
     */
    public final int calcTabOffset(int n) {
        // Example: with names "AB" and "CDE" and n = 2, joined has 5 characters, giving 5*14 +
        // 2*12 = 94; n = 0 gives 0. n must not exceed the number of names, or get throws.
        String joined = "";
        for (int i = 0; i < n; i++) joined += courseNameList.get(i);
        return joined.length() * 14 + n * 12;
    }

    /**
     * 选中指定索引的标签并将标签栏滚动到该位置。
     */
    public final void scrollTabTo(int index) {
        // When called from setupCourseTabs, this selection happens before the tab listener is
        // registered, so it does not start another checkCourse.
        if (examTab.getTabAt(index) != null) {
            examTab.getTabAt(index).select();
        }
        // The estimate is in dp and is converted to pixels here. At density 2, the 94 from the
        // example becomes 188 px.
        int offset = (int) (calcTabOffset(index) * getResources().getDisplayMetrics().density);
        // Posted, so the scroll runs later on the UI thread instead of while the tabs are still
        // being added.
        examTab.post(() -> examTab.smoothScrollTo(offset, 0));
    }

    /**
     * 根据课程列表创建课程标签，选中当前课程，并监听标签切换。
     */
    public final void setupCourseTabs() {
        // An empty or null list leaves the page with no tabs, no access check and no teacher info,
        // so accessState stays null and every module tap does nothing.
        if (courseList != null && courseList.size() > 0) {
            for (int i = 0; i < courseList.size(); i++) {
                // courseId ends this loop holding the last course's id, but both branches below
                // overwrite it.
                courseId = courseList.get(i).getCourseId() + "";
                courseIdList.add(courseList.get(i).getCourseId() + "");
                courseNameList.add(courseList.get(i).getCourseName());
                courseIdStrings.add(courseList.get(i).getCourseId() + "");
            }
            for (int i = 0; i < courseNameList.size(); i++) {
                // Tabs are added before any listener exists. The first tab added becomes selected
                // without sending a request.
                TabLayout.Tab tab = examTab.newTab().setText(courseNameList.get(i));
                examTab.addTab(tab);
            }

            // Without a requested course, or when it is not in the list, the first tab's course
            // becomes current and its permission is checked.
            if (TextUtils.isEmpty(courseIdParam) || !courseIdList.contains(courseIdParam)) {
                courseId = courseIdList.get(0);
                courseName = courseNameList.get(0);
                checkUserPower(courseId);
            } else {
                // Only a matching id triggers checkUserPower and scrolls to that tab. A match is
                // always found here, since an id missing from the list takes the branch above.
                for (int i = 0; i < courseIdList.size(); i++) {
                    if (TextUtils.equals(courseIdParam, courseIdList.get(i))) {
                        courseId = courseIdList.get(i);
                        courseName = courseNameList.get(i);
                        checkUserPower(courseId);
                        scrollTabTo(i);
                    }
                }
            }
            // Called once here for the chosen course; the listener below calls it again on each
            // switch.
            loadTeacherInfo();
            examTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // loadState is set to 2 before checkCourse, so its reply does not append the
                    // tabs a second time.
                    loadState = 2;
                    courseId = courseIdList.get(tab.getPosition());
                    courseName = courseNameList.get(tab.getPosition());
                    // All three requests for the new courseId run asynchronously. accessState
                    // keeps the previous course's value until the checkUserPower reply sets it.
                    checkCourse(courseId, memberSystemId);
                    checkUserPower(courseId);
                    loadTeacherInfo();
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
        }
    }

    /**
     * 关闭协议弹窗并重新检查用户权限。
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for any request code and result. The dialog is closed and the access state is
        // fetched again, which reopens the dialog if the state is still 1.
        if (agreementDialog != null) {
            agreementDialog.dismiss();
        }
        checkUserPower(courseId);
    }

    /**
     * 检查用户对指定课程的学习权限。
     */
    public void checkUserPower(final String couseId) {
        // Sent through VolleyHttpUtil directly rather than requestApiWithIndex, so the reply goes
        // to parseCheckUserPower instead of onJsonWithData.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("courseid", couseId);
        params.put("categoryId", categoryId);
        params.put("orderGuid", orderGuid == null ? "" : orderGuid);
        Context contextLocal = context;
        VolleyHttpUtil.sendPostRequest(contextLocal, contextLocal.getClass().getSimpleName(),
                App.baseUrl + "/myStudyCenter/checkUserPower", "【新官网学习中心】检查用户权限", params,
                re -> parseCheckUserPower(re),
                error -> onCheckUserPowerError(error));
    }

    private void onCheckUserPowerError(VolleyError error) {
        // A failed request only shows a toast. accessState keeps its previous value, which is null
        // on the first load.
        CustomToast.makeToast(context, "网络异常,请检查网络设置。", Toast.LENGTH_LONG).show();
    }

    /**
     * 显示签署协议的对话框。
     */
    public final void showAgreementDialog() {
        // Stored in agreementDialog so onActivityResult can close it after the signing screen
        // returns. Each time state 1 is seen, a new dialog replaces the one in the field.
        agreementDialog = new Dialog(context, R.style.dialog_style);
        agreementDialog.setCanceledOnTouchOutside(false); // 点击对话框外不消失
        agreementDialog.setCancelable(false); // 返回键不消失
        View tip_view = LayoutInflater.from(context).inflate(R.layout.agreement_popw, null);
        Window window = agreementDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        agreementDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp = window.getAttributes();
        window.setAttributes(lp);
        View cancelTvt = tip_view.findViewById(R.id.id_cancel_tvt);
        View agreementTvt = tip_view.findViewById(R.id.id_agreement_tvt);
        cancelTvt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent3 = new Intent(context, MainActivity.class);
                // Cancelling sets App.versionCode to 17, closes the dialog and finishes this
                // screen, so the page cannot be used without signing.
                App.versionCode = 17;
                agreementDialog.dismiss();
                finish();
            }
        });
        agreementTvt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Request code 3 brings the return back through onActivityResult. This dialog
                // stays open until then.
                Intent intent3 = new Intent(context, SignAnAgreementActivity.class);
                intent3.putExtra("courseId", courseId);
                intent3.putExtra("from", false);
                intent3.putExtra("isStat", "1");
                startActivityForResult(intent3, 3);
            }
        });
        agreementDialog.setContentView(tip_view);
        agreementDialog.show();
    }

    /**
     * 获取模块的视频源
     *
     * @param type 模块ID
     */
    public final void loadVodSource(String type) {
        // Nothing happens when the home selection has no firstCourse, and the tap gives no
        // feedback.
        if (App.loadSelectedCategory().firstCourse == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("module", type);
        params.put("courseid", courseId);
        // The reply arrives with flag 25138 and is dispatched by onVodSourceResponse.
        requestApiWithIndex(App.baseUrl + "/video/getModuleVideoSource", "【班级】根据模块ID获取视频模块视频源", params, 25138);
    }

    /**
     * 初始化直播、视频课和题库模块列表及其点击事件。
     */
    public final void setupModules() {
        // 直播模块
        liveModuleAdapter = new TeacherModuleAdapter();
        // Live items open New_LiveCourseActivity with module 26 only when accessState is 2.
        // Otherwise the tip for that state is shown.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        liveModuleRecycler.setLayoutManager(layoutManager);
        liveModuleRecycler.setAdapter(liveModuleAdapter);
        // The adapter reads the liveModuleNew field of bkVipData directly.
        liveModuleAdapter.setList(bkVipData.liveModuleNew);
        liveModuleAdapter.setItemListener((view, position, item) -> {
            // The tap is dropped unless ClickThrottle.isIntervalElapsed(2000) returns true. The
            // video and question-bank grids use the same check.
            if (!ClickThrottle.isIntervalElapsed(2000)) return;
            if (TextUtils.equals("2", accessState)) {
                Intent intent = new Intent(context, New_LiveCourseActivity.class);
                intent.putExtra("liveid", item.getLiveid());
                intent.putExtra("termid", item.getTermId());
                intent.putExtra("categoryId", categoryId);
                intent.putExtra("courseId", courseId);
                intent.putExtra("banxingTv", banxingText.getText().toString());
                intent.putExtra("isFromVideo", true);
                intent.putExtra("modelTitle", "直播课程");
                intent.putExtra("categorytitle", categoryTitle);
                intent.putExtra("coursetitle", courseName);
                intent.putExtra("commoditytitle", commodityTitle);
                intent.putExtra("memberSystemid", memberSystemId);
                intent.putExtra("module", "26");
                intent.putExtra("statYB", "2");
                intent.putExtra("name", item.getTitle());
                startActivity(intent);
            } else if (TextUtils.equals("0", accessState)) {
                showOverdueTip("你还未购买此课程哦~");
            } else if (TextUtils.equals("4", accessState)) {
                showOverdueTip("课程已过期，\n请申请重学后再来学习~");
            } else if (TextUtils.equals("1", accessState)) {
                showOverdueTip("您还未签署相关协议，\n请签署后再来学习~");
            } else if (TextUtils.equals("3", accessState)) {
                showOverdueTip("课程失效\n请购买后重新进入~");
            } else if (TextUtils.equals("5", accessState)) {
                showOverdueTip("课程已冻结\n请联系老师解锁");
            }
        });

        // 视频课模块
        if (vodModules != null) {
            vodModuleRecycler.setLayoutManager(new GridLayoutManager(this, 4));
            VodModuleAdapter vodAdapter = new VodModuleAdapter();
            vodModuleRecycler.setAdapter(vodAdapter);
            vodAdapter.setModules(vodModules);
            vodAdapter.setListener((view, position, item) -> {
                if (!ClickThrottle.isIntervalElapsed(2000)) return;
                // module and moduleTitle are stored before the access check, because the
                // asynchronous video-source reply reads them later.
                module = item.getModule();
                moduleTitle = item.getTitle();
                if (TextUtils.equals("2", accessState)) {
                    // An empty termid becomes null, so tapping module 26 without a term does
                    // nothing.
                    if (!"".equals(item.getTermid()) && item.getTermid() != null) {
                        termid = item.getTermid();
                    } else {
                        termid = null;
                    }
                    // Module 26 opens the live course screen directly. Every other module first
                    // asks the server for its video source.
                    if (TextUtils.equals("26", module)) {
                        if (termid != null) {
                            startLiveCourse(termid, item.getIcon());
                        }
                    } else if (module != null && moduleTitle != null) {
                        loadVodSource(module);
                    }
                } else if (TextUtils.equals("0", accessState)) {
                    showOverdueTip("你还未购买此课程哦~");
                } else if (TextUtils.equals("4", accessState)) {
                    showOverdueTip("课程已过期，\n请申请重学后再来学习~");
                } else if (TextUtils.equals("1", accessState)) {
                    showOverdueTip("您还未签署相关协议，\n请签署后再来学习~");
                } else if (TextUtils.equals("3", accessState)) {
                    showOverdueTip("课程失效\n请购买后重新进入~");
                } else if (TextUtils.equals("5", accessState)) {
                    showOverdueTip("课程已冻结\n请联系老师解锁");
                }
            });
        }

        // 题库模块
        if (tikuModules != null) {
            tikuModuleRecycler.setLayoutManager(new GridLayoutManager(this, 4));
            tikuModuleRecycler.setNestedScrollingEnabled(false);
            tikuModuleRecycler.setHasFixedSize(true);
            tikuModuleRecycler.setFocusable(false);
            BkvipAdapter bkvipAdapter = new BkvipAdapter();
            tikuModuleRecycler.setAdapter(bkvipAdapter);
            bkvipAdapter.setItems(tikuModules);
            bkvipAdapter.setListener((view, position, item) -> {
                if (!ClickThrottle.isIntervalElapsed(2000)) return;
                if (TextUtils.equals("2", accessState)) {
                    // The module title and id go to handleModuleClick, which picks the screen from
                    // the id.
                    handleModuleClick(item.getTitle(), item.getModule());
                } else if (TextUtils.equals("0", accessState)) {
                    showOverdueTip("你还未购买此课程哦~");
                } else if (TextUtils.equals("4", accessState)) {
                    showOverdueTip("课程已过期，\n请申请重学后再来学习~");
                } else if (TextUtils.equals("1", accessState)) {
                    showOverdueTip("您还未签署相关协议，\n请签署后再来学习~");
                } else if (TextUtils.equals("3", accessState)) {
                    showOverdueTip("课程失效\n请购买后重新进入~");
                } else if (TextUtils.equals("5", accessState)) {
                    showOverdueTip("课程已冻结\n请联系老师解锁");
                }
            });
        }
    }

    /**
     * 处理题库模块的点击事件。
     *
     * @param module  模块标题
     * @param type    模块ID
     */
    public final void handleModuleClick(String module, String type) {
        // type must not be null, because switching on a null String throws NullPointerException.
        // Ids 46, 11, 17 and 31 and the default branch also pass it to Integer.parseInt, which
        // throws on non-numeric text.
        switch (type) {
            case "76":
                startActivity(new Intent(this, StudyHistoryActivity.class)
                        .putExtra("log", "刷题学习")
                        .putExtra("courseId", courseId)
                        .putExtra("categoryId", categoryId)
                        .putExtra("orderGuid",
                                orderGuid));
                break;
            case "46":
                startActivity(new Intent(this, SelectUnitActivity.class)
                        .putExtra("type", Integer.parseInt(type))
                        .putExtra("courseId", courseId));
                break;
            case "5":
                startActivity(new Intent(this, TopicOfThePastYearsActivity.class)
                        .putExtra("type", type)
                        .putExtra("fromClass", "www")
                        .putExtra("courseId", courseId));
                break;
            case "11":
            // Ids 11, 17 and 31 take the same CourseEntry path as the default branch.
            case "17":
            case "31":
                CourseEntry entry = new CourseEntry(Integer.parseInt(type), module, this);
                entry.setFromClass("www");
                entry.setCourseId(courseId);
                entry.setCategoryId(categoryId);
                entry.openModule();
                break;
            case "13":
                Intent intent = new Intent(this, MyNotesActivity.class);
                intent.putExtra("courseId", courseId);
                startActivity(intent);
                break;
            default:
                // Example: id "12" reaches this branch and becomes CourseEntry(12, title, this),
                // carrying the current courseId and categoryId.
                CourseEntry entry1 = new CourseEntry(Integer.parseInt(type), module, this);
                entry1.setFromClass("www");
                entry1.setCourseId(courseId);
                entry1.setCategoryId(categoryId);
                entry1.openModule();
                break;
        }
    }

    /**
     * 启动直播课程页面并传递相应的信息。
     *
     * @param termid 学期 ID。
     * @param bgImg  封面图片。
     */
    public final void startLiveCourse(String termid, String bgImg) {
        Intent intent = new Intent(this, New_LiveCourseActivity.class);
        // Without a courseId or categoryId, nothing is launched and no message is shown.
        if (courseId != null && categoryId != null) {
            intent.putExtra("termid", termid);
            intent.putExtra("categoryId", categoryId);
            intent.putExtra("courseId", courseId);
            intent.putExtra("cover", bgImg);
            intent.putExtra("banxingTv", banxingText.getText().toString());
            intent.putExtra("isFromVideo", true);
            intent.putExtra("modelTitle", modelTitle);
            intent.putExtra("categorytitle", categoryTitle);
            intent.putExtra("coursetitle", courseName);
            intent.putExtra("commoditytitle", commodityTitle);
            intent.putExtra("memberSystemid", memberSystemId);
            intent.putExtra("module", module);
            intent.putExtra("name", moduleTitle);
            intent.putExtra("statYB", "2");
            startActivity(intent);
        }
    }

    /**
     * 解析视频源响应
     */
    private void onVodSourceResponse(JSONObject re) {
        // A missing videosource key gives 0, which picks the non-BJY players below.
        int videoSource = re.optInt("videosource");
        dispatchVideoSource(videoSource, module, moduleTitle);
    }

    /**
     * 根据模块类型分发到不同的 Activity
     */
    public final void dispatchVideoSource(int videoSource, String module, String moduleTitle) {
        if (module == null) return;
        // Module 14 opens TvActivity or its BJY variant. Any other module opens ViewVideoAct or
        // its BJY variant.
        if ("14".equals(module)) {
            startTvActivity(videoSource, moduleTitle);
        } else {
            startViewVideo(videoSource, moduleTitle, module);
        }
    }

    /**
     * 跳转 TvActivity 播放页面
     *
     * @param videoSource 视频源类型，3 为百家云
     */
    public final void startTvActivity(int videoSource, String moduleTitle) {
        // Example: videoSource 3 opens BJYTvActivity; 0 or any other value opens TvActivity.
        final Class<?> activityClass = videoSource == 3 ? BJYTvActivity.class : TvActivity.class;
        Intent intent = new Intent(this, activityClass);
        intent.putExtra("title", moduleTitle);
        // Uses the module field, not a parameter, so it depends on the latest tapped module.
        intent.putExtra("module", module);
        intent.putExtra("isClass", 1);
        intent.putExtra("courseId", courseId);
        intent.putExtra("modelTitle", modelTitle);
        intent.putExtra("categorytitle", categoryTitle);
        intent.putExtra("coursetitle", courseName);
        intent.putExtra("commoditytitle", commodityTitle);
        intent.putExtra("memberSystemid", memberSystemId);
        intent.putExtra("categoryId", categoryId);
        startActivity(intent);
    }

    /**
     * 我的视频课 跳转播放页面 点播课播放
     *
     * @param videoSource 视频来源，3 为百家云
     * @param moduleTitle title
     */
    public final void startViewVideo(final int videoSource, final String moduleTitle, String module) {
        // Example: videoSource 3 opens BJYViewVideoAct; any other value opens ViewVideoAct. title
        // and typeTitle both carry moduleTitle.
        final Class<?> activityClass = videoSource == 3 ? BJYViewVideoAct.class : ViewVideoAct.class;
        Intent intent = new Intent(context, activityClass);
        intent.putExtra("title", moduleTitle);
        intent.putExtra("typeTitle", moduleTitle);
        intent.putExtra("module", module);
        intent.putExtra("courseId", courseId);
        intent.putExtra("modelTitle", modelTitle);
        intent.putExtra("categorytitle", categoryTitle);
        intent.putExtra("coursetitle", courseName);
        intent.putExtra("commoditytitle", commodityTitle);
        intent.putExtra("memberSystemid", memberSystemId);
        intent.putExtra("categoryId", categoryId);
        startActivity(intent);
    }

    /**
     * 处理各区块的展开/收起以及入口点击。
     */
    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            // The three statistics entries open TakeClassDetailsActivity with state 0 for live
            // time, 1 for video time and 2 for questions, without any access check.
            case R.id.id_livelengthtime:
                intent = new Intent(this, TakeClassDetailsActivity.class)
                        .putExtra("state", "0")
                        .putExtra("coursename", courseName)
                        .putExtra("curCourse", courseId)
                        .putExtra("categoryId", categoryId)
                        .putExtra("orderGuid",
                                orderGuid);
                startActivity(intent);
                break;
            case R.id.id_videolengthtime:
                intent = new Intent(this, TakeClassDetailsActivity.class)
                        .putExtra("state", "1")
                        .putExtra("coursename", courseName)
                        .putExtra("curCourse", courseId)
                        .putExtra("categoryId", categoryId)
                        .putExtra("orderGuid",
                                orderGuid);
                startActivity(intent);
                break;
            case R.id.id_questionslengthtime:
                intent = new Intent(this, TakeClassDetailsActivity.class)
                        .putExtra("state", "2")
                        .putExtra("coursename", courseName)
                        .putExtra("curCourse", courseId)
                        .putExtra("categoryId", categoryId)
                        .putExtra("orderGuid",
                                orderGuid);
                startActivity(intent);
                break;
            case R.id.id_my_headmaster:
                // The entry is hidden by the findMyTeacher reply unless both a WeChat id and a QR
                // code came back.
                showTeacherDialog();
                break;
            case R.id.id_live_broadcast:
                // The live section toggles teacherRelativeLayout rather than liveModuleRecycler.
                if (liveBroadcastExpanded) {
                    shrinkIconOne.setImageResource(R.mipmap.close_horn_icon);
                    liveBroadcastExpanded = false;
                    teacherRelativeLayout.setVisibility(View.GONE);
                } else {
                    shrinkIconOne.setImageResource(R.mipmap.open_horn_icon);
                    liveBroadcastExpanded = true;
                    teacherRelativeLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.id_video_course:
                if (videoCourseExpanded) {
                    shrinkIconTwo.setImageResource(R.mipmap.close_horn_icon);
                    videoCourseExpanded = false;
                    vodModuleRecycler.setVisibility(View.GONE);
                } else {
                    shrinkIconTwo.setImageResource(R.mipmap.open_horn_icon);
                    videoCourseExpanded = true;
                    vodModuleRecycler.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.id_intelligent_questionbank:
                if (intelligentQuestionbankExpanded) {
                    shrinkIconThree.setImageResource(R.mipmap.close_horn_icon);
                    intelligentQuestionbankExpanded = false;
                    tikuModuleRecycler.setVisibility(View.GONE);
                } else {
                    shrinkIconThree.setImageResource(R.mipmap.open_horn_icon);
                    intelligentQuestionbankExpanded = true;
                    tikuModuleRecycler.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.id_data_download:
                if (dataDownloadExpanded) {
                    shrinkIconFour.setImageResource(R.mipmap.close_horn_icon);
                    dataDownloadExpanded = false;
                    downloadLinearLayout.setVisibility(View.GONE);
                } else {
                    shrinkIconFour.setImageResource(R.mipmap.open_horn_icon);
                    dataDownloadExpanded = true;
                    downloadLinearLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.id_learning_services:
                if (learningServicesExpanded) {
                    shrinkIconFive.setImageResource(R.mipmap.close_horn_icon);
                    learningServicesExpanded = false;
                    studyLinearLayout.setVisibility(View.GONE);
                } else {
                    shrinkIconFive.setImageResource(R.mipmap.open_horn_icon);
                    learningServicesExpanded = true;
                    studyLinearLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.id_download_linear:
                // Downloads and the question service use the same access check as the module
                // grids. States outside 0 to 5, or a null state, do nothing.
                if (TextUtils.equals("2", accessState)) {
                    startActivity(new Intent(this, DataNewDownloadActivity.class)
                            .putExtra("commodityid", memberSystemId)
                            .putExtra("commoditytitle", commodityTitle)
                            .putExtra("CategoryId", categoryId)
                            .putExtra("categoryTitle", categoryTitle)
                            .putExtra("courseId", courseId)
                            .putExtra("coursetitle", courseName));
                } else if (TextUtils.equals("0", accessState)) {
                    showOverdueTip("你还未购买此课程哦~");
                } else if (TextUtils.equals("4", accessState)) {
                    showOverdueTip("课程已过期，\n请申请重学后再来学习~");
                } else if (TextUtils.equals("1", accessState)) {
                    showOverdueTip("您还未签署相关协议，\n请签署后再来学习~");
                } else if (TextUtils.equals("3", accessState)) {
                    showOverdueTip("课程失效\n请购买后重新进入~");
                } else if (TextUtils.equals("5", accessState)) {
                    showOverdueTip("课程已冻结\n请联系老师解锁");
                }
                break;
            case R.id.id_study_linear:
                if (TextUtils.equals("2", accessState)) {
                    startActivity(new Intent(this, MyQuestionListCopyActivity.class)
                            .putExtra("CategoryId", categoryId)
                            .putExtra("courseId", courseId)
                            .putExtra("courseName", courseName)
                            .putExtra("orderGuid", orderGuid));
                } else if (TextUtils.equals("0", accessState)) {
                    showOverdueTip("你还未购买此课程哦~");
                } else if (TextUtils.equals("4", accessState)) {
                    showOverdueTip("课程已过期，\n请申请重学后再来学习~");
                } else if (TextUtils.equals("1", accessState)) {
                    showOverdueTip("您还未签署相关协议，\n请签署后再来学习~");
                } else if (TextUtils.equals("3", accessState)) {
                    showOverdueTip("课程失效\n请购买后重新进入~");
                } else if (TextUtils.equals("5", accessState)) {
                    showOverdueTip("课程已冻结\n请联系老师解锁");
                }
                break;
            default:
                break;
        }
    }

}
