/*
 * Runs a bottom-anchored payment sheet where the user pays an existing order by WeChat Pay,
 * Alipay, an Alipay installment plan (the huabei controls) or account balance. Startup fires two
 * requests: one for the balance, whose reply chains into the order detail (for multi-part payment,
 * a discount price first) and then computes payableAmount; and one for encrypted gateway
 * parameters that fill the shared WechatConfig and AlipayConfig statics. Every payment starts with
 * checkOrder, and a "zhifu" step then creates a pay order. That order goes to the Alipay SDK on a
 * worker thread or through a WeChat unified-order request. Results come back through
 * messageHandler, onJsonSuccess and onNewIntent, ending in a success dialog that sets result 40055
 * or in an error message.
 */
package com.prisavan.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.prisavan.App;
import com.prisavan.bean.Account;
import com.prisavan.bean.PayParameters;
import com.prisavan.bean.RedCouponDetail;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import app.dialog.CustomDialog;

import org.json.JSONArray;
import org.json.JSONObject;

import app.config.WechatConfig;

import app.ui.BaseDialog;
import app.ui.CustomToast;

import app.util.AlipayConfig;
import app.util.AppLog;
import app.util.AppUtils;
import app.util.CipherUtil;
import app.util.EmptyUtils;
import app.util.PayResult;
import app.util.PermissionUtil;
import app.util.WxFunctionUtil;

import cn.talnono.R;

/**
 * Request codes passed to doRequest route each reply to a case in onJsonSuccess or
 * handleApiResponse, and the same numbers are reused as messageHandler "what" values for follow-up
 * UI work in handleOtherMessage.
 */
public class PopupWindowPayActivity extends BaseApiActivity implements View.OnClickListener {
    public String unifiedOrderUrl;// 微信支付统一下单URL

    public String alipayGateway;// 支付宝网关

    public String orderGuid;// 订单的guid

    /**
     * 1 = WeChat (weixinCheckBox), 2 = Alipay, 3 = installment (huabeiCheckBox), 4 = balance;
     * createPayOrder, handleApiResponse and checkOrder all branch on this value, so it must stay
     * in step with checkedBox.
     */
    public int paymentType;// 支付类型
    public Account account;// 用户

    public TextView payAmountTv;// 付款金额

    public View weixinLayout, weixinLine;// 微信布局、微信布局线

    /**
     * checkedBox always points at the one box currently ticked; each selection handler unticks it
     * before ticking the new box, which keeps exactly one box checked.
     */
    public CheckBox weixinCheckBox, alipayCheckBox,// 微信、支付宝选择框
            huabeiCheckBox, balanceCheckBox, checkedBox;// 花呗选择框、余额支付框、已选择的

    public String weixinGateway = "";// 微信网关

    public String orderId;// 订单号

    /**
     * Final amount to charge; set in parseOrderPrice and then recomputed by refreshPayAmount when
     * a coupon applies, and sent as orderprice and as balance/amountdue in the order requests.
     */
    public Double payableAmount = 0.0;// 应付金额

    public String couponId;// 选中的优惠券id

    public String couponTypeCode;// 优惠券类型

    /**
     * After parseOrderPrice this holds amountdue minus the server cutPrice for members, or
     * amountDue for non-members; getOriginalPrice treats 0 as "no member price".
     */
    public Double cutPrice = 0.0;// 价格

    public String commodityType;// 商品类型

    /**
     * Sent as the "type" of the pay-parameters request; fetchPayParameters appends to it rather
     * than replacing it.
     */
    public String payTypePrefix = "android_ytk_alipay|";// 支付类型前缀

    public Double realPrice = 0.0;// 实际价格

    public String memberSystemId;// 商品id

    public RedCouponDetail redCouponDetail;// 详情

    public int combinationCouponPosition;// 位置

    /**
     * Installment period sent as hbfqNum when paymentType is 3; defaults to 3 and is replaced by
     * selectInstallment.
     */
    public String installmentCount = "3";

    public View huabeiInstallmentLayout;

    public TextView huabeiAmountTv, huabeiServiceChargeTv, installment3Tv,
            installment3ServiceChargeTv, installment6Tv,
            installment6ServiceChargeTv, installment12Tv,
            installment12ServiceChargeTv;

    public View installment3Layout, installment6Layout, installment12Layout;

    public TextView balanceAmountTv, balanceToastTv;

    /**
     * Order total from the "amountdue" field of the order detail; also sent as totalprice in
     * checkOrder.
     */
    public Double amountDue = 0.0;

    /**
     * Created only when the pay-parameters reply reaches handleOtherMessage case 1600; until then
     * isWeixinInstalled returns false and WeChat payment is refused.
     */
    public IWXAPI wxApi6;

    /**
     * Filled field by field from the unified-order reply in setWxPayRequest before invokeWxPay
     * sends it.
     */
    public PayReq payReq;

    /**
     * Compared against payableAmount whenever the amount or balance changes; the pay button uses
     * it to pick between the confirm dialog and the top-up dialog for balance payment.
     */
    public boolean enoughBalance = false;

    public String orderType = "4";

