/*
 * Shows the user's purchased live lessons for one exam category, with one tab per course of that
 * category plus a leading "全部课程" tab. On create it takes the category id from the intent extra, or
 * else from the app's saved selection, and posts it to the exam-course endpoint; that reply fills
 * courseList and builds and selects the tabs. Each onResume fetches the live list through
 * doRequest with status 4872, and onJsonSuccess copies the items into allPreviews and
 * shownPreviews. If a course is already selected, it then refilters the list by that course.
 * allPreviews keeps the unfiltered backup and shownPreviews is what the adapter shows. Both
 * filtering and refreshing scroll the list to the first lesson whose end time has not passed.
 */
package com.prisavan.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnono.R;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.bean.BuyedCategory;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.LivePreview;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.LiveCourseAdapter;
import app.ui.CustomToast;
import app.util.CourseEntryHandler;
import app.util.NetworkUtils2;
import app.util.PermissionUtil;
import app.util.VolleyHttpUtil;

/**
 * 「我的直播课」页面
 */
public class LiveLearningNewActivity extends BaseApiActivity implements View.OnClickListener {

    /**
     * 直播列表适配器
     */
    public LiveCourseAdapter previewAdapter;
    /**
     * 购买的直播课集合
     */
    public BuyedCategory buyedCategory;
    /**
     * 当前大标题
     */
    public String categoryTitle;
    /**
     * Exam category whose courses and live lessons are loaded. It is set by initCategory and read
     * again by refreshLiveList on every resume.
     */
    public String categoryId;
    public ListView vipClassList;
    public RelativeLayout vipClassLayout;
    /**
     * 当前显示的集合
     */
    public List<LivePreview> shownPreviews = new ArrayList<>();
    /**
     * 显示全部的集合，需要备份
     */
    public List<LivePreview> allPreviews = new ArrayList<>();
    public LinearLayout noDataLayout;
    public TextView showTextView;

    /**
     * 课表
     */
    public ImageView calendarWatchImage;
    /**
     * Set to 1 once the end-time scan finds a lesson that has not ended, and reset to 0 before
     * each scan.
     */
    public int currentFound = 0;
    /**
     * Position the list scrolls to after a scan. It is the last item by default, or the first
     * unfinished lesson.
     */
    public int selectedIndex = 0;
    public TextView titleTextView;
    public boolean firstLoad = true;
    public TabLayout courseTabs;
    public List<HomeSelectCourse.CourseListBean> courseList = new ArrayList<>();
    public RelativeLayout networkLayout;
    public TextView gotoBuyClassView;
    public LinearLayout tabContainer;
    public LinearLayout myLiveLayout;

