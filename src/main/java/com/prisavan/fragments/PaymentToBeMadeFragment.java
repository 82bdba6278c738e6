/*
 * Shows either the unpaid orders or all orders in a paged list with pull-to-refresh, and picks
 * which one from the isAll argument when the view is created. onActivityCreated then sends the
 * first request with code 1. Refresh resets currentPage to 1, and load-more advances it before
 * calling loadOrders. onJsonResponse fills the shared orders list and sends message 1 through
 * handler, and onOtherMessage passes that list to OrderListAdapter2 through updateOrders. Both
 * error callbacks step currentPage back and stop the list indicators.
 */
package com.prisavan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.bean.Order;
import com.prisavan.view.xlist.XListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.AppUtils;
import app.util.AppLog;

import app.adapter.OrderListAdapter2;

public class PaymentToBeMadeFragment extends BaseFragmentNew implements XListView.XListViewListener {

	public XListView listView;

	public OrderListAdapter2 adapter;

	// 当前页面
	public int currentPage = 1;

	public int pageSize = 15;

	/**
	 * onCreateView overwrites this from the isAll argument, so the starting value only lasts until
	 * the view is built.
	 */
	public String state = "0";

	public ArrayList<Order> orders = new ArrayList<Order>();

	public boolean isAll;

	public String categoryId;

	public final void initViews(View rootView) {

		listView = (XListView) rootView.findViewById(R.id.payment_to_bemade_lv);
		View empty = rootView.findViewById(R.id.no_data);
		listView.setEmptyView(empty);
		adapter = new OrderListAdapter2(context);
		listView.setAdapter(adapter);
		// 是否允许上拉加载
		listView.setPullLoadEnable(true);

		// 是否允许下拉刷新
		listView.setPullRefreshEnable(true);

		listView.setXListViewListener(this);

	}

	public final void finishLoading(boolean hasDatas) {

		// 停止加载
		listView.stopRefresh();
		listView.stopLoadMore();
		if (hasDatas) {
			// 设置listview的刷新时间
			listView.setRefreshTime(AppUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
		}

	}

	/**
	 * 我的订单列表
	 */
	public final void loadOrders() {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", App.loadAccount(context).getUid());
		params.put("sessionid", App.loadAccount(context).getSessionid());
		params.put("market", App.channelName);
		params.put("pagesize", String.valueOf(pageSize));
		// Clamps the page to at least 1 before it is sent, so 0 or a negative value becomes 1.
		currentPage = currentPage > 0 ? currentPage : 1;
		params.put("pagecurrent", String.valueOf(currentPage));
		// 我的订单-全部=》-1，我的订单-待付款=》0
		params.put("state", state);
		requestData(App.apiBaseUrl + "/order/myOrderList", "【我的订单】我的订单列表", params, 1);

	}

	// 上拉加载更多
	@Override
	public void onLoadMore() {
		AppLog.debug(tag, "我的订单-待付款--上拉加载更多开始！");
		currentPage = currentPage + 1;
		loadOrders();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadOrders();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.payment_to_be_made_fragment_layout, container, false);
		// Without arguments, isAll keeps its false default, which selects state 0.
		Bundle arguments = getArguments();
		if (arguments != null) {
			isAll = arguments.getBoolean("isAll", false);
			categoryId = arguments.getString("categoryId");
		}
		// The state is set here, before onActivityCreated issues the first loadOrders, so the
		// first request already carries it; isAll true sends -1.
		if (isAll) {
			state = "-1";
		} else {
			state = "0";
		}
		initViews(rootView);

		return rootView;
	}

	// 下拉刷新
	@Override
	public void onRefresh() {
		AppLog.debug(tag, "我的订单-待付款--下拉刷新开始！");
		currentPage = 1;
		loadOrders();
	}

	@Override
	public void onOtherMessage(Message msg) {
		switch (msg.what) {
		case 1:
			adapter.updateOrders(orders);
			break;

		default:
			break;

		}
	}

	@Override
	public void onBusinessError(int requestCode) {
		// 请求数据失败，回退到原页面，准备下次刷新
		if (currentPage > 1) {
			// Rolls back the increment from onLoadMore: a failed request for page 4 returns
			// currentPage to 3, so the next pull retries page 4.
			currentPage -= 1;
		}

		finishLoading(false);
	}

	@Override
	public void handleError(int errorCode, int ssidErrorCount, String msg) {
		// 请求数据失败，回退到原页面，准备下次刷新
		if (currentPage > 1) {
			currentPage -= 1;
		}

		finishLoading(false);
	}

	@Override
	public void onJsonResponse(JSONObject json, int requeseCode) throws Exception {
		// Stops both indicators and records the refresh time before parsing, whichever gesture
		// started the request.
		finishLoading(true);
		switch (requeseCode) {
		case 1:
			int pagecount = json.optInt("pagecount");

			// With pagecount 5, pages 1 to 4 keep load-more enabled and page 5 turns it off; a
			// missing pagecount gives 0 and turns it off.
			if (currentPage >= 1 && currentPage < pagecount) {
				listView.setPullLoadEnable(true);
			} else {
				listView.setPullLoadEnable(false);
			}

			JSONArray dataArray = json.optJSONArray("data");
			if (dataArray != null && dataArray.length() > 0) {
				int length = dataArray.length();

				// Page 1 replaces the rows, so a refresh or a reload from onActivityResult starts
				// from an empty list, while later pages append.
				if (1 == currentPage) {
					orders.clear();
				}

				for (int idx = 0; idx < length; idx++) {
					JSONObject dataObject = dataArray.optJSONObject(idx);
					Order order = new Gson().fromJson(dataObject.toString(), Order.class);
					orders.add(order);
				}
			} else if (1 == currentPage) {
				// An empty or missing data array on page 1 clears the list, so the empty view is
				// shown; a later page keeps the orders already loaded.
				orders.clear();
			}

			// Sent whether or not any rows changed, so the adapter always receives the current
			// list after a response.
			handler.sendEmptyMessage(1);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Either result code 40055 or 0 reloads the orders from the first page.
		if (resultCode == 40055||resultCode==0) {
			currentPage = 1;
			loadOrders();
		}
	}

}
