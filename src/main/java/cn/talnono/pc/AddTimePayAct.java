/*
 * Confirms an order that adds study hours to a course and submits it with optional balance and
 * gold-coin deductions. loadOrderInfo reads the order and course from the launching intent and
 * fills the screen. Each toggle change calls refreshPayAmount, which recomputes balanceUsed,
 * coinUsed and discount from the account. The pay button sends those fields to /checkorder_v2.1,
 * and a successful reply reaches onMessage through messageHandler as message what 1. The reply's
 * step value either ends the screen with RESULT_OK after a dialog, or hands the remaining amount
 * to PalyAct, whose result also finishes this screen.
 */
package cn.talnono.pc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import cn.talnono.R;
import com.prisavan.bean.Account;
import com.prisavan.bean.UpdateCourse;
import cn.talnono.main.BaseActivity;
import cn.talnono.main.MainAct;
import cn.talnono.main.TitleBackFragment;
import cn.talnono.view.BaseDialog;
import app.ui.CustomToast;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;

import org.json.JSONObject;

import app.util.AppUtils;
import app.net.CloudApiClient;

public class AddTimePayAct extends BaseActivity implements View.OnClickListener {

    private TextView tvOrderId; // 订单号
    private TextView tvPrice; // 课程价格
    private TextView tvTime; // 下单时间
    private TextView tvCoupon; // 使用优惠券
    private TextView tvCoin,tvUseCoin; // 可用金币
    private TextView tvBalance,tvUseBalance; // 可用余额
    private TextView tvPayment; // 支付金额

    private CheckBox coinToggle; // 使用金币开关
    private CheckBox balanceToggle; // 使用余额开关
    private Button payButton; // 支付按钮

    private Account account; // 用户信息

    private String orderId; // 增加时长订单id
    private String orderGuid; // 增加时长订单guid
    private double orderPrice; // 订单价格
    /**
     * Gold coins are subtracted one for one from yuan amounts in refreshPayAmount, and the count
     * is reread from the account on every recompute.
     */
    private int    coinBalance; // 可用金币余额
    private double balance; // 可用余额
    /**
     * Set by refreshPayAmount and sent as bkgold in submitOrder.
     */
    private Double coinUsed; // 使用金币数量
    /**
     * Kept as text from String.valueOf, then parsed and reformatted to two decimals in
     * submitOrder.
     */
    private String balanceUsed; // 使用余额数量
    /**
     * Holds the amount still to pay after deductions. refreshPayAmount starts it at orderPrice
     * minus amountDue, and submitOrder sends it as amountdue.
     */
    private double discount; // 应付金额
    /**
     * Subtracted from orderPrice before balance and coins are applied.
     */
    private double amountDue; // 优惠抵扣

    private UpdateCourse course; // 购买课程信息
    private int pendingCount = 0;

    // 是否单独购买
    private boolean singleBuy = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.registerActivity(this);
        setContentView(R.layout.act_buy_addtime);

        // Fetched once. refreshPayAmount rereads its balance and coin getters on every recompute,
        // so repeated toggling never compounds deductions.
        account = App.getAccount(appContext);

