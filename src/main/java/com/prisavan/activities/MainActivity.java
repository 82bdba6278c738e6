/*
 * Runs the app's main screen: it gets the chosen exam category (HomeSelectCourse) from the launch
 * intent, from a server call or from cached state, builds the bottom tab bar from it, and swaps
 * fragments in main_content_fl as tabs are picked. When online, startup runs requestInterestExam,
 * then handleInterestExamResponse, then showTab, then applyHomeSelectCourse; that last step picks
 * the bar list, the starting tab and the selected course before calling switchTab. A category id
 * in the intent instead goes through SelectSubjectActivity.loadCourses and comes back as message
 * 0x720. Much of the state is static (screen metrics, selected course, bar adapter, the instance),
 * and App.pendingTab lets other screens ask for a tab that switchTab or onResume applies later.
 * The screen also hosts a slide-in filter panel for the study tab, ad popups allowed once per tab
 * title, a red-dot badge request and a double-press back exit.
 */
package com.prisavan.activities;

import androidx.core.app.NotificationManagerCompat;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.MainBarAdapter;
import app.adapter.ScreeningAdapter;
import app.ui.BaseDialog;
import app.ui.CustomToast;
import app.util.AppLog;
import app.util.DebouncedClickListener;
import app.util.DialDialog;
import app.util.EmptyUtils;
import app.util.JumpUtil;
import app.util.PermissionUtil;
import app.util.PrefsStore;
import app.util.TabTitles;
import app.util.VolleyHttpUtil;
import app.util.AppKiller;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.bean.ADMData;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.JumpParam;
import com.prisavan.bean.MainBarList;
import com.prisavan.bean.ScreeningData;
import com.prisavan.fragments.BkktMyFragment;
import com.prisavan.fragments.ClassFragment;
import com.prisavan.fragments.CourseFragment;
import com.prisavan.fragments.EducationFragment;
import com.prisavan.fragments.FeaturedCourseFragment;
import com.prisavan.fragments.HomeFragmentNew;
import com.prisavan.fragments.LiveFragmentNew;
import com.prisavan.fragments.MyClassFragment;
import com.prisavan.fragments.MyQuestionsFragment;
import com.prisavan.fragments.OptimalFragment;
import com.prisavan.fragments.PublicClassFragment;
import com.prisavan.fragments.QuestionBankCourseFragment;
import com.prisavan.fragments.StudyNewFragment;
import com.prisavan.view.MyScrollView;
import com.google.gson.Gson;

import cn.talnono.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dialog.AdDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.settings.SettingsManager;

/**
 * App 主界面
 * 通过JSON格式解析成APP主界面的底部菜单样式
 */
public class MainActivity extends BaseApiActivity implements View.OnClickListener {
    /**
     * Pixel width of the default display, set in onCreate; it stays 0 until a MainActivity has
     * been created.
     */
    public static int screenWidth;

    public static int screenHeight;

    /**
     * Width in dp: pixel width divided by density and truncated, e.g. 1080 px at density 3.0 gives
     * 360.
     */
    public static int screenWidthDp;

    public static int screenHeightDp;

    /**
     * Dots-per-inch bucket reported by DisplayMetrics, copied as is in onCreate.
     */
    public static int screenDensityDpi;

    /**
     * Scale factor from dp to px; the two dp fields are derived from it.
     */
    public static float screenDensity;

    //题库首页
    public static HomeFragmentNew homeFragment;
    /**
     * Category data that drives the tab bar and course list. It is replaced by intent JSON, by the
     * server response or by the 0x720 message, and getTemplateId creates an empty one with
     * template 0 when it is null.
     */
    public static HomeSelectCourse homeSelectCourse;
    /**
     * Course currently selected. onCreate restores it from the per-user default_course preference,
     * applyHomeSelectCourse resets it, and switchTab passes it as JSON to HomeFragmentNew.
     */
    public static HomeSelectCourse.CourseListBean selectedCourseBean;
    public static int selectedPosition;
    public int tabIndex = Integer.MIN_VALUE;
    /**
     * Assigned a fresh ClassFragment each time tab 2 is built, so outside code reaches the current
     * one through this static field.
     */
    public static ClassFragment classFragment; //班级课程tab
    /**
     * Assigned each time tab 5 is built.
     */
    public static MyClassFragment myClassFragment; //我的班级

    /**
     * One flag per tab title: true means the next ad request for that title may go out.
     * shouldShowAd reads the flag and clears it, and App.resetAdFlags sets every entry back to
     * true.
     */
    public static Map<String, Boolean> adShownMap = new HashMap<String, Boolean>() {
        {
            put("首页", true);
            put("考点练习", true);
            put("历年真题", true);
            put("模拟测试", true);
            put("每日一练", true);
            put("考前押题", true);
            put("高频题库", true);
            put("章节课", true);
            put("精选", true);
            put("我的", true);
            put("推广中心", true);
            put("题库", true);
            put("热售", true);
            put("学习", true);
            put("发现", true);
        }
    };

    public static boolean isFirstStart = true;

    /**
     * Time in ms of the last back press that showed the exit hint; a second press within 2000 ms
     * of it exits.
     */
    public long lastBackPressTime = 0;

    /**
     * Bottom bar entries. Each entry's type string is the tab id that switchTab matches against.
     * The default template branch of applyHomeSelectCourse replaces the whole list, and that
     * replacement may be null.
     */
    public List<MainBarList> mainBarList = new ArrayList<>();

    public static boolean isReady = true;

    /**
     * Last red-dot state from the server, pushed to the bar adapter's badge.
     */
    public boolean hasRedDot = false;

    /**
     * Counts the requestInterestExam retries that applyHomeSelectCourse makes when the template
     * gives no bar list; once it reaches 2, only an error toast is shown.
     */
    public int retryCount = 0;

    /**
     * Tab tag held while SelectSubjectActivity.loadCourses runs; -1 means none. The 0x720 handler
     * uses it and resets it.
     */
    public int pendingShowTag = -1;
    // 自定义底部导航栏
    public static MainBarAdapter mainBarAdapter;

    /**
     * Grid of bar entries; setupMainBar gives it one column per entry.
     */
    public RecyclerView mainBarRecycler;// 主页切换选项
    /**
     * Set true in onResume and false only in onDestroy; onPause leaves it as it is.
     */
    public static boolean isResumed = false;
    /** The main screen while it exists. */
    public static MainActivity instance;
    /** The preferred video definition: 0 SD first, 1 HD first, 2 SHD first. */
    public static int videoDefinition;
    /** Set by the video screens on leaving them. */
    public static boolean videoFlag, playFlag, autoPlayNext, autoSelectedVideo, fromVideoPage, isVideoPageOpen,
            refreshOnResume;
    /**
     * Set true once onCreate has run.
     */
    public static boolean isCreated = false;

