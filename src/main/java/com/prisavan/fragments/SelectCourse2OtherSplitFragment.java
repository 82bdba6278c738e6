/*
 * Shows a paged, pull-to-refresh list of course goods and keeps it in step with the server.
 * onCreateView runs initViews, which wires the list and reads categoryId and bigClass from the
 * arguments, and then requestCommodityList sends the first page; pull gestures change pageIndex
 * and send again. Replies come back through the base class callbacks: onJsonResponse turns the
 * count into totalPages, fills goodsList and posts message 1, and onOtherMessage then hands
 * goodsList to the adapter. Failures undo the page step and show the no-network view, whose
 * refresh button resends the current page.
 */
package com.prisavan.fragments;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.bean.CourseGood;
import com.prisavan.view.StatusBarHeightView;
import com.prisavan.view.xlist.XListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.adapter.CourseGoodAdapter2;
import app.util.AppLog;
import app.util.AppUtils;

/**
 * @Description: 选课页面课程商品
 * <p>
 */
public class SelectCourse2OtherSplitFragment extends BaseFragmentNew implements XListView.XListViewListener, View.OnClickListener {

    /**
     * Found in initViews, and every callback that touches the list or the network view needs
     * initViews to have run first.
     */
    public RelativeLayout titleBarLayout;
    public StatusBarHeightView statusBarView;
    public XListView listView;
    public RelativeLayout networkView;
    /**
     * pageIndex is 1-based and is the page the next request asks for; totalPages is recomputed
     * from each reply's count and decides whether pull-to-load stays on.
     */
    public int totalPages, pageIndex = 1, pageSize = 8;

    public CourseGoodAdapter2 adapter;
    /**
     * 课程商品
     */
    public List<CourseGood> goodsList = new ArrayList<>();
    /**
     * 是否推荐
     */
    public String isRecommend = "0";
    /**
     * 是否首页请求
     */
    public String isHomePage = "0";
    /**
     * 课程类别id，为空时商品列表按分组返回
     */
    public String categoryId = "";
    /**
     * 大类
     */
    public String bigClass = "";

    /**
     * 是否页面加载时的请求
     */
    public static boolean isFirstIn = false;

    /**
     * Inflated in onCreateView before initViews, which looks every child view up under it.
     */
    public View rootView;

    /**
     * 返回碎片new实例
     *
     * @param isFirstIn 是否页面加载时的请求
     */
    public static SelectCourse2OtherSplitFragment newInstance(boolean isFirstIn) {
        // The bundle carries only "firstIn", so unless "categoryId" and "bigClass" are added to it
        // later, initViews reads both back as null.
        SelectCourse2OtherSplitFragment selectCourse2OtherSplitFragment = new SelectCourse2OtherSplitFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("firstIn", isFirstIn);
        selectCourse2OtherSplitFragment.setArguments(bundle);
        return selectCourse2OtherSplitFragment;
    }

    /**
     * 初始化页面布局
     */
    public final void initViews() {
        titleBarLayout = rootView.findViewById(R.id.title_bar_rl);
        statusBarView = rootView.findViewById(R.id.main_view_background);
        listView = rootView.findViewById(R.id.course_split_xlv);
        networkView = rootView.findViewById(R.id.rl_network);
        rootView.findViewById(R.id.no_network_refresh).setOnClickListener(this);
        titleBarLayout.setVisibility(View.GONE);
        statusBarView.setVisibility(View.GONE);
        // Bundle.getString returns null for a missing key, so categoryId can become null here;
        // that null decides both whether the request sends categoryId and how the reply is parsed.
        Bundle arguments = getArguments();
        if (arguments != null) {
            categoryId = arguments.getString("categoryId");
            bigClass = arguments.getString("bigClass");
        }
        adapter = new CourseGoodAdapter2(context);
        listView.setAdapter(adapter);
        listView.setEmptyView(rootView.findViewById(R.id.no_data));
        // Load-more starts on; onJsonResponse turns it off once the last page has arrived.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
    }

    /**
     * 控制无网络布局：传 true 时隐藏，false 时显示
     */
    public final void setNetworkViewVisible(boolean visible) {
        if (visible) {
            networkView.setVisibility(View.GONE);
        } else {
            networkView.setVisibility(View.VISIBLE);
        }
    }

    //隐藏执行下拉刷新和上拉加载
    public final void finishLoading(boolean refresh) {
        // Both indicators are stopped whichever gesture started the request; only a successful
        // reply (refresh true) stamps a new refresh time.
        listView.stopRefresh();//执行完了，恢复下列表
        listView.stopLoadMore();
        if (refresh) {
            listView.setRefreshTime(AppUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
        }
    }

    /**
     * 获取商品列表
     */
    public final void requestCommodityList() {
        HashMap<String, String> params = new HashMap<>(7);
        params.put("bigClass", bigClass);
        params.put("market", App.channelName);
        params.put("isHomePage", isHomePage);
        params.put("pageSize", String.valueOf(pageSize));
        params.put("pageIndex", String.valueOf(pageIndex));
        // A null categoryId is left out of the request entirely, and onJsonResponse then parses
        // the reply as groups of goods.
        if (categoryId != null) {
            params.put("categoryId", categoryId);
        }
        params.put("isRecommend", isRecommend);
        params.put("uid", App.loadAccount(context).getUid());
        // 2305 is the action id that comes back to onJsonResponse, onBusinessError and
        // onRequestFailed, and selects the parsing case there.
        requestData(App.apiBaseUrl + "/fanli/getCommodityList", "【推荐有礼】获取商品列表", params, 2305);
    }

    @Override
    public void onLoadMore() {
        AppLog.debug(tag, "课程商品----上拉加载更多开始！");
        // The page number is stepped before the request; if it fails, onBusinessError or
        // onRequestFailed steps it back so the same page is asked for again.
        pageIndex++;
        requestCommodityList();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.no_network_refresh://没有网络刷新
                // Resends with the current pageIndex without resetting it, so after a failed
                // load-more the retry asks for the page before the one that failed.
                requestCommodityList();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // isFirstIn is static, so the value from the most recently created instance is seen by
            // every instance of this class.
            isFirstIn = getArguments().getBoolean("firstIn");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.choosecourse2_othersplit_fragment_layout, container, false);
        initViews();
        requestCommodityList();
        return rootView;
    }

