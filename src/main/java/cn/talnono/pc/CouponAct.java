/*
 * Shows the user's coupons, either the list passed in the launching intent or, when none was
 * passed, a list fetched from the "/mycoupon_v2" API. onCreate reads the intent extras and wires
 * the views, then binds an adapter to the coupon list. On a fetch, the JSON result is parsed into
 * that same list and a handler message triggers the redraw. Tapping a row toggles a single
 * selection and writes the chosen index into BuyCourseActNew.selectedPosition.
 */
package cn.talnono.pc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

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
 * <p>Title:优惠券 </p>
 */
public class CouponAct extends BaseActivity implements View.OnClickListener {


    private ListView couponListView;
    private CourseCouponAdapter adapter;
    private ArrayList<Coupon> coupons;
    private RelativeLayout emptyView;
    /**
     * Passed to the adapter, and decides whether requestCoupons sends the order guid.
     */
    private boolean couponShow = false;
    private String orderGuid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_discount_coupon);
        loadIntent(getIntent());
        initViews();
        // A null list means the intent carried no coupons, so an empty list is created first,
        // giving onJsonResult somewhere to add parsed results.
        if (coupons == null) {
            coupons = new ArrayList<Coupon>();
            requestCoupons();
            adapter = new CourseCouponAdapter(appContext, coupons, couponShow);
            couponListView.setAdapter(adapter);
        } else {
            adapter = new CourseCouponAdapter(appContext, coupons, couponShow);
            couponListView.setAdapter(adapter);
        }
    }

    private void loadIntent(Intent intent) {
        // Unchecked cast; yields null when the "coupons" extra is absent, which sends onCreate
        // down the fetch path.
        coupons = (ArrayList<Coupon>) intent.getSerializableExtra("coupons");
        couponShow = intent.getBooleanExtra("couponshow", false);
        orderGuid = intent.getStringExtra("orderguid");
    }

    private void initViews() {
        findViewById(R.id.title_bar_back_img).setOnClickListener(this);
        findViewById(R.id.failure_coupon_text).setOnClickListener(this);
        emptyView = (RelativeLayout) findViewById(R.id.no_relayout);
        couponListView = (ListView) findViewById(R.id.coupon_listview);
        couponListView.setEmptyView(emptyView);
        couponListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Selection state kept by the listener itself, with -1 meaning no row is chosen; the
            // Coupon select flags are rebuilt from it on every tap.
            int selectedIndex = -1;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every flag is cleared first, so at most one coupon stays selected after any tap.
                for (Coupon coupon : coupons) {
                    coupon.setSelect(false);
                }

                if (selectedIndex == -1) {
                    coupons.get(position).setSelect(true);
                    selectedIndex = position;
                    BuyCourseActNew.selectedPosition = position;
                } else {
                    // Tapping the already selected row deselects it. For example, with five
                    // coupons, tapping row 2 twice leaves selectedPosition at 5, one past the last
                    // index, marking no coupon chosen.
                    if (selectedIndex == position) {
                        for (Coupon coupon : coupons) {
                            coupon.setSelect(false);
                        }
                        selectedIndex = -1;
                        BuyCourseActNew.selectedPosition = coupons.size();
                    } else if (selectedIndex != position) {
                        for (Coupon coupon : coupons) {
                            coupon.setSelect(false);
                        }
                        coupons.get(position).setSelect(true);
                        selectedIndex = position;
                        BuyCourseActNew.selectedPosition = position;
                    }
                }
                // Redraws rows so the changed select flags show.
                adapter.notifyDataSetChanged();
            }
        });


    }

    private void requestCoupons() {
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/mycoupon_v2");
        // Session id and uid come from the stored account; isexpired "0" is sent with every
        // request.
        request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY,false);
        request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY,false);
        request.addParam("isexpired", "0", ParamPosition.BODY,false);
        if (couponShow) request.addParam("orderguid", orderGuid, ParamPosition.BODY,false);
        requestApiWithCode(request, "api", 0);
    }

    @Override
    protected void onJsonResult(JSONObject json, int command) {
        // Command 0 matches the code passed to requestApiWithCode in requestCoupons.
        if (command == 0) {
            JSONArray array = json.optJSONArray("list");
            // A missing or empty "list" adds nothing, yet the refresh message is still sent below.
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.optJSONObject(i);
                    Coupon coupon = new Coupon();
                    // The int type 0 is set separately from the server's string "coupontype".
                    coupon.setCouponType(0);
                    coupon.setCoupontype(obj.optString("coupontype"));
                    coupon.setTitle(obj.optString("title"));
                    coupon.setBanxing(obj.optString("banxing"));
                    coupon.setCouponid(obj.optString("couponid"));
                    coupon.setCourseid(obj.optString("courseid"));
                    coupon.setNeedamount(obj.optString("needamount"));
                    // org.json's optDouble gives NaN when "price" is missing or not numeric.
                    coupon.setPrice(obj.optDouble("price"));
                    coupon.setStarttime(obj.optString("starttime"));
                    coupon.setValidtime(obj.optString("validtime"));
                    coupons.add(coupon);
                }
            }
            // The redraw goes through the handler rather than calling the adapter here directly.
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Created with the no-argument constructor while the activity is built, so messages run on
     * that thread's looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                adapter.notifyDataSetChanged();
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onClick(View v) {
        // Expired-coupon text opens FailureCouponAct; the back arrow closes this screen.
        switch (v.getId()) {
            case R.id.failure_coupon_text:
                startActivity(new Intent(this, FailureCouponAct.class));
                break;

            case R.id.title_bar_back_img:
                finish();
                break;
        }
    }
}
