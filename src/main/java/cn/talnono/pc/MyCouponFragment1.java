/*
 * Shows the signed-in user's unexpired coupons, requested with "isexpired" set to "0". The adapter
 * is bound directly to the coupon list held by App.getAccount(context), so onResponseOk refills
 * that list in place and updates the account's count. It then toggles between the list and the
 * empty-state label and sends a message that makes the Handler notify the adapter. A reply with no
 * entries clears the stored coupons rather than keeping old ones.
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

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 优惠券
 */
public class MyCouponFragment1 extends BaseAct implements View.OnClickListener {

	private ListView listView;
	private CouponListAdapter couponListAdapter;

	/**
	 * Serves both as the request's action id and as the Handler message code that refreshes the
	 * adapter.
	 */
	private static final int GET_MY_COUPON_SUCCESS = 0;// 获取我的优惠劵

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.registerActivity(this);
		initView();
		getMycoupon();
	}

	private void initView() {
		setContentView(R.layout.activity_coupon_list);

		listView = (ListView) findViewById(R.id.listView);
		// The adapter wraps the account's own coupon list, so that list must be changed in place
		// and never replaced.
		couponListAdapter = new CouponListAdapter(context, R.layout.item_coupon, App.getAccount(context).getCouponList());
		listView.setAdapter(couponListAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_menu_btn:// 返回
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取用户的优惠券列表信息
	 */
	private void getMycoupon() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionid", App.getAccount(context).getSessionid());
		params.put("uid", App.getAccount(context).getUid());
		params.put("isexpired", "0");
		post("https://api2.studysite.example/Api/mycoupon.ashx", params, GET_MY_COUPON_SUCCESS);
	}

	@Override
	protected void onResponseOk(JSONObject jsonObject, int actionId) {
		super.onResponseOk(jsonObject, actionId);

		JSONArray list = jsonObject.optJSONArray("list");
		if (list != null && list.length() > 0) {
			// Clearing first keeps repeated loads from duplicating coupons in the shared list.
			App.getAccount(context).getCouponList().clear();// 清空列表后再添加
			// The account's count is set to the number of entries in this reply, e.g. 3 coupons
			// set it to 3.
			App.getAccount(context).setCoursecount(list.length());// 设置优惠券的个数
			for (int i = 0; i < list.length(); i++) {
				App.getAccount(context).getCouponList().add(Coupon.parse(list.optJSONObject(i)));
			}
			findViewById(R.id.lbl_Coupons).setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		} else {
			App.getAccount(context).getCouponList().clear();
			App.getAccount(context).setCoursecount(0);// 设置优惠券的个数
			findViewById(R.id.lbl_Coupons).setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
		// Sent in both branches, so the adapter is refreshed after clearing as well as after
		// filling.
		handler.sendEmptyMessage(GET_MY_COUPON_SUCCESS);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_MY_COUPON_SUCCESS:// 获取我的优惠券
				couponListAdapter.notifyDataSetChanged();
				break;
			case 1000:// 提示信息
				showToast(String.valueOf(msg.obj));
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	class CouponListAdapter extends ArrayAdapter<Coupon> {

		public CouponListAdapter(Context context, int textViewResourceId, List<Coupon> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// Inflates with the activity's context and the fixed item_coupon layout, not the
				// id given to the constructor.
				convertView = LayoutInflater.from(context).inflate(R.layout.item_coupon, null);
				holder = new ViewHolder();
				holder.lblName = (TextView) convertView.findViewById(R.id.lbl_name);
				holder.lblAmount = (TextView) convertView.findViewById(R.id.lbl_amount);
				holder.lblValidityPeriod = (TextView) convertView.findViewById(R.id.lbl_validity_period);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Coupon item = getItem(position);
			// Removes every occurrence of the fixed suffix from the title; titles without it are
			// shown unchanged.
			String lblName = item.getTitle().replace("-优惠券", "");
			holder.lblName.setText(lblName);
			// Puts the coupon price into the R.string.yuan format string.
			holder.lblAmount.setText(String.format(getString(R.string.yuan), item.getPrice()));
			holder.lblValidityPeriod.setText(item.getValidtime());
			return convertView;
		}

		class ViewHolder {
			public TextView lblName;
			public TextView lblType;
			public TextView lblAmount;
			public TextView lblValidityPeriod;
		}
	}

}