    /**
     * Category and course ids from the latest intent, read in onCreate and onNewIntent.
     */
    public String categoryId, courseId;

    /**
     * Read from the intent's "tag" extra, defaulting to 2.
     */
    public int launchTag;

    public FrameLayout mainContentLayout; // 碎片切换界面布局
    /**
     * Preferences file named "user_" plus the account uid, so each account keeps its own default
     * course.
     */
    public PrefsStore userPrefs;
    /**
     * Preferences opened with a null name; the notification and login state checks elsewhere in
     * the class use the same null-named store.
     */
    public PrefsStore globalPrefs;
    public LinearLayout screeningLayout; // 筛选区域父布局
    public ListView screeningList; // 筛选区域listView
    public ScreeningAdapter screeningAdapter; // 筛选区域适配器
    public boolean isScreeningShown; // 筛选区域是否显示
    public RelativeLayout screeningPanel; // 筛选区滑动布局

    /**
     * Rebuilt whenever tab 4 or 10 is shown.
     */
    public FeaturedCourseFragment featuredFragment;

    public BkktMyFragment myFragment;

    //直播
    public LiveFragmentNew liveFragment;

    /**
     * Set only when tab 17 is built. The filter panel callbacks in initViews call it, so the panel
     * needs the study tab to have been shown first.
     */
    public StudyNewFragment studyFragment;

    /**
     * Course list of the category, taken in applyHomeSelectCourse and used to resolve the course
     * to select.
     */
    public List<HomeSelectCourse.CourseListBean> courseList;

