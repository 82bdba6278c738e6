/*
 * Shows a paged list of course goods for one category and opens a detail screen when an item is
 * tapped. The list is fetched by POST from the commodity list endpoint. Loading starts only once
 * the fragment is both visible and has its view. After that, pull-down (from the swipe layout or
 * the list header) resets to page 1, and pull-up asks for the next page. Each success replaces or
 * extends the shared courses list and posts message 0x11, whose handler passes the list to the
 * adapter. Every failure path stops the refresh indicators and, past page 1, steps the page index
 * back.
 */
package com.prisavan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.activities.CommodityDetailsActivity;
import com.prisavan.activities.CourseCatalogueActivity;
import com.prisavan.activities.BaseApiActivity;
import com.prisavan.bean.SelectCourseData;
import com.prisavan.view.xlist.XListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.CourseListAdapter2;
import app.util.AppLog;
import app.util.AppUtils;
import app.util.NetworkUtils2;
import app.util.VolleyHttpUtil;

public class CourseListFragment extends BaseFragmentNew implements
        XListView.XListViewListener, SwipeRefreshLayout.OnRefreshListener {
    // 页码
    public int pageIndex = 1;
    // 每页条数
    public int pageSize = 10;
    public CourseListAdapter2 adapter;
    /**
     * Backs the adapter; it is cleared only when a page-1 reply succeeds, so a failed refresh
     * keeps the old items.
     */
    public List<SelectCourseData.ListBean> courses = new ArrayList<>();
    public XListView listView;
    public ImageView emptyView;
    public SwipeRefreshLayout swipeRefreshLayout;
    public View view;
    public String categoryId;
    public String bigClassId;
    /**
     * Read from the "courseId" argument; it stays null when the fragment comes from newInstance,
     * which sets no such key.
     */
    public String courseId;
    // 是否可见
    public boolean isVisible = false;
    // 是否已经创建完成
    public boolean isPrepared = false;

    public static CourseListFragment newInstance(String bigClassId, String categoryId) {
        CourseListFragment fragment = new CourseListFragment();
        Bundle args = new Bundle();
        args.putString("bigclassid", bigClassId);
        args.putString("categoryid", categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as newInstance, but also stores the course id, which loadData sends and the
     * member-purchase detail screen receives.
     */
    public static CourseListFragment newInstanceWithCourseId(String bigClassId, String categoryId, String courseId) {
        CourseListFragment fragment = new CourseListFragment();
        Bundle args = new Bundle();
        args.putString("bigclassid", bigClassId);
        args.putString("categoryid", categoryId);
        args.putString("courseId", courseId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These keys must match the ones the two factory methods write: bigclassid and categoryid
        // are lowercase, but courseId is camel case.
        if (getArguments() != null) {
            bigClassId = getArguments().getString("bigclassid");
            categoryId = getArguments().getString("categoryid");
            courseId = getArguments().getString("courseId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 根布局
        if (view == null) {
            // The root view is kept across view re-creation, so inflating, marking prepared and
            // the first lazy load happen only on the first call.
            view = inflater.inflate(R.layout.fragment_course_list, container, false);
            // 列表
            listView = view.findViewById(R.id.list_couse_lv);
            // 空布局
            emptyView = view.findViewById(R.id.no_data);
            swipeRefreshLayout = view.findViewById(R.id.srl_refresh);
            // 设置下拉进度的主题颜色
            swipeRefreshLayout.setColorSchemeResources(R.color.theme_bar_title);
            isPrepared = true;
            //页面初始化完毕
            lazyLoad2();
        }
        // Listeners, a new adapter and the click handlers are set on every call, including when
        // the kept view is returned again.
        swipeRefreshLayout.setOnRefreshListener(this);
        listView.setEmptyView(emptyView);
        // 设置下拉刷新监听
        listView.setPullRefreshEnable(true);
        // 设置上拉加载更多
        listView.setPullLoadEnable(true);
        // 设置监听事件
        listView.setXListViewListener(this);
        adapter = new CourseListAdapter2(context);
        listView.setAdapter(adapter);
        // 列表点击监听
        listView.setOnItemClickListener((parent, view, position, id) -> onCourseItemClick(parent, view, position, id));
        emptyView.setOnClickListener(view -> onEmptyViewClick(view));
        return view;
    }

    private void onCourseItemClick(AdapterView parent, View view, int position, long id) {
        if (NetworkUtils2.isNetworkAvailable(context)) {
            // Position 0 is the pull-refresh header, and positions past courses.size() fall on the
            // load-more footer, so only 1..size map to an item; with 5 courses, a tap at 3 opens
            // courses.get(2).
            if (position != 0 && position <= courses.size()) {
                AppLog.debug(tag, "-------未改变的position：" + position + "-------");
                position = position - 1; // 添加下拉刷新与上拉加载功能导致数组越界，position-1处理
                AppLog.debug(tag, "-------添加下拉刷新与上拉加载功能导致数组越界，position-1处理，值为：" + position + "-------");
                // Only "open" and "buymembers" goods open a screen; a tap on any other type does
                // nothing.
                if (courses.get(position).getGoodsType().equals("open")) {
                    startActivity(new Intent(getContext(), CourseCatalogueActivity.class).putExtra("commodityId", courses.get(position).getId()).putExtra("subtitle",courses.get(position).getSubtitle()).putExtra("validity",courses.get(position).getValidday()));
                } else if (courses.get(position).getGoodsType().equals("buymembers")) {
                    Intent intent = new Intent(context, CommodityDetailsActivity.class);
                    intent.putExtra("id", courses.get(position).getId());
                    intent.putExtra("courseId", courseId);
                    context.startActivity(intent);
                }
            }
        } else {
            showToast(R.string.network_error);
        }
    }

    /**
     * Serves both the SwipeRefreshLayout and the XListView pull-down, since both interfaces
     * declare onRefresh(); resetting to page 1 makes the next success clear the list.
     */
    @Override
    public void onRefresh() {
        // 重置页码为1
        pageIndex = 1;
        dismissLoading();
        loadData(false);
    }

    @Override
    public void onLoadMore() {
        // The page advances before the request is sent. A failed or refused request steps it back
        // so a failed load-more can be retried.
        pageIndex++;
        reloadData();
    }

    /**
     * A tap on the empty placeholder asks for the current page again.
     */
    private void onEmptyViewClick(View view) {
        reloadData();
    }

    /**
     * 加载数据
     */
    public void loadData(boolean showLoading) {
        Map<String, String> map = new HashMap<>();
        map.put("bigclass", bigClassId);
        map.put("categoryid", categoryId);
        // A courseId that is exactly empty is swapped for a fixed value, while a null courseId is
        // sent unchanged.
        map.put("courseid", TextUtils.equals("",courseId)?"-1c":courseId);
        map.put("pagesize", String.valueOf(pageSize));
        map.put("pageindex", String.valueOf(pageIndex));
        map.put("isGetYTKCommodidy", "1");
        // Both callbacks run after this method returns, and each one stops the refresh indicators.
        VolleyHttpUtil.sendPostRequest(context, tag, App.apiBaseUrl + "/commodity/commoditylist",
                "【选课】获取课程商品列表", map,
                //网络请求成功的回调
                response -> {
                    dismissLoading();
                    try {
                        JSONObject obj = new JSONObject(response);
                        int errCode = obj.optInt("errcode");
                        if (errCode == 0) {
                            //上拉下拉刷新
                            finishLoading(true);
                            // Clearing only here, after a success, keeps the old rows on screen
                            // while a refresh is in flight.
                            if (pageIndex == 1) {
                                courses.clear();
                            }
                            // 判断是否需要显示上拉加载按钮
                            if (pageIndex >= 1 && pageIndex < obj.optInt("pagecount")) {
                                listView.setPullLoadEnable(true);
                            } else {
                                listView.setPullLoadEnable(false);
                            }
                            // JSON解析
                            SelectCourseData selectCourseData = new Gson().fromJson(obj.toString(), SelectCourseData.class);
                            if (selectCourseData != null && selectCourseData.getList() != null && selectCourseData.getList().size() > 0) {
                                courses.addAll(selectCourseData.getList());
                            }
                            // 17 equals 0x11, which onOtherMessage handles by handing courses
                            // to the adapter. An empty page sends it too, so a cleared list is shown.
                            handler.obtainMessage(17).sendToTarget();
                        } else {
                            // A non-zero errcode shows the server's errmsg and undoes the
                            // load-more step, so pulling up again asks for the same page.
                            showLoadingMessage(obj.optString("errmsg"));
                            if (pageIndex > 1) {
                                pageIndex--;
                            }
                            finishLoading(false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        finishLoading(false);
                        showToast(R.string.unknown_json);
                    }
                },
                //网络请求失败的回调
                error -> {
                    dismissLoading();
                    // Page 1 is never stepped below, so after a failed refresh the next request is
                    // still for page 1.
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                    finishLoading(false);
                    showToast(R.string.network_error);
                }
        );
    }

    public void reloadData() {
        loadData(true);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisible = isVisibleToUser;
        lazyLoad2();
    }

    /**
     * Called from both setUserVisibleHint and onCreateView, so whichever happens last starts the
     * load; a hint that arrives before the view exists does nothing until onCreateView runs.
     */
    public void lazyLoad2() {
        if (isVisible && isPrepared) {
            loadVisibleData();
        }
    }

    /**
     * SelectCourseFragment.isFirstIn is static and shared, so only the first fragment to become
     * visible takes the loadData(false) branch; every later call goes through reloadData.
     */
    public void loadVisibleData() {
        if (SelectCourseFragment.isFirstIn) { // 第一次进入
            loadData(false);
            SelectCourseFragment.isFirstIn = false;
        } else {
            reloadData();
        }
    }

    @Override
    public void onOtherMessage(Message msg) {
        switch (msg.what) {
            case 0x11:
                // Passes the courses field to the adapter. The swipe spinner is stopped here as
                // well as in finishLoading.
                adapter.setCourses(courses);
                swipeRefreshLayout.setRefreshing(false);
                break;
            default:
                super.onOtherMessage(msg);
        }
    }

    /**
     * 加载完成，完成上拉下拉操作
     *
     * @param isSuccess 是否更新刷新时间
     */
    public void finishLoading(boolean isSuccess) {
        // Ends both the header and footer states, whichever kind of pull started the request, and
        // stops the swipe spinner below; only a success updates the shown refresh time.
        listView.stopRefresh();
        listView.stopLoadMore();
        if (isSuccess) {
            listView.setRefreshTime(AppUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Base-class error callback, handled like the error branches in loadData. The host activity
     * must be a BaseApiActivity or the cast fails.
     */
    @Override
    public void onBusinessError(int errcode) {
        // 消除对话框
        ((BaseApiActivity) getActivity()).dismissDialogs();
        // 页码回退1
        if (pageIndex > 1) {
            pageIndex--;
        }
        // 错误处理，完成上拉下拉操作
        finishLoading(false);
    }

    /**
     * Handled the same way as onBusinessError; the action value is not used.
     */
    @Override
    public void onRequestFailed(int action) {
        // 消除对话框
        ((BaseApiActivity) getActivity()).dismissDialogs();
        // 页码回退1
        if (pageIndex > 1) {
            pageIndex--;
        }
        // 错误处理，完成上拉下拉操作
        finishLoading(false);
    }
}
