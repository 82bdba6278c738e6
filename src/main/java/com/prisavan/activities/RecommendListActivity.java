/*
 * Shows one of four paged lists (people who followed, people who registered, commission records or
 * orders), picked by the int "index" intent extra, with pull-to-refresh and load-more. onCreate
 * reads the type, initViews binds the views and creates the matching adapter, and initTitles sets
 * the labels and sends the first request. Each load method posts uid, session id and paging to its
 * endpoint under its own request code. onJsonSuccess parses the reply with Gson, merges the page
 * into the matching list field and posts that code to messageHandler, where handleOtherMessage
 * hands the list to the adapter. The shared pageIndex drives paging and merging.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.bean.RecommendCommissionListBean;
import com.prisavan.bean.RecommendListBean;
import com.prisavan.bean.RecommendOrderListBean;
import com.prisavan.bean.RecommendRegisterListBean;
import com.prisavan.view.xlist.XListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import app.util.AppUtils;

import app.adapter.CommissionAdapter;
import app.adapter.RecommendAdapter;
import app.adapter.RecommendListAdapter;
import app.adapter.RecommendOrderAdapter;

public class RecommendListActivity extends BaseApiActivity implements View.OnClickListener, XListView.XListViewListener {


    /**
     * Set only from the "index" extra: 1 follows, 2 registrations, 3 commissions, 4 orders. Any
     * other value creates no adapter and sends no request.
     */
    public int listType;

    /*列表*/
    public XListView listView;
    /*关注列表适配器*/
    public RecommendListAdapter followAdapter;
    /*注册适配器*/
    public RecommendAdapter registerAdapter;
    /*佣金适配器*/
    public CommissionAdapter commissionAdapter;
    /*订单适配器*/
    public RecommendOrderAdapter orderAdapter;

    /*条目数*/
    public TextView numText;
    /*表格标题*/
    public TextView titleText;
    /*表格图标标题*/
    public TextView listTypeText;
    /*没有数据时显示*/
    public LinearLayout emptyView;
    /*总数*/
    public TextView totalText;
    /*表格头部标题*/
    public TextView titleNumText;
    /*表格内数值单位*/
    public TextView numValueText;

    //起始页
    public int pageIndex = 1;
    //单页数量
    public int pageSize = 20;

    /*注册列表*/
    public List<RecommendRegisterListBean.RegisterNumList> registerList;
    /*佣金列表*/
    public List<RecommendCommissionListBean.CommissionNumList> commissionList;
    /*关注列表*/
    public List<RecommendListBean.FollowNumList> followList;
    /*订单列表*/
    public List<RecommendOrderListBean.OrderNumList> orderList;

    /**
     * Required by View.OnClickListener. The back button is wired to onBackClick in initViews, so
     * clicks routed here do nothing.
     */
    @Override
    public void onClick(View v) {


    }

    /**
     * Runs after onJsonSuccess posts a request code to messageHandler and gives that code's merged
     * list to its adapter. Only the adapter for the current listType is created, and only that
     * type's load method is ever called, so the adapter for the incoming code exists.
     */
    @Override
    public void handleOtherMessage(Message msg) {
        switch (msg.what) {
            case 547:
                orderAdapter.setOrders(orderList);
                break;
            case 1638:
                registerAdapter.setRegisters(registerList);
                break;
            case 2065:
                commissionAdapter.setCommissions(commissionList);
                break;
            case 4626:
                followAdapter.setFollowList(followList);
                break;
        }
    }

    /*获取累计推广佣金列表*/
    public void loadCommissionList() {

        // Builds the commission request from the uid and session id returned by App.loadAccount
        // plus the current page. Its code 2065 is what onJsonSuccess and handleOtherMessage switch
        // on.
        HashMap<String, String> paramsModify = new HashMap<>();
        // 用户ID和会话ID
        paramsModify.put("uid", App.loadAccount(context).getUid());
        paramsModify.put("sessionid",
                App.loadAccount(this.context).getSessionid());

        // Keeps this request from carrying a page below 1. After a refresh, pageIndex is already
        // 1.
        if (pageIndex <= 0) {
            pageIndex = 1;
        }

        paramsModify.put("pageIndex", String.valueOf(pageIndex));
        paramsModify.put("pageSize", String.valueOf(pageSize));
        paramsModify.put("type", "1");

        requestApiWithIndex(App.baseUrl + "/fanli/myBillRecord", "【推荐有礼】推广账户明细", paramsModify, 2065);

    }

    /*获取关注人数的列表*/
    public final void loadFollowList() {

        // Unlike the other three requests, this one spells its paging keys in lowercase
        // ("pagesize", "pageindex") and also sends the channel name as "market".
        HashMap<String, String> paramsModify = new HashMap<>();
        // 用户ID和会话ID
        paramsModify.put("uid", App.loadAccount(this).getUid());
        paramsModify.put("sessionid",
                App.loadAccount(this).getSessionid());
        paramsModify.put("pagesize", String.valueOf(pageSize));

        if (pageIndex <= 0) {
            pageIndex = 1;
        }

        paramsModify.put("pageindex", String.valueOf(pageIndex));
        paramsModify.put("appid", "YOUR_WECHAT_APP_ID");
        paramsModify.put("market", App.channelName);

        // Handled under 4626, where more pages are judged from a total item count rather than a
        // page count.
        requestApiWithIndex(App.baseUrl + "/userInfo/getWechatUsers", "【推荐有礼】获取微信公众号关注用户", paramsModify, 4626);

    }

    /*获取推荐订单列表*/
    public void loadOrderList() {

        HashMap<String, String> paramsModify = new HashMap<>();
        // 用户ID和会话ID
        paramsModify.put("uid", App.loadAccount(context).getUid());
        paramsModify.put("sessionid",
                App.loadAccount(this.context).getSessionid());

        if (pageIndex <= 0) {
            pageIndex = 1;
        }
        paramsModify.put("pageIndex", String.valueOf(pageIndex));
        paramsModify.put("pageSize", String.valueOf(pageSize));
        paramsModify.put("market", App.channelName);

        // Handled under request code 547.
        requestApiWithIndex(App.baseUrl + "/fanli/recommendOrder", "【推荐有礼】累计推广订单", paramsModify, 547);

    }

    /*获取注册人数列表*/
    public final void loadRegisterList() {

        HashMap<String, String> paramsModify = new HashMap<>();
        // 用户ID和会话ID
        paramsModify.put("uid", App.loadAccount(context).getUid());
        paramsModify.put("sessionid",
                App.loadAccount(this.context).getSessionid());
        paramsModify.put("pageSize", String.valueOf(pageSize));

        if (pageIndex <= 0) {
            pageIndex = 1;
        }
        paramsModify.put("pageIndex", String.valueOf(pageIndex));

        // Handled under request code 1638.
        requestApiWithIndex(App.baseUrl + "/fanli/recommendUser", "【推荐有礼】累计推广用户", paramsModify, 1638);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here. listType must be read before initViews, because initViews calls
        // initListAdapter, which switches on it. initTitles runs last because it sends the first
        // request, whose reply needs listView and the adapter in place.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recommend_list_activity);
        listType = getIntent().getIntExtra("index", 0);
        initViews();
        initTitles();
    }

    public final void initListAdapter() {

        // Creates only the adapter for the current type, so the other three adapter fields stay
        // null.
        switch (listType) {
            case 1:

                followAdapter = new RecommendListAdapter(context);
                listView.setAdapter(followAdapter);
                break;

            case 2:

                registerAdapter = new RecommendAdapter(context);
                listView.setAdapter(registerAdapter);

                break;

            case 3:

                commissionAdapter = new CommissionAdapter(context);
                listView.setAdapter(commissionAdapter);

                break;

            case 4:

                orderAdapter = new RecommendOrderAdapter(context);
                listView.setAdapter(orderAdapter);

                break;
        }

        // Load-more starts enabled. Each successful reply turns it off once the last page has been
        // reached.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        // The list view shows emptyView by itself whenever its adapter has no rows.
        listView.setEmptyView(emptyView);
    }

    public final void initViews() {

        View imgBack = findViewById(R.id.iv_back);

        imgBack.setOnClickListener(this::onBackClick);

        titleText = findViewById(R.id.tv_title);
        titleNumText = findViewById(R.id.tv_title_num);
        numText = findViewById(R.id.tv_num);
        numValueText = findViewById(R.id.tv_num_value);
        totalText = findViewById(R.id.tv_total);
        listTypeText = findViewById(R.id.tv_list_type);
        listView = findViewById(R.id.list_follow);
        emptyView = findViewById(R.id.no_data);
        initListAdapter();
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * Returns the list the adapter should show. On page 1, or before anything was loaded, the new
     * page replaces the old list. Otherwise a fresh list holds the old items followed by the new
     * ones. Example: 20 items shown, pageIndex 2, 20 new items gives a new 40-item list. After a
     * refresh the result is just the new page, which is null if the reply had no array.
     */
    private <T> List<T> mergePage(List<T> shown, List<T> page) {
        if (pageIndex <= 1 || shown == null) {
            return page;
        }
        List<T> merged = new ArrayList<>(shown);
        if (page != null) {
            merged.addAll(page);
        }
        return merged;
    }

    /*根据类型设置标题和表格内名称和加载方法*/
    public final void initTitles() {


        // Sets the title, column heading, unit and list caption for the type, then sends that
        // type's first page request.
        switch (listType) {
            case 1:
                titleText.setText("关注数");
                titleNumText.setText("关注数");
                numValueText.setText("位");
                listTypeText.setText("关注列表");
                loadFollowList();
                break;

            case 2:
                titleText.setText("注册数");
                titleNumText.setText("注册数");
                numValueText.setText("位");
                listTypeText.setText("注册列表");
                loadRegisterList();
                break;

            case 3:
                titleText.setText("累计佣金");
                titleNumText.setText("累计佣金");
                numValueText.setText("元");
                listTypeText.setText("佣金列表");
                loadCommissionList();
                break;

            case 4:
                titleText.setText("订单数");
                titleNumText.setText("订单数");
                numValueText.setText("单");
                listTypeText.setText("订单列表");
                loadOrderList();
                break;
        }
    }

    /**
     * 加载完成
     */
    public final void finishLoading(boolean isRefresh) {
        // Stops both pull indicators whatever the outcome. A refresh call stamps the current time
        // as the last refresh time. A non-refresh call treats the load as failed and steps
        // pageIndex back, but only when it is above 1.
        listView.stopRefresh();
        listView.stopLoadMore();
        if (isRefresh) {
            listView.setRefreshTime(AppUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
        } else {
            if (pageIndex > 1) {
                pageIndex--;
            }
        }
    }

    @Override
    public void onRequestFailed(int requestCode) {
        // finishLoading(false) steps pageIndex back by one, so a failed load of page 3 leaves
        // pageIndex at 2.
        finishLoading(false);
    }

    @Override
    public void onJsonSuccess(JSONObject obj, int requestCode) {
        super.onJsonSuccess(obj, requestCode);
        // Called for every success, including load-more pages, so pageIndex keeps the value
        // onLoadMore gave it and the refresh time is stamped each time.
        finishLoading(true);
        switch (requestCode) {
            case 1638:

                if (obj != null) {

                    RecommendRegisterListBean bean = new Gson().fromJson(obj.toString(), RecommendRegisterListBean.class);

                    // Page 1 replaces registerList and later pages append to it.
                    registerList = mergePage(registerList, bean.getJsonArray());

                    numText.setText(bean.getCount());
                    totalText.setText("当前共计" + bean.getCount() + "条");

                    // More pages are offered while the current page is below the server's page
                    // count. With pagecount 3, page 2 keeps load-more on and page 3 turns it off.
                    // Integer.parseInt throws NumberFormatException if the field is not a plain
                    // integer.
                    if (pageIndex >= 1 && pageIndex < Integer.parseInt(bean.getPagecount())) {
                        listView.setPullLoadEnable(true);
                    } else {
                        listView.setPullLoadEnable(false);
                    }

                    // This local list is thrown away at the end of the case. The adapter receives
                    // registerList, which holds every page loaded since the last refresh.
                    List<Object> list = new ArrayList<>();

                    if (registerList != null && registerList.size() > 0) {

                        if (1 == pageIndex) {
                            list.clear();
                        } else {
                            list.addAll(registerList);
                        }
                    } else {
                        // A null or empty merged list shows the empty view directly, as well as
                        // through the list view's empty-view link.
                        emptyView.setVisibility(View.VISIBLE);
                    }

                    // Posting the code instead of calling the adapter here lets handleOtherMessage
                    // apply the list through messageHandler.
                    messageHandler.sendEmptyMessage(1638);
                }

                break;

            case 547:

                if (obj != null) {

                    RecommendOrderListBean bean = new Gson().fromJson(obj.toString(), RecommendOrderListBean.class);

                    // Orders follow the same merge, page-count and empty-view steps as
                    // registrations.
                    orderList = mergePage(orderList, bean.getJsonArray());

                    numText.setText(bean.getCount());
                    totalText.setText("当前共计" + bean.getCount() + "条");

                    if (pageIndex >= 1 && pageIndex < Integer.parseInt(bean.getPageCount())) {
                        listView.setPullLoadEnable(true);
                    } else {
                        listView.setPullLoadEnable(false);
                    }

                    List<Object> list = new ArrayList<>();

                    if (orderList != null && orderList.size() > 0) {

                        if (1 == pageIndex) {
                            list.clear();
                        } else {
                            list.addAll(orderList);
                        }
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }

                    messageHandler.sendEmptyMessage(547);
                }

                break;

            case 2065:
                if (obj != null) {

                    RecommendCommissionListBean bean = new Gson().fromJson(obj.toString(), RecommendCommissionListBean.class);
                    commissionList = mergePage(commissionList, bean.getList());

                    // The income string is parsed and printed again as a double, so "12" shows as
                    // "12.0" and "12.5" stays "12.5". The row total comes from a separate record
                    // count.
                    numText.setText("" + Double.parseDouble(bean.getAllIncome()));
                    totalText.setText("当前共计" + bean.getRecordCount() + "条");

                    if (pageIndex >= 1 && pageIndex < Integer.parseInt(bean.getPageCount())) {
                        listView.setPullLoadEnable(true);
                    } else {
                        listView.setPullLoadEnable(false);
                    }

                    List<Object> list = new ArrayList<>();

                    if (commissionList != null && commissionList.size() > 0) {

                        if (1 == pageIndex) {
                            list.clear();
                        } else {
                            list.addAll(commissionList);
                        }
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }


                    messageHandler.sendEmptyMessage(2065);

                }
                break;
            case 4626:

                if (obj != null) {

                    RecommendListBean bean = new Gson().fromJson(obj.toString(), RecommendListBean.class);
                    followList = mergePage(followList, bean.getList());

                    numText.setText(bean.getTotal());
                    totalText.setText("当前共计" + bean.getTotal() + "条");
                    // This endpoint gives only a total, so more pages exist while the items
                    // requested so far are fewer than that total. With pageSize 20 and total 45,
                    // pages 1 and 2 (20 and 40 items) keep load-more on, and page 3 (60) turns it
                    // off.
                    if (pageIndex >= 1 && pageIndex * pageSize < Integer.parseInt(bean.getTotal())) {
                        listView.setPullLoadEnable(true);
                    } else {
                        listView.setPullLoadEnable(false);
                    }

                    List<Object> list = new ArrayList<>();

                    if (followList != null && followList.size() > 0) {

                        if (1 == pageIndex) {
                            list.clear();
                        } else {
                            list.addAll(followList);
                        }
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }


                    messageHandler.sendEmptyMessage(4626);

                }
                break;
        }


    }

    @Override
    public void onRefresh() {
        // Going back to page 1 makes mergePage replace the shown list instead of appending to it.
        pageIndex = 1;
        switch (listType) {
            case 1:
                loadFollowList();
                break;

            case 2:
                loadRegisterList();
                break;

            case 3:
                loadCommissionList();
                break;

            case 4:
                loadOrderList();
                break;
        }

    }

    @Override
    public void onLoadMore() {
        // Incremented before the request; finishLoading(false), called from onRequestFailed, undoes
        // this step if the request fails.
        pageIndex++;
        switch (listType) {
            case 1:
                loadFollowList();
                break;

            case 2:
                loadRegisterList();
                break;

            case 3:
                loadCommissionList();
                break;

            case 4:
                loadOrderList();
                break;
        }

    }
}
