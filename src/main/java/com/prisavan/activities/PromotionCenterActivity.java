/*
 * Shows a referral promotion screen with the user's avatar and name, four figures (withdrawable
 * amount, total income, customers, orders) and a paged list of recommended commodities. initViews
 * wires the click targets and the list, then initData reads categoryId and sends two requests,
 * tagged 546 for the figures and 545 for one commodity page, and handleApiResponse routes each
 * reply by that tag. Paging state lives in pageIndex: onRefresh resets it to 1, onLoadMore
 * increments it, and stopRefreshing undoes an increment after a failed request. Tapping a row
 * opens InvitationFriend with a computed commission price, and the header controls open the
 * customer, order, rules or account screens.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnono.R;
import com.prisavan.App;
import com.prisavan.bean.PromotionCenterData;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan.view.xlist.XListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.AppUtils;
import cn.talnono.util.LogUtil;
import app.util.PermissionUtil;

import app.adapter.CommodityAdapter;

/**
 * 功能描述：【推荐有礼】推广中心
 * <p>
 * 四大功能：
 * 1.立即提现功能
 * 2.累计收益查看功能
 * 3.累计客户查看功能
 * 4.累计订单查看功能
 */
public class PromotionCenterActivity extends BaseApiActivity implements View.OnClickListener, XListView.XListViewListener {
    // 立即提现：
    public TextView withdrawableTv, // 可提现金额
            immediateWithdrawalsTv; // 立即提现

    // 累计收益：
    public TextView cumulativeTv;  // 累计收益-详情
    public RelativeLayout customerLayout; // 累计客户(布局)
    public RelativeLayout orderLayout;    // 累计订单(布局)

    // 累计客户、订单：
    public TextView customerTv; // 累计客户
    public TextView orderTv;    // 累计订单

    // 头像、昵称、推广规则
    public CircleNetworkImage headIv; // 头像
    public TextView nameTv;           // 昵称
    public TextView extensionTv;      // 推广规则

    // 自定义列表
    public XListView listView;
    /**
     * Created once in initViews and refilled from commodityList after each commodity-page reply.
     */
    public CommodityAdapter adapter;

    // 请求列表
    public int pageIndex = 1;
    /**
     * Holds every page fetched since the last first-page reply, so list index i is the i-th
     * commodity across pages.
     */
    public List<PromotionCenterData.CommodityListBean> commodityList = new ArrayList<>();
    /**
     * Only the most recently parsed commodity; the click handler reads commodityList, not this
     * field.
     */
    public PromotionCenterData.CommodityListBean currentBean = null;

    // 可提现金额/累计金额
    public String withdrawalsAmount, allIncome;

    // 累计客户/累计订单
    public String recommendNum, orderNum;