    @Override
    public void onRefresh() {
        AppLog.debug(tag, "课程商品----下拉刷新开始！");
        // Resetting to 1 makes onJsonResponse clear goodsList before adding, so a refresh replaces
        // the list instead of appending to it.
        pageIndex = 1;
        requestCommodityList();
    }


    @Override
    public void onOtherMessage(Message msg) {
        super.onOtherMessage(msg);
        switch (msg.what) {
            case 1:
                // Message 1 is posted by onJsonResponse after goodsList has been rebuilt; the
                // adapter only sees the new goods at this point.
                adapter.setGoods(goodsList);
                break;
        }
    }

    @Override
    public void onBusinessError(int ACTION) {
        // Only pages above 1 are stepped back, so pageIndex never drops below 1; a failed request
        // for page 3 leaves pageIndex at 2 and the next pull asks for 3 again.
        if (pageIndex > 1) {
            pageIndex--;
        }
        finishLoading(false);
        setNetworkViewVisible(false);
        showNetworkError();
    }

    @Override
    public void onRequestFailed(int ACTION) {
        // Same rollback as onBusinessError, so a failed request and a server-side error leave the
        // paging state alike.
        if (pageIndex > 1) {
            pageIndex--;
        }
        finishLoading(false);
        setNetworkViewVisible(false);
        showNetworkError();
    }

    @Override
    public void onJsonResponse(JSONObject responseObject, int ACTION) {
        // Indicators are stopped and the no-network view hidden before the action is checked, so
        // this happens for every reply, even one whose parsing later fails.
        finishLoading(true);
        setNetworkViewVisible(true);
        switch (ACTION) {
            case 2305://【推荐有礼】获取商品列表
                try {
                    // totalPages is count over pageSize rounded up: with pageSize 8, a count of 17
                    // gives 2 + 1 = 3 and a count of 16 gives 2; optInt gives 0 for a missing
                    // count, which the else branch turns into 0 + 1 = 1.
                    int count = responseObject.optInt("count");
                    if (count > 0) {
                        if (count % pageSize == 0) {
                            totalPages = count / pageSize;
                        } else {
                            totalPages = count / pageSize + 1;
                        }
                    } else {
                        totalPages = count / pageSize + 1;
                    }
                    // Load-more stays on only while pages remain: with totalPages 3, page 2 keeps
                    // it on and page 3 turns it off; with totalPages 1 it is off from the first
                    // page.
                    if (pageIndex >= 1 && pageIndex < totalPages) {
                        listView.setPullLoadEnable(true);
                    } else {
                        listView.setPullLoadEnable(false);
                    }
                    JSONArray commodityListsArray = responseObject.optJSONArray("commodityList");
                    if (commodityListsArray != null && commodityListsArray.length() > 0) {
                        // Only a first-page reply clears the old goods, so later pages append in
                        // order.
                        if (1 == pageIndex) {
                            goodsList.clear();
                        }
                        // With no categoryId each array element is a group whose "jArray" holds
                        // the goods, and all groups are flattened into one list in reply order;
                        // getJSONArray throws when a group lacks "jArray", which ends parsing in
                        // the catch.
                        if (categoryId == null) {
                            for (int i = 0; i < commodityListsArray.length(); i++) {
                                JSONObject commodityJSONObject = (JSONObject) commodityListsArray.get(i);
                                JSONArray jArray = commodityJSONObject.getJSONArray("jArray");
                                for (int k = 0; k < jArray.length(); k++) {
                                    Gson gson = new Gson();
                                    CourseGood courseGood = gson.fromJson(jArray.optJSONObject(k).toString(), CourseGood.class);
                                    goodsList.add(courseGood);
                                }
                            }
                        } else {
                            // With a categoryId the array holds the goods directly, one per
                            // element.
                            for (int i = 0; i < commodityListsArray.length(); i++) {
                                Gson gson = new Gson();
                                CourseGood courseGood = gson.fromJson(commodityListsArray.optJSONObject(i).toString(), CourseGood.class);
                                goodsList.add(courseGood);
                            }
                        }
                    } else {
                        // An empty first page clears the list; an empty later page keeps the
                        // goods already loaded.
                        if (1 == pageIndex) {
                            goodsList.clear();
                        }
                    }

                    // Posted only when parsing finishes; an exception skips it, so the adapter is
                    // not handed the list for that reply.
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
