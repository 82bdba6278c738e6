/*
 * Runs the checkout screen: it works out the price to pay, lets the user pick a payment method,
 * installment term and coupon, and then starts payment through the Alipay SDK, the WeChat open
 * SDK, the account balance or a credit-card installment screen. Server calls carry numeric request
 * tags, and onJsonSuccess or handleApiResponse route each reply by its tag. UI refreshes are
 * posted to messageHandler with matching numbers and handled in handleOtherMessage. A normal order
 * loads in a chain: balance (1568), then order detail (2), then code coupons (17827985), then
 * usable coupons (2089). The pay button runs checkOrder (1648), then createPayOrder (1601), then
 * the SDK call, and the result comes back as message 0 or through onNewIntent. The price fields,
 * payType, useCouponCodePrice and selectedCoupon are shared by all of these steps, so changing one
 * path affects the others.
 */
package com.prisavan.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.pay.CreditCardInstallmentActivity;
import com.prisavan.bean.Account;
import com.prisavan.bean.Order;
import com.prisavan.bean.PayParameters;
import com.prisavan.bean.RechargeCoin;
import com.prisavan.bean.UseableCoupon;
import com.prisavan.bean.UseableCoupon.BkktData;
import com.prisavan.view.xlist.XListView;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.talnono.R;

import app.dialog.CouponDialog;
import app.dialog.CustomDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.settings.SettingsManager;

import app.config.WechatConfig;

import app.util.AlipayConfig;
import app.util.AppLog;
import app.util.AppUtils;
import app.util.CipherUtil;
import app.util.DateUtil;
import app.util.DebouncedClickListener;
import app.util.EmptyUtils;
import app.util.PayResult;
import app.util.PermissionUtil;
import app.util.PrefsStore;
import app.util.VolleyHttpUtil;
import app.util.WxFunctionUtil;

import app.ui.BaseDialog;
import app.ui.CustomToast;

import app.adapter.CouponAdapter;

/**
 * 安全支付界面
 */
public class SafePaymentActivity extends BaseApiActivity implements View.OnClickListener, XListView.XListViewListener {
	/**
	 * Used only when rechargeId is "-1". It is passed to Double.parseDouble in several places, so
	 * in that mode it must hold a numeric string.
	 */
	public String otherPrice; // 自定义充值金额

	public TextView orderNumberText; // 订单编号
	public TextView orderPriceText; // 订单价钱
	public TextView priceText;
	public TextView learnCoinText; // 学币
	public TextView coinHintText; // 学币不足提示
	public String orderGuid; // 订单id
	public String orderId;

	public Account account;
	/**
	 * Set by initPaymentView, onClick and selectInstallmentPay. It picks the gateway in
	 * accountRecharge and createPayOrder and the branch in handleApiResponse. Value 3 opens the
	 * installment screen, and value 2 goes through showBalanceDialog.
	 */
	public int payType; // 支付类型：0 支付宝；1 微信；2 学币余额；3 信用卡分期；5 花呗分期
	/**
	 * Filled by handlePayParams from the alipay entry and sent as "gateway" for payType 0 and 5.
	 */
	public String alipayGateway;
	/**
	 * Filled by handlePayParams from the weixinpay entry and sent as "gateway" when payType is 1.
	 */
	public String wxGateway = "";
	public String rechargeId; // 充值项ID
	/**
	 * Request URL for the tag 1632 call in requestWxPayOrder. It comes from the decrypted
	 * weixinpay parameters.
	 */
	public String unifiedOrderUrl;
	/**
	 * Created when message 1600 is handled and filled by fillWxPayRequest. It stays null until
	 * handlePayParams has seen a weixinpay entry.
	 */
	public PayReq payReq;
	/**
	 * Stays null until message 1600 is handled. Until then isWxInstalled returns false, so a
	 * WeChat payment shows the not-installed message.
	 */
	public IWXAPI wxApi;
	/**
	 * A message with this what value makes handleOtherMessage call checkAgreement.
	 */
	public final int payRequestCode = 333;
	/**
	 * Recharge mode. initPaymentView hides the coupon row, the order number and the balance row,
	 * the pay button goes to accountRecharge(), and payment results show a recharge dialog instead
	 * of onPayResult.
	 */
	public boolean accountRecharge;
	/**
	 * Sent as the amount in checkOrder and createPayOrder. Coupon application,
	 * fetchDiscountedPrice, refreshPriceUi and the order-response parsers all overwrite it.
	 */
	public Double payableAmount = 0.0; // 应付金额,用户实际支付的金额
	/**
	 * Taken from "realprice" (or "amountdue" for member courses) in applyOrderResponse, from the
	 * deposit fields in applyZyOrder, or from the recharge item. getPayableAmount falls back to
	 * it.
	 */
	public Double orderPrice = 0.0; // 订单金额
	/**
	 * Taken from the order's "amountdue". getCouponBasePrice falls back to it when discountedPrice
	 * is 0.
	 */
	public Double originalPrice = 0.0; // 原价
	/**
	 * Equals originalPrice for non-member orders. For member orders with a cutPrice it is
	 * amountdue minus cutPrice. Zero means "no discounted price yet" in both price getters.
	 */
	public Double discountedPrice = 0.0; // 折扣后价格
	/**
	 * The coupon paths, refreshPriceUi and the order parsers compare payableAmount with the
	 * balance in both directions. updateBalanceView only ever sets it to true.
	 */
	public boolean balanceEnough = false;

	/**
	 * queryPayParams appends a suffix to this value and sends the result as the "type" parameter.
	 */
	public String payTypePrefix = "android_ytk_alipay|";

	/**
	 * 支付成功后是否直接返回上一页
	 */
	public boolean needSuccessReturn = false;
	/**
	 * Compared with "增加学时" in finishPaySuccess; for that title memberSystemid is not forwarded to
	 * the success page.
	 */
	public String commodityTitle = "";
	/**
	 * Sent as the coupon lookup "id" when commodityIds does not hold a "|"-separated list, and
	 * forwarded to the success page.
	 */
	public String memberSystemId;
	public Order order;

	public RelativeLayout balanceContainer; // 余额支付容器
	public RelativeLayout wxPayContainer;
	public RelativeLayout creditCardContainer; // 信用卡分期容器
	// 支付方式被选中
	public CheckBox balanceCheckBox; // 余额
	public CheckBox wxPayCheckBox; // 微信
	public CheckBox alipayCheckBox; // 支付宝
	public CheckBox creditCardCheckBox; // 信用卡分期
	public CheckBox spendBaiCheckBox; // 花呗分期

	/**
	 * Forwarded to SuccessPayActivity only when true.
	 */
	public boolean isLiveModuleBuy; // 是否是直播模块购买
	public String videoId;
	/**
	 * Read with a false default, so it is never null. When true, onCreate calls buyVideoGoods,
	 * whose reply later fills orderGuid, orderId and orderPrice.
	 */
	public Boolean isIlTransfer;
	public RelativeLayout tokutenLayout; // 代金券
	public TextView discountText;

	public LinearLayout spendLayout; // 花费的金额容器

	public String categoryId; // 分类ID
	public TextView titleText;
	public String commodityType; // 商品类型
	public TextView vipHintText; // 会员提示
	public LinearLayout noTokutenLayout; // 无代金券排版
	public LinearLayout haveTokutenLayout; // 有代金券版式
	/**
	 * Filled from the tag 2089 reply. The coupon dialog lists these after all entries of
	 * bkktCoupons.
	 */
	public List<UseableCoupon> coupons; // 所有可用优惠券
	public UseableCoupon selectedCoupon;
	/**
	 * Position in the dialog's combined list: code coupons first, then usable coupons. -1 means
	 * nothing is chosen. The coupon reply parsers also set it while scanning expiry times.
	 */
	public int selectedCouponIndex = -1; // 选中的优惠券游标
	// 优惠券弹窗中当前点选的位置
	public int selectedCouponPos = -1;
	/**
	 * When true, both price getters return payableAmount as computed by the server in
	 * fetchDiscountedPrice, instead of the local discounted or original price.
	 */
	public boolean useCouponCodePrice = false;
	/**
	 * Request key shared by checkOrder for the explicit couponId and for the selected coupon.
	 */
	private static final String PARAMS_COUPON_ID = "couponId";

	public LinearLayout spendBaiLayout;
	public TextView totalNumberText;
	public TextView threePeriodText, sixPeriodText, twelvePeriodText;
	public TextView threeInterestText, sixInterestText, twelveInterestText;
	// 信用卡分期
	public RelativeLayout installmentThreeLayout, installmentSixLayout, installmentTwelveLayout; // 分期的布局
	public CheckBox selectedPayBox;
	public LinearLayout surePayLayout;

	/**
	 * Sent as pageIndex for both coupon lists. onRefresh resets it to 1 and onLoadMore increments
	 * it.
	 */
	public int pageIndex = 1;
	/**
	 * The page size is large enough that a single page normally holds every coupon.
	 */
	public int pageSize = 999;
	/**
	 * setLoadMoreEnabled allows pulling for more only while pageIndex is below this value.
	 */
	public int maxPage;

	public XListView couponListView;
	/**
	 * Code coupons from the 17827985 reply. They come first in the dialog list, so every combined
	 * index is offset by this list's size.
	 */
	public List<BkktData> bkktCoupons;
	public CouponAdapter couponAdapter;
	/**
	 * Read from the "couponIds" extra. When present it takes priority over selectedCoupon in
	 * message 2089 and in every payment-method switch.
	 */
	public UseableCoupon presetCoupon; // 传入的优惠券
	/**
	 * When true, applyOrderResponse uses "amountdue" rather than "realprice" as orderPrice.
	 */
	public boolean isMyVipCourse; // 是否是查看会员课程

	/**
	 * Deposit order mode. Order details go to applyZyOrder, and a successful payment opens
	 * DepositOrderPayResultActivity.
	 */
	public boolean isDingjin;
	/**
	 * When true, finishPaySuccess only sets result 40055 and finishes, without opening the success
	 * page.
	 */
	public boolean isHigh;
	/**
	 * Only forwarded to the credit-card installment screen.
	 */
	public boolean isSingleBuy;

	/**
	 * Sent as the coupon lookup "id" only if it is longer than one character and contains "|". It
	 * is always sent as "commodityId" in fetchDiscountedPrice.
	 */
	public String commodityIds; // 优惠码领用传入
	/**
	 * When non-empty, checkOrder sends it in preference to selectedCoupon. applySelectedCoupon
	 * overwrites it with the chosen coupon's id.
	 */
	public String couponId; // 优惠码领用传入

	/**
	 * Coupon category sent as "type" when commodityType is empty. applyOrderResponse maps the
	 * course type to "4", "2" or "1".
	 */
	public String ordercouponType = "4";

	/**
	 * Sent as "hbfqNum" when payType is 5. selectInstallment replaces it with "3", "6" or "12".
	 */
	public String installmentNum = "3";

	/**
	 * Set by updateVipLevel from the account level. When true, price displays use getPayableAmount
	 * or getCouponBasePrice instead of orderPrice or originalPrice.
	 */
	public boolean vipDiscount; // 是否是会员折扣

	public String courseId; // 专业课id
	/**
	 * Set from "zyState" in applyZyOrder. finishPaySuccess sends isShowClass=false only when this
	 * equals "0".
	 */
	public String courseState; // 0 定金未支付 1 定金已支付 2 剩余金额已支付
	public String courseType;

	/**
	 * Coupon cType sent by checkOrder with an explicit couponId. It comes from the "cType" extra
	 * or from applySelectedCoupon.
	 */
	public String couponCType;

