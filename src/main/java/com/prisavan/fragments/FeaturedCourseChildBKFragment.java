/*
 * Shows a paged list of course goods for one courseId inside a swipe-to-refresh layout, and loads
 * it lazily. The first request goes out once the view exists and the fragment is visible to the
 * user, whichever comes last. Every request goes through requestGoods with the shared pageIndex.
 * onJsonResponse parses the goods, replaces them on page 1, works out the page count from "count",
 * sets load-more and posts message 1. onOtherMessage then gives the list to the adapter. Failures
 * step pageIndex back and show the network layout. rootView is cached, so rebuilding the view
 * neither inflates nor loads again.
 */
package com.prisavan.fragments;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.bean.CourseGood;
import com.prisavan.view.xlist.XListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.adapter.CourseGoodAdapter3;
import app.util.AppLog;
import app.util.AppUtils;

/**
 * @Description:推荐有礼-精品课程分栏
 */

public class FeaturedCourseChildBKFragment extends BaseFragmentNew implements XListView.XListViewListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    public SwipeRefreshLayout refreshLayout;
    public XListView listView;
    public RelativeLayout networkLayout;

    public CourseGoodAdapter3 adapter;
    /**
     * 1-based page last requested. onLoadMore raises it before asking, the failure callbacks lower
     * it, and refresh, retry and loadIfReady reset it to 1.
     */
    public int pageIndex = 1;
    /**
     * Worked out from "count" in each reply; it decides whether load-more stays on.
     */
    public int pageCount;
    public int pageSize = 10;// 每页表格行数

    /**
     * Cleared only when a page-1 reply arrives; later pages add to the end.
     */
    public List<CourseGood> goods = new ArrayList<>();

    public View rootView;
    /**
     * Sent as-is in every request; nothing shown changes it.
     */
    public String isRecommend = "0";
    public String isHomePage = "0";

    /**
     * Read from the arguments in onCreate; stays 0 when none were set.
     */
    public int courseId;

    /**
     * The id goes into the arguments bundle so the fragment can read it again in onCreate after
     * the system re-creates it.
     */
    public static FeaturedCourseChildBKFragment newInstance(int courseId) {
        FeaturedCourseChildBKFragment courseChildFragment = new FeaturedCourseChildBKFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("courseId", courseId);
        courseChildFragment.setArguments(bundle);
        return courseChildFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            courseId = getArguments().getInt("courseId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only once. Later calls return the cached view. isLoaded is set after initViews,
        // so loadIfReady can use the views.
        if (rootView == null) {
            // 载入布局文件
            rootView = inflater.inflate(R.layout.bk_featured_course_fragment_child_layout, container, false);
            initViews();
            isLoaded = true;
            loadIfReady();
        }
        return rootView;
    }

    public final void initViews() {
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.srl_refresh);
        refreshLayout.setColorSchemeResources(R.color.theme_bar_title);
        listView = (XListView) rootView.findViewById(R.id.course_split_xlv);
        networkLayout = (RelativeLayout) rootView.findViewById(R.id.rl_network);
        rootView.findViewById(R.id.no_network_refresh).setOnClickListener(this);

        // context comes from the base class and must be set before the view is built.
        adapter = new CourseGoodAdapter3(context);
        listView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this);
        // The list shows no_data whenever the adapter is empty; a click on it requests again.
        listView.setEmptyView(rootView.findViewById(R.id.no_data));
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(this);
        // 设置点击事件
        rootView.findViewById(R.id.no_data).setOnClickListener(v -> FeaturedCourseChildBKFragment.this.onEmptyViewClick(v));
    }

    public final void updateNetworkState(boolean isNetConnected) {
        if (isNetConnected) {
            networkLayout.setVisibility(View.GONE);
        } else {
            networkLayout.setVisibility(View.VISIBLE);
            showNetworkError();
        }
    }

    /**
     * Stops both list indicators and the swipe spinner. Only a good reply (flag true) updates the
     * shown refresh time.
     */
    public final void finishLoading(boolean flag) {
        listView.stopRefresh();
        listView.stopLoadMore();
        if (flag) {
            listView.setRefreshTime(AppUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
        }
        refreshLayout.setRefreshing(false);
    }

    public final void requestGoods(boolean showErrorAlert) {
        HashMap<String, String> params = new HashMap<>(7);
        params.put("market", App.channelName);
        params.put("isHomePage", isHomePage);
        params.put("pageSize", String.valueOf(pageSize));
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("courseId", String.valueOf(courseId));
        params.put("categoryId", String.valueOf(App.loadSelectedCategory().homeSelectCourse.getCategoryId()));
        params.put("isRecommend", isRecommend);
        params.put("uid", App.loadAccount(context).getUid());
        // Request tag 2305 is the one onJsonResponse handles. Only load-more passes true for
        // showErrorAlert; first load, refresh and retry pass false.
        sendRequest(App.apiBaseUrl + "/fanli/getCommodityList", "【推荐有礼】获取商品列表", params, 2305, true, showErrorAlert);
    }

    public boolean isUserVisible = false;
    public boolean isLoaded = false;

    /**
     * This can be called before onCreateView. loadIfReady then does nothing until onCreateView
     * sets isLoaded and calls it again.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {// 判断该界面的UI何时可见
        super.setUserVisibleHint(isVisibleToUser);
        isUserVisible = isVisibleToUser;
        loadIfReady();
    }

    /**
     * isLoaded stays true, so page 1 is fetched again each time the fragment becomes visible.
     */
    public final void loadIfReady() {// 视图已创建且对用户可见时加载数据
        if (isLoaded && isUserVisible) {
            pageIndex = 1;
            requestGoods(false);
        }
    }

    @Override
    public void onLoadMore() {
        AppLog.debug(tag, "课程商品----上拉加载更多开始！");
        // Raised before the request; onRequestFailed and onBusinessError undo it if the request
        // fails.
        pageIndex++;
        requestGoods(true);
    }

    @Override
    public void onJsonResponse(JSONObject response, int requestId) {
        // Any reply hides the network layout, whatever its id.
        updateNetworkState(true);
        if (requestId == 2305) {
            try {
                JSONArray jsonArray = response.optJSONArray("commodityList");
                JSONObject json = null;
                if (jsonArray != null && jsonArray.length() > 0) {
                    // Page 1 replaces the list; later pages add to it.
                    if (1 == pageIndex) {
                        goods.clear();
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        json = jsonArray.optJSONObject(i);
                        Gson gson = new Gson();
                        CourseGood good = gson.fromJson(json.toString(), CourseGood.class);
                        goods.add(good);
                    }
                } else {
                    // An empty or missing first page clears every good; later pages keep them.
                    if (1 == pageIndex) {
                        goods.clear();
                    }
                }
                // Ceiling division: count 25 with pageSize 10 gives 3 and count 20 gives 2. A
                // count of 0, or a missing one, gives 0 / 10 + 1 = 1.
                int count = response.optInt("count");
                if (count > 0) {
                    pageCount = (count % pageSize == 0) ? count / pageSize : count / pageSize + 1;
                } else {
                    pageCount = count / pageSize + 1;
                }

                // Load-more stays on only while pages remain. With pageCount 3 it is on for pages
                // 1 and 2 and off on page 3; with pageCount 1 it is off at once.
                if (pageIndex >= 1 && pageIndex < pageCount) {
                    listView.setPullLoadEnable(true);
                } else {
                    listView.setPullLoadEnable(false);
                }
                finishLoading(true);
                handler.sendEmptyMessage(1);
            } catch (Exception e) {
                e.printStackTrace();
                finishLoading(false);
                handler.sendEmptyMessage(1);
            }
        } else {
            finishLoading(true);
        }
    }

    @Override
    public void onRequestFailed(int requestId) {
        // Undoes onLoadMore's step so a retry asks for the same page; pageIndex never drops below
        // 1.
        if (pageIndex > 1) {
            pageIndex--;
        }
        finishLoading(false);
        updateNetworkState(false);
    }

    @Override
    public void onBusinessError(int requestId) {
        if (pageIndex > 1) {
            pageIndex--;
        }
        finishLoading(false);
        updateNetworkState(false);
    }

    @Override
    public void onRefresh() {// 下拉刷新
        AppLog.debug(tag, "课程商品----下拉刷新开始！");
        pageIndex = 1;
        requestGoods(false);
    }

    @Override
    public void onOtherMessage(Message msg) {
        super.onOtherMessage(msg);
        // Message 1 comes from onJsonResponse through the base handler. The adapter update and the
        // end of the spinner happen here.
        if (msg.what == 1) {
            adapter.setGoods(goods);
            refreshLayout.setRefreshing(false);
        }
    }

    // 点击页面空白处刷新
    private void onEmptyViewClick(View view) {
        // Unlike the network retry button, this keeps the current pageIndex.
        requestGoods(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.no_network_refresh:// 网络错误刷新按钮
                // The retry button always starts again from page 1.
                pageIndex = 1;
                requestGoods(false);
                break;
        }
    }

}
