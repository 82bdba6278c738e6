/*
 * Shows the account's balance and coin values and the number of unexpired coupons, with links to
 * the coupon list, a charge screen and a card-opening screen. Balance and coin come from the
 * account object returned by App.getAccount, which is read again on every resume. The coupon count
 * comes from a mycoupon_v2 request; its reply (code 0) fills coupons and signals the handler to
 * update the label. The charge screen is started for a result, and RESULT_OK from it redisplays
 * the balance.
 */
package cn.talnono.pc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.prisavan.App;
import cn.talnono.R;
import cn.talnono.account.AccountChargeAct;
import com.prisavan.bean.Account;
import com.prisavan.bean.Coupon;
import cn.talnono.main.BaseActivity;
import cn.talnono.main.TitleBackFragment;
import cn.talnono.pay.CMBCCreditCardOpeningAct;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.AppUtils;

/**
 * 个人中心  我的钱包页
 */
public class MyWalletAct extends BaseActivity implements View.OnClickListener {
    private final int firstCode = 1;
    /**
     * Request code for the charge screen; onActivityResult matches it as the literal 2.
     */
    private final int chargeRequestCode = 2;
    private Account account;
    /**
     * Coupons parsed from the reply. The whole list is passed to CouponAct as an extra.
     */
    private ArrayList<Coupon> coupons = new ArrayList();
    /**
     * Shown in the coupon label. It comes from the reply's total field, not from counting the
     * list.
     */
    private int couponCount = 0;
    private TextView coinView;
    private TextView balanceView;
    private TextView couponView;
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Shows the count followed by the unit 张; for example, 3 becomes "3张".
                MyWalletAct.this.couponView.setText(String.format("%s", new Object[]{new StringBuilder(String.valueOf(MyWalletAct.this.couponCount)).append("张").toString()}));
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Called when the activity is first created.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_wallet);
        // The account must be loaded before refreshBalance, which reads it.
        this.account = App.getAccount((Context) this);
        initViews();
        refreshBalance();
        requestCoupons();
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        TitleBackFragment titleFragment = (TitleBackFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_title_act_my_wallet);
        if (titleFragment != null) {
            titleFragment.setTitle("我的账户");
            titleFragment.getRightText().setVisibility(View.GONE);
        }
        this.balanceView = (TextView) findViewById(R.id.tvBalance_act_my_wallet);
        this.coinView = (TextView) findViewById(R.id.tvCoin_act_my_wallet);
        this.couponView = (TextView) findViewById(R.id.much_discount_coupon);
        // The coupon count label also opens the coupon list.
        this.couponView.setOnClickListener(this);
        findViewById(R.id.tvCharge_act_my_wallet).setOnClickListener(this);
        findViewById(R.id.zhao_hang).setOnClickListener(this);
    }

    /** 设置账户余额显示 */
    private void refreshBalance() {
        // Balance and coin are both passed through Double.valueOf and formatted with two decimals.
        this.balanceView.setText(String.format("%s", new Object[]{AppUtils.format2Decimals(Double.valueOf(this.account.getBalance()))}));
        this.coinView.setText(String.format("%s", new Object[]{AppUtils.format2Decimals(Double.valueOf(this.account.getBkgold()))}));
    }

    /** 请求获得用户优惠券列表 */
    private void requestCoupons() {
        ApiRequest apiRequest = new ApiRequest(HttpMethod.POST_FORM, "/mycoupon_v2");
        apiRequest.addParam("sessionid", App.getAccount(this.appContext).getSessionid(), ParamPosition.BODY, false);
        apiRequest.addParam("uid", App.getAccount(this.appContext).getUid(), ParamPosition.BODY, false);
        // Only coupons with isexpired set to 0 are requested.
        apiRequest.addParam("isexpired", "0", ParamPosition.BODY, false);
        requestApiWithCode(apiRequest, "api", 0);
    }

    @Override
    protected void onJsonResult(JSONObject result, int code) {
        if (code == 0) {
            this.couponCount = result.optInt("total");
            JSONArray couponArray = result.optJSONArray("list");
            // optJSONArray returns null when "list" is absent, so length() is called only after
            // a null check.
            if (couponArray != null && couponArray.length() > 0) {
                for (int index = 0; index < couponArray.length(); index++) {
                    JSONObject item = couponArray.optJSONObject(index);
                    Coupon coupon = new Coupon();
                    coupon.setCouponType(0);
                    coupon.setCoupontype(item.optString("coupontype"));
                    coupon.setTitle(item.optString("title"));
                    coupon.setBanxing(item.optString("banxing"));
                    coupon.setCouponid(item.optString("couponid"));
                    coupon.setCourseid(item.optString("courseid"));
                    coupon.setNeedamount(item.optString("needamount"));
                    coupon.setPrice(item.optDouble("price"));
                    coupon.setStarttime(item.optString("starttime"));
                    coupon.setValidtime(item.optString("validtime"));
                    this.coupons.add(coupon);
                }
            }
            // The label is updated even when the list is empty, so a total of 0 shows as "0张".
            this.handler.sendEmptyMessage(1);
        }
    }

    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.much_discount_coupon:  //跳转到我的折扣券列表
                intent = new Intent(this.appContext, CouponAct.class);
                // The list is passed whole, as loaded by the time of the tap; if the reply has not
                // arrived yet, it is empty.
                intent.putExtra("coupons", this.coupons);
                startActivity(intent);
                return;
            case R.id.tvCharge_act_my_wallet:    //跳转到充值界面
                startActivityForResult(new Intent(this.appContext, AccountChargeAct.class), this.chargeRequestCode);
                return;
            case R.id.zhao_hang:
                startActivity(new Intent(this, CMBCCreditCardOpeningAct.class));
                return;
            default:
                return;
        }
    }

    public void onResume() {
        super.onResume();
        // The account is reread on every resume, so values changed elsewhere show up on return.
        // onResume also runs right after onCreate, so the first display sets these views twice.
        this.account = App.getAccount((Context) this);
        this.balanceView.setText(String.format("%s", new Object[]{AppUtils.format2Decimals(Double.valueOf(this.account.getBalance()))}));
        this.coinView.setText(String.format("%s", new Object[]{AppUtils.format2Decimals(Double.valueOf(this.account.getBkgold()))}));
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled or failed charge leaves the balance display as it
        // is.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Case 1 matches firstCode, which takes no action.
                case 1:
                    break;
                case 2:
                    refreshBalance();
                    break;
                default:
                    break;
            }
        }
    }
}