    // 分类id
    public String categoryId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion_center);
        initViews();
        if (App.enableAnalytics) {
            // The ad request is sent only when analytics is enabled, and it uses the category
            // saved in App.
            MainActivity.requestAdList("modalBanner", App.loadSelectedCategory().homeSelectCourse.getCategoryId() + "",
                    App.loadSelectedCategory().firstCourse.getId(), "1", "11", context);
        }
    }

    /**
     * 初始化View
     */
    public final void initViews() {
        // 累计客户、订单：
        customerLayout = (RelativeLayout) findViewById(R.id.customer_rl);
        customerLayout.setOnClickListener(this);
        orderLayout = (RelativeLayout) findViewById(R.id.order_rl);
        orderLayout.setOnClickListener(this);

        // 头像、昵称、推广规则
        nameTv = (TextView) findViewById(R.id.name_tv);
        nameTv.setFocusable(true);
        extensionTv = (TextView) findViewById(R.id.extension_tv);
        extensionTv.setOnClickListener(this);
        headIv = (CircleNetworkImage) findViewById(R.id.head_iv);
        withdrawableTv = (TextView) findViewById(R.id.withdrawable_tv);
        immediateWithdrawalsTv = (TextView) findViewById(R.id.immediate_withdrawals_tv);
        immediateWithdrawalsTv.setOnClickListener(this);
        cumulativeTv = (TextView) findViewById(R.id.cumulative_tv);
        customerTv = (TextView) findViewById(R.id.customer_tv);
        orderTv = (TextView) findViewById(R.id.order_tv);

        listView = (XListView) findViewById(R.id.cumulative_xlv);
        // The adapter starts empty and gets its data when the first 545 reply arrives.
        adapter = new CommodityAdapter(context);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        listView.setAdapter(adapter);

        headIv.setImageUrl(App.loadAccount(context).getIcon(), App.imageLoader);
        nameTv.setText(App.loadAccount(context).getUsername());
        // Both calls fill the same view, so the nickname set second is what stays on screen.
        nameTv.setText(App.loadAccount(context).getNickname());

        // Loading starts only after every view is bound, because the replies write straight into
        // these views.
        initData();
    }

    /**
     * 数据初始化
     */
    public final void initData() {
        if (getIntent() != null) {
            // A missing extra leaves categoryId null, and that null is passed on to
            // InvitationFriend.
            categoryId = getIntent().getStringExtra("categoryId");
        }

        // 请求累计收益
        loadIncomeInfo();

        // 请求商品列表
        loadCommodityList();
    }

    /**
     * 请求h5推广中心推荐收入信息
     */
    public void loadIncomeInfo() {
        // 请求参数
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        // Tag 546 is what handleApiResponse matches to fill the four figures.
        requestApiWithIndex(App.baseUrl + "/fanli/datacount", "【推荐有礼】h5推广中心推荐收入信息", params,
                546);
    }

    /**
     * 功能描述：获取商品列表
     */
    public void loadCommodityList() {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("market", App.channelName);
        param.put("pageSize", "8");
        // Reads the current pageIndex, so onRefresh and onLoadMore must set it before calling
        // here.
        param.put("pageIndex", String.valueOf(pageIndex));
        param.put("isRecommend", "1");

        // Tag 545 routes the reply to the list-building branch of handleApiResponse.
        requestApiWithIndex(App.baseUrl + "/fanli/getCommodityList", "【推荐有礼】获取商品列表", param,
                545);
    }

    /**
     * 停止下拉刷新和上拉加载
     */
    public final void stopRefreshing(boolean isRefreshing) {
        listView.stopRefresh();
        listView.stopLoadMore();
        if (isRefreshing) {
            listView.setRefreshTime(AppUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
        } else {
            // A failed load-more rolls the page back, so the next pull asks for the same page
            // again; for example, pageIndex goes 2 to 3 on pull, the request fails and it returns
            // to 2, so the next pull requests 3 again. Page 1 is never decremented.
            if (pageIndex > 1) {
                pageIndex--;
            }
        }
    }

    // //---------------------------//
    // //------请求监听-------//
    // //---------------------------//

    /**
     * 返回失败的调用
     */
    @Override
    public void onRequestFailed(int index) {
        super.onRequestFailed(index);
        // Passing false rolls back the page counter instead of stamping a refresh time.
        stopRefreshing(false);
    }

    /**
     * 返回错误的调用
     */
    @Override
    public void onRequestError(int index) {
        super.onRequestError(index);
        stopRefreshing(false);
    }

    /**
     * 数据返回成功的调用
     */
    @Override
    public void handleApiResponse(String content, int index) throws Exception {
        super.handleApiResponse(content, index);
        switch (index) {
            case 545: {
                org.json.JSONObject jsonObject = new JSONObject(content);
                // optInt gives 0 when errcode is absent, so a reply without errcode counts as
                // success.
                int stateCode = jsonObject.optInt("errcode");
                if (0 == stateCode) {
                    stopRefreshing(true);

                    int pageCount = jsonObject.optInt("pageCount");
                    JSONArray arrayObject = jsonObject.optJSONArray("commodityList");

                    // Paging stays enabled while pages remain: with pageCount 3, page 2 enables it
                    // and page 3 disables it. A missing pageCount reads as 0, which disables it.
                    if (pageIndex >= 1 && pageIndex < pageCount) {
                        listView.setPullLoadEnable(true);
                    } else {
                        listView.setPullLoadEnable(false);
                    }

                    if (arrayObject != null && 0 < arrayObject.length()) {
                        int size = arrayObject.length();
                        // A first-page reply replaces the list, and any later page appends to it.
                        if (1 == pageIndex) {
                            commodityList.clear();
                        }
                        for (int i = 0; i < size; i++) {
                            Object object = arrayObject.get(i);
                            currentBean = new Gson().fromJson(object.toString(), PromotionCenterData.CommodityListBean.class);
                            commodityList.add(currentBean);
                        }
                    } else if (1 == pageIndex) {
                        // An empty or absent commodity array clears the list only when it answers
                        // the first page.
                        commodityList.clear();
                    }
                }
                // This runs even when errcode is not 0, so the adapter then shows the list it
                // already had.
                adapter.updateCommodities(commodityList);
                // A new listener is set on every commodity reply and replaces the previous one.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Double price;
                        // Row positions are one ahead of list indices, hence position - 1. A
                        // commodity counts as promoted only when isActivity is 1 and state is "2".
                        if (1 == commodityList.get(position - 1).getIsActivity() && "2".equals(commodityList.get(position - 1).getState())) {  // 判断此商品是否在促销状态
                            // The commission is the promoted price times the commission
                            // proportion, for example "50" times "0.1" gives about 5.0.
                            // Non-numeric strings throw NumberFormatException.
                            price = Double.valueOf(commodityList.get(position - 1).getPrice()) * Float.valueOf(commodityList.get(position - 1).getCommissionProportion());
                        } else {                                                                                               // 商品不在促销状态
                            price = Double.valueOf(commodityList.get(position - 1).getCostPrice()) * Float.valueOf(commodityList.get(position - 1).getCommissionProportion());
                        }
                        // The raw proportion string is passed as "zekou" next to the computed
                        // price.
                        Intent intent = new Intent(context, InvitationFriend.class).putExtra("commdityid",
                                commodityList.get(position - 1).getId())
                                .putExtra("cumulativePrice", price)
                                .putExtra("categoryId", categoryId)
                                .putExtra("zekou", commodityList.get(position - 1).getCommissionProportion());
                        context.startActivity(intent);
                    }
                });
                break;
            }
            case 546: {
                org.json.JSONObject jsonObject = new JSONObject(content);
                int stateCode = jsonObject.optInt("errcode");
                if (0 == stateCode) {
                    // On a failed reply these fields keep their earlier values, which are null
                    // before the first success, and the views below are still set from them.
                    allIncome = jsonObject.optString("all_income");
                    withdrawalsAmount = jsonObject.optString("withdrawalsamount");
                    // Unlike the optString calls beside it, getString throws when recommendNum is
                    // absent, and the exception leaves handleApiResponse before any view is
                    // updated.
                    recommendNum = jsonObject.getString("recommendNum");
                    orderNum = jsonObject.optString("orderNum");
                }
                withdrawableTv.setText(withdrawalsAmount); // 可提现金额
                cumulativeTv.setText(allIncome); // 累计收益
                customerTv.setText(recommendNum); // 累计客户
                orderTv.setText(orderNum); // 累计订单
                break;
            }
        }
    }

    /**
     * 下拉刷新的逻辑
     */
    @Override
    public void onRefresh() {
        LogUtil.d(className, "推广商品--下拉刷新开始！");
        // A refresh always asks for page 1, so the reply clears the list before adding to it.
        pageIndex = 1;
        loadCommodityList();
    }

    /**
     * 上拉加载的逻辑
     */
    @Override
    public void onLoadMore() {
        LogUtil.d(className, "推广商品--上拉加载更多开始！");
        // The page advances before the request is sent, and stopRefreshing(false) undoes it if the
        // request fails.
        pageIndex++;
        loadCommodityList();
    }

    /**
     * 状态栏设置
     */
    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // Falls back to a fixed status bar colour when light mode cannot be set.
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 1426063360);
        }
    }

    /**
     * 监听事件
     */
    @Override
    public void onClick(View v) {
        // Each header control opens its own screen without extras; other view ids are ignored.
        switch (v.getId()) {
            case R.id.customer_rl:  // 累计客户
                startActivity(new Intent(this, CumulativeCustomerActivity.class));
                break;
            case R.id.order_rl:     // 累计订单
                startActivity(new Intent(this, CumulativeOrderActivity.class));
                break;
            case R.id.extension_tv: // 推广规则
                startActivity(new Intent(this, RecommendationRulesActivity.class));
                break;
            case R.id.immediate_withdrawals_tv: // 立即提现
                startActivity(new Intent(this, MyAccountActivity.class));
                break;
        }
    }
}
