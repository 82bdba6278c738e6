/*
 * Shows the current account's upcoming live sessions and VIP sessions in two tabbed lists, lets
 * the user narrow both lists by course, and opens a live or replay room when a row is tapped.
 * onCreate sends two requests whose responses reach onJsonResult keyed by tag; the parsed results
 * go to the UI through handler messages. A tap starts a chain of requests: a course check for type
 * 26 rows, then the video code request. That chain fills instance fields, and one of three room
 * launchers copies those fields into an Intent. The tapped row, the filtered lists and the
 * readiness flags are shared across these steps, so each step assumes the previous one has run.
 */
package cn.talnono.pc;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import com.google.android.material.tabs.TabLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisavan.App;
import cn.talnono.R;
import cn.talnono.baijiayun.activity.BaiJiaYunLiveChatRoomActivity;
import cn.talnono.baijiayun.activity.BaiJiaYunReplayChatRoomActivity;
import com.prisavan.activities.SignAgreementAct;
import com.prisavan.bean.Course;
import cn.talnono.domain.LiveCourse;
import cn.talnono.domain.LivePreview;
import com.prisavan.bean.ReplayCourse;
import cn.talnono.main.BaseActivity;
import cn.talnono.questionnew.LiveChatRoomAct;
import cn.talnono.questionnew.ReplayChatRoomAct;
import cn.talnono.view.BaseDialog;
import com.prisavan.view.CircleNetworkImage;
import cn.talnono.zhanshi.activity.ZhanShiLiveChatRoomActivity;
import cn.talnono.zhanshi.activity.ZhanShiReplayChatRoomActivity;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.DensityUtil2;
import app.util.NetworkUtils2;

public class MyLiveAct extends BaseActivity {
    /**
     * Static and public. This class only reads these two values: it passes them to the room
     * activities as extras, to the commodity fetcher, and into the Course built for the
     * expired-course dialog.
     */
    public static String categoryId;
    public static String categoryName;
    public TabLayout liveTabLayout;
    /**
     * Filtered rows shown by the recent adapter. The ArrayAdapter wraps this same list object, so
     * the visible rows change by clearing or filling this list and then calling
     * notifyDataSetChanged.
     */
    private List<LivePreview> todayList = new ArrayList<LivePreview>();//近期直播列表
    /**
     * Works the same way for the VIP adapter: the adapter wraps this list, which filterByCourse
     * refills.
     */
    private List<LivePreview> vipList = new ArrayList<LivePreview>();//vip课程列表
    private TodayLiveAdapter todayLiveAdapter;//当前直播页面近期直播适配器
    private VipLiveAdapter vipLiveAdapter;//当前直播页面vip课程适配器
    private ListView todayListView;//当前直播页面近期listview
    private ListView vipListView;//当前直播页面vip listview
    private RelativeLayout recentLayout;//当前直播页面近期直播布局
    private RelativeLayout vipLayout;//当前直播页面vip课程布局
    private LinearLayout recentEmptyLayout;
    /**
     * Row last tapped in either list. requestCheckCourse, requestVideoCode, requestSupplement, the
     * tag 2 handler and all three room launchers read it, so each response is tied to the most
     * recent accepted tap.
     */
    private LivePreview livePreview;
    /**
     * Unfiltered recent rows from the live-list response; filterByCourse rebuilds todayList from
     * this list.
     */
    private List<LivePreview> recentList = new ArrayList<LivePreview>();
    /**
     * Unfiltered VIP rows; filterByCourse rebuilds vipList from this list.
     */
    private List<LivePreview> allVipList = new ArrayList<LivePreview>();//vip课程列表
    /**
     * Course filter entries in tab order. onCreate puts the "全部课程" entry at index 0, so tab
     * position i maps to courseList.get(i).
     */
    private List<Course> courseList = new ArrayList<Course>();
    private TextView todayHintText;
    private TextView vipHintText;
    private TabLayout examTabLayout;
    /**
     * Body of the last course-check response (tag 2). It is forwarded as the "jsonCourse" extra
     * when a type 26 replay room is opened.
     */
    private JSONObject lastResponse;
    /**
     * Latch for the focus scan. It stays 0 until a VIP row whose end time has not passed is found,
     * then becomes 1 so later rows cannot replace focusPosition.
     */
    public int focusFound = 0;//是否倒计时focus
    /**
     * Index of the VIP row the list scrolls to. bindVipHint also styles this row as starting soon
     * whenever its hint is a countdown.
     */
    public int focusPosition = 0;

    private int liveSource;//直播资源：1平台，2展视，3百家云
    private String liveState;//"live"为直播状态
    private String videoCode;//视频地址
    private String title;//直播标题
    private String flvStreamUrl;//flv流地址
    private String startTime;
    private String endTime;
    private String date;
    private String courseware;
    private String cover;
    private String roomId;//百家云直播房间id
    private String token;//百家云学生端的token

    /**
     * The fields from here to userId are filled only for liveSource 2 and passed on by
     * startZhanShiRoom. number and sdkId go to the live room; replayNumber and replaySdkId go to
     * the replay room.
     */
    private String serviceType;
    private String number;
    private String sdkId;

    private String replayNumber;
    private String replaySdkId;
    private String domain;
    private String studentToken;
    private String studentClientToken;
    private String userId;

    /**
     * errorCode and errorMessage are written by the tag 12 handler and read when message 9 shows
     * its dialog or message.
     */
    private int errorCode;
    private String errorMessage;
    /**
     * Time of the last accepted row tap. Both lists share it, so a tap on either list within 1000
     * ms of it is dropped.
     */
    private long lastClickTime = 0;
    /**
     * Becomes true at the end of refreshAfterLoad and filterByCourse. While it is false, row taps
     * are ignored, and selecting the VIP tab bounces back to tab 0.
     */
    private boolean listReady = false;
    /**
     * Lets the course tab listener run a filter only after the live list has loaded. Selections
     * made while it is false are dropped, not queued.
     */
    private boolean tabSwitchPending = false;
    private String bjyUid;//百家云学生端的uid
    /**
     * Message codes: 1 means the live list was parsed, 4 the course list was parsed, 5 the course
     * check passed, 6/7/8 the video code was parsed for liveSource 1/2/3, and 9 the video code
     * request returned a nonzero errcode. The handler is created with the no-argument constructor
     * while the activity is constructed, so its messages and the two countdown runnables run on
     * that thread's looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    refreshAfterLoad();
                    break;
                case 4:
                    setupCourseTabs();
                    break;
                case 5:
                    // Message 5 re-enters requestVideoCode for the row in livePreview. It is sent
                    // only after the course check passes.
                    requestVideoCode();
                    break;
                case 6:
                    startNativeRoom();
                    break;
                case 7:
                    startZhanShiRoom();
                    break;
                case 8:
                    startBaiJiaYunRoom();
                    break;
                case 9:
                    // For errcode 40003 and 40004 the dialog offers to fetch the default commodity
                    // for the static categoryId. The two dialogs differ only in button text
                    // ("立即购买" buy now, "立即升级" upgrade now), and both cancel callbacks are empty.
                    if (errorCode == 40003) {
                        showAlertDialogWithCancel("提示", errorMessage, "立即购买", new BaseDialog.ButtonCallback() {
                            @Override
                            public void onButtonClick(int which, View anchor) {
                                (new DefaultCommodityFetcher(MyLiveAct.this)).fetchDefaultCommodity(MyLiveAct.categoryId);
                            }
                        }, "暂不购买", new BaseDialog.ButtonCallback() {
                            @Override
                            public void onButtonClick(int which, View anchor) {
                            }
                        });
                    } else if (errorCode == 40004) {
                        showAlertDialogWithCancel("提示", errorMessage, "立即升级", new BaseDialog.ButtonCallback() {
                            @Override
                            public void onButtonClick(int which, View anchor) {
                                (new DefaultCommodityFetcher(MyLiveAct.this)).fetchDefaultCommodity(MyLiveAct.categoryId);
                            }
                        }, "暂不升级", new BaseDialog.ButtonCallback() {
                            @Override
                            public void onButtonClick(int which, View anchor) {
                            }
                        });
                    } else {
                        // Any other nonzero errcode only shows the server's errmsg text.
                        showMessage(errorMessage);
                    }
                    break;
            }
        }
    };
    /**
     * Every second, rebinds the state and countdown views of the recent rows currently on screen,
     * so the countdown text changes without a full notifyDataSetChanged. It reposts itself on each
     * run and stops only when removed in filterByCourse or onDestroy.
     */
    Runnable recentRunnable = new Runnable() {
        @Override
        public void run() {
            TodayLiveAdapter.TodayViewHolder holder;
            int start = todayListView.getFirstVisiblePosition();
            int end = todayListView.getLastVisiblePosition();
            // getLastVisiblePosition is negative when the list has no laid-out rows. In that case
            // the scan is skipped, but the runnable still reposts.
            if (end >= 0) {
                for (int position = start; position <= end; position++) {
                    // ListView children are indexed from the first visible row, so position start
                    // maps to child 0. For example, if rows 4 to 7 are on screen, they are
                    // children 0 to 3.
                    View view = todayListView.getChildAt(position - start);
                    if (view != null) {
                        // The list may have shrunk since the last layout, for example when a
                        // filter has just cleared it, so positions past the end are not bound.
                        if (position >= todayList.size()) {
                            break;
                        }
                        // Every row view built by getView carries its holder as the tag, which
                        // lets the hint be rebound without running getView again.
                        holder = (TodayLiveAdapter.TodayViewHolder) view.getTag();
                        todayLiveAdapter.bindTodayHint(position, holder);

                    }
                }
            }
            handler.postDelayed(this, 1 * 1000);
        }
    };
    /**
     * The same one-second refresh for the on-screen VIP rows, bound through bindVipHint.
     */
    Runnable vipRunnable = new Runnable() {
        @Override
        public void run() {
            VipLiveAdapter.VipViewHolder holder;
            int start = vipListView.getFirstVisiblePosition();
            int end = vipListView.getLastVisiblePosition();
            if (end >= 0) {
                for (int i = start; i <= end; i++) {
                    View view = vipListView.getChildAt(i - start);
                    if (view != null) {
                        holder = (VipLiveAdapter.VipViewHolder) view.getTag();
                        vipLiveAdapter.bindVipHint(i, holder);

                    }
                }
            }
            handler.postDelayed(this, 1 * 1000);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_live);
        // The "全部课程" entry has course id 0. filterByCourse treats this name as keep-all, and
        // because it is first in courseList it becomes tab 0 when the tabs are built.
        Course allCourse = new Course();
        allCourse.setCourseId(0);
        allCourse.setCourseName("全部课程");
        allCourse.setShorttitle("全部课程");
        this.courseList.add(allCourse);
        initViews();
        initAdapters();
        // The two requests are sent back to back, and their responses may arrive in either order.
        // If the course list lands first, tabSwitchPending is still false, so only the tabs are
        // built and no filter runs.
        requestCourseCategories();
        requestLiveList();
    }

