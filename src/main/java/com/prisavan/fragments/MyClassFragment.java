/*
 * Drives a class dashboard screen that loads the user's purchased exam categories, the courses of
 * the chosen category, the user's access state for the chosen course and that course's study data,
 * then routes taps to the matching study screens. The chain runs as network callbacks: a
 * category-list request (code 777, or 10086 when App.pendingCategory is set) leads to
 * requestExamCourses, then onCourseListLoaded, then checkUserPower (code 38184), then
 * handleStateChange, and only for state "2" on to requestClassPageData, onClassDataLoaded and
 * requestLiveList (code 4872). The selected category and course live both in fields here and in
 * App.loadSelectedCategory(), and App.pendingCategory and App.pendingCourseTitle carry a requested
 * selection in from other screens. onResume restarts the chain each time the fragment is shown.
 */
package com.prisavan.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.BaseApiActivity;
import com.prisavan.activities.DailyPracticeAct;
import com.prisavan.activities.LiveLearningActivity;
import com.prisavan.activities.LiveOrVideoCountActivity;
import com.prisavan.activities.LivePreviewAct;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.MyOrderActivity;
import com.prisavan.activities.MyVIPCourseActivity;
import com.prisavan.activities.PerformanceReportAct;
import com.prisavan.activities.QuizActivity;
import com.prisavan.activities.SignAnAgreementActivity;
import com.prisavan.activities.SignInActivity;
import com.prisavan.activities.StudyHistoryActivity;
import com.prisavan.activities.SubmitRestudyInfoActivity;
import com.prisavan.activities.TestBaseManagementActivity;
import com.prisavan.activities.VIPCoursesActivity;
import com.prisavan.activities.VideoLearningActivity;
import com.prisavan.bean.BuyedCategory;
import com.prisavan.bean.BuyedCategory.ListBean;
import com.prisavan.bean.CourseData;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.LiveListData;
import com.prisavan.view.MyListView;
import com.prisavan.view.RedPointTextView;
import com.prisavan.view.VpSwipeRefreshLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.LiveListAdapter4;
import cn.talnono.R;
import app.ui.DropMorePopup;
import app.util.AppLog;
import app.util.AppUtils;
import app.util.DebouncedClickListener;
import app.util.LiveRoomLoader;
import app.util.PrefsStore;
import app.util.VolleyHttpUtil;

public class MyClassFragment extends BaseFragmentNew implements View.OnClickListener {
    /**
     * Static, so each new onCreateView overwrites it for every instance; it is the host used for
     * most Intents in click handlers.
     */
    public static MainActivity mainActivity;
    /**
     * Per-user preferences; "default_exam" holds the last selected category as Gson JSON, with "0"
     * read back as the no-cache marker.
     */
    public PrefsStore prefs;
    /**
     * Set only for the final-payment prompt (courseStateCode 13) and kept so the dialog object
     * stays reachable after show().
     */
    public Dialog payDialog;

    public View rootView;
    public RelativeLayout titleBar;//标题栏
    public TextView titleBarName;//标题栏文字
    public TextView correctRateCountTv;
    public TextView correctRateTv;
    public TextView shuatiNumTv;
    public TextView liveCountTv;
    public TextView vodCountTv;
    public TextView liveTimeTv;
    public TextView vodTimeTv;
    public LiveListAdapter4 liveAdapter;
    public LiveListData liveListData;

    public TextView myClassNameTv;//没有购买班级的标题
    /**
     * Callback target for the dialog's leave button; the View argument exists only to fit the
     * click lambda.
     */
    public static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Callback target for the dialog's confirm button; a null listener makes the tap do nothing,
     * and the dialog is not dismissed here.
     */
    public static void onDialogConfirm(OnConfirmListener onConfirmListener, View v) {
        if (onConfirmListener != null) {
            onConfirmListener.onConfirm();
        }
    }

    public TabLayout
            tabLayout;//课程切换TabLayout
    public LinearLayout tabContainer;//TabLayout容器（可GONE隐藏）
    public TextView courseTextTv;//课程状态提示文字
    public LinearLayout livePreviewLayout;//直播预习layout
    public RedPointTextView livePreviewText;//直播预习文字
    public RedPointTextView dailyPracticeText;// 每日一练文字前的小红点
    public RedPointTextView dailyClockText;// 每日打卡文字前的小红点
    public LinearLayout correctRateLayout;//正确率layout
    public LinearLayout myQuestLayout;//我要做题layout
    public TextView myQuestTv;//我要做题标题
    public LinearLayout liveStudyLayout;//直播学习layout
    public LinearLayout videoStudyLayout;//录播学习layout
    public LinearLayout doExerciseLayout;//做题layout
    public RelativeLayout liveEmptyView;//直播课列表为空的layout
    public TextView oddDaysTv;
    public Button studentAnalysisBtn;//学情分析button
    public RelativeLayout noBuyClassLayout;//暂无购买班级的iv和文字rl
    public RelativeLayout noBuyCourseLayout;//暂无购买课程  tv
    public TextView gotoBuyClassBtn;//前往购买班级按钮
    public TextView gotoBuyCourseTv;//前往购买课程按钮
    public MyListView liveListView;
    /**
     * Set from isSignAgreetment in the class page data; while true, onClick sends every tap except
     * the title to the agreement screen.
     */
    public boolean signAgreementRequired = false;//是否需要先签署协议
    public RelativeLayout brushQuesContainer;// 刷题容器（可GONE隐藏）
    public RelativeLayout videoContainer;//录播学习容器（可GONE隐藏）
    public RelativeLayout quizContainer;//QA容器（可GONE隐藏）
    public RelativeLayout dailyPracticeContainer;//每日一练容器（可GONE隐藏）
    public RelativeLayout signInContainer;// 签到容器（可GONE隐藏）

    public VpSwipeRefreshLayout swipeRefresh;
    public TextView noNetworkRefreshTv;
    public RelativeLayout networkLayout;

    public LinearLayout signInLayout;//签到布局
    public LinearLayout dailyPracticeLayout;//每日一练布局
    /**
     * restudyMark, restudyId and restudyState are copied from the checkUserPower response when
     * present and read by the "apply to restudy" branch of onClick.
     */
    public String restudyMark;
    public String restudyId;
    public String restudyState;
    /**
     * Raw "state" string from checkUserPower; handleStateChange maps it onto courseStateCode and
     * the blocking layout.
     */
    public String courseState = "";//课程状态
    /**
     * Time in milliseconds of the last status message; handleStateChange skips text updates within
     * 2000 ms of it.
     */
    public long lastToastTime = 0L;//上次提示时间
    /**
     * Mapping done in handleStateChange: state "0" and "3" give 0, "1" gives 3, "4" gives 1, "5"
     * gives 2, "13" gives 13; state "2" and unknown states leave the previous value in place.
     */
    public int courseStateCode = 0;//课程状态的逻辑判断字段，取值：0,前往购买课程，1,申请重学，2,申请解冻，3，申请签合同,13,去支付尾款


