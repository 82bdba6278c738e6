/*
 * Drives the home tab of the main screen: it shows a tab per course from MainAct.sortedCourses, a
 * banner carousel, a module grid built from homeConfig, a resume-playback tip taken from stored
 * video history, and buttons that open course screens. Choosing a tab runs selectCourse, then
 * loadCourseData; after the course check replies, refreshCourseContent sends two form POSTs whose
 * replies come back through onResponseData. Reply id 0 stores trial data, and reply id 2 fills
 * bannerList and sends message 3 so showBanners runs on the handler. State is shared through
 * static fields here and in MainAct (networkAvailable, showTips, currentExam), and tab_flag mutes
 * the tab listener while tabs are rebuilt.
 */
package cn.talnono.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import androidx.annotation.Nullable;
import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import cn.talnono.R;
import cn.talnono.baijiayun.activity.BJYTvActivity;
import cn.talnono.baijiayun.activity.BjyViewVideoActNew;
import com.prisavan.bean.Course;
import cn.talnono.domain.ShowModuleToHome;
import cn.talnono.domain.VideoHistory;
import com.prisavan.bean.ViewPagerBanner;
import cn.talnono.pc.SwitchTestAct;
import cn.talnono.questionnew.BaseNetFragment;
import cn.talnono.questionnew.ConsultAct;
import cn.talnono.questionnew.ViewVideoActNew;
import cn.talnono.tvnew.TvAct;
import cn.talnono.view.BaseDialog;
import app.ui.CustomToast;
import cn.talnono.view.ViewPagerIndicator;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;
import com.app.hubert.library.Controller;
import com.app.hubert.library.NewbieGuide;
import com.app.hubert.library.OnGuideChangedListener;
import com.app.hubert.library.OnPageChangedListener;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import adapter.ModuleAdapter;
import app.net.CloudApiClient;
import app.util.CourseEntryController;

public class HomeFragment extends BaseNetFragment implements View.OnClickListener {

    /**
     * Written into MainAct.courseViewMode in onActivityCreated, so the host knows the home page is
     * showing.
     */
    public final int defaultMode = 1;// 状态改变时记录当前页面类型
    private MainAct mainActivity;
    private RelativeLayout titleBar;
    public TextView titleView;
    /**
     * Private preferences file for the signed-in account, named "user_" plus the uid (uid 42 gives
     * "user_42"); selectCourse stores the chosen course as JSON under "curCourse".
     */
    public SharedPreferences userPrefs;
    /**
     * Holds the controller for the course check that loadCourseData starts; each call replaces it
     * with a new instance.
     */
    private CourseEntryController courseApi;
    /**
     * Holds the controller for the course check that onActivityResult starts after a course change
     * comes back as OK.
     */
    private CourseEntryController reloadApi;
    /**
     * Set by selectCourse to true when the chosen course is not among the account's available
     * courses; while true, the live, video and question-bank buttons skip the agreement step.
     */
    public static boolean isFreeMode;
    /**
     * Set by checkCourseStatus each time a course is selected; while true, the resume tip and the
     * three module buttons open the buy dialog instead of their screens.
     */
    public static boolean isExpired;
    private TabLayout courseTabs;//考试切换按钮
    /**
     * Rebuilt by refreshTabs in the same order as the tabs, so tab position i always maps to
     * tabCourses.get(i).
     */
    private List<Course> tabCourses = new ArrayList<>();
    /**
     * Index of the course whose name matches currentCourse; if no name matches it keeps its
     * previous value, and refreshTabs falls back to the first tab when that index is out of range.
     */
    private int selectedTabIndex = 0;//当前展示的tab页
    private LinearLayout tablayout1;

    // 视频历史记录
    private LinearLayout linearContinuousPlay;
    private TextView textContinuousPlay;
	/**
	 * Newest matching history entry for the current course, or null; requestVideoSource and
	 * openVideo read its learn type and titles, so they are only reached through the tip that is
	 * shown when this is set.
	 */
	private VideoHistory lastHistory;
    /**
     * Refilled from the history preferences on each refreshCourseContent and kept in descending
     * natural order of VideoHistory.
     */
    private ArrayList<VideoHistory> historyList = new ArrayList<>();
    private ArrayList<VideoHistory> videoVauited = new ArrayList<>();
    /**
     * Raw history entries from preferences, key to JSON text; loaded only while MainAct.showTips
     * is true and dropped otherwise.
     */
    private HashMap<String, String> videoHistoryMap;
    private SharedPreferences preferences;

    private String havegkk = "0";
    /**
     * Filled from the class-page reply (id 0); an empty value makes the listening-test button show
     * a no-trial toast instead of opening the trial list.
     */
    private String freeTryCategoryId;//免费试听视频分类ID