    //初始化控件
    private void initViews() {
        recentLayout = (RelativeLayout) findViewById(R.id.relayout_recent);
        vipLayout = (RelativeLayout) findViewById(R.id.relayout_vip);
        todayListView = (ListView) findViewById(R.id.listview_today);
        vipListView = (ListView) findViewById(R.id.listview_vip);
        recentEmptyLayout = (LinearLayout) findViewById(R.id.image_recent);

        todayHintText = (TextView) findViewById(R.id.text_today_show);
        vipHintText = (TextView) findViewById(R.id.text_vip_show);
        examTabLayout = (TabLayout) findViewById(R.id.liveexamtablayout);
        // The span offsets assume this exact text. It is 13 characters long and "VIP课程" starts at
        // index 8, so both spans cover characters 8 to 12. Changing the text means changing 8 and
        // 13 as well.
        String hintStr = "近期无直播，查看VIP课程";
        SpannableString spannableString = new SpannableString(hintStr);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.lbl_blue)), 8, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // liveTabLayout is assigned further down in this method. That works because the
                // click can only happen after initViews returns. Before data arrives, the link
                // keeps the user on tab 0.
                if (!listReady) {
                    liveTabLayout.getTabAt(0).select();
                } else {
                    liveTabLayout.getTabAt(1).select();
                }
            }
        }, 8, 13, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        todayHintText.setText(spannableString);
        // LinkMovementMethod is what delivers taps on the TextView to the ClickableSpan.
        todayHintText.setMovementMethod(LinkMovementMethod.getInstance());
        liveTabLayout = (TabLayout) findViewById(R.id.live_tablayout);
        liveTabLayout.addTab(liveTabLayout.newTab().setText("近期直播"));
        liveTabLayout.addTab(liveTabLayout.newTab().setText("vip课程"));
        // Tab 0 shows the recent block and hides the VIP list; tab 1 does the reverse. The recent
        // empty image is toggled here by hand, while the VIP list relies on its empty view.
        liveTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        // Whether the list or the empty image shows depends on todayList's size at
                        // the moment the tab is selected.
                        todayLiveAdapter.notifyDataSetChanged();
                        recentLayout.setVisibility(View.VISIBLE);
                        vipListView.setVisibility(View.GONE);
                        if (todayList.size() < 0 || todayList.size() == 0) {
                            recentEmptyLayout.setVisibility(View.VISIBLE);
                            todayListView.setVisibility(View.GONE);
                        } else {
                            recentEmptyLayout.setVisibility(View.GONE);
                            todayListView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 1:
                        // The VIP tab cannot be shown until the live list has loaded. Selecting it
                        // selects tab 0 again, which re-runs case 0.
                        if (!listReady) {
                            liveTabLayout.getTabAt(0).select();
                            break;
                        }
                        vipLiveAdapter.notifyDataSetChanged();
                        vipListView.setVisibility(View.VISIBLE);
                        recentLayout.setVisibility(View.GONE);
                        if (vipList.size() < 0 || vipList.size() == 0) {
                            // Re-attaches vipLayout as the empty view, so ListView shows vipLayout
                            // in place of the list while the adapter has no rows.
                            vipListView.setEmptyView(vipLayout);
                        }
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Changing the course tab refilters both lists. Adding a tab to an empty TabLayout selects
        // it, so each setupCourseTabs run fires this listener for tab 0. If the live list is
        // already loaded, that becomes a filter by "全部课程"; otherwise the selection is dropped.
        examTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tabSwitchPending) {//数据加载完成后才按课程筛选
                    // Both flags are cleared before filtering and set back at the end of
                    // filterByCourse. Dropping listReady means row taps are ignored while the
                    // lists are rebuilt.
                    tabSwitchPending = false;
                    listReady = false;
                    // Tab positions line up with courseList indexes because setupCourseTabs adds
                    // one tab per entry, in list order.
                    int position = tab.getPosition();
                    Course course = courseList.get(position);
                    filterByCourse(course);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Child 0 of a TabLayout is its tab strip, a LinearLayout holding one view per tab, so
        // these settings draw a divider between the two live tabs.
        LinearLayout linearLayout = (LinearLayout) liveTabLayout.getChildAt(0);
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE); //设置分割线
        linearLayout.setDividerDrawable(getResources().getDrawable(R.drawable.tablayout_divider_vertical));
        // The divider is inset 10 dp at each end, converted to pixels by DensityUtil2.
        linearLayout.setDividerPadding(DensityUtil2.dpToPx(this, 10.0F));
    }

    /**
     * Both adapters wrap the shared todayList and vipList, and both click listeners follow the
     * same rules.
     */
    private void initAdapters() {
        todayLiveAdapter = new TodayLiveAdapter(appContext, todayList);
        todayListView.setAdapter(todayLiveAdapter);
        todayListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Taps made before the first load, or while a filter is running, are ignored.
                if(!listReady){
                    return;
                }
                // Debounce example: a second tap 600 ms after an accepted one is dropped, while
                // one 1200 ms after goes through. lastClickTime moves only on accepted taps.
                if (System.currentTimeMillis() - lastClickTime > 1000) {
                    livePreview = (LivePreview) adapterView.getItemAtPosition(i);
                    // Type 26 rows need the course check first, which leads to requestVideoCode
                    // only if it passes. Type 25 rows request the video code directly. Other types
                    // do nothing, yet still count toward the debounce.
                    if (livePreview.getType() == 26) {
                        requestCheckCourse();
                    } else if (livePreview.getType() == 25) {
                        requestVideoCode();
                    }
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });
        // Set before the adapter, so the VIP list shows vipLayout whenever vipList is empty.
        vipListView.setEmptyView(vipLayout);
        vipLiveAdapter = new VipLiveAdapter(appContext, vipList);
        vipListView.setAdapter(vipLiveAdapter);
        vipListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if(!listReady){
                    return;
                }
                if (System.currentTimeMillis() - lastClickTime > 1000) {
                    livePreview = (LivePreview) adapterView.getItemAtPosition(i);
                    if (livePreview.getType() == 26) {
                        requestCheckCourse();
                    } else if (livePreview.getType() == 25) {
                        requestVideoCode();
                    }
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });
    }

    /**
     * 重新加载数据更新界面
     */
    private void refreshAfterLoad() {
        // Runs from message 1 after the live list has been parsed. Both adapters already hold the
        // new rows, so notifying them is enough to redraw.
        todayLiveAdapter.notifyDataSetChanged();
        vipLiveAdapter.notifyDataSetChanged();
        if (todayList.size() > 0) {
            todayListView.setVisibility(View.VISIBLE);
            recentEmptyLayout.setVisibility(View.GONE);
            // The countdown loop starts only when there are rows, and its first run is one second
            // later.
            handler.postDelayed(recentRunnable, 1 * 1000);
        } else {
            todayListView.setVisibility(View.GONE);
            recentEmptyLayout.setVisibility(View.VISIBLE);
        }
        if (vipList.size() > 0) {
            handler.postDelayed(vipRunnable, 1 * 1000);
        }
        // Scans for the first VIP row whose end time is now or later. A row whose end date fails
        // to parse gets 0, which lies in the past, so it is skipped. Example: with rows ended,
        // ended, running, focusPosition becomes 2. If no row matches, the position keeps its
        // current value.
        if (vipList.size() > 0) {
            for (int i = 0; i < vipList.size(); i++) {
                if (focusFound == 0) {
                    LivePreview livePreview = vipList.get(i);
                    long endDate = 0;
                    try {
                        endDate = livePreview.getEndDate().getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    long timerValue = endDate - System.currentTimeMillis();
                    if (timerValue >= 0) {
                        focusPosition = i;
                        focusFound = 1;
                    }
                }
            }
            // Moves the VIP list to the focus row.
            vipListView.setSelection(focusPosition);
        }
        // Both flags are raised last, so taps and course filters are allowed only once every list
        // and view above is ready.
        listReady = true;
        tabSwitchPending = true;
    }

    /**
     * Rebuilds the course tabs from courseList, using each entry's short title as the tab label.
     * The first addTab selects tab 0 and fires the course listener. The spacing is applied
     * afterwards because it walks the tab views, which must already exist.
     */
    private void setupCourseTabs() {
        examTabLayout.removeAllTabs();
        for (int pos = 0; pos < courseList.size(); pos++) {
            examTabLayout.addTab(examTabLayout.newTab().setText(courseList.get(pos).getShorttitle()));
        }
        // Puts 10 dip on each side of every course tab.
        setTabIndicatorSpacing(examTabLayout, 10, 10);
    }

    /**
     * Rebuilds both shown lists from the unfiltered copies. Example: with 5 recent rows, 2 of them
     * in course X, picking tab X leaves 2 rows in todayList, while picking "全部课程" copies all 5.
     * Names are compared with TextUtils.equals, so a row and a course that both lack a name also
     * match.
     */
    private void filterByCourse(Course course) {
        // The focus state is reset so the scan below picks the first running row of the new list
        // instead of keeping the old index.
        focusFound = 0;
        focusPosition = 0;
        // Both countdown loops are removed before the lists change, so they do not tick on stale
        // rows, and each runs only once after being restarted below.
        handler.removeCallbacks(recentRunnable);
        handler.removeCallbacks(vipRunnable);
        todayList.clear();
        vipList.clear();
        for (int i = 0; i < recentList.size(); i++) {
            LivePreview livePreview = recentList.get(i);
            if (TextUtils.equals("全部课程", course.getCourseName())) {
                todayList.add(livePreview);
                continue;
            }
            if (TextUtils.equals(livePreview.getCourseName(), course.getCourseName())) {
                todayList.add(livePreview);
            }
        }
        todayLiveAdapter.notifyDataSetChanged();
        for (int i = 0; i < allVipList.size(); i++) {
            LivePreview livePreview = allVipList.get(i);
            if (TextUtils.equals("全部课程", course.getCourseName())) {
                vipList.add(livePreview);
                continue;
            }
            if (TextUtils.equals(livePreview.getCourseName(), course.getCourseName())) {
                vipList.add(livePreview);
            }
        }
        vipLiveAdapter.notifyDataSetChanged();
        // The VIP countdown runs only when VIP rows survive the filter.
        if (vipList.size() > 0) {
            handler.postDelayed(vipRunnable, 1 * 1000);
        }
        if (vipList.size() > 0) {
            for (int i = 0; i < vipList.size(); i++) {
                if (focusFound == 0) {
                    LivePreview livePreview = vipList.get(i);
                    long endDate = 0;
                    try {
                        endDate = livePreview.getEndDate().getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    long timerValue = endDate - System.currentTimeMillis();
                    if (timerValue >= 0) {
                        focusPosition = i;
                        focusFound = 1;

                    }
                }
            }
            // Moves the VIP list to the first row of the new list that has not ended, or to row 0
            // if none qualifies.
            vipListView.setSelection(focusPosition);
        }
        if (todayList.size() > 0) {
            todayListView.setVisibility(View.VISIBLE);
            recentEmptyLayout.setVisibility(View.GONE);
            handler.postDelayed(recentRunnable, 1 * 1000);
        } else {
            recentEmptyLayout.setVisibility(View.VISIBLE);
            todayListView.setVisibility(View.GONE);
        }
        // Restores the flags that the course listener cleared before calling this method.
        listReady = true;
        tabSwitchPending = true;
    }

    /**
     * Asks for the live-class course catalogue for the current uid. The response comes back to
     * onJsonResult under tag 10.
     */
    private void requestCourseCategories() {
        ApiRequest apiRequest = new ApiRequest(HttpMethod.POST_FORM, "/course/selectioncenter");
        apiRequest.addParam("type", "liveclasses", ParamPosition.BODY, false);
        apiRequest.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        requestApiWithCode(apiRequest, "javaapi", 10);
    }

    /**
     * Flattens the nesting list → categorylist → courselist into courseList, appending one Course
     * per innermost entry after the "全部课程" entry. The fields id, title and shorttitle become the
     * course id, the course name and the tab label.
     */
    private void parseCourses(JSONArray categArray) {
        for (int i = 0; i < categArray.length(); i++) {
            JSONObject object = categArray.optJSONObject(i);
            JSONArray categoryList = object.optJSONArray("categorylist");
            for (int j = 0; j < categoryList.length(); j++) {
                JSONObject item = categoryList.optJSONObject(j);
                JSONArray courseArray = item.optJSONArray("courselist");
                for (int k = 0; k < courseArray.length(); k++) {
                    JSONObject myCourse = courseArray.optJSONObject(k);
                    Course course = new Course();
                    course.setCourseId(myCourse.optInt("id"));
                    course.setCourseName(myCourse.optString("title"));
                    course.setShorttitle(myCourse.optString("shorttitle"));
                    courseList.add(course);
                }
            }
        }
    }

    /**
     * 获取直播列表
     */
    private void requestLiveList() {
        // The response, tag 11, carries both the recent rows and the VIP rows.
        ApiRequest apiRequest = new ApiRequest(HttpMethod.POST_FORM, "/live/getlivelistByCategoryid_v3");
        apiRequest.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        requestApiWithCode(apiRequest, "javaapi", 11);
    }

    /**
     * 进入直播间之前获取播放地址的接口
     */
    private void requestVideoCode() {
        // Uses the channel number of the last tapped row. The response (tag 12) decides which kind
        // of room opens. This method is also reached from message 5 after a course check passes.
        ApiRequest apiRequest = new ApiRequest(HttpMethod.POST_FORM, "/live/getvideocodebychannelnumber_v2");
        apiRequest.addParam("channelnumber", livePreview.getChannelNumber(), ParamPosition.BODY, false);
        apiRequest.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        apiRequest.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        requestApiWithCode(apiRequest, "javaapi", 12);
    }

    private void requestCheckCourse() {
        // Course check for the tapped row. Tag 2 in onJsonResult chooses between the agreement
        // step, the expired-course dialog and the video code request.
        ApiRequest apiRequest = new ApiRequest(HttpMethod.POST_FORM, "/checkcourse_v9");
        apiRequest.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        apiRequest.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        apiRequest.addParam("courseid", livePreview.getCourseId() + "", ParamPosition.BODY, false);
        apiRequest.addParam("ip", NetworkUtils2.getIpAddress(), ParamPosition.BODY, false);
        requestApiWithCode(apiRequest, "javaapi", 2);
    }

    /**
     * Clearing every callback and message stops the two self-reposting countdown runnables and
     * drops any queued message that would open a room or a dialog after the activity is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Dispatches on the tag given to requestApiWithCode: 10 courses, 11 live lists, 12 video code,
     * 2 course check, 3 supplement check. Apart from tag 3, the results are handed to the handler
     * instead of acting on views here.
     */
    @Override
    protected void onJsonResult(JSONObject data, int failTag) {
        super.onJsonResult(data, failTag);
        switch (failTag) {
            case 10: {
                if (data.has("list")) {
                    JSONArray categArray = data.optJSONArray("list");
                    if (categArray != null && categArray.length() > 0) {
                        parseCourses(categArray);
                    }
                }
                // Message 4 is sent even when the list is absent or empty, so the tabs are still
                // built with only "全部课程".
                handler.sendEmptyMessage(4);
                break;
            }
            case 11: {
                // Each row is stored twice: in the unfiltered list (recentList or allVipList) and,
                // through these temp lists, in the list the adapter shows.
                List<LivePreview> recentTempList = new ArrayList<>();//近期直播课程列表
                List<LivePreview> vipTempList = new ArrayList<>();//vip课程列表
                LivePreview livePreview = null;
                JSONObject object = null;
                if (data.has("recent_list")) {
                    JSONArray recentList = data.optJSONArray("recent_list");
                    if (recentList != null && recentList.length() > 0) {
                        for (int i = 0; i < recentList.length(); i++) {
                            object = recentList.optJSONObject(i);
                            // Gson maps each row's JSON text onto a LivePreview.
                            livePreview = new Gson().fromJson(object.toString(), LivePreview.class);
                            recentTempList.add(livePreview);
                            // The local array named recentList hides the field of the same name,
                            // so the field is reached through this.
                            this.recentList.add(livePreview);
                        }
                    }
                }
                if (data.has("vip_list")) {
                    // Here the local array vipList hides the field vipList. That is why rows go to
                    // allVipList in this loop and reach the field only through vipTempList below.
                    JSONArray vipList = data.optJSONArray("vip_list");
                    if (vipList != null && vipList.length() > 0) {
                        for (int i = 0; i < vipList.length(); i++) {
                            object = vipList.optJSONObject(i);
                            livePreview = new Gson().fromJson(object.toString(), LivePreview.class);
                            vipTempList.add(livePreview);
                            allVipList.add(livePreview);
                        }
                    }
                }
                // Rows reach the adapters' lists only here, after all parsing is done; message 1
                // then redraws.
                todayList.addAll(recentTempList);
                vipList.addAll(vipTempList);
                handler.sendEmptyMessage(1);
                break;
            }
            case 12: {
                // Every per-room string is cleared first, so a failed or partial response does not
                // reuse values from the previous tap.
                liveState = "";
                videoCode = "";
                title = "";
                flvStreamUrl = "";
                startTime = "";
                endTime = "";
                date = "";
                courseware = "";
                errorMessage = "";
                // optInt gives 0 when errcode is missing, so a response without it takes the
                // success path.
                errorCode = data.optInt("errcode");
                if (errorCode == 0) {
                    liveSource = data.optInt("livesource");
                    liveState = data.optString("state");
                    // Any "%20" in the video code becomes a space before the code is passed on.
                    videoCode = data.optString("videocode").replaceAll("%20", " ");
                    title = data.optString("title");
                    startTime = data.optString("starttime");
                    endTime = data.optString("endtime");
                    date = data.optString("date");
                    courseware = data.optString("kejian");
                    String kejianCover = data.optString("kejiancover");
                    String videoCover = data.optString("cover");
                    // The courseware cover wins; the video cover is used only when kejiancover is
                    // missing or empty. Example: with kejiancover "" and cover "c.png", cover
                    // becomes "c.png".
                    cover = kejianCover;
                    if (TextUtils.isEmpty(cover)) {
                        cover = videoCover;
                    }
                    // The nested "parameters" string is parsed as its own JSON object, and
                    // liveSource 1 takes only the FLV stream address from it. A liveSource other
                    // than 1, 2 or 3 sends no message, so the tap opens nothing.
                    if (liveSource == 1) {
                        JSONObject object = null;
                        try {
                            object = new JSONObject(data.optString("parameters").toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        flvStreamUrl = object.optString("livestream_flv_od");
                        handler.sendEmptyMessage(6);
                    } else if (liveSource == 2) {
                        //展视
                        JSONObject object = null;
                        try {
                            object = new JSONObject(data.optString("parameters").toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The liveSource 2 connection values come from the parsed parameters
                        // object and stay in fields until startZhanShiRoom reads them.
                        serviceType = object.optString("serviceType");
                        number = object.optString("number");
                        replayNumber = object.optString("replaynumber");
                        sdkId = object.optString("sdkid");
                        // replaysdkid is read from the top-level response, not from parameters
                        // like the other values in this branch.
                        replaySdkId = data.optString("replaysdkid");
                        domain = object.optString("domain");
                        studentToken = object.optString("studentToken");
                        studentClientToken = object.optString("studentClientToken");
                        userId = object.optString("uid");
                        handler.sendEmptyMessage(7);
                    } else if (liveSource == 3) {
                        JSONObject object = null;
                        try {
                            object = new JSONObject(data.optString("parameters").toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // For liveSource 3, the room id, uid and token are read from the top-level
                        // response.
                        roomId = data.optString("room_id");
                        bjyUid = data.optString("bjy_uid");
                        token = data.optString("token");
                        handler.sendEmptyMessage(8);
                    }
                } else {
                    // Any nonzero errcode goes to message 9, which picks a dialog or a message
                    // based on errorCode.
                    errorMessage = data.optString("errmsg");
                    handler.sendEmptyMessage(9);
                }
                break;
            }
            case 2: {
                // Kept for the three room launchers, which send it as "jsonCourse" to type 26
                // replay rooms.
                lastResponse = data;
                String needXieyi = data.optString("needxieyi_tiku");
                // A non-empty needxieyi_tiku value starts the supplement check, with that value as
                // coursetype. The video code is not requested on this path.
                if (!TextUtils.isEmpty(needXieyi)) {
                    requestSupplement(needXieyi);
                } else {
                    // Only an "m26" of exactly "-1" takes the expired path; any other value,
                    // including a missing one, passes.
                    boolean hasExpired = TextUtils.equals(data.optString("m26"), "-1");
                    if (hasExpired) {
                        // The Course for the dialog is built from the tapped row plus the static
                        // categoryId, and the dialog is shown through handler.post.
                        final Course course = new Course();
                        course.setCourseId(livePreview.getCourseId());
                        course.setCourseName(livePreview.getCourseName());
                        course.setCategoryid(categoryId);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showBuyDialog(course, 99, "您的课程已过期！", "申请重学", "取消");
                            }
                        });
                    } else {
                        // Passing the check sends message 5, which requests the video code for the
                        // same row.
                        handler.sendEmptyMessage(5);
                    }
                }
                break;
            }
            case 3: {
                // The whole supplement response is passed on as a JSON string with isSingleBuy
                // set, and the result comes back under request code 32766.
                Intent intent = new Intent(appContext, SignAgreementAct.class);
                intent.putExtra("jsonObject", data.toString());
                intent.putExtra("isSingleBuy", true);
                startActivityForResult(intent, 32766);
                break;
            }
        }
    }

    /**
     * Opens a room for liveSource 1, using the fields the tag 12 response filled and the tapped
     * row. A "vod" state opens the replay room with the video code and the free-replay flag; any
     * other state opens the live room. LearnType is the row type as a string, and fromPublicCourse
     * is true only for type 25.
     */
    private void startNativeRoom() {
        if (livePreview.getType() == 25) {
            // 跳转至公开课
            if (TextUtils.equals("vod", liveState)) {
                ReplayCourse replayCourse = new ReplayCourse();
                replayCourse.setTitle(title);
                replayCourse.setChannelnumber(livePreview.getChannelNumber());
                replayCourse.setVideocode(videoCode);
                replayCourse.setStarttime(startTime);
                replayCourse.setEndtime(endTime);
                replayCourse.setDate(date);
                replayCourse.setChatroomid(livePreview.getRoomid());
                replayCourse.setIsfree_replay(livePreview.getIsfree_replay());
                replayCourse.setIsfree_live(livePreview.getIsfree_live());
                replayCourse.setKejian(courseware);
                replayCourse.setVideocover(cover);
                Intent intent = new Intent(appContext, ReplayChatRoomAct.class);
                intent.putExtra("LearnType", "25");
                intent.putExtra("isReplay", true);
                intent.putExtra("data", replayCourse);
                intent.putExtra("fromPublicCourse", true);
                intent.putExtra("fromLiveHomeAct", true);
                intent.putExtra("categoryid", categoryId);

                Course course = new Course();
                course.setCourseId(livePreview.getCourseId());
                course.setCourseName(livePreview.getCourseName());
                intent.putExtra("course", course);
                intent.putExtra("categoryname", categoryName);
                startActivity(intent);
            } else {
                LiveCourse liveCourse = new LiveCourse();
                // Only the "live" state carries a stream address, so a session in any other
                // non-vod state opens the live room without one.
                if (TextUtils.equals("live", liveState)) {
                    liveCourse.setLivestream_flv(flvStreamUrl);
                }
                liveCourse.setTitle(title);
                liveCourse.setChannelnumber(livePreview.getChannelNumber());
                liveCourse.setChatroomtitle(title);
                liveCourse.setStarttime(startTime);
                liveCourse.setEndtime(endTime);
                liveCourse.setDate(date);
                liveCourse.setChatroomid(livePreview.getRoomid());
                liveCourse.setIsfree_live(livePreview.getIsfree_live());
                liveCourse.setKejian(courseware);
                liveCourse.setVideocover(cover);
                Intent intent = new Intent(appContext, LiveChatRoomAct.class);
                intent.putExtra("LearnType", "25");
                intent.putExtra("isReplay", false);
                intent.putExtra("data", liveCourse);
                intent.putExtra("fromPublicCourse", true);
                intent.putExtra("categoryid", categoryId);

                Course course = new Course();
                course.setCourseId(livePreview.getCourseId());
                course.setCourseName(livePreview.getCourseName());
                intent.putExtra("course", course);
                intent.putExtra("categoryname", categoryName);
                startActivity(intent);
            }
        } else if (livePreview.getType() == 26) {
            // 跳转至vip课程
            if (TextUtils.equals("vod", liveState)) {
                ReplayCourse replayCourse = new ReplayCourse();
                replayCourse.setTitle(title);
                replayCourse.setChannelnumber(livePreview.getChannelNumber());
                replayCourse.setVideocode(videoCode);
                replayCourse.setStarttime(startTime);
                replayCourse.setEndtime(endTime);
                replayCourse.setDate(date);
                replayCourse.setChatroomid(livePreview.getRoomid());
                replayCourse.setIsfree_replay(livePreview.getIsfree_replay());
                replayCourse.setIsfree_live(livePreview.getIsfree_live());
                replayCourse.setKejian(courseware);
                replayCourse.setVideocover(cover);
                Intent intent = new Intent(appContext, ReplayChatRoomAct.class);
                intent.putExtra("LearnType", "26");
                intent.putExtra("isReplay", true);
                intent.putExtra("data", replayCourse);
                intent.putExtra("fromPublicCourse", false);
                intent.putExtra("fromLiveHomeAct", true);
                intent.putExtra("categoryid", categoryId);

                Course course = new Course();
                course.setCourseId(livePreview.getCourseId());
                course.setCourseName(livePreview.getCourseName());
                intent.putExtra("course", course);
                intent.putExtra("categoryname", categoryName);
                // lastResponse holds this row's check, because type 26 rows always go through
                // requestCheckCourse before their video code is requested.
                intent.putExtra("jsonCourse", lastResponse.toString());
                startActivity(intent);
            } else {
                LiveCourse liveCourse = new LiveCourse();
                if (TextUtils.equals("live", liveState)) {
                    liveCourse.setLivestream_flv(flvStreamUrl);
                }
                liveCourse.setTitle(title);
                liveCourse.setChannelnumber(livePreview.getChannelNumber());
                liveCourse.setChatroomtitle(title);
                liveCourse.setStarttime(startTime);
                liveCourse.setEndtime(endTime);
                liveCourse.setDate(date);
                liveCourse.setChatroomid(livePreview.getRoomid());
                liveCourse.setIsfree_live(livePreview.getIsfree_live());
                liveCourse.setKejian(courseware);
                liveCourse.setVideocover(cover);
                Intent intent = new Intent(appContext, LiveChatRoomAct.class);
                intent.putExtra("LearnType", "26");
                intent.putExtra("isReplay", false);
                intent.putExtra("data", liveCourse);
                intent.putExtra("fromPublicCourse", false);
                intent.putExtra("categoryid", categoryId);

                Course course = new Course();
                course.setCourseId(livePreview.getCourseId());
                course.setCourseName(livePreview.getCourseName());
                intent.putExtra("course", course);
                intent.putExtra("categoryname", categoryName);

                startActivity(intent);
            }
        }
    }

    /**
     * The same four-way split for liveSource 2. Besides the common extras, every branch passes
     * serviceType, domain, both student tokens and uid. Replay rooms get replaynumber and
     * replaysdkid, live rooms get number and sdkid, and only type 26 replays add jsonCourse.
     */
    private void startZhanShiRoom() {
        if (livePreview.getType() == 25) {
            // 跳转至公开课
            if (TextUtils.equals("vod", liveState)) {//当前公开课直播已结束，获取的是直播录播地址
                ReplayCourse replayCourse = new ReplayCourse();
                replayCourse.setTitle(title);
                replayCourse.setChannelnumber(livePreview.getChannelNumber());
                replayCourse.setVideocode(videoCode);
                replayCourse.setStarttime(startTime);
                replayCourse.setEndtime(endTime);
                replayCourse.setDate(date);
                replayCourse.setChatroomid(livePreview.getRoomid());
                replayCourse.setIsfree_replay(livePreview.getIsfree_replay());
                replayCourse.setIsfree_live(livePreview.getIsfree_live());
                replayCourse.setKejian(courseware);
                replayCourse.setVideocover(cover);
                Intent intent = new Intent(appContext, ZhanShiReplayChatRoomActivity.class);
                intent.putExtra("LearnType", "25");
                intent.putExtra("isReplay", true);
                intent.putExtra("data", replayCourse);

                intent.putExtra("fromPublicCourse", true);
                intent.putExtra("fromLiveHomeAct", true);
                intent.putExtra("categoryid", categoryId);

                Course course = new Course();
                course.setCourseId(livePreview.getCourseId());
                course.setCourseName(livePreview.getCourseName());
                intent.putExtra("course", course);
                intent.putExtra("categoryname", categoryName);

                intent.putExtra("serviceType", serviceType);
                intent.putExtra("domain", domain);
                intent.putExtra("replaynumber", replayNumber);
                intent.putExtra("replaysdkid", replaySdkId);

                intent.putExtra("studentClientToken", studentClientToken);
                intent.putExtra("studentToken", studentToken);
                intent.putExtra("uid", userId);
                startActivity(intent);
            } else {//获取直播地址
                LiveCourse liveCourse = new LiveCourse();
                liveCourse.setTitle(title);
                liveCourse.setChannelnumber(livePreview.getChannelNumber());
                liveCourse.setChatroomtitle(title);
                liveCourse.setStarttime(startTime);
                liveCourse.setEndtime(endTime);
                liveCourse.setDate(date);
                liveCourse.setChatroomid(livePreview.getRoomid());
                liveCourse.setIsfree_live(livePreview.getIsfree_live());
                liveCourse.setKejian(courseware);
                liveCourse.setVideocover(cover);

                Intent intent = new Intent(appContext, ZhanShiLiveChatRoomActivity.class);
                intent.putExtra("LearnType", "25");
                intent.putExtra("isReplay", false);
                intent.putExtra("data", liveCourse);
                intent.putExtra("fromPublicCourse", true);
                intent.putExtra("categoryid", categoryId);


                Course course = new Course();
                course.setCourseId(livePreview.getCourseId());
                course.setCourseName(livePreview.getCourseName());
                intent.putExtra("course", course);
                intent.putExtra("categoryname", categoryName);
                intent.putExtra("serviceType", serviceType);
                intent.putExtra("domain", domain);
                intent.putExtra("number", number);
                intent.putExtra("sdkid", sdkId);

                intent.putExtra("studentClientToken", studentClientToken);
                intent.putExtra("studentToken", studentToken);
                intent.putExtra("uid", userId);
                startActivity(intent);
            }
        } else if (livePreview.getType() == 26) {
            // 跳转至vip课程
            if (TextUtils.equals("vod", liveState)) {
                ReplayCourse replayCourse = new ReplayCourse();
                replayCourse.setTitle(title);
                replayCourse.setChannelnumber(livePreview.getChannelNumber());
                replayCourse.setVideocode(videoCode);
                replayCourse.setStarttime(startTime);
                replayCourse.setEndtime(endTime);
                replayCourse.setDate(date);
                replayCourse.setChatroomid(livePreview.getRoomid());
                replayCourse.setIsfree_replay(livePreview.getIsfree_replay());
                replayCourse.setIsfree_live(livePreview.getIsfree_live());
                replayCourse.setKejian(courseware);
                replayCourse.setVideocover(cover);
                Intent intent = new Intent(appContext, ZhanShiReplayChatRoomActivity.class);
                intent.putExtra("LearnType", "26");
                intent.putExtra("isReplay", true);
                intent.putExtra("data", replayCourse);

                intent.putExtra("fromPublicCourse", false);
                intent.putExtra("fromLiveHomeAct", true);
                intent.putExtra("categoryid", categoryId);


                intent.putExtra("jsonCourse", lastResponse.toString());

                Course course = new Course();
                course.setCourseId(livePreview.getCourseId());
                course.setCourseName(livePreview.getCourseName());
                intent.putExtra("course", course);

                intent.putExtra("categoryname", categoryName);
                intent.putExtra("serviceType", serviceType);
                intent.putExtra("domain", domain);
                intent.putExtra("replaynumber", replayNumber);
                intent.putExtra("replaysdkid", replaySdkId);

                intent.putExtra("studentClientToken", studentClientToken);
                intent.putExtra("studentToken", studentToken);
                intent.putExtra("uid", userId);
                startActivity(intent);
            } else {
                LiveCourse liveCourse = new LiveCourse();
                liveCourse.setTitle(title);
                liveCourse.setChannelnumber(livePreview.getChannelNumber());
                liveCourse.setChatroomtitle(title);
                liveCourse.setStarttime(startTime);
                liveCourse.setEndtime(endTime);
                liveCourse.setDate(date);
                liveCourse.setChatroomid(livePreview.getRoomid());
                liveCourse.setIsfree_live(livePreview.getIsfree_live());
                liveCourse.setKejian(courseware);
                liveCourse.setVideocover(cover);
                Intent intent = new Intent(appContext, ZhanShiLiveChatRoomActivity.class);
                intent.putExtra("LearnType", "26");
                intent.putExtra("isReplay", false);
                intent.putExtra("data", liveCourse);
                intent.putExtra("fromPublicCourse", false);
                intent.putExtra("categoryid", categoryId);

                Course course = new Course();
                course.setCourseId(livePreview.getCourseId());
                course.setCourseName(livePreview.getCourseName());
                intent.putExtra("course", course);

                intent.putExtra("categoryname", categoryName);
                intent.putExtra("serviceType", serviceType);
                intent.putExtra("domain", domain);
                intent.putExtra("number", number);
                intent.putExtra("sdkid", sdkId);

                intent.putExtra("studentClientToken", studentClientToken);
                intent.putExtra("studentToken", studentToken);
                intent.putExtra("uid", userId);
                startActivity(intent);
            }
        }
    }

    /**
     * The same split for liveSource 3. Replay rooms receive the room id under the key "videoid"
     * together with the token; live rooms receive it under "room_id" together with the uid. Only
     * type 26 replays add jsonCourse.
     */
    private void startBaiJiaYunRoom() {
        if (livePreview.getType() == 25) {
            // 跳转至公开课
            if (TextUtils.equals("vod", liveState)) {//当前公开课直播已结束，获取的是直播录播地址
                ReplayCourse replayCourse = new ReplayCourse();
                replayCourse.setTitle(title);
                replayCourse.setChannelnumber(livePreview.getChannelNumber());
                replayCourse.setVideocode(videoCode);
                replayCourse.setStarttime(startTime);
                replayCourse.setEndtime(endTime);
                replayCourse.setDate(date);
                replayCourse.setChatroomid(livePreview.getRoomid());
                replayCourse.setIsfree_replay(livePreview.getIsfree_replay());
                replayCourse.setIsfree_live(livePreview.getIsfree_live());
                replayCourse.setKejian(courseware);
                replayCourse.setVideocover(cover);
                Intent intent = new Intent(appContext, BaiJiaYunReplayChatRoomActivity.class);
                intent.putExtra("LearnType", "25");
                intent.putExtra("isReplay", true);
                intent.putExtra("data", replayCourse);

                intent.putExtra("fromPublicCourse", true);
                intent.putExtra("fromLiveHomeAct", true);
                intent.putExtra("categoryid", categoryId);

                Course course = new Course();
                course.setCourseId(livePreview.getCourseId());
                course.setCourseName(livePreview.getCourseName());
                intent.putExtra("course", course);
                intent.putExtra("categoryname", categoryName);

                intent.putExtra("videoid", roomId);
                intent.putExtra("token", token);
                startActivity(intent);
            } else {//获取直播地址
                LiveCourse liveCourse = new LiveCourse();
                liveCourse.setTitle(title);
                liveCourse.setChannelnumber(livePreview.getChannelNumber());
                liveCourse.setChatroomtitle(title);
                liveCourse.setStarttime(startTime);
                liveCourse.setEndtime(endTime);
                liveCourse.setDate(date);
                liveCourse.setChatroomid(livePreview.getRoomid());
                liveCourse.setIsfree_live(livePreview.getIsfree_live());
                liveCourse.setKejian(courseware);
                liveCourse.setVideocover(cover);

                Intent intent = new Intent(appContext, BaiJiaYunLiveChatRoomActivity.class);
                intent.putExtra("LearnType", "25");
                intent.putExtra("isReplay", false);
                intent.putExtra("data", liveCourse);
                intent.putExtra("fromPublicCourse", true);
                intent.putExtra("categoryid", categoryId);


                Course course = new Course();
                course.setCourseId(livePreview.getCourseId());
                course.setCourseName(livePreview.getCourseName());
                intent.putExtra("course", course);
                intent.putExtra("categoryname", categoryName);
                intent.putExtra("room_id", roomId);
                intent.putExtra("uid", bjyUid);
                startActivity(intent);
            }
        } else if (livePreview.getType() == 26) {
            // 跳转至vip课程
            if (TextUtils.equals("vod", liveState)) {
                ReplayCourse replayCourse = new ReplayCourse();
                replayCourse.setTitle(title);
                replayCourse.setChannelnumber(livePreview.getChannelNumber());
                replayCourse.setVideocode(videoCode);
                replayCourse.setStarttime(startTime);
                replayCourse.setEndtime(endTime);
                replayCourse.setDate(date);
                replayCourse.setChatroomid(livePreview.getRoomid());
                replayCourse.setIsfree_replay(livePreview.getIsfree_replay());
                replayCourse.setIsfree_live(livePreview.getIsfree_live());
                replayCourse.setKejian(courseware);
                replayCourse.setVideocover(cover);
                Intent intent = new Intent(appContext, BaiJiaYunReplayChatRoomActivity.class);
                intent.putExtra("LearnType", "26");
                intent.putExtra("isReplay", true);
                intent.putExtra("data", replayCourse);

                intent.putExtra("fromPublicCourse", false);
                intent.putExtra("fromLiveHomeAct", true);
                intent.putExtra("categoryid", categoryId);


                intent.putExtra("jsonCourse", lastResponse.toString());

                Course course = new Course();
                course.setCourseId(livePreview.getCourseId());
                course.setCourseName(livePreview.getCourseName());
                intent.putExtra("course", course);
                intent.putExtra("categoryname", categoryName);

                intent.putExtra("videoid", roomId);
                intent.putExtra("token", token);
                startActivity(intent);
            } else {
                LiveCourse liveCourse = new LiveCourse();
                liveCourse.setTitle(title);
                liveCourse.setChannelnumber(livePreview.getChannelNumber());
                liveCourse.setChatroomtitle(title);
                liveCourse.setStarttime(startTime);
                liveCourse.setEndtime(endTime);
                liveCourse.setDate(date);
                liveCourse.setChatroomid(livePreview.getRoomid());
                liveCourse.setIsfree_live(livePreview.getIsfree_live());
                liveCourse.setKejian(courseware);
                liveCourse.setVideocover(cover);
                Intent intent = new Intent(appContext, BaiJiaYunLiveChatRoomActivity.class);
                intent.putExtra("LearnType", "26");
                intent.putExtra("isReplay", false);
                intent.putExtra("data", liveCourse);
                intent.putExtra("fromPublicCourse", false);
                intent.putExtra("categoryid", categoryId);

                Course course = new Course();
                course.setCourseId(livePreview.getCourseId());
                course.setCourseName(livePreview.getCourseName());
                intent.putExtra("course", course);
                intent.putExtra("categoryname", categoryName);

                intent.putExtra("room_id", roomId);
                intent.putExtra("uid", bjyUid);

                startActivity(intent);
            }
        }
    }

    /**
     * Passes "api" as the second argument where the other requests pass "javaapi". Its tag 3
     * response opens SignAgreementAct.
     */
    private void requestSupplement(String coursetype) {
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/checksupplement_v2");
        request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        request.addParam("courseid", livePreview.getCourseId() + "", ParamPosition.BODY, false);
        request.addParam("coursetype", coursetype, ParamPosition.BODY, false);
        requestApiWithCode(request, "api", 3);
    }

    /**
     * Reaches the tab strip by reflection and gives every tab view 13 px of horizontal padding
     * plus the requested side margins. The dip values are converted with the system display
     * metrics and truncated to int; at density 3.0, 10 dip becomes 30 px. Each tab gets new
     * WRAP_CONTENT by MATCH_PARENT params with weight 1, replacing the params it had.
     */
    public void setTabIndicatorSpacing(TabLayout tabLayout, int leftDip, int rightDip) {
        Class<?> tabLayoutClass = tabLayout.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayoutClass.getDeclaredField("slidingTabIndicator");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        // If the private field lookup failed above, tabStrip is still null here and this line
        // throws; the lookup depends on the material library keeping a field named "slidingTabIndicator".
        tabStrip.setAccessible(true);
        LinearLayout layout = null;
        try {
            layout = (LinearLayout) tabStrip.get(tabLayout);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics());

        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            // The padding is in raw pixels, unlike the dip-based margins below.
            child.setPadding(13, 0, 13, 0);
            android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            // setLayoutParams schedules the new layout; invalidate also requests a redraw.
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

    /**
     * Builds the recent rows over the shared todayList. bindTodayHint is called from getView and,
     * every second, from recentRunnable, so it touches only the state, countdown and title views.
     */
    public class TodayLiveAdapter extends ArrayAdapter<LivePreview> {
        public TodayLiveAdapter(Context context, List<LivePreview> objects) {
            super(context, 0, objects);
        }

        /**
         * The row's hint string decides the display. "1" shows live in blue, "0" shows replay in
         * grey, and anything else is shown as a countdown after "倒计时 ". A countdown row reads blue
         * "即将开始" when its start is under 86,400,000 ms (24 hours) away, and grey "未开始" otherwise.
         * Example: a start 2 hours ahead gives 7,200,000 ms, which is blue. An unparsable start
         * time gives 0, which is far in the past, so that row is also blue.
         */
        public void bindTodayHint(int position, TodayViewHolder holder) {
            // Guards calls from the runnable against a list that shrank after layout.
            if (position >= todayList.size()) {
                return;
            }
            LivePreview livePreview = getItem(position);
            // A null hint hides both the state view and the countdown view.
            String recentHintDateTimer = livePreview.getTimerHintDateToday();
            if (recentHintDateTimer != null) {
                holder.stateText.setVisibility(View.VISIBLE);
                if (recentHintDateTimer.equals("1")) {
                    holder.stateText.setText("直播中");
                    holder.stateText.setTextColor(getResources().getColor(R.color.g3880e6));
                    holder.timerText.setVisibility(View.GONE);
                    // Blue rows get marquee ellipsizing on the title; grey rows get END.
                    holder.titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                } else if (recentHintDateTimer.equals("0")) {
                    holder.stateText.setText("回放中");
                    holder.stateText.setTextColor(getResources().getColor(R.color.gb3b3b3));
                    holder.timerText.setVisibility(View.GONE);
                    holder.titleText.setEllipsize(TextUtils.TruncateAt.END);
                } else {
                    long startTime = 0;
                    try {
                        startTime = livePreview.getStartDate().getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    long timerValue = startTime - System.currentTimeMillis();
                    if (timerValue < 24 * 60 * 60 * 1000) {
                        holder.stateText.setText("即将开始");
                        holder.stateText.setTextColor(appContext.getResources().getColor(R.color.g3880e6));
                        holder.timerText.setTextColor(getResources().getColor(R.color.g3880e6));
                        holder.titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    } else {
                        holder.stateText.setText("未开始");
                        holder.stateText.setTextColor(getResources().getColor(R.color.gb3b3b3));
                        holder.timerText.setTextColor(getResources().getColor(R.color.gb3b3b3));
                        holder.titleText.setEllipsize(TextUtils.TruncateAt.END);
                    }
                    // The countdown view is shown in both countdown cases; only its colour
                    // differs.
                    holder.timerText.setVisibility(View.VISIBLE);
                    holder.timerText.setText("倒计时 " + recentHintDateTimer);
                }
            } else {
                // These views are recycled, and only this branch hides stateText. The branch above
                // sets it back to VISIBLE when a reused row has a timer hint.
                holder.stateText.setVisibility(View.GONE);
                holder.timerText.setVisibility(View.GONE);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TodayViewHolder holder;
            if (convertView == null) {
                holder = new TodayViewHolder();
                // Inflated with a null parent, so the row's root layout params come from the
                // ListView defaults instead of the XML.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_classfragment_listview_live, null);
                holder.teacherIcon = (CircleNetworkImage) convertView.findViewById(R.id.item_live_teacher_icon);
                holder.dateText = (TextView) convertView.findViewById(R.id.date_text);
                holder.timeText = (TextView) convertView.findViewById(R.id.time_text);
                holder.teacherName = (TextView) convertView.findViewById(R.id.techer_name);
                holder.titleText = (TextView) convertView.findViewById(R.id.title);
                holder.stateText = (TextView) convertView.findViewById(R.id.state_text);
                holder.timerText = (TextView) convertView.findViewById(R.id.live_timer);
                holder.courseNameText = (TextView) convertView.findViewById(R.id.course_name);
                holder.moduleNameText = (TextView) convertView.findViewById(R.id.moudle_name);
                convertView.setTag(holder);
            } else {
                holder = (TodayViewHolder) convertView.getTag();
            }
            // The first and last rows get 18 px on their outer edge, and all other edges get 9 px.
            // With a single row, the first-row branch wins, giving 18 on top and 9 below.
            if (position == 0) {
                convertView.setPadding(20, 18, 20, 9);
            } else if (position == todayList.size() - 1) {
                convertView.setPadding(20, 9, 20, 18);
            } else {
                convertView.setPadding(20, 9, 20, 9);
            }
            bindTodayHint(position, holder);
            LivePreview liveCourse = getItem(position);
            // liveday is parsed as yyyy-MM-dd only to read the month and day.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date date = null;
            try {
                date = format.parse(liveCourse.getLiveday());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int day = calendar.get(Calendar.DATE);
            // Calendar.MONTH counts from 0, hence the +1. Both parts are zero-padded, so month 3
            // and day 7 print as "03" and "07".
            int month = calendar.get(Calendar.MONTH) + 1;
            String dayStr = String.valueOf(day);
            String monthStr = String.valueOf(month);
            if (day < 10) {
                dayStr = "0" + day;
            }
            if (month < 10) {
                monthStr = "0" + month;
            }
            holder.dateText.setText(monthStr + "月" + dayStr + "日");
            // For a value shaped yyyy-MM-dd HH:mm:ss with ".0" removed, characters 11 to 15 are
            // HH:mm, and the shown time range is built from those two slices.
            String startTimeTemp = liveCourse.getStartTime().replace(".0", "");
            String startTime = startTimeTemp.substring(11, 16);
            String endTimeTemp = liveCourse.getEndTime().replace(".0", "");
            String endTime = endTimeTemp.substring(11, 16);
            holder.timeText.setText(startTime + "-" + endTime);
            holder.teacherIcon.setImageUrl(liveCourse.getTeachericon(), App.imageLoader);
            holder.titleText.setText(liveCourse.getTitle());
            holder.teacherName.setText(liveCourse.getTeacher());
            holder.courseNameText.setText(liveCourse.getCourseName());
            // The module name is hidden when empty, since a recycled row may still show a previous
            // one.
            if (TextUtils.isEmpty(liveCourse.getLivemodule_title())) {
                holder.moduleNameText.setVisibility(View.GONE);
            } else {
                holder.moduleNameText.setVisibility(View.VISIBLE);
                holder.moduleNameText.setText(liveCourse.getLivemodule_title());
            }
            return convertView;
        }

        /**
         * Holder stored in each row view's tag; its fields point at views in
         * item_classfragment_listview_live.
         */
        class TodayViewHolder {
            CircleNetworkImage teacherIcon;//教师头像
            TextView dateText;//直播日期
            TextView timeText;//直播时间段
            TextView teacherName;//教师姓名
            TextView titleText;//直播标题
            TextView stateText;//显示近期直播状态
            TextView timerText;//倒计时
            TextView courseNameText;//课程名
            TextView moduleNameText;//课程模块名
        }
    }

    /**
     * Uses the same row layout and binding as the recent adapter, over vipList. The differences
     * are that the hint comes from getTimerHintDateLately and the focus row is highlighted.
     */
    public class VipLiveAdapter extends ArrayAdapter<LivePreview> {
        public VipLiveAdapter(Context context, List<LivePreview> objects) {
            super(context, 0, objects);
        }

        public void bindVipHint(int position, VipViewHolder holder) {
            LivePreview livePreview = getItem(position);
            // The VIP hint values are read the same way as in bindTodayHint: "1" means live, "0"
            // means replay, and anything else is countdown text.
            String vipHintDateTimer = livePreview.getTimerHintDateLately();
            if (vipHintDateTimer != null) {
                holder.stateText.setVisibility(View.VISIBLE);
                if (vipHintDateTimer.equals("1")) {
                    holder.stateText.setText("直播中");
                    holder.stateText.setTextColor(getResources().getColor(R.color.g3880e6));
                    holder.timerText.setVisibility(View.GONE);
                    holder.titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                } else if (vipHintDateTimer.equals("0")) {
                    holder.stateText.setText("回放中");
                    holder.stateText.setTextColor(getResources().getColor(R.color.gb3b3b3));
                    holder.timerText.setVisibility(View.GONE);
                    holder.titleText.setEllipsize(TextUtils.TruncateAt.END);
                } else {
                    long startTime = 0;
                    try {
                        startTime = livePreview.getStartDate().getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    long timerValue = startTime - System.currentTimeMillis();
                    // The row at focusPosition reads as starting soon even when its start is more
                    // than a day away, which marks the row the list moved to.
                    if (timerValue < 24 * 60 * 60 * 1000 || position == focusPosition) {
                        holder.stateText.setText("即将开始");
                        holder.stateText.setTextColor(getResources().getColor(R.color.g3880e6));
                        holder.timerText.setTextColor(getResources().getColor(R.color.g3880e6));
                        holder.titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    } else {
                        holder.stateText.setText("未开始");
                        holder.stateText.setTextColor(getResources().getColor(R.color.gb3b3b3));
                        holder.timerText.setTextColor(getResources().getColor(R.color.gb3b3b3));
                        holder.titleText.setEllipsize(TextUtils.TruncateAt.END);
                    }
                    holder.timerText.setVisibility(View.VISIBLE);
                    holder.timerText.setText("倒计时 " + vipHintDateTimer);
                }
            } else {
                // stateText is hidden here and made visible again above when a recycled row has
                // a timer hint.
                holder.stateText.setVisibility(View.GONE);
                holder.timerText.setVisibility(View.GONE);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VipViewHolder holder;
            if (convertView == null) {
                holder = new VipViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_classfragment_listview_live, null);
                holder.teacherIcon = (CircleNetworkImage) convertView.findViewById(R.id.item_live_teacher_icon);
                holder.dateText = (TextView) convertView.findViewById(R.id.date_text);
                holder.timeText = (TextView) convertView.findViewById(R.id.time_text);
                holder.teacherName = (TextView) convertView.findViewById(R.id.techer_name);
                holder.titleText = (TextView) convertView.findViewById(R.id.title);
                holder.stateText = (TextView) convertView.findViewById(R.id.state_text);
                holder.timerText = (TextView) convertView.findViewById(R.id.live_timer);
                holder.courseNameText = (TextView) convertView.findViewById(R.id.course_name);
                holder.moduleNameText = (TextView) convertView.findViewById(R.id.moudle_name);
                convertView.setTag(holder);
            } else {
                holder = (VipViewHolder) convertView.getTag();
            }
            // Same padding rule as the recent list, but measured against vipList.
            if (position == 0) {
                convertView.setPadding(20, 18, 20, 9);
            } else if (position == vipList.size() - 1) {
                convertView.setPadding(20, 9, 20, 18);
            } else {
                convertView.setPadding(20, 9, 20, 9);
            }
            bindVipHint(position, holder);
            LivePreview liveCourse = getItem(position);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date date = null;
            try {
                date = format.parse(liveCourse.getLiveday());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int day = calendar.get(Calendar.DATE);
            int month = calendar.get(Calendar.MONTH) + 1;
            String dayStr = String.valueOf(day);
            String monthStr = String.valueOf(month);
            if (day < 10) {
                dayStr = "0" + day;
            }
            if (month < 10) {
                monthStr = "0" + month;
            }
            holder.dateText.setText(monthStr + "月" + dayStr + "日");
            // Same HH:mm slicing as the recent list.
            String startTimeTemp = liveCourse.getStartTime().replace(".0", "");
            String startTime = startTimeTemp.substring(11, 16);
            String endTimeTemp = liveCourse.getEndTime().replace(".0", "");
            String endTime = endTimeTemp.substring(11, 16);
            holder.timeText.setText(startTime + "-" + endTime);
            holder.teacherIcon.setImageUrl(liveCourse.getTeachericon(), App.imageLoader);
            holder.titleText.setText(liveCourse.getTitle());
            holder.teacherName.setText(liveCourse.getTeacher());
            holder.courseNameText.setText(liveCourse.getCourseName());
            if (TextUtils.isEmpty(liveCourse.getLivemodule_title())) {
                holder.moduleNameText.setVisibility(View.GONE);
            } else {
                holder.moduleNameText.setVisibility(View.VISIBLE);
                holder.moduleNameText.setText(liveCourse.getLivemodule_title());
            }
            return convertView;
        }

        /**
         * Same holder fields as TodayViewHolder, stored in each VIP row view's tag.
         */
        class VipViewHolder {
            CircleNetworkImage teacherIcon;//教师头像
            TextView dateText;//直播日期
            TextView timeText;//直播时间段
            TextView teacherName;//教师姓名
            TextView titleText;//直播标题
            TextView stateText;//显示vip直播状态
            TextView timerText;//倒计时
            TextView courseNameText;//课程名
            TextView moduleNameText;//课程模块名
        }
    }
}
