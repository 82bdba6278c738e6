/*
 * Shows the paid orders in a paged list with pull-to-refresh. onCreateView builds the list and
 * registers this fragment as its listener, and onActivityCreated sends the first request; refresh
 * and load-more change currentPage and then call loadOrders again. Each request goes through
 * requestData with request code 1. onJsonResponse reads the page count and the data array into the
 * shared orders list, then sends message 1 through handler, and onOtherMessage hands that list to
 * the adapter. When a request fails, currentPage steps back so the same page is asked for next
 * time.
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

import app.adapter.OrderListAdapter;

/**
 * 我的订单=》已付款列表
 * 
 */
public class PaymentMadeFragment extends BaseFragmentNew implements XListView.XListViewListener {

	public XListView listView;

	public OrderListAdapter adapter;

	// 当前页面
	public int currentPage = 1;

	public int pageSize = 15;

	/**
	 * Sent as the state parameter of every order list request; nothing in this fragment changes
	 * it.
	 */
	public String state = "1";

	/**
	 * Collects rows across pages: page 1 replaces the contents and later pages append, and the
	 * adapter receives this same list on message 1.
	 */
	public ArrayList<Order> orders = new ArrayList<Order>();

	public final void initViews(View rootView) {

		listView = (XListView) rootView.findViewById(R.id.payment_made_lv);
		View empty = rootView.findViewById(R.id.no_data);
		listView.setEmptyView(empty);
		adapter = new OrderListAdapter(context);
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
		params.put("market",App.channelName);
		params.put("pagesize", String.valueOf(pageSize));
		// Clamps the page to at least 1, so a value of 0 or below is stored and sent as page 1.
		currentPage = currentPage > 0 ? currentPage : 1;
		params.put("pagecurrent", String.valueOf(currentPage));
		params.put("state", state);
		requestData(App.apiBaseUrl + "/order/myOrderList", "【我的订单】我的订单列表", params, 1);

	}

	// 上拉加载更多
	@Override
	public void onLoadMore() {
		AppLog.debug(tag, "我的订单-已付款--上拉加载更多开始！");
		// The page moves forward before the request is sent; both error callbacks step it back if
		// the request fails.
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

		View rootView = inflater.inflate(R.layout.payment_made_fragment_layout, container, false);

		initViews(rootView);

		return rootView;
	}

	// 下拉刷新
	@Override
	public void onRefresh() {
		AppLog.debug(tag, "我的订单-已付款--下拉刷新开始！");
		currentPage = 1;
		loadOrders();
	}

	@Override
	public void onOtherMessage(Message msg) {
		switch (msg.what) {
		case 1:
			adapter.setOrders(orders);
			break;

		default:
			break;

		}
	}

	@Override
	public void onBusinessError(int requestCode) {
		// 请求数据失败，回退到原页面，准备下次刷新
		if (currentPage > 1) {
			// Undoes the increment from onLoadMore: after a failed request for page 3, currentPage
			// returns to 2, so the next pull asks for page 3 again, and page 1 never drops below
			// 1.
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
		// Stops both the refresh and the load-more indicators, whichever gesture started the
		// request, and stamps the refresh time before the body is parsed.
		finishLoading(true);
		switch (requeseCode) {
		case 1:
			int pagecount = json.optInt("pagecount");

			// Load-more stays on only while pages remain: with pagecount 3, page 2 enables it and
			// page 3 disables it, and a missing pagecount reads as 0 and disables it.
			if (currentPage >= 1 && currentPage < pagecount) {
				listView.setPullLoadEnable(true);
			} else {
				listView.setPullLoadEnable(false);
			}

			JSONArray dataArray = json.optJSONArray("data");
			if (dataArray != null && dataArray.length() > 0) {
				int length = dataArray.length();

				// The list is cleared only once a non-empty page has arrived, so a refresh
				// replaces the old rows while load-more appends to them.
				if (1 == currentPage) {
					orders.clear();
				}

				for (int idx = 0; idx < length; idx++) {
					JSONObject dataObject = dataArray.optJSONObject(idx);
					// Each element is turned back into JSON text and mapped onto an Order by Gson.
					Order order = new Gson().fromJson(dataObject.toString(), Order.class);
					orders.add(order);
				}
			} else {
				// An empty or missing data array clears the list only on page 1; a later page
				// keeps the rows already loaded.
				if (1 == currentPage) {
					orders.clear();
				}
			}

			// Sent even when no rows changed, so the adapter is always handed the current list.
			handler.sendEmptyMessage(1);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 0 reloads from page 1, keeping what the list shows in step after a
		// returned screen.
		if (resultCode == 0) {
			currentPage = 1;
			loadOrders();
		}
	}

}