    //下面是首页轮播和模块
    private FrameLayout homepage_framelayout;
    private ViewPager homepage_viewpager;
    private ViewPagerIndicator viewPagerIndicator;
    /**
     * Replaced in place by the ad-list reply (id 2) and drawn by showBanners; with exactly one
     * banner the page indicator is hidden.
     */
    private ArrayList<ViewPagerBanner> bannerList = new ArrayList<>();
    /**
     * Handed to ModuleAdapter in bindViews; refreshCourseContent clears and refills this same list
     * and then notifies that adapter.
     */
    private List<ShowModuleToHome> moduleList = new ArrayList<>();
    private RecyclerView homepage_recyclerview;
    private ModuleAdapter moduleAdapter;
    /**
     * Counts attach calls; the indicator is attached to the pager only while this is 0, so
     * repeated banner replies just swap the data.
     */
    private int bannerInitCount = 0;
    private ImageView mSwitchTestIv;
    private ImageView mSconsultTv;

    /**
     * Static, so every instance and other classes share it; it is read here only by the
     * commented-out consumers elsewhere, not in this class.
     */
    public static JSONObject commonConfig;
    /**
     * Static configuration read for "showmoduletohome" (module grid) and "bigmodule" (module
     * on/off), and passed as a string extra to the module screens.
     */
    public static JSONObject homeConfig;
    /**
     * Static current course shared with other screens; selectCourse sets it and the buttons
     * require it to be non-null.
     */
    public static Course currentCourse;

    // 续播提示自动隐藏
    Runnable autoSwitchTipsViewTask = new Runnable() {
        // Posted 5000 ms after the tip is shown; clearing MainAct.showTips makes later refreshes
        // skip reading history, so the tip stays gone.
        @Override
        public void run() {
            linearContinuousPlay.setVisibility(View.GONE);
            MainAct.showTips = false;
        }
    };

