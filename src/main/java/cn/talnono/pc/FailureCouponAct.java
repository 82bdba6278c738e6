/*
 * Shows the account's expired coupons. On creation it binds a list view to an empty coupon list,
 * then posts a form request with isexpired set to 1. The JSON reply for request code 0 is turned
 * into Coupon rows, which are appended to that same list, and a handler message then makes the
 * adapter redraw. The list view's empty view shows while there are no rows.
 */
package cn.talnono.pc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.adapter.CourseCouponAdapter;
import com.prisavan.App;
import cn.talnono.R;
import com.prisavan.bean.Coupon;
import cn.talnono.main.BaseActivity;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 失效优惠券
 */
public class FailureCouponAct extends BaseActivity implements View.OnClickListener {
	/**
	 * The adapter and onJsonResult share this one list: replies append rows here and the adapter
	 * reads them. Nothing here clears it, so every parsed reply adds to the rows already shown.
	 */
	private ArrayList<Coupon> coupons = new ArrayList<Coupon>();
	private CourseCouponAdapter adapter;
	private ListView listView;
	private RelativeLayout emptyView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_discount_coupon);
		initViews();
		requestCoupons();
	}

	private void initViews() {
		((TextView)findViewById(R.id.title)).setText("失效优惠券");
		findViewById(R.id.title_bar_back_img).setOnClickListener(this);
		findViewById(R.id.failure_coupon_text).setVisibility(View.GONE);
		emptyView = (RelativeLayout) findViewById(R.id.no_relayout);
		listView = (ListView) findViewById(R.id.coupon_listview);
		adapter = new CourseCouponAdapter(appContext, coupons, false);
		listView.setAdapter(adapter);
		// While the adapter has no rows, ListView shows no_relayout in place of the list, so an
		// empty or failed reply leaves that view visible.
		listView.setEmptyView(emptyView);
	}

	private void requestCoupons() {
		ApiRequest req = new ApiRequest(HttpMethod.POST_FORM, "/mycoupon_v2");
		req.addParam("sessionid", App.getAccount(appContext).getSessionid(),
				ParamPosition.BODY, false);
		req.addParam("uid", App.getAccount(appContext).getUid(),
				ParamPosition.BODY, false);
		req.addParam("isexpired", "1", ParamPosition.BODY, false);
		// Code 0 comes back as the code argument of onJsonResult, which only parses replies
		// carrying it.
		requestApiWithCode(req, "api", 0);
	}

	@Override
	protected void onJsonResult(JSONObject json, int code) {
		// Replies with any other code are ignored: nothing is added and no redraw is sent.
		if (code == 0) {
			JSONArray jsonArray = json.optJSONArray("list");
			// A reply without "list" makes optJSONArray return null, and then no rows are added.
			if (jsonArray != null && jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsobJsonObject = jsonArray.optJSONObject(i);
					Coupon coupon = new Coupon();
					coupon.setCouponType(1);
					coupon.setCoupontype(jsobJsonObject
							.optString("coupontype"));
					coupon.setTitle(jsobJsonObject
							.optString("title"));
					coupon.setBanxing(jsobJsonObject
							.optString("banxing"));
					coupon.setCouponid(jsobJsonObject
							.optString("couponid"));
					coupon.setCourseid(jsobJsonObject
							.optString("courseid"));
					coupon.setNeedamount(jsobJsonObject
							.optString("needamount"));
					// optDouble gives NaN for a missing price, optString gives an empty string and
					// optInt gives 0 for missing keys.
					coupon.setPrice(jsobJsonObject
							.optDouble("price"));
					coupon.setStarttime(jsobJsonObject.optString("starttime"));
					coupon.setValidtime(jsobJsonObject.optString("validtime"));
					coupon.setState(jsobJsonObject.optInt("state"));
					coupons.add(coupon);
				}
			}
			// Sent even when no rows were added, so the redraw runs on the handler's thread rather
			// than inside this callback.
			handler.sendEmptyMessage(1);

		}
	}

	/**
	 * Created with no looper argument, so it is bound to the looper of the thread that constructs
	 * the activity; only message 1 is acted on.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				adapter.notifyDataSetChanged();
				break;

			}
			super.handleMessage(msg);
		};
	};

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.title_bar_back_img:
			finish();
			break;

		default:
			break;
		}
	}

}
