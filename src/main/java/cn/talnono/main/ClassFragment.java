/*
 * Drives the course home screen shown inside MainAct: a tab strip of courses, study counters, a
 * list of live previews, an exam countdown, a list of image entries and a set of buttons that open
 * other screens. Most data arrives through sendRequestDefault replies that onResponseData sorts by
 * request code (0, 1, 2, 4, 5 and 9), while sign-in, course loading and live codes use
 * CloudApiClient callbacks directly; view updates are handed to handler2 as numbered messages or
 * Runnables. The chosen course is shared state: selectCourse and loadCoursesByCategory set App's
 * course, HomeFragment.currentCourse, isFreeMode and MainAct.needsPurchase, save the choice in
 * per-user preferences and then call loadCourse, which ends in showCourse. isAvailableCourse
 * recomputes HomeFragment.isExpired, so it has to run before that flag is read. Tapping a live
 * preview fetches a room code and then opens one of three room kinds, chosen by the returned
 * livesource.
 */
package cn.talnono.main;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import androidx.annotation.Nullable;
import com.google.android.material.tabs.TabLayout;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import cn.talnono.R;
import cn.talnono.baijiayun.activity.BaiJiaYunLiveChatRoomActivity;
import cn.talnono.baijiayun.activity.BaiJiaYunReplayChatRoomActivity;
import cn.talnono.domain.ClassFragmentImage;
import com.prisavan.bean.Course;
import com.prisavan.bean.Exam;
import cn.talnono.domain.LiveCourse;
import cn.talnono.domain.LivePreview;
import com.prisavan.bean.ReplayCourse;
import cn.talnono.pc.AvailableCourseFragment;
import cn.talnono.pc.DailyPracticeAct;
import cn.talnono.pc.DefaultCommodityFetcher;
import cn.talnono.pc.LivePreviewAct;
import cn.talnono.pc.PracticeRecordsAct;
import cn.talnono.pc.SignAct;
import cn.talnono.pc.VideoRecordingAct;
import cn.talnono.question.PerformanceReportAct;
import cn.talnono.questionnew.BaseNetFragment;
import cn.talnono.questionnew.LiveChatRoomAct;
import cn.talnono.questionnew.ReplayChatRoomAct;
import cn.talnono.view.BaseDialog;
import app.ui.CustomToast;
import cn.talnono.view.ExamPopupWindow;
import com.prisavan.view.MyListView;
import cn.talnono.view.RedPointTextView;
import cn.talnono.view.WechatDialog;
import cn.talnono.zhanshi.activity.ZhanShiLiveChatRoomActivity;
import cn.talnono.zhanshi.activity.ZhanShiReplayChatRoomActivity;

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
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import adapter.ImageAdapter;
import adapter.LivePreviewAdapter;
import app.net.CloudApiClient;
import app.util.CourseEntryController;
import app.util.CourseExpiryChecker;
import app.util.Logger;

/**
 * Clicks on every view registered with setOnClickListener(this) in initViews are routed by id in
 * onClick. Requests sent with sendRequestDefault carry a request code, and their replies are read
 * back in onResponseData under that same code.
 */
public class ClassFragment extends BaseNetFragment implements View.OnClickListener {
    public TextView titleBarName;
    public RelativeLayout titleBar;
    private MainAct mainAct;
    /**
     * A new CourseEntryController is created on each loadCourse call that has a course, and only
     * the latest one is kept.
     */
    private CourseEntryController apiClient;
    public String freeTryCategoryId;
    /**
     * Time of the last accepted tap. The live list and onClick share it, so a tap on either one is
     * ignored while it is still close to an accepted tap on the other.
     */
    private long lastClickTime = 0;
    /**
     * 横向课程选择器
     */
    private TabLayout tabLayout;

    private LinearLayout tabLinear;

    /**
     * Matches the tabs one for one: the tab at position i was built from courses.get(i), and the
     * tab listener relies on this to map a position back to a Course.
     */
    private List<Course> courses = new ArrayList<>();

    /**
     * Index of the tab that refreshTabs selects, pointing at the course whose name matches
     * HomeFragment.currentCourse.
     */
    private int selectedTabIndex = 0;

    /**
     * 课程选择器事件是否由程序控制
     */
    private boolean tabsPending = true;

    /**
     * Rows shown by liveAdapter. Request code 2 clears and refills this list in place, and the
     * field is never reassigned, so the adapter built in initViews keeps showing it.
     */
    private List<LivePreview> livePreviews = new ArrayList<>();
    private ScrollView scrollView;
    /**
     * Rows shown by imageAdapter. Request code 0 replaces its contents in place, in the same way
     * as livePreviews.
     */
    private List<ClassFragmentImage> images = new ArrayList<>();

    /**
     * Set from havegkk by request code 0. optString makes it an empty string when the key is
     * missing.
     */
    public String haveGkk = "0";
    /**
     * Set by request code 4 and read by the consult click, which will not open the dialog while
     * this value or weixinId is empty.
     */
    private String weixinImage = "";
    private String weixinId = "";
    /**
     * Exam list from request code 5, passed to ExamPopupWindow when the title is tapped. It stays
     * empty until that reply arrives.
     */
    private List<Exam> exams = new ArrayList<>();
    /**
     * Filled by loadCoursesByCategory and then assigned to mainAct.allCourses as the same object,
     * so the next reply's clear() also empties what MainAct holds.
     */
    private List<Course> categoryCourses = new ArrayList<>();
    private View signInView;
    private View consultView;
    private View dailyPracticeView, nullLayout;
    private View classLinear;
    private TextView studentAnalysisView;
    private TextView oddDaysText;
    private TextView brushNumText;
    private TextView liveTimeText;
    private TextView classTvTime;
    /**
     * Red-point labels. Message 9 shows or hides their dots from the three status flags.
     */
    private RedPointTextView dailyPracticeText, livePreviewText, clockText;

    /**
     * Moves work onto the looper of the thread that constructed the fragment. Network callbacks
     * send a message number or post a Runnable here instead of touching views themselves. 0
     * refreshes the image list, 1 the counters, 3 shows a live-code error, 6 to 8 open a room by
     * live source and 9 updates the red points. onDestroy empties the queue.
     */
    private Handler handler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    imageAdapter.notifyDataSetChanged();
                    break;
                case 1:
                    updateCounts();
                    break;
                case 3:
                    // requestLiveCode sets errCode and errMsg before it sends message 3. 40003
                    // offers a purchase and 40004 an upgrade, both through fetchDefaultCommodity,
                    // and the second button of each dialog does nothing.
                    if (errCode == 40003) {
                        mainAct.showAlertDialogWithCancel("提示", errMsg, "立即购买",
                                new BaseDialog.ButtonCallback() {
                                    @Override
                                    public void onButtonClick(int which, View view) {
                                        new DefaultCommodityFetcher(mainAct).fetchDefaultCommodity(null);
                                    }
                                }, "暂不购买", new BaseDialog.ButtonCallback() {
                                    @Override
                                    public void onButtonClick(int which, View view) {
                                    }
                                });
                        break;
                    }
                    if (errCode == 40004) {
                        mainAct.showAlertDialogWithCancel("提示", errMsg, "立即升级",
                                new BaseDialog.ButtonCallback() {
                                    @Override
                                    public void onButtonClick(int which, View view) {
                                        new DefaultCommodityFetcher(mainAct).fetchDefaultCommodity(null);
                                    }
                                }, "暂不升级", new BaseDialog.ButtonCallback() {
                                    @Override
                                    public void onButtonClick(int which, View view) {
                                    }
                                });
                        break;
                    }
                    // Any other non-zero errcode only shows the server's message.
                    showAlert(errMsg);
                    break;
                case 6:
                    openReplayOrLiveRoom();
                    break;
                case 7:
                    openZhanShiRoom();
                    break;
                case 8:
                    openBaijiayunRoom();
                    break;
                case 9:
                    // A flag of 1 hides the dot. Any other value shows it, including the 0 that
                    // optInt returns for a missing key. For example, isSignIn 1, isStudyDayExam 0
                    // and isStudyLiveYx 1 leave only the daily-practice dot visible.
                    if (isSignIn == 1) {
                        clockText.setShow(false);
                    } else {
                        clockText.setShow(true);
                    }
                    if (isStudyDayExam == 1) {
                        dailyPracticeText.setShow(false);
                    } else {
                        dailyPracticeText.setShow(true);
                    }
                    if (isStudyLiveYx == 1) {
                        livePreviewText.setShow(false);
                    } else {
                        livePreviewText.setShow(true);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast means only a MainAct can host this fragment. Every dialog, guide and launch
        // below goes through this reference.
        mainAct = (MainAct) getActivity();
    }

