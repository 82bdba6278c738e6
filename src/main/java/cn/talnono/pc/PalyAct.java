/*
 * Lets the user pay for an order, or top up an account balance, through Alipay, WeChat Pay, JD Pay
 * or a separate credit-card screen. On creation it asks the server for payment parameters for each
 * gateway and decrypts each entry. Keys go into static AppKeys and Keys fields, and gateway ids
 * and order URLs go into instance fields; handler message 4 then prepares the WeChat objects.
 * Tapping an option creates either a recharge order (when accountRecharge is set) or a pay order
 * for the order passed in the intent, and then hands off to that gateway's SDK. Alipay results
 * come back as handler message 3 and JD Pay results through onActivityResult; a successful
 * recharge refreshes the balance, and a successful purchase may lead to a contract check and a
 * signing screen.
 */
package cn.talnono.pc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.prisavan.App;
import cn.talnono.AppKeys;
import cn.talnono.R;
import com.prisavan.activities.SignAgreementAct;
import com.prisavan.bean.PayParameters;
import cn.talnono.main.BaseActivity;
import cn.talnono.main.MainAct;
import cn.talnono.pay.CreditCardAct;
import cn.talnono.view.BaseDialog;
import app.ui.CustomToast;
import cn.talnono.wxapi.WxSignUtil;
import app.util.CipherUtil;
import app.util.HttpRequestUtil;
import app.util.Logger;
import app.util.AppUtils;
import app.net.CloudApiClient;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;
import com.alipay.msp.Keys;
import app.util.PayResult;
import com.alipay.sdk.app.PayTask;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.security.SecureRandom;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the click listener for the Alipay, WeChat, credit-card and JD Pay rows that
 * bindClickListeners wires up.
 */
public class PalyAct extends BaseActivity implements View.OnClickListener {

	/**
	 * Read from the "courseid" extra, with 0 as the default, so the "courseId > -1" purchase
	 * branches run unless a caller passes a negative id.
	 */
	private int courseId;
	/**
	 * The order fields come from the intent extras; the three alipay fields are filled by
	 * parsePayParameters but are not read anywhere else in this class.
	 */
	private String alipayNotifyUrl, alipaySeller, alipayPartner, orderId,
			orderGuid, orderPrice;

	/**
	 * Stays null until handler message 4 runs, which happens only after the recharge-info response
	 * contains a non-empty list, so sendWxPayRequest depends on that response having arrived.
	 */
	private IWXAPI wxApi3;

	private PayReq payReq;
	/**
	 * Collects the prepay id, the string that is signed and the signature during a WeChat payment;
	 * like payReq it is created only by handler message 4.
	 */
	private StringBuffer logBuffer;

	/**
	 * wxOrderUrl and jdOrderUrl are the "unifiedorderurl" values decrypted for the WeChat and JD
	 * Pay entries; fetchWxPrepayId and requestJdPay post to them.
	 */
	private String wxOrderUrl, jdOrderUrl, courseType;

	private SharedPreferences prefs;
	/**
	 * Decides how refreshBalance and openSignAgreement leave this screen: return RESULT_OK to the
	 * caller, or clear every activity except MainAct.
	 */
	private boolean isSingleBuy;

	/**
	 * Gateway ids copied from each PayParameters entry and sent as the "gateway" form field, so
	 * the server knows which channel an order is for.
	 */
	private String wxGateway, jdGateway, alipayGateway;

	/**
	 * 充值界面
	 */
	private boolean accountRecharge = false;

	/**
	 * 充值订单是否已创建（支付宝）
	 */
	private boolean rechargeDone = false;

	/**
	 * 支付方式的ID
	 */
	private String payTypes = "android_weixinpay|android_alipay|android_jdpay";

