/*
 * Shows the signed-in account's coupon list, fetched with the expired flag set. onCreate builds
 * the list view and an adapter over the field list, then posts one request. The base class's
 * response callback refills that same list and switches between the list and an empty-state label.
 * A message to the handler then makes the adapter redraw. The adapter holds a reference to the
 * field list, so refilling it in place is what lets the refresh show new data.
 */
package cn.talnono.pc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavan.App;
import cn.talnono.R;
import com.prisavan.bean.Coupon;
import cn.talnono.main.BaseAct;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的优惠券
 * 
 */
public class MyCouponFragment2 extends BaseAct implements View.OnClickListener {

	private static final int GET_MY_COUPON_SUCCESS = 0;

	private ListView listView;
	private CouponListAdapter couponListAdapter;
	/**
	 * Backing list shared with the adapter; it is cleared and refilled in place and never
	 * reassigned.
	 */
	private List<Coupon> ExpiredCouponList = new ArrayList<Coupon>();
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		// Message 0 redraws the list after a response. Message 1000 shows msg.obj as a toast, and
		// string concatenation turns a null obj into the text "null".
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_MY_COUPON_SUCCESS:
				couponListAdapter.notifyDataSetChanged();
				break;
			case 1000:
				showToast(msg.obj + "");
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.registerActivity(this);
		// The adapter must exist before the request goes out, since the response path notifies it.
		initView();
		getMycoupon();
	}

	private void initView() {
		setContentView(R.layout.activity_coupon_list);
		listView = (ListView) findViewById(R.id.listView);
		couponListAdapter = new CouponListAdapter(context,
				R.layout.item_coupon, ExpiredCouponList);
		listView.setAdapter(couponListAdapter);

	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		switch (v.getId()) {
		case R.id.title_bar_menu_btn:
			onBackPressed();
			break;

		default:
			break;
		}

	}

	/**
	 * 获取优惠券列表
	 */
	private void getMycoupon() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionid", App.getAccount(context).getSessionid());
		params.put("uid", App.getAccount(context).getUid());
		// The request's action id and the handler's refresh message are the same constant, 0.
		params.put("isexpired", "1");

		String url = "http://api2.eduapp.example/Api/mycoupon.ashx";
		post(url, params, GET_MY_COUPON_SUCCESS);
	}

	@Override
	protected void onResponseOk(JSONObject json, int actionId) {
		super.onResponseOk(json, actionId);
		JSONArray jsonArray = json.optJSONArray("list");
		// A missing or empty "list" leaves the previous entries untouched and only shows the empty
		// label. A non-empty one replaces all entries.
		if (jsonArray != null && jsonArray.length() > 0) {
			ExpiredCouponList.clear();
			for (int i = 0; i < jsonArray.length(); i++) {
				ExpiredCouponList.add(Coupon.parse(jsonArray.optJSONObject(i)));
			}
			findViewById(R.id.lbl_Coupons).setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.lbl_Coupons).setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
		// The refresh is sent in both branches, so the adapter redraws even when only the
		// visibility changed.
		handler.sendEmptyMessage(GET_MY_COUPON_SUCCESS);
	}

	class CouponListAdapter extends ArrayAdapter<Coupon> {

		public CouponListAdapter(Context context, int textViewResourceId,
				List<Coupon> objects) {
			super(context, textViewResourceId, objects);
		}

		class ViewHolder {
			TextView lblName;
			TextView lblAmount;
			TextView lblValidityPeriod;
			TextView lblType;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_coupon, null);
				viewHolder = new ViewHolder();
				viewHolder.lblName = (TextView) convertView
						.findViewById(R.id.lbl_name);
				viewHolder.lblAmount = (TextView) convertView
						.findViewById(R.id.lbl_amount);
				viewHolder.lblValidityPeriod = (TextView) convertView
						.findViewById(R.id.lbl_validity_period);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Coupon coupon = this.getItem(position);

			// String.replace removes every occurrence of the suffix, so a title such as "春季-优惠券"
			// is shown as "春季".
			String lblNameString=coupon.getTitle().replace("-优惠券", "");
			viewHolder.lblName.setText(lblNameString);
			// The yuan string resource is used as a format pattern, with the price as its
			// argument.
			viewHolder.lblAmount.setText(String.format(getString(R.string.yuan),
					coupon.getPrice()));
			viewHolder.lblValidityPeriod.setText(coupon.getValidtime());
			return convertView;
		}
	}

}
