/*
 * Shows a paged list of the users promoted by the stored account, fetched from the recommendUser
 * endpoint. onCreate loads the account, wires the XListView with this activity as its refresh and
 * load-more listener, then requests page 1. Pull-to-refresh resets pageIndex to 1 and pull-up
 * raises it before loadCustomers runs. onJsonSuccess replaces or extends customers and posts
 * message 1638, so handleOtherMessage hands the list to the adapter. A failed or broken request
 * steps pageIndex back, so the next pull asks for the same page again.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.prisavan.App;
import com.prisavan.bean.Account;
import com.prisavan.bean.CumulativeCustomer;
import com.prisavan.view.xlist.XListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.adapter.CumulativeCustomerAdapter;
import app.util.AppUtils;
import app.util.PermissionUtil;

/**
 * 累计推广用户.
 */
public class CumulativeCustomerActivity extends BaseApiActivity implements XListView.XListViewListener {

    public Account account;
    /**
     * Holds rows across pages; it is cleared only when page 1 returns a non-empty array, and the
     * same instance is passed to the adapter.
     */
    public List<CumulativeCustomer> customers = new ArrayList<>();
    /**
     * The page requested next; onLoadMore raises it before the call and finishLoading(false)
     * lowers it again, never below 1.
     */
    public int pageIndex = 1;//请求页数
    public int pageSize = 10;// 分页
    public LinearLayout noDataLayout;
    public CumulativeCustomerAdapter adapter;
    public XListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(cn.talnono.R.layout.activity_cumulative_customer);
        // Must run before refreshData, because loadCustomers reads uid and sessionid from the
        // account.
        account = App.loadAccount(this);
        initViews();
        refreshData();
    }

    /**
     * 加载用户
     */
    public final void loadCustomers() {

        HashMap<String, String> params = new HashMap<>();
        params.put("uid", account.getUid());
        params.put("sessionid", account.getSessionid());
        params.put("pageSize", String.valueOf(pageSize));
        // Clamps a zero or negative index to 1, so the server never receives a page below 1.
        if (pageIndex <= 0)
            pageIndex = 1;
        params.put("pageIndex", String.valueOf(pageIndex));
        // Action code 1638 links this request to the branch in onJsonSuccess and to the handler
        // message in handleOtherMessage.
        requestApiWithIndex(App.serverUrl + "/fanli/recommendUser",
                "【推荐有礼】累计推广用户", params, 1638);
    }

    @Override
    public void handleOtherMessage(Message msg) {
        switch (msg.what) {
            case 1638://用户
                adapter.setCustomers(customers);
                break;
        }
    }

    /**
     * 初始化视图.
     */
    public final void initViews() {
        listView = (XListView) findViewById(cn.talnono.R.id.cumulative_cutomer_lv);
        adapter = new CumulativeCustomerAdapter(context);
        listView.setAdapter(adapter);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        listView.setEmptyView(findViewById(cn.talnono.R.id.no_data));
        noDataLayout = (LinearLayout) findViewById(cn.talnono.R.id.no_data);
        // Hidden at start; onJsonSuccess shows it when a response carries no rows.
        noDataLayout.setVisibility(View.GONE);
    }

    /**
     * 完成加载.
     */
    public final void finishLoading(boolean isSuccess) {
        listView.stopRefresh();
        listView.stopLoadMore();
        if (isSuccess) {
            listView.setRefreshTime(AppUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
        } else {
            // Undoes the increment made by onLoadMore, so a retry requests the same page; page 1
            // is never decremented.
            if (pageIndex > 1)
                pageIndex--;
        }
    }

    @Override
    public void onRequestFailed(int actionCode) {
        finishLoading(false);
    }

    @Override
    public void onRequestError(int actionCode) {
        finishLoading(false);
    }

    @Override
    public void onJsonSuccess(JSONObject json, int actionCode) {
        // Stops both pull indicators before parsing, so they end even if the branch below returns
        // no rows.
        finishLoading(true);
        switch (actionCode) {
            case 1638://用户
                int count = json.optInt("count");
                // Load-more stays on while rows remain beyond this page: with pageSize 10 and
                // count 25, page 2 gives 20 < 25 (enabled), page 3 gives 30 (disabled).
                if (pageIndex >= 1 && pageIndex * pageSize < count) {
                    listView.setPullLoadEnable(true);
                } else {
                    listView.setPullLoadEnable(false);
                }
                JSONArray jsonArray = json.optJSONArray("jsonArray");
                if (jsonArray != null && jsonArray.length() > 0) {
                    // Page 1 means a refresh, so old rows are dropped; later pages append.
                    if (1 == pageIndex)// 刷新
                        customers
                                .clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        CumulativeCustomer customer = new Gson().fromJson(jsonArray.optJSONObject(i).toString(), CumulativeCustomer.class);
                        customers
                                .add(customer);
                    }
                } else {
                    // An empty page leaves the existing rows untouched and only shows the no-data
                    // layout.
                    noDataLayout.setVisibility(View.VISIBLE);
                }
                // The adapter is updated through the handler message instead of directly here.
                messageHandler.sendEmptyMessage(1638);
                break;
        }
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        refreshData();
    }

    public final void refreshData() {
        loadCustomers();
    }

    @Override
    public void onLoadMore() {
        pageIndex++;
        refreshData();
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
