/*
 * Shows the signed-in account's coupons and refreshes them from the server when the screen opens.
 * initView builds the adapter over the account's coupon list. getMycoupon then posts the session
 * id and uid through BaseAct's post. onResponseOk clears and refills that same account list, sets
 * the count, and sends GET_MY_COUPON_SUCCESS to the local handler. The handler then tells the
 * adapter to redraw.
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
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 优惠券
 */
public class CouponListAct extends BaseAct implements View.OnClickListener {
	private static final int GET_MY_COUPON_SUCCESS = 0;

	private CouponListAdapter couponListAdapter;
	private ListView listView;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_MY_COUPON_SUCCESS:
				couponListAdapter.notifyDataSetChanged();
				break;
			// Message 1000 shows msg.obj as a toast.
			case 1000:
				showToast(String.valueOf(msg.obj));
				break;
			}
			super.handleMessage(msg);
		}
	};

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
		// The adapter holds the list returned by getCouponList, so later in-place edits to that
		// list appear once the adapter is notified.
		couponListAdapter = new CouponListAdapter(context, R.layout.item_coupon, App.getAccount(context).getCouponList());
		listView.setAdapter(couponListAdapter);
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		switch (v.getId()) {
		// Handles only the title bar menu button, which acts as back.
		case R.id.title_bar_menu_btn:
			onBackPressed();
			break;
		}
	}

	// 获取我的优惠券
	private void getMycoupon() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sessionid", App.getAccount(context).getSessionid()));
		params.add(new BasicNameValuePair("uid", App.getAccount(context).getUid()));
		// GET_MY_COUPON_SUCCESS is given to post as the action id for this request.
		post("https://api.courses.example/Api/mycoupon.ashx", params, GET_MY_COUPON_SUCCESS);
	}

	@Override
	protected void onResponseOk(JSONObject jsonObject, int actionId) {
		super.onResponseOk(jsonObject, actionId);
		// The list is replaced with the response entries; an empty or missing list clears the
		// previous coupons and sets the count to 0.
		JSONArray list = jsonObject.optJSONArray("list");
		if (list != null && list.length() > 0) {
			App.getAccount(context).getCouponList().clear();
			// The account's course count is set to the number of coupon entries received.
			App.getAccount(context).setCoursecount(list.length());
			for (int i = 0; i < list.length(); i++) {
				App.getAccount(context).getCouponList().add(Coupon.parse(list.optJSONObject(i)));
			}
		} else {
			App.getAccount(context).getCouponList().clear();
			App.getAccount(context).setCoursecount(0);
		}
		handler.sendEmptyMessage(GET_MY_COUPON_SUCCESS);
	}

	class CouponListAdapter extends ArrayAdapter<Coupon> {

		public CouponListAdapter(Context context, int textViewResourceId, List<Coupon> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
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
			// The title is shown with the "-优惠券" suffix text removed.
			String lblNameString = item.getTitle().replace("-优惠券", "");
			holder.lblName.setText(lblNameString);
			// The price is formatted into the R.string.yuan template.
			holder.lblAmount.setText(String.format(getString(R.string.yuan), item.getPrice()));
			holder.lblValidityPeriod.setText(item.getValidtime());
			return convertView;
		}

		class ViewHolder {
			TextView lblName;
			TextView lblAmount;
			TextView lblType;
			TextView lblValidityPeriod;

		}
	}
}
