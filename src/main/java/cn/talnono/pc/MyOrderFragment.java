/*
 * Shows the signed-in user's orders for one order state, passed in when the fragment is created,
 * as a paged pull-to-refresh list. The first request starts lazily the first time the fragment
 * becomes visible. After that, refresh and load-more move the shared page counter and fill the one
 * `orders` list that backs the adapter. Tapping a row or its pay button records the order in
 * `itemClickOrder` and requests its details; the detail response writes onto that same object and
 * opens `OrderDetailAct`. Cancelling asks for confirmation, posts a cancel request and, on
 * success, reloads from page 1.
 */
package cn.talnono.pc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prisavan.App;
import cn.talnono.R;
import com.prisavan.bean.Course;
import cn.talnono.domain.Order;
import cn.talnono.main.BaseAct;
import cn.talnono.question.BaseFragment;
import app.util.AppUtils;
import cn.talnono.view.BaseDialog;
import com.prisavan.view.xlist.XListView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyOrderFragment extends BaseFragment implements
		XListView.XListViewListener {
	/**
	 * Action ids tag each post so that `onResponseOk` and `onResponseFail` can tell which request
	 * a response belongs to.
	 */
	private static final int REQUEST_MY_ORDER = 0;
	private static final int REQUEST_CANCEL_ORDER = 1;
	private static final int REQUEST_ORDER_DETAIL = 2;
	private XListView listOrder;
	private TextView order_no_data;
	private ListOrderAdapter listOrderAdapter;
	/**
	 * The adapter wraps this exact list, so it is only mutated in place and then followed by
	 * `notifyDataSetChanged`.
	 */
	private List<Order> orders = new ArrayList<Order>();
	/**
	 * Set before every detail request and read when the detail response arrives, so it must still
	 * point at the tapped order at that point.
	 */
	private Order itemClickOrder;
	/**
	 * A 1-based page number sent to the server. Page 1 makes the next list response replace the
	 * rows instead of appending to them.
	 */
	private int pagecurrent = 1;
	private int total;
	private boolean hasLoaded;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Only the first transition to visible triggers a load. Later visibility changes keep the
		// loaded rows, and reloads then come only from pull-to-refresh, cancel or load-more.
		if (!hasLoaded && isVisibleToUser) {
			hasLoaded = true;
			onRefresh();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * The state is stored in the arguments bundle, and `getMyOrder` reads it back with a default
	 * of 1 if it is absent.
	 */
	public static MyOrderFragment newInstance(int state) {
		MyOrderFragment myOrderFragment = new MyOrderFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("state", state);
		myOrderFragment.setArguments(bundle);
		return myOrderFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_order, null);
		listOrder = (XListView) view.findViewById(R.id.list_order);
		order_no_data = (TextView) view.findViewById(R.id.order_no_data);
		listOrderAdapter = new ListOrderAdapter(context, orders);
		listOrder.setAdapter(listOrderAdapter);
		listOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				itemClickOrder = (Order) parent.getItemAtPosition(position);
				getorderdetail(itemClickOrder.getOrderguid());
			}
		});
		// Load-more stays off until a list response shows that the server has more orders than are
		// currently held.
		listOrder.setPullLoadEnable(false);
		listOrder.setPullRefreshEnable(true);
		listOrder.setXListViewListener(this);
		return view;
	}

	private void getMyOrder() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionid", App.getAccount(context).getSessionid());
		params.put("uid", App.getAccount(context).getUid());
		params.put("pagesize", "10");
		params.put("state",
				"" + getArguments().getInt("state", 1));
		// Pages hold a fixed 10 rows. For example, a total of 25 needs pages 1, 2 and 3.
		params.put("pagecurrent", String.valueOf(pagecurrent));
		post("https://api.edu-service.example/Api/myorder.ashx", params, REQUEST_MY_ORDER, false);
		dismissDialog();
	}

	private void cancelorder(String orderguid) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionid", App.getAccount(context).getSessionid());
		params.put("uid", App.getAccount(context).getUid());
		params.put("orderguid", orderguid);
		post("https://api.edu-service.example/Api/cancelorder.ashx", params, REQUEST_CANCEL_ORDER);
		dismissDialog();
	}

	private void getorderdetail(String orderguid) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionid", App.getAccount(context).getSessionid());
		params.put("uid", App.getAccount(context).getUid());
		params.put("orderguid", orderguid);
		post("https://api.edu-service.example/Api/getorderdetail.ashx", params, REQUEST_ORDER_DETAIL);
	}

	@Override
	protected void onResponseOk(JSONObject jsonObject, int actionId)
			throws Exception {
		super.onResponseOk(jsonObject, actionId);
		switch (actionId) {
		case REQUEST_MY_ORDER:
			Order order;
			// `optInt` yields 0 when "total" is missing, which leaves load-more disabled.
			total = jsonObject.optInt("total");
			JSONArray jsonArray = jsonObject.optJSONArray("data");
			if (jsonArray != null) {
				int size = jsonArray.length();
				// Page 1 replaces the list contents, and every later page appends to it.
				if (1 == pagecurrent) {
					orders.clear();
				}
				for (int i = 0; i < size; i++) {
					order = new Gson().fromJson(jsonArray.optJSONObject(i)
							.toString(), Order.class);
					orders.add(order);
				}
			}
			onLoad();
			listOrderAdapter.notifyDataSetChanged();
			// Worked example: with total 25, after pages 1 and 2 the list holds 20 and load-more
			// stays on; after page 3 it holds 25 and turns off.
			listOrder.setPullLoadEnable(total > orders.size());
			// An empty result hides the list and shows the no-data text in its place.
			if (!orders.isEmpty()) {
				order_no_data.setVisibility(View.GONE);
				listOrder.setVisibility(View.VISIBLE);
			} else {
				order_no_data.setVisibility(View.VISIBLE);
				listOrder.setVisibility(View.GONE);
			}
			break;
		case REQUEST_CANCEL_ORDER:
			showToast("取消订单成功");
			// A reload from page 1 shows the cancelled order with its new state from the server.
			onRefresh();
			break;
		case REQUEST_ORDER_DETAIL:
			// Detail fields are copied onto the existing Order object. `optDouble` gives NaN and
			// `optInt` gives 0 for missing keys.
			itemClickOrder.setState(jsonObject.optInt("state"));
			itemClickOrder.setHint(jsonObject.optString("hint"));
			itemClickOrder.setTotalprice(jsonObject.optDouble("totalprice"));
			itemClickOrder.setAmountdue(jsonObject.optDouble("amountdue"));
			itemClickOrder.setCouponprice(jsonObject.optDouble("couponprice"));
			itemClickOrder.setBkgold(jsonObject.optInt("bkgold"));
			// Clearing first means that repeated detail requests for the same order rebuild the
			// course list instead of duplicating it.
			itemClickOrder.getCourselist().clear();
			JSONArray courselistJsonArray = jsonObject
					.optJSONArray("courselist");
			if (courselistJsonArray != null) {
				Course course;
				JSONObject course_Obj;
				for (int i = 0; i < courselistJsonArray.length(); i++) {
					course_Obj = courselistJsonArray.optJSONObject(i);
					course = new Course();
					course.setCourseName(course_Obj.optString("coursename"));
					course.setCourseType(course_Obj.optString("coursetype"));
					course.setCtname(course_Obj.optString("ctname"));
					course.setCourseId(course_Obj.optInt("courseid"));
					course.setPrice(course_Obj.optString("price"));
					itemClickOrder.getCourselist().add(course);
				}
			}
			// The Order travels as an intent extra, so it must be Serializable or Parcelable for
			// this `putExtra` overload to accept it.
			Intent intent = new Intent(context, OrderDetailAct.class);
			intent.putExtra("order", itemClickOrder);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResponseFail(int actionId) {
		super.onResponseFail(actionId);
		switch (actionId) {
		case REQUEST_MY_ORDER:
			// Undoes the increment made in `onLoadMore`, so the next load-more asks for the same
			// page again. Page 1 is never decremented.
			if (pagecurrent > 1) {
				pagecurrent--;
			}
			onLoad();
			// Any failed list request hides the whole list, including rows from pages that loaded
			// earlier.
			order_no_data.setVisibility(View.VISIBLE);
			listOrder.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Passes a layout id of 0 to the superclass because `getView` inflates `item_order` itself.
	 */
	public class ListOrderAdapter extends ArrayAdapter<Order> {

		public ListOrderAdapter(Context context, List<Order> data) {
			super(context, 0, data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row reuses its stored holder, so each bind must overwrite every field and
			// listener it depends on.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.item_order, null);
				holder.orderId = (TextView) convertView
						.findViewById(R.id.order_id);
				holder.orderAmount = (TextView) convertView
						.findViewById(R.id.order_amount);
				holder.orderStatus = (TextView) convertView
						.findViewById(R.id.order_status);
				holder.orderPay = (TextView) convertView
						.findViewById(R.id.btn_pay);
				holder.orderCancel = (TextView) convertView
						.findViewById(R.id.btn_cancel);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Order item = getItem(position);
			holder.orderId.setText(item.getOrderid());
			holder.orderAmount.setText(String.format(
					getString(R.string.yuan),
					AppUtils.format2Decimals(Double.valueOf(item.getPrice()))));
			holder.orderStatus.setText(item.getStatename());
			// State 1 hides both pay and cancel, and every other state shows both. Listeners are
			// reattached on each bind because the row may have shown a different order before.
			if (1 == item.getState()) {
				holder.orderPay.setVisibility(View.GONE);
				holder.orderCancel.setVisibility(View.GONE);
			} else {
				holder.orderPay.setVisibility(View.VISIBLE);
				holder.orderPay.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Takes the same path as tapping the row: the detail response opens the
						// detail screen for this order.
						itemClickOrder = item;
						getorderdetail(item.getOrderguid());
					}
				});
				holder.orderCancel.setVisibility(View.VISIBLE);
				holder.orderCancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						((BaseAct) getActivity()).showAlertDialog(
								getString(R.string.app_alert), "取消订单？",
								getString(R.string.app_confirm),
								new BaseDialog.ButtonCallback() {

									@Override
									public void onButtonClick(int button,
											View v) {
										// Only the confirm button posts the cancel; the other
										// callback does nothing.
										cancelorder(item.getOrderguid());
									}
								}, getString(R.string.app_cancel),
								new BaseDialog.ButtonCallback() {

									@Override
									public void onButtonClick(int button,
											View v) {
									}
								});
					}
				});
			}
			return convertView;
		}

		class ViewHolder {
			TextView orderId;
			TextView orderAmount;
			TextView orderStatus;
			TextView orderPay;
			TextView orderCancel;
		}
	}

	/**
	 * Stops both the refresh and load-more indicators and stamps the refresh time. It runs on both
	 * success and failure of list requests.
	 */
	private void onLoad() {
		listOrder.stopRefresh();
		listOrder.stopLoadMore();
		listOrder.setRefreshTime(AppUtils
				.formatNow("yyyy-MM-dd HH:mm:ss"));
	}

	@Override
	public void onRefresh() {
		pagecurrent = 1;
		// Emptying the list and notifying right away clears the rows before the response arrives.
		// The null check is needed because `setUserVisibleHint` can call this before
		// `onCreateView` has built the adapter.
		orders.clear();
		if (listOrderAdapter != null) {
			listOrderAdapter.notifyDataSetChanged();
		}
		getMyOrder();
	}

	@Override
	public void onLoadMore() {
		// Increments before requesting; on failure, `onResponseFail` rolls the counter back.
		pagecurrent++;
		getMyOrder();
	}
}
