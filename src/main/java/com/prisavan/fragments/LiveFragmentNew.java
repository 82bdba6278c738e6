/*
 * Shows the live-class schedule for one exam category the user has bought, with one tab per course
 * that narrows the list. The flow is driven by messages to handler9. Fetching the bought
 * categories (code 777) picks the saved or first category and posts 777. That runs selectCategory,
 * which loads the course list and builds the tabs, then posts 1824. That requests the live list
 * (code 4872), whose parsed previews arrive as message 2. previewList holds what the adapter shows
 * and allPreviews the unfiltered set. refreshTask rebinds the visible rows' status every second
 * until it is removed.
 */
package com.prisavan.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnono.R;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.BaseApiActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.MyVIPCourseActivity;
import com.prisavan.activities.SignAnAgreementActivity;
import com.prisavan.activities.SubmitRestudyInfoActivity;
import com.prisavan.activities.SyllabusActivity;
import com.prisavan.activities.VIPCoursesActivity;
import com.prisavan.bean.BuyedCategory;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.LivePreview;
import com.prisavan.view.CircleNetworkImage;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppLog;
import app.util.CourseEntryHandler;
import app.util.NetworkUtils2;
import app.util.PrefsStore;
import app.util.VolleyHttpUtil;

import app.ui.BaseDialog;
import app.ui.CustomToast;
import app.ui.MoreDropPopup;

public class LiveFragmentNew extends BaseFragmentNew implements View.OnClickListener {
    /**
     * Set true only by handleCourseState when stateCode is "2"; every other non-empty state resets
     * it to false.
     */
    public boolean isCheckUserPower = false;
    /**
     * Taken from the "state" field of a code-38184 response; handleCourseState branches on it, and
     * null or empty takes its throttled-message path.
     */
    public String stateCode = "";
    /**
     * Tab models in the same order as courseTabLayout's tabs, so a tab position indexes this list
     * directly; when the server returns courses, index 0 is the synthetic "全部课程" entry.
     */
    public List<HomeSelectCourse.CourseListBean> courseList = new ArrayList<>();
    public String courseId = "";
    public ListView liveListView;
    public LinearLayout emptyView;
    public List<LivePreview> previewList = new ArrayList<LivePreview>();
    public TextView showHintText;
    public int currentLiveIndex = 0; // 0没有 1有
    /**
     * Position passed to liveListView.setSelection; bindStatus also reads it so this row always
     * gets the highlighted "即将开始" styling.
     */
    public int scrollTargetIndex = 0;

    public TextView titleBarName;
    /**
     * Static, so the values are shared by every instance and outlive this fragment;
     * refreshCategoryTitle needs both set before it requests anything.
     */
    public static String currentCategoryTitle, currentCategoryId;
    /**
     * False from selectCategory until onLiveListLoaded finishes a load.
     */
    public boolean dataLoaded = false;

    public boolean firstLoad = true;

    public RelativeLayout vipClassLayout;
    public RelativeLayout titleBar;
    public ImageView filtrateButton;

    /**
     * Unfiltered previews for the current category; each code-4872 response appends to it, and
     * only selectCategory clears it. filterPreviews rebuilds previewList from it.
     */
    public List<LivePreview> allPreviews = new ArrayList<>();

    /**
     * Per-user preference file named "user_<uid>"; it holds the "default_exam" JSON that chooses
     * the category on the next code-777 response.
     */
    public PrefsStore userPrefs;

    public LiveAdapter liveAdapter;
    public TabLayout courseTabLayout;
    public LinearLayout tabLayoutContainer;
    public RelativeLayout networkErrorLayout;
    public ImageView calendarWatchButton;

    public TextView classHintText;
    public RelativeLayout noBuyClassLayout;
    public TextView gotoBuyButton;
    /**
     * Chosen by handleCourseState and read by the goto_buyclass click: 0 opens the course store, 1
     * the restudy form, 2 the frozen-course list, 3 the agreement screen.
     */
    public int buyActionType;

    /**
     * restudyId, cxMark and cxState are copied from a code-38184 response; cxMark decides whether
     * the restudy button opens the form.
     */
    public String restudyId;
    public String cxMark;
    public String cxState;

    public LinearLayout myLiveContainer;

    public BaseApiActivity mainActivity;
    /**
     * Result of getMyCategoryList; the filter popup is built from its list and does nothing while
     * this is null.
     */
    public BuyedCategory boughtCategories;
    public BuyedCategory.ListBean selectedCategory;
    public HomeSelectCourse.CourseListBean selectedCourse;
    /**
     * Timestamp used to throttle state hints and messages to at most one per 2000 ms.
     */
    public long lastToastTime = 0;