    /**
     * When true, the balance reply fetches the discounted price first and payableAmount is taken
     * from totalPrice instead of the order detail prices.
     */
    public boolean isMuchPay;// 多份付

    /**
     * Discounted total returned by the discount-price request; only used as payableAmount in the
     * multi-part payment path.
     */
    public Double totalPrice = 0.0;

    /**
     * Set in parseOrderPrice only for "open" or "update" orders, from the account level; decides
     * whether the selection handlers show the member price or amountDue.
     */
    public boolean isMember;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pop_w_pay);

        // Stretches the window to the full screen width and docks it at the bottom so the activity
        // appears as a sheet.
        Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width = d.getWidth(); // 宽度设置为屏幕
        p.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(p); // 设置生效

        account = App.loadAccount(this);

        // Extras must be read before initPaymentSelection, because that method starts the balance
        // request whose reply uses orderGuid, isMuchPay and the coupon fields.
        readIntentExtras(getIntent());
        initViews();// 初始化控件
        initPaymentSelection();
        fetchPayParameters();// 获取支付参数
    }

    /**
     * Extra keys are read exactly as spelled here; a missing orderguid stops the balance reply
     * from loading the order detail at all.
     */
    public final void readIntentExtras(Intent intent) {
        redCouponDetail = (RedCouponDetail) intent
                .getSerializableExtra("redCouponDetail");
        combinationCouponPosition = intent.getIntExtra(
                "CombinationCouponPostion", 0);
        memberSystemId = intent.getStringExtra("memberSystemid");
        orderGuid = intent.getStringExtra("orderguid");
        couponId = intent.getStringExtra("couponId");
        couponTypeCode = intent.getStringExtra("cType");
        commodityType = intent.getStringExtra("commidityType");
        isMuchPay = intent.getBooleanExtra("isMuchPay", false);
    }

    public final void initViews() {
        payAmountTv = (TextView) findViewById(R.id.pay_monet_tv);
        findViewById(R.id.close_pop_win_pay_iv).setOnClickListener(this);
        weixinLayout = findViewById(R.id.weixin_layout);
        weixinLayout.setOnClickListener(this);
        weixinLine = findViewById(R.id.weixin_line);
        findViewById(R.id.zhifubao_layout).setOnClickListener(this);
        findViewById(R.id.huabei_layout).setOnClickListener(this);
        findViewById(R.id.yu_e_layout).setOnClickListener(this);
        weixinCheckBox = (CheckBox) findViewById(R.id.weixn_ck);
        alipayCheckBox = (CheckBox) findViewById(R.id.zhifubao_ck);
        huabeiCheckBox = (CheckBox) findViewById(R.id.huabei_ck);
        balanceCheckBox = (CheckBox) findViewById(R.id.yu_e_ck);
        findViewById(R.id.pay_button).setOnClickListener(this);
        huabeiInstallmentLayout = findViewById(R.id.huabei_fenqi_layout);
        huabeiAmountTv = (TextView) findViewById(R.id.huabei_much_money_tv);
        huabeiServiceChargeTv = (TextView) findViewById(R.id.huabei_service_charge_tv);
        installment3Layout = findViewById(R.id.hb_fq_layout1);
        installment6Layout = findViewById(R.id.hb_fq_layout2);
        installment12Layout = findViewById(R.id.hb_fq_layout3);
        installment3Layout.setOnClickListener(this);
        installment6Layout.setOnClickListener(this);
        installment12Layout.setOnClickListener(this);
        installment3Tv = (TextView) findViewById(R.id.hb_qs_tv1);
        installment3ServiceChargeTv = (TextView) findViewById(R.id.hb_service_charge_tv1);
        installment6Tv = (TextView) findViewById(R.id.hb_qs_tv2);
        installment6ServiceChargeTv = (TextView) findViewById(R.id.hb_service_charge_tv2);
        installment12Tv = (TextView) findViewById(R.id.hb_qs_tv3);
        installment12ServiceChargeTv = (TextView) findViewById(R.id.hb_service_charge_tv3);
        balanceAmountTv = (TextView) findViewById(R.id.yu_e_much_tv);
        balanceToastTv = (TextView) findViewById(R.id.yu_e_toast_tv);
    }

    /**
     * Defaults the selection to WeChat when its row is visible, otherwise to Alipay, then starts
     * the balance request that drives the rest of the loading chain.
     */
    public final void initPaymentSelection() {
        // 如果禁用微信功能，则支付方式没有微信
        if (WxFunctionUtil.isFunctionDisabled(1)) {
            weixinLayout.setVisibility(View.GONE);
            weixinLine.setVisibility(View.GONE);
        }

        if (weixinLayout.getVisibility() == View.GONE
                || weixinLayout.getVisibility() == View.INVISIBLE) {
            alipayCheckBox.setChecked(true);
            checkedBox = alipayCheckBox;
            paymentType = 2;
        } else {
            weixinCheckBox.setChecked(true);
            checkedBox = weixinCheckBox;
            paymentType = 1;
        }

        fetchBalance();// 请求余额
    }

    // 获取支付参数
    public final void fetchPayParameters() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        if (TextUtils.isEmpty("")) {
            payTypePrefix += "android_bkktsuper_weixinpay";
        } else {
            payTypePrefix += "android_ytk_"
                    + App.channelName.substring(App.channelName
                    .lastIndexOf("-") + 1) + "_weixinpay";
        }
        params.put("type", payTypePrefix);
        doRequest(App.baseUrl + "/order/getrechargeinfo", "【支付】获取用户支付参数",
                params, 1600, true, true);
    }

    // 请求余额
    public final void fetchBalance() {
        HashMap<String, String> params = new HashMap<>();

        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        doRequest(App.baseUrl + "/userInfo/myBalance", "【支付】获取用户余额", params,
                1568, true, true);
    }

    // 请求余额
    public final void requestBalance() {
        HashMap<String, String> params = new HashMap<>();

        params.put("uid", account.getUid());
        params.put("sessionid", account.getSessionid());
        doRequest(App.baseUrl + "/userInfo/myBalance", "【支付】获取用户余额", params,
                222111111, true, true);
    }

    // 获取订单详情
    public final void fetchOrderDetail() {
        HashMap<String, String> params = new HashMap<>();

        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("orderguid", orderGuid);
        params.put("market", App.channelName);
        doRequest(App.baseUrl + "/order/getOrderDetail", "【我的订单】订单详情", params,
                2, true, true);
    }

    // 获取实付金额
    public final void fetchDiscountPrice() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("commodityId", memberSystemId);
        params.put("couponId", redCouponDetail.getCouponInfo().getMyCouponId());
        doRequest(App.baseUrl + "/order/getDiscountPrice", "获取组合优惠券优惠后价格情", params,
                287440898, true, true);
    }

    // 调起支付宝支付
    public final void payAlipayAsync(final String orderInfo) {
        // Progress dialogs are closed before the SDK shows its own payment screen.
        dismissDialogs();// 关闭对话框

        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                startAlipayPay(orderInfo); // 调起支付
            }
        };

        // PayTask.payV2 blocks until the Alipay flow finishes, so it has to run off the main
        // thread.
        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }

    private void startAlipayPay(String orderInfo) {
        PayTask alipay = new PayTask(PopupWindowPayActivity.this);
        Map<String, String> result = alipay.payV2(orderInfo, true);
        // Hands the raw result map back to the main thread as message 2, where handleOtherMessage
        // shows the outcome.
        messageHandler.obtainMessage(2, result).sendToTarget();
    }

    @Override
    public void handleOtherMessage(Message msg) {
        switch (msg.what) {
            case 2:
                // Message 2 carries the Alipay result map; any status other than "9000" is shown
                // as a failure, including cancellation.
                dismissDialogs();

                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    showConfirmDialog(getResources().getString(R.string.payment_succeed),
                            new BaseDialog.ButtonCallback() {
                                @Override
                                public void onButtonClick(int which, View view) {
                                    setResult(40055);
                                    finish();
                                }
                            });
                } else {
                    showErrorRes(R.string.payment_failure);
                }
                break;
            // Posted by savePayParameters after WechatConfig.reservedPath1 has been set, so the
            // WeChat API is created with the app id just received.
            case 1600:
                // 初始化微信参数
                wxApi6 = WXAPIFactory.createWXAPI(context, WechatConfig.reservedPath1);// 初始化WXAPIFactory
                payReq = new PayReq();// 初始化PayReq对象
                break;
            // Posted after the balance or price changes to redraw the balance row on the main
            // thread.
            case 1568:
                refreshBalanceView();
                break;
        }
    }

    /**
     * enoughBalance is only raised here, never lowered, so its false state comes from
     * parseOrderPrice or refreshPayAmount having assigned it first.
     */
    public final void refreshBalanceView() {
        balanceAmountTv.setText(AppUtils.format2Decimals(account.getBalance()));
        if (payableAmount <= account.getBalance()) {
            enoughBalance = true;
        }
        if (enoughBalance) {
            balanceToastTv.setText(R.string.pay_balance_enough);
        } else {
            // The shortfall is payableAmount minus balance, e.g. 50.0 due with 30.0 in the account
            // formats 20.0 into the "not enough" string.
            balanceToastTv.setText(String.format(getString(R.string.pay_balance_no_enough), AppUtils.format2Decimals(payableAmount - account.getBalance())));
        }
    }

    // 解析订单金额
    public final void parseOrderPrice(JSONObject result) {
        if (result.has("courselist")) {
            JSONArray courseArray = result.optJSONArray("courselist");
            if (courseArray != null) {
                if (courseArray.length() > 0) {
                    JSONObject course = courseArray.optJSONObject(0);

                    if (course.has("type")) {
                        String type = course.optString("type");
                        switch (type) {
                            case "signgoods":
                                orderType = "2";

                                break;
                            case "open":// 开通服务
                            case "update":// 增值和续费
                                orderType = "4";
                                break;
                            case "buymembers":// 购买会员
                                orderType = "1";
                                break;
                            default:
                                orderType = "4";
                                break;
                        }
                        // 是否为开通或增值续费
                        if (TextUtils.equals("open", type)
                                || TextUtils.equals("update", type)) {
                            // 是否为会员
                            if (App.loadAccount(context) != null
                                    && App.loadAccount(context).getLevel() != null
                                    && !"".equals(App.loadAccount(context).getLevel())) {
                                if (TextUtils.equals("1", App.loadAccount(context).getLevel())) {
                                    isMember = true;
                                } else if (TextUtils.equals("2", App.loadAccount(context).getLevel())) {
                                    isMember = true;
                                } else if (TextUtils.equals("3", App.loadAccount(context).getLevel())) {
                                    isMember = true;
                                } else {
                                    isMember = false;
                                }
                            } else {
                                isMember = false;
                            }
                        }

                    }
                }
            }
        }
        // 获取应付
        amountDue = result.optDouble("amountdue");
        // 获取订单id
        orderId = result.optString("orderid");
        // 获取实际价格
        realPrice = result.optDouble("realprice");

        // Multi-part payment takes totalPrice from the discount reply and ignores the member and
        // real prices.
        if (isMuchPay) {
            payableAmount = totalPrice;
        } else {
            if (isMember) {
                // 判断是否有会员减免价
                if (result.has("cutPrice")) {
                    cutPrice = result.optDouble("cutPrice");
                    cutPrice = result.optDouble("amountdue") - cutPrice;
                    payableAmount = cutPrice;
                } else {
                    payableAmount = realPrice;
                }
            } else {
                // 默认
                cutPrice = amountDue;
                payableAmount = realPrice;
            }
        }
        // refreshPayAmount may replace payableAmount with a coupon-adjusted value, so
        // enoughBalance is computed after it and the balance row is redrawn last.
        refreshPayAmount();
        enoughBalance = payableAmount <= account.getBalance();
        messageHandler.obtainMessage(1568).sendToTarget();
    }

    /**
     * Base price that coupons are applied to: payableAmount for multi-part payment, otherwise
     * cutPrice, falling back to amountDue when cutPrice is 0.
     */
    public final double getOriginalPrice() {
        // 多份付
        if (isMuchPay) {
            return payableAmount;
        } else {
            // 如果会员折扣价为零则用原价
            if (cutPrice == 0) {
                return amountDue;
            }
            return cutPrice;
        }
    }

    // 检查订单
    public final void checkOrder() {
        // A negative amount is sent as "0" so the server never receives a negative charge.
        String amount = AppUtils.format2Decimals(payableAmount);
        if (payableAmount < 0)
            amount = "0";
        String totalPrice = AppUtils.format2Decimals(amountDue);

        HashMap<String, String> params = new HashMap<>();
        params.put("uid", account.getUid());
        params.put("sessionid", account.getSessionid());
        params.put("orderguid", orderGuid);
        params.put("orderid", orderId);
        params.put("totalprice", totalPrice);
        // 判断是否有优惠券
        if (!EmptyUtils.isEmpty2(couponId) && couponId != null) {
            params.put("couponId", couponId);
            if (couponTypeCode != null) {
                params.put("cType", couponTypeCode);
            }
        }
        // 学币支付的话balance字段传实付金额
        if (paymentType == 4) {
            params.put("balance", amount);
            params.put("amountdue", "0");
        } else {
            params.put("balance", "0");
            params.put("amountdue", amount);
        }
        // Reply code 1648 returns a "step" telling the client whether to finish, create a pay
        // order, or do nothing.
        doRequest(App.baseUrl + "/order/checkorder", "【支付】检查订单", params,
                1648, true, false);
    }

    // 创建支付订单
    public final void createPayOrder() {
        // Needs alipayGateway or weixinGateway from savePayParameters; the installment path sends
        // the Alipay gateway plus hbfqNum. Balance payment (type 4) sends no gateway.
        HashMap<String, String> params = new HashMap<>();
        String price = AppUtils.format2Decimals(payableAmount);

        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        params.put("orderguid", orderGuid);
        params.put("orderid", orderId);
        params.put("orderprice", price);

        if (paymentType == 2) {
            params.put("gateway", alipayGateway);
        } else if (paymentType == 1) {
            params.put("gateway", weixinGateway);
        } else if (paymentType == 3) {
            params.put("gateway", alipayGateway);
            params.put("hbfqNum", installmentCount);
        }
        params.put("market", App.channelName);

        doRequest(App.baseUrl + "/order/createpayorder", "【支付】生成支付订单", params,
                1601, true, false);
    }

    // 保存支付参数
    public final void savePayParameters(JSONArray payOrder) {
        if (payOrder != null) {
            if (payOrder.length() > 0) {
                for (int i = 0; i < payOrder.length(); i++) {
                    Gson gson = new Gson();
                    JSONObject jObj = payOrder.optJSONObject(i);
                    PayParameters payParameters = gson.fromJson(
                            jObj.toString(), PayParameters.class);

                    JSONObject payObj = null;
                    try {
                        String Parameter = payParameters.getParameter();
                        String key = "PARAMKEY"; // the pay screen's key (SafePaymentActivity.handlePayParams)
                        String decryptStr = CipherUtil.decrypt(Parameter, key);
                        payObj = new JSONObject(decryptStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (payObj != null) {
                        // "weixinpay" is tested first, so a type containing both words configures
                        // WeChat only. The WechatConfig and AlipayConfig fields are static and
                        // shared by the whole process.
                        if (payParameters.getType()
                                .contains("weixinpay")) {
                            WechatConfig.reservedPath1 = payObj.optString("WX_APP_ID");
                            WechatConfig.reservedPath2 = payObj.optString("WX_SECRET");
                            WechatConfig.reservedPath3 = payObj.optString("app_wx_parent_key");
                            WechatConfig.reservedPath4 = payObj.optString("app_tx_parent_key");
                            unifiedOrderUrl = payObj.optString("unifiedorderurl");
                            weixinGateway = payParameters.getGateway();
                            AppLog.debug(getClass().getSimpleName() + "\n",
                                    "=============WX_APP_ID=" + WechatConfig.reservedPath1
                                            + "\n=============unifiedorderurl=" + unifiedOrderUrl
                                            + "\n=============wxGateway=" + weixinGateway);
                            // Creating the WeChat API is posted to the main thread only after the
                            // app id is stored, because handleOtherMessage reads it.
                            messageHandler
                                    .obtainMessage(1600)
                                    .sendToTarget();
                        } else if (payParameters.getType().contains(
                                "alipay")) {

                            AlipayConfig.privateKey = payObj.optString("PRIVATE");
                            AlipayConfig.publicKey = payObj.optString("PUBLIC");

                            AlipayConfig.notifyUrl = payObj.optString("android_notifyurl");
                            AlipayConfig.defaultPartner = payObj.optString("DEFAULT_PARTNER");
                            AlipayConfig.defaultSeller = payObj.optString("DEFAULT_SELLER");
                            alipayGateway = payParameters.getGateway();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void handleApiResponse(String response, int requestCode) throws Exception {
        if (requestCode == 1601) {
            JSONObject result = new JSONObject(response);
            // 错误码
            int errorCode = result.optInt("errcode");
            // 错误信息
            String errorMessage = result.optString("errmsg");
            if (errorCode == 0) {
                // Alipay and installment both pay through alipay_orderinfo; WeChat instead starts
                // a second request with the returned out_trade_no.
                if (paymentType == 2 || paymentType == 3) {
                    // 支付宝、花呗
                    String orderInfo = result.optString("alipay_orderinfo");
                    payAlipayAsync(orderInfo);
                } else if (paymentType == 1) {
                    if (isWeixinInstalled()) {
                        String orderId2 = result.optString("out_trade_no");
                        requestWxUnifiedOrder(orderId2);
                    } else {
                        dismissDialogs();
                        showErrorMessage("微信支付需安装微信客户端方可支付");
                    }
                }
            } else {
                dismissDialogs();
                showErrorMessage(errorMessage);
            }
        } else {
            super.handleApiResponse(response, requestCode);
        }
    }

    @Override
    public void onJsonSuccess(JSONObject result, int requestCode) {
        // Common processing in the base class runs before the per-request cases below.
        super.onJsonResponse(result, requestCode);
        // 错误码
        int errorCode = result.optInt("errcode");
        // 错误信息
        String errorMessage = result.optString("errmsg");
        switch (requestCode) {
            case 1600:
                if (errorCode == 0) {
                    JSONArray array = result.optJSONArray("list");
                    savePayParameters(array);
                }
                break;
            case 1648:
                // "qianyue" and "donothing" both end in the success dialog without paying; only
                // "zhifu" goes on to create a pay order, and any other step does nothing.
                String content = result.optString("step");
                if (TextUtils.equals(content, "qianyue")) {
                    showConfirmDialog(getResources().getString(R.string.payment_succeed),
                            new BaseDialog.ButtonCallback() {
                                @Override
                                public void onButtonClick(int which, View view) {
                                    setResult(40055);
                                    finish();
                                }
                            });
                } else if (TextUtils.equals(content, "zhifu")) {
                    // 支付
                    createPayOrder();
                } else if (TextUtils.equals(content, "donothing")) {
                    showConfirmDialog(getResources().getString(R.string.payment_succeed),
                            new BaseDialog.ButtonCallback() {
                                @Override
                                public void onButtonClick(int which, View view) {
                                    setResult(40055);
                                    finish();
                                }
                            });
                }
                break;
            case 2: {
                parseOrderPrice(result);
            }
            break;

            // A successful unified-order reply fills payReq and immediately opens WeChat; the
            // payment result comes back later through onNewIntent.
            case 1632: {
                if (errorCode == 0) {
                    JSONObject jobj = result.optJSONObject("data");
                    setWxPayRequest(jobj);
                    invokeWxPay();
                } else {
                    dismissDialogs();
                    showErrorMessage(errorMessage);
                }
                break;
            }
            case 1568:
                // 余额信息
                Double balance = result.optDouble("balance");
                account.setBalance(balance);
                account.setLevel(result.optString("group"));

                // A blank or missing order guid skips price loading, so payableAmount stays 0.0.
                if (orderGuid != null && orderGuid.trim().length() > 0) {
                    if (isMuchPay) {
                        fetchDiscountPrice();
                    } else {
                        fetchOrderDetail();
                    }
                }
                messageHandler.obtainMessage(1568).sendToTarget();
                break;
            case 222111111:// 余额信息
                Double balance2 = result.optDouble("balance");
                account.setBalance(balance2);
                account.setLevel(result.optString("group"));
                messageHandler.obtainMessage(1568).sendToTarget();
                break;
            // totalPrice must be stored before fetchOrderDetail, since parseOrderPrice copies it
            // into payableAmount for multi-part payment.
            case 287440898:// 获取实付金额
                totalPrice = result.optDouble("totalPrice");
                fetchOrderDetail();
                break;
            default:
                break;
        }
    }

    @Override
    public void sendErrorMessage(int requestCode, int errorCode, String errorMessage) {
        switch (requestCode) {
            case 1648:// 检查订单
                CustomToast.makeToast(context, errorMessage, Toast.LENGTH_SHORT).show();
                break;
            case 287440898:// 获取组合优惠券优惠后价格
                showErrorMessage(errorMessage);
                break;
            default:
                errorMessage += "，请稍候重试~";
                showConfirmDialog(errorMessage, (i, view) -> finish());
                dismissDialogs();
                break;
        }
    }

    // 检查微信是否安装
    public final boolean isWeixinInstalled() {
        if (wxApi6 == null) {
            return false;
        }
        // 注册微信
        wxApi6.registerApp(WechatConfig.reservedPath1);
        return wxApi6.isWXAppInstalled();
    }

    // 请求微信统一下单
    public final void requestWxUnifiedOrder(String orderId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        params.put("orderid", orderId);
        doRequest(unifiedOrderUrl, "【支付】微信支付统一下单", params,
                1632, true, false);
    }

    /**
     * Missing fields become empty strings, so an incomplete reply still produces a request but
     * with blank values.
     */
    public final void setWxPayRequest(JSONObject result) {
        payReq.appId = result.optString("appid");
        payReq.partnerId = result.optString("partnerid");
        payReq.prepayId = result.optString("prepayid");
        payReq.packageValue = result.optString("package");
        payReq.nonceStr = result.optString("noncestr");
        payReq.timeStamp = result.optString("timestamp");
        payReq.sign = result.optString("sign");
    }

    // 点击事件
    @Override
    public void onClick(View view) {
        // Tapping an installment period also selects installment payment; tapping the installment
        // row shows the period picker, and every other method hides it.
        switch (view.getId()) {
            case R.id.close_pop_win_pay_iv:// 返回
                onBackPressed();
                break;
            case R.id.hb_fq_layout1:// 3期
                selectInstallment(3);
                selectHuabei();
                break;
            case R.id.hb_fq_layout2:// 6期
                selectInstallment(6);
                selectHuabei();
                break;
            case R.id.hb_fq_layout3:// 12期
                selectInstallment(12);
                selectHuabei();
                break;
            case R.id.huabei_layout:// 花呗
                huabeiInstallmentLayout.setVisibility(View.VISIBLE);
                // 选择支付
                selectHuabei();
                break;
            case R.id.pay_button:// 支付按钮
                // Balance payment goes through a confirm or top-up dialog first; every other
                // method goes straight to doPay.
                if (paymentType == 4) {
                    if (enoughBalance) {
                        if (paymentType == 4) {
                            showBalanceDialog(true);
                        }
                    } else {
                        showBalanceDialog(false);
                    }
                } else {
                    doPay();// 支付
                }
                break;
            case R.id.weixin_layout:// 微信
                huabeiInstallmentLayout.setVisibility(View.GONE);
                // 微信支付
                if (checkedBox != weixinCheckBox) {
                    checkedBox.setChecked(false);
                    weixinCheckBox.setChecked(true);
                    checkedBox = weixinCheckBox;
                    paymentType = 1;

                    // With a coupon the amount is recomputed by refreshPayAmount; without one the
                    // installment text shows the member price or amountDue.
                    if (!EmptyUtils.isEmpty2(redCouponDetail)) {
                        refreshPayAmount();
                    } else {
                        if (isMember) {
                            updateInstallmentText(String
                                    .valueOf(getOriginalPrice()));
                        } else {
                            updateInstallmentText(String.valueOf(amountDue));
                        }
                    }
                }
                break;
            case R.id.yu_e_layout:// 余额
                huabeiInstallmentLayout.setVisibility(View.GONE);
                // 余额支付
                if (checkedBox != balanceCheckBox) {
                    checkedBox.setChecked(false);
                    balanceCheckBox.setChecked(true);
                    checkedBox = balanceCheckBox;
                    paymentType = 4;
                    requestBalance();
                }

                break;
            case R.id.zhifubao_layout:// 支付宝
                huabeiInstallmentLayout.setVisibility(View.GONE);
                // 支付宝支付
                if (checkedBox != alipayCheckBox) {
                    checkedBox.setChecked(false);
                    alipayCheckBox.setChecked(true);
                    checkedBox = alipayCheckBox;
                    paymentType = 2;

                    if (!EmptyUtils.isEmpty2(redCouponDetail)) {
                        refreshPayAmount();
                    } else {
                        if (isMember) {
                            updateInstallmentText(String
                                    .valueOf(getOriginalPrice()));
                        } else {
                            updateInstallmentText(String.valueOf(amountDue));
                        }
                    }
                }
                break;


        }
    }

    /**
     * Static entry point used by the balance confirm button to start payment on the given
     * activity.
     */
    public static void confirmPayFromDialog(PopupWindowPayActivity activity) {
        activity.doPay();
    }

    /**
     * Both variants inflate the same layout; the sufficient case confirms and calls doPay, the
     * other retitles the dialog and opens MyWalletActivity to top up.
     */
    public final void showBalanceDialog(boolean hasBalance) {
        String content = AppUtils.format2Decimals(payableAmount) + "学币";
        AppUtils.format2Decimals(account.getBalance());
        String text = "";
        View view;
        CustomDialog customDialog;
        if (hasBalance) {
            text = "您将花费" + content + "，确认购买？";
            view = View.inflate(context, R.layout.dialog_balance_fill, null);

            customDialog = new CustomDialog(context,
                    0,
                    0, view,
                    R.style.MyDialogStyle);
            view.findViewById(R.id.id_commit).setOnClickListener(v -> {
                customDialog.dismiss();
                confirmPayFromDialog(PopupWindowPayActivity.this);
            });
        } else {
            text = "您将花费" + content + "，去充值学币吧！";
            view = View.inflate(context, R.layout.dialog_balance_fill, null);

            customDialog = new CustomDialog(context,
                    0,
                    0, view,
                    R.style.MyDialogStyle);
            ((TextView) view.findViewById(R.id.title_tv))
                    .setText("余额不足");
            ((TextView) view.findViewById(R.id.id_commit))
                    .setText("去充值");
            view.findViewById(R.id.id_commit).setOnClickListener(v -> {
                customDialog.dismiss();
                Intent intent = new Intent(PopupWindowPayActivity.this,
                        MyWalletActivity.class);
                startActivity(intent);
            });
        }
        view.findViewById(R.id.id_cancel).setOnClickListener(v -> customDialog.dismiss());
        try {
            // The amount string is always part of text, so begin is its index and the span colours
            // just the amount; a missing view id is caught and the dialog is still shown.
            int begin = text.indexOf(content);

            SpannableString spannableString = new SpannableString(text); // 富文本
            spannableString.setSpan(new ForegroundColorSpan(
                            getResources().getColor(R.color.gff5252)), begin,
                    begin + content.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            // 对话框设置配置
            TextView content2 = (TextView) view.findViewById(R.id.safepay_payment);
            content2.setText(spannableString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        customDialog.show();
    }

    /**
     * Splits the amount evenly over 3, 6 and 12 periods, e.g. "120.0" shows 40, 20 and 10 per
     * period; text must be parseable as a double.
     */
    public final void updateInstallmentText(String text) {
        huabeiAmountTv.setText(AppUtils.format2Decimals(Double
                .parseDouble(text)));
        double installment_3 = Double.parseDouble(text) / 3;
        String installment3_text = "￥"
                + AppUtils.format2Decimals(installment_3) + "×3期";
        installment3Tv.setText(installment3_text);
        double installment_6 = Double.parseDouble(text) / 6;
        String installment6_text = "￥"
                + AppUtils.format2Decimals(installment_6) + "×6期";
        installment6Tv.setText(installment6_text);
        double installment_12 = Double.parseDouble(text) / 12;
        String installment12_text = "￥"
                + AppUtils.format2Decimals(installment_12) + "×12期";
        installment12Tv.setText(installment12_text);
    }

    /**
     * Stores the period for hbfqNum and highlights its layout; a period other than 3, 6 or 12 is
     * stored without changing any background.
     */
    public final void selectInstallment(int period) {
        installmentCount = String.valueOf(period);
        switch (period) {
            case 3:
                installment3Layout.setBackground(getResources()
                        .getDrawable(
                                R.drawable.shape_installment_true));
                installment6Layout.setBackground(getResources()
                        .getDrawable(
                                R.drawable.shape_installment_false));
                installment12Layout.setBackground(getResources()
                        .getDrawable(
                                R.drawable.shape_installment_false));
                break;
            case 6:
                installment6Layout.setBackground(getResources()
                        .getDrawable(
                                R.drawable.shape_installment_true));
                installment3Layout.setBackground(getResources()
                        .getDrawable(
                                R.drawable.shape_installment_false));
                installment12Layout.setBackground(getResources()
                        .getDrawable(
                                R.drawable.shape_installment_false));
                break;
            case 12:
                installment12Layout.setBackground(getResources()
                        .getDrawable(
                                R.drawable.shape_installment_true));
                installment3Layout.setBackground(getResources()
                        .getDrawable(
                                R.drawable.shape_installment_false));
                installment6Layout.setBackground(getResources()
                        .getDrawable(
                                R.drawable.shape_installment_false));
                break;
        }
    }

    // 选择花呗
    public final void selectHuabei() {
        // Does nothing if installment is already selected, so choosing a new period then only
        // changes installmentCount and the highlight, not the amounts.
        if (checkedBox != huabeiCheckBox) {
            checkedBox.setChecked(false);
            huabeiCheckBox.setChecked(true);
            checkedBox = huabeiCheckBox;
            paymentType = 3;

            if (!EmptyUtils.isEmpty2(redCouponDetail)) {
                refreshPayAmount();
            } else {
                if (isMember) {
                    updateInstallmentText(String.valueOf(getOriginalPrice()));
                } else {
                    updateInstallmentText(String.valueOf(amountDue));
                }
            }
        }
    }

    // 调起微信支付
    public final void invokeWxPay() {
        // Stores this activity in the shared object from App.loadSelectedCategory() after sending
        // the request to WeChat.
        wxApi6.registerApp(WechatConfig.reservedPath1);
        wxApi6.sendReq(payReq);
        //设置接口
        App.loadSelectedCategory().payActivity = PopupWindowPayActivity.this;
    }

    // 进行支付
    public final void doPay() {
        checkOrder();
    }

    // 刷新支付金额
    public void refreshPayAmount() {
        // 多份付
        if (isMuchPay) {
            payAmountTv.setText(AppUtils.format2Decimals(payableAmount));
            enoughBalance = payableAmount <= account.getBalance();
            if (enoughBalance) {
                balanceToastTv.setText(R.string.pay_balance_enough);
            } else {
                balanceToastTv.setText(
                        String.format(
                                getString(R.string.pay_balance_no_enough),
                                AppUtils.format2Decimals(payableAmount - account.getBalance())));
            }
            if (paymentType == 4 && !enoughBalance) {
                updateInstallmentText(String.valueOf(payableAmount));
            } else {
                updateInstallmentText(String.valueOf(payableAmount));
            }
        } else {
            if (!EmptyUtils.isEmpty2(redCouponDetail) && redCouponDetail != null) {
                // Coupon type "1" multiplies the base price by the listed discount, e.g. 100.0 ×
                // 0.8 = 80.0; type "2" subtracts cash down to 0, e.g. 30 off a 20.0 price gives
                // 0.0. Other types change nothing.
                switch (redCouponDetail.getCouponInfo().getCouponType()) {
                    case "1":// 折扣券
                        // The coupon entry is picked by combinationCouponPosition from the intent,
                        // which defaults to 0.
                        Double discount = Double.parseDouble(redCouponDetail
                                .getCouponInfo().getList()
                                .get(combinationCouponPosition).getDiscount());

                        payableAmount = getOriginalPrice() * discount;
                        payAmountTv.setText(AppUtils
                                .format2Decimals(payableAmount));
                        enoughBalance = payableAmount <= account.getBalance();
                        if (enoughBalance) {
                            balanceToastTv.setText(R.string.pay_balance_enough);
                        } else {
                            balanceToastTv.setText(
                                    String.format(
                                            getString(R.string.pay_balance_no_enough),
                                            AppUtils.format2Decimals(payableAmount - account.getBalance())));
                        }
                        if (paymentType == 4 && !enoughBalance) {
                            updateInstallmentText(String
                                    .valueOf(payableAmount));
                        } else {
                            updateInstallmentText(String
                                    .valueOf(payableAmount));
                        }
                        break;
                    case "2":// 现金券
                        Double cash = Double.parseDouble(redCouponDetail
                                .getCouponInfo().getList()
                                .get(combinationCouponPosition).getDiscount());
                        if (cash > getOriginalPrice()) {
                            payableAmount = 0.0;
                        } else {
                            payableAmount = getOriginalPrice() - cash;
                        }
                        payAmountTv.setText(AppUtils
                                .format2Decimals(payableAmount));
                        enoughBalance = payableAmount <= account.getBalance();
                        if (enoughBalance) {
                            balanceToastTv.setText(R.string.pay_balance_enough);
                        } else {
                            balanceToastTv.setText(
                                    String.format(
                                            getString(R.string.pay_balance_no_enough),
                                            AppUtils.format2Decimals(payableAmount - account.getBalance())));
                        }
                        if (paymentType == 4 && !enoughBalance) {
                            updateInstallmentText(String
                                    .valueOf(payableAmount));
                        } else {
                            updateInstallmentText(String
                                    .valueOf(payableAmount));
                        }
                        break;
                }
            } else {
                // Without a coupon only the label is set, from getOriginalPrice; payableAmount
                // keeps the value from parseOrderPrice.
                payAmountTv.setText(String.valueOf(getOriginalPrice()));
            }
        }

    }

    @Override
    public void onRestart() {
        super.onRestart();

        // Returning to the sheet (for example from the top-up screen) reloads the balance, which
        // through its reply also reloads the order prices.
        fetchBalance();
    }

    @Override
    public void initStatusBar() {
        PermissionUtil.setStatusBarLightMode(this, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onNewIntent(Intent intent) {
        // WeChat results arrive as a new intent carrying "payresp"; 40055 shows success and sets
        // that result, 40056 and 40057 show failure, and any other value only closes the dialogs.
        dismissDialogs();
        int errCode = intent.getIntExtra("payresp", -1);
        if (errCode == 40055 || errCode == 40056 || errCode == 40057) {
            if (errCode == 40055) {
                showConfirmDialog(getString(R.string.payment_succeed), new BaseDialog.ButtonCallback() {
                    @Override
                    public void onButtonClick(int which, View view) {
                        setResult(40055);
                        finish();
                    }
                });
            } else {
                showErrorRes(R.string.payment_failure);
            }
        }
    }
}
