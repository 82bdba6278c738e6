/*
 * Shows the user's coupons from two sources in one list, loaded by a chain of two requests.
 * onCreateView reads state from the arguments, builds the views and sends the getBKWCouponList
 * request. Its response fills bkktCoupons and then sends the myCoupon request on every path. That
 * second response fills coupons and posts message 1, on which onOtherMessage shows either the
 * empty view or both lists in the adapter. Pull-down refresh resets pageIndex to 1 and restarts
 * the chain, and onBusinessError steps the page back.
 */
package com.prisavan.fragments;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.bean.MyCoupn;
import com.prisavan.view.xlist.XListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.AppLog;
import app.util.DateUtil;

import app.adapter.CouponAdapter3;
import app.util.AppUtils;

/**
 * 优惠券
 */
public class MyCouponFragment extends BaseFragmentNew implements XListView.XListViewListener {

    public XListView couponListView;
    public LinearLayout noContentLayout;
    public RelativeLayout couponLayout;
    public CouponAdapter3 couponAdapter;
    /**
     * pageIndex and pageSize go into both requests of the chain. state comes from the "state"
     * argument and is sent as "state" to one request and as "isexpired" to the other.
     */
    public int pageIndex = 1, pageSize = 999, state;
    public TextView noContentText,coverText;
    /**
     * Filled from the myCoupon response's couponList and handed to the adapter together with
     * bkktCoupons.
     */
    public List<MyCoupn> coupons = new ArrayList<>();
    /**
     * Filled from the getBKWCouponList response's list before the myCoupon request is sent.
     */
    public List<MyCoupn.BkktData> bkktCoupons = new ArrayList<>();

    public static MyCouponFragment newInstance(Bundle bundle) {
        MyCouponFragment fragment = new MyCouponFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 初始化布局组件
     */
    public final void initViews(View view) {
        couponListView = (XListView) view.findViewById(R.id.my_coupon_xlv);
        noContentLayout = (LinearLayout) view.findViewById(R.id.no_content_ll);
        noContentText = (TextView) view.findViewById(R.id.no_content_tv);
        coverText = (TextView) view.findViewById(R.id.cover_tv);
        couponLayout = (RelativeLayout) view.findViewById(R.id.my_coupon_rl);
        // The cover text is hidden only for state 0; other states leave it as laid out.
        if (state == 0) {
            coverText.setVisibility(View.GONE);
        }
        // The adapter is built with the same state the requests use.
        couponAdapter = new CouponAdapter3(context,state);
        couponListView.setAdapter(couponAdapter);
        couponAdapter.setShowFooter(true);
        // Pull-up paging is off and pull-down refresh is on; this fragment is the listener for
        // both.
        couponListView.setPullLoadEnable(false);
        couponListView.setPullRefreshEnable(true);
        couponListView.setXListViewListener(this);
    }

    //获取优惠券
    public final void loadCouponList() {
        // This is the second request of the chain, sent from onJsonResponse once the
        // getBKWCouponList response is handled. It uses the same pageIndex and state.
        HashMap<String, String> params = new HashMap<>(8);
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("pageSize", String.valueOf(pageSize));
        params.put("state", String.valueOf(state));
        params.put("type", "6");
        params.put("isGetZuHe", "1");
        showLoading(false);
        // onJsonResponse branches on request code 2306 to parse couponList.
        requestData(App.apiBaseUrl + "/coupon/myCoupon", "【推荐有礼】h5我的优惠券", params, 2306);
    }

    /**
     * 停止刷新
     *
     * @param webLoadSuccess 是否加载数据成功，如果加载成功，界面上的时间更新为当前时间
     */
    public final void finishLoading(boolean webLoadSuccess) {
        couponListView.stopRefresh();
        couponListView.stopLoadMore();
        if (webLoadSuccess) {// 是否从服务器成功获取数据
            couponListView.setRefreshTime(AppUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
        }
    }


    //获取帮考网优惠券
    public final void loadBkkwCouponList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("pageSize", String.valueOf(pageSize));
        params.put("isexpired", String.valueOf(state));
        showLoading(false);
        // Request code 17827985 routes the response to the branch that fills bkktCoupons and then
        // calls loadCouponList.
        requestData(App.apiBaseUrl + "/coupon/getBKWCouponList", "获取帮考网优惠券", params, 17827985);
    }

    //上拉加载更多
    @Override
    public void onLoadMore() {
        AppLog.debug(tag, "课程商品----上拉加载更多开始！");
        // pageIndex is shared by both requests, so one increment pages both lists; onBusinessError
        // undoes it if a request fails.
        pageIndex += 1;
        loadBkkwCouponList();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_coupon_fragment_layout, null, false);
        if (getArguments() != null) {
            state = getArguments().getInt("state");
        }
        initViews(view);
        // Starts the request chain as soon as the view exists.
        loadBkkwCouponList();
        return view;
    }