    // 收到消息3时刷新轮播
    private Handler handler = new Handler() {
        // Created with the no-argument constructor, so it runs on the looper of the thread that
        // built the fragment; network callbacks post here before touching views, and onDestroy
        // removes every pending message and callback.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 3) {
                showBanners();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host activity to be MainAct; any other host throws
        // ClassCastException here.
        mainActivity = (MainAct) getActivity();
        String preferenceKey = "user_" + App.getAccount(mainActivity).getUid();
        userPrefs = mainActivity.getSharedPreferences(preferenceKey, Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; the fragment container attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_homepage, null);
        // Raised before the listener is added so the selections refreshTabs makes itself do not
        // start a course switch.
        tab_flag = true;
        titleBar = (RelativeLayout) view.findViewById(R.id.title_bar);
        titleView = (TextView) view.findViewById(R.id.title_bar_name);
        linearContinuousPlay = (LinearLayout) view.findViewById(R.id.linear_continuous_play);
        textContinuousPlay = (TextView) view.findViewById(R.id.text_continuous_play);
        courseTabs = (TabLayout) view.findViewById(R.id.find_tablayout);
        tablayout1 = (LinearLayout) view.findViewById(R.id.tablinear);
        bindViews(view);
        // Returns at once unless the fragment is added and MainAct.networkAvailable is true.
        loadCourseData(currentCourse);
        courseTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Skips selections fired while refreshTabs rebuilds the tabs, which would
                // otherwise re-run selectCourse for the course already shown.
                if (tab_flag) return;
                int position = tab.getPosition();
                Course course = tabCourses.get(position);
                selectCourse(course);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        refreshTabs();
		// Shown 1500 ms later through the same handler, so onDestroy cancels it if the fragment
		// goes away first.
		handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showGuide();
            }
        }, 1500);
        return view;
    }

    /**
     * 更新课程tab数据
     */
    public void refreshTabs() {
        // Before onCreateView the tab views do not exist, so calls from the host at that point do
        // nothing.
        if (courseTabs == null) return;
        if (MainAct.sortedCourses != null && MainAct.sortedCourses.size() >= 1) {
            tablayout1.setVisibility(View.VISIBLE);
            tabCourses.clear();
            // With courses listed but no current course, tabCourses is left empty and the old tabs
            // stay on screen.
            if (currentCourse == null) {
                return;
            }
            int length = MainAct.sortedCourses.size();
            //将所有需要展示的课程都添加到展示的集合中
            for (int i = 0; i < length; i++) {
                tabCourses.add(MainAct.sortedCourses.get(i));
                // Match is by course name, so when two courses share a name the later index wins.
                if (TextUtils.equals(currentCourse.getCourseName(), MainAct.sortedCourses.get(i).getCourseName()))
                    selectedTabIndex = i;
            }
        } else {
            tablayout1.setVisibility(View.GONE);
        }
        // When sortedCourses is empty the bar is hidden but tabCourses keeps whatever it held
        // before, and those entries are still rebuilt as tabs below.
        if (tabCourses == null || tabCourses.size() <= 0) return;
        // Guard raised again because removeAllTabs, addTab and select all fire listener events.
        tab_flag = true;
        courseTabs.removeAllTabs();
        int count = tabCourses.size();
        for (int i = 0; i < count; i++) {
            courseTabs.addTab(courseTabs.newTab().setText(tabCourses.get(i).getShorttitle()));
        }
        // getTabAt returns null for an index past the end, e.g. index 5 with 3 tabs, so the
        // NullPointerException is caught and the first tab is selected instead.
        try {
            courseTabs.getTabAt(selectedTabIndex).select();
        } catch (Exception e) {
            e.printStackTrace();
            courseTabs.getTabAt(0).select();
        }
        // 10 dp of margin on each side of every tab, converted to pixels inside
        // setTabIndicatorPadding.
        setTabIndicatorPadding(courseTabs, 10, 10);
        // Listener reacts to user selections again only once the rebuild is complete.
        tab_flag = false;
    }


    private void bindViews(View view) {
        mSwitchTestIv = (ImageView) view.findViewById(R.id.switch_test_text);
        mSwitchTestIv.setOnClickListener(this);
        mSconsultTv = (ImageView) view.findViewById(R.id.sconsult_text);
        mSconsultTv.setOnClickListener(this);
        view.findViewById(R.id.off_continuous_play).setOnClickListener(this);
        view.findViewById(R.id.txt_listening_test).setOnClickListener(this);
        view.findViewById(R.id.txt_live_broadcast).setOnClickListener(this);
        view.findViewById(R.id.txt_video).setOnClickListener(this);
        view.findViewById(R.id.txt_question_bank).setOnClickListener(this);
        textContinuousPlay.setOnClickListener(this);

        //轮播和模块
        homepage_framelayout = (FrameLayout) view.findViewById(R.id.homepage_framelayout);
        homepage_viewpager = (ViewPager) view.findViewById(R.id.homepage_viewpager);
        viewPagerIndicator = (ViewPagerIndicator) view.findViewById(R.id.viewPagerIndicator);
        homepage_recyclerview = (RecyclerView) view.findViewById(R.id.homepage_recyclerview);
        // Vertical scrolling is turned off, so the module list never scrolls by itself and lays
        // out all its rows.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        homepage_recyclerview.setLayoutManager(linearLayoutManager);
        moduleAdapter = new ModuleAdapter(mainActivity, moduleList);
        homepage_recyclerview.setAdapter(moduleAdapter);
    }

    /**
     * Shows the two-page guide at most once: the flag "showGuidehoempage" in the default
     * preferences starts true and is written false right after show(); isAdded is checked because
     * this runs 1500 ms after the view was built.
     */
    private void showGuide() {
        SharedPreferences def = PreferenceManager.getDefaultSharedPreferences(context);
        if (def.getBoolean("showGuidehoempage", true) && isAdded()) {
            NewbieGuide.with(mainActivity).setBackgroundColor(getResources().getColor(R.color.transparent)).setLabel("2").setOnGuideChangedListener(new OnGuideChangedListener() {

                        @Override
                        public void onShowed(Controller guide) {
                        }

                        @Override
                        public void onRemoved(Controller guide) {
                        }
                    }).setOnPageChangedListener(new OnPageChangedListener() {

                @Override
                public void onPageChanged(int page) {
                }
            })
                    .alwaysShow(true).addHighLight(mSwitchTestIv)
                    .setLayoutRes(R.layout.guide_home_layout1, new int[0]).asPage().addHighLight(mSconsultTv)
                    .setLayoutRes(R.layout.guide_home_layout2, new int[0]).asPage().show();
            // Written straight after show(), so closing the guide early still counts as having
            // seen it.
            def.edit().putBoolean("showGuidehoempage", false).apply();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MainAct.courseViewMode = defaultMode;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Offline while autoPlay is set: the dialog offers the system settings screen or cancel,
        // and clearing autoPlay means it appears once per time the flag is raised.
        if (MainAct.autoPlay && !MainAct.networkAvailable) {
            mainActivity.showAlertDialogWithCancel(getString(R.string.app_alert),
                            getString(R.string.app_no_network) + "\n当前状态下仅限使用离线功能",
                            getString(R.string.app_confirm), new BaseDialog.ButtonCallback() {
                                @Override
                                public void onButtonClick(int which, View btn) {
                                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                    startActivity(intent);
                                }
                            }, getString(R.string.app_cancel), new BaseDialog.ButtonCallback() {
                                @Override
                                public void onButtonClick(int which, View btn) {
                                    hideLoading();
                                }
                            });
            MainAct.autoPlay = false;
        }
        // Restores indicator visibility hidden in onPause: one banner hides it, while zero or two
        // or more show it.
        if (bannerList != null && viewPagerIndicator != null) {
            if (bannerList.size() == 1) {
                viewPagerIndicator.setVisible(false);
                viewPagerIndicator.setVisibility(View.GONE);
            } else {
                viewPagerIndicator.setVisible(true);
                viewPagerIndicator.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so a later instance does not read history for the tip; removing handler work
        // drops the delayed guide and any pending banner message.
        MainAct.showTips = false;
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }

    // 切换课程改变顶部课程
    public void loadCourseData(final Course course) {
        // Does nothing offline. With a course it waits for a successful course check and then
        // refreshes on the handler, and a failed check leaves the screen unchanged; with a null
        // course it refreshes at once, which only sets the no-course title.
        if (!isAdded()) return;
        if (MainAct.networkAvailable) {
            if (course != null) {
                courseApi = new CourseEntryController(mainActivity);
                courseApi.checkCourse(new ApiCallback() {
                    @Override
                    public void onResponse(ApiRequest request, ApiResponse response) {
                        // The reply can arrive after the fragment is detached, so it is ignored
                        // then.
                        if (!isAdded()) return;
                        // Posted so that refreshCourseContent, which touches views, runs on the
                        // handler's looper thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                refreshCourseContent(course);
                            }
                        });
                    }

                    @Override
                    public void onFailure(ApiRequest request, Exception e) {
                    }
                });
            } else refreshCourseContent(course);
        }
    }

    @Override
    protected void onResponseData(JSONObject _json, int _id) throws Exception {
        // Replies to requests sent before detach are dropped once the fragment is no longer added.
        if (!isAdded()) return;
        switch (_id) {
            // Class-page reply from loadClassPage; missing keys give empty strings through
            // optString.
            case 0:
                havegkk = _json.optString("havegkk");
                freeTryCategoryId = _json.optString("freetryvideocategoryid");
                break;
            // Ad-list reply from loadAdList: each element of "list" is mapped to a ViewPagerBanner
            // with Gson; a missing or empty list yields no banners, which hides the banner frame.
            case 2:
                JSONArray jsonArray;
                JSONObject jsonObject;
                ArrayList<ViewPagerBanner> list = new ArrayList<>();
                if (_json.has("list") && _json.optJSONArray("list").length() > 0) {
                    jsonArray = _json.optJSONArray("list");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject = jsonArray.optJSONObject(i);
                        ViewPagerBanner banner = new Gson().fromJson(jsonObject.toString(),
                                ViewPagerBanner.class);
                        list.add(banner);
                    }
                }
                // Replaced in place rather than reassigned, so showBanners always reads this same
                // list.
                bannerList.clear();
                bannerList.addAll(list);
                // Drawing is deferred to message 3 on the handler.
                handler.sendEmptyMessage(3);
                break;
            default:
                break;
        }
    }

    // 更新课程带课视频内容
    public void refreshCourseContent(Course course) {
            // A null course only sets the no-course title; any other course sends the ad-list and
            // class-page requests. An available course also needs homeConfig, and without it the
            // method returns before updating modules and history.
            if (course == null || !new MainAct().isCourseAvailable(course)) {
                if (course != null) {
                    if (MainAct.currentExam != null) {
                        titleView.setText(MainAct.currentExam.getTitle());
                    }
                    loadAdList(course);
                    loadClassPage(course);
                } else if (course == null) {
                    titleView.setText("您尚未选择课程，请选择课程！");
                }
            } else {
                if (homeConfig == null) return;
                if (MainAct.currentExam != null) {
                    titleView.setText(MainAct.currentExam.getTitle());
                }
                loadAdList(course);
                loadClassPage(course);
            }
            // Grid entries are the "showmoduletohome" items whose isshowtohome is "1", in config
            // order except that module "m14" is moved to the front: m3, m14, m7 becomes m14, m3,
            // m7; with no homeConfig the grid is emptied.
            List<ShowModuleToHome> list = new ArrayList<>();
            if (homeConfig != null) {
                JSONArray shows = homeConfig.optJSONArray("showmoduletohome");
                if (shows.length() > 0) {
                    for (int i = 0; i < shows.length(); i++) {
                        if (TextUtils.equals("1", shows.optJSONObject(i).optString("isshowtohome"))) {
                            ShowModuleToHome show = new Gson().fromJson(
                                    shows.optJSONObject(i).toString(), ShowModuleToHome.class);
                            if (TextUtils.equals("m14", show.getModule())) {
                                list.add(0, show);
                            } else {
                                list.add(show);
                            }
                        }
                    }
                }
            }
            moduleList.clear();
            moduleList.addAll(list);
            moduleAdapter.notifyDataSetChanged();

            // History is read only while MainAct.showTips is true; otherwise all history state is
            // cleared, so no tip can be shown.
            if (MainAct.showTips) {
                if (historyList.size() > 0) historyList.clear();
                if (videoVauited.size() > 0) videoVauited.clear();
                if (lastHistory != null) lastHistory = null;
                if (videoHistoryMap != null) videoHistoryMap = null;
                if (preferences == null) {
                    preferences = VideoHistory.getSharedPreferences(mainActivity, false);
                }
                videoHistoryMap = (HashMap<String, String>) preferences.getAll();
            } else {
                if (historyList.size() > 0) historyList.clear();
                if (videoVauited.size() > 0) videoVauited.clear();
                if (lastHistory != null) lastHistory = null;
                if (videoHistoryMap != null) videoHistoryMap = null;
            }
            if (videoHistoryMap != null && videoHistoryMap.size() != 0) {
                Iterator<Map.Entry<String, String>> iterator = videoHistoryMap.entrySet().iterator();
                Map.Entry<String, String> entry;
                while (iterator.hasNext()) {
                    VideoHistory history = null;
                    entry = iterator.next();
                    // Entries whose JSON does not parse are logged and skipped rather than failing
                    // the whole refresh.
                    try {
                        history = new Gson().fromJson(entry.getValue(), VideoHistory.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (history != null) {
                        historyList.add(history);
                    }
                }
            }
            if (historyList != null && historyList.size() != 0) {
                // Sorting by VideoHistory's natural order and reversing leaves the greatest entry
                // first, so the loop below picks that one.
                Collections.sort(historyList);
                Collections.reverse(historyList);
            }
            if (historyList != null && historyList.size() != 0) {
                VideoHistory vh;
                // Takes the first entry, in that order, whose course name equals the current
                // course's name; entries without a course are skipped, and a null course leaves
                // lastHistory null.
                for (int i = 0; i < historyList.size(); i++) {
                    if (course != null) {
                        vh = historyList.get(i);

                        if (vh.getCourse() == null) continue;
                        if (TextUtils.equals(course.getCourseName(), vh.getCourse().getCourseName())) {
                            lastHistory = vh;
                            break;
                        }
                    } else lastHistory = null;
                }
            }
            // The tip reads 继续播放《course name》 followed by the history title, and
            // autoSwitchTipsViewTask hides it 5000 ms later.
            if (lastHistory != null) {
                linearContinuousPlay.setVisibility(View.VISIBLE);
                textContinuousPlay.setText("继续播放《" + lastHistory.getCourse().getCourseName() + "》"
                        + lastHistory.getTitle());
                new Handler().postDelayed(autoSwitchTipsViewTask, 5000L);
            } else linearContinuousPlay.setVisibility(View.GONE);
    }

    private void loadAdList(Course course) {
        // Sends nothing without a current exam, whose id is the category parameter.
        if (MainAct.currentExam == null) return;
        ApiRequest aReq = new ApiRequest(HttpMethod.POST_FORM, "/appad/bkwappindexadlist");
        aReq.addParam("categoryid", MainAct.currentExam.getId(), ParamPosition.BODY, false);
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Channel number comes from the integer meta-data "BANGKAO_CHANNEL" in the manifest;
            // Bundle.getInt gives 0 when the key is absent.
            int channel = applicationInfo.metaData.getInt("BANGKAO_CHANNEL");
            aReq.addParam("market", String.valueOf(channel), ParamPosition.BODY, false);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        showLoading(false);
        // Reply is routed to onResponseData with id 2 through the "javaapi" endpoint group.
        sendRequestDefault(aReq, "javaapi", 2);
    }

    private void loadClassPage(Course course) {
        // Needs a current exam; sends its id, the account uid and this course's id, and the reply
        // comes back to onResponseData as id 0.
        if (MainAct.currentExam == null) return;
        ApiRequest aReq = new ApiRequest(HttpMethod.POST_FORM, "/course/getclasspagedata");
        aReq.addParam("categoryid", MainAct.currentExam.getId(), ParamPosition.BODY, false);
        aReq.addParam("uid", App.getAccount(context).getUid(), ParamPosition.BODY, false);
        aReq.addParam("courseid", String.valueOf(course.getCourseId()), ParamPosition.BODY, false);
        showLoading(false);
        sendRequestDefault(aReq, "javaapi", 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Clearing showTips also keeps later refreshes from showing the tip again.
            case R.id.off_continuous_play:
                MainAct.showTips = false;
                linearContinuousPlay.setVisibility(View.GONE);
                break;
            case R.id.text_continuous_play:
                // 继续播放
                MainAct.showTips = false;
                MainAct.debugMode = true;
                linearContinuousPlay.setVisibility(View.GONE);
                // Expiry is checked before any request, so an expired course never asks for a
                // video source.
                if (isExpired) {
                    mainActivity.showBuyDialog(currentCourse, 99, "您的课程已过期！", "申请重学", "取消");
                    return;
                }
                requestVideoSource();
                break;
            case R.id.txt_listening_test:
                // Checks run in order: network, a non-wifi warning that does not stop the flow, a
                // chosen course, then a trial category from the class-page reply.
                if (!MainAct.networkAvailable) return;
                if (!isWifiConnected(context)) {
                    CustomToast.makeToast(context, "正在使用非wifi网络试听，\n请注意流量", Toast.LENGTH_LONG).show();
                }
                if (currentCourse == null) {
                    showAlert("您还未选择课程");
                    return;
                }
                if (!TextUtils.isEmpty(freeTryCategoryId)) {
                    startActivity(new Intent(context, ExamListeningTestVideoAct.class).putExtra("freetryvideocategoryid", freeTryCategoryId));
                } else
                    CustomToast.makeToast(context, "当前课程暂无试听", Toast.LENGTH_SHORT).show();
                break;
            case R.id.txt_live_broadcast:
                if (!MainAct.networkAvailable) return;
                if (currentCourse == null) {
                    showAlert("您还未选择课程");
                    return;
                }
                // Same gate order for live, video and question bank: network, chosen course,
                // module enabled, agreement unless in free mode, then expiry. isModuleOpen returns
                // true when homeConfig is null, so reaching startActivity means homeConfig is set
                // for toString.
                if (isModuleOpen("直播")) return;
                if (!isFreeMode && !CourseEntryController.startSignAgreementIfNeeded(mainActivity))
                    return;
                if (isExpired) {
                    mainActivity.showBuyDialog(currentCourse, 99, "您的课程已过期！", "申请重学", "取消");
                    return;
                }
                startActivity(new Intent(context, LiveListAct.class).putExtra("course", currentCourse).putExtra("jsonobject", homeConfig.toString()));
                break;
            case R.id.txt_video:
                if (!MainAct.networkAvailable) return;
                if (currentCourse == null) {
                    showAlert("您还未选择课程");
                    return;
                }
                if (isModuleOpen("视频")) return;
                if (!isFreeMode && !CourseEntryController.startSignAgreementIfNeeded(mainActivity))
                    return;
                if (isExpired) {
                    mainActivity.showBuyDialog(currentCourse, 99, "您的课程已过期！", "申请重学", "取消");
                    return;
                }
                startActivity(new Intent(context, VideoListAct.class).putExtra("course", currentCourse).putExtra("jsonobject", homeConfig.toString()));
                break;
            case R.id.txt_question_bank:
                if (!MainAct.networkAvailable) return;
                if (currentCourse == null) {
                    showAlert("您还未选择课程");
                    return;
                }
                if (isModuleOpen("题库")) return;
                if (!isFreeMode && !CourseEntryController.startSignAgreementIfNeeded(mainActivity))
                    return;
                if (isExpired) {
                    mainActivity.showBuyDialog(currentCourse, 99, "您的课程已过期！", "申请重学", "取消");
                    return;
                }
                startActivity(new Intent(context, TestBaseManagementAct.class).putExtra("course", currentCourse).putExtra("jsonobject", homeConfig.toString()));
                break;
            case R.id.sconsult_text:
                if (!MainAct.networkAvailable) return;
                startActivity(new Intent(mainActivity, ConsultAct.class).putExtra("fromLiveHomeAct",
                        true));
                break;
            case R.id.switch_test_text:
                if (!MainAct.networkAvailable) return;
                // Started through the host activity with request code 0, so the result is
                // delivered to the activity.
                mainActivity.startActivityForResult(new Intent(context, SwitchTestAct.class), 0);
                break;
            default:
                break;
        }
    }

    private void requestVideoSource() {
        // Stops when no course is set on App; otherwise sends lastHistory's learn type as the
        // module with the current course id.
        if (App.getInstance().course == null) return;
        ApiRequest aReq = new ApiRequest(HttpMethod.POST_FORM, "/video/getModuleVideoSource");
        aReq.addParam("module", lastHistory.getLearntype(), ParamPosition.BODY, false);
        aReq.addParam("courseid", String.valueOf(currentCourse.getCourseId()), ParamPosition.BODY, false);
        CloudApiClient.getInstance().sendRequest(aReq, new ApiCallback() {
            @Override
            public void onFailure(ApiRequest request, Exception e) {
                // hideLoading is called directly in the callback, while every alert and openVideo
                // go through the handler.
                hideLoading();
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showAlert("视频信息获取失败，请稍后重试");
                    }
                });
            }

            @Override
            public void onResponse(ApiRequest request, ApiResponse response) {
                hideLoading();
                try {
                    String json = CloudApiClient.readResponse(response, request);
                    JSONObject object = new JSONObject(json);
                    // errcode 0 passes the integer videosource to openVideo; any other code shows
                    // the server's errmsg.
                    if (object.optInt("errcode") == 0) {
                        final int videoSource = object.optInt("videosource");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                openVideo(videoSource);
                            }
                        });
                    } else {
                        final String error = object.optString("errmsg");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showAlert(error);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showAlert("视频信息获取失败，请稍后重试");
                        }
                    });
                }
            }
        });
    }

    // 视频来源为3时使用百家云播放页
    private void openVideo(int _videoSource) {
        // Learn type "14" opens the TV screen with no extras; any other type opens the video
        // screen with the history's type name, learn type, a fromvideoHistory flag and the history
        // title.
        if (TextUtils.equals(lastHistory.getLearntype(), "14")) {
            Class<?> cls = TvAct.class;
            if (_videoSource == 3) {
                cls = BJYTvActivity.class;
            }
            mainActivity.startActivity(new Intent(context, cls));
        } else {
            Class<?> cls = ViewVideoActNew.class;
            if (_videoSource == 3) {
                cls = BjyViewVideoActNew.class;
            }
            startActivity(new Intent(context, cls).putExtra("title", lastHistory.getTypeName()).putExtra("LearnType", lastHistory.getLearntype()).putExtra("fromvideoHistory", true).putExtra("videohistoryTitle", lastHistory.getTitle()));
        }
    }

    // 判断模块是否不可用，未开放时提示；返回true表示不可进入
    public boolean isModuleOpen(String _module) {
        // Question bank is listed as "刷题" in "bigmodule". The first entry with a matching type
        // decides: state "0" shows a toast and returns true, any other state returns false. No
        // config or no matching entry returns true without a toast; e.g. type "直播" with state "1"
        // returns false and the live list opens.
        String type = TextUtils.equals("题库", _module) ? "刷题" : _module;
        if (homeConfig != null) {
            JSONArray jsonArray;
            JSONObject object;
            jsonArray = homeConfig.optJSONArray("bigmodule");
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    object = jsonArray.optJSONObject(i);
                    String state = object.optString("state");
                    if (TextUtils.equals(type, object.optString("type"))) {
                        if (TextUtils.equals(state, "0")) {
                            CustomToast.makeToast(context, "本课程暂无" + _module, Toast.LENGTH_SHORT).show();
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    private static boolean isWifiConnected(Context context) {
        // True only when an active network exists and its type is wifi; with no active network it
        // returns false.
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Indicator is hidden while paused; onResume shows it again unless there is exactly one
        // banner.
        viewPagerIndicator.setVisible(false);
        viewPagerIndicator.setVisible(false);
    }

    /**
     * Shows the banner frame only for a non-empty list. The indicator is attached to the pager
     * once, then gets the new pages and a data-change notice; one banner hides the dots. An empty
     * list or any exception hides the whole frame.
     */
    private void showBanners() {
        try {
            if (bannerList != null && bannerList.size() > 0) {
                homepage_framelayout.setVisibility(View.VISIBLE);
                if (bannerInitCount == 0) {
                    viewPagerIndicator.attach(getChildFragmentManager(), homepage_viewpager);
                    bannerInitCount++;
                }
                viewPagerIndicator.setViewPager(bannerList);
                viewPagerIndicator.notifyDataChanged();
                if (bannerList.size() == 1) {
                    viewPagerIndicator.setVisible(false);
                    viewPagerIndicator.setVisibility(View.GONE);
                } else {
                    viewPagerIndicator.setVisible(true);
                    viewPagerIndicator.setVisibility(View.VISIBLE);
                }
            } else {
                homepage_framelayout.setVisibility(View.GONE);
                viewPagerIndicator.setVisible(false);
            }
        } catch (Exception e) {
            homepage_framelayout.setVisibility(View.GONE);
            viewPagerIndicator.setVisible(false);
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 0 comes from the switch-exam screen; an OK result with data moves the host to
        // tab 1.
        if (Activity.RESULT_OK == resultCode && null != data) {
            switch (requestCode) {
                case 0:
                    navigateToFirstTab();
                    break;
            }
        }
        // For request codes 32767 or 1 with an OK result, the course is checked again and then
        // currentCourse is refreshed on the handler; a failed check changes nothing.
        if (resultCode == Activity.RESULT_OK && (requestCode == 32767 || requestCode == 1)) {
            reloadApi = new CourseEntryController(mainActivity);
            reloadApi.checkCourse(new ApiCallback() {
                @Override
                public void onResponse(ApiRequest request, ApiResponse response) {
                    if (!isAdded()) return;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshCourseContent(currentCourse);
                        }
                    });
                }

                @Override
                public void onFailure(ApiRequest request, Exception e) {
                }
            });
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Asks the host to show tab index 1 and marks MainAct.appReady true.
     */
    private void navigateToFirstTab() {
        mainActivity.showTab(1);
        MainAct.appReady = true;
    }

    /**
     * 记录课程是否已过期，并判断课程是否在当前用户的可用课程中
     */
    public boolean checkCourseStatus(Course course) {
        // Updates isExpired as a side effect before checking availability. It returns true only
        // when an available course has the same id; any exception inside, such as a null course
        // list, is logged and yields false.
        if (isExpiredCourse(course)) {
            isExpired = true;
        } else {
            isExpired = false;
        }
        try {
            List<Course> availableCourses =
                    App.getAccount(mainActivity).getAvailableCourses();
            for (Course course1 : availableCourses) {
                if (course.getCourseId() == course1.getCourseId()) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判断课程是否过期
     */
    public boolean isExpiredCourse(Course course) {
        // Looks for a course in the account's own list with the same id and state "过期"; null
        // entries are skipped, and a null course or any exception gives false.
        if (course == null) return false;
        try {
            List<Course> courses = App.getAccount(mainActivity).getMyCoures();
            for (Course c : courses) {
                if (null == c) continue;
                if (course.getCourseId() == c.getCourseId() && TextUtils.equals("过期", c.getState())) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True while the tabs are being built or rebuilt; it starts true so the first build cannot
     * trigger selectCourse.
     */
    private boolean tab_flag = true;

    private void selectCourse(Course course) {
        // Ignored offline and for any course whose type is not 0.
        if (!MainAct.networkAvailable) return;
        if (course.getType() != 0) return;
        // Available course: the account's own copy with the same id becomes current in paid mode.
        // Otherwise the tab's course is used in free mode with needsPurchase set. Both paths
        // reload the course and store its JSON under "curCourse".
        if (checkCourseStatus(course)) {//课程和接口中课程一致，进行切换操作。
            for (int i = 0; i < App.getAccount(mainActivity).getAvailableCourses().size(); i++) {
                Course c = App.getAccount(mainActivity).getAvailableCourses().get(i);
                if (course.getCourseId() == c.getCourseId()) {
                    App.getInstance().course = c;
                    currentCourse = c;
                    titleView.setText(MainAct.currentExam.getTitle());
                    isFreeMode = false;
                    MainAct.needsPurchase = false;
                    persistCourse(c);
                    // commit writes synchronously, so the stored course is on disk before the
                    // method returns.
                    userPrefs.edit().putString("curCourse", new Gson().toJson(c, Course.class)).commit();
                    break;
                }
            }
        } else {
            App.getInstance().course = course;
            currentCourse = course;
            titleView.setText(MainAct.currentExam.getTitle());
            isFreeMode = true;
            MainAct.needsPurchase = true;
            persistCourse(course);
            userPrefs.edit().putString("curCourse", new Gson().toJson(course, Course.class)).commit();
        }
    }

    /**
     * 切换课程
     */
    private void persistCourse(Course course) {
        // Saving is done in selectCourse; this only reloads the screen for the new course.
        loadCourseData(course);
    }

    /**
     * 反射设置tab项的左右间距
     */
    public void setTabIndicatorPadding(TabLayout tabs, int leftDip, int rightDip) {
        // Reaches TabLayout's private field "slidingTabIndicator", the strip holding the tab
        // views, and gives each tab equal weight plus left and right margins. The margins are
        // converted from dp with the system display metrics, so 10 dp at density 2.0 becomes 20
        // px.
        Class<?> tabLayout = tabs.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayout.getDeclaredField("slidingTabIndicator");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        tabStrip.setAccessible(true);
        LinearLayout llTab = null;
        try {
            llTab = (LinearLayout) tabStrip.get(tabs);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics());
        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            // These 13 are raw pixels, not dp, so the inner padding does not scale with screen
            // density.
            child.setPadding(13, 0, 13, 0);
            // Width WRAP_CONTENT with weight 1 lets the strip share any spare width equally
            // between tabs.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }
}
