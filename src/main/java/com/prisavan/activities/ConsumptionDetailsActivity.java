/*
 * Shows the account's purchase and recharge records as a paged, pull-to-refresh list. onCreate
 * loads the account, wires up the list and requests page 1. Responses under index 1584 either
 * replace the list (page 1) or append to it, then message 1584 rebinds the adapter. Refresh resets
 * pageNo to 1, load-more advances it, and a failure steps it back so the same page is requested
 * again.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.os.Message;

import com.prisavan.App;
import com.prisavan.bean.Account;
import com.prisavan.bean.ConsumptionDetail;
import com.prisavan.view.xlist.XListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.adapter.ConsumptionAdapter;
import app.util.AppUtils;
import app.util.PermissionUtil;

import cn.talnono.R;

public class ConsumptionDetailsActivity extends BaseApiActivity implements XListView.XListViewListener {

    public XListView listView;
    public Account account;
    public List<ConsumptionDetail> detailList = new ArrayList<ConsumptionDetail>();
    public ConsumptionAdapter adapter;
    /**
     * pageNo is the 1-based page to request next. It is advanced before a load-more request and
     * rolled back if that request fails.
     */
    public int pageNo = 1, pageSize = 10; //查第一页

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consumption_details_activity_layout);
        account = App.loadAccount(ConsumptionDetailsActivity.this);
        initViews();
        loadPage();
    }


    public final void initViews() {
        listView = findViewById(R.id.consumption_details_lv);
        adapter = new ConsumptionAdapter(context);
        listView.setAdapter(adapter);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        // The no_data view shows while the adapter is empty.
        listView.setEmptyView(findViewById(R.id.no_data));
    }


    /**
     * Stops both spinners; the refresh-time label changes only after a successful load.
     */
    public final void finishLoading(boolean refreshSucceed) {
        listView.stopRefresh();
        listView.stopLoadMore();
        if (refreshSucceed) {
            listView.setRefreshTime(AppUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
        }
    }

    public final void loadPage() {
        requestDetails();
    }


    public final void requestDetails() {
        final Map<String, String> maps = new HashMap<>();
        maps.put("uid", account.getUid());
        maps.put("sessionid", account.getSessionid());
        maps.put("pagesize", String.valueOf(pageSize));
        // A page number of 0 or less is sent as 1.
        pageNo = pageNo <= 0 ? 1 : pageNo;
        maps.put("pagecurrent", String.valueOf(pageNo));
        requestApiWithIndex(App.baseUrl + "/order/buyAndRechargeList", "【我的订单】消费明细列表", maps, 1584);
    }

    @Override
    public void handleOtherMessage(Message msg) {
        int what = msg.what;
        switch (what) {
            case 1584:
                //设置数据给显示哪里
                adapter.setConsumptions(detailList);
                break;
        }
    }

    @Override
    public void onRequestFailed(int index) {
        // Undoes the advance from onLoadMore so the next pull retries the same page; page 1 is
        // never rolled back.
        if (pageNo > 1) {
            pageNo--;
        }
        finishLoading(false);
    }

    @Override
    public void onRequestError(int index) {
        if (pageNo > 1) {
            pageNo--;
        }
        finishLoading(false);
    }

    @Override
    public void onJsonSuccess(JSONObject json, int index) {
        finishLoading(true);
        JSONArray detailArray = new JSONArray();
        Gson gson = new Gson();
        ConsumptionDetail detailTemp = null;
        //消费明细列表
        if (index == 1584) {
            int countPage = json.optInt("pagecount");
            // Load-more stays on only while pages remain. With pagecount 3, page 2 keeps it on and
            // page 3 turns it off; a missing pagecount reads as 0 and turns it off.
            if (pageNo >= 1 && pageNo < countPage) {
                listView.setPullLoadEnable(true);
            } else {
                listView.setPullLoadEnable(false);
            }
            detailArray = json.optJSONArray("list");
            if (detailArray != null && detailArray.length() > 0) {
                // Page 1 replaces the list; later pages append to it.
                if (1 == pageNo) {
                    detailList.clear();
                }
                for (int i = 0; i < detailArray.length(); i++) {
                    detailTemp = gson.fromJson(detailArray.optJSONObject(i).toString(), ConsumptionDetail.class);
                    detailList.add(detailTemp);
                }
            } else if (1 == pageNo) {
                // An empty or missing first page clears the list; an empty later page keeps
                // what was shown before.
                detailList.clear();
            }
            messageHandler.sendEmptyMessage(index);
        }
    }

    @Override
    public void onRefresh() {
        pageNo = 1;
        loadPage();
    }

    @Override
    public void onLoadMore() {
        // Advances unconditionally, because onJsonSuccess has already disabled load-more on the
        // last page.
        pageNo++;
        loadPage();
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // If the light status bar mode cannot be set, a fixed status bar color is applied instead.
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 1426063360);
        }
    }
}