    @Override
    public void onRefresh() {
        AppLog.debug(tag, "课程商品----下拉刷新开始！");
        // Going back to page 1 makes both response branches clear their list before adding the new
        // page.
        pageIndex = 1;
        loadBkkwCouponList();
    }

    @Override
    public void onOtherMessage(Message msg) {
        super.onOtherMessage(msg);
        // Message 1 is posted only after a myCoupon response with errcode 0, when both lists hold
        // their latest data.
        if (msg.what == 1) {
            // The empty view appears only when both lists are empty; one non-empty list is enough
            // to show the list layout.
            if (bkktCoupons.size() <= 0 && coupons.size() <= 0) {
                couponLayout.setVisibility(View.GONE);
                noContentLayout.setVisibility(View.VISIBLE);
                // For a state other than 0, 1 or 2, the empty text keeps its layout value.
                if (state == 0) {
                    noContentText.setText("很抱歉，没有可用的优惠券~");
                } else if (state == 1 || state == 2) {
                    noContentText.setText("无此类优惠券~");
                }
            } else {
                couponLayout.setVisibility(View.VISIBLE);
                noContentLayout.setVisibility(View.GONE);
                couponAdapter.setCoupons(coupons,bkktCoupons);
            }
        }
    }

    @Override
    public void onBusinessError(int requestCode) {
        // Undoes the increment from onLoadMore so that a retry asks for the same page, and page 1
        // stays at 1. Example: a failed request for page 3 leaves pageIndex at 2.
        if (pageIndex > 1) {
            pageIndex = pageIndex - 1;
        }
        finishLoading(false);
    }

    @Override
    public void onJsonResponse(JSONObject response, int requestCode) throws Exception {
        // For both request codes, the refresh indicators stop and the refresh time is stamped
        // here, before errcode is checked.
        finishLoading(true);
        if (requestCode == 2306) {   //我的优惠券
            try {
                if (response.optInt("errcode") == 0) {
                    JSONArray couponArray = response.optJSONArray("couponList");
                    // An empty or missing array clears the list only on page 1; an empty later
                    // page keeps the pages already shown.
                    if (couponArray != null && couponArray.length() > 0) {
                        if (1 == pageIndex) {
                            coupons.clear();
                        }
                        for (int i = 0; i < couponArray.length(); i++) {
                            MyCoupn coupn = new Gson().fromJson(couponArray.optJSONObject(i).toString(), MyCoupn.class);
                            coupons.add(coupn);
                        }
                    } else if (1 == pageIndex) {
                        coupons.clear();
                    }
                    // The adapter is updated through the handler, by way of onOtherMessage, rather
                    // than directly.
                    handler.sendEmptyMessage(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 17827985) {   //帮考网优惠券
            try {
                if (response.optInt("errcode") == 0) {
                    JSONArray couponArray = response.optJSONArray("list");
                    if (couponArray != null && couponArray.length() > 0) {
                        if (1 == pageIndex) {
                            bkktCoupons.clear();
                        }
                        for (int i = 0; i < couponArray.length(); i++) {
                            MyCoupn.BkktData bkktCoupn = new Gson().fromJson(couponArray.optJSONObject(i).toString(), MyCoupn.BkktData.class);
                            bkktCoupons.add(bkktCoupn);
                        }
                    } else if (1 == pageIndex) {
                        bkktCoupons.clear();
                    }
                    // On success the chain moves on to the myCoupon request, and the return skips
                    // the second call below.
                    loadCouponList();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached on a non-zero errcode or a parse exception, so the myCoupon request is sent
            // whatever this response held.
            loadCouponList();
        }
    }


}
