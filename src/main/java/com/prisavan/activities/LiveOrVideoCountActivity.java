/*
 * Shows one screen for both live-session counts and video counts, chosen by the "isFromLivePage"
 * extra. On create it reads the exam and course ids, binds the views and, when an exam id is
 * given, requests that exam's course list. Each reply from requestApiWithIndex comes back to
 * onJsonSuccess under its request index and is parsed with Gson. The result is then passed through
 * messageHandler, so that handleOtherMessage updates the views. The course list reply picks the
 * current course and calls refreshAll, which requests the three header stats (index 1) and one
 * page of records (index 2). Paging, pull-to-refresh and course switches all share pageIndex,
 * pageCount, courseId and recordAdapter.
 */
package com.prisavan.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.bean.FanliCategory;
import com.prisavan.bean.LiveHeadData;
import com.prisavan.bean.LiveOrVodListData;
import com.prisavan.bean.VodHeadData;
import com.prisavan.fragments.MyClassFragment;
import com.prisavan.view.xlist.XListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.AppUtils;
import app.util.DebouncedClickListener;
import app.util.LiveRoomLoader;
import app.util.PermissionUtil;

import app.adapter.CourseDropdownAdapter;
import app.adapter.VideoListAdapter2;

// 视频次数、直播次数共用一个界面
public class LiveOrVideoCountActivity extends BaseApiActivity  implements XListView.XListViewListener {
    /**
     * Besides the labels, this flag picks the "live" or "vod" type parameter, the header class
     * Gson parses into, and what a record click opens.
     */
    public boolean isLive =false; // true 为直播次数, false 为视频次数
    public ListView courseList;
    /**
     * Position of the current course in the course list, used for the title text and the
     * dropdown's preselected row; it starts at 0.
     */
    public int courseIndex;
    public TextView titleView, countNumView, videoTypeCountTitleView, allCountTimeView, alreadyWatchTimeView,
                     videoTypeWatchCountView, videoTypeView;
    public RelativeLayout noDataLayout, chooseCourseLayout;
    public XListView haveDataList;
    /**
     * One-based page number of the next or last requested record page; it is reset to 1 whenever
     * the list is cleared.
     */
    public int pageIndex = 1;
    public int pageSize = 10;
    /**
     * Total page count taken from the latest list reply; onLoadMore only advances while pageIndex
     * is below it.
     */
    public int pageCount;
    public int selectedPosition = 0;
    public LiveOrVodListData vodListData;
    /**
     * Accumulates records across pages, so every full reload must clear it before setting
     * pageIndex back to 1.
     */
    public VideoListAdapter2 recordAdapter = new VideoListAdapter2(this);
    /**
     * Toggled by each title tap; true means the course dropdown is showing.
     */
    public boolean dropdownOpen;
    public CourseDropdownAdapter courseAdapter = new CourseDropdownAdapter(this);
    public String examId = "";
    public String courseId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_live_or_vod_count);
        // A missing extra gives false, which means video mode.
        isLive = getIntent().getBooleanExtra("isFromLivePage", false);
        examId = getIntent().getStringExtra("examid");
        courseId = getIntent().getStringExtra("courseId");
        initViews();
        loadExamCourses();
    }
    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // When light status-bar mode is not applied, a semi-transparent black status bar colour is
        // set instead.
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 0x55000000);
        }
    }
    /**
     * 点击某条记录: 直播进入直播间, 视频进入观看记录页
     */
    private void onRecordItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Live records open the room through LiveRoomLoader with request code 5, and video records
        // open the history page with code 3; onActivityResult handles both codes.
        if(isLive){
            // 进入直播间, 请求码 5
            new LiveRoomLoader((BaseApiActivity) context, recordAdapter.getItem(position).getChannelnumber(),
                    recordAdapter.getItem(position).getModule(), courseId, 5).reloadVideoCode();
        }else{
            Intent intent = new Intent(this, PlayHistoryVodCountActivity.class);
            intent.putExtra("moduleID", recordAdapter.getItem(position).getModule());
            intent.putExtra("channelnumber", recordAdapter.getItem(position).getChannelnumber());
            intent.putExtra("courseId",courseId);
            startActivityForResult(intent, 3);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // && binds tighter than ||, so this is true for RESULT_OK from either request 3 or request
        // 5.
        if (requestCode == 3 && resultCode == RESULT_OK || requestCode == 5 && resultCode == RESULT_OK) {
            // Clearing and resetting the page before refreshAll stops page 1 from being appended
            // after the old records.
            pageIndex = 1;
            recordAdapter.clear();
            refreshAll();
        }
    }

    /**
     * 加载考试下的课程列表
     */
    public void requestExamCourses(Context ctx) {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(ctx).getSessionid());
        params.put("examId",examId);
        params.put("uid",App.loadAccount(ctx).getUid());
        // The reply is handled in onJsonSuccess under index 0x720.
        requestApiWithIndex(App.baseUrl + "/exam/findCourceByExamId", "【首页】第二步_输出考试下课程列表", params, 0x720);
    }
    // 加载头部数据和列表数据
    public final void refreshAll(){
        // Both requests send courseId, so it must already be set, either from the intent or while
        // parsing the course list.
        requestHeadData();
        requestRecordList();
    }
    @Override
    public void onRefresh() {
        // Only the record list reloads here; the header stats are left as they are.
        pageIndex = 1;
        recordAdapter.clear();
        requestRecordList();
    }

    @Override
    public void onLoadMore() {
        // Example: pageIndex 2, pageCount 3 requests page 3; once pageIndex reaches 3, nothing
        // more is requested.
        if (pageIndex < pageCount) {
            pageIndex++;
            requestRecordList();
        }
    }
    /**
     * Called after every list reply or failure to stop both the refresh and the load-more
     * indicators; only successful loads stamp the refresh time.
     */
    public final void finishLoading(boolean reFreshTime) {
        haveDataList.stopRefresh();
        haveDataList.stopLoadMore();
        if (reFreshTime) {
            haveDataList.setRefreshTime(AppUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
        }
    }
    /**
     * 设置头部三项统计数据
     */
    public final void setHeadStats(String watchNum, String totalTime, String watchTime) {
        countNumView.setText(watchNum);
        // The two durations go through MyClassFragment.formatDuration, while the watch count is
        // shown exactly as received.
        allCountTimeView.setText(MyClassFragment.formatDuration(totalTime));
        alreadyWatchTimeView.setText(MyClassFragment.formatDuration(watchTime));
    }

    /**
     * 加载list数据
     */
    public final void requestRecordList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        params.put("type", isLive ? "live" : "vod");
        params.put("courseid", courseId);
        params.put("pageindex", String.valueOf(pageIndex));
        params.put("pagesize", String.valueOf(pageSize));
        // The learning-analysis service's address is a setting (App.learningAnalysisUrl).
        StringBuilder url = new StringBuilder(App.learningAnalysisUrl);
        url.append("/learning/getVodOrliveRecord");
        // In offline mode the whole address is rebuilt on App.baseUrl with the same path.
        if(App.isOffline){
            url.setLength(0);
            url.append(App.baseUrl);
            url.append("/learning/getVodOrliveRecord");
        }
        // The reply comes back under index 2, the list case in onJsonSuccess and the error
        // handlers.
        requestApiWithIndex(url.toString(), "【班级】app直播或视频记录", params, 2);
    }

    public final void initViews() {
        chooseCourseLayout = findViewById(R.id.choose_course);
        titleView = findViewById(R.id.tetle_tv);
        courseList = findViewById(R.id.course_list);
        countNumView = findViewById(R.id.count_num_tv);
        videoTypeView = findViewById(R.id.video_type);
        // The three header labels depend on isLive, so isLive must be read before initViews runs.
        videoTypeView.setText(isLive?"观看直播数":"观看视频数");
        videoTypeCountTitleView = findViewById(R.id.video_type_count_title);
        videoTypeCountTitleView.setText(isLive?"直播总时长":"视频总时长");
        videoTypeWatchCountView = findViewById(R.id.video_type_watch_count);
        videoTypeWatchCountView.setText(isLive?"直播观看时长":"视频观看时长");
        allCountTimeView = findViewById(R.id.all_count_time);
        alreadyWatchTimeView = findViewById(R.id.alerady_watch_time);
        noDataLayout = findViewById(R.id.no_data);
        haveDataList = findViewById(R.id.have_data);
        // Load-more starts enabled; the list reply disables it on the last page.
        haveDataList.setPullLoadEnable(true);
        haveDataList.setPullRefreshEnable(true);
        haveDataList.setXListViewListener(this);
    }
    /**
     * 有考试ID时加载课程列表
     */
    public final void loadExamCourses() {
        {
            // With the empty string no course list is requested, so setupCourseList never runs and
            // onCreate triggers no header or list request.
            if(!"".equals(examId)){
                requestExamCourses(this);
            }
        }
    }

    @Override
    public void onJsonSuccess(JSONObject response, int index) {
        switch (index) {
            case 0x720:  // 课程列表
                // Each array element is turned into a CourseListBean through its JSON text.
                JSONArray courseArray = response.optJSONArray("courseList");
                List<FanliCategory.ExamListBean.CourseListBean> mCourseList = new ArrayList<>();
                for (int i = 0; i < courseArray.length(); i++) {
                    FanliCategory.ExamListBean.CourseListBean courseListBean =
                            new Gson().fromJson(courseArray.optJSONObject(i).toString(),
                                    FanliCategory.ExamListBean.CourseListBean.class);
                    // With a course id from the intent, courseIndex becomes the position of the
                    // matching course (the last match if there are several) and stays unchanged if
                    // none match. Without one, the first course is selected and its id is adopted
                    // as courseId.
                    if (!TextUtils.isEmpty(courseId)){
                        if(courseId.equals(courseListBean.getId())){
                            courseIndex = i;
                        }
                    }else{
                        if (i==0){
                            courseIndex =i;
                            courseId = courseListBean.getId();
                        }
                    }
                    mCourseList.add(courseListBean);
                }
                // The parsed list goes through messageHandler, and handleOtherMessage calls
                // setupCourseList with it.
                Message message = new Message();
                message.what = 0x720;
                message.obj = mCourseList;
                messageHandler.sendMessage(message);
                break;
            case 1:
                Message message1 = new Message();
                // The header class follows isLive, and handleOtherMessage casts msg.obj by the
                // same flag, so the two must stay in step.
                if (isLive){
                    LiveHeadData headData = new Gson().fromJson(response.toString(), LiveHeadData.class);
                    message1.obj = headData;
                }else{
                    VodHeadData headData = new Gson().fromJson(response.toString(), VodHeadData.class);
                    message1.obj = headData;
                }
                message1.what = 1;
                messageHandler.sendMessage(message1);
                break;
            case 2: // 列表数据
                vodListData = new Gson().fromJson(response.toString(), LiveOrVodListData.class);
                // The page count arrives as a string and is parsed to an int.
                pageCount = Integer.valueOf(vodListData.getPagecount());
                if (vodListData.getList().size() > 0) {
                    recordAdapter.addItems(vodListData.getList());
                }
                // Example: pageIndex 3 with pageCount 3 turns pull-up loading off; any other page
                // turns it back on.
                if (pageIndex == pageCount) {
                    haveDataList.setPullLoadEnable(false);
                } else {
                    haveDataList.setPullLoadEnable(true);
                }
                // Message 2 shows either the list or the no-data layout, depending on how many
                // records the adapter now holds.
                messageHandler.sendEmptyMessage(2);
                finishLoading(true);
                break;
            default:
                break;
        }
    }
    @Override
    public void onRequestError(int index) {
        switch (index) {
            case 1:
                // A failed header request shows zero for all three values.
                setHeadStats("0","0","0");
                break;
            case 2:

                // This undoes the increment from onLoadMore, so the next pull retries the same
                // page; for example, a failed page 3 sets pageIndex back to 2, and the next
                // load-more asks for 3 again.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                finishLoading(false);
                messageHandler.sendEmptyMessage(2);
                break;
            default:
                break;
        }
    }
    /**
     * Unparseable replies are handled exactly like failed requests in onRequestError.
     */
    public void onJsonError(int index) {
        switch (index) {
            case 1:
                setHeadStats("0","0","0");
                break;
            case 2:
                if (pageIndex > 1) {
                    pageIndex--;
                }
                finishLoading(false);
                messageHandler.sendEmptyMessage(2);
                break;
            default:
                break;
        }
    }
    public final void requestHeadData(){
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        params.put("type", isLive ? "live" : "vod");
        params.put("courseid", courseId);
        // The learning-analysis service's address is a setting (App.learningAnalysisUrl).
        StringBuilder url = new StringBuilder(App.learningAnalysisUrl);
        // The reply comes back under index 1 and fills the three header stats.
        url.append("/learning/getVod3Date");
        if(App.isOffline){
            url.setLength(0);
            url.append(App.baseUrl);
            url.append("/learning/getVod3Date");
        }
        requestApiWithIndex(url.toString(), "【班级】学情分析_app视频记录顶部3数据", params, 1);
    }
    /**
     * 初始化课程下拉列表和记录列表
     */
    public final void setupCourseList(final List<FanliCategory.ExamListBean.CourseListBean> courseListBeansList) {
        //请求数据
        refreshAll();
       // The title is taken from the entry at courseIndex, which was chosen while parsing the
       // course list.
       titleView.setText(courseListBeansList.get(courseIndex).getTitle());
       titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing shows the pull-down arrow and hides the dropdown, and opening shows the
                // pull-up arrow; the bounds must be set or setCompoundDrawables draws nothing.
                dropdownOpen = !dropdownOpen;
                if (!dropdownOpen) {
                    Drawable drawableRight = getResources().getDrawable(R.mipmap.tab_icon_pulldown);
                    drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
                    titleView.setCompoundDrawables(null, null, drawableRight, null);
                    chooseCourseLayout.setVisibility(View.GONE);
                } else {
                    Drawable drawableRight = getResources().getDrawable(R.mipmap.tab_icon_pullup);
                    drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
                    titleView.setCompoundDrawables(null, null, drawableRight, null);
                    chooseCourseLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // Tapping the area around the list closes the dropdown and resets the arrow.
        chooseCourseLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                chooseCourseLayout.setVisibility(View.GONE);
                Drawable drawableRight = getResources().getDrawable(R.mipmap.tab_icon_pulldown);
                drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
                titleView.setCompoundDrawables(null, null, drawableRight, null);
            }
        });
        courseAdapter.setCourses(courseListBeansList);
        courseAdapter.setSelectedPosition(courseIndex);
        courseList.setAdapter(courseAdapter);
        courseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                titleView.setText(courseAdapter.getItem(position).getTitle());
                Drawable drawableRight = getResources().getDrawable(R.mipmap.tab_icon_pulldown);
                drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
                titleView.setCompoundDrawables(null, null, drawableRight, null);
                // Picking the course that is already selected only closes the dropdown; any other
                // course triggers a full reload.
                if (courseAdapter.getSelectedPosition() != position) {
                    courseAdapter.setSelectedPosition(position);
                    courseAdapter.notifyDataSetChanged();
                    // courseId becomes the adapter's item id for that row as a string, and is then
                    // used by both header and list requests.
                    courseId = courseAdapter.getItemId(position)+"";
                    courseIndex = position;
                    pageIndex = 1;
                    recordAdapter.clear();
                    refreshAll();
                }
                chooseCourseLayout.setVisibility(View.GONE);
            }
        });
        // The record adapter and its click handler are attached only here, once a course list has
        // arrived.
        haveDataList.setAdapter(recordAdapter);
        haveDataList.setOnItemClickListener((adapterView, view, j, l) -> onRecordItemClick(adapterView,view,j,l));
    }
    @Override
    public void handleOtherMessage(Message msg) {
        super.handleOtherMessage(msg);
        switch (msg.what) {
            case 0x720:
                // The cast matches the List placed in msg.obj under 0x720 in onJsonSuccess.
                setupCourseList((List<FanliCategory.ExamListBean.CourseListBean>) msg.obj);
                break;
            case 1: // 设置三个头布局的值
                if (isLive) {
                    LiveHeadData headData1 = (LiveHeadData) msg.obj;
                    setHeadStats(headData1.getWatch_live_number(),headData1.getTotal_timelength(),headData1.getWatch_live_timelength());
                }else{
                    VodHeadData headData2 = (VodHeadData) msg.obj;
                    setHeadStats(headData2.getWatch_video_number(),headData2.getTotal_timelength(),headData2.getWatch_video_timelength());
                }
                break;
            case 2:
                // This is run after each list reply or failure, so an empty first page shows the
                // no-data layout.
                if (recordAdapter.getCount() > 0) {
                    noDataLayout.setVisibility(View.GONE);
                    haveDataList.setVisibility(View.VISIBLE);
                } else {
                    noDataLayout.setVisibility(View.VISIBLE);
                    haveDataList.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }
}