    /**
     * Last parsed category-list response; showCategoryPopup reads its list, and the 777 and 10086
     * handlers reuse the previous value when errcode is not 0.
     */
    public BuyedCategory buyedCategory;
    /**
     * Position of the last selected tab, written by onTabSelected; nothing in this class reads it
     * back.
     */
    public int tabIndex = 0;
    //当前考试下的课程列表
    public List<HomeSelectCourse.CourseListBean> courseList = new ArrayList<>();
    /**
     * Course chosen in the tabs; onClick does nothing while it is null, and most launched screens
     * receive its id.
     */
    public HomeSelectCourse.CourseListBean selectedCourse;
    /**
     * Category whose courses are shown; it can come from the purchased list, the "default_exam"
     * cache, App.pendingCategory or a fallback built in onClick.
     */
    public ListBean selectedCategory;
    public String examTitle = "";

    //累计刷题数量
    public TextView brushNumTv;

    /**
     * Category id of the last course-list request; requestExamCourses returns early when asked for
     * the same id again, so a resume does not reload the same course list.
     */
    public String currentExamId;

    /**
     * courseId and categoryId hold the arguments of the latest checkUserPower call;
     * handleStateChange and the restudy and agreement actions reuse them.
     */
    public String courseId;
    public String categoryId;

    /**
     * The root is inflated without a parent, so any layout params on the layout's root are
     * ignored. The prefs file name includes the account uid, so each account keeps its own cached
     * category. Views must be bound in initViews before initListeners registers handlers on them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_myclass_fragment_layout, null);
        mainActivity = (MainActivity) getActivity();
        prefs = new PrefsStore(context, "user_" + App.loadAccount(mainActivity).getUid(), Context.MODE_PRIVATE);
        initViews();
        initListeners();
        return rootView;
    }


    /**
     * A business error shows the no-network layout (false means visible in
     * setNetworkLayoutVisible) and clears the loading indicator.
     */
    @Override
    public void onBusinessError(int requestCode) {
        super.onBusinessError(requestCode);
        setNetworkLayoutVisible(false);
        dismissLoading();
    }

    @Override
    public void onRequestFailed(int reqType) {
        dismissLoading();
    }

    /**
     * Reloads categories on every resume and, when a course and category are already chosen, also
     * rechecks access straight away so state changes made on other screens show up.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshCategoryData();
        if (selectedCourse != null && selectedCategory != null) {
            checkUserPower(selectedCourse.getId(), selectedCategory.getCategoryId());
        }
    }

    /**
     * With a pending category from elsewhere, the full-list request (10086) is used and
     * selectedCategory is set at once; the response then checks that the pending category is
     * really purchased. Otherwise the normal request (777) picks the category from the cache or
     * the first purchased item.
     */
    public final void refreshCategoryData() {
        // 刷新当前分类的信息
        if (App.pendingCategory != null) {
            requestPurchasedCategoriesAll();
            selectedCategory = App.pendingCategory;
        } else {
            requestPurchasedCategories();
        }
    }