    /**
     * Per-user preferences, opened in onCreateView. The chosen course is saved here as Gson JSON
     * under curCourse, and the last raw course list under courseList.
     */
    SharedPreferences prefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_class, null);

        // Each account gets its own file: uid 42 gives user_42, so saved courses of different
        // accounts stay apart.
        String prefsName = "user_" + App.getAccount(mainAct).getUid();
        prefs = mainAct.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        // initViews runs before the tab listener is attached, and it may already call loadCourse
        // when MainAct.isSyncing is set.
        initViews(view);

        tabLayout = (TabLayout) view.findViewById(R.id.home_tablayout);
        tabLinear = (LinearLayout) view.findViewById(R.id.tablinear);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // refreshTabs selects a tab itself while tabsPending is true, and that selection
                // is dropped here, so it does not switch courses.
                if (tabsPending) return;
                int pos = tab.getPosition();
                Course course = courses.get(pos);
                selectCourse(course);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Builds tabs from MainAct.sortedCourses right away. loadCoursesByCategory calls this
        // again once fresh courses arrive.
        refreshTabs();

        // Offline, neither the advisor data (code 4) nor the exam list (code 5) is requested here,
        // so weixinId and exams keep whatever they held.
        if (MainAct.networkAvailable) {
            loadAdvisor();
            loadMyCourses();
        } else {
            CustomToast.makeToast(context, getString(R.string.app_no_network), Toast.LENGTH_SHORT).show();
        }
        return view;
    }

    /**
     * Binds views, registers click targets, creates both adapters over the shared lists and
     * installs the list listeners. All these fields are null until this runs.
     */
    private void initViews(View view) {
        titleBarName = (TextView) view.findViewById(R.id.title_bar_name);
        // currentExam is static shared state. When no exam has been chosen, the title asks the
        // user to pick one.
        if (MainAct.currentExam != null)
            titleBarName.setText(MainAct.currentExam.getTitle());
        else
            titleBarName.setText("请选择考试");
        titleBar = (RelativeLayout) view.findViewById(R.id.title_bar);
        signInView = view.findViewById(R.id.sign_in_text);
        signInView.setOnClickListener(this);
        consultView = view.findViewById(R.id.sconsult_text);
        consultView.setOnClickListener(this);

        titleBarName.setOnClickListener(this);
        brushNumText = (TextView) view.findViewById(R.id.class_brush_num);
        liveTimeText = (TextView) view.findViewById(R.id.class_live_time);
        classTvTime = (TextView) view.findViewById(R.id.class_tv_time);
        livePreviewText = (RedPointTextView) view.findViewById(R.id.live_preview_text);
        dailyPracticeText = (RedPointTextView) view.findViewById(R.id.a_daily_practice_text);
        clockText = (RedPointTextView) view.findViewById(R.id.daily_clock_text);
        // 刷题记录
        view.findViewById(R.id.practice_records).setOnClickListener(this);
        view.findViewById(R.id.live_linear).setOnClickListener(this);
        view.findViewById(R.id.video_recording).setOnClickListener(this);
        view.findViewById(R.id.class_study_video).setOnClickListener(this);
        view.findViewById(R.id.class_study_live).setOnClickListener(this);
        view.findViewById(R.id.class_study_do_exercise).setOnClickListener(this);
        view.findViewById(R.id.linear_live_preview).setOnClickListener(this);
        dailyPracticeView = view.findViewById(R.id.linear_a_daily_practice);
        dailyPracticeView.setOnClickListener(this);
        nullLayout = view.findViewById(R.id.null_layout);
        oddDaysText = (TextView) view.findViewById(R.id.odd_days);
        studentAnalysisView = (TextView) view.findViewById(R.id.class_student_analysis);
        studentAnalysisView.setOnClickListener(this);
        classLinear = view.findViewById(R.id.class_linear);
        // The container can take focus in touch mode and requests it, so focus does not start on
        // one of its children.
        classLinear.setFocusable(true);
        classLinear.setFocusableInTouchMode(true);
        classLinear.requestFocus();
        scrollView = (ScrollView) view.findViewById(R.id.class_scrollview);
        liveListView = (MyListView) view.findViewById(R.id.class_listview_live);
        liveEmptyLayout = (RelativeLayout) view.findViewById(R.id.relayout_live);
        // The adapter receives livePreviews itself. Later replies refill that list and notify the
        // adapter instead of building a new one.
        liveAdapter = new LivePreviewAdapter(mainAct, livePreviews);
        liveListView.setAdapter(liveAdapter);
        // The list shows liveEmptyLayout whenever the adapter has no rows, for example when no
        // recent live belongs to the current course.
        liveListView.setEmptyView(liveEmptyLayout);
        imageListView = (ListView) view.findViewById(R.id.class_listview_image);
        noBuyLayout = (RelativeLayout) view.findViewById(R.id.relayout_no_buy);
        imageAdapter = new ImageAdapter(mainAct, images);
        imageListView.setAdapter(imageAdapter);
        nowBuyText = (TextView) view.findViewById(R.id.now_buy);
        nowBuyText.setOnClickListener(this);

        // During a sync, the current course is loaded as soon as the views exist. loadCourse
        // returns at once when offline.
        if (MainAct.isSyncing) {
            loadCourse(HomeFragment.currentCourse);
        }
        liveListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // A tap within 2000 ms of the last accepted tap is ignored, so two live-code
                // requests cannot start together. Accepted at 10000 ms, a tap at 11500 is dropped
                // and one at 12001 passes.
                if (System.currentTimeMillis() - lastClickTime > 2000) {
                    selectedLivePreview = (LivePreview) parent
                            .getItemAtPosition(position);
                    lastClickTime = System.currentTimeMillis();
                    // A temporary Course holding only the preview's name, its course id and the
                    // current exam id is built for the expiry check. MainAct.currentExam must be
                    // non-null here.
                    CourseExpiryChecker expiryChecker = new CourseExpiryChecker(mainAct);
                    Course c = new Course();
                    c.setCourseName(selectedLivePreview.getCourseName());
                    c.setCourseId(selectedLivePreview.getCourseId());
                    c.setCategoryid(MainAct.currentExam.getId());
                    // An expired course opens the buy dialog with code 99, and no live code is
                    // requested. Otherwise requestLiveCode continues with the selectedLivePreview
                    // that was just set.
                    if (expiryChecker.isExpired(c)) {
                        mainAct.showBuyDialog(c, 99, "您的课程已过期！", "申请重学", "取消");
                        return;
                    }
                    requestLiveCode();
                }
            }
        });
        /**
         * 滚动监听
         */
        imageListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Cache of the first visible row's height and top, keyed by firstVisibleItem. Each
            // scroll callback reuses and overwrites the entry for that position.
            private SparseArray positions = new SparseArray(0);
            private int firstVisible = 0;

            /**保存每个子View的高度、头部的值*/
            class ScrollPosition {
                int height = 0;
                int top = 0;
            }

            /**
             * 滚动回调接口
             * @param view
             * @param firstVisibleItem
             * @param visibleItemCount
             * @param totalItemCount
             */
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                firstVisible = firstVisibleItem;
                // 取第一个可见的子View
                View v = view.getChildAt(0);
                if (v != null) {
                    //取列表具体位置的view的缓存属性
                    ScrollPosition sp = (ScrollPosition) positions.get(firstVisibleItem);
                    if (sp == null) {
                        sp = new ScrollPosition();
                    }
                    sp.height = v.getHeight(); //保存该item的高度
                    sp.top = v.getTop();//保存该item的顶部位置
                    positions.append(firstVisibleItem, sp);
                    // The buy button is hidden only while the first visible row sits flush with
                    // the list top, as it does before any scroll; a top of -35 px after scrolling
                    // shows it again. With no child views yet, visibility is left unchanged.
                    if (sp.top == 0) {
                        // 第一个item顶部对齐时隐藏立即购买按钮
                        nowBuyText.setVisibility(View.GONE);
                    } else {
                        nowBuyText.setVisibility(View.VISIBLE);
                    }
                }
            }

            /**
             * 滚动状态改变时回调
             * @param view
             * @param scrollState
             */
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });
    }

    /**
     * Rebuilds the tab strip from MainAct.sortedCourses and selects the tab for
     * HomeFragment.currentCourse. It returns at once until onCreateView has bound tabLayout.
     */
    public void refreshTabs() {
        if (tabLayout == null) return;
        // With no sorted courses the strip is hidden, but courses is not cleared, so the block
        // below rebuilds tabs from the previous list if that list had entries.
        if (MainAct.sortedCourses != null && MainAct.sortedCourses.size() >= 1) {
            tabLinear.setVisibility(View.VISIBLE);
            courses.clear();
            for (int i = 0; i < MainAct.sortedCourses.size(); i++) {
                courses.add(MainAct.sortedCourses.get(i));


                // Each course is added before this check, so with no current course the loop stops
                // after the first one and only one tab is built.
                if (HomeFragment.currentCourse == null) break;

                // Courses are matched by name, not by id. When several share a name, the last
                // match wins.
                if (TextUtils.equals(HomeFragment.currentCourse.getCourseName(), MainAct.sortedCourses.get(i).getCourseName())) {
                    selectedTabIndex = i;
                }
            }
        } else {
            tabLinear.setVisibility(View.GONE);
        }

        // 绑定课程数据
        if (courses != null && courses.size() > 0) {
            // Set before removeAllTabs and addTab, because adding the first tab to an empty
            // TabLayout selects it and fires onTabSelected, which must not reach selectCourse.
            tabsPending = true;
            tabLayout.removeAllTabs();
            for (int i = 0; i < courses.size(); i++) {
                // The tab shows the short title, while courses keeps the full Course so the
                // listener can map the position back to it.
                tabLayout.addTab(tabLayout.newTab().setText(courses.get(i).getShorttitle()));
            }
            // The saved tab is selected while tabsPending is still true, so this programmatic
            // selection does not reach selectCourse. selectedTabIndex must be below the tab count.
            // It keeps its previous value when no course name matches, unless that value is past
            // the last tab.
            if (selectedTabIndex >= courses.size()) selectedTabIndex = 0;
            tabLayout.getTabAt(selectedTabIndex).select();

            // 设置平均宽度
            setTabIndicatorPadding(tabLayout, 10, 10);
            // From here on, tab selections are treated as user choices.
            tabsPending = false;
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Reloads screen data for a course. With a course, it first waits for
     * CourseEntryController.checkCourse to answer and then runs showCourse on handler2's thread; a
     * failed check shows nothing. A null course goes straight to showCourse, which returns at
     * once.
     */
    public void loadCourse(final Course course) {
        if (!MainAct.networkAvailable) return;
        // 打开课程详情
        if (course != null) {
            apiClient = new CourseEntryController(mainAct);
            apiClient.checkCourse(new ApiCallback() {

                @Override
                public void onFailure(ApiRequest arg0, Exception arg1) {

                }

                @Override
                public void onResponse(ApiRequest arg0, ApiResponse arg1) {
                    // The reply may arrive after the fragment is detached. showCourse touches
                    // views and resources, so it is skipped in that case.
                    if (!ClassFragment.this.isAdded()) return;
                    handler2.post(new Runnable() {

                        @Override
                        public void run() {
                            showCourse(course);

                        }
                    });
                }
            });
        } else {
            showCourse(course);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the current course on every resume, which sends the study, live-list and
        // status requests again when online.
        showCourse(HomeFragment.currentCourse);

        // autoPlay is cleared only in the offline branch, so online it stays set for later
        // resumes.
        if (MainAct.autoPlay) {
            if (!MainAct.networkAvailable) {
                mainAct.showAlertDialogWithCancel(getString(R.string.app_alert),
                        getString(R.string.app_no_network) + "\n当前状态下仅限使用离线功能",
                        getString(R.string.app_confirm), new BaseDialog.ButtonCallback() {

                            @Override
                            public void onButtonClick(int which, View view) {
                                Intent intent = new Intent(
                                        android.provider.Settings.ACTION_SETTINGS);
                                startActivity(intent);
                            }
                        }, getString(R.string.app_cancel), new BaseDialog.ButtonCallback() {
                            @Override
                            public void onButtonClick(int which, View view) {
                                hideLoading();
                            }
                        });
                MainAct.autoPlay = false;
            }
        }
    }

    /**
     * 更新课程详情
     *
     * @param course
     */
    public void showCourse(Course course) {
        // Online-only refresh for one course. It requests study data when the course is purchased,
        // fills the countdown, and then picks one of two layouts from HomeFragment.homeConfig.
        // While homeConfig is null, only the study-data step runs.
        if (!MainAct.networkAvailable) return;
        if (null == course) return;
        // isAvailableCourse also recomputes HomeFragment.isExpired, so the click handlers that
        // follow read the flag for this course.
        if (isAvailableCourse(course)) {
            // 刷题
            loadStudyData(course);
        }

        if (HomeFragment.homeConfig != null) {

            //倒计时
            String eaxmtime = HomeFragment.homeConfig.optString("examtime");
            // A missing examtime gives an empty string from optString, and the countdown then
            // shows a blank.
            if (TextUtils.isEmpty(eaxmtime)) {
                oddDaysText.setText(" ");
            } else {
                oddDaysText.setText(formatDaysLeft(eaxmtime));
            }

            // Only the exact string 0 selects the no-buy layout. A missing banxing_tiku key yields
            // an empty string and takes the other branch. The no-buy layout loads the page images
            // (code 0) and shows guide 1.
            if (TextUtils.equals("0", HomeFragment.homeConfig.optString("banxing_tiku"))) {
                scrollView.setVisibility(View.GONE);
                noBuyLayout.setVisibility(View.VISIBLE);
                // 题库金刚区
                loadClassPage(course);
                showGuide(1);
            } else {
                noBuyLayout.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
                // 请求公开课列表
                loadLiveList();
                // 获取签到、每日练习、直播状态
                loadUserData(course);

                // Guide 0 highlights consultView and studentAnalysisView, which became visible
                // only in this branch. It runs 1000 ms later on handler2, and onDestroy removes it
                // if the fragment is destroyed first.
                handler2.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showGuide(0);
                    }
                }, 1000);

                // As with banxing_tiku, only the string 0 for m133 hides the daily-practice entry
                // and shows nullLayout in its place.
                if (TextUtils.equals("0", HomeFragment.homeConfig.optString("m133"))) {
                    dailyPracticeView.setVisibility(View.GONE);
                    nullLayout.setVisibility(View.VISIBLE);
                } else {
                    dailyPracticeView.setVisibility(View.VISIBLE);
                    nullLayout.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Shown instead of scrollView when banxing_tiku is 0.
     */
    private RelativeLayout noBuyLayout;
    private ImageAdapter imageAdapter;
    private MyListView liveListView;
    private LivePreviewAdapter liveAdapter;
    private RelativeLayout liveEmptyLayout;
    /**
     * Status flags from request code 9. A value of 1 means done, and message 9 turns the flags
     * into red points.
     */
    private int isStudyDayExam, isStudyLiveYx;
    private ListView imageListView;
    /**
     * Preview chosen in the live list. requestLiveCode and the three room openers read it, so it
     * must be set before message 6, 7 or 8 is handled.
     */
    private LivePreview selectedLivePreview;
    /**
     * Room details parsed by requestLiveCode. liveType chooses between a replay room (vod) and a
     * live room.
     */
    private String liveType;
    private String videoCode;
    private String liveTitle;
    private String liveStreamUrl;
    private String startTime;
    private String endTime;
    private String liveDate;
    private String courseware;
    private String coverUrl;
    /**
     * Floating buy button, shown or hidden by the image list's scroll position.
     */
    private TextView nowBuyText;

    /**
     * Shows one of two first-run guides: 0 for the purchased layout and 1 for the no-buy layout.
     * Each is gated by its own flag in the default shared preferences, not the per-user file. The
     * flag defaults to true and is written false right after showing, so the guide appears once
     * per app data, not once per account.
     */
    private void showGuide(int from) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        switch (from) {
            case 0:
                if (pref.getBoolean("showGuidebuy", true)) {
                    // Checked after the flag is read because case 0 runs from a delayed Runnable.
                    // When the fragment is detached, the method returns without writing the flag,
                    // so the guide is tried again later.
                    if (!isAdded()) return;
                    // alwaysShow(true) leaves the decision to repeat to the preference flag. Two
                    // pages highlight the consult entry first and the student-analysis entry
                    // second.
                    NewbieGuide.with(mainAct)
                            .setBackgroundColor(getResources().getColor(R.color.transparent))
                            .setLabel("2")
                            .setOnGuideChangedListener(new OnGuideChangedListener() {
                                @Override
                                public void onShowed(Controller guideView) {
                                }

                                @Override
                                public void onRemoved(Controller guideView) {
                                }
                            })
                            .setOnPageChangedListener(new OnPageChangedListener() {
                                @Override
                                public void onPageChanged(int i) {
                                }
                            })
                            .alwaysShow(true)
                            .addHighLight(consultView)
                            .setLayoutRes(R.layout.guide_class_layout2, new int[0])
                            .asPage()
                            .addHighLight(studentAnalysisView)
                            .setLayoutRes(R.layout.guide_class_layout3, new int[0])
                            .asPage()
                            .show();

                    pref.edit().putBoolean("showGuidebuy", false).apply();
                }
                break;
            case 1:
                if (pref.getBoolean("showGuidenobuy", true)) {
                    if (!isAdded()) return;
                    // A single page that highlights MainAct.classBar, a view owned by the
                    // activity.
                    NewbieGuide.with(mainAct)
                            .setLabel("1")
                            .setBackgroundColor(getResources().getColor(R.color.transparent))
                            .alwaysShow(true)
                            .addHighLight(mainAct.classBar)
                            .setLayoutRes(R.layout.guide_class_nobuy_layout, new int[0])
                            .show();

                    pref.edit().putBoolean("showGuidenobuy", false).apply();
                }
                break;
        }
    }

    /**
     * 请求直播回看列表
     */
    private void loadLiveList() {
        // Without a chosen exam id there is nothing to filter by, so no request is sent and the
        // list keeps its old rows.
        if (MainAct.currentExam == null || TextUtils.isEmpty(MainAct.currentExam.getId())) {
            return;
        }
        ApiRequest apiRequest = new ApiRequest(HttpMethod.POST_FORM, "/live/getlivelistByCategoryid_v3");
        apiRequest.addParam("categoryid", MainAct.currentExam.getId(), ParamPosition.BODY, false);
        apiRequest.addParam("uid", App.getAccount(context).getUid(), ParamPosition.BODY, false);
        showLoading(false);
        // The reply is parsed under request code 2 in onResponseData, which keeps only previews of
        // the current course.
        sendRequestDefault(apiRequest, "javaapi", 2);
    }

    /**
     * Sign-in flag from request code 9. It is also copied onto App's current course.
     */
    private int isSignIn;

    /**
     * 获取签到、每日练习、直播状态
     *
     * @param course
     */
    private void loadUserData(Course course) {
        ApiRequest apiRequest = new ApiRequest(HttpMethod.POST_FORM, "/user/getUser3Data");
        apiRequest.addParam("sessionid", App.getAccount(context).getSessionid(), ParamPosition.BODY, false);
        apiRequest.addParam("uid", App.getAccount(context).getUid(), ParamPosition.BODY, false);
        // Unlike loadLiveList, this does not check currentExam. course must be non-null, because
        // its id is read here. The reply is handled as code 9.
        apiRequest.addParam("courseid", String.valueOf(course.getCourseId()), ParamPosition.BODY, false);
        showLoading(false);
        sendRequestDefault(apiRequest, "javaapi", 9);
    }

    /**
     * 题库金刚区
     *
     * @param course
     */
    private void loadClassPage(Course course) {
        if (MainAct.currentExam == null || TextUtils.isEmpty(MainAct.currentExam.getId())) {
            return;
        }
        // Requests the page entries for the current exam and course. Code 0 replaces the images
        // list and sets haveGkk and freeTryCategoryId.
        ApiRequest apiRequest = new ApiRequest(HttpMethod.POST_FORM, "/course/getclasspagedata");
        apiRequest.addParam("categoryid", MainAct.currentExam.getId(), ParamPosition.BODY, false);
        apiRequest.addParam("uid", App.getAccount(context).getUid(), ParamPosition.BODY, false);
        apiRequest.addParam("courseid", String.valueOf(course.getCourseId()), ParamPosition.BODY, false);
        showLoading(false);
        sendRequestDefault(apiRequest, "javaapi", 0);
    }

    /**
     * 获取课程学习数据
     *
     * @param course
     */
    private void loadStudyData(Course course) {
        // Fetches the practice count and the live and recorded watch times for one course. Code 1
        // stores them and message 1 formats them. This request passes saapi where the other
        // loaders pass javaapi or api.
        ApiRequest apiRequest = new ApiRequest(HttpMethod.POST_FORM, "/shuati/getMyCourseStudyData");
        apiRequest.addParam("sessionid",
                App.getAccount(context).getSessionid(), ParamPosition.BODY, false);
        apiRequest.addParam("uid",
                App.getAccount(context).getUid(), ParamPosition.BODY, false);
        apiRequest.addParam("courseid", "" + course.getCourseId(), ParamPosition.BODY, false);
        showLoading(false);
        sendRequestDefault(apiRequest, "saapi", 1);
    }

    /**
     * Loads the user's advisor contact data. Code 4 stores the image and id that the consult click
     * reads.
     */
    private void loadAdvisor() {
        ApiRequest apiRequest = new ApiRequest(HttpMethod.POST_FORM, "/myadvisor");
        apiRequest.addParam("sessionid", App.getAccount(context).getSessionid(), ParamPosition.BODY, false);
        apiRequest.addParam("uid",
                App.getAccount(context).getUid(), ParamPosition.BODY, false);
        showLoading(false);
        sendRequestDefault(apiRequest, "api", 4);
    }

    /**
     * The reply, handled under code 5, fills exams, the list that the title popup shows.
     */
    private void loadMyCourses() {

        // 获取我的课程
        ApiRequest apiRequest = new ApiRequest(HttpMethod.POST_FORM, "/mycourse_simple");
        apiRequest.addParam("sessionid", App.getAccount(context).getSessionid(), ParamPosition.BODY, false);
        apiRequest.addParam("uid",
                App.getAccount(context).getUid(), ParamPosition.BODY, false);
        showLoading(false);
        sendRequestDefault(apiRequest, "api", 5);
    }

    /**
     * Dispatches each reply by the request code its loader passed to sendRequestDefault.
     * Exceptions are passed to the caller, as the throws clause allows. Views are never updated
     * here; the work is sent to handler2 as a message or a Runnable.
     */
    @Override
    protected void onResponseData(JSONObject jsonObject, int requestCode) throws Exception {
        super.onResponseData(jsonObject, requestCode);

        switch (requestCode) {
            // 获取页面数据
            case 0:
                // Gson maps each pagelist element to a ClassFragmentImage through its JSON text. A
                // missing key or an empty array leaves the list empty, which still clears images
                // below.
                List<ClassFragmentImage> classFragmentImages = new ArrayList<>();
                if (jsonObject.has("pagelist")) {
                    if (jsonObject.optJSONArray("pagelist").length() > 0) {
                        JSONArray pageList = jsonObject.optJSONArray("pagelist");
                        for (int i = 0; i < pageList.length(); i++) {
                            JSONObject temp = pageList.optJSONObject(i);
                            Gson gson = new Gson();
                            ClassFragmentImage classFragmentImage = gson.fromJson(temp.toString(), ClassFragmentImage.class);
                            classFragmentImages.add(classFragmentImage);
                        }
                    }
                }
                // Both values become empty strings when their keys are missing, since optString
                // defaults to that.
                haveGkk = jsonObject.optString("havegkk");
                // 免费试听课程
                freeTryCategoryId = jsonObject.optString("freetryvideocategoryid");

                // The shared list is cleared and refilled in place so the adapter from initViews
                // still sees it. Message 0 then notifies the adapter on handler2's thread.
                images.clear();
                images.addAll(classFragmentImages);
                handler2.sendEmptyMessage(0);
                break;
            // 获得课程学习数据
            case 1:
                // optInt turns missing keys into 0, so the counters show 0 and 0分.
                shuatiCount = jsonObject.optInt("shuaticount");
                liveTimeLength = jsonObject.optInt("watchlive_timelength");
                vodTimeLength = jsonObject.optInt("watchvod_timelength");
                handler2.sendEmptyMessage(1);
                break;
            case 2:
                List<LivePreview> categorys = new ArrayList<>();
                if (jsonObject.has("recent_list")) {
                    JSONArray recent_list = jsonObject.optJSONArray("recent_list");
                    if (recent_list != null && recent_list.length() > 0) {
                        for (int i = 0; i < recent_list.length(); i++) {
                            JSONObject temp = recent_list.optJSONObject(i);
                            Gson gson = new Gson();
                            LivePreview livePreview = gson.fromJson(temp.toString(), LivePreview.class);
                            // Only previews of HomeFragment.currentCourse are kept, matched by
                            // course id, so currentCourse must be non-null when this reply
                            // arrives. Five previews with two for this course give two rows.
                            if (HomeFragment.currentCourse.getCourseId() == livePreview.getCourseId()) {
                                categorys.add(livePreview);
                            }

                        }
                    }
                }
                livePreviews.clear();
                livePreviews.addAll(categorys);

                // The list was already replaced above, so the notify runs after it, on handler2's
                // thread.
                handler2.post(new Runnable() {
                    @Override
                    public void run() {

                        liveAdapter.notifyDataSetChanged();
                    }
                });

                break;

            // 获取班主任信息
            case 4:
                // On errcode 0 the loop keeps overwriting both fields, so with several advisors
                // the last entry wins. A non-zero errcode leaves the earlier values in place.
                int errcode = jsonObject.optInt("errcode");
                if (errcode == 0) {
                    if (jsonObject.has("banzhuren")) {
                        JSONArray banzhuren = jsonObject.optJSONArray("banzhuren");
                        if (banzhuren != null && banzhuren.length() > 0) {
                            for (int i = 0; i < banzhuren.length(); i++) {
                                JSONObject temp = banzhuren.optJSONObject(i);
                                weixinImage = temp.optString("weixinimg");
                                weixinId = temp.optString("weixin");
                            }
                        }
                    }
                }

                break;
            case 5:

                // exams is cleared even when list is missing, and the popup then has nothing to
                // show.
                exams.clear();
                if (jsonObject.has("list")) {

                    if (jsonObject.optJSONArray("list").length() > 0) {

                        JSONArray EXAM = jsonObject.optJSONArray("list");
                        for (int i = 0; i < EXAM.length(); i++) {
                            JSONObject temp = EXAM.optJSONObject(i);
                            Exam exam = new Exam();
                            // categoryid becomes the exam id and category its title, the two
                            // fields that currentExam is read for elsewhere.
                            exam.setId(temp.optString("categoryid"));
                            exam.setTitle(temp.optString("category"));
                            exams.add(exam);
                        }
                    }
                }

                break;
            case 9:
                // optInt turns a missing flag into 0, which message 9 shows as not done.
                isStudyLiveYx = jsonObject.optInt("isStudyLiveYx");
                isStudyDayExam = jsonObject.optInt("isStudyDayExam");
                isSignIn = jsonObject.optInt("isSignIn");
                // App.getInstance().course receives the flags too, so App's course must be
                // non-null when this reply arrives.
                App.getInstance().course.setIsSignIn(isSignIn);
                App.getInstance().course.setIsStudyDayExam(isStudyDayExam);
                App.getInstance().course.setIsStudyLiveYx(isStudyLiveYx);
                handler2.sendEmptyMessage(9);
                break;
        }

    }


    // 刷题数量
    private int shuatiCount;
    // 直播观看时长
    private int liveTimeLength;
    // 录播观看时长
    private int vodTimeLength;


    /**
     * Routes every click registered in initViews. A tap within 2000 ms of the last accepted tap,
     * from here or from the live list, is ignored. The test is inclusive, so a tap exactly 2000 ms
     * later is dropped too. The study entries apply up to five gates in this order: network,
     * chosen course, module state, sign agreement and expiry; each case uses a subset of them.
     */
    @Override
    public void onClick(View v) {
        if (System.currentTimeMillis() - lastClickTime <= 2000) return;
        lastClickTime = System.currentTimeMillis();
        switch (v.getId()) {
            // 切换考试
            case R.id.title_bar_name:
                showCoursePopup();
                break;

            case R.id.sconsult_text:
                // Both advisor values come from request code 4. Until that reply succeeds, a tap
                // only shows a toast.
                if (TextUtils.isEmpty(weixinImage) || TextUtils.isEmpty(weixinId)) {
                    CustomToast.makeToast(context, "本科暂无班主任", Toast.LENGTH_SHORT).show();
                    return;
                }
                final WechatDialog wechatDialog = new WechatDialog(context, weixinId);
                wechatDialog.setAddWeixinListener(new WechatDialog.AddWeixinListener() {
                    @Override
                    public void onAddWeixin() {
                        try {
                            // The id is copied to the clipboard first, so the user keeps it even
                            // if the launch below fails.
                            ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("Label", weixinId);
                            cmb.setPrimaryClip(clip);
                            CustomToast.makeToast(context, "复制成功", Toast.LENGTH_SHORT).show();

                            // The other app's launcher activity is started by explicit component
                            // with NEW_TASK. If that app is missing, startActivity throws
                            // ActivityNotFoundException and a toast is shown instead.
                            Intent launchIntent = new Intent();
                            ComponentName cn = new ComponentName("com.tencent.mm",
                                    "com.tencent.mm.ui.LauncherUI");
                            launchIntent.setAction("android.intent.action.MAIN");
                            launchIntent.addCategory("android.intent.category.LAUNCHER");
                            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            launchIntent.setComponent(cn);
                            startActivity(launchIntent);
                        } catch (ActivityNotFoundException e) {
                            CustomToast.makeToast(context, "检查到您手机没有安装微信，\n请安装后使用该功能", Toast.LENGTH_LONG).show();
                        }
                        // Runs after a successful launch and after the caught
                        // ActivityNotFoundException alike.
                        wechatDialog.dismiss();
                    }
                });
                wechatDialog.show();
                break;

            case R.id.sign_in_text:
                // 签到
                if (!MainAct.networkAvailable) return;
                // HomeFragment.isExpired was last set by isAvailableCourse, normally when
                // showCourse ran for the current course.
                if (HomeFragment.isExpired) {
                    mainAct.showBuyDialog(HomeFragment.currentCourse, 99, "您的课程已过期！", "申请重学", "取消");
                    return;
                }
                onSignInClick();
                break;

            // 刷题
            case R.id.class_study_do_exercise:
                if (!MainAct.networkAvailable) return;
                if (HomeFragment.currentCourse == null) {
                    showAlert("您还未选择课程");
                    return;
                }
                // A true result from isModuleOpen ends the tap. Only the exercise, live and video
                // entries ask it, each with its own module name.
                if (mainAct.homeFragment.isModuleOpen("刷题")) return;
                // In free mode the agreement step is skipped. Otherwise a false result from
                // startSignAgreementIfNeeded ends the tap.
                if (!HomeFragment.isFreeMode && !CourseEntryController.startSignAgreementIfNeeded(mainAct))
                    return;
                if (HomeFragment.isExpired) {
                    mainAct.showBuyDialog(HomeFragment.currentCourse, 99, "您的课程已过期！", "申请重学", "取消");
                    return;
                }
                // The target screen receives the Course object itself and homeConfig as JSON text.
                Intent intent = new Intent(context, TestBaseManagementAct.class);
                intent.putExtra("course", HomeFragment.currentCourse);
                // homeConfig is converted to text without a null check, so it must be loaded before
                // these entries are tapped.
                intent.putExtra("jsonobject", HomeFragment.homeConfig.toString());
                startActivity(intent);
                break;

            // 最近直播
            case R.id.live_linear:
                if (!MainAct.networkAvailable) return;
                if (HomeFragment.currentCourse == null) {
                    showAlert("您还未选择课程");
                    return;
                }
                if (!HomeFragment.isFreeMode && !CourseEntryController.startSignAgreementIfNeeded(mainAct))
                    return;
                if (HomeFragment.isExpired) {
                    mainAct.showBuyDialog(HomeFragment.currentCourse, 99, "您的课程已过期！", "申请重学", "取消");
                    return;
                }
                // Same gates as the exercise entry except the module check. The VideoType extra
                // selects the live list, while the video_recording entry passes videorecord to the
                // same screen.
                startActivity(new Intent(context, VideoRecordingAct.class).putExtra("VideoType", "livevideo"));

                break;
            // 直播页面
            case R.id.class_study_live:
                if (!MainAct.networkAvailable) return;
                if (HomeFragment.currentCourse == null) {
                    showAlert("您还未选择课程");
                    return;
                }
                if (mainAct.homeFragment.isModuleOpen("直播")) return;
                if (!HomeFragment.isFreeMode && !CourseEntryController.startSignAgreementIfNeeded(mainAct))
                    return;
                if (HomeFragment.isExpired) {
                    mainAct.showBuyDialog(HomeFragment.currentCourse, 99, "您的课程已过期！", "申请重学", "取消");
                    return;
                }
                Intent intentLive = new Intent(context, LiveListAct.class);
                intentLive.putExtra("course", HomeFragment.currentCourse);
                intentLive.putExtra("jsonobject", HomeFragment.homeConfig.toString());
                startActivity(intentLive);
                break;
            // 视频
            case R.id.class_study_video:
                if (!MainAct.networkAvailable) return;
                if (HomeFragment.currentCourse == null) {
                    showAlert("您还未选择课程");
                    return;
                }
                if (mainAct.homeFragment.isModuleOpen("视频")) return;
                if (!HomeFragment.isFreeMode && !CourseEntryController.startSignAgreementIfNeeded(mainAct))
                    return;
                if (HomeFragment.isExpired) {
                    mainAct.showBuyDialog(HomeFragment.currentCourse, 99, "您的课程已过期！", "申请重学", "取消");
                    return;
                }
                Intent intent1 = new Intent(context, VideoListAct.class);
                intent1.putExtra("course", HomeFragment.currentCourse);
                intent1.putExtra("jsonobject", HomeFragment.homeConfig.toString());
                startActivity(intent1);
                break;
            //刷题记录
            case R.id.practice_records:
                if (!MainAct.networkAvailable) return;
                if (HomeFragment.currentCourse == null) {
                    showAlert("您还未选择课程");
                    return;
                }
                if (!HomeFragment.isFreeMode && !CourseEntryController.startSignAgreementIfNeeded(mainAct))
                    return;
                if (HomeFragment.isExpired) {
                    mainAct.showBuyDialog(HomeFragment.currentCourse, 99, "您的课程已过期！", "申请重学", "取消");
                    return;
                }
                startActivity(new Intent(context, PracticeRecordsAct.class));
                break;
            case R.id.class_student_analysis:
                if (!MainAct.networkAvailable) return;
                if (HomeFragment.currentCourse == null) {
                    showAlert("您还未选择课程");
                    return;
                }
                if (!HomeFragment.isFreeMode && !CourseEntryController.startSignAgreementIfNeeded(mainAct))
                    return;
                // The report entry skips the expiry check, so an expired course can still open it.
                // The name and id are sent as strings, and adding an empty string turns a null
                // name into the text null.
                Intent intent2 = new Intent(context, PerformanceReportAct.class)
                        .putExtra("courseName", HomeFragment.currentCourse.getCourseName() + "")
                        .putExtra("courseid", HomeFragment.currentCourse.getCourseId() + "");
                startActivity(intent2);
                break;
            case R.id.video_recording://录播
                if (!MainAct.networkAvailable) return;
                if (HomeFragment.currentCourse == null) {
                    showAlert("您还未选择课程");
                    return;
                }
                if (!HomeFragment.isFreeMode && !CourseEntryController.startSignAgreementIfNeeded(mainAct))
                    return;
                if (HomeFragment.isExpired) {
                    mainAct.showBuyDialog(HomeFragment.currentCourse, 99, "您的课程已过期！", "申请重学", "取消");
                    return;
                }
                startActivity(new Intent(context, VideoRecordingAct.class).putExtra("VideoType", "videorecord"));
                break;
            // No network or course check here; fetchDefaultCommodity is called with null.
            case R.id.now_buy:
                new DefaultCommodityFetcher(mainAct).fetchDefaultCommodity(null);
                break;
            // Live preview and daily practice check only expiry, not network or a chosen course.
            // Both start with request code 111, and onActivityResult passes that straight to the
            // superclass.
            case R.id.linear_live_preview:
                if (HomeFragment.isExpired) {
                    mainAct.showBuyDialog(HomeFragment.currentCourse, 99, "您的课程已过期！", "申请重学", "取消");
                    return;
                }
                startActivityForResult(new Intent(mainAct, LivePreviewAct.class), 111);
                break;
            case R.id.linear_a_daily_practice:
                if (HomeFragment.isExpired) {
                    mainAct.showBuyDialog(HomeFragment.currentCourse, 99, "您的课程已过期！", "申请重学", "取消");
                    return;
                }
                startActivityForResult(new Intent(mainAct, DailyPracticeAct.class), 111);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the exam list below the title bar and turns the title arrow up. The dismiss listener
     * turns it back down, so the arrow follows whether the popup is open.
     */
    private void showCoursePopup() {
        ExamPopupWindow popwindow = new ExamPopupWindow(mainAct, exams);
        popwindow.showAsDropDown(titleBar);
        setTitleArrow(true);
        popwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setTitleArrow(false);
            }
        });
    }

    /**
     * setCompoundDrawables draws with the drawable's current bounds, so each branch first sets the
     * bounds to the drawable's minimum size.
     */
    public void setTitleArrow(boolean pullUp) {
        if (pullUp) {
            Drawable drawable = getResources().getDrawable(R.drawable.tab_icon_pullup);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            titleBarName.setCompoundDrawables(null, null, drawable, null);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.tab_icon_pulldown);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            titleBarName.setCompoundDrawables(null, null, drawable, null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes pending messages and Runnables, including the 1000 ms guide and any room-opening
        // message, so none of them runs after destroy.
        handler2.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStop() {
        super.onStop();
        System.out.println("ClassFragment onStop=========================");
    }

    /**
     * 动态给横向滚动的课程选择器设置均衡padding值
     */
    public void setTabIndicatorPadding(TabLayout tabs, int left, int right) {
        // Reaches the TabLayout's tab strip by reflection, then gives every tab view weight 1,
        // left and right margins of the given dp and a fixed 13 px inner padding.
        Class<?> tabLayout = tabs.getClass();
        Field tabStrip = null;
        try {
            // The indicator strip is a private field of the material TabLayout and is reached by
            // reflection. The code depends on the field being named "slidingTabIndicator" in the library
            // version in use.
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

        // dp values are converted with the system display metrics: 10 dp at density 3.0 becomes 30
        // px. The int cast drops fractions, so 10 dp at 2.625 gives 26 px.
        int dpLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, left, Resources.getSystem().getDisplayMetrics());
        int dpRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, right, Resources.getSystem().getDisplayMetrics());

        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);

            // 13 is in raw pixels, not dp, so this inner padding looks narrower on denser screens.
            child.setPadding(13, 0, 13, 0);
            // Weight 1 shares the spare width equally among tabs. New params replace whatever
            // layout params the tab view had before.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = dpLeft;
            params.rightMargin = dpRight;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

    /**
     * 用户选择具体课程时回调
     *
     * @param course
     */
    private void selectCourse(Course course) {
        // Called from the tab listener. Offline it does nothing, so the tab shows the new course
        // while the data stays on the old one.
        if (!MainAct.networkAvailable) return;
        // Courses whose type is not 0 are not switched to.
        if (course.getType() != 0) return;

        /**
         * 当前课程已购买
         */
        if (isAvailableCourse(course)) {
            // The account's own copy of the purchased course, matched by id, becomes the shared
            // current course instead of the tab's Course. If no id matches, no state changes, but
            // sortCourses still runs.
            for (int i = 0; i < App.getAccount(mainAct).getAvailableCourses().size(); i++) {
                Course c = App.getAccount(mainAct).getAvailableCourses().get(i);
                if (course.getCourseId() == c.getCourseId()) {
                    App.getInstance().course = c;
                    HomeFragment.currentCourse = c;
                    HomeFragment.isFreeMode = false;
                    MainAct.needsPurchase = false;
                    onCourseChanged(c);       // 课程切换回调
                    // commit() writes synchronously, so the saved choice is on disk before
                    // sortCourses runs.
                    prefs.edit().putString("curCourse", new Gson().toJson(c, Course.class)).commit();
                    break;
                }
            }
        }
        /**
         * 当前课程未购买，以试听方式切换
         */
        else {
            // An unpurchased course is still selected, in free mode with needsPurchase set, and it
            // is saved the same way.
            App.getInstance().course = course;
            HomeFragment.currentCourse = course;
            HomeFragment.isFreeMode = true;
            MainAct.needsPurchase = true;
            onCourseChanged(course);  // 课程切换回调
            prefs.edit().putString("curCourse", new Gson().toJson(course, Course.class)).commit();
        }

        // Runs after either branch, once the new course is in place.
        mainAct.sortCourses();
    }

    /**
     * 切换课程后回调
     *
     * @param course
     */
    private void onCourseChanged(Course course) {
        // 更新数据
        loadCourse(course);
    }

    /**
     * 当前课程是否是已购课程中的一个，同时更新过期标识
     *
     * @param course
     * @return
     */
    public boolean isAvailableCourse(Course course) {
        // Sets HomeFragment.isExpired for this course as a side effect before answering, so
        // callers that read the flag must call this first. Expiry comes from getMyCoures and
        // purchase from getAvailableCourses, so a course can be both expired and available.
        if (isExpired(course))
            HomeFragment.isExpired = true;
        else
            HomeFragment.isExpired = false;

        // Any exception during the lookup, such as a null course list, is printed and the answer
        // is false.
        try {
            for (Course c : App.getAccount(mainAct).getAvailableCourses()) {
                if (course.getCourseId() == c.getCourseId()) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Matches by course id against the account's course list and returns true only when a matching
     * entry's state equals the expired marker. A null course, null entries and any exception all
     * count as not expired.
     */
    public boolean isExpired(Course course) {
        if (course == null)
            return false;

        try {
            for (Course c : App.getAccount(mainAct).getMyCoures()) {
                if (c == null) continue;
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
     * 点击立即签到
     */
    private void onSignInClick() {

        /**
         * 无课程
         */
        if (HomeFragment.currentCourse == null) {
            showAlert("请选择课程！");
            return;
        }

        /**
         * 未购买本课程
         */
        if (!isAvailableCourse(HomeFragment.currentCourse)) {
            // isAvailableCourse has just refreshed isExpired. An unpurchased course that has
            // expired gets a message, and any other unpurchased course gets the upgrade dialog.
            if (HomeFragment.isExpired) {
                showAlert("您的课程已过期，无法签到");
            } else {
                mainAct.showUpgradeDialog();
            }
        }

        /**
         * 已购本课程
         */
        else {
            // Purchased courses go on to the request. The click handler has already stopped
            // expired ones before this method.
            requestSignIn();
        }
    }

    /**
     * 请求签到
     */
    private void requestSignIn() {
        // Sends sign-in through CloudApiClient directly, not through the request-code path.
        // errcode 0 opens SignAct with request code 111. Any other errcode shows a purchase dialog
        // whose second button has no callback.
        ApiRequest apiRequest = new ApiRequest(HttpMethod.POST_FORM, "/usersignin");
        apiRequest.addParam("sessionid", App.getAccount(context).getSessionid(), ParamPosition.BODY, false);
        apiRequest.addParam("uid", App.getAccount(context).getUid(), ParamPosition.BODY, false);
        apiRequest.addParam("courseid", String.valueOf(HomeFragment.currentCourse.getCourseId()),
                ParamPosition.BODY, false);
        showLoading(false);
        CloudApiClient.getInstance().sendRequest(apiRequest, new ApiCallback() {
            @Override
            public void onResponse(ApiRequest request, ApiResponse response) {
                hideLoading();

                try {
                    // A reply that cannot be read or parsed is printed and ignored. hideLoading
                    // has already run, so the spinner is gone in either case.
                    String result = CloudApiClient.readResponse(response, request);
                    JSONObject json = new JSONObject(result);
                    int status = json.optInt("errcode");
                    String errmsg = json.optString("errmsg");
                    if (status == 0) {
                        startActivityForResult(new Intent(context, SignAct.class), 111);
                    } else {
                        mainAct.showAlertDialogWithCancel("提示", errmsg, "立即购买",
                                new BaseDialog.ButtonCallback() {

                                    @Override
                                    public void onButtonClick(int which, View view) {

                                        new DefaultCommodityFetcher(mainAct).fetchDefaultCommodity(null);
                                    }
                                }, "残忍拒绝", null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(ApiRequest request, Exception e) {
                hideLoading();
                e.printStackTrace();
            }
        });
    }

    /**
     * 按当前考试重新加载课程
     */
    public void refreshCourses() {
        // currentExam must be non-null, because its id picks the category to reload.
        loadCoursesByCategory(MainAct.currentExam.getId());
    }

    /**
     * Loads the courses of one exam category and picks a current course: the first course in
     * server order that the account has purchased, or else the first course. It saves that choice,
     * then on handler2 installs the list into MainAct, rebuilds the tabs and reloads the chosen
     * course.
     */
    private void loadCoursesByCategory(final String categoryid) {
        ApiRequest apiRequest = new ApiRequest(HttpMethod.POST_FORM, "/getcoursebycategory_v3");
        apiRequest.addParam("categoryid", categoryid,
                ParamPosition.BODY, false);


        showLoading(false);

        CloudApiClient.getInstance().sendRequest(apiRequest, new ApiCallback() {

            @Override
            public void onResponse(ApiRequest arg0, ApiResponse arg1) {
                // Cleared before parsing, even if parsing later fails. mainAct.allCourses refers
                // to this same list once the Runnable below has run.
                categoryCourses.clear();
                try {
                    // The whole body is URL-decoded as UTF-8 before JSON parsing, so percent
                    // escapes become plain characters and a literal plus sign becomes a space.
                    String result = URLDecoder.decode(CloudApiClient.readResponse(arg1, arg0), "utf-8");
                    Logger.debug(getClass().getSimpleName(), "URLDecoder:" + result);

                    JSONObject json = new JSONObject(result);
                    int status = json.optInt("errcode");
                    String errmsg = json.optString("errmsg");
                    if (status == 0) {

                        JSONArray courseList = json.optJSONArray("courselist");
                        if (courseList != null) {
                            for (int i = 0; i < courseList.length(); i++) {
                                Course course = new Course();

                                JSONObject courseJson = courseList.optJSONObject(i);
                                course.setCategoryid(courseJson.optString("categoryid"));
                                course.setCourseId(courseJson.optInt("id"));        // 课程ID
                                course.setCourseName(courseJson.optString("title"));
                                course.setShorttitle(courseJson.optString("shorttitle"));

                                categoryCourses.add(course);
                            }

                            // Index of the first purchased course. Each isAvailableCourse call
                            // also updates HomeFragment.isExpired, so after this scan the flag
                            // belongs to the last course checked: with A unpurchased and B
                            // purchased, temp is 1 and the flag is B's.
                            int temp = -1;
                            // 判断是否有已经购买的课程
                            for (int i = 0; i < categoryCourses.size(); i++) {
                                if (isAvailableCourse(categoryCourses.get(i))) {
                                    temp = i;
                                    break;
                                }
                            }
                            // 如果有已购买的课程，初始化选择课程
                            Course course = null;
                            if (temp != -1) {
                                // A course picked in AvailableCourseFragment takes priority and is
                                // consumed here: it is set back to null so it applies only once.
                                // Otherwise the account's copy of the first purchased course is
                                // used.
                                if (AvailableCourseFragment.selectedCourse == null) {
                                    for (int i = 0; i < App.getAccount(context).getAvailableCourses().size(); i++) {
                                        if (categoryCourses.get(temp).getCourseId() == App.getAccount(context).getAvailableCourses().get(i).getCourseId()) {
                                            course = App.getAccount(context).getAvailableCourses().get(i);
                                            break;
                                        }
                                    }
                                } else {
                                    course = AvailableCourseFragment.selectedCourse;
                                    AvailableCourseFragment.selectedCourse = null;
                                }
                                App.getInstance().course = course;
                                HomeFragment.currentCourse = course;
                                HomeFragment.isFreeMode = false;
                                MainAct.needsPurchase = false;
                                // Both the chosen course and the raw courselist JSON are saved,
                                // and commit writes each one synchronously.
                                prefs.edit().putString("curCourse", new Gson().toJson(course, Course.class)).commit();
                                prefs.edit().putString("courseList", courseList.toString()).commit();
                            }
                            // 没有已购买的课程时，默认选择第一门课程
                            else {
                                // With no purchased course the first one is chosen, and isFreeMode
                                // and needsPurchase are both set false, as in the purchased
                                // branch. An empty courselist makes get(0) throw, and the catch
                                // below turns that into a message.
                                course = categoryCourses.get(0);
                                MainAct.needsPurchase = false;
                                HomeFragment.isFreeMode = false;
                                App.getInstance().course = course;
                                HomeFragment.currentCourse = course;
                                prefs.edit().putString("curCourse", new Gson().toJson(course, Course.class)).commit();
                                prefs.edit().putString("courseList", courseList.toString()).commit();
                            }
                        } else {
                            // Message 1000 carries the error text in obj. handler2's switch has no
                            // case for 1000, so these messages reach its default branch.
                            handler2.obtainMessage(1000, errmsg).sendToTarget();
                        }
                    } else if (40051 == status) {
                        showToast(App.getAccount(context).getSessionid());

                    } else {
                        handler2.obtainMessage(1000, "获取课程为空").sendToTarget();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    handler2.obtainMessage(1000, e.getMessage()).sendToTarget();
                }
                // hideLoading runs for every reply that reached this callback. The Runnable below
                // is posted on every path, even after an error, so the tabs refresh with whatever
                // categoryCourses holds.
                hideLoading();

                handler2.post(new Runnable() {
                    @Override
                    public void run() {
                        // Assigns this list object itself, not a copy. sortCourses and refreshTabs
                        // then rebuild the tabs, and onCourseChanged reloads App's course: the one
                        // chosen above or, after an error, the previous one.
                        mainAct.allCourses = categoryCourses;
                        mainAct.sortCourses();
                        refreshTabs();
                        onCourseChanged(App.getInstance().course);
                    }
                });
            }

            @Override
            public void onFailure(ApiRequest arg0, Exception arg1) {
                // On a transport failure only a toast appears; the tabs and the current course
                // stay as they were.
                handler2.post(new Runnable() {

                    @Override
                    public void run() {
                        CustomToast.makeText(mainAct, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                });
                hideLoading();
            }
        });
    }

    /**
     * Writes the counters saved by request code 1. It runs from message 1, so the text views are
     * touched on handler2's thread.
     */
    private void updateCounts() {
        brushNumText.setText("" + shuatiCount);
        liveTimeText.setText(formatDuration(liveTimeLength));
        classTvTime.setText(formatDuration(vodTimeLength));
    }

    //规格化时间
    private String formatDuration(int second_static) {
        String s = "";
        try {
            // Seconds are dropped, minutes wrap at 60 and whole hours are kept apart. 3725 s gives
            // hour 1 and minute 2, so 1时2分. 59 s gives 0分, and 90000 s gives 25时0分.
            int minute = (second_static / 60) % 60;
            int hour = (second_static / 3600);

            if (minute < 10) {
                if (hour == 0) {
                    s = minute + "分";
                } else {
                    s = hour + "时" + minute + "分";
                }
            } else {
                if (hour == 0) {
                    s = minute + "分";
                } else {
                    s = hour + "时" + minute + "分";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            s = "未获取时间";
        }
        return s;
    }

    /**
     * requestLiveCode sets these before sending message 3, and the handler reads them to choose
     * the dialog.
     */
    private int errCode;
    private String errMsg;

    /**
     * 获取直播code
     */
    private void requestLiveCode() {
        // Fetches playback details for selectedLivePreview's channel and hands off by livesource:
        // 1 sends message 6, 2 sends 7 and 3 sends 8, while any other value sends nothing. A
        // non-zero errcode stores the code and errmsg and sends message 3.
        ApiRequest apiRequest = new ApiRequest(HttpMethod.POST_FORM,
                "/live/getvideocodebychannelnumber_v2");
        apiRequest.addParam("channelnumber", selectedLivePreview.getChannelNumber(), ParamPosition.BODY, false);
        apiRequest.addParam("uid", App.getAccount(context).getUid(), ParamPosition.BODY, false);
        apiRequest.addParam("sessionid", App.getAccount(context).getSessionid(), ParamPosition.BODY, false);
        CloudApiClient.getInstance().sendRequest(apiRequest,
                new ApiCallback() {
                    @Override
                    public void onFailure(ApiRequest arg0, Exception arg1) {
                        handler2.post(new Runnable() {
                            @Override
                            public void run() {
                                CustomToast.makeText(context,
                                        R.string.network_error,
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                        arg1.printStackTrace();
                        hideLoading();
                    }

                    @Override
                    public void onResponse(ApiRequest arg0, ApiResponse arg1) {
                        hideLoading();
                        try {
                            String result = CloudApiClient.readResponse(arg1, arg0);
                            JSONObject json = new JSONObject(result);
                            // Resetting before parsing keeps an earlier preview's values out of
                            // this one. liveSource and the per-source fields keep their earlier
                            // values until overwritten below.
                            liveType = "";
                            videoCode = "";
                            liveTitle = "";
                            liveStreamUrl = "";
                            startTime = "";
                            endTime = "";
                            liveDate = "";
                            courseware = "";
                            errMsg = "";
                            errCode = json.optInt("errcode");

                            if (errCode == 0) {
                                liveType = json.optString("state");
                                liveSource = json.optInt("livesource");
                                // Encoded spaces in the video code become real spaces again. Only
                                // %20 is replaced; other escapes stay as they are.
                                videoCode = json.optString("videocode").replaceAll(
                                        "%20", " ");
                                liveTitle = json.optString("title");
                                startTime = json.optString("starttime");
                                endTime = json.optString("endtime");
                                liveDate = json.optString("date");
                                courseware = json.optString("kejian");

                                // 获取封面
                                final String kejianCover = json
                                        .optString("kejiancover");
                                final String cover = json.optString("cover");

                                // The courseware cover is preferred, and an empty one falls back
                                // to cover.
                                coverUrl = kejianCover;
                                if (TextUtils.isEmpty(coverUrl))
                                    coverUrl = cover;


                                if (liveSource == 1) { // 流媒体
                                    // parameters is read as text and then parsed again. When the
                                    // server sends an object, optString returns its JSON text, so
                                    // both an object and a JSON string work.
                                    JSONObject island = new JSONObject(json.optString("parameters").toString());
                                    liveStreamUrl = island.optString("livestream_flv_od");
                                    handler2.sendEmptyMessage(6);
                                } else if (liveSource == 2) {  // 展视
                                    JSONObject island = new JSONObject(json.optString("parameters").toString());
                                    serviceType = island.optString("serviceType");
                                    liveNumber = island.optString("number");
                                    replayNumber = island.optString("replaynumber");
                                    sdkId = island.optString("sdkid");
                                    replaySdkId = island.optString("replaysdkid");
                                    serviceDomain = island.optString("domain");
                                    studentToken = island.optString("studentToken");
                                    studentClientToken = island.optString("studentClientToken");
                                    studentUid = island.optString("uid");
                                    handler2.sendEmptyMessage(7);
                                } else if (liveSource == 3) {   //百家云
                                    JSONObject island = new JSONObject(json.optString("parameters").toString());
                                    roomId = island.optString("room_id");
                                    bjyUid = island.optString("bjy_uid");
                                    bjyToken = island.optString("token");
                                    handler2.sendEmptyMessage(8);
                                }
                            } else {
                                // errCode already holds the non-zero value that the handler uses
                                // to choose a dialog.
                                errMsg = json.optString("errmsg");
                                handler2.sendEmptyMessage(3);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Values from the parameters object of a livesource 2 reply, passed as extras by
     * openZhanShiRoom. Replay rooms use the replay number and replay sdk id, and live rooms use
     * number and sdk id.
     */
    private String serviceType;
    private String replaySdkId;
    private String replayNumber;
    private String liveNumber;
    private String sdkId;
    private String serviceDomain;
    private String studentToken;
    private String studentClientToken;
    private String studentUid;
    // 1：流媒体  2：展视  3：百家云
    private int liveSource;
    // 百家云
    private String roomId;
    /**
     * Values from a livesource 3 reply. The live room gets room_id and uid; the replay room gets
     * the room id under videoid plus the token.
     */
    private String bjyUid;
    private String bjyToken;

    /**
     * Runs from message 6 for livesource 1. A liveType of vod opens the replay room with a
     * ReplayCourse, and anything else opens the live room with a LiveCourse. Both paths need
     * selectedLivePreview and MainAct.currentExam to be non-null.
     */
    private void openReplayOrLiveRoom() {
        if (TextUtils.equals("vod", liveType)) {
            ReplayCourse course = new ReplayCourse();
            course.setTitle(liveTitle);
            course.setChannelnumber(selectedLivePreview.getChannelNumber());
            course.setVideocode(videoCode);
            course.setStarttime(startTime);
            course.setEndtime(endTime);
            course.setDate(liveDate);
            course.setChatroomid(selectedLivePreview.getRoomid());
            course.setIsfree_replay(selectedLivePreview.getIsfree_replay());
            course.setIsfree_live(selectedLivePreview.getIsfree_live());
            course.setKejian(courseware);
            course.setVideocover(coverUrl);
            Intent intent = new Intent(mainAct,
                    ReplayChatRoomAct.class);
            intent.putExtra("LearnType",
                    String.valueOf(selectedLivePreview.getType()));
            intent.putExtra("isReplay", true);
            intent.putExtra("data", course);
            // Types 25 and 26 set fromPublicCourse to true and false. Any other type leaves the
            // extra out, so the target falls back to its own default.
            if (selectedLivePreview.getType() == 25) {
                intent.putExtra("fromPublicCourse", true);
            } else if (selectedLivePreview.getType() == 26) {
                intent.putExtra(
                        "fromPublicCourse", false);
            }
            // In all three openers, fromLiveHomeAct is added only on the replay path.
            intent.putExtra("fromLiveHomeAct", true);
            intent.putExtra("categoryid", MainAct.currentExam.getId());
            Course c = new Course();
            c.setCourseId(selectedLivePreview.getCourseId());
            c.setCourseName(selectedLivePreview.getCourseName());
            // The course extra is a minimal Course holding only the preview's id and name.
            intent.putExtra("course", c);
            intent.putExtra("categoryname", MainAct.currentExam.getTitle());
            mainAct.startActivity(intent);
        } else {
            LiveCourse course = new LiveCourse();
            // The stream URL is attached only when liveType is live. Other non-vod states open the
            // live room without one.
            if (TextUtils.equals("live", liveType)) {
                course.setLivestream_flv(liveStreamUrl);
            }
            course.setTitle(liveTitle);
            course.setChannelnumber(selectedLivePreview.getChannelNumber());
            course.setChatroomtitle(liveTitle);
            course.setStarttime(startTime);
            course.setEndtime(endTime);
            course.setDate(liveDate);
            course.setChatroomid(selectedLivePreview.getRoomid());
            course.setIsfree_live(selectedLivePreview.getIsfree_live());
            course.setKejian(courseware);
            course.setVideocover(coverUrl);
            Intent intent = new Intent(mainAct,
                    LiveChatRoomAct.class);
            intent.putExtra("LearnType",
                    String.valueOf(selectedLivePreview.getType()));
            intent.putExtra("isReplay", false);
            intent.putExtra("data", course);
            if (selectedLivePreview.getType() == 25) {
                intent.putExtra("fromPublicCourse", true);
            } else if (selectedLivePreview.getType() == 26) {
                intent.putExtra(
                        "fromPublicCourse", false);
            }
            intent.putExtra("categoryid", MainAct.currentExam.getId());
            Course c = new Course();
            c.setCourseId(selectedLivePreview.getCourseId());
            c.setCourseName(selectedLivePreview.getCourseName());
            intent.putExtra("course", c);
            intent.putExtra("categoryname", MainAct.currentExam.getTitle());
            mainAct.startActivity(intent);
        }
    }

    /**
     * Runs from message 7 for livesource 2. It builds the same replay or live payload as
     * openReplayOrLiveRoom and adds the service type, domain, tokens and uid from the parameters
     * object.
     */
    private void openZhanShiRoom() {
        if (TextUtils.equals("vod", liveType)) {
            ReplayCourse course = new ReplayCourse();
            course.setTitle(liveTitle);
            course.setChannelnumber(selectedLivePreview.getChannelNumber());
            course.setVideocode(videoCode);
            course.setStarttime(startTime);
            course.setEndtime(endTime);
            course.setDate(liveDate);
            course.setChatroomid(selectedLivePreview.getRoomid());
            course.setIsfree_replay(selectedLivePreview.getIsfree_replay());
            course.setIsfree_live(selectedLivePreview.getIsfree_live());
            course.setKejian(courseware);
            course.setVideocover(coverUrl);
            Intent intent = new Intent(mainAct,
                    ZhanShiReplayChatRoomActivity.class);
            intent.putExtra("LearnType",
                    String.valueOf(selectedLivePreview.getType()));
            intent.putExtra("isReplay", true);
            intent.putExtra("data", course);
            if (selectedLivePreview.getType() == 25) {
                intent.putExtra("fromPublicCourse", true);
            } else if (selectedLivePreview.getType() == 26) {
                intent.putExtra(
                        "fromPublicCourse", false);
            }
            intent.putExtra("fromLiveHomeAct", true);
            intent.putExtra("categoryid", MainAct.currentExam.getId());
            Course c = new Course();
            c.setCourseId(selectedLivePreview.getCourseId());
            c.setCourseName(selectedLivePreview.getCourseName());
            intent.putExtra("course", c);
            intent.putExtra("categoryname", MainAct.currentExam.getTitle());
            intent.putExtra("serviceType", serviceType);
            intent.putExtra("domain", serviceDomain);
            // The replay room receives the replay number and replay sdk id; the live room below
            // receives number and sdkid instead.
            intent.putExtra("replaynumber", replayNumber);
            intent.putExtra("replaysdkid", replaySdkId);
            intent.putExtra("studentClientToken", studentClientToken);
            intent.putExtra("studentToken", studentToken);
            intent.putExtra("uid", studentUid);
            mainAct.startActivity(intent);
        } else {
            LiveCourse course = new LiveCourse();
            course.setTitle(liveTitle);
            course.setChannelnumber(selectedLivePreview.getChannelNumber());
            course.setChatroomtitle(liveTitle);
            course.setStarttime(startTime);
            course.setEndtime(endTime);
            course.setDate(liveDate);
            course.setChatroomid(selectedLivePreview.getRoomid());
            course.setIsfree_live(selectedLivePreview.getIsfree_live());
            course.setKejian(courseware);
            course.setVideocover(coverUrl);
            Intent intent = new Intent(mainAct,
                    ZhanShiLiveChatRoomActivity.class);
            intent.putExtra("LearnType",
                    String.valueOf(selectedLivePreview.getType()));
            intent.putExtra("isReplay", false);
            intent.putExtra("data", course);
            if (selectedLivePreview.getType() == 25) {
                intent.putExtra("fromPublicCourse", true);
            } else if (selectedLivePreview.getType() == 26) {
                intent.putExtra(
                        "fromPublicCourse", false);
            }
            intent.putExtra("categoryid", MainAct.currentExam.getId());
            Course c = new Course();
            c.setCourseId(selectedLivePreview.getCourseId());
            c.setCourseName(selectedLivePreview.getCourseName());
            intent.putExtra("course", c);
            intent.putExtra("categoryname", MainAct.currentExam.getTitle());
            intent.putExtra("serviceType", serviceType);
            intent.putExtra("domain", serviceDomain);
            intent.putExtra("number", liveNumber);
            intent.putExtra("sdkid", sdkId);
            intent.putExtra("studentClientToken", studentClientToken);
            intent.putExtra("studentToken", studentToken);
            intent.putExtra("uid", studentUid);
            mainAct.startActivity(intent);
        }
    }


    /**
     * Runs from message 8 for livesource 3, with the same course payload as the other openers. The
     * replay room gets roomId under videoid plus the token; the live room gets room_id and uid but
     * no token.
     */
    private void openBaijiayunRoom() {
        if (TextUtils.equals("vod", liveType)) {
            ReplayCourse course = new ReplayCourse();
            course.setTitle(liveTitle);
            course.setChannelnumber(selectedLivePreview.getChannelNumber());
            course.setVideocode(videoCode);
            course.setStarttime(startTime);
            course.setEndtime(endTime);
            course.setDate(liveDate);
            course.setChatroomid(selectedLivePreview.getRoomid());
            course.setIsfree_replay(selectedLivePreview.getIsfree_replay());
            course.setIsfree_live(selectedLivePreview.getIsfree_live());
            course.setKejian(courseware);
            course.setVideocover(coverUrl);
            Intent intent = new Intent(mainAct,
                    BaiJiaYunReplayChatRoomActivity.class);
            intent.putExtra("LearnType",
                    String.valueOf(selectedLivePreview.getType()));
            intent.putExtra("isReplay", true);
            intent.putExtra("data", course);
            if (selectedLivePreview.getType() == 25) {
                intent.putExtra("fromPublicCourse", true);
            } else if (selectedLivePreview.getType() == 26) {
                intent.putExtra(
                        "fromPublicCourse", false);
            }
            intent.putExtra("fromLiveHomeAct", true);
            intent.putExtra("categoryid", MainAct.currentExam.getId());
            Course c = new Course();
            c.setCourseId(selectedLivePreview.getCourseId());
            c.setCourseName(selectedLivePreview.getCourseName());
            intent.putExtra("course", c);
            intent.putExtra("categoryname", MainAct.currentExam.getTitle());
            intent.putExtra("videoid", roomId);
            intent.putExtra("token", bjyToken);
            mainAct.startActivity(intent);
        } else {
            LiveCourse course = new LiveCourse();
            course.setTitle(liveTitle);
            course.setChannelnumber(selectedLivePreview.getChannelNumber());
            course.setChatroomtitle(liveTitle);
            course.setStarttime(startTime);
            course.setEndtime(endTime);
            course.setDate(liveDate);
            course.setChatroomid(selectedLivePreview.getRoomid());
            course.setIsfree_live(selectedLivePreview.getIsfree_live());
            course.setKejian(courseware);
            course.setVideocover(coverUrl);
            Intent intent = new Intent(mainAct,
                    BaiJiaYunLiveChatRoomActivity.class);
            intent.putExtra("LearnType",
                    String.valueOf(selectedLivePreview.getType()));
            intent.putExtra("isReplay", false);
            intent.putExtra("data", course);
            if (selectedLivePreview.getType() == 25) {
                intent.putExtra("fromPublicCourse", true);
            } else if (selectedLivePreview.getType() == 26) {
                intent.putExtra(
                        "fromPublicCourse", false);
            }
            intent.putExtra("categoryid", MainAct.currentExam.getId());
            Course c = new Course();
            c.setCourseId(selectedLivePreview.getCourseId());
            c.setCourseName(selectedLivePreview.getCourseName());
            intent.putExtra("course", c);
            intent.putExtra("categoryname", MainAct.currentExam.getTitle());
            intent.putExtra("room_id", roomId);
            intent.putExtra("uid", bjyUid);
            mainAct.startActivity(intent);
        }
    }

    /**
     * Turns the exam date text into whole days from today. It returns a single space when the text
     * cannot be parsed.
     */
    private String formatDaysLeft(String examdate) {
        // 形如 yyyy年M月d日
        examdate = examdate.replace("年", "-");
        // After the three replacements, year, month and day are joined by hyphens. When parsing,
        // SimpleDateFormat ignores the field widths of yyyy-MM-dd, so one-digit months and days
        // still parse.
        examdate = examdate.replace("月", "-");
        examdate = examdate.replace("日", "");
        String nextDate = " ";
        try {
            java.util.Date examDate = new Date(System.currentTimeMillis());
            // Both dates use the default time zone, so the difference counts local midnights.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            long exam = sdf.parse(examdate).getTime();
            // Formatting today and parsing it back drops the time of day, leaving local midnight.
            long today = sdf.parse(sdf.format(examDate)).getTime();
            // 1,000,000 ms is added before integer division by 86,400,000 ms. Three days ahead
            // gives 259,200,000 plus 1,000,000, which is 260,200,000 and yields 3. Yesterday gives
            // -85,400,000, which truncates toward zero to 0. Two days ago gives -171,800,000,
            // which yields -1.
            long days = (exam - today + 1000000l) / (1000 * 60 * 60 * 24);
            nextDate = String.valueOf(days);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // On any parse failure the single space set above is returned, the same text that a
        // missing examtime shows.
        return nextDate;
    }
}
