/*
 * Confirms an installment card payment for an order: the user picks one of their saved cards,
 * requests an SMS code, then submits that code with the order number, amount and installment
 * terms. A successful submit starts polling the order state. Once the server reports state "1",
 * the flow branches to a balance refresh for an account recharge, or to a supplement check for a
 * course purchase that can lead to an agreement-signing screen. Adding a card opens a web page
 * from the server and reloads the card list afterwards. Each reply is JSON where errcode 0 means
 * success, and screen work from callbacks is posted through messageHandler.
 */
package cn.talnono.pay;

import com.prisavan.activities.pay.UnionPayH5Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import cn.talnono.R;
import com.prisavan.activities.SignAgreementAct;
import com.prisavan.bean.UnionPay;
import com.prisavan.bean.UserCard;
import cn.talnono.main.BaseActivity;
import cn.talnono.main.MainAct;
import cn.talnono.view.BaseDialog;
import app.ui.CustomToast;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimerTask;

import app.net.CloudApiClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles every button on the screen in onClick and receives results from the card-opening page
 * and the agreement screen in onActivityResult.
 */
public class UnionpaySureAct extends BaseActivity implements View.OnClickListener {

	/**
	 * Saved cards from the caller; loadInstallmentInfo refills this same list object, so popups
	 * opened later show the refreshed cards.
	 */
	private ArrayList<UserCard> userCards;
	/**
	 * Picks the success path in onPaySuccess: balance refresh when true, course purchase handling
	 * when false.
	 */
	private boolean          accountRecharge              = false;
	/**
	 * Order id sent with the SMS, payment, card-opening and order-state requests.
	 */
	private String           billNo;
	private String           amountPrice;
	private TextView         moneyView;
	private TextView         bankListView;
	private EditText         codeInput;
	private Button           codeButton;
	/**
	 * Seconds left before the SMS code button can be pressed again.
	 */
	private int              countdown;
	/**
	 * Re-posts itself before decrementing, so it runs about once a second on messageHandler;
	 * updateCountdown removes the pending post when the count reaches zero, which ends the loop.
	 */
	private TimerTask        countdownTask                = new TimerTask() {
																 @Override
																 public void run() {
																	 messageHandler.postDelayed(this, 1000);
																	 countdown--;
																	 updateCountdown();
																 }
															 };
	/**
	 * Installment plan from the caller: its bank name picks the default card, and its installment
	 * count and fee go into the payment request.
	 */
	private UnionPay         unionPay;
	/**
	 * Card whose phone and token are used for the SMS code and the payment; set in initViews and
	 * changed by the popup.
	 */
	private UserCard         selectedCard;
	/**
	 * Number of order-state polls since the last successful submit.
	 */
	private int              pollCount;
	/**
	 * Defaults to 0 when the extra is missing, which onPaySuccess treats as a course purchase
	 * because it tests courseId > -1.
	 */
	private int              courseId;
	private boolean          singleBuy;
	private String           courseType;
	private String           orderGuid;
	private UserCardPopup bankPopup;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.registerActivity(this);
		setContentView(R.layout.activity_unionpay_sure);
		// Extras must be loaded first, because initViews reads userCards, unionPay and
		// amountPrice.
		loadExtras(getIntent());
		initViews();
	}

	private void loadExtras(Intent intent) {
		userCards = (ArrayList<UserCard>) intent.getSerializableExtra("listUserCard");
		unionPay = (UnionPay) intent.getSerializableExtra("installmentunionpay");
		billNo = intent.getStringExtra("billNo");
		amountPrice = intent.getStringExtra("amountprice");
		accountRecharge = intent.getBooleanExtra("accountRecharge", false);
		courseId = intent.getIntExtra("courseid", 0);
		singleBuy = intent.getBooleanExtra("isSingleBuy", false);
		courseType = intent.getStringExtra("coursetype");
		orderGuid = intent.getStringExtra("orderguid");
	}

	private void initViews() {
		findViewById(R.id.bkw_login_back).setOnClickListener(this);
		findViewById(R.id.addbankbtn).setOnClickListener(this);
		bankListView = (TextView) findViewById(R.id.unionpay_usre_bank_list);

		moneyView = (TextView) findViewById(R.id.unionpay_money);
		moneyView.setText(amountPrice + "元");
		// The first card is taken as the default, then replaced by the first card whose bank
		// equals the plan's bank name. Example: banks [A, B] with plan bank B select B at index 1;
		// with plan bank C, A stays selected. An empty list leaves selectedCard null and the label
		// unchanged.
		for (int i = 0; i < userCards.size(); i++) {
			if (i == 0) {
				selectedCard = userCards.get(i);
				bankListView.setText("尾数******" + userCards.get(i).getCreditcardlastbit());
			}
			if (TextUtils.equals(unionPay.getBankname(), userCards.get(i).getBank())) {
				selectedCard = userCards.get(i);
				bankListView.setText("尾数******" + userCards.get(i).getCreditcardlastbit());
				break;
			}
		}
		moneyView = (TextView) findViewById(R.id.unionpay_money);
		codeInput = (EditText) findViewById(R.id.content_edit);
		codeButton = (Button) findViewById(R.id.emaili_yzm_get);
		codeButton.setSelected(true);
		findViewById(R.id.surebtn).setOnClickListener(this);
		bankListView.setOnClickListener(this);
		codeButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bkw_login_back:
			finish();
			break;
		case R.id.emaili_yzm_get:
			startCountdown();
			break;
		case R.id.surebtn:
			// Only an empty field is rejected; spaces pass this check and are trimmed to an empty
			// code in submitPayment.
			if (TextUtils.isEmpty(codeInput.getText())) {
				CustomToast.makeToast(appContext, "请输入验证码", Toast.LENGTH_SHORT).show();
			} else {
				submitPayment();
			}
			break;
		case R.id.addbankbtn:
			openBankCard();
			break;
		case R.id.unionpay_usre_bank_list:
			// A new popup is built on each tap from the current userCards list.
			bankPopup = new UserCardPopup(appContext,userCards);
			if (bankPopup.isShowing()) {
				bankPopup.dismiss();
				return;
			}
			bankPopup.showAsDropDown(bankListView);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_CANCELED) {
			setResult(resultCode);
		}
		// Request 1 is the agreement signing screen, and this activity closes once it returns.
		// Request 2 is the card-opening page, and the card list is reloaded after it. In both
		// cases a child's result other than a cancel is passed on as this activity's result.
		if (requestCode == 1) {
			finish();
		}
		if (requestCode == 2) {
			loadInstallmentInfo();
		}
	}

	private void updateCountdown() {
		// At zero the button is restored and the pending countdown post is removed, which stops
		// the loop.
		if (countdown == 0) {
			codeButton.setText("获取手机验证码");
			codeButton.setEnabled(true);
			messageHandler.removeCallbacks(countdownTask);
		} else {
			codeButton.setText(String.format("重新获取%ss",countdown));
			codeButton.setEnabled(false);
		}
	}

	private void startCountdown() {
		requestSmsCode();
		// Set to 61 because the task decrements before its first update, so the button first shows
		// 60. The countdown starts whatever the SMS request returns.
		countdown = 61;
		messageHandler.post(countdownTask);
	}

	private void requestSmsCode() {
		showLoading(false);
		ApiRequest apiRequest = new ApiRequest(HttpMethod.POST_FORM, "/user/getShopYzm");
		// The code goes to the phone stored on the selected card.
		apiRequest.addParam("phoneNo", selectedCard.getPhone(), ParamPosition.BODY, Boolean.FALSE);
		apiRequest.addParam("token", selectedCard.getToken(), ParamPosition.BODY, Boolean.FALSE);
		apiRequest.addParam("orderid", billNo, ParamPosition.BODY, Boolean.FALSE);
		// The amount is the price as shown, in yuan with its cents, for example "128.50".
		apiRequest.addParam("txnAmt", amountPrice, ParamPosition.BODY, Boolean.FALSE);
		// 14-digit timestamp (year, month, day, hour, minute, second) in the device's time zone,
		// built fresh for each request.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		apiRequest.addParam("txnTime", sdf.format(new Date(System.currentTimeMillis())), ParamPosition.BODY, Boolean.FALSE);
		CloudApiClient.getInstance().sendRequest(apiRequest, new ApiCallback() {
			@Override
			public void onFailure(ApiRequest request, Exception e) {
				dismissLoading();
			}

			@Override
			public void onResponse(ApiRequest apiRequest, ApiResponse apiResponse) {
				dismissLoading();
			}
		});
	}

	private void submitPayment() {
		showLoading(false);
		ApiRequest apiRequest = new ApiRequest(HttpMethod.POST_FORM, "/user/shopping_yinlian");
		apiRequest.addParam("yzm", codeInput.getText().toString().trim(), ParamPosition.BODY, Boolean.FALSE);
		apiRequest.addParam("token", selectedCard.getToken(), ParamPosition.BODY, Boolean.FALSE);
		apiRequest.addParam("orderid", billNo, ParamPosition.BODY, Boolean.FALSE);
		// This sends the same txnAmt as requestSmsCode, so the amount sent here matches the one
		// the code was requested for.
		apiRequest.addParam("txnAmt", amountPrice, ParamPosition.BODY, Boolean.FALSE);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		apiRequest.addParam("txnTime", sdf.format(new Date(System.currentTimeMillis())), ParamPosition.BODY, Boolean.FALSE);
		// The installment count and fee come from the unionPay extra.
		apiRequest.addParam("yinlian_qi", unionPay.getInstallmentsnumber(), ParamPosition.BODY, Boolean.FALSE);
		apiRequest.addParam("feilv", unionPay.getFeeSubsidy(), ParamPosition.BODY, Boolean.FALSE);
		CloudApiClient.getInstance().sendRequest(apiRequest, new ApiCallback() {
			@Override
			public void onFailure(ApiRequest request, Exception e) {
				dismissLoading();
			}

			@Override
			public void onResponse(ApiRequest request, ApiResponse response) {
				dismissLoading();
				try {
					String res = CloudApiClient.readResponse(response, request);
					JSONObject jsonObject = new JSONObject(res);
					final int code = jsonObject.optInt("errcode");
					final String msg = jsonObject.optString("errmsg");
					messageHandler.post(new Runnable() {
						@Override
						public void run() {
							// Polling begins one second after an accepted submit; resetting
							// pollCount gives each submit a full set of polls.
							if (code == 0) {
								pollCount = 0;
								messageHandler.postDelayed(pollTask, 1000);
							} else {
								CustomToast.makeToast(appContext, msg, Toast.LENGTH_SHORT).show();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void openBankCard() {
		// Unlike the other requests, no loading indicator is shown before this one.
		ApiRequest apiRequest = new ApiRequest(HttpMethod.POST_FORM, "/user/Token_OpenCard");
		apiRequest.addParam("orderid", billNo, ParamPosition.BODY, Boolean.FALSE);
		apiRequest.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, Boolean.FALSE);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		apiRequest.addParam("txnTime", sdf.format(new Date(System.currentTimeMillis())), ParamPosition.BODY, Boolean.FALSE);
		CloudApiClient.getInstance().sendRequest(apiRequest, new ApiCallback() {
			@Override
			public void onFailure(ApiRequest request, Exception e) {
				dismissLoading();
			}

			@Override
			public void onResponse(ApiRequest request, ApiResponse response) {
				try {
					String res = CloudApiClient.readResponse(response, request);
					// The raw reply body is handed to the web page activity as "unionh5"; request
					// code 2 makes onActivityResult reload the card list when it returns.
					startActivityForResult(new Intent(UnionpaySureAct.this, UnionPayH5Activity.class).putExtra("unionh5", res), 2);
					dismissLoading();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	// Re-checks the order state every 3 seconds until it is paid or an error is returned
	Runnable pollTask = new Runnable() {
		@Override
		public void run() {
			// The count is raised before the request, so the reply handler sees the number of this
			// poll.
			pollCount++;
			pollOrderState();
			// The next poll is scheduled every 3 seconds whether or not the previous reply has
			// arrived.
			messageHandler.postDelayed(this, 3000);
		}
	};

	private void pollOrderState() {
		showLoadingDialog("请耐心等待，银行已受理，扣款中......", true);
		ApiRequest apiRequest = new ApiRequest(HttpMethod.POST_FORM, "/getinfobyorderid");
		apiRequest.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, Boolean.FALSE);
		apiRequest.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, Boolean.FALSE);
		apiRequest.addParam("orderid", billNo, ParamPosition.BODY, Boolean.FALSE);
		CloudApiClient.getInstance().sendRequest(apiRequest, new ApiCallback() {
			@Override
			public void onFailure(ApiRequest request, Exception e) {
				dismissLoading();
				messageHandler.removeCallbacks(pollTask);
			}

			@Override
			public void onResponse(ApiRequest request, ApiResponse response) {
				// After the reply to the tenth poll (pollCount 10, about 28 seconds after the
				// first poll) polling stops even if the order is not yet paid, and no message is
				// shown.
				if (pollCount > 9) {
					messageHandler.removeCallbacks(pollTask);
					dismissLoading();
				}
				try {
					String res = ((CloudApiClient) null).readResponse(response, request);
					JSONObject jsonObject = new JSONObject(res);
					final int code = jsonObject.optInt("errcode");
					final String msg = jsonObject.optString("errmsg");
					final String orderState = jsonObject.optString("orderstate");
					messageHandler.post(new Runnable() {
						@Override
						public void run() {
							// Success with a state other than "1" keeps polling. An errcode other
							// than 0 stops polling and shows errmsg.
							if (code == 0) {
								if (TextUtils.equals("1", orderState)) {
									dismissLoading();
									messageHandler.removeCallbacks(pollTask);
									onPaySuccess();
								}
							} else {
								dismissLoading();
								messageHandler.removeCallbacks(pollTask);
								CustomToast.makeToast(appContext, msg, Toast.LENGTH_SHORT).show();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void onPaySuccess() {
		// Result code 2 tells the caller the payment succeeded. onActivityResult keeps it when
		// the agreement screen is left with a cancel.
		setResult(2);
		 // The recharge path refreshes the stored balance; the course path shows the purchase
		 // message and records the purchase time.
		 if (accountRecharge) {
			showMessage("充值成功");
			queryBalance();
		} else {
			// A course id of 0 or more goes on to the supplement check. A negative id shows a
			// dialog whose button returns to MainAct and closes every registered activity.
			if (courseId>-1) {
				CustomToast.makeToast(appContext, "购买成功，请到班级页面学习", Toast.LENGTH_SHORT).show();
				checkSupplement();
			}else {
				showConfirmDialog("购买成功，请到班级页面学习", new BaseDialog.ButtonCallback() {
				@Override
				public void onButtonClick(int which, View view) {
					Intent intent = new Intent(appContext, MainAct.class);
					startActivity(intent);
					finish();
					App.finishAllActivities();
					}
				});
			}
			markCourseTime();
		}
	}

	private void markCourseTime() {
		// Saves the purchase time under the key "mycourse" in per-user preferences named from the
		// uid; commit writes it synchronously.
		getSharedPreferences("user_" + App.getAccount(this).getUid(), MODE_PRIVATE).edit().putLong("mycourse", System.currentTimeMillis()).commit();
	}

	private void checkSupplement() {
		ApiRequest apiRequest = new ApiRequest(HttpMethod.POST_FORM, "/checksupplement_v2");
		apiRequest.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, Boolean.FALSE);
		apiRequest.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, Boolean.FALSE);
		apiRequest.addParam("courseid", String.valueOf(courseId), ParamPosition.BODY, Boolean.FALSE);
		apiRequest.addParam("coursetype", courseType, ParamPosition.BODY, Boolean.FALSE);
		CloudApiClient.getInstance().sendRequest(apiRequest, new ApiCallback() {
			@Override
			public void onFailure(ApiRequest request, Exception exception) {
				dismissLoading();
			}

			@Override
			public void onResponse(ApiRequest request, ApiResponse response) {
				try {
					String res = CloudApiClient.readResponse(response, request);
					final JSONObject jsonObject = new JSONObject(res);
					final int code = jsonObject.optInt("errcode");
					final String msg = jsonObject.optString("errmsg");
					// On success the supplementid from the reply feeds the agreement request.
					// Otherwise a dialog with errmsg sends the user back to MainAct.
					if (code == 0) {
						String supplementId = jsonObject.optString("supplementid");
						loadAgreement(supplementId);
					} else {
						messageHandler.post(new Runnable() {
							@Override
							public void run() {
								showConfirmDialog(msg, new BaseDialog.ButtonCallback() {
									@Override
									public void onButtonClick(int which, View view) {
										Intent intent = new Intent(appContext, MainAct.class);
										startActivity(intent);
										finish();
										App.finishAllActivities();
									}
								});
							}
						});
					}
					// Runs after either branch, but is skipped if reading or parsing the reply
					// throws.
					dismissLoading();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void loadAgreement(final String supplementId) {
		ApiRequest apiRequest = new ApiRequest(HttpMethod.POST_FORM, "/getxieyiparameter");
		apiRequest.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, Boolean.FALSE);
		apiRequest.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, Boolean.FALSE);
		apiRequest.addParam("orderguid", orderGuid, ParamPosition.BODY, Boolean.FALSE);
		CloudApiClient.getInstance().sendRequest(apiRequest, new ApiCallback() {
			@Override
			public void onFailure(ApiRequest request, Exception exception) {
				dismissLoading();
			}

			@Override
			public void onResponse(ApiRequest request, ApiResponse response) {
				try {
					String res = CloudApiClient.readResponse(response, request);
					final JSONObject jsonObject = new JSONObject(res);
					final int code = jsonObject.optInt("errcode");
					final String msg = jsonObject.optString("errmsg");
					if (code == 0) {
						// Outside a single purchase, every activity except MainAct is finished
						// before the agreement screen opens.
						if (!singleBuy) {
							App.finishActivitiesExceptClass(MainAct.class);
						}
						Intent intent = new Intent(appContext, SignAgreementAct.class);
						try {
							// The agreement parameters from the reply are extended with the order
							// guid and supplement id, and the whole object is passed as a JSON
							// string.
							jsonObject.put("orderguid", orderGuid);
							jsonObject.put("supplementid", supplementId);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						intent.putExtra("isSingleBuy", singleBuy);
						intent.putExtra("jsonObject", jsonObject.toString());
						// Request code 1 makes onActivityResult finish this activity when the
						// agreement screen returns.
						startActivityForResult(intent, 1);
					} else {
						messageHandler.post(new Runnable() {
							@Override
							public void run() {
								showMessage(msg);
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

	private void queryBalance() {
		ApiRequest apiRequest = new ApiRequest(HttpMethod.POST_FORM, "/mybalance");
		apiRequest.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, Boolean.FALSE);
		apiRequest.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, Boolean.FALSE);
		CloudApiClient.getInstance().sendRequest(apiRequest, new ApiCallback() {
			@Override
			public void onFailure(ApiRequest request, Exception e) {
				dismissLoading();
			}

			@Override
			public void onResponse(ApiRequest request, ApiResponse response) {
				try {
					String res = CloudApiClient.readResponse(response, request);
					final JSONObject jsonObject = new JSONObject(res);
					int code = jsonObject.optInt("errcode");
					final String msg = jsonObject.optString("errmsg");
					if (code == 0) {
						App.getAccount(appContext).setBalance(jsonObject.optDouble("balance"));
						// Only the digits before the first dot are kept, for example "12.80"
						// becomes 12. A value parseInt cannot read throws into the catch below,
						// which also skips dismissLoading.
						App.getAccount(appContext).setBkgold(Integer.parseInt(jsonObject.optString("bkgold").split("\\.")[0]));
						// For a single purchase the result becomes RESULT_OK, replacing the 2 set
						// in onPaySuccess.
						if (singleBuy) {
							setResult(RESULT_OK);
							finish();
						} else {
							App.finishActivitiesExceptClass(MainAct.class);
							finish();
						}
					} else {

						messageHandler.post(new Runnable() {
							@Override
							public void run() {
								showMessage(msg);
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

	private void loadInstallmentInfo() {
		ApiRequest apiRequest = new ApiRequest(HttpMethod.POST_FORM, "/user/get_yinlianfenqi_info");
		apiRequest.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, Boolean.FALSE);
		apiRequest.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, Boolean.FALSE);
		CloudApiClient.getInstance().sendRequest(apiRequest, new ApiCallback() {
			@Override
			public void onFailure(ApiRequest request, Exception e) {
				dismissLoading();
			}

			@Override
			public void onResponse(ApiRequest request, ApiResponse response) {
				try {
					String res = CloudApiClient.readResponse(response, request);
					JSONObject jsonObject = new JSONObject(res);
					final int errCode = jsonObject.optInt("errcode");
					final String errMsg = jsonObject.optString("errmsg");
					if (errCode == 0) {
						JSONArray jsonArray = jsonObject.optJSONArray("list");
						// The list is cleared and refilled in place only when errcode is 0.
						// selectedCard and the label are not updated here.
						userCards.clear();
						if (jsonArray != null && jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								userCards.add(new Gson().fromJson(jsonArray.optJSONObject(i).toString(), UserCard.class));
							}
						}
					} else {
						messageHandler.post(new Runnable() {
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
	 * Inner class, so a tap on a card writes the activity's selectedCard and updates its label.
	 */
	private class UserCardPopup extends PopupWindow {
		public UserCardPopup(Context context,ArrayList<UserCard> cards){
			super(context);
			View view = LayoutInflater.from(context).inflate(R.layout.unionpay_sure_pop, null);
			ListView listView = (ListView) view.findViewById(R.id.unionpay_sure_pop_listview);
			listView.setAdapter(new UserCardAdapter(context,cards));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The position indexes the same list the adapter shows.
					selectedCard = cards.get(position);
					if (bankListView!=null){
						bankListView.setText("尾数******" + selectedCard.getCreditcardlastbit());
					}
					dismiss();
				}
			});
			this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			this.setOutsideTouchable(true);
			this.setFocusable(true);
			// A transparent background drawable is set; older PopupWindow versions need one for
			// outside taps to dismiss the window.
			this.setBackgroundDrawable(new ColorDrawable(0x00000000));
			this.setContentView(view);
		}

		@Override
		public void showAsDropDown(View anchor) {
			// From API level 24 the height is set to the space below the anchor. Example: screen
			// height 1920 with anchor bottom at 600 gives 1320 pixels.
			if (Build.VERSION.SDK_INT>=24) {
				Rect rect = new Rect();
				anchor.getGlobalVisibleRect(rect);
				int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
				setHeight(h);
			}
			super.showAsDropDown(anchor);
		}

		/**
		 * Shows each card as its masked last digits.
		 */
		public class UserCardAdapter extends BaseAdapter {
			private ArrayList<UserCard> cards;
			private Context context;
			@Override
			public Object getItem(int position) {
				return getCard(position);
			}
			public UserCardAdapter(Context context, ArrayList<UserCard> cards) {
				this.context = context;
				this.cards = cards;
			}
			@Override
			public int getCount() {
				// A null list counts as empty instead of throwing.
				return cards == null ? 0 : cards.size();
			}

			public UserCard getCard(int position) {
				return cards.get(position);
			}


			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				// A recycled row keeps its ViewHolder in the view tag, so the row is only inflated
				// once.
				if (convertView == null) {
					LayoutInflater inflater = LayoutInflater.from(context);
					holder = new ViewHolder();
					convertView = inflater.inflate(R.layout.item_dialog_unionpay_sure, null);
					holder.text = (TextView) convertView.findViewById(R.id.unionpay_sure_dialog_pop_listview_item);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				UserCard card = getCard(position);
				holder.text.setText("尾数******" + card.getCreditcardlastbit());
				return convertView;
			}

			@Override
			public long getItemId(int position) {
				// The position itself serves as the row id.
				return position;
			}

			class ViewHolder {
				TextView text;

			}
		}
	}
}