    /**
     * 直播课程的数据
     */
    public BuyedCategory.ListBean selectedCategory;
    /**
     * Course behind the current tab. While it is null, a live-list reply is shown without
     * filtering.
     */
    public HomeSelectCourse.CourseListBean selectedCourse;
    /**
     * Tab index that was last saved by onTabSelected.
     */
    public int selectedTabIndex = 0;

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 15) {
                refreshTabs();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_live_new);
        bindViews();
        // categoryId is set here before onResume runs, so the first refreshLiveList already has an
        // id to request.
        initCategory();
        initListeners();
    }

    /**
     * Order of lookup: a non-empty intent extra "categoryId" first, then the saved category's
     * numeric id turned into a String. Without a network it only shows a toast, and the
     * no_network_refresh branch of onClick calls this method again.
     */
    public final void initCategory() {

        if (getIntent() != null) {
            // 优先使用传入的categoryId
            categoryId = getIntent().getStringExtra("categoryId");
        }
        // 从application获取的筛选
        if (TextUtils.isEmpty(categoryId)) {
            categoryId = String.valueOf(App.loadSelectedCategory().homeSelectCourse.getCategoryId());
        }
        if (NetworkUtils2.isNetworkAvailable(this)) {
            requestExamCourses(categoryId);
        } else {
            CustomToast.makeToast(context, getString(R.string.app_no_network),
                    Toast.LENGTH_SHORT).show();
        }
    }

    public final void initListeners() {
        previewAdapter = new LiveCourseAdapter(LiveLearningNewActivity.this);
        // Adapter-level click handler. It packs the lesson as Gson JSON under "viplist" together
        // with its type and names, passes them as extras to a CourseEntryHandler aimed at
        // MyLiveCourseShowActivity, and then calls checkUserPower.
        previewAdapter.setListener(new LiveCourseAdapter.OnLiveItemClickListener() {
            @Override
            public void onItemClick(View view, int position, LivePreview currentPreview) {

                Map<String, String> maps = new HashMap<>();
                maps.put("viplist", new Gson().toJson(currentPreview));
                maps.put("model", currentPreview.getType());
                maps.put("memberSystemid", "");
                maps.put("coursetitle", currentPreview.getShortCourseName());
                maps.put("categorytitle", currentPreview.getCategoryName());
                maps.put("commoditytitle","");
                CourseEntryHandler entryHandler = new CourseEntryHandler(LiveLearningNewActivity.this,
                        currentPreview.getCategoryId(), currentPreview.getCourseId(), currentPreview.getTitle(),
                        MyLiveCourseShowActivity.class);
                entryHandler.setExtras(maps);
                entryHandler.checkUserPower();
            }
        });
        vipClassList.setAdapter(previewAdapter);
        // Row click handler. It builds a CourseEntryHandler with no target class and with pay
        // parameters taken from the clicked lesson. Any exception, such as a failed cast of the
        // row item, is printed rather than crashing the screen.
        vipClassList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                try {
                    LivePreview livePreview = (LivePreview) parent.getItemAtPosition(position);

                    String categoryId;
                    BuyedCategory.ListBean selectedCategory = LiveLearningNewActivity.this.selectedCategory;
                    // Category id fallback chain: the id from the parsed exam reply, then this
                    // activity's categoryId, then the app's saved category. For example, before
                    // parseExamCourses succeeds, selectedCategory is null and categoryId from the
                    // intent is used.
                    if (selectedCategory != null && selectedCategory.getCategoryId() != null) {
                        categoryId = LiveLearningNewActivity.this.selectedCategory.getCategoryId();
                    } else {
                        categoryId = LiveLearningNewActivity.this.categoryId;
                        if (categoryId == null) {
                            categoryId = String.valueOf(App.loadSelectedCategory().homeSelectCourse.getCategoryId());
                        }
                    }
                    CourseEntryHandler entryHandler = new CourseEntryHandler(context,
                            categoryId,
                            livePreview.getCourseId(),
                            livePreview.getCourseName(), null);
                    entryHandler.setPayParams((BaseApiActivity) context,
                            livePreview.getChannelNumber(), livePreview.getType(),
                            livePreview.getCourseId(), livePreview.getCourseName());
                    entryHandler.checkUserPower();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        courseTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Without a network the tab change is ignored. selectedCourse and selectedTabIndex
                // keep the previous tab, so the list stays filtered by that tab.
                if(NetworkUtils2.isNetworkAvailable(LiveLearningNewActivity.this)) {
                    int selectedIndex = tab.getPosition();
                    // Tab positions match courseList indices because refreshTabs adds exactly one
                    // tab per entry, in order.
                    selectedCourse = courseList.get(selectedIndex);
                    selectedTabIndex = selectedIndex;
                    filterPreviews(selectedCourse, selectedTabIndex);

                } else {
                    return;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * The parameter selectedIndex shadows the field. The parameter goes to the adapter, while the
     * field this.selectedIndex receives the scroll position.
     */
    public final void filterPreviews(HomeSelectCourse.CourseListBean tempSelectedCourse, int selectedIndex) {
        currentFound = 0;
        this.selectedIndex = 0;
        // 按所选课程筛选直播
        List<LivePreview> orderCourseList = new ArrayList<>();
        // A lesson is kept when its course name equals the tab title, or when the tab is "全部课程".
        // For example, lessons named A, B, A under tab A give two rows, and under "全部课程" they give
        // all three. A null or empty allPreviews leaves the list empty, so the empty view from
        // bindViews shows.
        if (allPreviews != null && allPreviews.size() > 0) {
            for (int i = 0; i < allPreviews.size(); i++) {
                LivePreview orderCourseBean = allPreviews.get(i);
                if (TextUtils.equals(orderCourseBean.getCourseName(), tempSelectedCourse.getTitle())) {
                    orderCourseList.add(orderCourseBean);
                } else if (TextUtils.equals("全部课程", tempSelectedCourse.getTitle())) {
                    orderCourseList.add(orderCourseBean);
                }
            }
        }
        // The same list instance is cleared and refilled, not replaced, so existing references to
        // shownPreviews stay valid.
        shownPreviews.clear();
        shownPreviews.addAll(orderCourseList);

        previewAdapter.setData(shownPreviews, selectedIndex);
        if (shownPreviews.size() > 0) {
            // 默认选择最后一个，再定位到第一个尚未结束的直播
            this.selectedIndex = shownPreviews.size() - 1;
            for (int i = 0; i < shownPreviews.size(); i++) {
                if (currentFound == 0) {
                    LivePreview currentPreview = shownPreviews.get(i);
                    long endTime = 0;
                    try {
                        // If the end date cannot be parsed, endTime stays 0, which lies in the
                        // past, so that lesson is skipped.
                        endTime = currentPreview.getEndDate().getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // For example, with three lessons that are ended, ended and upcoming,
                    // selectedIndex becomes 2. If all three have ended, it stays at the last
                    // index, which is also 2.
                    if ((endTime - System.currentTimeMillis()) >= 0) {
                        this.selectedIndex = i;
                        currentFound = 1;
                        break;
                    }
                }
            }

            vipClassList.setSelection(this.selectedIndex);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the live list every time the activity returns to the foreground.
        refreshLiveList();
    }

    public final void refreshLiveList() {
        if (categoryId != null) {
            requestLiveList(categoryId);
        }
    }

    /**
     * 根据专业id获取下属课程列表
     */
    public void requestExamCourses(final String categoryId) {

        // examId carries the category id. On success the same id is handed to parseExamCourses,
        // and on failure a network-error toast is shown.
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("sessionid", App.loadAccount(context).getSessionid());
        maps.put("examId", categoryId);
        maps.put("uid", App.loadAccount(context).getUid());
        maps.put("market", App.market);
        maps.put("type", "2");
        VolleyHttpUtil.sendPostRequest(context, className, App.serverUrl + "/exam/findCourceByExamId",
                "【首页】第二步_输出考试下课程列表",
                maps, json -> parseExamCourses(categoryId, json), error -> onRequestError(error));
    }

    private void onRequestError(VolleyError error) {
        toastNetworkError(context);
    }


    private void parseExamCourses(final String categoryId, String response) {
        dismissDialogs();
        try {
            JSONObject jsonObject = new JSONObject(response);
            // optInt returns 0 when "errcode" is missing, so a reply without that key is also
            // handled as a success.
            if (jsonObject.optInt("errcode") == 0) {
                //设置考试名称
                BuyedCategory.ListBean selectedCategory = new BuyedCategory.ListBean();
                selectedCategory.setTitle(jsonObject.optString("examTitle"));
                selectedCategory.setCategoryId(categoryId);
                this.selectedCategory = selectedCategory;
                categoryTitle = this.selectedCategory.getTitle();
                titleTextView.setText(categoryTitle);
                // getJSONArray throws when "courseList" is absent. That happens before
                // courseList.clear(), so the old tabs stay and the exception is only printed.
                JSONArray courseArray = jsonObject.getJSONArray("courseList");
                courseList.clear();
                titleTextView.setText(jsonObject.optString("examTitle"));
                // With no courses, courseList stays empty and refreshTabs hides the tab container.
                if (courseArray.length() == 0) {
                    refreshTabs();
                    return;
                }
                //初始化Tab布局，
                for (int i = 0; i < courseArray.length(); i++) {
                    // The synthetic "全部课程" entry with id "100000" is inserted once, before the
                    // first real course. For example, three courses give four tabs, and index 0
                    // shows every lesson.
                    if (i == 0) {
                        HomeSelectCourse.CourseListBean firstCourse = new HomeSelectCourse.CourseListBean();
                        firstCourse.setTitle("全部课程");
                        firstCourse.setId("100000");
                        firstCourse.setShortTitle("全部课程");
                        courseList.add(firstCourse);
                    }
                    HomeSelectCourse.CourseListBean courseListBean = new Gson().
                            fromJson(courseArray.optJSONObject(i).toString(), HomeSelectCourse.CourseListBean.class);
                    courseList.add(courseListBean);
                }
                // refreshTabs selects a tab, which fires onTabSelected, and that reads courseList
                // and sets selectedCourse. The assignment below then keeps selectedCourse in line
                // with the tab that refreshTabs selected.
                refreshTabs();
                //默认选择当前选中的Tab
                selectedCourse = courseList.get(courseTabs.getSelectedTabPosition());
            }
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }


    /**
     * Status 4872 routes the reply to the matching case in onJsonSuccess.
     */
    public final void requestLiveList(String categoryId) {
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("uid", App.loadAccount(context).getUid());
        maps.put("sessionid", App.loadAccount(context).getSessionid());
        maps.put("categoryid", categoryId);

        doRequest(App.serverUrl + "/live/getlivelist", "【直播】获取直播正式课列表",
                maps, 4872, true, true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The calendar view opens the syllabus only when online. The refresh view reruns the whole
        // category load, and the buy view opens VIPCoursesActivity.
        if (id == R.id.calendar_watch_text) {
            if (!NetworkUtils2.isNetworkAvailable(this)) {
                return;
            }
            startActivity(new Intent(context, SyllabusActivity.class));
        } else if (id == R.id.no_network_refresh) {
            initCategory();
        } else if (id == R.id.goto_buyclass) {
            Intent intent = new Intent(this, VIPCoursesActivity.class);
            startActivity(intent);
        }
    }


    @Override
    public void onJsonSuccess(JSONObject jsonObject, int status) {
        super.onJsonSuccess(jsonObject, status);

        switch (status) {
            // Rebuilds allPreviews from "vip_list". When the key is missing or the array is empty,
            // both lists end up empty.
            case 4872:
                List<LivePreview> tempList = new ArrayList<>();
                if (allPreviews != null) {
                    allPreviews.clear();
                }
                if (jsonObject.has("vip_list")) {
                    JSONArray array = jsonObject.optJSONArray("vip_list");
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.optJSONObject(i);
                            LivePreview bean = new Gson().fromJson(obj.toString(), LivePreview.class);
                            tempList.add(bean);
                            allPreviews.add(bean);
                        }
                    }
                }
                shownPreviews.clear();
                shownPreviews.addAll(tempList);

                // The adapter is given the new data only when there is at least one lesson.
                if ((shownPreviews != null) && (shownPreviews.size() > 0)) {
                    // 调用适配器刷新方法传值
                    previewAdapter.setData(shownPreviews, 0);
                }

                refreshList();


                // After the full list is shown, it is narrowed to the current tab's subset, so a
                // reload does not lose the tab filter.
                if (selectedCourse != null) {
                    filterPreviews(selectedCourse, selectedTabIndex);
                }
                break;

            // Status 1 parses the reply as a BuyedCategory and shows myLiveLayout only when its
            // list is non-empty.
            case 1:
                setNetworkVisible(true);
                dismissDialogs();
                buyedCategory = new Gson().fromJson(jsonObject.toString(), BuyedCategory.class);
                if (buyedCategory.getList().size() == 0) {//直播课列表为空，隐藏我的直播布局
                    myLiveLayout.setVisibility(View.GONE);
                } else {
                    myLiveLayout.setVisibility(View.VISIBLE);
                }
                break;


        }
    }

    public final void bindViews() {

        vipClassLayout = (RelativeLayout) findViewById(R.id.vipclass_rl);
        vipClassList = (ListView) findViewById(R.id.vipclass_lv);
        noDataLayout = (LinearLayout) findViewById(R.id.vipclass_noData);
        showTextView = (TextView) findViewById(R.id.text_vipclass_show);
        titleTextView = (TextView) findViewById(R.id.title_bar_name);
        courseTabs = (TabLayout) findViewById(R.id.live_course_tl);
        tabContainer = (LinearLayout) findViewById(R.id.tablinear);
        calendarWatchImage = (ImageView) findViewById(R.id.calendar_watch_text);
        // The calendar entry is hidden here, although its click listener is still attached.
        calendarWatchImage.setVisibility(View.GONE);
        myLiveLayout=(LinearLayout) findViewById(R.id.my_live_fragment);

        networkLayout = findViewById(R.id.rl_network);
        gotoBuyClassView = findViewById(R.id.goto_buyclass);

        calendarWatchImage.setOnClickListener(this);
        gotoBuyClassView.setOnClickListener(this);
        // 在TextView上加载可操作性标签
        showTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // The list shows noDataLayout on its own whenever the adapter has no rows.
        vipClassList.setEmptyView(noDataLayout);
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();

        // If light status-bar mode cannot be applied, it falls back to a fixed status-bar color.
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 1426063360);
        }
    }

    /**
     * Passing true hides networkLayout, and passing false shows it.
     */
    public final void setNetworkVisible(boolean isNetwork) {
        if (isNetwork) {
            networkLayout.setVisibility(View.GONE);
        } else {
            networkLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void refreshTabs() {
        // Returns early if the views are not bound yet.
        if (courseTabs == null) {
            return;
        }
        if (courseList != null && courseList.size() > 0) {
            tabContainer.setVisibility(View.VISIBLE);
            courseTabs.removeAllTabs();
            int indexCoureId = 0;
            // The tab to select defaults to 0. An entry whose full title equals
            // App.jumpCourseTitle wins instead, and the global is then cleared, so only the first
            // match counts and only once. For example, a jump title matching index 2 selects the
            // third tab. Tab text uses the short title, while matching uses the full title.
            for (int i = 0; i < courseList.size(); i++) {
                //如果跳转过来 课程相等
                if (App.jumpCourseTitle != null && !App.jumpCourseTitle.isEmpty()
                        && App.jumpCourseTitle.equals(courseList.get(i).getTitle(true))) {
                    indexCoureId = i;
                    App.jumpCourseTitle = null;
                }
                TabLayout.Tab view = courseTabs.newTab().setText(courseList.get(i).getShortTitle(true));
                courseTabs.addTab(view);
            }
            TabLayout.Tab tab = courseTabs.getTabAt(indexCoureId);
            tab.select();
            //重置空白处宽度
            setTabIndicatorPadding(courseTabs, 10, 10);
        } else {
            tabContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Notifies the adapter and repeats the end-time scan over the current shownPreviews, then
     * scrolls to the result.
     */
    public final void refreshList() {
        previewAdapter.notifyDataSetChanged();
        vipClassLayout.setVisibility(View.VISIBLE);

        // This is the same scan as in filterPreviews, and currentFound is reset so it searches
        // again.
        currentFound = 0;
        if (shownPreviews.size() > 0) {
            // 默认选择最后一个，再定位到第一个尚未结束的直播
            this.selectedIndex = shownPreviews.size() - 1;
            for (int i = 0; i < shownPreviews.size(); i++) {
                if (currentFound == 0) {
                    LivePreview currentPreview = shownPreviews.get(i);
                    long endTime = 0;
                    try {
                        endTime = currentPreview.getEndDate().getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if ((endTime - System.currentTimeMillis()) >= 0) {
                        this.selectedIndex = i;
                        currentFound = 1;
                        break;
                    }
                }
            }
        }
        if (firstLoad) {
            firstLoad = false;
        }
        vipClassList.setSelection(selectedIndex);

    }

    /**
     * 通过反射取得Tab容器，调整每个Tab的边距
     */
    public void setTabIndicatorPadding(TabLayout tabs, int leftDip, int rightDip) {
        // Reads the private "slidingTabIndicator" field of the TabLayout through reflection. If
        // the field is missing or cannot be read, the exception is printed and no tab changes.
        Class<?> tabLayout = tabs.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayout.getDeclaredField("slidingTabIndicator");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        if (tabStrip != null) {
            tabStrip.setAccessible(true);
            LinearLayout ll_tab = null;
            try {
                ll_tab = (LinearLayout) tabStrip.get(tabs);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            if (ll_tab == null) return;
            // Margins are converted from dip to px using the system display metrics. For example,
            // 10 dip at density 3 gives 30 px.
            int left = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics()));
            int right = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics()));
            for (int i = 0; i < ll_tab.getChildCount(); i++) {
                View child = ll_tab.getChildAt(i);
                // The 13 is applied as raw pixels, without dip conversion.
                child.setPadding(13, 0, 13, 0);
                // Every tab gets weight 1 with wrap_content width and full height, so spare width
                // is shared among the tabs.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F);
                params.leftMargin = left;
                params.rightMargin = right;
                child.setLayoutParams(params);
                child.invalidate();
            }
        }
    }


}
