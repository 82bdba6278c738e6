/*
 * Shows a paged list of orders from promoted users, read from the recommendOrder endpoint.
 * initViews wires the XListView to this activity and sends the first request right away. Refresh
 * resets pageIndex to 1 and load-more raises it before requestOrders runs. handleApiResponse
 * parses the raw reply for action 547, uses pageCount to decide whether more pages may be loaded,
 * replaces or appends rows, and toggles the empty view. The failure and error callbacks step
 * pageIndex back, so the page can be requested again.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.prisavan.App;
import com.prisavan.bean.FanliOrder;
import com.prisavan.view.xlist.XListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.adapter.FanliOrderAdapter;
import app.util.AppLog;
import app.util.EmptyUtils;
import app.util.PermissionUtil;

/**
 * 累计推广订单.
 */
public class CumulativeOrderActivity extends BaseApiActivity implements
        XListView.XListViewListener {

    /**
     * Requested page; onRefresh sets it to 1, onLoadMore adds 1, and a failed or broken request
     * subtracts 1 but never goes below 1.
     */
    public int pageIndex = 1;//请求页数 下拉刷新注意切换记得重置pageIndex！！！
    public LinearLayout emptyView;
    public XListView listView;
    public FanliOrderAdapter adapter;
    /**
     * Whole parsed response of the last successful request; lastBean holds the final row parsed
     * from it.
     */
    public FanliOrder orderResult = null;
    public FanliOrder.JsonArrayBean lastBean = null;
    /**
     * Rows shown by the adapter; page 1 replaces them and later pages append to them.
     */
    public List<FanliOrder.JsonArrayBean> orders = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(cn.talnono.R.layout.activity_cumulative_order);
        initViews();
    }

    public final void initViews() {
        emptyView = (LinearLayout) findViewById(cn.talnono.R.id.qusheng_ll);
        adapter = new FanliOrderAdapter(context);
        listView = (XListView) findViewById(cn.talnono.R.id.order_xlv);
        //下拉刷新
        listView.setXListViewListener(this);
        //设置可以上拉加载
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setAdapter(adapter);
        // The first request is sent here, after listView, adapter and emptyView exist, because
        // handleApiResponse uses all three.
        loadData();
    }

    public final void loadData() {
        requestOrders();
    }

    public void requestOrders() {
        HashMap<String, String> params = new HashMap<String, String>();
        // The account is loaded once for uid and again for sessionid on each request.
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("pageIndex",
                String.valueOf(pageIndex));
        // The page size sent with each request is fixed at 10.
        params.put("pageSIze",
                String.valueOf(10));
        params.put("market", App.channelName);
        // Action code 547 is the value handleApiResponse checks before parsing.
        requestApiWithIndex(App.serverUrl + "/fanli/recommendOrder",
                "【推荐有礼】累计推广订单",
                params, 547);
    }


    /**
     * 请求解析.
     */
    @Override
    public void handleApiResponse(String action, int actionType)
            throws Exception {
        // The base class handles the response first; only action 547 is parsed further here.
        super.handleApiResponse(action, actionType);
        if (547 == actionType) {
            JSONObject o = new JSONObject(action);
            // A non-zero errcode leaves the rows, the empty view and load-more unchanged.
            if (o.optInt("errcode") == 0) {
                orderResult = new Gson().fromJson(o.toString(), FanliOrder.class);//完成解析
                int pageCount = o.optInt("pageCount");
                JSONArray jsonArray = o.optJSONArray("jsonArray");
                // With pageCount 3, pages 1 and 2 keep load-more on and page 3 turns it off; a
                // missing pageCount reads as 0 and turns it off.
                if (pageIndex >= 1 && pageIndex < pageCount)
                    listView.setPullLoadEnable(true);
                else
                    listView.setPullLoadEnable(false);
                if (jsonArray != null && jsonArray.length() > 0){
                    int length = jsonArray.length();
                    // Page 1 is a refresh, so the previous rows are dropped before the new ones
                    // are added.
                    if (1 == pageIndex) {
                        // 刷新
                        orders.clear();
                    }
                    for (int idx = 0; idx < length; idx++) {
                        // Each array element is parsed on its own into a JsonArrayBean; lastBean
                        // ends as the last row of the page.
                        lastBean = new Gson().fromJson(jsonArray.get(idx).toString(), FanliOrder.JsonArrayBean.class);
                        orders.add(lastBean);
                    }
                }else if (1 == pageIndex) {
                    // A missing or empty first page clears the whole list.
                    orders.clear();
                }

                // With no rows the empty view is shown; the adapter always gets the current rows.
                if (EmptyUtils.isEmpty2(orders))
                    emptyView.setVisibility(View.VISIBLE);
                else
                    emptyView.setVisibility(View.GONE);
                adapter.setOrders(orders);
            }
        }
    }

    @Override
    public void onRequestFailed(int actionCode) {
        super.onRequestFailed(actionCode);
        // The index steps back, but never below 1, so the next pull requests the failed page again.
        if (pageIndex > 1)
            pageIndex--;

    }

    @Override
    public void onRequestError(int actionCode) {
        super.onRequestError(actionCode);
        // Same rollback as onRequestFailed, so a retry asks for the page that failed.
        if (pageIndex > 1)
            pageIndex--;
    }

    @Override
    public void onRefresh() {
        AppLog.debug(className, "推广订单--下拉刷新开始！");
        // Starts again from the first page; the response then clears the old rows.
        pageIndex = 1;
        requestOrders();

    }

    @Override
    public void onLoadMore() {
        AppLog.debug(className, "推广订单--上拉加载更多开始！");
        //开启加载更多功能
        pageIndex = pageIndex + 1;
        requestOrders();

    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        if (!PermissionUtil.
                setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(
                    this, 1426063360
            );
        }
    }
}