    /**
     * Posts one ad event (ad id, event, page type) with market and uid to /userInfo/addAdRecord.
     * The tag labels the Volley request; a network failure shows the network-error toast through
     * onAddAdError.
     */
    public static void addAdRecord(String id, String event, String type, Context context, String tag) {
        String url = App.apiBaseUrl + "/userInfo/addAdRecord";
        Map<String, String> map = new HashMap<>(16);
        map.put("market", App.market);
        map.put("uid", App.loadAccount(context).getUid());
        map.put("id", id);
        map.put("event", event);
        map.put("pageType", type);
        VolleyHttpUtil.sendPostRequest(context, tag, url, "添加广告记录", map, response -> {
            JSONObject json;
            try {
                json = new JSONObject(response);
                int errcode = json.optInt("errcode");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> onAddAdError(context, error));
    }

    /**
     * Requests the ad list for one page type. When App.isChange is set, it sends isChange=1,
     * clears the flag and skips the per-title gate. Otherwise shouldShowAd must allow the title,
     * which uses up that title's flag, so a title asks once until the flags are reset.
     */
    public static void requestAdList(String clickTag, String categoryId, String courseId,
                              String verison, String type, Context context) {
        // The same title serves as the Volley request tag and as the adShownMap key.
        String tag = TabTitles.titleFor(type);
        String url = App.apiBaseUrl + "/userInfo/getAdList";
        Map<String, String> map = new HashMap<>(16);
        map.put("type", clickTag);
        map.put("market", App.market);
        map.put("categoryid", categoryId);
        map.put("courseid", courseId);
        map.put("uid", App.loadAccount(context).getUid());
        map.put("version", verison);
        map.put("pageType", type);
        if (App.isChange) {
            map.put("isChange", "1");
            App.isChange = false;
        } else {
            // A title missing from adShownMap also returns false here, so no request is sent for
            // it.
            if (!shouldShowAd(tag)) {
                return;
            }
            map.put("isChange", "0");
        }
        // A successful reply goes to handleAdListResponse, which opens AdDialog only for a
        // non-empty list.
        VolleyHttpUtil.sendPostRequest(context, tag, url, "【首页】获取广告列表", map, response ->
                handleAdListResponse(context, response), error -> onAdListError(context, error));
    }

    /**
     * Asks /exam/findClassTabbar whether the category has a class module, with a loading indicator
     * that both callbacks dismiss. onResume calls it when App.pendingTab is 9527.
     */
    public void requestClassTabbar(String examid) {
        String url = App.apiBaseUrl + "/exam/findClassTabbar";
        Map<String, String> map = new HashMap<>();
        map.put("market", App.market);
        map.put("categoryId", examid);
        showLoading(false);
        VolleyHttpUtil.sendPostRequest(context, className, url,
                "【首页】获取该考试是否有班级", map, response ->
                        handleClassTabbarResponse(examid, response)
               , error -> onClassTabbarError(error));
    }

    /**
     * Uses the same endpoint as requestClassTabbar but adds a type, uid and sessionid; the reply's
     * redDot field drives the bar badge. setupMainBar calls it with type "8", so each rebuild of
     * the bar sends one request and shows the loading indicator.
     */
    public void requestRedDot(String courseId, String tag) {
        String url = App.apiBaseUrl + "/exam/findClassTabbar";
        Map<String, String> map = new HashMap<>();
        map.put("market", App.market);
        map.put("categoryId", courseId);
        map.put("type", tag);
        map.put("uid", App.loadAccount(context).getUid());
        map.put("sessionid", App.loadAccount(context).getSessionid());
        showLoading(false);
        VolleyHttpUtil.sendPostRequest(context, className, url,
                "【首页】获取该考试是否有班级", map, response ->
                        handleRedDotResponse(response), error -> onRedDotError(error));
    }

    /**
     * Order of startup: record screen metrics, restore the saved course, read the intent flags,
     * then build the screen from offline cache or online data. An intent category id that differs
     * from the loaded one ends startup early with an asynchronous reload.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_main_layout);
        instance = this;

        // 获取屏幕尺寸信息（宽度、高度和DPI）
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Metrics of the default display; these are not updated later if the window size changes.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        screenDensityDpi = displayMetrics.densityDpi;
        screenDensity = displayMetrics.density;
        // Casting truncates, e.g. 2340 px at density 2.75 gives 850 dp, not 850.9.
        screenWidthDp = (int) (screenWidth / screenDensity);
        screenHeightDp = (int) (screenHeight / screenDensity);

        // 加载用户偏好设置
        String userSettingsKey = "user_" + App.loadAccount(context).getUid();
        userPrefs = new PrefsStore(context, userSettingsKey, 0);
        String savedCourseJson = userPrefs.getString("default_course", "");
        // With no saved course the stored string is empty, and Gson returns null for empty input,
        // so selectedCourseBean starts out null.
        selectedCourseBean = new Gson().fromJson(savedCourseJson, HomeSelectCourse.CourseListBean.class);

        // 从 Intent 获取启动参数
        Intent intent = getIntent();
        launchTag = intent.getIntExtra("tag", 2);
        isCreated = true;
        // 从 Intent 中获取离线标志
        App.isOffline = intent.getBooleanExtra("offlineTag", false);
        // A show tag of 1 means "first bar entry" in applyHomeSelectCourse, so the default opens
        // the leftmost tab.
        int showTag = intent.getIntExtra("showtag", 1);
        // 初始化 SharedPreferences
        globalPrefs = new PrefsStore(context, null, 0);

        // 根据离线标志加载不同的页面
        if (App.isOffline) {
            // The offline path skips the server: it uses the cached category's bar and forces the
            // study tab 17.
            initViews();
            homeSelectCourse = App.loadSelectedCategory().homeSelectCourse;
            mainBarList = homeSelectCourse.getAppTabbarList();
            // Assigns local selector icons by type; entries of other types keep their own icon.
            // Integer.parseInt throws NumberFormatException on a type that is not a number.
            for (int i = 0; i < mainBarList.size(); i++) {
                if (Integer.parseInt(mainBarList.get(i).getType()) == 1) {
                    mainBarList.get(i).setSelectorIconId(R.drawable.main_homebar_selector);
                } else if (Integer.parseInt(mainBarList.get(i).getType()) == 16) {
                    mainBarList.get(i).setSelectorIconId(R.drawable.main_homebar_selector_class_new);
                } else if (Integer.parseInt(mainBarList.get(i).getType()) == 17) {
                    mainBarList.get(i).setSelectorIconId(R.drawable.main_homebar_selector_study_new);
                } else if (Integer.parseInt(mainBarList.get(i).getType()) == 6) {
                    mainBarList.get(i).setSelectorIconId(R.drawable.main_mybar_selector);
                }
            }
            // Marks entry 17 as selected; switchTab(17) shows it only if some bar entry has type
            // 17.
            setupMainBar(17, false, false);
            switchTab(17);
        } else {
            // 从 Intent 获取考试选项的 JSON 数据
            if (intent.getStringExtra("homeSelectCourse") != null) {
                if (!intent.getStringExtra("homeSelectCourse").isEmpty()) {
                    homeSelectCourse = new Gson().fromJson(intent.getStringExtra("homeSelectCourse"),
                            HomeSelectCourse.class);
                }
            }
            // Must run before showTab, since applyHomeSelectCourse leads to setupMainBar, which
            // needs mainBarRecycler bound.
            initViews();
            App.loadSelectedCategory().startSessionRefresh();
            if (App.logUploadEnabled) {
                // 启动用户操作日志上传定时任务
                App.loadSelectedCategory().startLogUploadTask();
            }
            // 初始化智能助手
            App.loadSelectedCategory().initChatHelper(this);
            // Missing category data, an empty course list or an empty bar list sends startup to
            // the server; otherwise the bar is built from the data at hand.
            if (homeSelectCourse == null || EmptyUtils.isEmpty2(homeSelectCourse.getCourseList())
                    || homeSelectCourse.isEmptyBarList()) {
                requestInterestExam(showTag); // 如果数据为空，从网络获取数据
            } else {
                showTab(showTag); // 根据显示标志加载相应的Fragment
            }
        }
        // 初始化选项的Category，Course，Subject
        categoryId = intent.getStringExtra("categoryId");
        courseId = intent.getStringExtra("courseId");
        // A category id that differs from the loaded one forces a reload of its courses; the
        // result arrives as message 0x720 and is finished with pendingShowTag. This can follow a
        // showTab above, so the screen may be rebuilt once more when the courses arrive, and the
        // return also skips setPageCode.
        if (!TextUtils.isEmpty(categoryId) && (homeSelectCourse == null || !String.valueOf(homeSelectCourse.getCategoryId()).equals(categoryId))) {
            pendingShowTag = showTag;
            SelectSubjectActivity.loadCourses(context, messageHandler, categoryId);
            return;
        }
        // Reaching here with a non-empty categoryId means the check above found homeSelectCourse
        // non-null with the same category. The loop updates only the field, without rebuilding any
        // fragment; if no id matches, the earlier selection stays.
        if (!TextUtils.isEmpty(categoryId) && homeSelectCourse.getCourseList() != null && (selectedCourseBean == null || !selectedCourseBean.getId().equals(courseId))) {
            for (HomeSelectCourse.CourseListBean bean : homeSelectCourse.getCourseList()) {
                if (bean.getId().equals(courseId)) { // the pay and agreement screens name the category alone
                    selectedCourseBean = bean;
                }
            }
        }
        // Reached only when no course reload was started above.
        setPageCode(142);
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // Asks for dark status bar icons; if that fails, the bar colour is set to 0, which is
        // fully transparent.
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 0);
        }
    }

    /**
     * Handles the class-module answer only when errcode is 0 and isShow is present. A missing
     * field or a non-zero errcode leaves App.pendingTab as it was, so the next onResume asks
     * again.
     */
    private void handleClassTabbarResponse(String examid, String responseData) {
        dismissDialogs();
        JSONObject json;
        try {
            json = new JSONObject(responseData);
            int errcode = json.optInt("errcode");
            if (errcode == 0) {
                if (json.has("isShow")) {
                    if (json.optString("isShow").equals("1")) {
                        List<HomeSelectCourse.CourseListBean> courseListBeans = new ArrayList<>();
                        // With isShow "1", a pending class course is uploaded as the user's
                        // interest course for this exam and then cleared, so it is uploaded once.
                        if (App.pendingClassCourse != null) {
                            courseListBeans.add(App.pendingClassCourse);
                            SelectSubjectActivity.uploadInterestCourses(context, courseListBeans,
                                    examid, 0, -2);
                            App.pendingClassCourse = null;
                        } else {
                            App.pendingTab = -1;
                        }
                    } else {
                        // Any isShow value other than "1" offers to contact support or dismiss.
                        showTwoButtonAlert(null,
                                "暂无班级学习功能模块，如有疑问请联系客服",
                                "联系客服", new BaseDialog.ButtonCallback() {
                                    @Override
                                    public void onButtonClick(int which, View v) {
                                        DialDialog.showDialog(MainActivity.this);
                                    }
                                }, "我知道了", new BaseDialog.ButtonCallback() {
                                    @Override
                                    public void onButtonClick(int which, View v) {
                                        dismissDialogs();
                                    }
                                });
                        // Resetting pendingTab stops onResume from asking again.
                        App.pendingTab = -1;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onClassTabbarError(VolleyError error) {
        dismissDialogs();
        showToast(R.string.network_error);
    }

    /**
     * Handles the red-dot answer when errcode is 0: only redDot "1" turns the badge on, and a
     * missing field or any other value turns it off. The badge is updated only if the bar adapter
     * exists.
     */
    private void handleRedDotResponse(String responseData) {
        dismissDialogs();
        JSONObject json;
        try {
            json = new JSONObject(responseData);
            int errcode = json.optInt("errcode");
            if (errcode == 0) {
                if (json.has("redDot")) {
                    if ("1".equals(json.optString("redDot"))) {
                        hasRedDot = true;
                    } else {
                        hasRedDot = false;
                    }
                } else {
                    hasRedDot = false;
                }
                if (mainBarAdapter != null) {
                    mainBarAdapter.setBadge8Visible(hasRedDot);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onRedDotError(VolleyError error) {
        dismissDialogs();
        showToast(R.string.network_error);
    }

    /**
     * Static so requestAdList can call it without an activity. It parses the whole reply into
     * ADMData when errcode is 0 and shows the popup for a non-empty list; JSON errors are only
     * printed.
     */
    public static void handleAdListResponse(Context context, String responseData) {
        JSONObject json;
        try {
            json = new JSONObject(responseData);
            int errcode = json.optInt("errcode");
            if (errcode == 0) {
                // 解析广告列表数据
                ADMData bean = new Gson().fromJson(responseData, ADMData.class);
                if (bean != null) {
                    if (bean.getList().size() > 0) {
                        showAdDialog(bean.getList(), context);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示广告弹窗
     *
     * @param datasBeans 广告列表
     */
    public static void showAdDialog(List<ADMData.ListBean> datasBeans, Context context) {
        if (datasBeans != null && datasBeans.size() > 0) {
            if (context != null) {
                AdDialog gg = new AdDialog(context, datasBeans);
                gg.show();
            }
        }
    }

    /**
     * Message 0x720 carries the courses loaded by SelectSubjectActivity.loadCourses; a null obj is
     * ignored.
     */
    @Override
    public void handleOtherMessage(Message msg) {
        switch (msg.what) {
            // 处理我的选科（由 SelectSubjectActivity.loadCourses 异步返回后执行）
            case 0x720:
                if (msg.obj != null) {
                    homeSelectCourse = (HomeSelectCourse) msg.obj;
                    PrefsStore.PrefsEditor editor = userPrefs.edit();
                    // The category is saved under App_category, a different key from the
                    // default_course that onCreate reads.
                    editor.putString("App_category", new Gson().toJson(homeSelectCourse));
                    editor.apply();
                    // A pending tag comes with the intent's courseId, so that course is selected;
                    // without one, showTab(1) opens the first bar entry with the first or saved
                    // course.
                    if (pendingShowTag != -1) {
                        applyHomeSelectCourse(pendingShowTag, courseId);
                        pendingShowTag = -1;
                    } else {
                        showTab(1);
                    }
                }
                break;
            default:
                super.handleOtherMessage(msg);
                break;
        }
    }

    /**
     * 展示首页已选的的考试及科目
     *
     * @param tag
     *            :展示界面的入口类型
     */
    public void requestInterestExam(final int tag) {
        String preurl = App.apiBaseUrl + "/exam/findUserInterestCourse";
        HashMap<String, String> map = new HashMap<>();
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("uid", App.loadAccount(context).getUid());
        map.put("market", App.market);
        showLoading(false);
        VolleyHttpUtil.sendPostRequest(context, className, preurl,
                "【首页】第四步_获取首页顶部选择的考试及科目", map, response ->
                        handleInterestExamResponse(tag, response)
               , error ->onInterestExamError(error));
    }

    /**
     * Parses the interest-exam reply. A non-zero errcode only dismisses the loading indicator,
     * with no toast, and the bar is not built.
     */
    private void handleInterestExamResponse(final int tag, String responseData) {
        dismissDialogs();
        JSONObject json;
        try {
            json = new JSONObject(responseData);
            int errcode = json.optInt("errcode");
            if (errcode == 0) {
                // For the course whose id equals the stored firstCourse id, isMember "1" sets
                // App.forceUpdate true and App.lastError to that id; any other isMember value
                // clears both, and a missing isMember leaves them unchanged.
                JSONArray furtherstudy = json.optJSONArray("courseList");
                if (furtherstudy.length() > 0) {
                    for (int i = 0; i < furtherstudy.length(); i++) {
                        JSONObject picarr = furtherstudy.getJSONObject(i);
                        String courseId = picarr.optString("id");
                        if (App.loadSelectedCategory().firstCourse != null) {
                            if (!TextUtils.isEmpty(App.loadSelectedCategory().firstCourse.getId())) {
                                if (courseId.equals(App.loadSelectedCategory().firstCourse.getId())) {
                                    if (picarr.has("isMember")) {
                                        if (picarr.optString("isMember").equals("1")) {
                                            App.forceUpdate = true;
                                            App.lastError = courseId;
                                        } else {
                                            App.forceUpdate = false;
                                            App.lastError = "";
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // The interestExam object becomes the new category, and isShowUnit is copied from
                // the top level (optInt gives 0 when it is missing).
                JSONObject data = json.optJSONObject("interestExam");
                homeSelectCourse = new Gson().fromJson(data.toString(), HomeSelectCourse.class);
                homeSelectCourse.setIsShowUnit(json.optInt("isShowUnit"));
                JSONArray arrmainmenu = json.optJSONArray("appTabbarList");
                // The bar list is replaced only by a non-empty appTabbarList; otherwise the bar
                // list inside interestExam is kept.
                if (arrmainmenu != null && arrmainmenu.length() > 0) {
                    mainBarList.clear();
                    for (int j = 0; j < arrmainmenu.length(); j++) {
                        MainBarList bean = new Gson().fromJson(arrmainmenu.opt(j).toString(),
                                MainBarList.class);
                        mainBarList.add(bean);
                    }
                    homeSelectCourse.setAppTabbarList(mainBarList);
                }
                // Posting to the handler defers showTab until after this network callback returns.
                messageHandler.post(() -> onInterestExamLoaded(tag)); // 在主线程中处理结果
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onInterestExamError(VolleyError error) {
        dismissDialogs();
        showToast(R.string.network_error);
    }

    private void onInterestExamLoaded(int tag) {
        showTab(tag);
    }

    /**
     * Shows tab id in main_content_fl. A pending App.pendingTab overrides id, and 9528 then maps
     * to 5; e.g. pendingTab 9528 turns id 9528 into 5. Nothing happens unless some bar entry's
     * type equals the final id, and in that case pendingTab is kept for a later call.
     */
    public void switchTab(int id) {
        if (App.pendingTab != -1) {
            id = App.pendingTab;
        }
        if (App.pendingTab == 9528) {
            id = 5;
        }
        boolean noData = false;
        // Despite its name, the flag becomes true when a bar entry with this type exists.
        for (int i = 0; i < mainBarList.size(); i++) {
            if (mainBarList.get(i).getType().equals(String.valueOf(id))) {
                noData = true;
                break;
            }
        }

        if (noData) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Each branch records App.currentTab and replaces the content with a new fragment
            // instance, so no fragment state carries over between switches.
            if (id == 1) {
                App.currentTab = 1;
                Bundle bundle = new Bundle();
                bundle.putString("courseListBean",new Gson().toJson(selectedCourseBean));
                // homeFragment is built and stored even when one of the other two fragments is
                // shown instead.
                homeFragment = new HomeFragmentNew();
                homeFragment.setArguments(bundle);

                // The category's study type and id choose between three fragments for tab 1.
                if (App.loadSelectedCategory().homeSelectCourse.getCategoryStudyType() == 1) {
                    EducationFragment educationFragment = new EducationFragment();
                    fragmentTransaction.replace(R.id.main_content_fl, educationFragment);
                } else if (String.valueOf(App.loadSelectedCategory().homeSelectCourse.getCategoryId()).equals("1424")) {
                    OptimalFragment optimalFragment = new OptimalFragment();
                    fragmentTransaction.replace(R.id.main_content_fl, optimalFragment);
                } else {
                    fragmentTransaction.replace(R.id.main_content_fl, homeFragment);
                }
            } else if (id == 2) {
                App.currentTab = 2;
                classFragment = new ClassFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("isClass", getIntent().getIntExtra("isClass", 0));
                classFragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.main_content_fl, classFragment);
            } else if (id == 3) {
                // Tab 3 opens a separate screen and leaves App.currentTab and the content area
                // unchanged.
                Intent vipIntent = new Intent(MainActivity.this, FreeCollarActivity.class);
                vipIntent.putExtra("categoryId", homeSelectCourse.getCategoryId());
                startActivity(vipIntent);
            } else if (id == 4) {
                App.currentTab = 4;
                Bundle args = new Bundle();
                // pendingCourseId is used once and reset to -1.
                if (App.pendingCourseId != -1) {
                    args.putInt("courseId", App.pendingCourseId);
                    App.pendingCourseId = -1;
                }
                // The title comes from the bar entry of type 4, or falls back to the default
                // string when there is none; tab 10 below uses the same lookup.
                String mMainBarName = "购买";
                if (mainBarList != null && mainBarList.size() > 0) {
                    for (int i = 0; i < mainBarList.size(); i++) {
                        if (String.valueOf(4).equals(mainBarList.get(i).getType())) {
                            mMainBarName = mainBarList.get(i).getTitle();
                            break;
                        }
                    }
                }

                args.putString("title", mMainBarName);
                featuredFragment = new FeaturedCourseFragment();
                featuredFragment.setArguments(args);
                fragmentTransaction.replace(R.id.main_content_fl, featuredFragment);
            } else if (id == 5) {
                App.currentTab = 5;
                myClassFragment = new MyClassFragment();
                fragmentTransaction.replace(R.id.main_content_fl, myClassFragment);
            } else if (id == 6) {
                App.currentTab = 6;
                myFragment = new BkktMyFragment();
                fragmentTransaction.replace(R.id.main_content_fl, myFragment);
            } else if (id == 7) {
                App.currentTab = 7;
                fragmentTransaction.replace(R.id.main_content_fl, new LiveFragmentNew());
            } else if (id == 8) {
                App.currentTab = 8;
                MyQuestionsFragment myQuestionsFragment = MyQuestionsFragment.newInstance(false);
                fragmentTransaction.replace(R.id.main_content_fl, myQuestionsFragment);
            }
            else if (id == 9) {
                App.currentTab = 9;
                PublicClassFragment fragment = new PublicClassFragment();
                fragmentTransaction.replace(R.id.main_content_fl, fragment);
            } else if (id == 10) {
                App.currentTab = 10;
                Bundle args = new Bundle();
                if (App.pendingCourseId != -1) {
                    args.putInt("courseId", App.pendingCourseId);
                    App.pendingCourseId = -1;
                }
                String mMainBarName = "购买";
                if (mainBarList != null && mainBarList.size() > 0) {
                    for (int i = 0; i < mainBarList.size(); i++) {
                        if (String.valueOf(4).equals(mainBarList.get(i).getType())) {
                            mMainBarName = mainBarList.get(i).getTitle();
                            break;
                        }
                    }
                }

                args.putString("title", mMainBarName);
                featuredFragment = new FeaturedCourseFragment();
                featuredFragment.setArguments(args);
                fragmentTransaction.replace(R.id.main_content_fl, featuredFragment);
            } else if (id == 11) {
                App.currentTab = 11;
                Bundle args = new Bundle();
                // Tabs 11 and 12 pass pendingCourseId as is, possibly -1, and do not reset it.
                args.putInt("courseId", App.pendingCourseId);
                args.putString("categoryId", String.valueOf(App.loadSelectedCategory().homeSelectCourse.getCategoryId()));

                Fragment fragment = new ClassFragment();
                fragment.setArguments(args);
                fragmentTransaction.replace(R.id.main_content_fl, fragment);
            } else if (id == 12) {
                App.currentTab = 12;
                Bundle args = new Bundle();
                args.putInt("courseId", App.pendingCourseId);
                args.putString("categoryId", String.valueOf(App.loadSelectedCategory().homeSelectCourse.getCategoryId()));

                Fragment fragment = new QuestionBankCourseFragment();
                fragment.setArguments(args);
                fragmentTransaction.replace(R.id.main_content_fl, fragment);
            } else if (id == 13) {
                App.currentTab = 13;
                Bundle args = new Bundle();
                args.putString("categoryId", String.valueOf(App.loadSelectedCategory().homeSelectCourse.getCategoryId()));

                Fragment fragment = new LiveFragmentNew();
                fragment.setArguments(args);
                fragmentTransaction.replace(R.id.main_content_fl, fragment);
            } else if (id == 16) {
                App.currentTab = 16;
                CourseFragment courseFragment = new CourseFragment();
                fragmentTransaction.replace(R.id.main_content_fl,courseFragment);
            } else if (id == 17) {
                App.currentTab = 17;
                studyFragment = new StudyNewFragment();
                fragmentTransaction.replace(R.id.main_content_fl, studyFragment);
            }

            // commit() schedules the replacement, so the new fragment is not attached yet when
            // this method returns.
            fragmentTransaction.commit();

            // Rebuilds the bar with the raw pendingTab value before resetting it; a 9528 request
            // therefore builds the bar with tag 9528 while tab 5 is shown.
            if (App.pendingTab != -1) {
                setupMainBarDefault(App.pendingTab);
                App.pendingTab = -1;
            }
        }
    }

    /**
     * 弹框提示开启通知权限，并同步通知权限的状态
     */
    public void showNotificationDialog() {
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            // The title feature has to be requested before setContentView, which happens at the
            // end of this method.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_notification_msg, null);
        view.findViewById(R.id.close_iv).setOnClickListener(v -> {
            dialog.dismiss();
            SettingsManager.getInstance().onNotificationDialogClosed(context);
        });
        View okView = view.findViewById(R.id.btn_go);
        okView.setSelected(true);
        okView.setOnClickListener(v -> {
            dialog.dismiss();
            Intent intent = new Intent();
            // Opens the app's own notification settings page; NEW_TASK puts it in its own task.
            intent.setAction(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, getPackageName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });

        PrefsStore prefsStore = new PrefsStore(context, null, 0);
        String state = prefsStore.getString("isOpenNoticeAuthority", "");
        // Example: notifications on and stored "0" reports "1"; notifications off and stored "1"
        // reports "0". An empty stored state with notifications on falls to the else branch and
        // reports nothing. A report needs homeFragment to be non-null.
        if (isNotificationEnabled(MainActivity.this) && !TextUtils.isEmpty(state)) {
            if ("0".equals(state)) {
                homeFragment.updateNoticeAuthority("1");
            }
        } else {
            if ("1".equals(state)) {
                homeFragment.updateNoticeAuthority("0");
            }
        }
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Creates a placeholder category with template 0 when none is loaded, so callers get a number
     * instead of a NullPointerException; template 0 takes the server-bar branch of
     * applyHomeSelectCourse.
     */
    public int getTemplateId() {
        if (homeSelectCourse == null) {
            homeSelectCourse = new HomeSelectCourse();
            homeSelectCourse.setTemplateId(0);
        }
        return homeSelectCourse.getTemplateId();
    }

    /**
     * Builds the bottom bar from the template id and selects the starting tab and course. tag 1
     * means the first bar entry. A tag other than 9528 not found in the bar also falls back to the first entry.
     * The list argument is a course id, and "0" or empty means the first course.
     */
    public final void applyHomeSelectCourse(int tag, String list) {
        // Needs a loaded category with at least one course; otherwise it logs and opens
        // SelectExaminActivity.
        if (homeSelectCourse != null && !EmptyUtils.isEmpty2(homeSelectCourse.getCourseList())) {
            int id = getTemplateId();
            // Templates 1, 3 and 4 use fixed local bars; every other template takes the bar list
            // from the category data.
            switch (id) {
                case 1:
                    mainBarList.clear();
                    mainBarList.add(new MainBarList(R.drawable.main_homebar_selector1,
                            "学习", 1));
                    mainBarList.add(new MainBarList(R.drawable.main_icon_study_selector1,
                            "精选", 4));
                    mainBarList.add(new MainBarList(R.drawable.main_mybar_selector1,
                            "我的", 6));
                    break;
                case 3:
                    mainBarList.clear();
                    mainBarList.add(new MainBarList(R.drawable.main_icon_find_selector,
                            "发现", 1));
                    mainBarList.add(new MainBarList(R.drawable.main_icon_study_selector,
                            "学习", 15));
                    mainBarList.add(new MainBarList(R.drawable.main_icon_hot_sale_selector,
                            "热卖", 4));
                    mainBarList.add(new MainBarList(R.drawable.main_icon_my_selector,
                            "我的", 6));
                    break;
                case 4:
                    mainBarList.clear();
                    mainBarList.add(new MainBarList(R.drawable.main_homebar_selector3,
                            "首页", 1));
                    mainBarList.add(new MainBarList(R.drawable.main_icon_tiku_selector,
                            "题库", 19));
                    mainBarList.add(new MainBarList(R.drawable.main_mybar_selector3,
                            "我的", 6));
                    break;
                default:
                    mainBarList = homeSelectCourse.getAppTabbarList();
                    for (int i = 0; mainBarList != null && i < mainBarList.size(); i++) {
                        if (Integer.parseInt(mainBarList.get(i).getType()) == 1) {
                            mainBarList.get(i).setSelectorIconId(R.drawable.main_homebar_selector);
                        } else if (Integer.parseInt(mainBarList.get(i).getType()) == 16) {
                            mainBarList.get(i).setSelectorIconId(R.drawable.main_homebar_selector_class_new);
                        } else if (Integer.parseInt(mainBarList.get(i).getType()) == 17) {
                            mainBarList.get(i).setSelectorIconId(R.drawable.main_homebar_selector_study_new);
                        } else if (Integer.parseInt(mainBarList.get(i).getType()) == 6) {
                            mainBarList.get(i).setSelectorIconId(R.drawable.main_mybar_selector);
                        }
                    }
                    break;
            }
            // A null bar list retries the whole server request with tag 1, at most twice, then
            // shows an error toast; it returns before any course is selected.
            if (mainBarList == null) {
                if (retryCount < 2) {
                    requestInterestExam(1);
                    retryCount++;
                } else {
                    showToast(R.string.unknown_error);
                }
                return;
            }
            if (mainBarList.size() > 0) {
                // Example with bar types [1,4,6]: tag 1 becomes 1, tag 4 breaks at index 1 and
                // stays 4, tag 5 runs to the last index, gets flagged and becomes 1. Breaking
                // before the last-index check keeps a match on the final entry from being flagged.
                if (tag == 1) {
                    tag = Integer.parseInt(mainBarList.get(0).getType());
                } else {
                    boolean noData = false;
                    for (int i = 0; i < mainBarList.size(); i++) {
                        if (tag == Integer.parseInt(mainBarList.get(i).getType())) {
                            break;
                        }
                        if (i == mainBarList.size() - 1) {
                            noData = true;
                        }
                    }
                    if (noData && tag != 9528) {
                        tag = Integer.parseInt(mainBarList.get(0).getType());
                    }
                }
                setupMainBarDefault(tag);
            } else {
                // An empty bar only shows a toast, and course selection still goes on.
                showToast(R.string.unknown_error);
            }
            App.loadSelectedCategory().homeSelectCourse = homeSelectCourse;
            courseList = App.loadSelectedCategory().homeSelectCourse.getCourseList();

            int courseIndex = 0;
            // A course id of "0" or empty, or an id not in the list, selects index 0; e.g. ids
            // [a,b,c] with list "b" select index 1.
            if (!"0".equals(list) && !TextUtils.isEmpty(list)) {
                for (int i = 0; i < courseList.size(); i++) {
                    if (list.equals(courseList.get(i).getId())) {
                        courseIndex = i;
                        break;
                    }
                }
            }
            // Safe to index because the check at the top guarantees a non-empty course list.
            selectedCourseBean = courseList.get(courseIndex);
            App.loadSelectedCategory().firstCourse = selectedCourseBean;
            String userSettingsKey = "user_" + App.loadAccount(context).getUid();
            PrefsStore userSettings = new PrefsStore(context, userSettingsKey, 0);
            String defaultCourseJson = userSettings.getString("default_course", null);
            // A saved default course overrides that choice if its id is still in the list, except
            // for tag 9528. The stored object is used rather than the list's instance.
            if (!TextUtils.isEmpty(defaultCourseJson) && tag != 9528) {
                HomeSelectCourse.CourseListBean defaultCourse = new Gson()
                        .fromJson(defaultCourseJson, HomeSelectCourse.CourseListBean.class);
                // 确保默认课程存在于课程列表中
                for (HomeSelectCourse.CourseListBean bean : homeSelectCourse.getCourseList()) {
                    if (bean.getId().equals(defaultCourse.getId())) {
                        App.loadSelectedCategory().firstCourse = defaultCourse;
                        selectedCourseBean = defaultCourse;
                        break;
                    }
                }
            }

            // Each listed tag forwards itself. Any other tag, such as 3, opens tab 1, except 9528,
            // which opens tab 5.
            switch (tag) {
                case 1:
                    switchTab(1);
                    break;
                case 2:
                    switchTab(2);
                    break;
                case 4:
                    switchTab(4);
                    break;
                case 5:
                    switchTab(5);
                    break;
                case 6:
                    switchTab(6);
                    break;
                case 7:
                    switchTab(7);
                    break;
                case 8:
                    switchTab(8);
                    break;
                case 9:
                    switchTab(9);
                    break;
                case 10:
                    switchTab(10);
                    break;
                case 11:
                    switchTab(11);
                    break;
                case 12:
                    switchTab(12);
                    break;
                case 13:
                    switchTab(13);
                    break;
                case 16:
                    switchTab(16);
                    break;
                case 15:
                    switchTab(15);
                    break;
                case 17:
                    switchTab(17);
                    break;
                case 19:
                    switchTab(19);
                    break;
                default:
                    if (tag == 9528) {
                        switchTab(5);
                    } else {
                        switchTab(1);
                    }
                    break;
            }
            // Runs after the tab is set up, so a deferred jump opens on top of the built main
            // screen.
            handlePendingJump();
        } else {
            AppLog.logError("VolleyHttpUtil", "-----------homeSelectCourse is null or homeSelectCourse.getCourseList() is null");
            startActivity(new Intent(context, SelectExaminActivity.class));
        }
    }

    /**
     * 存在待处理的跳转参数且已登录时，跳转到目标页面并清除待跳转标记
     */
    public final void handlePendingJump() {
        if (!SettingsManager.getInstance().hasPendingJump(this)) {
            return;
        }
        PrefsStore prefsStore = new PrefsStore(context, null, 0);
        if (!prefsStore.getBoolean("login_state", false)) {
            return;
        }

        if (App.skipPendingJump) {
            return;
        }

        JumpParam jumpParam = SettingsManager.getInstance().getJumpParam(context);
        if (jumpParam != null) {
            SettingsManager.getInstance().setHasPendingJump(context, false);
            JumpUtil.getInstance().jump(context, jumpParam);
        }
    }

    /**
     * Builds the bar with one grid column per entry and selects tag. It needs homeSelectCourse to
     * be non-null, because it starts the red-dot request for the category.
     */
    public void setupMainBar(int tag, boolean useIcons, boolean useNewIcons) {
        if (mainBarList != null && mainBarList.size() > 0) {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, mainBarList.size());
            mainBarRecycler.setLayoutManager(gridLayoutManager);
            RecyclerView.RecycledViewPool recycledViewPool = mainBarRecycler.getRecycledViewPool();
            // Keeps up to 10 spare views of view type 0 in the pool.
            recycledViewPool.setMaxRecycledViews(0, 10);
            mainBarRecycler.setRecycledViewPool(recycledViewPool);

            // The adapter is static, so getMainBarAdapter and handleRedDotResponse reach the
            // latest one.
            mainBarAdapter = new MainBarAdapter(tag, context, mainBarList, getTemplateId(), useIcons, useNewIcons);
            mainBarRecycler.setAdapter(mainBarAdapter);
            requestRedDot(String.valueOf(homeSelectCourse.getCategoryId()), "8");
            mainBarAdapter.setListener(new MainBarAdapter.OnMainBarClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // A tap on the tab already shown does nothing; any other tap marks it
                    // selected, then switches.
                    if (App.currentTab != Integer.valueOf(mainBarList.get(position).getType())) {
                        mainBarAdapter.setSelectedType(Integer.valueOf(mainBarList.get(position).getType()));
                        switchTab(Integer.valueOf(mainBarList.get(position).getType()));
                    }
                }

                @Override
                public void onHeadClick(View view) {
                    // A tap on the head scrolls the current fragment's home_scrollview back to the
                    // top.
                    ScrollView scrollView = (MyScrollView)
                            getSupportFragmentManager().findFragmentById(R.id.main_content_fl)
                                    .getView().findViewById(R.id.home_scrollview);
                    if (scrollView != null) {
                        scrollView.fullScroll(ScrollView.FOCUS_UP);
                    }
                }
            });
        } else {
            showToast(R.string.unknown_error);
        }
    }

    @Override
    public void onBackPressed() {
        // While the filter panel is open, back only closes it.
        if (isScreeningShown) {
            hideScreening();
            isScreeningShown = false;
        } else {
            // Example: a press at t shows the hint; another at t+1500 exits, while one at t+2500
            // shows the hint again and restarts the window.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                CustomToast.makeToast(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                // Exit finishes this screen and all other tracked activities, then ends the
                // process through AppKiller.
                SettingsManager.getInstance().onAppExit(context);
                super.onBackPressed();
                App.finishAllActivities();
                AppKiller.killApp();
            }
        }
    }

    /**
     * Binds the filter panel views and their buttons. The panel callbacks call studyFragment, so
     * they need tab 17 to have been built.
     */
    public final void initViews() {
        mainBarRecycler = (RecyclerView) findViewById(R.id.mainbar_rv);
        mainContentLayout = (FrameLayout) findViewById(R.id.main_content_fl);
        screeningLayout = (LinearLayout) findViewById(R.id.id_ll_screening);
        screeningList = (ListView) findViewById(R.id.id_screening);
        screeningPanel = (RelativeLayout) findViewById(R.id.id_rl_choose);

        screeningAdapter = new ScreeningAdapter(this, new ScreeningAdapter.OnScreenSelectListener() {
            @Override
            public void onScreenSelected(int groupPosition, String valId) {
                // Each selection is handed to the study fragment at once; the list only reloads on
                // commit.
                studyFragment.setFilterValue(groupPosition, valId);
            }
        });
        screeningList.setAdapter(screeningAdapter);

        findViewById(R.id.id_tv_reset).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                hideScreening();
                isScreeningShown = false;
            }
        });

        findViewById(R.id.id_view_cancel).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                hideScreening();
                isScreeningShown = false;
            }
        });
        // 提交筛选属性
        findViewById(R.id.id_tv_commit).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Commit reloads the study list with the chosen filters, then closes the panel.
                studyFragment.reload();
                hideScreening();
                isScreeningShown = false;
            }
        });
        //重置筛选属性
        findViewById(R.id.id_tv_reset).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Reset clears the fragment's filters, then closes the panel without a reload.
                studyFragment.resetFilters();
                hideScreening();
                isScreeningShown = false;
            }
        });

        screeningPanel.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                //防止穿透触发事件
            }
        });
    }

    // 关闭筛选属性列表
    public final void hideScreening() {
        // Slides the panel 800 px to the right over 300 ms and hides the whole filter layout when
        // the animation ends. Callers reset isScreeningShown themselves.
        AnimationSet animationSet = new AnimationSet(true);
        // 设置动画侦听器
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                screeningLayout.setVisibility(View.GONE);
            }
        });
        // panel view右侧消失
        TranslateAnimation animation = new TranslateAnimation(0.0f,
                800.0f, 0.0f, 0.0f);
        animation.setDuration(300);
        animationSet.addAnimation(animation);
        screeningPanel.startAnimation(animationSet);
    }

    // 显示筛选属性
    public final void showScreening() {
        // Slides the panel in from 800 px to the right over 300 ms. It does not change visibility,
        // so showScreeningList makes the layout visible first.
        AnimationSet animationSet = new AnimationSet(true);
        // screeningPanel在右侧出现
        TranslateAnimation animation = new TranslateAnimation(800.0f,
                0.0f, 0.0f, 0.0f);
        animation.setDuration(300);
        animationSet.addAnimation(animation);
        screeningPanel.startAnimation(animationSet);
    }

    public void showScreeningList(List<ScreeningData> screeningData) {
        // Makes the layout visible before the slide-in starts, so the animation can be seen.
        screeningLayout.setVisibility(View.VISIBLE);
        showScreening();
        isScreeningShown = true;
        setScreeningList(screeningData);
    }

    public void setScreeningList(List<ScreeningData> screeningData) {
        // Replaces the adapter's data without touching panel visibility.
        screeningAdapter.setScreeningList(screeningData);
    }


    @Override
    public void onClick(View v) {
        // Only main_mybar_ll is handled, and it switches to tab 6.
        if (v.getId() == R.id.main_mybar_ll) {
            this.switchTab(6);
        }
    }

    /**
     * 监听手机是否允许接收通知权限
     *
     * @param context 上下文
     * @return 通知开关状态
     */
    public boolean isNotificationEnabled(Context context) {
        // Returns false if the system check throws.
        boolean areNotificationsEnabled = false;
        try {
            areNotificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return areNotificationsEnabled;
    }

    public static void onAddAdError(Context context, VolleyError error) {
        // Shows the network-error toast whenever an ad event fails to post.
        Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns the title's flag and clears it. Example: the first call for "首页" returns true and
     * stores false, and the next returns false until App.resetAdFlags sets every flag back to true
     * before the read. Titles not in the map return false and change nothing.
     */
    public static boolean shouldShowAd(String tabName) {
        if (adShownMap.containsKey(tabName)) {
            if (App.resetAdFlags) {
                for (String key : adShownMap.keySet()) {
                    adShownMap.put(key, true);
                }
                App.resetAdFlags = false;
            }
            for (String key : adShownMap.keySet()) {
                if (key.equals(tabName)) {
                    boolean prev = adShownMap.get(key);
                    adShownMap.put(key, false);
                    return prev;
                }
            }
        }
        return false;
    }

    public static void onAdListError(Context context, VolleyError error) {
        // When offline, ad failures are silent.
        if (!App.isOffline) {
            Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
        }
    }

    public MainBarAdapter getMainBarAdapter() {
        return mainBarAdapter;
    }

    public final void showTab(int tag) {
        // A course id of "0" selects the first course, unless a saved default course applies.
        applyHomeSelectCourse(tag, "0");
    }

    public void setupMainBarDefault(int tag) {
        // Both icon flags off; setupMainBar is always called with false, false from this method.
        setupMainBar(tag, false, false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isResumed = false;
        instance = null;
        App.loadSelectedCategory().stopSessionRefresh();
        App.loadSelectedCategory().releaseChatHelper();
        hideAndUnbind();
        App.loadSelectedCategory().stopPlayerService();
    }

    @Override
    public void onResume() {
        // Applies a tab requested while away. 9527 asks the server about the class module of the
        // bought category and leaves pendingTab for the reply to reset; 9528 is left for
        // showTab(9528) in onNewIntent; any other value switches, then is reset even if no bar
        // entry matched.
        super.onResume();
        isResumed = true;
        if (App.pendingTab != -1) {
            if (App.pendingTab == 9527) {
                if (App.loadSelectedCategory().buyedCategory != null && App.loadSelectedCategory().buyedCategory.getCategoryId() != null) {
                    requestClassTabbar(App.loadSelectedCategory().buyedCategory.getCategoryId());
                }
            } else {
                if (App.pendingTab == 9528) {
                    return;
                }
                switchTab(App.pendingTab);
                App.pendingTab = -1;
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // getIntent() still returns the original launch intent, since setIntent is not called, so
        // switchTab's isClass extra comes from the first launch.
        super.onNewIntent(intent);
        int showTag = intent.getIntExtra("showtag", 1);
        if (intent.getStringExtra("homeSelectCourse") != null) {
            if (!intent.getStringExtra("homeSelectCourse").isEmpty()) {
                homeSelectCourse = new Gson().fromJson(intent.getStringExtra("homeSelectCourse"), HomeSelectCourse.class);
            }
        }
        categoryId = intent.getStringExtra("categoryId");
        courseId = intent.getStringExtra("courseId");

        // A category id reloads its courses through the 0x720 path, using the new showTag once
        // they arrive.
        if (!TextUtils.isEmpty(categoryId)) {
            pendingShowTag = showTag;
            SelectSubjectActivity.loadCourses(context, messageHandler, categoryId);
        } else {
            if (App.pendingTab == 9528) {
                // applyHomeSelectCourse keeps 9528 even when no bar entry matches and opens tab 5
                // for it.
                showTab(9528);
            } else {
                showTab(showTag); // 根据显示标志加载相应的Fragment
            }
        }
    }

}