        initViews();
        loadOrderInfo();
    }

    private void initViews(){
        /********************顶部标题栏********************/
        TitleBackFragment titleBackFragment = (TitleBackFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_title_act_buy_course);
        //设置标题栏
        if (titleBackFragment != null) {
            titleBackFragment.setTitle("确认订单");
        }

        /********************订单体********************/
        tvOrderId = (TextView) findViewById(R.id.tvOrderId_act_buy_course);
        tvPrice = (TextView) findViewById(R.id.tvPrice_act_buy_course);
        tvTime = (TextView) findViewById(R.id.tvTime_item_order_classes);
        tvCoupon = (TextView) findViewById(R.id.tvCoupon_act_buy_course);
        // The coupon row is disabled, and submitOrder sends an empty couponid.
        tvCoupon.setEnabled(false);
        tvCoin = (TextView) findViewById(R.id.tvCoin_act_buy_course);
        tvUseCoin = (TextView) findViewById(R.id.tvUseCoin_act_buy_course);
        tvBalance = (TextView) findViewById(R.id.tvBalance_act_buy_course);
        tvUseBalance = (TextView) findViewById(R.id.tvUseBalance_act_buy_course);
        tvPayment = (TextView) findViewById(R.id.tvPayment_act_buy_course);

        /********************使用金币或者余额********************/
        // 金币使用开关
        coinToggle = (CheckBox) findViewById(R.id.toggleCoin_act_buy_course);
        // Both toggles recompute on every change. Balance is applied before coins in
        // refreshPayAmount, so coins only cover what the balance leaves unpaid.
        coinToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                refreshPayAmount();
            }
        });
        // 余额使用开关
        balanceToggle = (CheckBox) findViewById(R.id.toggleBalance_act_buy_course);
        balanceToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                refreshPayAmount();
            }
        });
        payButton = (Button) findViewById(R.id.btnPay_act_buy_course);
        payButton.setOnClickListener(this);
    }

    /**
     * Recomputes all deductions from scratch in a fixed order: balance, then coins. Example:
     * orderPrice 50, balance 30, 15 coins, both boxes on. Balance covers 30 and leaves 20; coins
     * cover 15 and leave 5. The result is balanceUsed "30.0", coinUsed 15.0 and a payable line
     * showing 5.00.
     */
    private void refreshPayAmount(){
        discount = orderPrice - amountDue;
        // A negative remainder is clamped, so the deductions and the amount sent never start below
        // 0.
        if(discount < 0){
            discount = 0;
        }
        // Rereading the account balance here discards the remainder computed by the previous call.
        balance = account.getBalance(); // 当前余额

        // Balance is used only while something is still owed. With nothing owed, balanceUsed
        // becomes "0".
        if(discount > 0 && balanceToggle.isChecked()){
            String tip, useBalance;
            // Equal amounts take this branch, so a balance of 20 against 20 owed leaves 0 balance
            // and 0 to pay.
            if(discount <= balance){ // 余额能够抵扣所需付的钱
                balanceUsed = String.valueOf(discount);
                useBalance = String.format("-%s元", AppUtils.format2Decimals(discount));
                balance = balance - discount; // 余额还剩下多少
                discount = 0; // 所需付的钱全部被余额抵扣 0元
                tip = getString(R.string.can_use_balance_str, AppUtils.format2Decimals(balance));
            }else{ //余额不能抵扣所有所需付的钱
                balanceUsed = String.valueOf(balance);
                discount = discount - balance; // 抵扣后，还剩下discount元需要付款
                // 因为全部余额都抵扣还欠discount元
                useBalance = String.format("-%s元",AppUtils.format2Decimals(balance));
                tip = getString(R.string.can_use_balance_str, "0");
            }
            tvUseBalance.setText(useBalance);
            tvBalance.setText(tip);
        }else{
            // 抵扣0元
            balanceUsed = "0";
            tvUseBalance.setText("");
            tvBalance.setText(getString(R.string.can_use_balance_str, AppUtils.format2Decimals(balance)));
        }

        coinBalance = account.getBkgold(); // 当前金币
        // Unlike the balance step, this branch runs even when nothing is owed. In that case 0 <=
        // coinBalance picks the first branch and coinUsed becomes 0.
        if(coinToggle.isChecked()){
            String tip,useCoin;
            if(discount <= coinBalance){ // 金币可以抵扣完所有所需付的钱
                coinUsed = discount;
                useCoin = String.format("-%s元", AppUtils.format2Decimals(discount));
                // The cast truncates: 15 coins against 2.5 owed gives (int) 12.5 = 12 as the
                // remaining count shown.
                coinBalance = (int) (coinBalance - discount); // 金币还剩下多少
                tip = getString(R.string.can_use_coin_str, String.valueOf(coinBalance));
                discount = 0;
            }else{ // 金币无法抵扣完所有所需付的钱
                coinUsed = Double.valueOf(coinBalance);
                discount = discount - Double.valueOf(coinBalance);
                // The whole coin count is an int here, so it is shown without the two-decimal
                // formatting.
                useCoin = String.format("-%s元", coinBalance);
                tip = getString(R.string.can_use_coin_str, "0");
                coinBalance = 0; // 全部可用金币已使用
            }
            tvUseCoin.setText(useCoin);
            tvCoin.setText(tip);
        }else{
            coinUsed = 0.00;
            tvUseCoin.setText("");
            tvCoin.setText(getString(R.string.can_use_coin_str, String.valueOf(coinBalance)));
        }

        SpannableString payString = new SpannableString("应付金额： ¥" + AppUtils.format2Decimals(discount)) ;
        // Index 6 is the ¥ sign in this label, so the span enlarges the currency sign and the
        // amount by 1.6 times.
        payString.setSpan(new RelativeSizeSpan(1.6f), 6, payString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tvPayment.setText(payString);
    }

    /**
     * The course extra is dereferenced without a null check, so it must be present. A missing
     * orderprice defaults to 0.
     */
    private void loadOrderInfo(){
        orderGuid = getIntent().getStringExtra("orderguid");
        orderId = getIntent().getStringExtra("orderid");
        orderPrice = getIntent().getDoubleExtra("orderprice", 0);
        course = (UpdateCourse) getIntent().getSerializableExtra("course");

        tvOrderId.setText(String.format("订单编号：%s", orderId));
        ((TextView) findViewById(R.id.tvCourseName_act_buy_course)).setText(course.getCoursename());

        // 课程类型的字体颜色和默认不一致
        SpannableString span = new SpannableString(course.getCoursetype() + "  增加"+course.getUpdatetitle()+"学时");
        // Only the first getCoursetype().length() characters, the course type, take the highlight
        // colour.
        span.setSpan(new ForegroundColorSpan(appContext.getResources().getColor(R.color.g3880e6)), 0,course.getCoursetype().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ((TextView) findViewById(R.id.tvAddTime_act_buy_course)).setText(span);


        // Shows the course's own price string, not orderPrice, which is the value that drives the
        // deductions.
        tvPrice.setText(Html.fromHtml(String.format("¥%s元", course.getPrice())));
        tvTime.setText(AppUtils.formatNow("yyyy/MM/dd HH:mm:ss"));
        tvCoin.setText(getString(R.string.can_use_coin_str, String.valueOf(account.getBkgold())));
        // This first text uses the raw double, and refreshPayAmount later replaces it with the
        // two-decimal form.
        tvBalance.setText(getString(R.string.can_use_balance_str, String.valueOf(account.getBalance())));

        // discount is still 0 at this point, so the label first reads 0.00 until a recompute runs.
        SpannableString payString = new SpannableString("应付金额： ¥" + AppUtils.format2Decimals(discount)) ;
        payString.setSpan(new RelativeSizeSpan(1.6f), 6, payString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tvPayment.setText(payString);
        // Checking the balance box last fires its listener when the state changes, which runs
        // refreshPayAmount with the balance applied. Every field that method reads has been set by
        // this point.
        balanceToggle.setChecked(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnPay_act_buy_course:
                submitOrder();
        }
    }

    /**
     * Sends the amounts from the latest refreshPayAmount, so the server receives the deductions
     * the screen shows. Each callback path dismisses the loading indicator shown first.
     */
    private void submitOrder(){
        showLoading(false);
        try {
            JSONObject object = new JSONObject();
            object.put("sessionid", App.getAccount(appContext).getSessionid());
            object.put("uid", App.getAccount(appContext).getUid());
            object.put("orderguid", orderGuid);
            object.put("orderid", orderId);
            // totalprice is the undiscounted order price as text. balance and amountdue go as
            // two-decimal strings, and bkgold as the numeric coin amount.
            object.put("totalprice", orderPrice + "");
            object.put("bkgold", coinUsed);
            object.put("balance", AppUtils.format2Decimals(Double.parseDouble(balanceUsed)));
            object.put("amountdue", AppUtils.format2Decimals(discount));
            object.put("couponid", "");

            // The JSON is sent as the raw body bytes of a POST_BODY request.
            ApiRequest request = new ApiRequest(HttpMethod.POST_BODY, "/checkorder_v2.1", object.toString().getBytes());
            CloudApiClient.getInstance().sendRequest(request, new ApiCallback() {
                @Override
                public void onFailure(ApiRequest request, Exception e) {
                    dismissLoading();
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CustomToast.makeText(appContext,R.string.network_error, Toast.LENGTH_SHORT).show();
                        }
                    });
                    e.printStackTrace();
                }

                @Override
                public void onResponse(ApiRequest request, ApiResponse response) {
                    try {
                        String content = CloudApiClient.readResponse(response,request);
                        JSONObject object = new JSONObject(content);
                        // optInt returns 0 when errcode is absent, so a reply without it takes the
                        // success path.
                        final int errCode = object.optInt("errcode");
                        final String errMsg = object.optString("errmsg");

                        if (errCode == 0) {
                            // The parsed reply is handed to onMessage as message what 1 for step
                            // handling.
                            messageHandler.obtainMessage(1, object).sendToTarget();
                        } else {
                            messageHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showMessage(errMsg);
                                }
                            });
                        }
                        // If parsing throws, the catch below dismisses the loading indicator instead.
                        dismissLoading();
                    } catch (Exception e) {
                        dismissLoading();
                        messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                CustomToast.makeText(appContext,R.string.network_error, Toast.LENGTH_SHORT).show();
                            }
                        });
                        e.printStackTrace();
                    }
                }
            });
        }catch(Exception exception){
            // A JSONException while building the body ends here, before any request is sent.
            exception.printStackTrace();
        }
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        if (msg.what == 1) {
            JSONObject object = (JSONObject) msg.obj;
            String str = object.optString("step");
            if ("课程加时成功！".equals(str)) {
                showConfirmDialog("课程加时成功，请点击课程刷新", new BaseDialog.ButtonCallback() {
                    @Override
                    public void onButtonClick(int which, View view) {
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                });
                recordPurchaseTime();
            } else if ("zhifu".equals(str)) {
                Intent payIntent = new Intent(appContext, PalyAct.class);
                payIntent.putExtra("orderid", orderId);
                payIntent.putExtra("orderguid", orderGuid);
                // Passes the remaining amount after deductions as a two-decimal string, not the
                // order total.
                payIntent.putExtra("orderprice", AppUtils.format2Decimals(discount));
                payIntent.putExtra("isSingleBuy",singleBuy);
                // Request code 3 is matched in onActivityResult, which finishes this screen
                // whatever the result code.
                startActivityForResult(payIntent, 3);
            } else if ("donothing".equals(str)) {
                showConfirmDialog("购买成功，请到班级页面学习", new BaseDialog.ButtonCallback() {
                    @Override
                    public void onButtonClick(int which, View view) {
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                });
                recordPurchaseTime();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Codes 3 and 5 are handled the same way. Any resultCode finishes this screen, and
        // RESULT_OK with the exam is set only when MainAct.currentExam is non-null; otherwise no
        // result is set.
        if (requestCode == 3) {
            if(MainAct.currentExam != null){
                Intent intent = new Intent();
                intent.putExtra("exam", MainAct.currentExam);
                setResult(Activity.RESULT_OK, intent);
            }
            finish();
        }else if(requestCode == 5){
            if(MainAct.currentExam != null){
                Intent intent = new Intent();
                intent.putExtra("exam", MainAct.currentExam);
                setResult(Activity.RESULT_OK, intent);
            }
            finish();
        }
    }
    /**
     * Stores the current time in milliseconds under mycourse, in a per-user preferences file named
     * user_ plus the uid. commit writes synchronously.
     */
    private void recordPurchaseTime() {
        SharedPreferences sp = getSharedPreferences("user_" + App.getAccount((Context) AddTimePayAct.this).getUid(), Context.MODE_PRIVATE);
        sp.edit().putLong("mycourse", System.currentTimeMillis()).commit();
    }
}