    /**
     * Bound to the looper of the thread that constructs the fragment. Message codes: 2 after live
     * previews are parsed, 777 after a category is chosen, 1824 after the course tabs are built,
     * 15 to rebuild the tabs.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler9 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // An empty result leaves the adapter's current list in place; onLiveListLoaded
                    // still calls notifyDataSetChanged and sets the scroll position.
                    if (previewList != null && previewList.size() > 0) {
                        liveAdapter.setItems(previewList);
                    }
                    onLiveListLoaded();
                    break;
                case 777:
                    selectCategory(selectedCategory);
                    break;
                case 1824:
                    refreshCategoryTitle();
                    break;
                case 15:
                    refreshTabs();
                    break;
            }
        }

    };

    public void onCategorySelected(BuyedCategory.ListBean category) {
        selectCategory(category);
    }

    /**
     * Clears both preview lists and redraws before the request, so the empty view shows while
     * loading. Removing refreshTask stops the per-second rebinding from reading rows of the
     * cleared list. The scroll state is reset so the next load searches again for the first
     * preview that has not ended.
     */
    public void selectCategory(BuyedCategory.ListBean category) {
        previewList.clear();
        allPreviews.clear();
        liveAdapter.notifyDataSetChanged();
        currentCategoryId = category.getCategoryId();
        currentCategoryTitle = category.getTitle();
        handler9.removeCallbacks(refreshTask);
        dataLoaded = false;
        currentLiveIndex = 0;
        scrollTargetIndex = 0;
        selectedCourse = null;
        requestCourseList(category.getCategoryId());
    }

    /**
     * Does nothing until selectCategory has set both static fields; the title is shown before the
     * live list is requested, so it appears while the request runs.
     */
    public final void refreshCategoryTitle() {
        if (currentCategoryId != null && currentCategoryTitle != null) {
            titleBarName.setText(currentCategoryTitle);
            requestLiveList(currentCategoryId);
        }
    }

    /**
     * Posts the category id as examId with type "2". The response goes to
     * handleCourseListResponse, which builds the tabs and then triggers the live-list request; a
     * network failure only shows a toast.
     */
    public void requestCourseList(final String categoryId) {
        String url = App.apiBaseUrl + "/exam/findCourceByExamId";
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("examId", categoryId);
        params.put("uid", App.loadAccount(context).getUid());
        params.put("market", App.channelName);
        params.put("type", "2");
        VolleyHttpUtil.sendPostRequest(context, tag,
                url,
                "【首页】第二步_输出考试下课程列表",
                params,
                response -> handleCourseListResponse(categoryId, response),
                error -> onRequestError(error));

    }

    private void onRequestError(VolleyError error) {
        BaseApiActivity.toastNetworkError(context);
    }