	/**
	 * Created on the thread that builds the activity, so callbacks use handler.post to run dialogs
	 * and toasts on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 3:
				// msg.obj is the map returned by PayTask.payV2 inside startAlipay.
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
				String resultInfo = payResult.result;

				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {

					// rechargeDone is set only on the Alipay recharge path in submitRecharge, so
					// here it tells a top-up apart from an order payment.
					if (rechargeDone) {
						showMessageRes(R.string.be_recharged_successfully);
						refreshBalance();
					} else {

						// With a non-negative course id, the purchase goes on to a contract check;
						// otherwise a dialog sends the user back to MainAct and closes every
						// registered activity.
						if (courseId > -1) {
							CustomToast.makeText(appContext,
									R.string.purchase_succeeds_toast,
									Toast.LENGTH_LONG).show();

							checkSupplement();
						} else {
							showConfirmDialog(
									getResources().getString(
											R.string.purchase_succeeds_toast),
									new BaseDialog.ButtonCallback() {

										@Override
										public void onButtonClick(int button,
												View dialog) {

											Intent intent = new Intent(
													appContext, MainAct.class);
											startActivity(intent);
											finish();
											App.finishAllActivities();
										}
									});

						}
						// Runs for both purchase branches, but not for recharges.
						saveMyCourseTime();
					}

				} else if (TextUtils.equals(resultStatus, "6001")) {

					// Status "6001" shows the cancel message; any other status that is not "9000"
					// shows the failure message.
					showMessageRes(R.string.Cancel_the_payment);
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
				} else {
					showMessageRes(R.string.payment_failure);
				}

				break;

			case 4:
				// Uses the app id that parsePayParameters has just stored in AppKeys.sessionKey,
				// which is why this is done only after that parsing and not in onCreate.
				wxApi3 = WXAPIFactory.createWXAPI(PalyAct.this,
						AppKeys.sessionKey);

				payReq = new PayReq();

				logBuffer = new StringBuffer();
				break;

			case 1000:// 提示信息
				showMessage(String.valueOf(msg.obj));
				break;

			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_play);

		// Sent before the intent extras are read; this is harmless because the request is
		// asynchronous and its callback reads only the response.
		requestRechargeInfo();

		App.registerActivity(this);
		// Must be set before bindClickListeners, which hides the JD Pay row for recharges.
		accountRecharge = getIntent().getBooleanExtra("accountRecharge", false);

		bindClickListeners();

		prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		// Needs prefs to be set first, because it writes the order guid into it.
		readIntentExtras(getIntent());
	}

	/**
	 * Posts uid, sessionid and the pipe-separated list of gateway types, and expects errcode 0
	 * together with a "list" array of encrypted per-gateway parameters.
	 */
	private void requestRechargeInfo() {
		ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/user/getrechargeinfo");
		request.addParam("uid",
				App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
		request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);

		request.addParam("type", payTypes, ParamPosition.BODY, false);

		CloudApiClient.getInstance().sendRequest(request, new ApiCallback() {

			@Override
			public void onFailure(ApiRequest request, Exception e) {
				dismissLoading();
				e.printStackTrace();
			}

			@Override
			public void onResponse(ApiRequest request, ApiResponse response) {
				dismissLoading();

				try {
					String result = CloudApiClient.readResponse(response, request);
					JSONObject jsonObject = new JSONObject(result);
					// If errcode is missing, optInt returns 0, so then only the presence of "list"
					// decides whether parsing goes ahead.
					if (jsonObject.optInt("errcode") == 0&&jsonObject.has("list")) {

						JSONArray list=jsonObject.optJSONArray("list");
						if(list!=null&&list.length()>0)
						{
							parsePayParameters(list);
							// Message 4 is sent only after parsing, so the WeChat objects are
							// built with the freshly stored app id.
							handler.sendEmptyMessage(4);
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * Turns each array element into a PayParameters object and decrypts its parameter string with
	 * AppKeys.desKey into JSON. It then dispatches on the type: unknown types, and entries that
	 * fail to decrypt or parse, are skipped, and later entries still run.
	 */
	private void parsePayParameters(JSONArray list) {
		for (int i = 0; i < list.length(); i++) {

			JSONObject jsonObject = list.optJSONObject(i);
			PayParameters payParameters = new Gson().fromJson(
					jsonObject.toString(), PayParameters.class);

			JSONObject json = null;
			try {
				// If decryption or JSON parsing throws, json stays null and this entry is ignored.
				json = new JSONObject(CipherUtil.decrypt(payParameters.getParameter(), AppKeys.desKey));
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			if (json != null) {
				switch (payParameters.getType()) {
				case "android_weixinpay": {
					// The WeChat entry stores the app id in sessionKey, the secret in wxSecret,
					// "app_wx_parent_key" in cmbBranchNo (used by signWxParams as the signing key)
					// and "app_tx_parent_key" in cmbMerchantNo (used as partnerId).
					AppKeys.sessionKey = json.optString(
							"WX_APP_ID");
					AppKeys.wxSecret = json.optString("WX_SECRET");
					AppKeys.cmbBranchNo = json.optString(
							"app_wx_parent_key");
					AppKeys.cmbMerchantNo = json.optString("app_tx_parent_key");

					wxOrderUrl = json.optString("unifiedorderurl");
					wxGateway = payParameters.getGateway();
				}
					break;

				case "android_alipay": {

				    // The Alipay entry writes the static Keys.PRIVATE and Keys.PUBLIC, which are
				    // shared by every user of that class.
				    Keys.PRIVATE=json.optString("PRIVATE");
				    Keys.PUBLIC=json.optString("PUBLIC");
					alipayNotifyUrl = json
							.optString("android_notifyurl");
					alipayPartner = json.optString("DEFAULT_PARTNER");
					alipaySeller = json
							.optString("DEFAULT_SELLER");
					alipayGateway = payParameters.getGateway();
				}
					break;

				case "android_jdpay": {

					// The JD Pay entry stores "JD_merchant" in libraryMd5 and "JD_APP_ID" in
					// libraryAes; requestJdPay passes both to JDPayAuthor in that order.
					AppKeys.libraryMd5 = json.optString("JD_merchant");
					AppKeys.libraryAes = json.optString("JD_APP_ID");

					jdOrderUrl = json.optString("unifiedorderurl");
					jdGateway = payParameters.getGateway();
				}
					break;

				default:

					break;
				}
			}
		}
	}

	/**
	 * A null intent leaves every order field at its default: null strings, courseId 0 and
	 * isSingleBuy false.
	 */
	private void readIntentExtras(Intent intent) {
		if (intent != null) {
			isSingleBuy = intent.getBooleanExtra("isSingleBuy", false);

			orderId = intent.getStringExtra("orderid");
			orderGuid = intent.getStringExtra("orderguid");

			// commit writes synchronously, so the guid is on disk before any payment starts.
			prefs.edit().putString("orderguid", orderGuid).commit();
			orderPrice = intent.getStringExtra("orderprice");
			courseId = intent.getIntExtra("courseid", 0);
			courseType = intent.getStringExtra("coursetype");

		}
	}

	// 初始化view
	private void bindClickListeners() {

		findViewById(R.id.lbl_Alipay).setOnClickListener(this);

		findViewById(R.id.lbl_weixin).setOnClickListener(this);

		findViewById(R.id.bkw_login_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		findViewById(R.id.lbl_credit_card).setOnClickListener(this);

		// JD Pay is not offered for recharges: its row and divider are hidden and given no
		// listener.
		if (accountRecharge) {
			findViewById(R.id.lbl_jingdong).setVisibility(View.GONE);
			findViewById(R.id.jingdong_line).setVisibility(View.GONE);
		} else {
			findViewById(R.id.lbl_jingdong).setOnClickListener(this);
		}
	}

	/**
	 * 监测是否支持微信客户端支付
	 */
	private boolean isWxAppAvailable() {
		// A throwaway API instance, registered with the app id from the parsed parameters, is used
		// only for the check.
		IWXAPI api = WXAPIFactory.createWXAPI(this, null);
		api.registerApp(AppKeys.sessionKey);
		boolean installed = api.isWXAppInstalled();
		// 判断是否支持Android平台微信支付
		boolean supportPay = api.isWXAppSupportAPI();

		// WeChat counts as available only when it is both installed and reports payment API
		// support.
		return installed && supportPay;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// 支付宝
		case R.id.lbl_Alipay: {
			if (accountRecharge) {// 充值

				// For a recharge, the "orderprice" extra is the amount; parseDouble throws if it
				// is null or not numeric, for example "abc".
				double totalPriceDouble = Double.valueOf(Double
						.parseDouble(orderPrice));
				submitRecharge(totalPriceDouble, alipayGateway, "1");
			} else {// 支付

				createAlipayOrder(alipayGateway);
			}
			break;
		}

		// 微信支付
		case R.id.lbl_weixin: {
			// 判断是否已安装微信
			if (isWxAppAvailable()) {
				if (accountRecharge) {// 充值

					double totalPriceDouble = Double.valueOf(Double
							.parseDouble(orderPrice));
					// Type "2" tells submitRecharge to continue with a WeChat prepay request.
					submitRecharge(totalPriceDouble, wxGateway, "2");
				} else {// 支付

					createWxPayOrder(wxGateway);
				}
			} else {
				showMessage("\u5b89\u88c5\u5fae\u4fe1\u5ba2\u6237\u7aef\u65b9\u53ef\u652f\u4ed8");
			}
			break;
		}

		case R.id.lbl_credit_card:// 信用卡支付
			// Hands every order extra to CreditCardAct with request code 2; onActivityResult
			// closes this screen when that activity returns result code 2.
			startActivityForResult(
					new Intent(this, CreditCardAct.class).putExtra(
							"isSingleBuy", isSingleBuy).putExtra("orderid",
							orderId).putExtra("orderguid", orderGuid)
							.putExtra("orderprice", orderPrice)
							.putExtra("accountRecharge", accountRecharge)
							.putExtra("courseid", courseId)
							.putExtra("coursetype", courseType), 2);
			break;

		// 京东
		case R.id.lbl_jingdong:

			if (accountRecharge) {// 充值

				double totalPriceDouble = Double.valueOf(Double
						.parseDouble(orderPrice));
				submitRecharge(totalPriceDouble, jdGateway, "3");
			} else {// 支付

				createJdPayOrder(jdGateway);
			}

			break;

		}
	}

	/**
	 * 余额充值
	 */
	private void submitRecharge(double totalPrice, String gateway,
								final String type) {
		// Creates a recharge order, then continues by type: "1" starts Alipay, "2" fetches a
		// WeChat prepay id and "3" asks for JD Pay sign data, the last two using the returned
		// "out_trade_no".
		showLoadingMessage("\u9875\u9762\u52a0\u8f7d\u4e2d.....");

		ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/accountrecharge");
		request.addParam("uid",
				App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
		request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
		// The amount is sent as format2Decimals of the parsed price.
		request.addParam("price",
				AppUtils.format2Decimals(totalPrice), ParamPosition.BODY, false);
		request.addParam("gateway", gateway, ParamPosition.BODY, false);

		CloudApiClient.getInstance().sendRequest(request, new ApiCallback() {

			@Override
			public void onFailure(ApiRequest request, Exception e) {
				dismissLoading();
			}

			@Override
			public void onResponse(ApiRequest request, ApiResponse response) {

				try {

					String result = CloudApiClient.readResponse(response, request);
					JSONObject jsonObject = new JSONObject(result);
					int errCode = jsonObject.optInt("errcode");
					final String errMsg = jsonObject.optString("errmsg");
					if (errCode == 0)// 成功
					{
						// Only this branch sets rechargeDone, so that handler message 3 later
						// treats the Alipay result as a top-up.
						if (type.equals("1")) {// 支付宝
							rechargeDone = true;
							startAlipay(jsonObject);

						} else if (type.equals("2")) {// 微信
							String orderId = jsonObject
									.optString("out_trade_no");
							// This flag is written only on the WeChat recharge path, not in
							// createWxPayOrder.
							prefs.edit().putBoolean("flag", true).commit();
							fetchWxPrepayId(orderId);
						} else if (type.equals("3")) {// 京东
							String orderId = jsonObject
									.optString("out_trade_no");
							requestJdPay(orderId);
						}
					} else// 失败！
					{
						handler.post(new Runnable() {

							@Override
							public void run() {
								showMessage(errMsg);
							}

						});

					}
					// dismissLoading is skipped if reading or parsing the response throws, because
					// the catch only logs.
					dismissLoading();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 创建支付宝订单
	 */
	public void createAlipayOrder(String gateway) {

		// Creates a pay order for the intent's order on the Alipay gateway; on errcode 0 the
		// response should carry "alipay_orderinfo", which startAlipay uses.
		ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/createpayorder");
		request.addParam("uid",
				App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
		request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
		request.addParam("orderguid", orderGuid, ParamPosition.BODY, false);
		request.addParam("orderid", orderId, ParamPosition.BODY, false);
		request.addParam("orderprice", orderPrice, ParamPosition.BODY, false);
		request.addParam("gateway", gateway, ParamPosition.BODY, false);

		CloudApiClient.getInstance().sendRequest(request, new ApiCallback() {

			@Override
			public void onFailure(ApiRequest request, Exception e) {
				dismissLoading();
			}

			@Override
			public void onResponse(ApiRequest request, ApiResponse response) {
				dismissLoading();

				try {
					String result = CloudApiClient.readResponse(response, request);
					JSONObject jsonObject = new JSONObject(result);
					int errCode = jsonObject.optInt("errcode");
					final String errMsg = jsonObject.optString("errmsg");

					if (errCode == 0)// 成功
					{

						// Unlike the recharge path, rechargeDone stays false here, so the result
						// is handled as a purchase.
						startAlipay(jsonObject);

					} else// 失败！
					{

						handler.post(new Runnable() {

							@Override
							public void run() {
								showMessage(errMsg);
							}

						});

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 启动支付宝
	 */
	public void startAlipay(JSONObject jsonObject) {

		// If the key is missing, optString returns an empty string and payV2 is still called with
		// it.
		final String payInfo = jsonObject.optString("alipay_orderinfo");

		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(PalyAct.this);
				// payV2 blocks until the user finishes in the Alipay UI; its map is passed back to
				// handler as message 3.
				Map<String, String> result = alipay.payV2(payInfo, true);

				Message msg = new Message();
				msg.what = 3;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * 创建微信支付订单
	 */
	public void createWxPayOrder(String gateway) {
		// Creates a pay order on the WeChat gateway and, on errcode 0, takes "out_trade_no" to the
		// prepay request.
		showLoadingMessage("\u9875\u9762\u52a0\u8f7d\u4e2d.....");

		ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/createpayorder");
		request.addParam("uid",
				App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
		request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
		request.addParam("orderguid", orderGuid, ParamPosition.BODY, false);
		request.addParam("orderid", orderId, ParamPosition.BODY, false);
		request.addParam("orderprice", orderPrice, ParamPosition.BODY, false);
		request.addParam("gateway", gateway, ParamPosition.BODY, false);

		CloudApiClient.getInstance().sendRequest(request, new ApiCallback() {

			@Override
			public void onFailure(ApiRequest request, Exception e) {
				dismissLoading();
			}

			@Override
			public void onResponse(ApiRequest request, ApiResponse response) {

				try {
					String result = CloudApiClient.readResponse(response, request);
					JSONObject jsonObject = new JSONObject(result);
					int errCode = jsonObject.optInt("errcode");
					final String errMsg = jsonObject.optString("errmsg");
					if (errCode == 0)// 成功
					{
						String orderId = jsonObject.optString("out_trade_no");
						// The returned out_trade_no, not the intent's orderId, is the id used to
						// fetch the prepay id.
						fetchWxPrepayId(orderId);
					} else// 失败！
					{
						handler.post(new Runnable() {

							@Override
							public void run() {
								showMessage(errMsg);
							}

						});
					}
					dismissLoading();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 获取微信预支付订单
	 */
	public void fetchWxPrepayId(String orderId) {

		// Posts the order id to wxOrderUrl; on errcode 0 it fills payReq with the returned
		// "prepay_id" and sends it to WeChat, otherwise it shows errmsg.
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("sessionid",
				App.getAccount(appContext).getSessionid());
		parameters.put("uid", App.getAccount(appContext).getUid());
		parameters.put("orderid", orderId);

		// wxOrderUrl is null until the recharge-info response has been parsed.
		HttpRequestUtil.sendPostRequest(wxOrderUrl, parameters,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						try {
							JSONObject jsonObject = new JSONObject(response);
							int errCode = jsonObject.optInt("errcode");
							final String errMsg = jsonObject.optString("errmsg");
							if (errCode == 0)// 成功
							{
								String prepayId = jsonObject
										.optString("prepay_id");

								logBuffer.append("prepay_id\n" + prepayId
										+ "\n\n");

								// The request must be built and signed before it is sent, because
								// sendWxPayRequest sends payReq as it is.
								buildWxPayRequest(prepayId);
								sendWxPayRequest();
							} else// 失败！
							{
								showMessage(errMsg);
							}

							dismissLoading();

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoading();
						error.printStackTrace();
					}
				});
	}

	/**
	 * 参数准备 builds the request.
	 *
	 * @param prepayId your prepay id from wechat server.
	 */

	public void buildWxPayRequest(String prepayId) {

		// Fills the shared payReq in place, so a second payment overwrites the first one's fields.
		payReq.appId = AppKeys.sessionKey;

		// partnerId is cmbMerchantNo, which parsePayParameters took from "app_tx_parent_key".
		payReq.partnerId = AppKeys.cmbMerchantNo;
		payReq.prepayId = prepayId;
		// The package value is also part of the signed list below, so changing it here changes the
		// signature.
		payReq.packageValue = "Sign=WXPay";
		payReq.nonceStr = createNonceStr();
		// The timestamp is in seconds: 1700000000123 ms becomes "1700000000".
		payReq.timeStamp = String.valueOf(currentTimestamp());

		List<NameValuePair> list = new LinkedList<>();

		list.add(new BasicNameValuePair("appid", payReq.appId));
		list.add(new BasicNameValuePair("noncestr", payReq.nonceStr));
		list.add(new BasicNameValuePair("package", payReq.packageValue));
		list.add(new BasicNameValuePair("partnerid", payReq.partnerId));
		list.add(new BasicNameValuePair("prepayid", payReq.prepayId));
		list.add(new BasicNameValuePair("timestamp", payReq.timeStamp));

		// The list is already in ascending key order (appid, noncestr, package, partnerid,
		// prepayid, timestamp), and signWxParams joins it in list order without sorting.
		payReq.sign = signWxParams(list);

		logBuffer.append("sign\n" + payReq.sign + "\n\n");

		Logger.error("orion", list.toString());
	}

	private String createNonceStr() {

		// 16 random bytes are turned into text by WxSignUtil.digest, so the nonce's length and
		// format are whatever that digest returns.
		byte[] seed = new byte[16];
		new SecureRandom().nextBytes(seed);
		return WxSignUtil.digest(seed);
	}

	private long currentTimestamp() {

		// Integer division drops the milliseconds, giving Unix seconds.
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * Joins the pairs as "name=value&" in list order and adds "key=" with cmbBranchNo, for example
	 * "appid=A&noncestr=N&package=Sign=WXPay&partnerid=P&prepayid=X&timestamp=T&key=K". It digests
	 * the bytes with WxSignUtil and upper-cases the result.
	 */
	private String signWxParams(List<NameValuePair> params) {
		StringBuilder content = new StringBuilder();

		for (int i = 0; i < params.size(); i++) {
			content.append(params.get(i).getName());
			content.append('=');
			content.append(params.get(i).getValue());
			content.append('&');
		}

		// The key is added last and without a trailing "&", so the string ends in the key value
		// itself.
		content.append("key=");
		content.append(AppKeys.cmbBranchNo);

		logBuffer.append("sign str\n" + content.toString() + "\n\n");
		// getBytes() uses the platform default charset, which is the same as ASCII for the usual
		// ASCII field values.
		String result = WxSignUtil.digest(content.toString().getBytes())
				.toUpperCase();

		Logger.error("orion", result);

		return result;
	}

	private void sendWxPayRequest() {

		// Registers again with the current app id before sending, in case sessionKey changed after
		// handler message 4 created wxApi3.
		wxApi3.registerApp(AppKeys.sessionKey);
		wxApi3.sendReq(payReq);
	}

	/**
	 * 创建京东订单 创建订单后立即拉起支付界面
	 */
	private void createJdPayOrder(String gateway) {
		// Creates a pay order on the JD Pay gateway; on errcode 0 the returned "out_trade_no" goes
		// to requestJdPay.
		showLoadingMessage("\u9875\u9762\u52a0\u8f7d\u4e2d.....");

		ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/createpayorder");
		request.addParam("uid",
				App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
		request.addParam("sessionid",
				App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
		request.addParam("orderguid", orderGuid, ParamPosition.BODY, false);
		request.addParam("orderid", orderId, ParamPosition.BODY, false);
		request.addParam("orderprice", orderPrice, ParamPosition.BODY, false);// 订单的最终价格（单位：元）
		request.addParam("gateway", gateway, ParamPosition.BODY, false);

		CloudApiClient.getInstance().sendRequest(request, new ApiCallback() {

			@Override
			public void onFailure(ApiRequest request, Exception e) {
				dismissLoading();
			}

			@Override
			public void onResponse(ApiRequest request, ApiResponse response) {

				try {

					String result = CloudApiClient.readResponse(response, request);
					JSONObject jsonObject = new JSONObject(result);
					int errCode = jsonObject.optInt("errcode");
					final String errMsg = jsonObject.optString("errmsg");
					if (errCode == 0)// 成功
					{
						String orderId = jsonObject.optString("out_trade_no");
						// The later requestJdPay call also reads orderPrice to work out the
						// amount.
						requestJdPay(orderId);
					} else// 失败！
					{
						handler.post(new Runnable() {

							@Override
							public void run() {
								showMessage(errMsg);
							}

						});
					}
					dismissLoading();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 获取京东签名
	 */
	private void requestJdPay(String orderId) {
		// Posts the order id and the price in minor units to jdOrderUrl, and on errcode 0 starts
		// the JD Pay SDK with the returned "jdpay_orderid" and "signData".
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("sessionid",
				App.getAccount(appContext).getSessionid());
		parameters.put("uid", App.getAccount(appContext).getUid());
		parameters.put("orderid", orderId);
		// The amount is the price times 100 passed through formatInteger: "12.5" becomes 1250.0
		// before formatting.
		parameters.put(
				"amount",
				AppUtils.formatInteger(Double.valueOf(Double
						.parseDouble(orderPrice) * 100)));

		HttpRequestUtil.sendPostRequest(jdOrderUrl, parameters,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String s) {

						try {
							JSONObject jsonObject = new JSONObject(s);
							int errCode = jsonObject.optInt("errcode");
							final String errMsg = jsonObject.optString("errmsg");
							if (errCode == 0) {

								String jdpayorderid = jsonObject
										.optString("jdpay_orderid");
								String signdata = jsonObject
										.optString("signData");

								// The SDK reports back through onActivityResult, where result code
								// 1024 with data carries a "jdpay_Result" JSON string.
								new com.jdpaysdk.author.JDPayAuthor().author(PalyAct.this,
										jdpayorderid, AppKeys.libraryMd5,
										AppKeys.libraryAes, signdata, null);

							} else {
								showMessage(errMsg);
							}
							dismissLoading();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoading();
						error.printStackTrace();
					}
				});
	}

	/**
	 * 记录购买课程的时间
	 */
	private void saveMyCourseTime() {
		// Each uid gets its own preference file, keyed "user_" plus the uid; "mycourse" holds the
		// purchase time in milliseconds.
		getSharedPreferences(
				"user_" + App.getAccount(PalyAct.this).getUid(),
				MODE_PRIVATE).edit()
				.putLong("mycourse", System.currentTimeMillis()).commit();
	}

	/**
	 * 检查是否需要签署合同
	 */
	private void checkSupplement() {

		// Posts the course id and type; errcode 0 leads on to openSignAgreement with the returned
		// "supplementid", and any other errcode shows errmsg in a dialog that returns to MainAct.
		ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/checksupplement_v2");
		request.addParam("sessionid",
				App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
		request.addParam("uid",
				App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
		request.addParam("courseid",
				String.valueOf(courseId), ParamPosition.BODY, false);
		request.addParam("coursetype", courseType, ParamPosition.BODY, false);

		CloudApiClient.getInstance().sendRequest(request, new ApiCallback() {

			@Override
			public void onFailure(ApiRequest request, Exception e) {
				dismissLoading();
			}

			@Override
			public void onResponse(ApiRequest request, ApiResponse response) {

				try {
					String result = CloudApiClient.readResponse(response, request);
					JSONObject jsonObject = new JSONObject(result);
					int errCode = jsonObject.optInt("errcode");
					final String errMsg = jsonObject.optString("errmsg");
					if (errCode == 0)// 成功
					{
						final String supplementId = jsonObject
								.optString("supplementid");
						// supplementId is final so the nested callback in openSignAgreement can
						// capture it.
						openSignAgreement(supplementId);
					} else// 失败！
					{
						handler.post(new Runnable() {

							@Override
							public void run() {

								// Confirming the dialog starts MainAct, finishes this screen and
								// closes every registered activity.
								showConfirmDialog(errMsg,
										new BaseDialog.ButtonCallback() {

											@Override
											public void onButtonClick(
													int button, View dialog) {

												Intent intent = new Intent(
														appContext,
														MainAct.class);
												startActivity(intent);
												finish();
												App.finishAllActivities();
											}
										});

							}

						});
					}
					dismissLoading();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 打开签署合同界面
	 */
	private void openSignAgreement(final String supplemenid) {

		// Fetches the agreement parameters for this order guid, then opens SignAgreementAct with
		// the whole response plus orderguid and supplementid.
		ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/getxieyiparameter");
		request.addParam("sessionid",
				App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
		request.addParam("uid",
				App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
		request.addParam("orderguid", orderGuid, ParamPosition.BODY, false);

		CloudApiClient.getInstance().sendRequest(request, new ApiCallback() {

			@Override
			public void onFailure(ApiRequest request, Exception e) {
				dismissLoading();
			}

			@Override
			public void onResponse(ApiRequest request, ApiResponse response) {

				try {
					String result = CloudApiClient.readResponse(response, request);
					JSONObject jsonObject = new JSONObject(result);
					int errCode = jsonObject.optInt("errcode");
					final String errMsg = jsonObject.optString("errmsg");
					if (errCode == 0)// 成功
					{
						// When this is not a single purchase, every other activity except MainAct
						// is closed before the signing screen opens.
						if (!isSingleBuy)
							App.finishActivitiesExceptClass(MainAct.class);
						Intent intent = new Intent(appContext,
								SignAgreementAct.class);

						// put on a JSONObject throws only for a null key or a non-finite number,
						// so these two calls fail only in those cases.
						try {
							jsonObject
									.put("orderguid", orderGuid);
							jsonObject.put("supplementid", supplemenid);

						} catch (JSONException e) {
							e.printStackTrace();
						}

						intent.putExtra("isSingleBuy", isSingleBuy);
						intent.putExtra("jsonObject", jsonObject.toString());
						// Request code 1 makes onActivityResult finish this screen whatever the
						// signing screen returns.
						startActivityForResult(intent, 1);
					} else// 失败！
					{
						handler.post(new Runnable() {

							@Override
							public void run() {
								showMessage(errMsg);
							}

						});
					}
					dismissLoading();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes on every child result code to this activity's caller, whichever child returned
		// it.
		setResult(resultCode);

		// Request code 1 means the signing screen has returned, so this screen closes.
		if (requestCode == 1)
			finish();

		// The credit-card screen closes this one only when it returns result code 2.
		if (resultCode == 2 && requestCode == 2) {
			finish();
		}

		// If "jdpay_Result" is missing, new JSONObject(null) throws and the catch only logs.
		if (data != null && 1024 == resultCode) {
			String jdpayResult = data.getStringExtra("jdpay_Result");
			try {
				JSONObject jdPayJsonResult = new JSONObject(jdpayResult);
				String payStatus = jdPayJsonResult.optString("payStatus");
				// "JDP_PAY_NOTHING" shows the same cancel message as "JDP_PAY_CANCEL"; an unlisted
				// status shows nothing.
				if (TextUtils.equals("JDP_PAY_SUCCESS", payStatus)) {

					// The JD Pay result checks accountRecharge, whereas the Alipay handler checks
					// rechargeDone; in practice JD Pay never reaches this recharge branch, because
					// its row is hidden for recharges.
					if (accountRecharge) {
						showMessageRes(R.string.be_recharged_successfully);
						refreshBalance();
					} else {

						if (courseId > -1) {
							CustomToast.makeText(appContext,
									R.string.purchase_succeeds_toast,
									Toast.LENGTH_LONG).show();

							checkSupplement();
						} else {
							showConfirmDialog(
									getResources().getString(
											R.string.purchase_succeeds_toast),
									new BaseDialog.ButtonCallback() {

										@Override
										public void onButtonClick(int button,
												View dialog) {

											Intent intent = new Intent(
													appContext, MainAct.class);
											startActivity(intent);
											finish();
											App.finishAllActivities();
										}
									});

						}

						saveMyCourseTime();
					}

				} else if (TextUtils.equals("JDP_PAY_CANCEL", payStatus)) {
					showMessageRes(R.string.Cancel_the_payment);
				} else if (TextUtils.equals("JDP_PAY_FAIL", payStatus)) {
					showMessageRes(R.string.payment_failure);
				} else if (TextUtils.equals("JDP_PAY_NOTHING", payStatus)) {
					showMessageRes(R.string.Cancel_the_payment);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 刷新余额
	 */
	private void refreshBalance() {

		// Reloads balance and bkgold into the shared account object, then leaves the screen as
		// isSingleBuy directs.
		ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/mybalance");
		request.addParam("sessionid",
				App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
		request.addParam("uid",
				App.getAccount(appContext).getUid(), ParamPosition.BODY, false);

		CloudApiClient.getInstance().sendRequest(request, new ApiCallback() {

			@Override
			public void onFailure(ApiRequest request, Exception e) {
				dismissLoading();
			}

			@Override
			public void onResponse(ApiRequest request, ApiResponse response) {
				try {
					String result = CloudApiClient.readResponse(response, request);
					JSONObject jsonObject = new JSONObject(result);
					int errCode = jsonObject.optInt("errcode");
					final String errMsg = jsonObject.optString("errmsg");
					if (errCode == 0) {

						// optDouble returns NaN when "balance" is missing, and that NaN is stored
						// as it is.
						App.getAccount(appContext)
								.setBalance(jsonObject.optDouble("balance"));

						String bkgoldStr = jsonObject.optString("bkgold");
						// Only the integer part is kept: "12.50" becomes "12" and then 12. A
						// string with no dot is parsed whole, and an empty one throws and is
						// logged by the catch.
						int bkGold = Integer.parseInt(bkgoldStr.split("\\.")[0]);

						App.getAccount(appContext).setBkgold(bkGold);

						// A single purchase returns RESULT_OK to its caller; otherwise every
						// activity except MainAct is closed along with this one.
						if (isSingleBuy) {
							setResult(Activity.RESULT_OK);
							finish();
						} else {
							App.finishActivitiesExceptClass(MainAct.class);
							finish();
						}
					} else// 失败！
					{
						handler.post(new Runnable() {

							@Override
							public void run() {
								showMessage(errMsg);
							}

						});
					}
					dismissLoading();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
