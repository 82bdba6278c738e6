/*
 * Lists the user's courses in a pull-to-refresh, load-more list, fetching 16 per page from the
 * course list endpoint. handleResponse parses each reply into the shared courses list, clearing it
 * first on page 1, and then posts message 1. handleOtherMessage then stops the list's indicators
 * and shows either the list or the empty-state tips layout. Refresh resets page to 1 and load-more
 * increments it, and both then call loadCourses.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.bean.MyCourse;
import com.prisavan.view.xlist.XListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.adapter.MyCourseAdapter;
import app.util.AppLog;
import app.util.AppUtils;
import app.util.NetworkUtils2;
import app.util.PermissionUtil;

public class MyCourseActivity extends BaseApiActivity implements XListView.XListViewListener{

    /** 我的课程列表请求 */
    private final static int DEAL_WITH_FIND_MY_COURSE_LIST = 65545;

    private LinearLayout tipsLayout;
    private TextView selectCourseText;

    /** 单页查询数据 表单总数量 */
    private int total;

    private XListView listView;
    private MyCourseAdapter courseAdapter;
    private List<MyCourse> courses = new ArrayList<>();

    /** 当前加载的页码 */
    private int page = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_my_course_layout);

        initViews();
        loadFirstPage();
    }

    /**
     * 加载第一页
     */
    public void loadFirstPage() {
        loadCourses(true);
    }

    private void initViews() {
        selectCourseText = findViewById(R.id.select_buy_course_tv);
        tipsLayout = findViewById(R.id.tips_ll);
        listView = findViewById(R.id.my_course_rv);
        courseAdapter = new MyCourseAdapter(context);
        listView.setAdapter(courseAdapter);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);

        selectCourseText.setOnClickListener(this::onSelectCourseClick);
    }

    /**
     * Opens MainActivity with showtag 4 only when the network is available; otherwise shows the
     * network error and stays here.
     */
    private void onSelectCourseClick(View view) {
        if (NetworkUtils2.isNetworkAvailable(context)) {
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("showtag", 4);
            startActivity(intent);
        } else {
            showNetworkError();
        }
    }

    /**
     * 加载列表
     */
    public void loadCourses(boolean dialog) {
        HashMap<String, String> params = new HashMap<>(16);
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        // 分页查询
        params.put("pageCurrent", "" + page);
        params.put("pageSize", String.valueOf(16));
        params.put("market", App.channelName);
        doRequest(App.apiBaseUrl + "/myStudyCenter/findMyCourseList", "【我的课程】我的课程新版", params, DEAL_WITH_FIND_MY_COURSE_LIST, dialog, true);
    }

    @Override
    public void handleResponse(final String result, int action, Object param) throws Exception {
        if (action == DEAL_WITH_FIND_MY_COURSE_LIST) {
            JSONObject json = new JSONObject(result);
            final int errcode = json.optInt("errcode");
            total = json.optInt("total");
            // The list is cleared on page 1 even when errcode is non-zero, so a failed refresh
            // ends with no courses and the tips layout.
            if (page == 1) {
                courses.clear();
            }
            if (errcode == 0) {
                JSONArray jsonArray = json.optJSONArray("courseList");
                if (jsonArray != null && jsonArray.length() > 0) {
                    int jsonCount = jsonArray.length();
                    for (int i = 0; i < jsonCount; i++) {
                        // Each array element is turned back into a JSON string and mapped onto
                        // MyCourse by Gson.
                        MyCourse packageBean = new Gson().fromJson(jsonArray.get(i).toString(), MyCourse.class);
                        courses.add(packageBean);
                    }
                }
            }
            // Message 1 is sent whether or not errcode was 0, so the refresh and load-more
            // indicators are stopped after every reply.
            messageHandler.sendEmptyMessage(1);
        } else {
            super.handleResponse(result, action, param);
        }
    }

    @Override
    public void handleOtherMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // The refresh or load-more indicator is always stopped; with no courses the tips
                // layout is shown.
                finishLoading();
                if (courses.size() > 0) {
                    listView.setVisibility(View.VISIBLE);
                    courseAdapter.setCourses(courses);
                    // Load-more stays on only while the server total exceeds the loaded count:
                    // with a total of 40 it stays on after 32 courses and turns off at 40.
                    listView.setPullLoadEnable(total > courses.size());
                    tipsLayout.setVisibility(View.GONE);
                } else {
                    // The adapter still receives the empty list; the list view's visibility is
                    // left unchanged.
                    courseAdapter.setCourses(courses);
                    tipsLayout.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 0x55000000);
        }
    }

    @Override
    public void onRefresh() {
        AppLog.debug(className, "我的课程--下拉刷新开始！");
        page = 1;
        loadCourses(true);
    }

    @Override
    public void onLoadMore() {
        AppLog.debug(className, "我的课程--上拉加载更多开始！");
        // page is incremented before the request, so the reply is treated as the next page and
        // appended.
        page++;
        loadCourses(true);
    }

    private void finishLoading() {
        listView.stopRefresh();
        listView.stopLoadMore();
        // The refresh label shows the current time formatted as yyyy-MM-dd HH:mm:ss.
        listView.setRefreshTime(AppUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
    }

}