    /**
     * Acts only when errcode is 0; any other code just dismisses the loading indicator. A missing
     * "courseList" array makes getJSONArray throw, and the exception is logged and swallowed. With
     * courses present, the tabs are rebuilt and message 1824 is posted, so the live list is
     * fetched only after the tabs exist.
     */
    private void handleCourseListResponse(String categoryId, String response) {
        dismissLoading();
        try {
            JSONObject obj = new JSONObject(response);
            if (obj.optInt("errcode") == 0) {
                BuyedCategory.ListBean categoryItem = new BuyedCategory.ListBean();
                categoryItem.setTitle(obj.optString("examTitle"));
                categoryItem.setCategoryId(categoryId);

                JSONArray courseArray = obj.getJSONArray("courseList");
                courseList.clear();
                titleBarName.setText(obj.optString("examTitle"));

                // With no courses, the "no purchase" layout is shown and refreshTabs hides the tab
                // strip because courseList is now empty.
                if (courseArray.length() == 0) {
                    noBuyClassLayout.setVisibility(View.VISIBLE);
                    refreshTabs();
                } else {
                    noBuyClassLayout.setVisibility(View.GONE);
                    for (int i = 0; i < courseArray.length(); i++) {
                        // The "全部课程" entry is inserted once, before the first real course. With 3
                        // courses, courseList becomes [全部课程, c1, c2, c3] and tab i maps to
                        // courseList.get(i).
                        if (i == 0) {
                            HomeSelectCourse.CourseListBean allCourseEntry = new HomeSelectCourse.CourseListBean();
                            allCourseEntry.setTitle("全部课程");
                            allCourseEntry.setId("100000");
                            allCourseEntry.setShortTitle("全部课程");
                            courseList.add(allCourseEntry);
                        }
                        HomeSelectCourse.CourseListBean courseItem = new Gson().fromJson(
                                courseArray.optJSONObject(i).toString(),
                                HomeSelectCourse.CourseListBean.class);
                        courseList.add(courseItem);
                    }

                    refreshTabs();
                    // The first entry is stored both here and in the App-wide selection object.
                    selectedCourse = App.loadSelectedCategory().currentCourse = courseList.get(0);
                    handler9.sendEmptyMessage(1824);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebinds only the status texts (state, countdown, ellipsis) of the rows on screen. It
     * converts adapter position i to child index i - firstVisible; with rows 5 to 8 visible,
     * position 6 is child 1. getLastVisiblePosition is -1 when no rows are laid out, which skips
     * the loop. The task reposts itself every 1000 ms until it is removed by selectCategory,
     * filterPreviews or onDestroy.
     */
    public Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            int firstVisible = liveListView.getFirstVisiblePosition();

            int lastVisibleItem = liveListView.getLastVisiblePosition();
            if (lastVisibleItem >= 0) {
                for (int i = firstVisible; i <= lastVisibleItem; i++) {
                    View view = liveListView.getChildAt(i - firstVisible);
                    if (view != null) {
                        liveAdapter.bindStatus(i, (LiveAdapter.ViewHolder) view.getTag());
                    }
                }
            }
            handler9.postDelayed(this, 1000);
        }
    };

    /**
     * The host must be a BaseApiActivity, otherwise the cast throws. The preference file is keyed
     * by the logged-in uid, so each account keeps its own default exam.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = ((BaseApiActivity) getActivity());
        userPrefs = new PrefsStore(context,
                "user_" + App.loadAccount(context).getUid(), Context.MODE_PRIVATE);
    }

    /**
     * Order matters: initViews binds the views that the response handlers write to.
     * initListAndTabs creates liveAdapter and the tab listener after loadDefaultCategory has
     * started its requests, so those responses must be delivered after this method returns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final View view = inflater.inflate(R.layout.fragment_live_new, null);
        initViews(view);
        loadDefaultCategory();
        initListAndTabs();
        return view;
    }

    /**
     * A pending category from elsewhere in the app takes priority and is used once. Its course
     * list is requested directly, and the bought-categories request uses code 1, which only
     * toggles layouts and does not pick a category. The category is saved as "default_exam" so
     * later code-777 responses choose it again. Without a pending category, the category list is
     * fetched with code 777 when online, and only a toast is shown when offline.
     */
    public final void loadDefaultCategory() {
        if (App.pendingCategory != null) {
            requestBoughtCategoriesDefault();
            requestCourseList(App.pendingCategory.getCategoryId());

            App.loadSelectedCategory().buyedCategory = new BuyedCategory.ListBean();
            App.loadSelectedCategory().buyedCategory.setCategoryId(App.pendingCategory.getCategoryId());

            selectedCategory = App.pendingCategory;
            PrefsStore.PrefsEditor editor = userPrefs.edit();
            editor.putString("default_exam", new Gson().toJson(selectedCategory));
            editor.apply();
            App.pendingCategory = null;
        } else {
            if (NetworkUtils2.isNetworkAvailable(mainActivity)) {
                requestBoughtCategories();
            }else {
                CustomToast.makeToast(context, getString(R.string.app_no_network), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * A row click resolves the category id in this order: selectedCategory, then the static
     * currentCategoryId, then App's stored category. The click then hands the row's course,
     * channel and type to CourseEntryHandler for the access check. Any exception, including a
     * missing category or a context that is not a BaseApiActivity, is logged and the click does
     * nothing.
     */
    public final void initListAndTabs() {
        liveAdapter = new LiveAdapter();
        liveListView.setAdapter(liveAdapter);
        liveListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                try {
                    LivePreview item = (LivePreview) parent
                            .getItemAtPosition(position);
                    String categoryId = (selectedCategory != null && selectedCategory.getCategoryId() != null)
                            ? selectedCategory.getCategoryId()
                            : (currentCategoryId != null ? currentCategoryId : App.loadSelectedCategory().buyedCategory.getCategoryId());
                    CourseEntryHandler courseEntryHandler = new CourseEntryHandler(context,
                            categoryId,
                            item.getCourseId(),
                            item.getCourseName(), null);
                    courseEntryHandler.setPayParams((BaseApiActivity) context,
                            item.getChannelNumber(),
                            item.getType(), item.getCourseId(), item.getCourseName());
                    courseEntryHandler.checkUserPower();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        courseTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // While offline the tab still changes visually, but selectedCourse and the list
                // stay as they were.
                if (!NetworkUtils2.isNetworkAvailable(mainActivity)) return;
                int position = tab.getPosition();
                selectedCourse = App.loadSelectedCategory().currentCourse = courseList.get(position);
                filterPreviews(selectedCourse);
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
     * Rebuilds every tab from courseList and hides the strip when the list is empty; the null
     * check covers calls made before initViews.
     */
    public void refreshTabs() {
        if (courseTabLayout == null)
            return;

        if (courseList != null && courseList.size() > 0) {
            tabLayoutContainer.setVisibility(View.VISIBLE);
            courseTabLayout.removeAllTabs();
            int selectedIndex = 0;
            for (int i = 0; i < courseList.size(); i++) {
                // App.lastSearchKeyword is compared with each full title and set to null on its
                // first match, so later entries cannot match and the first matching index wins. If
                // a keyword matches the title at index 2, tab 2 is selected; otherwise tab 0 is.
                if (null != App.lastSearchKeyword && !App.lastSearchKeyword.isEmpty() && App.lastSearchKeyword.equals(courseList.get(i).getTitle(true))) {
                    App.lastSearchKeyword = null;
                    selectedIndex = i;
                }
                courseTabLayout.addTab(courseTabLayout.newTab().setText(courseList.get(i).getShortTitle(true)));
            }
            courseTabLayout.getTabAt(selectedIndex).select();
            // Tab margins of 10 dip on each side are applied after the tabs exist, because
            // setTabPadding changes the tab views that are already present.
            setTabPadding(courseTabLayout, 10, 10);
        } else {
            tabLayoutContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Offline check only. isAdded guards the getString calls, which need an attached fragment.
        // Confirm opens the system Settings screen; cancel only dismisses the loading indicator.
        if (!NetworkUtils2.isNetworkAvailable(mainActivity)) {
            if (isAdded() && context != null) {
                mainActivity.showTwoButtonAlert(getString(R.string.app_alert),
                        getString(R.string.app_no_network)+ "\n当前状态下仅限使用离线功能",
                        getString(R.string.app_confirm),
                        new BaseDialog.ButtonCallback() {
                            @Override
                            public void onButtonClick(int which, View v) {
                                Intent i = new Intent(
                                        Settings.ACTION_SETTINGS);
                                startActivity(i);
                            }
                        },
                        getString(R.string.app_cancel),
                        new BaseDialog.ButtonCallback() {
                            @Override
                            public void onButtonClick(int which, View v) {
                                dismissLoading();
                            }
                        });
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes refreshTask and any pending 2/777/1824 messages, so none of them
        // reach views after the fragment is destroyed.
        if (handler9 != null) {
            handler9.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Finds every view and wires the click listeners. R.id.no_network_refresh and
     * R.id.goto_buycourse are handled in onClick but not bound here. LinkMovementMethod makes
     * links in showHintText clickable.
     */
    public final void initViews(View view) {
        vipClassLayout = (RelativeLayout) view.findViewById(R.id.vipclass_rl);
        liveListView = (ListView) view.findViewById(R.id.vipclass_lv);
        emptyView = (LinearLayout) view.findViewById(R.id.vipclass_noData);
        showHintText = (TextView) view.findViewById(R.id.text_vipclass_show);

        titleBar = (RelativeLayout) view.findViewById(R.id.title_bar);
        titleBarName = (TextView) view.findViewById(R.id.title_bar_name);
        filtrateButton = (ImageView) view.findViewById(R.id.filtrate_text);
        courseTabLayout = (TabLayout) view.findViewById(R.id.live_course_tl);
        tabLayoutContainer = (LinearLayout) view.findViewById(R.id.tablinear);
        calendarWatchButton = (ImageView) view.findViewById(R.id.calendar_watch_text);

        myLiveContainer = (LinearLayout) view.findViewById(R.id.my_live_fragment);

        networkErrorLayout = (RelativeLayout) view.findViewById(R.id.rl_network);
        noBuyClassLayout = (RelativeLayout) view.findViewById(R.id.no_buy_class_rl);
        gotoBuyButton = (TextView) view.findViewById(R.id.goto_buyclass);
        classHintText = (TextView) view.findViewById(R.id.class_text);

        calendarWatchButton.setOnClickListener(this);
        filtrateButton.setOnClickListener(this);
        gotoBuyButton.setOnClickListener(this);
        showHintText.setMovementMethod(LinkMovementMethod.getInstance());
        // 设置缺省ListView
        liveListView.setEmptyView(emptyView);
    }

    /**
     * Maps the server state to the layout shown over the list and the action of the goto button.
     * Only the hint text is throttled: if a second state arrives 1500 ms after the first, the
     * button label and visibility change but the old hint stays. A null or empty state shows a
     * throttled message and returns before isCheckUserPower is reset. States "0" and "13" change
     * nothing on screen.
     */
    public final void handleCourseState() {
        if (null == stateCode || stateCode.isEmpty()) {
            if (System.currentTimeMillis() - lastToastTime > 2000) {
                showMessage("异常情况，详情请咨询您的私人学习顾问");
                lastToastTime = System.currentTimeMillis();
            }
            return;
        }

        isCheckUserPower = false;
        switch (stateCode) {
            case "3":
                buyActionType = 0;
                gotoBuyButton.setText("去选课");
                if (System.currentTimeMillis() - lastToastTime > 2000) {
                    lastToastTime = System.currentTimeMillis();
                    classHintText.setText("课程失效，请购买后重新进入~");
                }
                noBuyClassLayout.setVisibility(View.VISIBLE);
                break;
            case "1":
                buyActionType = 3;
                noBuyClassLayout.setVisibility(View.VISIBLE);
                gotoBuyButton.setText("立即签署");
                if (System.currentTimeMillis() - lastToastTime > 2000) {
                    lastToastTime = System.currentTimeMillis();
                    classHintText.setText("您还未签署相关协议，请签署后再来学习~");
                }
                break;
            case "13":
            case "0":
                break;
            case "4":
                noBuyClassLayout.setVisibility(View.VISIBLE);
                buyActionType = 1;
                gotoBuyButton.setText("申请重学");
                if (System.currentTimeMillis() - lastToastTime > 2000) {
                    lastToastTime = System.currentTimeMillis();
                    classHintText.setText("课程已过期，申请重学通过后方可继续学习~");
                }
                break;
            case "5":
                noBuyClassLayout.setVisibility(View.VISIBLE);
                buyActionType = 2;
                gotoBuyButton.setText("申请解冻");
                if (System.currentTimeMillis() - lastToastTime > 2000) {
                    lastToastTime = System.currentTimeMillis();
                    classHintText.setText("课程已冻结，解除冻结后方可继续学习~");
                }
                break;
            case "2":
                noBuyClassLayout.setVisibility(View.GONE);
                isCheckUserPower = true;
                AppLog.debug(tag, "isCheckUserPower: ------------" + isCheckUserPower);
                break;
            default:
                if (System.currentTimeMillis() - lastToastTime > 2000) {
                    lastToastTime = System.currentTimeMillis();
                    classHintText.setText("未知异常，详情请咨询您的私人学习顾问~");
                }
                break;
        }
    }

    /**
     * Passing true hides networkErrorLayout and false shows it; the category responses pass true
     * once data has arrived.
     */
    public final void setNetworkErrorVisible(boolean show) {
        if (show) {
            networkErrorLayout.setVisibility(View.GONE);
        } else {
            networkErrorLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps previews whose course name equals the tab title, or all of them when the title is
     * "全部课程". The adapter then receives previewList itself, so later changes to that list show up
     * in the adapter. The countdown task is restarted only when something matched.
     */
    public final void filterPreviews(HomeSelectCourse.CourseListBean course) {
        currentLiveIndex = 0;
        scrollTargetIndex = 0;
        handler9.removeCallbacks(refreshTask);
        List<LivePreview> filtered = new ArrayList<>();
        if (allPreviews != null && allPreviews.size() > 0) {
            for (int i = 0; i < allPreviews.size(); i++) {
                LivePreview preview = allPreviews.get(i);
                if (TextUtils.equals(preview.getCourseName(), course.getTitle())) {
                    filtered.add(preview);
                } else if (TextUtils.equals("全部课程", course.getTitle())) {
                    filtered.add(preview);
                }
            }
        }
        previewList.clear();
        previewList.addAll(filtered);
        liveAdapter.setItems(previewList);
        if (previewList.size() > 0) {
            handler9.postDelayed(refreshTask, 1000);
        }
        // The target is the first preview whose end time has not passed, falling back to the last
        // index. If the ends are yesterday, in one hour and tomorrow, the target is 1; if all have
        // ended, it is 2. An unparseable end date leaves endTime at 0, which counts as ended.
        if (previewList.size() > 0) {
            scrollTargetIndex = previewList.size() - 1;
            for (int j = 0; j < previewList.size(); j++) {
                if (currentLiveIndex == 0) {
                    LivePreview item = previewList.get(j);
                    long endTime = 0;
                    try {
                        endTime = item.getEndDate().getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (endTime - System.currentTimeMillis() >= 0) {
                        scrollTargetIndex = j;
                        currentLiveIndex = 1;
                        break;
                    }
                }
            }
            liveListView.setSelection(scrollTargetIndex);
        }
    }

    /**
     * Runs from message 2 after the live list is parsed: it shows the list container, starts the
     * countdown task and scrolls. The search for the first preview that has not ended runs only
     * while currentLiveIndex is 0; selectCategory resets it, so otherwise the target stays at the
     * last index.
     */
    public final void onLiveListLoaded() {
        liveAdapter.notifyDataSetChanged();
        vipClassLayout.setVisibility(View.VISIBLE);
        if (previewList.size() > 0) {
            handler9.postDelayed(refreshTask, 1000);
        }
        if (previewList.size() > 0) {
            scrollTargetIndex = previewList.size() - 1;
            for (int j = 0; j < previewList.size(); j++) {
                if (currentLiveIndex == 0) {
                    LivePreview item = previewList.get(j);
                    long endTime = 0;
                    try {
                        endTime = item.getEndDate().getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (endTime - System.currentTimeMillis() >= 0) {
                        scrollTargetIndex = j;
                        currentLiveIndex = 1;
                        break;
                    }
                }
            }
        }
        if (firstLoad) {
            firstLoad = false;
        }
        dataLoaded = true;
        liveListView.setSelection(scrollTargetIndex);
    }

    /**
     * Request code 4872 sends the response to the matching case in onJsonResponse, which parses
     * "vip_list".
     */
    public final void requestLiveList(String categoryId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("categoryid", categoryId);
        sendRequest(App.apiBaseUrl + "/live/getlivelist",
                "【直播】获取直播正式课列表",
                params, 4872, true,
                true);
    }

    /**
     * Reaches TabLayout's private "slidingTabIndicator" field by reflection to get the
     * LinearLayout that holds the tab views. If the field is absent or unreadable, the exception
     * is logged and the tabs are left unchanged. The margins are converted from dip with the
     * system display metrics; 10 dip at density 2.0 gives 20 px. Each tab also gets weight 1 and a
     * fixed 13 px side padding.
     */
    public void setTabPadding(TabLayout tabLayout, int leftDip, int rightDip) {
        Class<?> tabLayoutClass = tabLayout.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayoutClass.getDeclaredField("slidingTabIndicator");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        if (tabStrip != null) {
            tabStrip.setAccessible(true);
            LinearLayout llTab = null;
            try {
                llTab = (LinearLayout) tabStrip.get(tabLayout);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics());
            int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics());
            if (llTab != null) {
                for (int i = 0; i < llTab.getChildCount(); i++) {
                    View child = llTab.getChildAt(i);
                    child.setPadding(13, 0, 13, 0);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                    params.leftMargin = left;
                    params.rightMargin = right;
                    child.setLayoutParams(params);

                    child.invalidate();
                }
            }
        }
    }

    /**
     * Code 777 makes the response pick a category and start the course and live loads; the loading
     * indicator shown here is dismissed in that response.
     */
    public void requestBoughtCategories() {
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
     * Same request as requestBoughtCategories, but code 1 only fills boughtCategories and toggles
     * layouts; the caller loads the course list itself.
     */
    public void requestBoughtCategoriesDefault() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("market", App.channelName);
        params.put("showAll", "1");
        showLoading(false);
        sendRequest(App.apiBaseUrl + "/class/getMyCategoryList",
                "【班级】获取购买过商品的考试", params, 1, false,
                false);
    }

    /**
     * Shows nothing until boughtCategories has a list. The popup is anchored under the title bar
     * and receives the current selection and this fragment.
     */
    public final void showFiltratePopup() {
        if (boughtCategories != null && boughtCategories.getList() != null) {

            MoreDropPopup more = new MoreDropPopup(boughtCategories.getList(), selectedCategory, this);

            more.showAsDropDown(titleBar);
            more.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.calendar_watch_text:
                if (!NetworkUtils2.isNetworkAvailable(mainActivity)) {
                    return;
                }
                startActivity(new Intent(context,SyllabusActivity.class));
                break;
            case R.id.filtrate_text:
                if (!NetworkUtils2.isNetworkAvailable(mainActivity)) {
                    return;
                }
                showFiltratePopup();
                break;
            case R.id.no_network_refresh:
                loadDefaultCategory();
                break;
            // The action depends on buyActionType, which handleCourseState set from the last state
            // code.
            case R.id.goto_buyclass:
                switch (buyActionType) {
                    case 0:
                        startActivity(new Intent(mainActivity,VIPCoursesActivity.class));
                        break;
                    case 1:
                        // When cxMark is present, only "1" opens the restudy form and any other
                        // value does nothing. When it is absent, the form is skipped for a missing
                        // category or the three listed category ids.
                        if (cxMark != null && !cxMark.isEmpty()) {
                            if (cxMark.equals("1")) {
                                // An empty course title falls back to the category title for the
                                // form's course name.
                                String coursename = (selectedCourse.getTitle() == null || selectedCourse.getTitle().isEmpty()) ? selectedCategory.getTitle() : selectedCourse.getTitle();
                                startActivity(new Intent(getActivity(), SubmitRestudyInfoActivity.class)
                                        .putExtra("coursetype", "")
                                        .putExtra("coursename", coursename)
                                        .putExtra("validity", "")
                                        .putExtra("id", restudyId));
                            }
                        } else {
                            if (selectedCategory == null || (selectedCategory.getCategoryId().equals("1210") || selectedCategory.getCategoryId().equals("1016") || selectedCategory.getCategoryId().equals("1162"))) {
                                return;
                            }
                            String coursename = (selectedCourse.getTitle() == null || selectedCourse.getTitle().isEmpty()) ? selectedCategory.getTitle() : selectedCourse.getTitle();
                            startActivity(new Intent(getActivity(), SubmitRestudyInfoActivity.class)
                                    .putExtra("coursetype", "")
                                    .putExtra("coursename", coursename)
                                    .putExtra("validity", "")
                                    .putExtra("id", restudyId));
                        }
                        break;
                    case 2:
                        startActivity(new Intent(getActivity(), MyVIPCourseActivity.class)
                                .putExtra("state", "3"));
                        break;
                    case 3:
                        context.startActivity(new Intent(context, SignAnAgreementActivity.class)
                                .putExtra("courseId", courseId)
                                .putExtra("from", false));
                        break;
                }

                break;
            case R.id.goto_buycourse: // 去选课
                startActivity(new Intent(mainActivity,VIPCoursesActivity.class));
                break;
            default:
                break;
        }

    }

    /**
     * The base class handles the response first. Codes 1 and 777 parse the same category list and
     * toggle the same layouts; only 777 goes on to choose a category.
     */
    @Override
    public void onJsonResponse(JSONObject response, int requestCode) throws Exception {
        super.onJsonResponse(response, requestCode);
        switch (requestCode) {
            case 1:
                setNetworkErrorVisible(true);
                dismissLoading();
                boughtCategories = new Gson().fromJson(response.toString(), BuyedCategory.class);
                if (boughtCategories.getList().size() == 0) {
                    noBuyClassLayout.setVisibility(View.VISIBLE);
                    myLiveContainer.setVisibility(View.GONE);
                } else {
                    noBuyClassLayout.setVisibility(View.GONE);
                    myLiveContainer.setVisibility(View.VISIBLE);
                }
                break;
            case 777:
                setNetworkErrorVisible(true);
                dismissLoading();
                boughtCategories = new Gson().fromJson(response.toString(), BuyedCategory.class);
                if (boughtCategories.getList().size() == 0) {
                    noBuyClassLayout.setVisibility(View.VISIBLE);
                    myLiveContainer.setVisibility(View.GONE);
                } else {
                    noBuyClassLayout.setVisibility(View.GONE);
                    myLiveContainer.setVisibility(View.VISIBLE);
                    // "0" means no default exam has been saved yet
                    String defaultExam = userPrefs.getString("default_exam", "0");
                    if (TextUtils.equals(defaultExam, "0")) {
                        // Either the first bought category or the saved one becomes both
                        // selectedCategory and App's stored category; message 777 then runs
                        // selectCategory on the handler.
                        selectedCategory = App.loadSelectedCategory().buyedCategory = boughtCategories.getList().get(0);
                    } else {
                        selectedCategory = App.loadSelectedCategory().buyedCategory = new Gson().fromJson(defaultExam, BuyedCategory.ListBean.class);
                    }
                    handler9.sendEmptyMessage(777);
                }
                break;
            case 4872:
                // Each item in "vip_list" is added to allPreviews and to this batch. previewList
                // is replaced by the batch unfiltered, so message 2 shows every course's previews
                // whichever tab is selected.
                List<LivePreview> loaded = new ArrayList<>();
                if (response.has("vip_list")) {
                    JSONArray vipArray = response.optJSONArray("vip_list");
                    if (vipArray != null && vipArray.length() > 0) {
                        for (int i = 0; i < vipArray.length(); i++) {
                            JSONObject itemObj = vipArray.optJSONObject(i);
                            LivePreview preview = new Gson().fromJson(itemObj.toString(), LivePreview.class);
                            loaded.add(preview);
                            allPreviews.add(preview);
                        }
                    }
                }
                previewList.clear();
                previewList.addAll(loaded);
                if (!isAdded()) {
                    handler9.sendEmptyMessageAtTime(2, 1000L);
                } else {
                    handler9.sendEmptyMessage(2);
                }
                break;
            case 38184:
                dismissLoading();
                // Each field is copied only when present, so a response without it keeps the
                // earlier value; handleCourseState runs only when "state" is present.
                if (response.has("id")) {
                    restudyId = response.optString("id");
                }
                if (response.has("CXMark")) {
                    cxMark = response.optString("CXMark");
                }
                if (response.has("CXState")) {
                    cxState = response.optString("CXState");
                }
                if (response.has("state")) {
                    stateCode = response.optString("state");
                    handleCourseState();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Holds a reference to the list passed to setItems rather than a copy, so clearing previewList
     * in the fragment also empties the adapter's data.
     */
    public class LiveAdapter extends BaseAdapter {
        public List<LivePreview> items = new ArrayList<>();

        /**
         * Sets the state label, countdown and title ellipsis of one row from the preview's timer
         * hint: "1" is live, "0" is replay, any other value is countdown text. A null hint hides
         * both labels.
         */
        public void bindStatus(int position, ViewHolder holder) {
            LivePreview item = (LivePreview) getItem(position);
            String timerHint = item.getTimerHintDateLately();
            if (timerHint != null) {
                holder.stateText.setVisibility(View.VISIBLE);
                if (timerHint.equals("1")) {
                    holder.stateText.setText("直播中");
                    holder.stateText.setTextColor(getResources().getColor(R.color.theme_home_button_end));
                    holder.liveTimer.setVisibility(View.GONE);
                    holder.titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                } else if (timerHint.equals("0")) {
                    holder.stateText.setText("回放中");
                    holder.stateText.setTextColor(getResources().getColor(R.color.gb3b3b3));
                    holder.liveTimer.setVisibility(View.GONE);
                    holder.titleText.setEllipsize(TextUtils.TruncateAt.END);
                } else {
                    // An unparseable start date leaves startTime at 0, so the row falls into the
                    // highlighted "即将开始" branch.
                    long startTime = 0;
                    try {
                        startTime = item.getStartDate().getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // more than a day away and not the item scrolled to
                    if (startTime - System.currentTimeMillis() >= 86400000L && position != scrollTargetIndex) {
                        holder.stateText.setText("未开始");
                        holder.stateText.setTextColor(getResources().getColor(R.color.gb3b3b3));
                        holder.liveTimer.setTextColor(getResources().getColor(R.color.gb3b3b3));
                        holder.titleText.setEllipsize(TextUtils.TruncateAt.END);
                    } else {
                        holder.stateText.setText("即将开始");
                        holder.stateText.setTextColor(getResources()
                                .getColor(R.color.theme_home_button_end));
                        holder.liveTimer.setTextColor(getResources()
                                .getColor(R.color.theme_home_button_end));
                        holder.titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    }
                    // Set on every countdown bind because a recycled row may have had the timer
                    // hidden by a live or replay item.
                    holder.liveTimer.setVisibility(View.VISIBLE);
                    holder.liveTimer.setText("倒计时 " + timerHint);
                }
            } else {
                // stateText is hidden here and made visible again above when a recycled row has
                // a hint.
                holder.stateText.setVisibility(View.GONE);
                holder.liveTimer.setVisibility(View.GONE);
            }
        }

        /**
         * Replaces the reference and redraws; previewList is always passed, so adapter and
         * fragment share one list.
         */
        public void setItems(List<LivePreview> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        /**
         * Reuses the ViewHolder stored in the row's tag; refreshTask reads the same tag to rebind
         * status only. The first row gets extra top padding and the last extra bottom padding, in
         * raw pixels; a single row counts as first.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Date date = null;
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                View itemView = LayoutInflater.from(getContext())
                        .inflate(R.layout.item_classfragment_listview_live, null);
                holder.teacherIcon = (CircleNetworkImage) itemView.findViewById(R.id.item_live_teacher_icon);
                holder.dateText = (TextView) itemView.findViewById(R.id.date_text);
                holder.timeText = (TextView) itemView.findViewById(R.id.time_text);
                holder.teacherName = (TextView) itemView.findViewById(R.id.techer_name);
                holder.titleText = (TextView) itemView.findViewById(R.id.title);
                holder.stateText = (TextView) itemView.findViewById(R.id.state_text);
                holder.liveTimer = (TextView) itemView.findViewById(R.id.live_timer);
                holder.courseName = (TextView) itemView.findViewById(R.id.course_name);
                holder.moduleName = (TextView) itemView.findViewById(R.id.moudle_name);
                itemView.setTag(holder);
                convertView = itemView;
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (position == 0) {
                convertView.setPadding(20, 18, 20, 9);
            } else if (position == items.size() - 1) {
                convertView.setPadding(20, 9, 20, 18);
            } else {
                convertView.setPadding(20, 9, 20, 9);
            }
            bindStatus(position, holder);
            LivePreview item = (LivePreview) getItem(position);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            try {
                // liveday is parsed as yyyy-MM-dd and shown as month and day with a leading zero
                // for values under 10, so 9 becomes 09.
                date = format.parse(item.getLiveday());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int month = calendar.get(Calendar.MONTH) + 1;
            String dayValue = String.valueOf(day);
            String monthValue = String.valueOf(month);
            String dayText = day < 10 ? "0" + day : dayValue;
            String monthText = month < 10 ? "0" + month : monthValue;
            holder.dateText.setText(monthText + "月" + dayText + "日");
            holder.timeText.setText(item.getLiveDuration());
            holder.teacherIcon.setImageUrl(item.getTeachericon(), App.imageLoader);
            holder.titleText.setText(item.getTitle());
            holder.teacherName.setText(item.getTeacher());
            holder.courseName.setText(item.getCourseName());
            if (TextUtils.isEmpty(item.getLivemodule_title())) {
                holder.moduleName.setVisibility(View.GONE);
            } else {
                holder.moduleName.setVisibility(View.VISIBLE);
                holder.moduleName.setText(item.getLivemodule_title());
            }
            return convertView;
        }

        @Override
        public int getCount() {
            // Returns 0 for a null list so the ListView shows its empty view instead of failing.
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, so ids change whenever the list is filtered or
            // reloaded.
            return position;
        }

        /**
         * Kept as the row view's tag so getView and refreshTask can reach the child views without
         * searching the layout again.
         */
        public class ViewHolder {
            public CircleNetworkImage teacherIcon;
            public TextView dateText;
            public TextView timeText;
            public TextView titleText;
            public TextView teacherName;
            public TextView stateText;
            public TextView liveTimer;
            public TextView courseName;
            public TextView moduleName;
        }
    }

}
