/*
 * Runs the order confirmation screen for buying one commodity: it creates a course order, shows
 * its details and a ten-minute countdown, lets the user pick a coupon and a payment method, and
 * then pays through Alipay, WeChat or the account balance. On start a chain of POST requests runs
 * in a fixed order, and each request is started only from the previous one's success callback. The
 * chain is buycourse (sets orderGuid, orderId and totalPrice), then getOrderDetail (payAmount and
 * courseId), then myBalance (balance), then the two coupon lists, which are merged before a
 * default coupon is applied. Paying first asks the server to check the order, and the step it
 * returns decides whether to finish at once or to create a payment order and hand it to Alipay or
 * WeChat. Both payment channels end in navigateToCourse, which opens ZyAddTeachActivity with a
 * success flag, and the countdown and the Alipay result share one Handler, told apart by message
 * codes 5 and 0.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnono.R;

import com.alipay.sdk.app.PayTask;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.bean.BangKaoCoupon;
import com.prisavan.bean.OrderDetail;
import com.prisavan.bean.OrderInfoBean;
import app.util.PayResult;
import com.prisavan.bean.WXPayResult;
import com.prisavan.bean.YTKCoupon;
import com.prisavan.fragments.CommodityIntroductionFragment;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.CustomToast;
import app.util.AppUtils;
import app.util.VolleyHttpUtil;
import app.util.WxFunctionUtil;

/**
 * Acts as the click listener for the coupon row, the four payment rows and the pay button, and
 * dispatches on the view id.
 */
public class SureOrderNewActivity extends BaseApiActivity implements View.OnClickListener {

    public TextView minutesView;
    public TextView secondsView;
    public TextView millisecondView;
    public TextView commodityTitleView;
    public View couponBox;
    public TextView couponPriceView;
    public View alipayBox;
    public CheckBox alipayCb;
    public View weixinBox;
    public CheckBox weixinCb;
    public View creditCardBox;
    public CheckBox creditCardCb;
    public View balanceBox;
    public CheckBox balanceCb;
    /**
     * Holds whichever payment checkbox is currently checked, so that a new choice can uncheck it;
     * initViews starts it at alipayCb.
     */
    public CheckBox selectedPayCb;

    /**
     * Payment method chosen in the UI, coded 0 Alipay, 1 WeChat, 3 credit card and 4 balance; it
     * starts at 0 to match the Alipay box that initViews checks.
     */
    public int selectedPayType = 0;

    public String commodityId;
    /**
     * Read from the launching intent and sent once as totalprice when the course order is created;
     * later prices come from the server instead.
     */
    public String commodityPrice;
    /**
     * orderGuid and orderId come from the buycourse response and identify the order in every later
     * request.
     */
    public String orderGuid;
    public String orderId;
    public String courseId;
    /**
     * Server order price before any coupon; every coupon calculation starts from this value, so
     * applying a new coupon never stacks on an earlier discount.
     */
    public String totalPrice;
    /**
     * Amount actually charged after the chosen coupon, kept as a decimal string; it is first set
     * from the order detail and rewritten each time a coupon is applied or cleared.
     */
    public String payAmount;

    /**
     * Stays null until the myBalance request succeeds; refreshBalanceText unboxes it, so that
     * method may only run after balance is loaded.
     */
    public Double balance;

    public TextView surePriceView;
    public TextView balanceView;
    public TextView balanceTitleView;
    public TextView payButtonView;

    /**
     * onActivityResult reads a coupon back only when it sees request code 0 and result code 1 from
     * these two fields.
     */
    public int couponRequestCode = 0;
    public static int couponResultCode = 1;
    /**
     * Set by loadBangKaoCoupons and set back to null as soon as its coupons are merged into
     * ytkCouponList, so the later coupon paths take the YTK branch.
     */
    public BangKaoCoupon bangKaoCouponList;
    public YTKCoupon ytkCouponList;
    public YTKCoupon.Coupon selectedYtkCoupon;
    public BangKaoCoupon.Coupon selectedBangKaoCoupon;