	public boolean isShowGif;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.safe_payment_activity);
		account = App.getAccount(this);
		readIntentExtras(getIntent());
		// buyVideoGoods replies asynchronously, so the order fields it fills may arrive after the
		// other startup requests have been sent.
		if (isIlTransfer) {
			buyVideoGoods(videoId);
		}
		bindViews();
		initPaymentView();
		queryPayParams();
	}

	/** 加载优惠码列表 */
	public final void getCoupons() {
		loadCoupons();
	}

	/**
	 * Parses the price string and shows the total plus equal shares for 3, 6 and 12 periods. For
	 * example, "300.0" gives shares of 100, 50 and 25. Callers pass String.valueOf of a Double or
	 * otherPrice, so the text must be numeric or parseDouble throws.
	 */
	public final void updateInstallmentText(String price) {
		totalNumberText.setText(AppUtils.format2Decimals(Double.parseDouble(price)));
		String three = "￥" + AppUtils.format2Decimals(Double.parseDouble(price) / 3) + "×3期";
		threePeriodText.setText(three);
		String six = "￥" + AppUtils.format2Decimals(Double.parseDouble(price) / 6) + "×6期";
		sixPeriodText.setText(six);
		String twelve = "￥" + AppUtils.format2Decimals(Double.parseDouble(price) / 12) + "×12期";
		twelvePeriodText.setText(twelve);
	}

	/**
	 * Looks up every view used later and registers this activity as the click listener for the
	 * payment rows, the coupon row, the installment entry and the three term rows. onClick then
	 * dispatches by view id.
	 */
	public final void bindViews() {
		spendBaiLayout = (LinearLayout) findViewById(R.id.id_ll_spend_bai);
		spendLayout = (LinearLayout) findViewById(R.id.id_ll_tv_spend);

		installmentThreeLayout = (RelativeLayout) findViewById(R.id.id_rl_installment_three);
		installmentSixLayout = (RelativeLayout) findViewById(R.id.id_rl_installment_six);
		installmentTwelveLayout = (RelativeLayout) findViewById(R.id.id_rl_installment_ten_two);
		threePeriodText = (TextView) findViewById(R.id.id_tv_three_period);
		sixPeriodText = (TextView) findViewById(R.id.id_tv_six_period);
		twelvePeriodText = (TextView) findViewById(R.id.id_tv_ten_two_period);
		threeInterestText = (TextView) findViewById(R.id.id_tv_interest_three);
		sixInterestText = (TextView) findViewById(R.id.id_tv_interest_six);
		twelveInterestText = (TextView) findViewById(R.id.id_tv_interest_ten_two);
		spendBaiCheckBox = (CheckBox) findViewById(R.id.rl_pay_spend_bai_ch);
		totalNumberText = (TextView) findViewById(R.id.id_tv_all_number);
		vipHintText = (TextView) findViewById(R.id.id_tv_vip);
		wxPayContainer = (RelativeLayout) findViewById(R.id.pay_safe_cb_wxpay_container);
		creditCardContainer = (RelativeLayout) findViewById(R.id.pay_safe_cb_credit_card_container);
		learnCoinText = (TextView) findViewById(R.id.pay_safe_tv_learn_coin);
		coinHintText = (TextView) findViewById(R.id.pay_safe_tv_coin_hint);
		priceText = (TextView) findViewById(R.id.pay_price_tv);
		balanceCheckBox = (CheckBox) findViewById(R.id.pay_safe_cb_balance);
		wxPayCheckBox = (CheckBox) findViewById(R.id.pay_safe_cb_wxpay);
		creditCardCheckBox = (CheckBox) findViewById(R.id.pay_safe_cb_credit_card);
		alipayCheckBox = (CheckBox) findViewById(R.id.pay_safe_cb_alipay);

		orderPriceText = (TextView) findViewById(R.id.pay_safe_tv_order_price);
		orderNumberText = (TextView) findViewById(R.id.pay_safe_tv_order_number);
		balanceContainer = (RelativeLayout) findViewById(R.id.pay_safe_cb_balance_container);
		findViewById(R.id.pay_safe_cb_alipay_container).setOnClickListener(this);
		balanceContainer.setOnClickListener(this);
		wxPayContainer.setOnClickListener(this);
		creditCardContainer.setOnClickListener(this);

		surePayLayout = (LinearLayout) findViewById(R.id.pay_safe_ll_sure_pay);

		titleText = (TextView) findViewById(R.id.title);
		discountText = (TextView) findViewById(R.id.discountMoney);

		tokutenLayout = (RelativeLayout) findViewById(R.id.id_tokuten);
		tokutenLayout.setVisibility(View.VISIBLE);
		tokutenLayout.setOnClickListener(this);
		if (!isDingjin) {
			tokutenLayout.setVisibility(View.VISIBLE);
		}

		// Two layouts that setCouponListVisible and showNoCoupon toggle in opposite directions to
		// show either the chosen coupon or the no-coupon state.
		noTokutenLayout = (LinearLayout) findViewById(R.id.no_tokutens);
		haveTokutenLayout = (LinearLayout) findViewById(R.id.hava_tokutens);
		tokutenLayout.setOnClickListener(this);
		findViewById(R.id.rl_pay_spend_bai).setOnClickListener(this);
		installmentThreeLayout.setOnClickListener(this);
		installmentSixLayout.setOnClickListener(this);
		installmentTwelveLayout.setOnClickListener(this);
	}

	/**
	 * The keys must match the senders exactly as spelled, including "needSuccesssReturn",
	 * "commidityType", "rechargeid" and "couponIds" (which carries a UseableCoupon, not ids).
	 * Boolean extras fall back to the defaults shown, and string extras are null when absent.
	 */
	public final void readIntentExtras(Intent intent) {
		isShowGif = intent.getBooleanExtra("isShowGif", true);
		isDingjin = intent.getBooleanExtra("isDingjin", false);
		isHigh = intent.getBooleanExtra("isHigh", false);
		isSingleBuy = intent.getBooleanExtra("isSingleBuy", false);
		accountRecharge = intent.getBooleanExtra("accountRecharge", false);
		rechargeId = intent.getStringExtra("rechargeid");
		otherPrice = intent.getStringExtra("orderOtherPrice");
		orderGuid = intent.getStringExtra("orderguid");
		needSuccessReturn = intent.getBooleanExtra("needSuccesssReturn", false);
		memberSystemId = intent.getStringExtra("memberSystemid");
		commodityIds = intent.getStringExtra("commodityIds");
		couponId = intent.getStringExtra("couponId");
		couponCType = intent.getStringExtra("cType");
		commodityTitle = intent.getStringExtra("commodityTitle");
		commodityType = intent.getStringExtra("commidityType");
		isMyVipCourse = intent.getBooleanExtra("isMyVipCourse", false); // 是否是会员商品
		order = (Order) intent.getSerializableExtra("order");
		presetCoupon = (UseableCoupon) intent.getSerializableExtra("couponIds");
		isLiveModuleBuy = intent.getBooleanExtra("isLiveModuleBuy", false);
		videoId = intent.getStringExtra("IL_VideoID");
		isIlTransfer = intent.getBooleanExtra("IsIL_Transfer", false);
	}

	@Override
	public void handleOtherMessage(Message message) {
		switch (message.what) {
			case payRequestCode: // 检查是否需要签协议
				checkAgreement();
				break;
			// message.obj is the Map returned by PayTask.payV2 and posted by startAlipayThread.
			// PayResult reads the status code from it.
			case 0: // 支付宝支付结果
				dismissDialogs();
				@SuppressWarnings("unchecked")
				PayResult payResult = new PayResult((Map<String, String>) message.obj);
				String resultInfo = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultInfo, "9000")) {
					// In recharge mode, success shows a confirm dialog whose button ends the
					// screen with RESULT_OK. For orders, onPayResult opens the result page.
					if (accountRecharge) {
						showConfirmDialog(getString(R.string.be_recharged_successfully), (which, v) -> {
							setResult(RESULT_OK);
							finish();
						});
					} else {
						onPayResult(true);
					}
				} else {
					// In recharge mode, status "6001" shows the cancel message and any other
					// non-success code shows the failure message. For orders, every failure goes
					// to the pending-order dialog.
					if (accountRecharge) {
						if (TextUtils.equals(resultInfo, "6001")) {
							showErrorMessage(getString(R.string.pay_safe_cancel));
						} else {
							showErrorMessage(getString(R.string.payment_failure));
						}
					} else {
						onPayResult(false);
					}
				}
				break;
			case 1600: // 微信
				// Uses the app id that handlePayParams stored just before posting 1600, so the
				// WeChat API is created with the server-provided id.
				wxApi = WXAPIFactory.createWXAPI(context, WechatConfig.reservedPath1);
				payReq = new PayReq();
				break;
			// No break follows, so the order number is set and then the price refresh below runs
			// as well.
			case 2: // 订单详情已返回，显示订单编号
				orderNumberText.setText(String.format(getString(R.string.pay_safe_orderid), orderId));
				// fall through：继续刷新价格
			case 1552: // 刷新订单价格
				// Member orders show the discount-aware amount. Others show orderPrice, which is
				// the "realprice" (or "amountdue") from the order detail.
				if (vipDiscount) {
					orderPriceText.setText(AppUtils.format2Decimals(getPayableAmount()));
				} else {
					orderPriceText.setText(AppUtils.format2Decimals(orderPrice));
				}
				// The balance method with too little money uses the "not sure" button text. Every
				// other case uses the confirm text.
				if (payType == 2 && !balanceEnough) {
					if (vipDiscount) {
						priceText.setText(
								String.format(getString(R.string.pay_not_sure_btn), AppUtils.format2Decimals(getPayableAmount())));
						updateInstallmentText(String.valueOf(getPayableAmount()));
					} else {
						priceText.setText(
								String.format(getString(R.string.pay_not_sure_btn), AppUtils.format2Decimals(orderPrice)));
						updateInstallmentText(String.valueOf(orderPrice));
					}
				} else {
					if (vipDiscount) {
						priceText.setText(
								String.format(getString(R.string.pay_sure_btn), AppUtils.format2Decimals(getPayableAmount())));
						updateInstallmentText(String.valueOf(getPayableAmount()));
					} else {
						priceText.setText(
								String.format(getString(R.string.pay_sure_btn), AppUtils.format2Decimals(orderPrice)));
						updateInstallmentText(String.valueOf(orderPrice));
					}
				}

				break;
			case 1568: // 显示余额
				// Posted after balance replies and order parsing so that the balance text and hint
				// reflect the latest account balance.
				updateBalanceView();
				break;
			case 2089: // 有回调的优惠券
				// A coupon passed in by the caller wins over one chosen on this screen.
				if (!EmptyUtils.isEmpty2(presetCoupon)) {
					applyCouponPrice();
				} else {
					applySelectedCoupon();
				}
				break;
			default:
				break;
		}
	}


	@Override
	public void handleApiResponse(String rawResult, int requestTag) throws Exception {
		if (requestTag == 1616 || requestTag == 1601) { // 账户充值或生成支付订单
			JSONObject result = new JSONObject(rawResult);
			int errcode = result.optInt("errcode");
			String errmsg = result.optString("errmsg");
			if (errcode == 0) {
				// payType 0 and 5 both hand "alipay_orderinfo" to the SDK thread. payType 1
				// continues with the WeChat unified order. Other values do nothing here.
				switch (payType) {
					case 0: // 阿里支付

						String orderInfo = result.optString("alipay_orderinfo");
						startAlipayThread(orderInfo);
						break;

					case 5: // 花呗支付


						String orderInfo1 = result.optString("alipay_orderinfo");
						startAlipayThread(orderInfo1);
						break;

					case 1: // 微信支付
						String out_trade_no = result.optString("out_trade_no");
						// isWxInstalled is false while wxApi is still null, so an unfinished
						// pay-parameter load shows the same message as a missing client.
						boolean isWxInstalled = isWxInstalled();
						if (isWxInstalled) {
							requestWxPayOrder(out_trade_no);
						} else {
							dismissDialogs();
							showErrorMessage("微信支付需安装微信客户端方可支付");
						}
						break;
					default:
						break;
				}
			} else {
				// A non-zero errcode clears the loading dialog and shows the server text.
				dismissDialogs();
				showErrorMessage(errmsg);
			}
		} else {
			super.handleApiResponse(rawResult, requestTag);
		}
	}

	@Override
	public void onJsonSuccess(JSONObject result, int requestTag) {
		int errcode = result.optInt("errcode");
		String errmsg = result.optString("errmsg");
		// couponListView exists only after the coupon dialog has been opened once. From then on
		// every reply stops its refresh indicators and refreshes its adapter.
		if (!EmptyUtils.isEmpty2(couponListView) && couponListView != null) {
			stopListRefresh(true);
		}
		switch (requestTag) {
			// Reply to queryBalance, sent when the balance row is picked. It refreshes only the
			// account and the balance view, without reloading the order as tag 1568 does.
			case 222111111: { // 重新获取余额
				Double balance = result.optDouble("balance");
				this.account.setBalance(balance);
				this.account.setLevel(result.optString("group"));
				messageHandler.obtainMessage(1568).sendToTarget();

			}
			break;
			// Finds the recharge item whose id equals rechargeId and uses its price for all three
			// price fields. If nothing matches, the prices stay at their previous values and no
			// refresh is posted.
			case 1552: // 充值学币列表
				JSONArray jsonArray = result.optJSONArray("list");
				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						RechargeCoin rechargeCoin = new Gson().fromJson(jsonArray.opt(i).toString(), RechargeCoin.class);
						if (TextUtils.equals(rechargeCoin.getId(), rechargeId)) {
							orderPrice = rechargeCoin.getPrice();
							discountedPrice = orderPrice;
							originalPrice = orderPrice;
							messageHandler.obtainMessage(1552).sendToTarget();
							break;
						}
					}
				}
				break;
			// Reply to queryUserBalance. It updates the account, then loads the order detail when
			// an orderGuid exists, which continues the loading chain at tag 2.
			case 1568: { // 重新获取余额
				Double balance = result.optDouble("balance");
				this.account.setBalance(balance);
				this.account.setLevel(result.optString("group"));

				if (orderGuid != null && orderGuid.trim().length() > 0) {
					queryOrderDetail();
				}
				messageHandler.obtainMessage(1568).sendToTarget();

			}
			break;
			// The pay-parameter list is handled only on errcode 0. Otherwise neither gateway is
			// filled in.
			case 1600: // 获取支付参数请求成功
				if (errcode == 0) {
					JSONArray array = result.optJSONArray("list");
					handlePayParams(array);
				}
				break;
			// Deposit orders and normal orders store their prices differently, so each has its own
			// parser.
			case 2: // 后台返回订单详情信息
				if (isDingjin) {
					applyZyOrder(result);
				} else {
					applyOrderResponse(result);
				}
				break;
			// Usable coupons reply; it runs after the code-coupon reply has called
			// loadUsableCoupons.
			case 2089: // 可用优惠券
				try {
					if (result.optInt("errcode") == 0) {
						JSONArray couponListArray = result.getJSONArray("couponList");
						// With no usable coupons the panel stays visible only if code coupons
						// exist. In that case message 2089 applies whichever coupon was already
						// chosen; otherwise the selection and adapter are cleared.
						if (EmptyUtils.isEmpty2(couponListArray) || couponListArray.length() <= 0) {
							if (coupons == null) {
								coupons = new ArrayList<>();
							} else {
								coupons.clear();
							}
							if (this.bkktCoupons.size() == 0 && this.coupons.size() == 0) {
								setCouponListVisible(false);
								selectedCoupon = null;
								if (!EmptyUtils.isEmpty2(couponAdapter) && couponAdapter != null) {
									couponAdapter.clear();
								}
							} else {
								setCouponListVisible(true);
								messageHandler.obtainMessage(2089).sendToTarget();
							}
							return;
						}
						if (coupons == null) {
							coupons = new ArrayList<>();
						} else {
							coupons.clear();
						}
						// Picks an index by comparing each coupon's remaining time with the
						// previous coupon's. For remaining times of 5, 3 and 4 days, index 0 is
						// taken first, then 1 (3 < 5), and 2 is skipped (4 > 3), so index 1 is
						// kept. A bad end time makes parseDateTime fail, and the catch below skips
						// the rest of this reply.
						long now = System.currentTimeMillis();
						long lastDiff = 0;
						for (int index = 0; index < couponListArray.length(); index++) {
							UseableCoupon coupon = new Gson().fromJson(couponListArray.getString(index), UseableCoupon.class);
							coupon.setSelect(false);
							coupons.add(coupon);
						}
						for (int i = 0; i < coupons.size(); i++) {
							long diff = DateUtil.parseDateTime(coupons.get(i).getEndtime()).getTime() - now;
							coupons.get(i).setSelect(false); // 默认全部不选中
							// 与上一张券的剩余时间比较
							if (i == 0 || diff < lastDiff) {
								selectedCouponIndex = i;
							}
							lastDiff = diff;
						}
						// A coupon is chosen automatically only when none is selected yet, for
						// example when no code coupon was picked in the 17827985 step. An empty
						// threshold counts as 0. With a needMoney of 100 and a base price of 80,
						// nothing is chosen and the panel is hidden.
						if (selectedCoupon == null) {
							if (selectedCouponIndex != -1) {
								double needMoney = coupons.get(selectedCouponIndex).getNeedMoney().isEmpty() ? 0
										: Double.parseDouble(coupons.get(selectedCouponIndex).getNeedMoney());
								if (needMoney <= getCouponBasePrice()) {
									coupons.get(selectedCouponIndex).setSelect(true);
									selectedCoupon = coupons.get(selectedCouponIndex);
									setCouponListVisible(true);
									selectedCouponPos = selectedCouponIndex;

								} else {
									selectedCoupon = null;
									setCouponListVisible(false);
								}
							} else {
								setCouponListVisible(false);
							}
						} else {
							setCouponListVisible(true);
						}
						messageHandler.obtainMessage(2089).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Code-coupon reply. Every successful path ends by calling loadUsableCoupons, so the
			// two lists are always loaded in this order.
			case 17827985: // 优惠码列表
				try {
					if (result.optInt("errcode") == 0) {
						JSONArray codecouponList = result.getJSONArray("list");
						if (EmptyUtils.isEmpty2(codecouponList) || codecouponList.length() <= 0) {
							if (bkktCoupons == null) {
								bkktCoupons = new ArrayList<>();
							} else {
								bkktCoupons.clear();
							}
							selectedCoupon = null;
							loadUsableCoupons();
							return;
						}
						if (bkktCoupons == null) {
							bkktCoupons = new ArrayList<>();
						} else {
							bkktCoupons.clear();
						}
						long now = System.currentTimeMillis();
						long lastDiff = 0;
						for (int index = 0; index < codecouponList.length(); index++) {
							BkktData bkktData = new Gson().fromJson(codecouponList.getString(index), BkktData.class);
							bkktData.setSelect(false);
							bkktCoupons.add(bkktData);
						}
						for (int i = 0; i < bkktCoupons.size(); i++) {
							long diff = DateUtil.parseDateTime(bkktCoupons.get(i).getValidtime()).getTime() - now;
							bkktCoupons.get(i).setSelect(false); // 默认全部不选中
							// 与上一张券的剩余时间比较
							if (i == 0 || diff < lastDiff) {
								selectedCouponIndex = i;
							}
							lastDiff = diff;
						}
						// Same threshold rule as usable coupons. A code coupon that fits is
						// converted with toUseableCoupon so the price code handles both kinds the
						// same way.
						if (selectedCouponIndex != -1) {
							double needMoney = bkktCoupons.get(selectedCouponIndex).getNeedamount().isEmpty() ? 0
									: Double.parseDouble(bkktCoupons.get(selectedCouponIndex).getNeedamount());
							if (needMoney <= getCouponBasePrice()) {
								bkktCoupons.get(selectedCouponIndex).setSelect(true);
								selectedCoupon = toUseableCoupon(bkktCoupons.get(selectedCouponIndex));
								selectedCouponPos = selectedCouponIndex;

							} else {
								selectedCoupon = null;
							}
						} else {
							selectedCoupon = null;
						}

						loadUsableCoupons();
					}
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// The unified-order reply's "data" object becomes the PayReq, and the WeChat client is
			// then opened.
			case 1632: { // 微信支付统一下单
				if (errcode == 0) {
					JSONObject data = result.optJSONObject("data");
					fillWxPayRequest(data);
					callWxPay();
				} else {
					dismissDialogs();
					showErrorMessage(errmsg);
				}
			}
			break;
			// "qianyue" and "donothing" are treated as already paid, and "zhifu" continues to
			// createPayOrder. Any other step value leaves the screen as it is.
			case 1648: // 检查订单校验参数
				String step = result.optString("step");
				if (TextUtils.equals(step, "qianyue")) {
					onPayResult(true);
				} else if (TextUtils.equals(step, "zhifu")) {
					createPayOrder();
				} else if (TextUtils.equals(step, "donothing")) {
					onPayResult(true);
				}
				break;
			default:
				super.onJsonSuccess(result, requestTag);
				break;
		}
	}

	/**
	 * Ends both pull indicators. When isLoadMore is true it also stamps the refresh time and
	 * redraws the coupon adapter.
	 */
	public final void stopListRefresh(boolean isLoadMore) {
		couponListView.stopRefresh();
		couponListView.stopLoadMore();
		if (isLoadMore) {
			couponListView.setRefreshTime(AppUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
			if (!EmptyUtils.isEmpty2(couponAdapter) && couponAdapter != null) {
				couponAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 判断是否能上拉加载更多
	 *
	 * @param loadMore
	 */
	public final void setLoadMoreEnabled(boolean loadMore) {
		// Pull-to-load stays off once pageIndex reaches maxPage, or when the caller passes false.
		if (!EmptyUtils.isEmpty2(couponListView) && couponListView != null) {
			if (loadMore && pageIndex < maxPage) {
				couponListView.setPullLoadEnable(true);
			} else {
				couponListView.setPullLoadEnable(false);
			}
		}
	}

	/**
	 * Asks the server whether the course in courseId needs an agreement. errcode 0 means one must
	 * be signed: MainActivity instances are finished and the signing screen opens. Otherwise the
	 * screen returns RESULT_OK (when needSuccessReturn is set) or jumps to main tab 1. A parse
	 * failure or network error also jumps to tab 1.
	 */
	public final void checkAgreement() {
		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("sessionid", account.getSessionid());
		requestParams.put("uid", account.getUid());
		requestParams.put("supplementid", courseId);

		showLoading(false);
		VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/setting/findAgreement", "【我的协议】获取协议",
				requestParams, response -> {
					dismissDialogs();

					try {
						JSONObject result = new JSONObject(response);
						if (0 == result.optInt("errcode")) { // 0是需要签
							App.finishActivitiesOfClass(MainActivity.class);
							startActivity(new Intent(SafePaymentActivity.this, SignAnAgreementActivity.class)
									.putExtra("courseId", courseId).putExtra("from", false));
						} else if (needSuccessReturn) {
							setResult(RESULT_OK);
							finish();
						} else { // 不需要签
							jumpToMain(1);
						}
					} catch (JSONException e) {
						jumpToMain(1);
					}
				}, error -> onAgreementRequestError(error));

	}

	private void onAgreementRequestError(VolleyError error) {
		jumpToMain(1);
	}

	/**
	 * 加载可用优惠券
	 */
	public final void loadUsableCoupons() {
		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("uid", account.getUid());
		requestParams.put("sessionid", account.getSessionid());

		if (!TextUtils.isEmpty(commodityIds) && commodityIds.length() > 1 && commodityIds.contains("|")) {
			requestParams.put("id", commodityIds);
		} else {
			requestParams.put("id", memberSystemId);
		}
		requestParams.put("pageIndex", String.valueOf(pageIndex));
		requestParams.put("pageSize", String.valueOf(pageSize));

		// commodityType "3" or "0" is sent as type "4", other non-empty values are sent unchanged,
		// and an empty value falls back to ordercouponType.
		if (!TextUtils.isEmpty(commodityType)) {
			if (TextUtils.equals("3", commodityType) || TextUtils.equals("0", commodityType)) {
				requestParams.put("type", "4");
			} else {
				requestParams.put("type", commodityType);
			}
		} else {
			requestParams.put("type", ordercouponType);
		}

		requestApiWithIndex(App.baseUrl + "/coupon/useableCoupon", "【推荐有礼】h5购买会员制商品时选择优惠券", requestParams,
				2089);
	}

	/**
	 * 加载优惠码列表
	 */
	public void loadCoupons() {
		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("sessionid", App.getAccount(context).getSessionid());
		requestParams.put("uid", App.getAccount(context).getUid());
		requestParams.put("pageIndex", String.valueOf(pageIndex));
		requestParams.put("pageSize", String.valueOf(pageSize));
		requestParams.put("isexpired", String.valueOf(0));
		requestParams.put("orderguid", orderGuid);
		requestApiWithIndex(App.baseUrl + "/coupon/getBKWCouponList", "获取示例网优惠券", requestParams, 17827985);
	}

	/**
	 * Posts the video purchase and stores the returned order fields in saveOrderInfo. A failure is
	 * only logged, so the screen keeps whatever order data it already has.
	 */
	public final void buyVideoGoods(String id) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", App.getAccount(context).getUid());
		params.put("sessionid", App.getAccount(context).getSessionid());
		params.put("market", App.market);
		params.put("id", id);

		VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/order/buyVideoGoods", "【支付】购买视频商品", params,
				result -> saveOrderInfo(result), error -> logError(error));
	}

	/**
	 * Copies orderguid, orderid and orderprice only when errcode is 0. A reply that is not JSON is
	 * printed and otherwise ignored.
	 */
	private void saveOrderInfo(String result) {
		try {
			JSONObject json = new JSONObject(result);
			if (json.optInt("errcode") == 0) {
				orderGuid = json.optString("orderguid");
				orderId = json.optString("orderid");
				orderPrice = Double.valueOf(json.optString("orderprice"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens MainActivity with the given tab tag as "showtag" and leaves this screen open.
	 */
	public final void jumpToMain(int tag) {
		Intent intent = new Intent(SafePaymentActivity.this, MainActivity.class);
		intent.putExtra("showtag", tag);
		startActivity(intent);
	}

	/** 检测订单 */
	public final void checkOrder() {
		String balance = AppUtils.format2Decimals(payableAmount);
		String totalPrice = AppUtils.format2Decimals(originalPrice);
		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("uid", account.getUid());
		requestParams.put("sessionid", account.getSessionid());
		requestParams.put("orderguid", orderGuid);
		requestParams.put("orderid", orderId);
		requestParams.put("totalprice", totalPrice);
		// An explicit couponId, from the intent or from the last applySelectedCoupon, takes
		// priority over selectedCoupon. cType is added only when it is non-null.
		if (!EmptyUtils.isEmpty2(couponId) && couponId != null) {
			requestParams.put(PARAMS_COUPON_ID, couponId);
			if (couponCType != null) {
				requestParams.put("cType", couponCType);
			}
		} else {
			if (!EmptyUtils.isEmpty2(this.selectedCoupon) && this.selectedCoupon != null) {
				requestParams.put(PARAMS_COUPON_ID, this.selectedCoupon.getCouponId());
				if (this.selectedCoupon.getcType() != null) {
					requestParams.put("cType", this.selectedCoupon.getcType());
				}
			}
		}

		// The same formatted payableAmount goes into one of two slots. Paying 59.9 by balance
		// sends balance "59.90" and amountdue "0", while any other method sends balance "0" and
		// amountdue "59.90".
		if (payType == 2) {
			requestParams.put("balance", balance);
			requestParams.put("amountdue", "0");
		} else {
			requestParams.put("balance", "0");
			requestParams.put("amountdue", balance);
		}
		doRequest(App.baseUrl + "/order/checkorder", "【支付】检查订单", requestParams, 1648, true, false);
	}

	/**
	 * 结束支付，给出最终支付结果提示
	 *
	 * @param isSuccess 是否支付成功
	 */
	public final void onPayResult(boolean isSuccess) {
		dismissDialogs();
		if (isSuccess) {
			if (isDingjin) {
				setResult(40055);
				startActivity(new Intent(SafePaymentActivity.this, DepositOrderPayResultActivity.class)
						.putExtra("orderGuid", orderGuid).putExtra("isPayOrder", true).putExtra("isShowGif", isShowGif));
				finish();
			} else {
				finishPaySuccess(needSuccessReturn);
				if (!TextUtils.isEmpty(commodityType)) {
					PrefsStore.PrefsEditor editor = new PrefsStore(context, null, 0).edit();
					editor.putBoolean("redenvelopestate", true);
					editor.apply();
				}
			}
		} else {
			View customView = View.inflate(context, R.layout.dialog_safa_pay_error, null);
			final CustomDialog errorDialog = new CustomDialog(context, 0, 0, customView, R.style.MyDialogStyle);
			try {

				// The span covers the first occurrence of the price text. If building it throws,
				// the dialog is shown with its layout's default text.
				String price = "￥" + AppUtils.format2Decimals(payableAmount);
				String str = "该商品已生成订单，未支付成功（待支付金额" + price + "）请前往“我的订单”查看。";
				int indexOf = str.indexOf(price);
				SpannableString priceStr = new SpannableString(str);
				priceStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gff5252)), indexOf,
						indexOf + price.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				((TextView) customView.findViewById(R.id.safepay_payment)).setText(priceStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			errorDialog.show();
			// Cancel closes the dialog and the whole screen, while commit only closes the dialog
			// so the user can try another method.
			errorDialog.findViewById(R.id.id_cancel).setOnClickListener(v -> cancelDialog(errorDialog, v));
			errorDialog.findViewById(R.id.id_commit).setOnClickListener(v -> dismissDialog(errorDialog, v));
		}
	}

	/**
	 * 处理支付参数
	 *
	 * @param list
	 */
	public final void handlePayParams(JSONArray list) {
		if (list != null && list.length() > 0) {
			for (int i = 0; i < list.length(); i++) {
				PayParameters pp = new Gson().fromJson(list.optJSONObject(i).toString(), PayParameters.class);
				JSONObject json = null;
				try {
					json = new JSONObject(CipherUtil.decrypt(pp.getParameter(), "PARAMKEY")); // DES takes an 8-byte key and IV
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (json != null) {
					if (pp.getType().contains("weixinpay")) { // 是微信
						WechatConfig.reservedPath1 = json.optString("WX_APP_ID");
						WechatConfig.reservedPath2 = json.optString("WX_SECRET");
						WechatConfig.reservedPath3 = json.optString("app_wx_parent_key");
						WechatConfig.reservedPath4 = json.optString("app_tx_parent_key");
						unifiedOrderUrl = json.optString("unifiedorderurl");
						wxGateway = pp.getGateway();
						// Secret values are written as *** so that only the app id and the URLs
						// reach the log.
						AppLog.debug(
								getClass().getSimpleName() + "\n",
								"=============WX_APP_ID=" + WechatConfig.reservedPath1 + "\n" + "=============WX_SECRET=***"
										+ "\n"
										+ "=============app_wx_parent_key=***" + "\n"
										+ "=============app_tx_parent_key=***" + "\n"
										+ "=============unifiedorderurl=" + unifiedOrderUrl + "\n"
										+ "=============wxGateway=" + wxGateway);
						messageHandler.obtainMessage(1600).sendToTarget();
					} else if (pp.getType().contains("alipay")) {// 是支付宝
						AlipayConfig.privateKey = json.optString("PRIVATE");
						AlipayConfig.publicKey = json.optString("PUBLIC");
						AlipayConfig.notifyUrl = json.optString("android_notifyurl");
						AlipayConfig.defaultPartner = json.optString("DEFAULT_PARTNER");
						AlipayConfig.defaultSeller = json.optString("DEFAULT_SELLER");
						alipayGateway = pp.getGateway();
					}
				}
			}
		}
	}

	/** 获取支付参数 */
	public final void queryPayParams() {
		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("uid", account.getUid());
		requestParams.put("sessionid", account.getSessionid());
		if (TextUtils.isEmpty("")) {
			payTypePrefix = payTypePrefix + "android_bkktsuper_weixinpay";
		} else {
			String type = App.market.substring(App.market.lastIndexOf("-") + 1);
			payTypePrefix = payTypePrefix + "android_ytk_" + type + "_weixinpay";
		}
		requestParams.put("type", payTypePrefix);
		doRequest(App.baseUrl + "/order/getrechargeinfo", "【支付】获取用户支付参数", requestParams, 1600, true,
				true);
	}

	/** 获取充值金额列表 */
	public final void queryRechargeCoins() {
		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("market", App.market);
		doRequest(App.baseUrl + "/order/rechargeNumList", "【支付】获取充值学币列表", requestParams, 1552, true,
				true);
	}

	/** 获取用户余额 */
	public final void queryBalance() {
		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("uid", account.getUid());
		requestParams.put("sessionid", account.getSessionid());
		doRequest(App.baseUrl + "/userInfo/myBalance", "【支付】获取用户余额", requestParams, 222111111, true,
				true);
	}

	/** 获取用户余额 */
	public final void queryUserBalance() {
		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("uid", account.getUid());
		requestParams.put("sessionid", account.getSessionid());
		doRequest(App.baseUrl + "/userInfo/myBalance", "【支付】获取用户余额", requestParams, 1568, true, true);
	}

	/**
	 * 获取订单详情
	 */
	public final void queryOrderDetail() {
		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("uid", account.getUid());
		requestParams.put("sessionid", account.getSessionid());
		requestParams.put("orderguid", orderGuid);
		requestParams.put("market", App.market);
		doRequest(App.baseUrl + "/order/getOrderDetail", "【我的订单】订单详情", requestParams, 2, true, true);
	}

	/** 显示余额并判断是否足够支付 */
	public final void updateBalanceView() {
		learnCoinText.setText(AppUtils.format2Decimals(account.getBalance()));
		if (payableAmount <= account.getBalance()) {
			balanceEnough = true;
		}
		if (balanceEnough) {
			coinHintText.setText(R.string.pay_balance_enough);
		} else if (!EmptyUtils.isEmpty2(selectedCoupon)) {
			applySelectedCoupon();
		} else {
			coinHintText.setText(String.format(getString(R.string.pay_balance_no_enough),
					AppUtils.format2Decimals(payableAmount.doubleValue() - account.getBalance())));
		}
	}

	/**
	 * Registers the configured app id before asking the SDK whether the client is installed.
	 */
	public final boolean isWxInstalled() {
		if (wxApi == null) {
			return false;
		}
		wxApi.registerApp(WechatConfig.reservedPath1);
		return wxApi.isWXAppInstalled();
	}

	/** 检查订单后发起支付 */
	public final void startPay() {
		checkOrder();
	}

	/**
	 * Error listener for buyVideoGoods; it only logs the message.
	 */
	public static void logError(VolleyError error) {
		AppLog.warn("Error", error.getMessage());
	}

	/** 支付成功后跳转结果页 */
	public final void finishPaySuccess(boolean isNeedSuccesssReturn) {
		if (isHigh) {
			setResult(40055);
			finish();
			return;
		}
		setResult(40055);
		Intent intent = new Intent(this, SuccessPayActivity.class);
		if (!TextUtils.equals(commodityTitle, "增加学时")) {
			intent.putExtra("memberSystemid", memberSystemId);
		}
		if (isLiveModuleBuy) {
			intent.putExtra("isLiveModuleBuy", isLiveModuleBuy);
		}
		intent.putExtra("ordercouponType", ordercouponType);
		intent.putExtra("categoryId", categoryId);
		intent.putExtra("orderGuid", orderGuid);
		intent.putExtra("needSuccesssReturn", isNeedSuccesssReturn);
		// isShowClass is false only when courseState is exactly "0". A null courseState from a
		// normal order therefore sends true.
		intent.putExtra("isShowClass", !TextUtils.equals("0", courseState));

		SettingsManager.getInstance().setNeedRefresh(context, true);
		startActivity(intent);
		finish();
	}

	@Override
	@SuppressLint("MissingSuperCall")
	public void onNewIntent(Intent intent) {
		dismissDialogs();
		int payState = intent.getIntExtra("payresp", -1);

		// 40055 为支付成功，40056、40057 按失败处理
		if (payState == 40055
				|| payState == 40056
				|| payState == 40057) {
			if (payState == 40055) {
				if (accountRecharge) {
					showConfirmDialog(getString(R.string.be_recharged_successfully), new BaseDialog.ButtonCallback() {
						@Override
						public void onButtonClick(int which, View v) {
							setResult(RESULT_OK);
							finish();
						}
					});
				} else {
					onPayResult(true);
				}
			} else {
				if (accountRecharge) {
					showErrorMessage(getString(R.string.payment_failure));
				} else {
					onPayResult(false);
				}
			}
		}
	}

	@Override
	public void onRestart() {
		// Runs when the user returns, for example from the wallet, so the balance, order detail
		// and prices are reloaded.
		super.onRestart();
		queryUserBalance();
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.pay_safe_cb_balance_container: // 余额支付
				spendBaiLayout.setVisibility(View.GONE);
				spendLayout.setVisibility(View.GONE);

				// The balance row re-queries the balance instead of recomputing the price here.
				// The reply then posts message 1568.
				if (selectedPayBox != balanceCheckBox) {
					selectedPayBox.setChecked(false);
					balanceCheckBox.setChecked(true);
					selectedPayBox = balanceCheckBox;
					payType = 2;
					queryBalance();
				}
				break;
			case R.id.pay_safe_cb_wxpay_container: // 微信
				spendBaiLayout.setVisibility(View.GONE);
				spendLayout.setVisibility(View.GONE);

				if (selectedPayBox != wxPayCheckBox) {
					selectedPayBox.setChecked(false);
					wxPayCheckBox.setChecked(true);
					selectedPayBox = wxPayCheckBox;
					payType = 1;
					if (!EmptyUtils.isEmpty2(presetCoupon)) {
						applyCouponPrice();
					} else {
						if (!EmptyUtils.isEmpty2(selectedCoupon)) {
							applySelectedCoupon();
						} else {
							if (vipDiscount) {
								priceText.setText(String.format(getString(R.string.pay_sure_btn),
										AppUtils.format2Decimals(getCouponBasePrice())));
								updateInstallmentText(String.valueOf(getCouponBasePrice()));
							} else {
								if (TextUtils.equals(rechargeId, "-1")) {
									priceText.setText(String.format(getString(R.string.pay_sure_btn),
											AppUtils.format2Decimals(Double.parseDouble(otherPrice))));
									updateInstallmentText(String.valueOf(otherPrice));
								} else {
									priceText.setText(String.format(getString(R.string.pay_sure_btn),
											AppUtils.format2Decimals(originalPrice)));
									updateInstallmentText(String.valueOf(originalPrice));
								}
							}
						}
					}
				}
				break;
			case R.id.pay_safe_cb_alipay_container: // 支付宝
				spendBaiLayout.setVisibility(View.GONE);
				spendLayout.setVisibility(View.GONE);

				if (selectedPayBox != alipayCheckBox) {
					selectedPayBox.setChecked(false);
					alipayCheckBox.setChecked(true);
					selectedPayBox = alipayCheckBox;
					payType = 0;
					if (!EmptyUtils.isEmpty2(presetCoupon)) {
						applyCouponPrice();
					} else if (!EmptyUtils.isEmpty2(selectedCoupon)) {
						applySelectedCoupon();
					} else {
						if (vipDiscount) {
							priceText.setText(String.format(getString(R.string.pay_sure_btn),
									AppUtils.format2Decimals(getCouponBasePrice())));
							updateInstallmentText(String.valueOf(getCouponBasePrice()));
						} else {
							if (TextUtils.equals(rechargeId, "-1")) {
								priceText.setText(String.format(getString(R.string.pay_sure_btn),
										AppUtils.format2Decimals(Double.parseDouble(otherPrice))));
								updateInstallmentText(String.valueOf(otherPrice));
							} else {
								priceText.setText(String.format(getString(R.string.pay_sure_btn),
										AppUtils.format2Decimals(originalPrice)));
								updateInstallmentText(String.valueOf(originalPrice));
							}
						}
					}
				}
				break;
			case R.id.pay_safe_cb_credit_card_container: // 信用卡分期
				spendBaiLayout.setVisibility(View.GONE);
				spendLayout.setVisibility(View.GONE);

				if (selectedPayBox != creditCardCheckBox) {
					selectedPayBox.setChecked(false);
					creditCardCheckBox.setChecked(true);
					selectedPayBox = creditCardCheckBox;
					payType = 3;
					if (!EmptyUtils.isEmpty2(presetCoupon)) {
						applyCouponPrice();
					} else {
						if (!EmptyUtils.isEmpty2(selectedCoupon)) {
							applySelectedCoupon();
						} else {
							if (vipDiscount) {
								priceText.setText(String.format(getString(R.string.pay_sure_btn),
										AppUtils.format2Decimals(getCouponBasePrice())));
								updateInstallmentText(String.valueOf(getCouponBasePrice()));
							} else {
								if (TextUtils.equals(rechargeId, "-1")) {
									priceText.setText(String.format(getString(R.string.pay_sure_btn),
											AppUtils.format2Decimals(Double.parseDouble(otherPrice))));
									updateInstallmentText(String.valueOf(otherPrice));
								} else {
									priceText.setText(String.format(getString(R.string.pay_sure_btn),
											AppUtils.format2Decimals(originalPrice)));
									updateInstallmentText(String.valueOf(originalPrice));
								}
							}
						}
					}
				}
				break;
			// Opening the installment row shows the term and amount panels. The other method rows
			// hide them again.
			case R.id.rl_pay_spend_bai:
				spendBaiLayout.setVisibility(View.VISIBLE);
				spendLayout.setVisibility(View.VISIBLE);
				selectInstallmentPay();
				break;
			// selectInstallmentPay does nothing once the installment method is already selected,
			// so picking another term only changes installmentNum and the highlight.
			case R.id.id_rl_installment_three:
				selectInstallment(3);
				selectInstallmentPay();
				break;
			case R.id.id_rl_installment_six:
				selectInstallment(6);
				selectInstallmentPay();
				break;
			case R.id.id_rl_installment_ten_two:
				selectInstallment(12);
				selectInstallmentPay();
				break;
			case R.id.id_tokuten:
				showCouponDialog();
				break;
			default:
				break;
		}
	}

	/** 显示优惠券选择弹窗 */
	public final void showCouponDialog() {
		CouponDialog couponDialog = new CouponDialog(SafePaymentActivity.this);
		couponDialog.show();
		// The pending selection starts from the applied one, so confirming without a click keeps
		// the current coupon.
		selectedCouponPos = selectedCouponIndex;

		TextView commitButton;
		commitButton = (TextView) couponDialog.findViewById(R.id.id_commit);

		if ((bkktCoupons != null && bkktCoupons.size() > 0) || (coupons != null && coupons.size() > 0)) {
			couponDialog.setHasCoupons(true);

			// 初始化优惠券布局
			couponListView = (XListView) couponDialog.findViewById(R.id.id_tokuten_xl);
			couponListView.setXListViewListener(this);
			couponListView.setPullLoadEnable(false);

			couponAdapter = new CouponAdapter(coupons, bkktCoupons, getCouponBasePrice(), context);
			couponListView.setAdapter(couponAdapter);
			couponListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The click position is shifted down by one before use. With 2 code coupons,
					// position 3 becomes 2, which maps to coupons[0].
					selectedCouponPos = position - 1;
					// 前面是优惠码，后面是优惠券
					if (bkktCoupons.size() > selectedCouponPos) {
						BkktData coupon = bkktCoupons.get(selectedCouponPos);
						double price = coupon.getNeedamount().isEmpty() ? 0 : Double.parseDouble(coupon.getNeedamount());
						// A code coupon counts as usable when its threshold (empty means 0) does
						// not exceed getCouponBasePrice. Tapping an already selected coupon
						// deselects it.
						if (price <= getCouponBasePrice()) {
							if (!coupon.isSelect()) {
								couponAdapter.selectItem(selectedCouponPos);
							} else {
								couponAdapter.deselectItem(selectedCouponPos);
								selectedCouponPos = -1;
							}
						} else {
							showErrorMessage("不能使用这个优惠券");
							selectedCouponPos = -1;

						}
					} else {
						UseableCoupon fullReduceCoupon = coupons.get(selectedCouponPos - bkktCoupons.size());
						double price = Double.parseDouble(fullReduceCoupon.getNeedMoney());

						// Usable coupons are checked against originalPrice rather than the base
						// price used for code coupons.
						if (price <= originalPrice) {
							if (!fullReduceCoupon.isSelect()) {
								couponAdapter.selectItem(selectedCouponPos);
							} else {
								couponAdapter.deselectItem(selectedCouponPos);
								selectedCouponPos = -1;

							}
						} else {
							showErrorMessage("不能使用这个优惠券");
							selectedCouponPos = -1;
						}
					}
				}
			});
		} else {
			couponDialog.setHasCoupons(false);
		}
		// Confirming maps the combined index back to the right list and applies that coupon. With
		// nothing chosen, the coupon state is cleared and refreshPriceUi restores the price
		// without a coupon.
		commitButton.setOnClickListener(view -> {
			couponDialog.dismiss();
			if (selectedCouponPos != -1) {
				selectedCouponIndex = selectedCouponPos;
				if (bkktCoupons.size() > selectedCouponIndex) {
					selectedCoupon = toUseableCoupon(bkktCoupons.get(selectedCouponIndex));

				} else {
					selectedCoupon = coupons.get(selectedCouponIndex - bkktCoupons.size());

				}
				setCouponListVisible(true);
				applySelectedCoupon();
			} else {
				// 未选择优惠券，恢复原价
				selectedCouponIndex = -1;
				selectedCoupon = null;
				useCouponCodePrice = false;

				showNoCoupon();
				refreshPriceUi();

			}
		});
		// Pre-highlights the applied coupon so the dialog opens showing the current choice.
		if (!EmptyUtils.isEmpty2(couponAdapter) && couponAdapter.getCount() > 0) {
			couponAdapter.selectItem(selectedCouponIndex);
		}
	}

	/**
	 * Restores the price without a coupon. Members use the discount-aware amount and everyone else
	 * uses originalPrice. The balance hint is drawn with the balanceEnough value from before this
	 * call, and the flag is recomputed only on the last line.
	 */
	public void refreshPriceUi() {
		if (vipDiscount) {
			payableAmount = getPayableAmount();
			orderPriceText.setText(AppUtils.format2Decimals(getCouponBasePrice()));
		} else {
			payableAmount = originalPrice;
			orderPriceText.setText(AppUtils.format2Decimals(originalPrice));
		}

		if (payType == 2 && !balanceEnough) {
			if (vipDiscount) {
				priceText.setText(
						String.format(getString(R.string.pay_not_sure_btn), AppUtils.format2Decimals(getCouponBasePrice())));
				updateInstallmentText(String.valueOf(getCouponBasePrice()));
			} else {
				priceText.setText(
						String.format(getString(R.string.pay_not_sure_btn), AppUtils.format2Decimals(originalPrice)));
				updateInstallmentText(String.valueOf(originalPrice));
			}
		} else {
			if (vipDiscount) {
				priceText.setText(
						String.format(getString(R.string.pay_sure_btn), AppUtils.format2Decimals(getCouponBasePrice())));
				updateInstallmentText(String.valueOf(getCouponBasePrice()));
			} else {
				priceText.setText(
						String.format(getString(R.string.pay_sure_btn), AppUtils.format2Decimals(originalPrice)));
				updateInstallmentText(String.valueOf(originalPrice));
			}
		}

		if (balanceEnough) {
			coinHintText.setText(R.string.pay_balance_enough);
		} else {
			if (vipDiscount) {
				coinHintText.setText(
						String.format(getString(R.string.pay_balance_no_enough), AppUtils.format2Decimals(getCouponBasePrice() - account.getBalance())));
			} else {
				coinHintText
						.setText(String.format(getString(R.string.pay_balance_no_enough), AppUtils.format2Decimals(originalPrice - account.getBalance())));
			}
		}

		balanceEnough = payableAmount.doubleValue() <= account.getBalance();
	}

	/**
	 * 应用选中的优惠券减免价格
	 */
	public void applySelectedCoupon() {
		if (!EmptyUtils.isEmpty2(selectedCoupon) && selectedCoupon != null) {
			couponCType = selectedCoupon.getcType();
			couponId = selectedCoupon.getCouponId();
			if (TextUtils.equals("2", selectedCoupon.getCouponGetType())) {
				useCouponCodePrice = true;
				fetchDiscountedPrice(couponId, false);
				return;
			}

			useCouponCodePrice = false;
			String couponType = selectedCoupon.getCouponType();
			switch (couponType) {
				case "1": // 折扣券
					// Type "1" treats discountMoney as a multiplier: 0.8 on a base of 200 gives
					// 160, labelled "8.0折". BigDecimal builds the label because a double such as
					// 0.7 × 10 would print as 7.000000000000001.
					Double discount = Double.parseDouble(selectedCoupon.getDiscountMoney());
					payableAmount = discount * getCouponBasePrice();
					titleText.setText(selectedCoupon.getTitle());
					discountText.setText((BigDecimal.valueOf(discount).multiply(BigDecimal.TEN).doubleValue()) + "折");
					orderPriceText.setText(AppUtils.format2Decimals(payableAmount));
					balanceEnough = payableAmount <= account.getBalance();
					if (balanceEnough) {
						coinHintText.setText(R.string.pay_balance_enough);
					} else {
						coinHintText.setText(String.format(getString(R.string.pay_balance_no_enough), AppUtils.format2Decimals(payableAmount - account.getBalance())));
					}
					if (payType == 2 && !balanceEnough) {
						priceText.setText(String.format(getString(R.string.pay_not_sure_btn), AppUtils.format2Decimals(payableAmount)));
						updateInstallmentText(String.valueOf(payableAmount));
					} else {
						priceText.setText(String.format(getString(R.string.pay_sure_btn), AppUtils.format2Decimals(payableAmount)));
						updateInstallmentText(String.valueOf(payableAmount));
					}
					break;

				case "2": // 现金抵用券
					Double discountAmount = Double.parseDouble(selectedCoupon.getDiscountMoney());
					// A cash coupon larger than the base price brings the amount to 0 instead of a
					// negative value. For example, 50 off a base of 30 gives 0, and 20 off 30
					// gives 10.
					payableAmount = discountAmount > getCouponBasePrice() ? 0 : getCouponBasePrice() - discountAmount;
					titleText.setText(selectedCoupon.getTitle());
					discountText.setText("￥" + discountAmount);
					orderPriceText.setText(AppUtils.format2Decimals(payableAmount));
					balanceEnough = payableAmount <= account.getBalance();
					if (balanceEnough) {
						coinHintText.setText(R.string.pay_balance_enough);
					} else {
						coinHintText.setText(String.format(getString(R.string.pay_balance_no_enough), AppUtils.format2Decimals(payableAmount - account.getBalance())));
					}
					if (payType == 2 && !balanceEnough) {
						priceText.setText(String.format(getString(R.string.pay_not_sure_btn), AppUtils.format2Decimals(payableAmount)));
						updateInstallmentText(String.valueOf(payableAmount));
					} else {
						priceText.setText(String.format(getString(R.string.pay_sure_btn), AppUtils.format2Decimals(payableAmount)));
						updateInstallmentText(String.valueOf(payableAmount));
					}
					break;
				default:
					break;
			}
		} else {
			// With no coupon, the no-coupon layout is shown either way. The coupon count only
			// decides which helper does it.
			if (selectedCouponIndex == -1 && coupons.size() > 0) { // 选中无优惠券
				showNoCoupon();
			} else {
				setCouponListVisible(false);
			}
		}
	}

	/**
	 * 应用传入的优惠券减免价格
	 */
	public void applyCouponPrice() {
		if (!EmptyUtils.isEmpty2(presetCoupon)) {
			if (presetCoupon != null) {
				if (TextUtils.equals("2", presetCoupon.getCouponGetType())) {
					useCouponCodePrice = true;
					fetchDiscountedPrice(presetCoupon.getCouponId(), true);
					return;
				}

				useCouponCodePrice = false;
				String couponType = presetCoupon.getCouponType();
				switch (couponType) {
					case "1": // 折扣券
						Double discount = Double.parseDouble(presetCoupon.getDiscountMoney());
						payableAmount = discount * getCouponBasePrice();
						orderPriceText.setText(AppUtils.format2Decimals(payableAmount));
						balanceEnough = payableAmount <= account.getBalance();
						if (balanceEnough) {
							coinHintText.setText(R.string.pay_balance_enough);
						} else {
							coinHintText.setText(String.format(getString(R.string.pay_balance_no_enough), AppUtils.format2Decimals(payableAmount - account.getBalance())));
						}
						if (payType == 2 && !balanceEnough) {
							priceText.setText(String.format(getString(R.string.pay_not_sure_btn), AppUtils.format2Decimals(payableAmount)));
							updateInstallmentText(String.valueOf(payableAmount));
						} else {
							priceText.setText(String.format(getString(R.string.pay_sure_btn), AppUtils.format2Decimals(payableAmount)));
							updateInstallmentText(String.valueOf(payableAmount));
						}
						break;
					case "2": // 现金抵用券
						Double discountAmount = Double.parseDouble(presetCoupon.getDiscountMoney());
						payableAmount = discountAmount > getCouponBasePrice() ? 0 : getCouponBasePrice() - discountAmount;
						orderPriceText.setText(AppUtils.format2Decimals(payableAmount));
						balanceEnough = payableAmount <= account.getBalance();
						if (balanceEnough) {
							coinHintText.setText(R.string.pay_balance_enough);
						} else {
							coinHintText.setText(String.format(getString(R.string.pay_balance_no_enough), AppUtils.format2Decimals(payableAmount - account.getBalance())));
						}
						if (payType == 2 && !balanceEnough) {
							priceText.setText(String.format(getString(R.string.pay_not_sure_btn), AppUtils.format2Decimals(payableAmount)));
							updateInstallmentText(String.valueOf(payableAmount));
						} else {
							priceText.setText(String.format(getString(R.string.pay_sure_btn), AppUtils.format2Decimals(payableAmount)));
							updateInstallmentText(String.valueOf(payableAmount));
						}
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * 请求使用优惠码后的价格
	 *
	 * @param isPresetCoupon 是否为传入的优惠券；否则同时刷新已选优惠券的标题和优惠额
	 */
	public final void fetchDiscountedPrice(String couponId, boolean isPresetCoupon) {
		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("uid", App.getAccount(context).getUid());
		requestParams.put("sessionid", App.getAccount(context).getSessionid());
		requestParams.put("commodityId", commodityIds);
		requestParams.put("couponId", couponId);
		VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/order/getDiscountPrice", "获取组合优惠券优惠后价格情",
				requestParams, response -> {
					try {
						JSONObject result = new JSONObject(response);
						int errcode = result.optInt("errcode");
						String errmsg = result.optString("errmsg");
						if (errcode == 0) {
							payableAmount = result.optDouble("totalPrice");
							if (!isPresetCoupon) {
								titleText.setText(selectedCoupon.getTitle());
								switch (selectedCoupon.getCouponType()) {
									case "1": // 折扣券
										Double discount = Double.parseDouble(selectedCoupon.getDiscountMoney());
										discountText.setText((BigDecimal.valueOf(discount).multiply(BigDecimal.TEN).doubleValue()) + "折");
										break;
									case "2": // 现金抵用券
										Double discountAmount = Double.parseDouble(selectedCoupon.getDiscountMoney());
										discountText.setText("￥" + discountAmount);
										break;
									default:
										break;
								}
							}
							orderPriceText.setText(AppUtils.format2Decimals(payableAmount));
							balanceEnough = payableAmount <= account.getBalance();
							if (balanceEnough) {
								coinHintText.setText(R.string.pay_balance_enough);
							} else {
								coinHintText.setText(String.format(getString(R.string.pay_balance_no_enough), AppUtils.format2Decimals(payableAmount - account.getBalance())));
							}
							if (payType == 2 && !balanceEnough) {
								priceText.setText(String.format(getString(R.string.pay_not_sure_btn), AppUtils.format2Decimals(payableAmount)));
								updateInstallmentText(String.valueOf(payableAmount));
							} else {
								priceText.setText(String.format(getString(R.string.pay_sure_btn), AppUtils.format2Decimals(payableAmount)));
								updateInstallmentText(String.valueOf(payableAmount));
							}
						} else {
							showErrorMessage(errmsg);
						}
						// The loading dialog is cleared on both success and errcode failure. The
						// error listener clears it too.
						dismissDialogs();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}, error -> {
					dismissDialogs();
					error.printStackTrace();
				});
	}

	/**
	 * Base price that coupons apply to. For example, with no server price and discountedPrice 0,
	 * an originalPrice of 199 gives 199, while a discountedPrice of 150 gives 150.
	 */
	public final double getCouponBasePrice() {
		return useCouponCodePrice ? payableAmount : (discountedPrice == 0 ? originalPrice : discountedPrice);
	}

	/**
	 * Same rule as getCouponBasePrice, but falls back to orderPrice instead of originalPrice when
	 * discountedPrice is 0.
	 */
	public final double getPayableAmount() {
		return useCouponCodePrice ? payableAmount : (discountedPrice == 0 ? orderPrice : discountedPrice);
	}

	/**
	 * true shows the coupon-chosen layout and hides the no-coupon layout; false does the reverse.
	 */
	public final void setCouponListVisible(boolean visible) {
		if (visible) {
			if (haveTokutenLayout.getVisibility() == View.GONE) {
				haveTokutenLayout.setVisibility(View.VISIBLE);
			}
			if (noTokutenLayout.getVisibility() == View.VISIBLE) {
				noTokutenLayout.setVisibility(View.GONE);
			}
		} else {
			noTokutenLayout.setVisibility(View.VISIBLE);
			haveTokutenLayout.setVisibility(View.GONE);
		}
	}

	public final void showNoCoupon() {
		haveTokutenLayout.setVisibility(View.GONE);
		noTokutenLayout.setVisibility(View.VISIBLE);
	}

	/** 账户充值 */
	public final void accountRecharge() {
		if (TextUtils.equals("-1", rechargeId)) {
			if (Double.parseDouble(otherPrice) <= 0) {
				return;
			}
		} else {
			if (orderPrice <= 0) {
				return;
			}
		}
		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("uid", account.getUid());
		requestParams.put("sessionid", account.getSessionid());
		if (payType == 0) {
			requestParams.put("gateway", alipayGateway);
		} else if (payType == 1) {
			requestParams.put("gateway", wxGateway);
		} else if (payType == 5) {
			requestParams.put("gateway", alipayGateway);
			requestParams.put("hbfqNum", installmentNum);
		}
		// A custom amount is sent as the raw otherPrice text with an empty rechargeid. A preset
		// item sends its formatted price and its id.
		if (TextUtils.equals("-1", rechargeId)) {
			requestParams.put("orderprice", otherPrice);
			requestParams.put("rechargeid", "");
		} else {
			requestParams.put("orderprice", AppUtils.format2Decimals(orderPrice));
			requestParams.put("rechargeid", rechargeId);
		}
		doRequest(App.baseUrl + "/order/accountRecharge", "【支付】账户充值", requestParams, 1616, true, false);
	}

	/**
	 * Called when checkOrder's reply returns step "zhifu". It sends the formatted payableAmount
	 * with the gateway for the current payType. For any payType other than 0, 1 or 5, the failure
	 * dialog is shown.
	 */
	public final void createPayOrder() {
		HashMap<String, String> requestParams = new HashMap<String, String>();
		String price = AppUtils.format2Decimals(payableAmount);
		requestParams.put("sessionid", App.getAccount(context).getSessionid());
		requestParams.put("uid", App.getAccount(context).getUid());
		requestParams.put("orderguid", orderGuid);
		requestParams.put("orderid", orderId);
		requestParams.put("orderprice", price);
		if (payType == 0) {
			requestParams.put("gateway", alipayGateway);
		} else if (payType == 1) {
			requestParams.put("gateway", wxGateway);
		} else if (payType == 5) {
			requestParams.put("gateway", alipayGateway);
			requestParams.put("hbfqNum", installmentNum);
		} else {
			onPayResult(false);
		}
		requestParams.put("market", App.market);
		doRequest(App.baseUrl + "/order/createpayorder", "【支付】生成支付订单", requestParams, 1601, true, false);
	}



	/** 微信支付统一下单 */
	public final void requestWxPayOrder(String out_trade_no) {
		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("sessionid", App.getAccount(context).getSessionid());
		requestParams.put("uid", App.getAccount(context).getUid());
		requestParams.put("orderid", out_trade_no);
		doRequest(unifiedOrderUrl, "【支付】微信支付统一下单", requestParams, 1632, true, false);
	}

	@Override
	public void sendErrorMessage(int requestTag, int errcode, String errmsg) {
		switch (requestTag) {
			case 287440898:
				showErrorMessage(errmsg);
				break;

			case 1648:
				CustomToast.makeToast(context, errmsg, Toast.LENGTH_SHORT).show();
				onPayResult(false);
				break;

			default:
				showConfirmDialog(errmsg + "，请稍候重试~", (which, v) -> finishOnClick(which, v));
				dismissDialogs();
				break;
		}
	}

	/** 解析生成微信PayReq */
	public final void fillWxPayRequest(JSONObject json) {
		payReq.appId = json.optString("appid");
		payReq.partnerId = json.optString("partnerid");
		payReq.prepayId = json.optString("prepayid");
		payReq.packageValue = json.optString("package");
		payReq.nonceStr = json.optString("noncestr");
		payReq.timeStamp = json.optString("timestamp");
		payReq.sign = json.optString("sign");
	}

	/** 调用微信支付 */
	public final void callWxPay() {
		wxApi.registerApp(WechatConfig.reservedPath1);
		wxApi.sendReq(payReq);
		App.loadSelectedCategory().payActivity = this;
	}

	/**
	 * call alipay sdk pay. 调用SDK支付
	 */
	public final void startAlipayThread(final String orderInfo) {
		Runnable payRunnable = () -> {
			PayTask alipay = new PayTask(SafePaymentActivity.this);
			Map<String, String> result = alipay.payV2(orderInfo, true);
			Message msg = messageHandler.obtainMessage(0, result);
			msg.sendToTarget();
		};
		dismissDialogs();
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		setResult(resultCode);
		switch (requestCode) {
			case 2:
				if (resultCode == 2) {
					finish();
				}
				break;
			default:
				break;
		}

	}

	@Override
	public void initStatusBar() {
		super.initStatusBar();
		// Falls back to a fixed status-bar colour when light mode cannot be applied.
		if (!PermissionUtil.setStatusBarLightMode(SafePaymentActivity.this, true)) {
			PermissionUtil.setStatusBarColor(SafePaymentActivity.this, 1426063360);
		}
	}

	/** 初始化支付页面 */
	public final void initPaymentView() {
		coupons = new ArrayList<>();
		bkktCoupons = new ArrayList<>();
		setPayButtonEnabled(false);
		if (wxPayContainer.getVisibility() != View.GONE && wxPayContainer.getVisibility() != View.INVISIBLE) {
			wxPayCheckBox.setChecked(true);
			selectedPayBox = wxPayCheckBox;
			payType = 1;
		} else {
			alipayCheckBox.setChecked(true);
			selectedPayBox = alipayCheckBox;
			payType = 0;
		}

		if (accountRecharge) { // 如果是充值界面
			tokutenLayout.setVisibility(View.GONE);
			orderNumberText.setVisibility(View.GONE);
			balanceContainer.setVisibility(View.GONE);
			setPayButtonEnabled(true);
			// A custom recharge amount sets the price directly. A preset item fetches its price
			// through queryRechargeCoins. An empty rechargeId leaves the price unset.
			if (rechargeId != null && rechargeId.trim().length() > 0) {
				if (TextUtils.equals("-1", rechargeId)) {
					orderPriceText.setText(AppUtils.format2Decimals(Double.parseDouble(otherPrice)));
					priceText.setText(String.format(getString(R.string.pay_not_sure_btn),
							AppUtils.format2Decimals(Double.parseDouble(otherPrice))));
					orderPrice = Double.parseDouble(otherPrice);
					updateInstallmentText(otherPrice);
				} else {
					queryRechargeCoins();
				}
			}
		} else {
			queryUserBalance();
		}

		surePayLayout.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				// Installment payment goes to the card installment screen with request code 2. The
				// price sent is orderPrice when recharging and discountedPrice otherwise.
				if (payType == 3) {
					// 信用卡分期
					startActivityForResult(
							new Intent(SafePaymentActivity.this, CreditCardInstallmentActivity.class)
									.putExtra("isSingleBuy", isSingleBuy).putExtra("orderid", orderId)
									.putExtra("orderguid", orderGuid)
									.putExtra("orderprice",
											(accountRecharge ? orderPrice : discountedPrice) + "")
									.putExtra("accountRecharge", accountRecharge)
									.putExtra("courseId", courseId),
							2);
				} else {
					if (accountRecharge) {
						accountRecharge();
					} else {
						if (payType == 2) {
							// Balance payment asks for confirmation when the balance covers
							// payableAmount. Otherwise it offers a trip to the wallet.
							if (balanceEnough && payType == 2) { // 余额足够，确认购买
								showBalanceDialog(true);
							} else { // 余额不足，去充值
								showBalanceDialog(false);
							}
						} else {
							startPay();
						}
					}
				}
			}
		});

		// 关闭使用微信支付
		if (WxFunctionUtil.isFunctionDisabled(1)) {
			wxPayContainer.setVisibility(View.GONE);
			findViewById(R.id.pay_safe_cb_wxpay_line).setVisibility(View.GONE);
		}

		// Runs again after the WeChat row may have been hidden, so the default method matches the
		// rows that are actually visible.
		if (wxPayContainer.getVisibility() == View.GONE || wxPayContainer.getVisibility() == View.INVISIBLE) {
			// 如果微信不可用，则默认选择支付宝支付
			alipayCheckBox.setChecked(true);
			selectedPayBox = alipayCheckBox;
			payType = 0;
		} else {
			wxPayCheckBox.setChecked(true);
			selectedPayBox = wxPayCheckBox;
			payType = 1;
		}
	}

	/** 选择分期的数量 */
	public final void selectInstallment(int number) {
		installmentNum = String.valueOf(number);
		switch (number) {
			case 12:
				installmentThreeLayout.setBackground(getResources().getDrawable(R.drawable.shape_installment_false));
				installmentSixLayout.setBackground(getResources().getDrawable(R.drawable.shape_installment_false));
				installmentTwelveLayout.setBackground(getResources().getDrawable(R.drawable.shape_installment_true));
				threeInterestText.setTextColor(getResources().getColor(R.color.gbababa));
				sixInterestText.setTextColor(getResources().getColor(R.color.gbababa));
				twelveInterestText.setTextColor(getResources().getColor(R.color.g333333));
				break;
			case 6:
				installmentThreeLayout.setBackground(getResources().getDrawable(R.drawable.shape_installment_false));
				installmentSixLayout.setBackground(getResources().getDrawable(R.drawable.shape_installment_true));
				installmentTwelveLayout.setBackground(getResources().getDrawable(R.drawable.shape_installment_false));
				threeInterestText.setTextColor(getResources().getColor(R.color.gbababa));
				sixInterestText.setTextColor(getResources().getColor(R.color.g333333));
				twelveInterestText.setTextColor(getResources().getColor(R.color.gbababa));
				break;
			case 3:
				installmentThreeLayout.setBackground(getResources().getDrawable(R.drawable.shape_installment_true));
				installmentSixLayout.setBackground(getResources().getDrawable(R.drawable.shape_installment_false));
				installmentTwelveLayout.setBackground(getResources().getDrawable(R.drawable.shape_installment_false));
				threeInterestText.setTextColor(getResources().getColor(R.color.g333333));
				sixInterestText.setTextColor(getResources().getColor(R.color.gbababa));
				twelveInterestText.setTextColor(getResources().getColor(R.color.gbababa));
				break;
			default:
				break;
		}

	}

	/** 花呗分期支付 */
	public final void selectInstallmentPay() {
		if (selectedPayBox != spendBaiCheckBox) {
			selectedPayBox.setChecked(false);
			spendBaiCheckBox.setChecked(true);
			selectedPayBox = spendBaiCheckBox;
			payType = 5;
			if (!EmptyUtils.isEmpty2(presetCoupon)) {
				applyCouponPrice();
			} else {
				if (!EmptyUtils.isEmpty2(selectedCoupon)) {
					applySelectedCoupon();
				} else {
					if (vipDiscount) {
						priceText.setText(
								String.format(getString(R.string.pay_sure_btn), AppUtils.format2Decimals(getCouponBasePrice())));
						updateInstallmentText(String.valueOf(getCouponBasePrice()));
					} else {
						if (TextUtils.equals(rechargeId, "-1")) {
							priceText.setText(String.format(getString(R.string.pay_sure_btn),
									AppUtils.format2Decimals(Double.parseDouble(otherPrice))));
							updateInstallmentText(String.valueOf(otherPrice));
						} else {
							priceText.setText(String.format(getString(R.string.pay_sure_btn),
									AppUtils.format2Decimals(originalPrice)));
							updateInstallmentText(String.valueOf(originalPrice));
						}
					}
				}
			}
		}
	}

	/** 显示余额支付确认或余额不足的提示 */
	public final void showBalanceDialog(boolean showFillBalance) {
		String coinStr = AppUtils.format2Decimals(payableAmount) + "学币";
		AppUtils.format2Decimals(account.getBalance());
		String content = "";
		View customView = null;
		CustomDialog errorDialog = null;
		if (showFillBalance) { // 确定购买界面
			content = "您将花费" + coinStr + "，确认购买？";
			customView = View.inflate(context, R.layout.dialog_balance_fill, null);
			errorDialog = new CustomDialog(context, 0, 0, customView, R.style.MyDialogStyle);
			CustomDialog finalErrorDialog = errorDialog;
			customView.findViewById(R.id.id_commit).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finalErrorDialog.dismiss();
					startPay();
				}
			});
		} else {
			content = "您将花费" + coinStr + "，去充值学币吧！";
			customView = View.inflate(context, R.layout.dialog_balance_fill, null);
			errorDialog = new CustomDialog(context, 0, 0, customView, R.style.MyDialogStyle);
			((TextView) customView.findViewById(R.id.title_tv)).setText("余额不足");
			((TextView) customView.findViewById(R.id.id_commit)).setText("去充值");
			CustomDialog finalErrorDialog = errorDialog;
			customView.findViewById(R.id.id_commit).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finalErrorDialog.dismiss();
					Intent intent = new Intent(SafePaymentActivity.this, MyWalletActivity.class);
					startActivity(intent);
				}
			});
		}
		CustomDialog finalErrorDialog2 = errorDialog;
		customView.findViewById(R.id.id_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finalErrorDialog2.dismiss();
			}
		});
		try {

			// Highlights the first occurrence of the coin amount. If the span fails, the dialog
			// still opens with its default text.
			int indexOf = content.indexOf(coinStr);
			SpannableString coinStrSpannableString = new SpannableString(content);
			coinStrSpannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gff5252)), indexOf,
					indexOf + coinStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			((TextView) customView.findViewById(R.id.safepay_payment)).setText(coinStrSpannableString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		errorDialog.show();
	}

	@Override
	public void onRefresh() {
		AppLog.debug(className, "课程商品----下拉刷新开始！");
		pageIndex = 1;
		setLoadMoreEnabled(true);
		loadCoupons();
	}

	@Override
	public void onLoadMore() {
		AppLog.debug(className, "课程商品----上拉加载更多开始！");
		pageIndex++;
		loadCoupons();
	}

	/**
	 * Levels "1", "2" and "3" turn on vipDiscount with their hint text, and any other or missing
	 * level turns it off. The level comes from the "group" field stored by the balance replies, so
	 * this must run after a balance reply.
	 */
	public final void updateVipLevel() {
		if (App.getAccount(context) != null && App.getAccount(context).getLevel() != null && !App.getAccount(context).getLevel().isEmpty()) {
			// 会员等级 1：白金会员，2：高级会员，3：黑卡会员
			if (TextUtils.equals(App.getAccount(context).getLevel(), "1")) {
				vipDiscount = true;
				vipHintText.setText("您是尊敬的白金会员,享受全场5.0折优惠");
			} else if (TextUtils.equals(App.getAccount(context).getLevel(), "2")) {
				vipDiscount = true;
				vipHintText.setText("您是尊敬的高级会员,享受全场8.0折优惠");
			} else if (TextUtils.equals(App.getAccount(context).getLevel(), "3")) {
				vipDiscount = true;
				vipHintText.setText("您是尊敬的黑卡会员,享受全场4.0折优惠");
			} else {
				vipDiscount = false;
				vipHintText.setText("无可用");
			}
		} else {
			vipHintText.setText("无可用");
			vipDiscount = false;
		}

		// For members the coupon row is found again and made visible, so the coupon dialog stays
		// reachable.
		if (vipDiscount) { // 是会员
			tokutenLayout = (RelativeLayout) findViewById(R.id.id_tokuten);
			tokutenLayout.setVisibility(View.VISIBLE);
			tokutenLayout.setOnClickListener(this);
		}
	}

	/**
	 * Converts a code coupon so the pricing code can treat it like a usable coupon.
	 * "allcategorydiscount" becomes type "1" with scope "All". "allcategoryrebate" becomes type
	 * "2" with scope "All". Any other kind becomes type "2" with scope "notAll". The code coupon's
	 * price becomes the discount value.
	 */
	public final UseableCoupon toUseableCoupon(BkktData bkktData) {
		UseableCoupon useableCoupon = new UseableCoupon();
		useableCoupon.setCouponId(bkktData.getCouponid());
		useableCoupon.setTitle(bkktData.getTitle());
		useableCoupon.setStarttime(bkktData.getStarttime());
		useableCoupon.setSelect(true);
		useableCoupon.setNeedMoney(bkktData.getNeedamount());
		useableCoupon.setEndtime(bkktData.getValidtime());
		useableCoupon.setDiscountMoney(bkktData.getPrice());
		useableCoupon.setcType(bkktData.getcType());
		if (TextUtils.equals(bkktData.getCoupontype(), "allcategorydiscount")
				|| TextUtils.equals(bkktData.getCoupontype(), "allcategoryrebate")) {
			// 全品类
			useableCoupon.setCommodityScope("All");
		} else {
			// 非全品类
			useableCoupon.setCommodityScope("notAll");
		}
		if (TextUtils.equals(bkktData.getCoupontype(), "allcategorydiscount")) {
			// 1-折扣券
			useableCoupon.setCouponType("1");
		} else {
			// 2-现金抵用券
			useableCoupon.setCouponType("2");
		}
		return useableCoupon;
	}

	/**
	 * 处理预约定金订单：根据 zyState 确定待付金额，填充页面数据并刷新余额
	 *
	 * @param result json 返回的结果
	 */
	public final void applyZyOrder(JSONObject result) {
		// zyState "0" charges the deposit, "1" the remaining balance and "2" nothing. Any other
		// state leaves orderPrice unchanged.
		courseState = result.optString("zyState");
		if (TextUtils.equals("0", courseState)) {
			orderPrice = result.optDouble("zyDingjin");
		} else if (TextUtils.equals("1", courseState)) {
			orderPrice = result.optDouble("zyRest");
		} else if (TextUtils.equals("2", courseState)) {
			orderPrice = 0.0;
		}
		// All price fields are set to the same value, so the member discount and coupon base both
		// resolve to the deposit amount.
		payableAmount = orderPrice;
		discountedPrice = orderPrice;
		originalPrice = orderPrice;
		orderId = result.optString("orderid");
		setPayButtonEnabled(true);
		JSONArray courselistArray = result.optJSONArray("courselist");
		if (courselistArray != null && courselistArray.length() > 0) {
			courseId = courselistArray.optJSONObject(0).optString("courseid");
			courseType = courselistArray.optJSONObject(0).optString("type");
		}
		messageHandler.obtainMessage(2).sendToTarget();
		// balanceEnough is set before the 1568 message is handled, so updateBalanceView shows the
		// right hint.
		balanceEnough = payableAmount <= account.getBalance();
		messageHandler.obtainMessage(1568).sendToTarget();
	}

	/**
	 * 处理普通订单：确定优惠券类型与会员折扣，填充价格，加载优惠码并刷新余额
	 *
	 * @param result json 返回的结果
	 */
	public final void applyOrderResponse(JSONObject result) {
		categoryId = result.optString("categoryId");
		if (result.has("courselist")) {
			JSONArray array = result.optJSONArray("courselist");
			if (array != null && array.length() > 0) {
				JSONObject json = array.optJSONObject(0);
				if (json.has("type")) {
					String type = json.optString("type");
					switch (type) {
						case "open":
							ordercouponType = "4";
							break;
						case "signgoods":
							ordercouponType = "2";
							break;
						case "buymembers":
							ordercouponType = "1";
							break;
						case "update":
							ordercouponType = "4";
							break;
						default:
							ordercouponType = "4";
							break;
					}
					if (TextUtils.equals("open", type) || TextUtils.equals("update", type)) {
						if (bkktCoupons == null) {
							bkktCoupons = new ArrayList<>();
						}
						if (!TextUtils.equals("1424", categoryId)) {
							updateVipLevel();
						}
					}
				}
			}
		}

		originalPrice = result.optDouble("amountdue");
		orderId = result.optString("orderid");
		if (isMyVipCourse) {
			orderPrice = result.optDouble("amountdue");
		} else {
			orderPrice = result.optDouble("realprice");
		}
		// 会员折扣
		if (vipDiscount) {
			if (result.has("cutPrice")) {
				discountedPrice = result.optDouble("cutPrice");
				discountedPrice = payableAmount = result.optDouble("amountdue") - discountedPrice;
			} else {
				payableAmount = orderPrice;
			}
		} else {
			discountedPrice = originalPrice;
			payableAmount = orderPrice;
		}
		setPayButtonEnabled(true);

		JSONArray courselistArray = result.optJSONArray("courselist");
		if (courselistArray != null && courselistArray.length() > 0) {
			courseId = courselistArray.optJSONObject(0).optString("courseid");
			courseType = courselistArray.optJSONObject(0).optString("type");
		}
		// Coupons load only now, because their thresholds are checked against the prices just
		// stored.
		getCoupons();
		messageHandler.obtainMessage(2).sendToTarget();
		balanceEnough = payableAmount <= account.getBalance();
		messageHandler.obtainMessage(1568).sendToTarget();
	}

	/**
	 * Keeps the selected, clickable and enabled states together so the button looks and behaves as
	 * active or inactive as a whole.
	 */
	public final void setPayButtonEnabled(boolean enable) {
		if (enable) {
			surePayLayout.setSelected(true);
			surePayLayout.setClickable(true);
			surePayLayout.setEnabled(true);
		} else {
			surePayLayout.setClickable(false);
			surePayLayout.setSelected(false);
			surePayLayout.setEnabled(false);
		}
	}

	/**
	 * Button callback for the generic error dialog in sendErrorMessage; it closes the screen.
	 */
	private void finishOnClick(int which, View v) {
		finish();
	}

	/**
	 * Cancel handler for the unpaid-order dialog; it closes both the dialog and the screen.
	 */
	private void cancelDialog(final CustomDialog finalErrorDialog, View v) {
		finalErrorDialog.dismiss();
		finish();
	}

	/**
	 * Commit handler for the unpaid-order dialog; it closes only the dialog.
	 */
	public static void dismissDialog(final CustomDialog finalErrorDialog, View v) {
		finalErrorDialog.dismiss();
	}
}