    //初始化点击事件
    public final void initListeners() {
        dailyPracticeLayout.setOnClickListener(this);
        signInLayout.setOnClickListener(this);
        videoStudyLayout.setOnClickListener(this);
        doExerciseLayout.setOnClickListener(this);
        liveCountTv.setOnClickListener(this);
        vodCountTv.setOnClickListener(this);
        shuatiNumTv.setOnClickListener(this);
        titleBarName.setOnClickListener(this);
        // CateID is taken from selectedCategory when it has an id, else from App's
        // homeSelectCourse, else an empty string; the same fallback appears in the goto_buycourse
        // branch of onClick.
        gotoBuyClassBtn.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                Intent buyIntent = new Intent(mainActivity, VIPCoursesActivity.class);
                if (selectedCategory != null && selectedCategory.getCategoryId() != null) {
                    buyIntent.putExtra("CateID", selectedCategory.getCategoryId());
                } else if (App.loadSelectedCategory().homeSelectCourse != null) {
                    buyIntent.putExtra("CateID", String.valueOf(App.loadSelectedCategory().homeSelectCourse));
                } else {
                    buyIntent.putExtra("CateID", "");
                }
                startActivity(buyIntent);
            }
        });
        gotoBuyCourseTv.setOnClickListener(this);
        noNetworkRefreshTv.setOnClickListener(this);
        livePreviewLayout.setOnClickListener(this);
        liveStudyLayout.setOnClickListener(this);
        studentAnalysisBtn.setOnClickListener(this);
        dailyPracticeContainer.setOnClickListener(this);
        signInContainer.setOnClickListener(this);
        videoContainer.setOnClickListener(this);
        brushQuesContainer.setOnClickListener(this);
        correctRateCountTv.setOnClickListener(this);
        quizContainer.setOnClickListener(this);
        // Tab positions line up with courseList because refreshTabs adds one tab per course in
        // list order.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                tabIndex = position;
                // Writes the chosen course both here and into App's saved selection, so a
                // pull-to-refresh (reloadCourseData) uses the same course.
                selectedCourse = App.loadSelectedCategory().currentCourse = courseList.get(position);
                // Any exception from updating MainActivity's shared course bean is swallowed so
                // the access check below still runs.
                try {
                    MainActivity.selectedCourseBean.setId(courseList.get(position).getId(true));
                } catch (Exception e) {
                    // 忽略
                }
                // Uses selectedCategory without a null check, so a category must be chosen before
                // tabs can be selected.
                checkUserPower(courseList.get(position).getId(true), selectedCategory.getCategoryId());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * A new adapter is built for each live-list response and the click listener reads items from
     * that adapter, so clicks always resolve against the latest list. An empty list falls back to
     * liveEmptyView.
     */
    public final void setupLiveList(LiveListData bean) {

        liveAdapter = new LiveListAdapter4(context, bean.getVip_list());
        liveListView.setAdapter(liveAdapter);
        liveListView.setEmptyView(liveEmptyView);
        liveListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
                        // Opens the live room through LiveRoomLoader with the item's channel
                        // number, type, course id and name; the host activity must be a
                        // BaseApiActivity or the cast throws.
                        new LiveRoomLoader((BaseApiActivity) getActivity(), liveAdapter.getItem(position).getChannelNumber(),
                                liveAdapter.getItem(position).getType(), liveAdapter.getItem(position).getCourseId(),
                                liveAdapter.getItem(position).getCourseName()).reloadVideoCode();
                    }
                });
    }


    //初始化视图
    public final void initViews() {
        titleBar = rootView.findViewById(R.id.title_bar);
        titleBarName = rootView.findViewById(R.id.title_bar_name);
        courseTextTv = rootView.findViewById(R.id.course_text);//课程状态提示文字
        tabLayout = rootView.findViewById(R.id.home_tablayout);
        tabContainer = rootView.findViewById(R.id.tablinear);
        liveListView = rootView.findViewById(R.id.class_listview_live);  // 直播讲次列表
        liveEmptyView = rootView.findViewById(R.id.relayout_live);  // 暂无内容

        liveCountTv = rootView.findViewById(R.id.live_count_tv);  // 直播学习数
        liveTimeTv = rootView.findViewById(R.id.class_live_time);  // 直播学习时间
        vodCountTv = rootView.findViewById(R.id.vod_count_tv);  // 录播学习数
        vodTimeTv = rootView.findViewById(R.id.class_tv_time);  // 录播学习时间

        shuatiNumTv = rootView.findViewById(R.id.go_shuatinum);  // 做题历史入口
        brushNumTv = rootView.findViewById(R.id.class_brush_num);//累计刷题数量

        livePreviewLayout = rootView.findViewById(R.id.linear_live_preview);//直播预习
        livePreviewText = rootView.findViewById(R.id.live_preview_text);
        dailyPracticeLayout = rootView.findViewById(R.id.linear_a_daily_practice);//每日一练
        signInLayout = rootView.findViewById(R.id.sign_in_text);//签到
        dailyPracticeText = rootView.findViewById(R.id.a_daily_practice_text);
        dailyClockText = rootView.findViewById(R.id.daily_clock_text);
        liveStudyLayout = rootView.findViewById(R.id.class_study_live);//直播学习
        videoStudyLayout = rootView.findViewById(R.id.class_study_video);//录播学习
        doExerciseLayout = rootView.findViewById(R.id.class_study_do_exercise);//我要做题
        oddDaysTv = rootView.findViewById(R.id.odd_days);
        studentAnalysisBtn = rootView.findViewById(R.id.class_student_analysis);//学情分析

        noBuyClassLayout = rootView.findViewById(R.id.no_buy_class_rl);//没有购买任何班级的背景和文字
        noBuyCourseLayout = rootView.findViewById(R.id.no_buy_course_rl);//暂无购买课程的提示图
        gotoBuyClassBtn = rootView.findViewById(R.id.goto_buyclass);
        myClassNameTv = rootView.findViewById(R.id.my_class_name);
        // Pre-fills the title with the exam title saved in App before any network data arrives;
        // updateTitleCategory and updateTitleExamName overwrite it later.
        if (App.loadSelectedCategory().homeSelectCourse != null && !TextUtils.isEmpty(App.loadSelectedCategory().homeSelectCourse.getExamTitle())) {
            myClassNameTv.setText(App.loadSelectedCategory().homeSelectCourse.getExamTitle());
        }
        gotoBuyCourseTv = rootView.findViewById(R.id.goto_buycourse);

        networkLayout = rootView.findViewById(R.id.rl_network);
        noNetworkRefreshTv = rootView.findViewById(R.id.no_network_refresh);

        dailyPracticeContainer = rootView.findViewById(R.id.a_daily_practice_container_ejzj);
        signInContainer = rootView.findViewById(R.id.sign_in_container_ejzj);
        videoContainer = rootView.findViewById(R.id.video_study_container_ejzj);
        brushQuesContainer = rootView.findViewById(R.id.brush_ques_container_ejzj);
        correctRateLayout = rootView.findViewById(R.id.correctRate_linear);
        correctRateCountTv = rootView.findViewById(R.id.correctRate_count_tv);
        correctRateTv = rootView.findViewById(R.id.class_correctRate_scale);
        myQuestTv = rootView.findViewById(R.id.myQuest_tv);
        myQuestLayout = rootView.findViewById(R.id.myQuest_linear);
        quizContainer = rootView.findViewById(R.id.Q_A_container_ejzj);

        swipeRefresh = rootView.findViewById(R.id.swipe_container);

        swipeRefresh.setColorSchemeResources(R.color.theme_bar_title);
        // A pull gesture goes through onPullRefresh, which delays the reload by one second.
        swipeRefresh.setOnRefreshListener(this::onPullRefresh);
    }

    /**
     * 下拉刷新，延迟1秒后重新加载课程数据
     */
    public final void onPullRefresh() {
        // After 1000 ms reloadCourseData rechecks access for App's saved course and stops the
        // spinner; the category list itself is not reloaded here.
        swipeRefresh.postDelayed(this::reloadCourseData, 1000L);
    }

    /**
     * Delegates to the base handler, then clears the loading indicator so a failed request does
     * not leave it spinning.
     */
    @Override
    public void handleError(int reqType, int action, String message) {
        super.handleError(reqType, action, message);
        dismissLoading();
    }

    /**
     * The flag is inverted against the view: true hides networkLayout and false shows it.
     * Successful category responses pass true; onBusinessError passes false.
     */
    public final void setNetworkLayoutVisible(boolean visible) {
        if (visible)
            networkLayout.setVisibility(View.GONE);
        else
            networkLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Reaches TabLayout's private field "slidingTabIndicator" by reflection; if the field is
     * missing or unreadable, the method returns and the tabs keep their default spacing. Each tab
     * child gets a fixed 13 px side padding, weight 1 and margins converted from dip with the
     * system display metrics, e.g. 10 dip at density 3.0 becomes 30 px on each side.
     */
    public void setTabIndicatorPadding(TabLayout tabLayout, int leftDip, int rightDip) {
        Class<?> tabLayoutClass = tabLayout.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayoutClass.getDeclaredField("slidingTabIndicator");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        if (tabStrip == null)
            return;
        tabStrip.setAccessible(true);
        LinearLayout llTab = null;
        try {
            llTab = (LinearLayout) tabStrip.get(tabLayout);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        if (llTab == null)
            return;
        int left = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics()));
        int right = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics()));
        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            child.setPadding(13, 0, 13, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

    /**
     * 创建确认弹窗
     */
    public final Dialog createConfirmDialog(Context context, String confirmText, String content,
                                            OnConfirmListener onConfirmListener) {
        // Builds a full-width, content-height dialog, centred, with a transparent untitled window.
        // The leave text dismisses it; the confirm text only calls onConfirmListener, so the
        // listener decides whether to close it.
        Dialog dialog = new Dialog(context, R.style.dialog_style);
        View view = LayoutInflater.from(context).inflate(R.layout.act_trylogin_dialog, null);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        TextView contentTv = view.findViewById(R.id.content_tv);
        TextView leaveTv = view.findViewById(R.id.sevaluate_leave);
        TextView confirmTv = view.findViewById(R.id.evaluate_evaluate);
        contentTv.setText(content);
        confirmTv.setText(confirmText);
        leaveTv.setOnClickListener(v -> dismissDialog(dialog, v));
        confirmTv.setOnClickListener(v -> onDialogConfirm(onConfirmListener, v));
        dialog.setContentView(view);
        return dialog;
    }


    /**
     * 获取课程列表
     */
    public void requestExamCourses(String categoryId) {
        if (categoryId.equals(currentExamId))
            return;

        currentExamId = categoryId;

        showExamView(categoryId);

        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("examId", categoryId);
        params.put("uid", App.loadAccount(context).getUid());
        // Note that the success path runs onCourseListLoaded, while the error path only shows a
        // toast and leaves currentExamId set, so the same id will not be retried until another id
        // is requested.
        params.put("type", "2");

        VolleyHttpUtil.sendPostRequest(
                context,
                tag,
                App.apiBaseUrl + "/exam/findCourceByExamId",
                "【首页】第二步_输出考试下课程列表",
                params,
                (response) -> onCourseListLoaded(categoryId, response),
                (volleyError) -> onExamCoursesError(volleyError));
    }

    private void onExamCoursesError(VolleyError volleyError) {
        BaseApiActivity.toastNetworkError(context);
    }

    /**
     * courseList is cleared before errcode is checked, so on a server error the list stays empty
     * while the tabs keep their old content.
     */
    private void onCourseListLoaded(String categoryId, String response) {

        dismissLoading();

        try {
            JSONObject jsonObject;
            jsonObject = new JSONObject(response);

            int errcode = jsonObject.optInt("errcode");

            // examTitle is read before the errcode check and shown in the title bar through a
            // handler post.
            examTitle = jsonObject.optString("examTitle");
            courseList.clear();
            if (0 == errcode) {
                HomeSelectCourse homeSelectCourse = new Gson().fromJson(
                        jsonObject.toString(), HomeSelectCourse.class);

                handler.post(this::updateTitleExamName);

                // A pending category is turned into a fresh ListBean with the requested id, the
                // server's exam title and the pending vipCourseId, then consumed by setting
                // App.pendingCategory to null so later loads use the normal path.
                if (App.pendingCategory != null) {
                    ListBean homeParams = new ListBean();
                    homeParams.setCategoryId(categoryId);
                    homeParams.setTitle(examTitle);
                    homeParams.setVipCourseId(App.pendingCategory.getVipCourseId());
                    App.loadSelectedCategory().buyedCategory = homeParams;
                    selectedCategory = homeParams;
                    App.pendingCategory = null;
                }

                JSONArray clist = jsonObject.getJSONArray("courseList");
                // An empty course array only hides the tab row through refreshTabs; no course is
                // selected and no access check runs.
                if (clist.length() == 0) {
                    refreshTabs();
                } else {
                    courseList = homeSelectCourse.getCourseList();
                    refreshTabs();

                    // When the chosen category names a vipCourseId, the course with that id is
                    // selected; e.g. vipCourseId "12" with courses of ids "10","12" selects the
                    // second. With no vipCourseId the first course is used. If no id matches,
                    // selectedCourse keeps its earlier value.
                    boolean emptyVipCourseId = App.loadSelectedCategory().buyedCategory.isEmptyVipCourseId();

                    if (!emptyVipCourseId) {
                        for (int i = 0; i < courseList.size(); i++) {
                            if (App.loadSelectedCategory().buyedCategory.getVipCourseId().
                                    equals(courseList.get(i).getId())) {
                                selectedCourse = App.loadSelectedCategory().currentCourse = courseList.get(i);
                                break;
                            }
                        }
                    } else {
                        selectedCourse = App.loadSelectedCategory().currentCourse = courseList.get(0);
                    }
                    MainActivity.selectedCourseBean.setId(selectedCourse.getId());

                    // The course list is stored on the category and the whole category cached
                    // under "default_exam", so the next 777 response restores this selection.
                    selectedCategory.setHomeCourseList(courseList);
                    PrefsStore.PrefsEditor editor = prefs.edit();
                    editor.putString("default_exam", new Gson().toJson(selectedCategory));
                    editor.apply();

                    /**获取课程下数据*/
                    checkUserPower(selectedCourse.getId(), categoryId);
                }
            } else {
                AppLog.info("VolleyHttpUtil",
                        jsonObject.optString("errmsg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 按课程列表刷新顶部的Tab
     */
    public void refreshTabs() {
        if (tabLayout == null) {
            return;
        }
        if (courseList != null && courseList.size() >= 1) {
            tabContainer.setVisibility(View.VISIBLE);
        } else {
            tabContainer.setVisibility(View.GONE);
        }
        if (courseList != null && courseList.size() > 0) {
            tabLayout.removeAllTabs();
            int selectedIndex = 0;
            for (int i = 0; i < courseList.size(); i++) {
                String pendingTitle = App.pendingCourseTitle;
                if (pendingTitle != null && !pendingTitle.isEmpty() && App.pendingCourseTitle.equals(courseList.get(i).getTitle(true))) {
                    App.pendingCourseTitle = null;
                    selectedIndex = i;
                }
                tabLayout.addTab(tabLayout.newTab().setText(courseList.get(i).getShortTitle(true)));
            }
            tabLayout.getTabAt(selectedIndex).select();
            setTabIndicatorPadding(tabLayout, 10, 10);
        }
    }

    /**
     * Uses App's saved selection rather than the fields, and skips the check when either is
     * missing; the spinner is stopped in both cases.
     */
    private void reloadCourseData() {
        if (App.loadSelectedCategory().currentCourse != null && App.loadSelectedCategory().buyedCategory != null) {
            checkUserPower(App.loadSelectedCategory().currentCourse.getId(), App.loadSelectedCategory().
                    buyedCategory.getCategoryId());
        }

        swipeRefresh.setRefreshing(false);
    }

    /**
     * 获取购买过的商品
     */
    public void requestPurchasedCategories() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("market", App.channelName);
        params.put("showAll", "1");
        showLoading(false);
        sendRequest(App.apiBaseUrl + "/class/getMyCategoryList",
                "【班级】获取购买过商品的考试", params, 777, false, false);

    }

    /**
     * 获取购买的全部商品
     */
    public void requestPurchasedCategoriesAll() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("market", App.channelName);
        params.put("showAll", "1");
        showLoading(false);
        sendRequest(App.apiBaseUrl + "/class/getMyCategoryList",
                "【班级】获取购买过商品的考试", params, 10086, false, false);
    }

    /**
     * 检查用户对课程的权限
     *
     * @param courseId
     */
    public void checkUserPower(String courseId, String categoryId) {
        this.courseId = courseId;
        this.categoryId = categoryId;
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("courseid", courseId);
        params.put("categoryId", categoryId);
        showLoading(false);
        sendRequest(App.apiBaseUrl + "/myStudyCenter/checkUserPower",
                "【新官网学习中心】检查用户权限", params, 38184, false, false);
    }

    /**
     * 申请快速重学
     */
    public void requestFasterRelearn(String courseId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("courseid", courseId);
        showLoading(false);
        sendRequest(App.apiBaseUrl + "/myStudyCenter/fasterRelearn",
                "【我的课程】快速重学课程", params, 38194, false, false);
    }

    /*
     * 获取班级页面数据
     */
    public void requestClassPageData(String courseId, String categoryId) {
        if ("1246".equals(categoryId)) {
            doExerciseLayout.setVisibility(View.GONE);
            brushQuesContainer.setVisibility(View.VISIBLE);
        } else {
            brushQuesContainer.setVisibility(View.GONE);
            doExerciseLayout.setVisibility(View.VISIBLE);
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("market", App.channelName);
        params.put("categoryId", categoryId);
        params.put("courseId", courseId);
        showLoading(false);

        VolleyHttpUtil.sendPostRequest(context, tag, App.apiBaseUrl + "/class/getClassPageData",
                "【班级】获取班级页面数据",
                params,
                (response) -> onClassDataLoaded(categoryId, response),
                (volleyError) -> onClassDataError(volleyError));
    }

    /**
     * Splits a count of seconds into hours, minutes and seconds, e.g. "3725" gives hour 1, min 2,
     * sec 5 and "1时2分5秒", while "45" gives "45秒". Output is hours-minutes-seconds whenever hour is
     * non-zero; with hour 0 it is seconds alone below one minute and minutes-seconds otherwise.
     * Non-numeric or null input throws NumberFormatException.
     */
    public static String formatDuration(String inputVal) {
        int second = Integer.valueOf(inputVal);
        StringBuilder time = new StringBuilder();
        int sec = second % 3600 % 60 % 60;//秒
        int min = (second / 60) % 60;
        int hour = (second / 60) / 60;

        if (min < 1) {
            time.append(hour == 0 ? sec + "秒" : hour + "时" + min + "分" + sec + "秒");
        } else if (min >= 1 && min < 10) {
            time.append(hour == 0 ? min + "分" + sec + "秒" : hour + "时" + min + "分" + sec + "秒");
        } else {
            time.append(hour == 0 ? min + "分" + sec + "秒" : hour + "时" + min + "分" + sec + "秒");
        }
        return time.toString();
    }

    /**
     * Only JSONException is caught, so a non-numeric accuracy or duration string, which
     * updateStatistics and formatDuration parse, propagates out of this callback.
     */
    private void onClassDataLoaded(String categoryId, String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int errcode = jsonObject.optInt("errcode");
            if (0 == errcode) {
                CourseData courseData = new Gson().fromJson(jsonObject.toString(), CourseData.class);

                if (courseData != null) {
                    updateCourseInfo(courseData, categoryId);

                    // Accuracy is parsed as a double, formatted by AppUtils.formatInteger and
                    // suffixed with "%"; live and recorded durations are given in seconds and
                    // formatted by formatDuration.
                    updateStatistics(AppUtils.formatInteger(Double.parseDouble(courseData.getAccuracy())) + "%", courseData.getShuatiCount(), courseData.getLiveTimeLength(), courseData.getVodTimeLength());
                }

                if ("1".equals(courseData.getIsSignAgreetment())) {
                    signAgreementRequired = true;
                } else {
                    signAgreementRequired = false;
                }

                // Queries the live list for selectedCategory's id rather than the categoryId
                // passed in, which is normally the same id.
                requestLiveList(selectedCategory.getCategoryId());
            } else {
                AppLog.info("VolleyHttpUtil", jsonObject.optString("errmsg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void updateTitleExamName() {
        titleBarName.setText(examTitle);
    }

    private void updateTitleCategory() {
        titleBarName.setText(selectedCategory.getTitle());
    }

    //-------------------------直播中

    public void requestLiveList(String categoryid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("categoryid", categoryid);
        params.put("courseid", selectedCourse.getId());
        params.put("State", "3");
        params.put("pagesize", "2");//只要两个
        sendRequest(App.apiBaseUrl + "/live/getlivelist", "【直播】获取直播正式课列表",
                params, 4872, false, false);
    }

    /**
     * 需要展示的view
     */
    public final void showExamView(String categoryId) {
        myQuestLayout.setVisibility(View.GONE);
        dailyPracticeContainer.setVisibility(View.GONE);
        correctRateLayout.setVisibility(View.GONE);
        videoContainer.setVisibility(View.GONE);
        brushQuesContainer.setVisibility(View.GONE);
        myQuestTv.setVisibility(View.GONE);
        signInContainer.setVisibility(View.GONE);
        liveStudyLayout.setVisibility(View.VISIBLE);//直播学习
        livePreviewLayout.setVisibility(View.VISIBLE);//直播预习
        liveListView.setVisibility(View.VISIBLE);
        liveEmptyView.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.class_live_tv).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.live_linear).setVisibility(View.VISIBLE);
        dailyPracticeLayout.setVisibility(View.VISIBLE);//每日一练
        signInLayout.setVisibility(View.VISIBLE);//签到
        videoStudyLayout.setVisibility(View.VISIBLE);
        doExerciseLayout.setVisibility(View.VISIBLE);//刷题
    }

    /**
     * 班级数据请求失败
     *
     * @param volleyError 错误
     */
    private void onClassDataError(VolleyError volleyError) {
        BaseApiActivity.toastNetworkError(context);
    }

    /**
     * Category "1246" uses the container views for daily practice and sign-in and hides the live
     * preview; other categories hide those containers and use the inline layouts, each shown
     * unless its flag is "0". The red dots appear unless the matching study flag is "1".
     */
    @SuppressLint("SetTextI18n")
    public final void updateCourseInfo(CourseData courseData, String categoryId) {
        oddDaysTv.setText(courseData.getExamDay());
        // noBuyCourseLayout is set by the same isBuy rule here and again below, so the later
        // assignment decides.
        if ("0".equals(courseData.getIsBuy())) {
            noBuyCourseLayout.setVisibility(View.VISIBLE);
        } else {
            noBuyCourseLayout.setVisibility(View.GONE);
        }
        if ("1246".equals(categoryId)) {
            livePreviewLayout.setVisibility(View.GONE);
            // 每日一练；0不显示，1显示
            if ("0".equals(courseData.getIsShowDayExam())) {
                dailyPracticeContainer.setVisibility(View.GONE);
            } else {
                dailyPracticeContainer.setVisibility(View.VISIBLE);
            }
            // 签到 ；0不显示，1显示
            if ("0".equals(courseData.getIsShowSignIn())) {
                signInContainer.setVisibility(View.GONE);
            } else {
                signInContainer.setVisibility(View.VISIBLE);
            }
        } else {
            dailyPracticeContainer.setVisibility(View.GONE);
            signInContainer.setVisibility(View.GONE);

            // 直播预讲;0不显示，1显示
            if ("0".equals(courseData.getIsShowLiveYx())) {
                livePreviewLayout.setVisibility(View.GONE);
            } else {
                livePreviewLayout.setVisibility(View.VISIBLE);
            }
            // 每日一练；0不显示，1显示
            if ("0".equals(courseData.getIsShowDayExam())) {
                dailyPracticeLayout.setVisibility(View.GONE);
            } else {
                dailyPracticeLayout.setVisibility(View.VISIBLE);
            }
            // 签到 ；0不显示，1显示
            if ("0".equals(courseData.getIsShowSignIn())) {
                signInLayout.setVisibility(View.GONE);
            } else {
                signInLayout.setVisibility(View.VISIBLE);
            }
        }
        if ("0".equals(courseData.getIsBuy())) {
            //作为遮罩层显示
            noBuyCourseLayout.setVisibility(View.VISIBLE);
        } else {
            noBuyCourseLayout.setVisibility(View.GONE);
        }
        // 直播预讲状态;0未学习,1已学习
        if ("1".equals(courseData.getIsStudyLiveYx())) {
            livePreviewText.setShow(false);
        } else {
            livePreviewText.setShow(true);
        }
        // 每日一练状态;0未学习,1已学习
        if ("1".equals(courseData.getIsStudyDayExam())) {
            dailyPracticeText.setShow(false);
        } else {
            dailyPracticeText.setShow(true);
        }
        // 签到状态;0未学习,1已学习
        if ("1".equals(courseData.getIsSignIn())) {
            dailyClockText.setShow(false);
        } else {
            dailyClockText.setShow(true);
        }
    }

    /**
     * Durations must be whole-second strings; anything else throws from formatDuration.
     */
    public final void updateStatistics(String percentage, String questionNum, String liveTime, String vodTime) {
        correctRateTv.setText(percentage);
        brushNumTv.setText(questionNum + "道题");
        liveTimeTv.setText(formatDuration(liveTime));
        vodTimeTv.setText(formatDuration(vodTime));
    }

    /**
     * 页面的点击事件
     *
     * @param v 某个控件
     */
    @Override
    public void onClick(View v) {
        if (selectedCourse == null) {
            return;
        }

        // 需要签署协议时，除标题栏外的点击都跳转到签署协议
        if (signAgreementRequired && R.id.title_bar_name != v.getId()) {
            Intent signIntent = new Intent(mainActivity, SignAnAgreementActivity.class);
            signIntent.putExtra("courseId", selectedCourse.getId());
            signIntent.putExtra("from", false);
            startActivity(signIntent);
            return;
        }

        if (selectedCategory == null) {
            selectedCategory = new ListBean();
            if (App.loadSelectedCategory().homeSelectCourse != null) {
                selectedCategory.setCategoryId(String.valueOf(App.loadSelectedCategory().homeSelectCourse.getCategoryId()));
            } else {
                selectedCategory.setCategoryId("10");
            }
        }

        switch (v.getId()) {
            case R.id.Q_A_container_ejzj:// 快速进入问答
                Intent quizIntent = new Intent(mainActivity, QuizActivity.class);
                quizIntent.putExtra("courseId", selectedCourse.getId());
                quizIntent.putExtra("CategoryId", selectedCategory.getCategoryId());
                startActivity(quizIntent);
                break;
            case R.id.a_daily_practice_container_ejzj:
            case R.id.linear_a_daily_practice:  //每日一练点击事件
                Intent dailyPracticeIntent2 = new Intent(mainActivity, DailyPracticeAct.class);
                dailyPracticeIntent2.putExtra("courseId", selectedCourse.getId());
                startActivity(dailyPracticeIntent2);
                break;
            case R.id.brush_ques_container_ejzj://刷新题库
            case R.id.class_study_do_exercise:// 做题入口
                // An empty or null course id shows an error message instead of opening the
                // question bank.
                if (selectedCourse.getId() != null && !selectedCourse.getId().isEmpty()) {
                    Intent testIntent = new Intent(mainActivity, TestBaseManagementActivity.class);
                    testIntent.putExtra("courseId", selectedCourse.getId());
                    testIntent.putExtra("courseName", selectedCourse.getTitle());
                    startActivity(testIntent);
                    break;
                }
                showLoadingMessage("参数错误,请联系客服");
                break;
            case R.id.class_student_analysis: // 学情分析
                Intent statistics1 = new Intent(mainActivity, PerformanceReportAct.class);
                statistics1.putExtra("courseId", selectedCourse.getId());
                statistics1.putExtra("CategoryId", selectedCategory.getCategoryId());
                statistics1.putExtra("titlename", studentAnalysisBtn.getText());// 标题名称
                startActivity(statistics1);
                break;
            case R.id.class_study_live:// 直播学习
                Intent liveLearningIntent = new Intent(mainActivity, LiveLearningActivity.class);
                liveLearningIntent.putExtra("categoryId", selectedCategory.getCategoryId());
                liveLearningIntent.putExtra("courseId", selectedCourse.getId());
                startActivity(liveLearningIntent);
                break;
            case R.id.class_study_video:
            case R.id.video_study_container_ejzj:
                Intent myCourseIntent = new Intent(mainActivity, VideoLearningActivity.class);
                Bundle courseBundle = new Bundle();
                courseBundle.putString("course", new Gson().toJson(selectedCourse));
                courseBundle.putString("categoryId", selectedCategory.getCategoryId());
                myCourseIntent.putExtra("myCourseBundle", courseBundle);
                startActivity(myCourseIntent);
                break;

            case R.id.correctRate_count_tv:// 正确率
                Intent statistics = new Intent(mainActivity, PerformanceReportAct.class);
                statistics.putExtra("courseId", selectedCourse.getId());
                statistics.putExtra("CategoryId", selectedCategory.getCategoryId());
                statistics.putExtra("titlename", correctRateCountTv.getText());// 标题名称
                startActivity(statistics);
                break;
            case R.id.go_shuatinum:  // 刷题跳转历史
                Intent historyIntent = new Intent(mainActivity, StudyHistoryActivity.class);
                startActivity(historyIntent);
                break;
            //前往购买课程
            case R.id.goto_buycourse:
                // The action depends on courseStateCode from handleStateChange: 0 opens the course
                // shop, 1 applies to restudy, 2 opens the VIP course list with state "3", 3 opens
                // the agreement screen and 13 shows the final-payment dialog.
                if (courseStateCode == 0) {//跳转VIPCourse
                    Intent buyIntent = new Intent(mainActivity, VIPCoursesActivity.class);
                    if (selectedCategory != null && selectedCategory.getCategoryId() != null) {
                        buyIntent.putExtra("CateID", selectedCategory.getCategoryId());
                    } else {
                        if (App.loadSelectedCategory().homeSelectCourse != null) {
                            buyIntent.putExtra("CateID", String.valueOf(App.loadSelectedCategory().homeSelectCourse));
                        } else {
                            buyIntent.putExtra("CateID", "");
                        }
                    }
                    startActivity(buyIntent);
                } else if (courseStateCode == 1) {//"申请重学”
                    // Without a restudy mark, categories "1210", "1016" and "1162" use the fast
                    // relearn request and others open the restudy form. With a mark, "1" opens the
                    // form and any other value uses fast relearn.
                    if (restudyMark == null || restudyMark.isEmpty()) {
                        if (selectedCategory != null) {
                            if (!"1210".equals(selectedCategory.getCategoryId())
                                    && !"1016".equals(selectedCategory.getCategoryId())
                                    && !selectedCategory.getCategoryId().equals("1162")) {
                                // The form gets the course title, falling back to the category
                                // title when the course title is null or empty.
                                String coursename = (selectedCourse.getTitle() != null && !selectedCourse.getTitle().isEmpty())
                                        ? selectedCourse.getTitle() : selectedCategory.getTitle();
                                startActivity(new Intent(getActivity(), SubmitRestudyInfoActivity.class).putExtra("courseId", courseId).putExtra("coursetype", "").putExtra("coursename", coursename).putExtra("validity", "").putExtra("id", restudyId).putExtra("CategoryID", categoryId));
                            } else {
                                requestFasterRelearn(courseId);
                            }
                        }

                    } else {
                        if ("1".equals(restudyMark)) {
                            String coursename = (selectedCourse.getTitle() != null && !selectedCourse.getTitle().isEmpty())
                                    ? selectedCourse.getTitle() : selectedCategory.getTitle();
                            startActivity(new Intent(getActivity(), SubmitRestudyInfoActivity.class).putExtra("courseId", courseId).putExtra("coursetype", "").putExtra("coursename", coursename).putExtra("validity", "").putExtra("id", restudyId).putExtra("CategoryID", categoryId));
                        } else {
                            requestFasterRelearn(courseId);
                        }
                    }
                } else if (courseStateCode == 2) {//"申请解冻"
                    startActivity(new Intent(getActivity(), MyVIPCourseActivity.class).putExtra("state", "3"));
                } else if (courseStateCode == 3) {//申请签合同
                    context.startActivity(new Intent(context, SignAnAgreementActivity.class).putExtra("courseId", courseId).putExtra("from", false));
                } else if (courseStateCode == 13) {//待支付尾款
                    // Confirming the dialog opens the order list through openMyOrder.
                    payDialog = createConfirmDialog(
                            context,
                            "支付尾款",
                            "定金单学习时间已结束\n请支付尾款后继续学习",
                            this::openMyOrder);
                    payDialog.show();
                }
                break;
            case R.id.linear_live_preview:  // 直播预习点击事件
                Intent livePreviewIntent = new Intent(mainActivity, LivePreviewAct.class);
                livePreviewIntent.putExtra("courseId", selectedCourse.getId());
                startActivity(livePreviewIntent);
                break;
            case R.id.live_count_tv: // 直播学习的总数
                Intent live = new Intent(mainActivity, LiveOrVideoCountActivity.class);
                // 科目id
                live.putExtra("examid", selectedCategory.getCategoryId());
                // 课程id
                live.putExtra("courseId", selectedCourse.getId());
                // 是否是直播
                live.putExtra("isFromLivePage", true);
                startActivity(live);
                break;
            // Restarts the whole chain from the category list.
            case R.id.no_network_refresh:
                refreshCategoryData();
                break;
            case R.id.sign_in_container_ejzj:
            case R.id.sign_in_text:  // 每日打卡点击事件
                // The sign-in red dot is hidden at once, before the server confirms the sign-in.
                dailyClockText.setShow(false);
                Intent dailyPracticeIntent = new Intent(mainActivity, SignInActivity.class);
                dailyPracticeIntent.putExtra("categoryId", selectedCategory.getCategoryId());
                dailyPracticeIntent.putExtra("courseId", selectedCourse.getId());
                startActivity(dailyPracticeIntent);
                break;
            case R.id.title_bar_name: // 切换考试分类
                showCategoryPopup();
                break;
            case R.id.vod_count_tv: // 录播学习的总个数
                Intent vod = new Intent(mainActivity, LiveOrVideoCountActivity.class);
                // 科目id
                vod.putExtra("examid", selectedCategory.getCategoryId());
                // 课程id
                vod.putExtra("courseId", selectedCourse.getId());
                startActivity(vod);
                break;

            default:
                break;
        }
    }

    private void openMyOrder() {
        startActivity(new Intent(context, MyOrderActivity.class));
    }

    /**
     * 显示Category的弹出菜单
     */
    public final void showCategoryPopup() {
        if (buyedCategory != null && buyedCategory.getList() != null && buyedCategory.getList().size() != 0
                && !(buyedCategory.getList().size() == 1)) {
            DropMorePopup dropMorePopup = new DropMorePopup(buyedCategory.getList(), selectedCategory, mainActivity);
            dropMorePopup.showAsDropDown(titleBar);
            // 箭头朝上
            setTitleArrow(true);
            // 关闭后箭头恢复朝下
            dropMorePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setTitleArrow(false);
                }
            });
        }
    }

    /**
     * 更改标题旁的箭头方向
     *
     * @param isUp
     */
    public void setTitleArrow(boolean isUp) {
        if (isUp) {
            Drawable drawable = getResources().getDrawable(R.mipmap.tab_icon_pullup);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            titleBarName.setCompoundDrawables(null, null, drawable, null);
        } else {
            Drawable drawable = getResources().getDrawable(R.mipmap.tab_icon_pulldown);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            titleBarName.setCompoundDrawables(null, null, drawable, null);
        }
    }

    /**
     * 处理接口返回的数据
     *
     * @param jsonObject 接口数据
     * @param reqType    接口标记
     * @throws Exception 异常
     */
    @Override
    public void onJsonResponse(JSONObject jsonObject, int reqType)
            throws Exception {
        switch (reqType) {
            case 777:
                // A successful category response hides the no-network layout (true means hidden).
                setNetworkLayoutVisible(true);
                dismissLoading();
                if (0 == jsonObject.optInt("errcode")) {
                    buyedCategory = new Gson().fromJson(jsonObject.toString()
                            , BuyedCategory.class);
                }
                // When errcode is not 0 the previous buyedCategory is used here. An empty list
                // shows the no-class layout and stops the chain.
                if (buyedCategory.getList().size() == 0) {
                    noBuyClassLayout.setVisibility(View.VISIBLE);
                } else {
                    // The title's drop-down arrow appears only with more than one category,
                    // matching the condition in showCategoryPopup.
                    if (buyedCategory.getList().size() == 1) {
                        titleBarName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    } else {
                        Drawable drawable = context.getResources().getDrawable(R.mipmap.tab_icon_pulldown);
                        titleBarName.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                    }
                    // 直接显示数据
                    noBuyClassLayout.setVisibility(View.GONE);
                    //如果没有缓存的分类，则将buyedCategory里的第一项作为默认值
                    if (prefs.getString("default_exam", "0").equals("0")) {
                        selectedCategory = App.loadSelectedCategory().buyedCategory = buyedCategory.getList().get(0);
                    } else {
                        selectedCategory = App.loadSelectedCategory().buyedCategory = new Gson().fromJson(prefs.getString("default_exam", "0"), ListBean.class);
                        // 缓存的分类不在已购列表中时改用第一项
                        boolean isOK = false;
                        for (int i = 0; i < buyedCategory.getList().size(); i++) {
                            if (TextUtils.equals(buyedCategory.getList().get(i).getCategoryId(), selectedCategory.getCategoryId())) {
                                isOK = true;
                                break;
                            }
                        }
                        // A cached category missing from the purchased list is replaced by the
                        // first item and also stored as App.pendingCategory, so onCourseListLoaded
                        // rebuilds the selection from it and then clears it.
                        if (!isOK) {
                            selectedCategory = buyedCategory.getList().get(0);
                            App.pendingCategory = selectedCategory;
                        }
                    }
                    requestExamCourses(selectedCategory.getCategoryId());
                    handler.post(this::updateTitleCategory);
                }
                break;
            case 10086:
                setNetworkLayoutVisible(true);
                dismissLoading();
                if (0 == jsonObject.optInt("errcode")) {
                    buyedCategory = new Gson().fromJson(jsonObject.toString()
                            , BuyedCategory.class);
                }
                // Requires App.pendingCategory to be set, which refreshCategoryData ensures before
                // sending 10086. If the pending id is not purchased, the first purchased category
                // replaces it; with an empty list the pending category is still requested.
                if (buyedCategory.getList().size() != 0) {
                    noBuyClassLayout.setVisibility(View.GONE);
                    // 待选中的分类不在已购列表中时改用第一项
                    boolean found = false;
                    for (int i = 0; i < buyedCategory.getList().size(); i++) {
                        if (TextUtils.equals(buyedCategory.getList().get(i).getCategoryId(), App.pendingCategory.getCategoryId())) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        App.pendingCategory = buyedCategory.getList().get(0);
                    }
                } else {
                    noBuyClassLayout.setVisibility(View.VISIBLE);
                }
                requestExamCourses(App.pendingCategory.getCategoryId());
                break;
            //申请重学接口回调
            case 38194:
                dismissLoading();
                if (jsonObject.optInt("errcode") == 0) {
                    // The server message is shown in both outcomes; success also rechecks access,
                    // which can move the course out of the expired state.
                    showLoadingMessage(jsonObject.optString("errmsg"));
                    checkUserPower(courseList.get(0).getId(true), selectedCategory.getCategoryId());
                } else {
                    showLoadingMessage(jsonObject.optString("errmsg"));
                }
                break;
            //检查用户权限接口回调
            case 38184:
                dismissLoading();
                if (jsonObject.optInt("errcode") == 0) {//正常情况
                    // state is handled before id, CXMark and CXState are read, but
                    // handleStateChange uses only the state and the stored course ids.
                    if (jsonObject.has("state")) {
                        courseState = jsonObject.optString("state");
                        handleStateChange();
                    }
                    if (jsonObject.has("id")) {
                        restudyId = jsonObject.optString("id");
                    }
                    if (jsonObject.has("CXMark")) {
                        restudyMark = jsonObject.optString("CXMark");
                    }
                    if (jsonObject.has("CXState")) {
                        restudyState = jsonObject.optString("CXState");
                    }
                }
                break;
            case 4872:// 直播最新的两条数据
                dismissLoading();
                if (jsonObject.optInt("errcode") == 0) {
                    liveListData = new Gson().fromJson(jsonObject.toString(), LiveListData.class);
                    // The live list is not shown for exam "1246", whose layout hides the live
                    // preview section.
                    if (!"1246".equals(currentExamId)) {
                        setupLiveList(liveListData);
                    }
                }
                break;
        }
    }

    /**
     * 处理课程状态变化
     */
    public final void handleStateChange() {
        if (courseState == null || courseState.isEmpty()) {
            if (System.currentTimeMillis() - lastToastTime > 2000) {
                showMessage("异常情况，详情请咨询您的私人学习顾问");
                lastToastTime = System.currentTimeMillis();
            }
        } else {
            switch (courseState) {
                case "0":// 否，未购买
                    courseStateCode = 0;
                    courseTextTv.setText("你还未购买此课程哦~");
                    noBuyCourseLayout.setVisibility(View.VISIBLE);
                    gotoBuyCourseTv.setText("去选课");
                    break;
                case "1": // 1购买了,但未签署合同
                    courseStateCode = 3;
                    noBuyCourseLayout.setVisibility(View.VISIBLE);
                    gotoBuyCourseTv.setText("立即签署");
                    if (System.currentTimeMillis() - lastToastTime > 2000) {
                        lastToastTime = System.currentTimeMillis();
                        courseTextTv.setText("您还未签署相关协议，请签署后再来学习~");
                    }
                    break;
                case "2":    //可以学习
                    noBuyCourseLayout.setVisibility(View.GONE);
                    requestClassPageData(courseId, categoryId);
                    break;
                case "3": // 课程失效或者解除
                    courseStateCode = 0;
                    gotoBuyCourseTv.setText("去选课");
                    if (System.currentTimeMillis() - lastToastTime > 2000) {
                        lastToastTime = System.currentTimeMillis();
                        courseTextTv.setText("课程失效，请购买后重新进入~");
                    }
                    noBuyCourseLayout.setVisibility(View.VISIBLE);
                    break;

                case "4": // 已过期
                    noBuyCourseLayout.setVisibility(View.VISIBLE);
                    courseStateCode = 1;
                    gotoBuyCourseTv.setText("申请重学");
                    if (System.currentTimeMillis() - lastToastTime > 2000) {
                        lastToastTime = System.currentTimeMillis();
                        courseTextTv.setText("课程已过期，申请重学通过后方可继续学习~");
                    }
                    break;
                case "5": // 已冻结,需要申请解冻
                    noBuyCourseLayout.setVisibility(View.VISIBLE);
                    courseStateCode = 2;
                    gotoBuyCourseTv.setText("申请解冻");
                    if (System.currentTimeMillis() - lastToastTime > 2000) {
                        lastToastTime = System.currentTimeMillis();
                        courseTextTv.setText("课程已冻结，解除冻结后方可继续学习~");
                    }
                    break;
                case "13": // 待支付尾款
                    courseStateCode = 13;
                    break;
                default:
                    if (System.currentTimeMillis() - lastToastTime > 2000) {
                        lastToastTime = System.currentTimeMillis();
                        courseTextTv.setText("未知异常，详情请咨询您的私人学习顾问~");
                    }
                    break;
            }
        }
    }

    /**
     * Callback for the confirm button of createConfirmDialog.
     */
    public interface OnConfirmListener {
        void onConfirm();
    }


}