    // 总毫秒数
    public Integer countdownMillis = 600000;
    // 倒计时及支付宝支付结果
    public Handler countdownHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Message 0 carries the Alipay result map posted from the background payment thread,
            // and message 5 is a countdown tick; handling both here runs the navigation and view
            // updates on the thread that created the activity, which owns this handler.
            switch (msg.what) {
                case 0: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        navigateToCourse(true);
                    } else {
                        // Any other status, including a missing one, takes the failure path.
                        navigateToCourse(false);
                    }
                    break;
                }
                // The next tick is queued before the update, so when updateCountdown reaches zero
                // its removeMessages(5) cancels that queued tick and the loop stops. The display
                // subtracts 10 ms per tick regardless of how late a tick is actually delivered.
                case 5:
                    // 倒计时
                    countdownHandler.sendEmptyMessageDelayed(5, 10);
                    // 更新ui
                    updateCountdown();
                    // Decrementing after the update means the first tick shows the full 10:00:00,
                    // and the tick that reaches 0 is displayed by the following one, which stops
                    // the loop.
                    countdownMillis -= 10;
                    break;

                default:
                    break;
            }
            // Returning false lets the Handler go on to its own handleMessage, which this plain
            // Handler leaves empty.
            return false;
        }
    });
    /**
     * wxApi and payReq are rebuilt for each WeChat payment in requestWxPay.
     */
    public IWXAPI wxApi;
    public PayReq payReq;
    /**
     * Copy of selectedPayType taken when pay runs; createPayOrder and its response read this copy,
     * so changing the selected row while a request is in flight does not change how that request
     * is handled.
     */
    public int payType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sure_order_new);
        // 初始化视图
        initViews();
        // 创建订单，获取订单信息
        if (getIntent() != null) {
            // Without these extras both values are null and are still sent to buycourse; the
            // screen has no order data until that request answers.
            commodityId = getIntent().getStringExtra("commodityId");
            commodityPrice = getIntent().getStringExtra("commodityPrice");
            // 生成课程订单
            buyCourseOrder(commodityId, commodityPrice);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 微信支付
        int payResp = intent.getIntExtra("payresp", -1);
        // Only three codes are acted on: 40055 takes the success path, while 40056 and 40057 take
        // the failure path; a missing extra reads as -1 and, like every other value, is ignored.
        if (payResp == 40055
                || payResp == 40056
                || payResp == 40057) {
            if (payResp == 40055) {
                navigateToCourse(true);
            } else {
                navigateToCourse(false);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every pending message, both countdown ticks and any undelivered
        // Alipay result, so neither is handled after the activity is destroyed.
        if (countdownHandler != null) {
            // 删除callback和message
            countdownHandler.removeCallbacksAndMessages(null);
        }
    }

    public final void navigateToCourse(boolean isOk) {
        // Both branches send the same extras except isOk. Only success finishes this activity, so
        // after a failure it stays on the back stack with its order data and the user can return
        // to it.
        if (isOk) {
            Intent intent = new Intent(this, ZyAddTeachActivity.class);
            intent.putExtra("courseId", courseId);
            intent.putExtra("accountRecharge", false);
            intent.putExtra("isOk", true);
            intent.putExtra("isBuyCommodity", true);
            intent.putExtra("isNewSureOrder", true);
            startActivity(intent);// 支付成功
            SureOrderNewActivity.this.finish();
        } else {
            Intent intent = new Intent(this, ZyAddTeachActivity.class);
            intent.putExtra("courseId", courseId);
            intent.putExtra("accountRecharge", false);
            intent.putExtra("isOk", false);
            intent.putExtra("isBuyCommodity", true);
            intent.putExtra("isNewSureOrder", true);
            startActivity(intent);// 支付失败
        }

    }

    /**
     * 初始化视图
     */
    public final void initViews() {
        // Must run after setContentView, because every lookup here reads the
        // activity_sure_order_new layout.
        minutesView = (TextView) findViewById(R.id.minutes);
        secondsView = (TextView) findViewById(R.id.seconds);
        millisecondView = (TextView) findViewById(R.id.millisecond);
        commodityTitleView = (TextView) findViewById(R.id.commodity_title);
        surePriceView = (TextView) findViewById(R.id.sure_price);
        couponPriceView = (TextView) findViewById(R.id.coupon_price);
        couponBox = findViewById(R.id.coupon_box);
        couponBox.setOnClickListener(this);
        findViewById(R.id.back_btn).setOnClickListener(v -> goBack());

        alipayBox = findViewById(R.id.pay_alipay_box);
        alipayCb = (CheckBox) findViewById(R.id.pay_alipay_cb);
        alipayBox.setOnClickListener(this);
        // Alipay is checked and recorded as selectedPayCb so that the single-choice logic in
        // onClick starts from a state that matches selectedPayType 0.
        alipayCb.setChecked(true);
        selectedPayCb = alipayCb;

        weixinBox = findViewById(R.id.pay_weicat_box);
        weixinCb = (CheckBox) findViewById(R.id.pay_weicat_cb);
        weixinBox.setOnClickListener(this);

        creditCardBox = findViewById(R.id.pay_creditcard_box);
        creditCardCb = (CheckBox) findViewById(R.id.pay_creditcard_cb);
        creditCardBox.setOnClickListener(this);

        balanceBox = findViewById(R.id.pay_balance_box);
        balanceCb = (CheckBox) findViewById(R.id.pay_balance_cb);
        balanceBox.setOnClickListener(this);

        surePriceView = (TextView) findViewById(R.id.sure_price);
        balanceView = (TextView) findViewById(R.id.balance);
        balanceTitleView = (TextView) findViewById(R.id.balance_title);
        payButtonView = (TextView) findViewById(R.id.pay_btn);
        payButtonView.setOnClickListener(this);

        // The WeChat row and its divider are only ever made visible, here, when
        // WxFunctionUtil.isFunctionDisabled(1) is false; otherwise they keep the visibility given
        // by the layout.
        if (!WxFunctionUtil.isFunctionDisabled(1)) {
            weixinBox.setVisibility(View.VISIBLE);
            findViewById(R.id.wx_line).setVisibility(View.VISIBLE);
        }

        // Posts the first tick at once; from then on each tick queues the next one 10 ms later.
        countdownHandler.sendEmptyMessageDelayed(5, 0);
    }

    private void goBack(){
        finish();
    }

    /**
     * 点击
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.coupon_box:
                // 选择优惠券
                openCouponList();
                break;

            case R.id.pay_alipay_box:
                // 支付宝支付
                if (selectedPayCb != alipayCb) {
                    if (selectedPayCb != null) {
                        selectedPayCb.setChecked(false);
                    }
                    alipayCb.setChecked(true);
                    selectedPayCb = alipayCb;
                    selectedPayType = 0;
                }
                break;

            case R.id.pay_weicat_box:
                // 微信支付
                if (selectedPayCb != weixinCb) {
                    if (selectedPayCb != null) {
                        selectedPayCb.setChecked(false);
                    }
                    weixinCb.setChecked(true);
                    selectedPayCb = weixinCb;
                    selectedPayType = 1;
                }
                break;

            case R.id.pay_creditcard_box:
                // 信用卡
                if (selectedPayCb != creditCardCb) {
                    if (selectedPayCb != null) {
                        selectedPayCb.setChecked(false);
                    }
                    creditCardCb.setChecked(true);
                    selectedPayCb = creditCardCb;
                    selectedPayType = 3;
                }
                break;

            case R.id.pay_balance_box:
                // 余额支付
                if (selectedPayCb != balanceCb) {
                    if (selectedPayCb != null) {
                        selectedPayCb.setChecked(false);
                    }
                    balanceCb.setChecked(true);
                    selectedPayCb = balanceCb;

                    // Balance is the only type that shows a confirmation dialog before any request
                    // is sent.
                    selectedPayType = 4;
                }
                break;

            case R.id.pay_btn:
                // 支付
                pay(selectedPayType);
                break;

            default:
                break;
        }
    }

    /**
     * 更新倒计时
     */
    public final void updateCountdown() {
        // Example: 123450 ms gives 2 minutes, 3 seconds and 450 ms, displayed as 02, 03 and 45,
        // because the last field shows hundredths of a second.
        Integer minutes = countdownMillis / 1000 / 60;
        Integer seconds = (countdownMillis / 1000) % 60;
        Integer millisecond = countdownMillis % 1000;

        // True only when minutes and seconds are 0 and fewer than 10 ms remain; counting down by
        // 10 from 600000 lands exactly on 0, at which point the queued tick is removed and the
        // display is pinned at 00:00:00.
        if (String.format("%02d", minutes).equals("00") && String.format("%02d", seconds).equals("00") && String.format("%02d", millisecond / 10).equals("00")) {
            countdownHandler.removeMessages(5);
            minutesView.setText("00");
            secondsView.setText("00");
            millisecondView.setText("00");
        } else {
            minutesView.setText(String.format("%02d", minutes));
            secondsView.setText(String.format("%02d", seconds));
            millisecondView.setText(String.format("%02d", millisecond / 10));
        }
    }

    /**
     * 调支付宝
     *
     * @param orderinfo
     */
    private void payAlipay(final String orderinfo) {
        // payV2 blocks until the Alipay flow returns, so this method has to run off the main
        // thread; payAlipayAsync calls it on a new thread, and the result comes back through
        // countdownHandler as message 0.
        PayTask alipay = new PayTask(SureOrderNewActivity.this);
        Map<String, String> payResult = alipay.payV2(orderinfo, true);
        Message msg = new Message();
        msg.what = 0;
        msg.obj = payResult;
        countdownHandler.sendMessage(msg);
    }

    /**
     * 支付
     * 0:支付宝 1:微信 3:信用卡 4:余额支付
     */
    public void pay(int type) {
        payType = type;
        // Balance payment waits for the user to confirm in showPayConfirm; every other type goes
        // straight to the server check with useBalance false.
        if (type == 4) {// 余额支付
            showPayConfirm();
        } else {
            String couponId = null;
            String couponType = null;
            // Only a YTK coupon is sent. Platform coupons reach this point already converted into
            // YTK coupons by loadBangKaoCoupons and carry cType "0". The amount sent is payAmount,
            // which already includes the coupon.
            if (selectedYtkCoupon != null) {
                couponId = selectedYtkCoupon.getCouponId();
                couponType = selectedYtkCoupon.getcType();
            }
            // 校验订单是否可支付
            checkOrder(orderGuid, orderId, totalPrice, couponId, payAmount, couponType,false);
        }
    }

    /**
     * 打开优惠券列表
     */
    public void openCouponList() {
        // Returns without opening the picker when the active list is empty. The platform list is
        // checked while it is set, otherwise the YTK list is, so the coupon requests must have
        // finished first.
        if (bangKaoCouponList != null) {
            if (bangKaoCouponList.getList() == null || bangKaoCouponList.getList().size() <= 0) {
                return;
            }
        } else if (ytkCouponList.getCouponList() == null || ytkCouponList.getCouponList().size() <= 0) {
            return;
        }

        // The branch decides which list and which current selection go to SelectCouponActivity, so
        // the picker can mark the coupon already applied.
        Intent intent = new Intent(this, SelectCouponActivity.class);
        if (bangKaoCouponList != null) {
            intent.putExtra("couponType", "bangkao");
            intent.putExtra("bangKaoCoupon", bangKaoCouponList);
            intent.putExtra("selectCoupon", selectedBangKaoCoupon);
        } else {
            intent.putExtra("coupon", "ytk");
            intent.putExtra("YTKCoupon", ytkCouponList);
            intent.putExtra("selectYtkCoupon", selectedYtkCoupon);
        }

        // The picker's answer returns through onActivityResult, which calls applyYtkCoupon or
        // applyBangKaoCoupon.
        startActivityForResult(intent, couponRequestCode);
    }

    /**
     * 优惠券设置
     */
    public final void applyYtkCoupon() {
        if (selectedYtkCoupon != null) {
            // 折扣
            if ("1".equals(selectedYtkCoupon.getCouponType())) {
                // 优惠券比例优惠
                double discount_price = Double.valueOf(totalPrice) * Double.valueOf(selectedYtkCoupon.getDiscountMoney());
                // Ratio coupon: discountMoney is the share of the price that is paid. With
                // totalPrice 100 and 0.8, discount_price is 80 and becomes payAmount, while the
                // coupon row shows the 20 saved. No minimum-spend check is made here; only the
                // default selection in loadBangKaoCoupons applies one.
                double payAmountValue = Double.valueOf(totalPrice) - discount_price;
                payAmount = AppUtils.format2Decimals(discount_price);
                refreshBalanceText();
                couponPriceView.setText(AppUtils.format2Decimals(payAmountValue));
            } else {
                // Fixed-amount coupon: with totalPrice 100 and 15 off, payAmount becomes 85.00 and
                // the coupon row shows 15.00. A coupon worth more than the price is rejected with
                // a toast, cleared, and the full price is restored.
                if (Double.valueOf(totalPrice) >= Double.valueOf(selectedYtkCoupon.getDiscountMoney())) {
                    // 优惠
                    payAmount = AppUtils.format2Decimals(Double.valueOf(totalPrice) - Double.valueOf(selectedYtkCoupon.getDiscountMoney()));
                    refreshBalanceText();
                    couponPriceView.setText(AppUtils.format2Decimals(Double.valueOf(selectedYtkCoupon.getDiscountMoney())));
                } else {
                    CustomToast.makeToast(SureOrderNewActivity.this, "购买金额小于优惠金额", Toast.LENGTH_SHORT).show();
                    selectedYtkCoupon = null;
                    payAmount = totalPrice;
                    refreshBalanceText();
                    setCouponBoxVisible(ytkCouponList.getCount());
                }
            }
        } else {
            // Also reached when the default search in loadBangKaoCoupons found no coupon that
            // saves anything: the full price is charged and the coupon row shows 0.
            setCouponBoxVisible(ytkCouponList.getCount());
            payAmount = totalPrice;
            refreshBalanceText();
            couponPriceView.setText("0");
        }
    }

    /**
     * 使用所选优惠券
     */
    public final void applyBangKaoCoupon() {
        if (selectedBangKaoCoupon != null) {
            // 全站折扣
            if ("allcategorydiscount".equals(selectedBangKaoCoupon.getCoupontype())) {
                // 优惠券比例优惠
                double discount_price = Double.valueOf(totalPrice) * selectedBangKaoCoupon.getPrice();
                // Same ratio rule as applyYtkCoupon, with the ratio taken from the numeric
                // getPrice: totalPrice 100 and price 0.8 give payAmount 80.00 and a shown saving
                // of 20.00.
                double payAmountValue = Double.valueOf(totalPrice) - discount_price;
                payAmount = AppUtils.format2Decimals(discount_price);
                refreshBalanceText();
                couponPriceView.setText(AppUtils.format2Decimals(payAmountValue));
            } else {
                // The minimum-spend check compares the current payAmount with needamount. If it is
                // met, payAmount becomes totalPrice minus price, for example 100 - 10 = 90.00; if
                // not, the full price is restored and the coupon row keeps its previous text.
                if (Double.valueOf(payAmount) >= Double.valueOf(selectedBangKaoCoupon.getNeedamount())) {
                    // 优惠
                    payAmount = AppUtils.format2Decimals(Double.valueOf(totalPrice) - selectedBangKaoCoupon.getPrice());
                    refreshBalanceText();
                    couponPriceView.setText(AppUtils.format2Decimals(Double.valueOf(selectedBangKaoCoupon.getPrice())));
                } else {
                    payAmount = totalPrice;
                    refreshBalanceText();
                    setCouponBoxVisible(bangKaoCouponList.getTotal());
                }
            }
        } else {
            setCouponBoxVisible(bangKaoCouponList.getTotal());
            payAmount = totalPrice;
            refreshBalanceText();
        }
    }

    /**
     * 显示选择优惠券
     *
     * @param couponTotal
     */
    public void setCouponBoxVisible(int couponTotal) {
        // A count of 0 hides the coupon row; any other count shows it.
        if (couponTotal == 0) {
            couponBox.setVisibility(View.GONE);
        } else {
            couponBox.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 刷新余额
     */
    public void refreshBalanceText() {
        // Example: with balance 30 and payAmount 85, the view shows 30.00 and asks for 55.00 more;
        // any payAmount at or below 30 shows the "enough balance" text. Both balance and a
        // parsable payAmount must already be set.
        balanceView.setText(AppUtils.format2Decimals(balance));
        if (Double.parseDouble(payAmount) > balance) {
            balanceTitleView.setText("不足支付，需充值￥" + AppUtils.format2Decimals(Double.parseDouble(payAmount) - balance));
        } else {
            balanceTitleView.setText("余额充足，可直接支付");
        }
    }

    /**
     * 显示支付确认窗口
     */
    public final void showPayConfirm() {
        // Returns without any message until both the order detail and the balance have loaded, so
        // tapping pay early with balance selected does nothing.
        if (balance == null || payAmount == null) {
            return;
        }
        // Equal amounts count as enough. Buy leads to payWithBalance and recharge opens
        // MyWalletActivity; both cancel handlers do nothing, so the dialog simply closes.
        if (balance >= Double.valueOf(payAmount)) {
            showDialog("确定购买？", Html.fromHtml(" 确认后将扣除<font color=\"#ff0014\">￥" + payAmount + "</font>"),
                    "购买", (which, view) -> {
                        payWithBalance(which, view);
                    },"取消", (which, view) -> {
                        onBuyCancel(which, view);
                    },true);
        } else {
            showDialog("充值后购买",
                    Html.fromHtml("余额不足需充值<font color=\"#ff0014\">￥"
                            + AppUtils.format2Decimals(Double.valueOf(payAmount) - balance) + "</font>"),
                    "充值", (which, view) -> {
                        goToWallet(which, view);
                    },"取消", (which, view) -> {
                        onRechargeCancel(which, view);
                    },true);
        }
    }

    /**
     * 余额支付
     *
     * @param which
     * @param view
     */
    private void payWithBalance(int which, View view) {
        // Same coupon handling as pay, but useBalance true makes checkOrder send payAmount as the
        // balance share.
        String couponId = null;
        String couponType = null;
        if (selectedYtkCoupon != null) {
            couponId = selectedYtkCoupon.getCouponId();
            couponType = selectedYtkCoupon.getcType();
        }
        // 校验订单
        checkOrder(orderGuid, orderId, totalPrice, couponId, payAmount, couponType,true);
    }

    /**
     * 前往钱包
     *
     * @param which
     * @param view
     */
    private void goToWallet(int which, View view) {
        // Only opens the wallet screen; the purchase is not resumed from here.
        startActivity(new Intent(this, MyWalletActivity.class));
    }

    /**
     * 取消购买，忽略点击
     *
     * @param which
     * @param view
     */
    public static void onBuyCancel(int which, View view) {

    }

    /**
     * 取消充值，忽略点击
     *
     * @param which
     * @param view
     */
    public static void onRechargeCancel(int which, View view) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All three conditions must hold; a cancelled picker or any other code leaves the current
        // coupon and payAmount unchanged.
        if (requestCode == couponRequestCode && resultCode == couponResultCode && data != null) {
            // 判断是哪种优惠券类型
            if ("bangkao".equals(data.getStringExtra("couponType"))) {
                selectedBangKaoCoupon = (BangKaoCoupon.Coupon) data.getSerializableExtra("coupon");
                applyBangKaoCoupon();
            } else {
                selectedYtkCoupon = (YTKCoupon.Coupon) data.getSerializableExtra("coupon");
                applyYtkCoupon();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 显示订单详情
     *
     * @param orderDetail
     */
    public void showOrderDetail(OrderDetail orderDetail) {
        // The title comes from the first course only; a null or empty list leaves the title
        // unchanged.
        if (orderDetail.getCourselist() != null && orderDetail.getCourselist().size() > 0) {
            commodityTitleView.setText(orderDetail.getCourselist().get(0).getCommodity_title());
        }
        // Shows amountdue; loadOrderDetail overwrites this view with payAmount straight after this
        // call returns.
        surePriceView.setText("￥" + orderDetail.getAmountdue());
        // replace swaps out whatever is in R.id.frame, so each call leaves only the latest detail
        // fragment.
        CommodityIntroductionFragment fragment = new CommodityIntroductionFragment(orderDetail.getOrderCourseDetail());
        getSupportFragmentManager().beginTransaction().replace(R.id.frame, fragment).commit();
    }

    /**
     * 校验订单是否可支付
     *
     * @param orderGuid
     * @param orderId
     * @param totalPrice
     * @param couponId
     * @param balance
     * @param cType
     * @param useBalance
     */
    public final void checkOrder(String orderGuid, String orderId, String totalPrice, String couponId,
                            String balance,String cType ,final boolean useBalance) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(this).getUid());
        params.put("sessionid",  App.loadAccount(this).getSessionid());
        params.put("orderguid", orderGuid);
        params.put("orderid", orderId);
        params.put("totalprice", totalPrice);
        // couponId is sent only when it is neither null nor empty; cType is sent only when it is
        // non-null.
        if (!"".equals(couponId) && couponId != null) {
            params.put("couponId", couponId);
        }
        // The balance argument carries the amount to pay. For a balance payment it goes out as
        // balance with amountdue "0"; otherwise balance is "0" and the amount goes out as
        // amountdue. Example: 85.00 through Alipay sends balance 0 and amountdue 85.00.
        if (useBalance) {
            params.put("balance", balance);
            params.put("amountdue", "0");
        } else {
            params.put("balance", "0");
            params.put("amountdue", balance);
        }
        if(cType!=null){
            params.put("cType",cType);
        }
        // Both listeners call dismissDialogs, so the loading dialog closes on success, on a server
        // error and on a network failure.
        showLoading(true);
        VolleyHttpUtil.sendPostRequest(context, className, App.apiBaseUrl + "/order/checkorder",
                "【支付】检查订单", params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissDialogs();
                        try {
                            JSONObject json = new JSONObject(response);
                            // On errcode 0 the step decides what follows. For a balance payment,
                            // "qianyue" and "donothing" both count as success; for other methods,
                            // "zhifu" also creates a payment order. Any other step, or a missing
                            // one (optString gives ""), does nothing beyond closing the loading
                            // dialog.
                            if (json.optInt("errcode") == 0) {
                                if (useBalance) {
                                    String step = json.optString("step");
                                    if ("qianyue".equals(step)) {
                                        // 签约
                                        navigateToCourse(true);
                                    } else if ("donothing".equals(step)) {
                                        // 无操作
                                        navigateToCourse(true);
                                    }
                                } else {
                                    String step = json.optString("step");
                                    if ("qianyue".equals(step)) {
                                        // 签约
                                        navigateToCourse(true);
                                    } else if ("zhifu".equals(step)) {
                                        // 支付
                                        createPayOrder();

                                    } else if ("donothing".equals(step)) {
                                        // 无操作
                                        navigateToCourse(true);
                                    }
                                }
                            } else {
                                String errmsg = json.optString("errmsg");
                                CustomToast.makeToast(SureOrderNewActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A body that is not valid JSON is only logged, and the user sees no
                            // message.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissDialogs();
                        showToast(R.string.network_error);
                    }

                });
    }

    /**
     * 根据订单及价格生成支付订单
     *
     */
    public final void createPayOrder() {
        String gateway = null;
        // The gateway must agree with payType, because the response below dispatches on the same
        // field to choose Alipay or WeChat.
        if (payType == 0) {
            gateway = "A5";
        } else if (payType == 1) {
            gateway = "B16";
        }

        Map<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(this).getUid());
        params.put("sessionid", App.loadAccount(this).getSessionid());
        params.put("orderguid", orderGuid);
        params.put("orderid", orderId);
        // Sends payAmount, the coupon-adjusted amount, as orderprice, not totalPrice.
        params.put("orderprice", payAmount);
        params.put("gateway", gateway);
        showLoading(true);
        VolleyHttpUtil.sendPostRequest(context, className, App.apiBaseUrl + "/order/createpayorder",
                "【支付】生成支付订单", params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissDialogs();
                        Gson gson = new Gson();

                        OrderInfoBean orderInfo = gson.fromJson(response, OrderInfoBean.class);
                        // Alipay receives the signed order string from alipay_orderinfo directly.
                        // WeChat receives only out_trade_no and needs a second request to
                        // unifiedOrder before the client can be called.
                        if (orderInfo.getErrcode() == 0) {
                            if (payType == 0) {// 支付宝支付
                                payAlipayAsync(orderInfo.getAlipay_orderinfo());
                            } else if (payType == 1) {// 微信支付
                                String out_trade_no = orderInfo.getOut_trade_no();
                                requestWxPay(out_trade_no);
                            }
                        } else {
                            CustomToast.makeToast(SureOrderNewActivity.this, orderInfo.getErrmsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissDialogs();
                        showToast(R.string.network_error);
                    }

                });
    }

    /**
     * 支付宝异步支付
     *
     * @param val
     */
    public final void payAlipayAsync(String val) {
        // 在子线程中调起支付宝
        Runnable runable = () -> payAlipay(val);
        // Each Alipay payment runs on its own plain thread; payAlipay blocks there and returns its
        // result through countdownHandler.
        Thread thread = new Thread(runable);
        thread.start();
    }

    /**
     * 请求微信支付
     *
     * @param out_trade_no
     */
    public final void requestWxPay(String out_trade_no) {
        // Sends commodityId together with out_trade_no from the payment order, under the key
        // orderid.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(this).getUid());
        params.put("sessionid", App.loadAccount(this).getSessionid());
        params.put("commodityid", commodityId);
        params.put("orderid", out_trade_no);
        // 标识支付来源
        params.put("from", "androidapp");
        showLoading(true);
        VolleyHttpUtil.sendPostRequest(context, className, App.apiBaseUrl + "/wxpay/unifiedOrder",
                "微信支付统一下单", params, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        dismissDialogs();
                        WXPayResult wxPayResult = new Gson().fromJson(response, WXPayResult.class);
                        if (wxPayResult.getErrcode() == 0) {
                            // getData is checked before it is dereferenced.
                            if (wxPayResult.getData() != null) {
                                String appId = wxPayResult.getData().getAppid();
                                // wxApi must exist before checkWxInstalled, which calls methods on
                                // it.
                                wxApi = WXAPIFactory.createWXAPI(SureOrderNewActivity.this, appId);
                                payReq = new PayReq();
                                // If the WeChat client is not installed, only a toast is shown and
                                // no payment request is sent.
                                if (checkWxInstalled(appId)) {
                                    payReq.appId = wxPayResult.getData().getAppid();
                                    payReq.partnerId = wxPayResult.getData().getPartnerid();
                                    payReq.prepayId = wxPayResult.getData().getPrepayid();
                                    payReq.packageValue = wxPayResult.getData().getPack();
                                    payReq.nonceStr = wxPayResult.getData().getNoncestr();
                                    payReq.timeStamp = wxPayResult.getData().getTimestamp();
                                    payReq.sign = wxPayResult.getData().getSign();
                                    // Stores this activity as payActivity on the App object
                                    // returned by loadSelectedCategory before the request is sent.
                                    App app = App.loadSelectedCategory();
                                    app.payActivity = SureOrderNewActivity.this;
                                    wxApi.registerApp(appId);
                                    // sendReq only hands PayReq to the WeChat client; the payment
                                    // outcome does not come back through this callback.
                                    wxApi.sendReq(payReq);
                                } else {
                                    CustomToast.makeToast(SureOrderNewActivity.this, "微信支付需安装微信客户端方可支付", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            CustomToast.makeToast(SureOrderNewActivity.this, wxPayResult.getErrmsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissDialogs();
                        showToast(R.string.network_error);
                    }

                });
    }

    /**
     * 检查微信是否安装
     *
     * @param appId
     * @return
     */
    public final boolean checkWxInstalled(String appId) {
        // Registers the app id on wxApi before asking whether the client is installed; wxApi must
        // already be created with the same id.
        wxApi.registerApp(appId);
        return wxApi.isWXAppInstalled();
    }

    /**
     * 生成课程订单
     *
     * @param commodityId
     * @param price
     */
    public final void buyCourseOrder(String commodityId, String price) {
        // First request of the start-up chain; its success callback starts loadOrderDetail.
        Map<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(this).getUid());
        params.put("sessionid", App.loadAccount(this).getSessionid());
        params.put("commodityid", commodityId);
        params.put("totalprice", price);
        showLoading(true);
        VolleyHttpUtil.sendPostRequest(context, className, App.apiBaseUrl + "/order/buycourse",
                "【支付】生成课程商品订单", params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissDialogs();
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.optInt("errcode") == 0) {
                                // totalPrice is taken from the server's orderprice rather than the
                                // price in the intent.
                                orderGuid = json.optString("orderguid");
                                orderId = json.optString("orderid");
                                totalPrice = json.optString("orderprice");
                                // 加载订单详情
                                loadOrderDetail();
                            } else {
                                String errmsg = json.optString("errmsg");
                                CustomToast.makeToast(SureOrderNewActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissDialogs();
                        showToast(R.string.network_error);
                    }

                });
    }

    /**
     * 加载平台优惠券，并入可用优惠券列表后选出默认优惠券
     */
    public final void loadBangKaoCoupons() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(this).getUid());
        params.put("sessionid", App.loadAccount(this).getSessionid());
        params.put("isexpired", String.valueOf(0));
        params.put("orderguid", orderGuid);
        // No loading dialog is shown here; the dialog from buycourse was already dismissed before
        // the chain reached this request.
        VolleyHttpUtil.sendPostRequest(context, className, App.apiBaseUrl + "/coupon/getBKWCouponList", "获取示例网优惠券", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                // 解析返回数据
                Gson gson = new Gson();
                bangKaoCouponList = gson.fromJson(result, BangKaoCoupon.class);
                if (bangKaoCouponList.getErrcode() == 0) {
                    if (bangKaoCouponList.getList() != null) {
                        for (BangKaoCoupon.Coupon couponBean: bangKaoCouponList.getList()) {
                            // Only coupons with state "0" are merged. Each becomes a YTK coupon
                            // tagged cType "0": discount types map to "1", rebate types to "2",
                            // and any other type is left unset, which later code treats as a fixed
                            // amount. The price is stored as discountMoney with two decimals.
                            if("0".equals(couponBean.getState())){
                                YTKCoupon.Coupon coupon = new YTKCoupon.Coupon();
                                coupon.setCouponId(couponBean.getCouponid());
                                if("allcategorydiscount".equals(couponBean.getCoupontype())){
                                    coupon.setCouponType("1");
                                }else if("allcategoryrebate".equals(couponBean.getCoupontype())){
                                    coupon.setCouponType("2");
                                }
                                coupon.setNeedMoney(couponBean.getNeedamount());
                                coupon.setDiscountMoney(AppUtils.format2Decimals(couponBean.getPrice()));
                                coupon.setStarttime(couponBean.getStarttime());
                                coupon.setTitle(couponBean.getTitle());
                                coupon.setEndtime(couponBean.getValidtime());
                                coupon.setcType("0");
                                // The count is raised together with each append, because the
                                // selection loop below iterates up to getCount and indexes the
                                // list.
                                ytkCouponList.setCount(ytkCouponList.getCount() + 1);
                                ytkCouponList.getCouponList().add(coupon);
                            }
                        }
                    }
                    // Cleared so that openCouponList and the rest of the screen work only with the
                    // merged YTK list.
                    bangKaoCouponList = null;
                    setCouponBoxVisible(ytkCouponList.getCount());
                    if (ytkCouponList.getCount() > 0) {
                        // 选出优惠金额最大的优惠券作为默认优惠券
                        YTKCoupon.Coupon resultCoupon = null;
                        double maxPrice = 0;
                        // Picks the default coupon that saves the most. With totalPrice 100, a
                        // ratio coupon of 0.8 saves 100 - 80 = 20, and a fixed coupon of 15 saves
                        // 15, so the ratio coupon wins. Because maxPrice starts at 0, a coupon
                        // that saves nothing is never picked, and resultCoupon may stay null.
                        // Coupons whose minimum spend exceeds the price, and fixed coupons larger
                        // than the price, are skipped.
                        for (int i = 0; i < ytkCouponList.getCount(); i++) {
                            YTKCoupon.Coupon coupon = ytkCouponList.getCouponList().get(i);
                            if (!TextUtils.isEmpty(coupon.getNeedMoney())
                                    && Double.valueOf(totalPrice) < Double.valueOf(coupon.getNeedMoney())) {
                                continue;
                            }
                            // 优惠比例
                            if ("1".equals(coupon.getCouponType())) {
                                double resultPrice = Double.valueOf(totalPrice) * Double.valueOf(coupon.getDiscountMoney());
                                if (Double.valueOf(totalPrice) - resultPrice > maxPrice) {
                                    maxPrice = Double.valueOf(totalPrice) - resultPrice;
                                    resultCoupon = coupon;
                                }
                            } else {
                                if (maxPrice < Double.valueOf(coupon.getDiscountMoney())
                                        && Double.valueOf(coupon.getDiscountMoney()) <= Double.valueOf(totalPrice)) {
                                    maxPrice = Double.valueOf(coupon.getDiscountMoney());
                                    resultCoupon = coupon;
                                }
                            }
                        }
                        // A null result leads applyYtkCoupon to restore the full price and show 0
                        // in the coupon row.
                        selectedYtkCoupon = resultCoupon;
                        applyYtkCoupon();
                    }
                } else {
                    CustomToast.makeToast(SureOrderNewActivity.this, bangKaoCouponList.getErrmsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialogs();
                showToast(R.string.network_error);
            }

        });
    }

    /**
     * 加载可用优惠券
     */
    public final void loadYtkCoupons() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(this).getUid());
        params.put("sessionid", App.loadAccount(this).getSessionid());
        params.put("id", commodityId);
        params.put("type", "3");
        VolleyHttpUtil.sendPostRequest(context, className, App.apiBaseUrl + "/coupon/useableCoupon",
                "【推荐有礼】h5购买会员制商品时选择优惠券", params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // 解析返回数据
                        Gson gson = new Gson();
                        // Replaces any earlier list. loadBangKaoCoupons appends to this object, so
                        // it is started only after this parse has succeeded.
                        ytkCouponList = gson.fromJson(response, YTKCoupon.class);
                        if (ytkCouponList.getErrcode() == 0) {
                            // 加载平台优惠券
                            loadBangKaoCoupons();
                        } else {
                            CustomToast.makeToast(SureOrderNewActivity.this, ytkCouponList.getErrmsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissDialogs();
                        showToast(R.string.network_error);
                    }

                });
    }

    /**
     * 加载余额
     */
    public final void loadBalance() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(this).getUid());
        params.put("sessionid", App.loadAccount(this).getSessionid());
        VolleyHttpUtil.sendPostRequest(context, className, App.apiBaseUrl + "/userInfo/myBalance", "【支付】获取用户余额", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.optInt("errcode") == 0) {
                        // Also stores the account level from "group".
                        balance = json.optDouble("balance");
                        App.loadAccount(context).setLevel(json.optString("group"));
                        // Relies on payAmount having been set by loadOrderDetail, which runs
                        // earlier in the chain.
                        refreshBalanceText();
                        // 加载可用优惠券
                        loadYtkCoupons();

                    } else {
                        String errmsg = json.optString("errmsg");
                        CustomToast.makeToast(SureOrderNewActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialogs();
                showToast(R.string.network_error);
            }

        });
    }

    /**
     * 加载订单详情
     */
    public final void loadOrderDetail() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(this).getUid());
        params.put("sessionid", App.loadAccount(this).getSessionid());
        params.put("orderguid", orderGuid);
        // 标识支付来源
        params.put("from", "androidapp");
        VolleyHttpUtil.sendPostRequest(context, className, App.apiBaseUrl + "/order/getOrderDetail",
                "【我的订单】订单详情", params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // 解析返回数据
                        Gson gson = new Gson();
                        OrderDetail orderDetail = gson.fromJson(response, OrderDetail.class);
                        if (orderDetail.getErrcode() == 0) {
                            // The price before any coupon; applying a coupon later rewrites it.
                            payAmount = orderDetail.getTotalprice();
                            if (orderDetail.getCourselist() != null && orderDetail.getCourselist().size() > 0) {
                                // courseId comes from the first course and is the value
                                // navigateToCourse passes on.
                                courseId = orderDetail.getCourselist().get(0).getCourseid();
                            }
                            showOrderDetail(orderDetail);
                            // Overwrites the amountdue that showOrderDetail just wrote, so the
                            // confirmed price shown is the order's totalprice.
                            surePriceView.setText("￥" + payAmount);
                            // 加载用户余额
                            loadBalance();
                        } else {
                            CustomToast.makeToast(SureOrderNewActivity.this, orderDetail.getErrmsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissDialogs();
                        showToast(R.string.network_error);
                    }

                });
    }

}
