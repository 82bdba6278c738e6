/*
 * Runs the confirm step of a UnionPay installment payment. It reads the order, amount, card list
 * and installment plan from the launching Intent, lets the user pick a card, request an SMS code
 * and submit the charge, and then polls the order until it is paid. Every server call goes through
 * VolleyHttpUtil.sendPostRequest with a form map, and most replies are parsed for errcode and
 * errmsg. The shared cards list and selectedCard link the card picker, the card reload after
 * opening a new card, and the SMS and payment requests. The polling and the code countdown both
 * run on messageHandler and stop by removing their own callbacks.
 */
package com.prisavan.activities.pay;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.BaseApiActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.SignAgreementAct;
import com.prisavan.bean.UnionPay;
import com.prisavan.bean.UserCard;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.talnono.R;
import app.ui.BaseDialog;
import app.ui.CustomToast;
import app.util.PrefsStore;
import app.util.VolleyHttpUtil;

/**
 * 银联支付使用页面
 */
public class UnionpaySureActivity extends BaseApiActivity implements View.OnClickListener {
	   /**
	    * When true, a successful payment refreshes the balance instead of running the course
	    * purchase flow.
	    */
	   public boolean accountRecharge = false;
	   public boolean singleBuy;
	   public UnionPay unionPay;
	   public TextView bankListText;
	   /**
	    * The same list object is shown by the card popup and is cleared and refilled in place by
	    * loadInstallmentCards.
	    */
	   public ArrayList<UserCard> cards;
	   public TextView moneyText;
	   public String amount;
	   public EditText codeEdit;
	   public String orderId;
	   public Button getCodeButton;
	   /**
	    * Supplies the phone and token for the SMS request and the token for the payment request,
	    * so it must be set before either runs.
	    */
	   public UserCard selectedCard;
	   /**
	    * Counts down from 61 and is decremented once per countdownTask run, so the first displayed
	    * value is 60.
	    */
	   public int countdownSeconds;
	   /**
	    * Reset to 0 when a payment is accepted and incremented once per pollTask run;
	    * pollOrderStatus uses it to cap polling.
	    */
	   public int pollCount;
	   public String orderGuid;
	   public String courseId;
	   public String courseType;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unionpay_sure);
		// The extras must be read first because initViews uses amount, cards and unionPay.
		readIntentExtras(getIntent());
		initViews();
	 }

	
	 /**
	  * Reloads the user's installment cards after returning from the open-card page; the current
	  * selection is kept if there is one.
	  */
	 public final void loadInstallmentCards() {
		    HashMap<String, String> params = new HashMap<String, String>();
		    params.put("sessionid", App.loadAccount(context).getSessionid());
		    params.put("uid", App.loadAccount(context).getUid());
		    VolleyHttpUtil.sendPostRequest(context, className, App.apiUrl + "/unionFenqiPay/get_yinlianfenqi_info", "获取银联分期信息", params, new Response.Listener<String>() {
		      public void onResponse(String response) {
		        try
		        {
		          JSONObject jsonObject = new JSONObject(response);
		          int errcord = jsonObject.optInt("errcode");
		          String errmsg = jsonObject.optString("errmsg");
		          if (errcord == 0) {
		            JSONArray jsonArray = jsonObject.optJSONArray("list");
		            // The list is cleared in place rather than replaced, so the cards field keeps
		            // the same list object.
		            cards.clear();
		            if ((jsonArray != null) && (jsonArray.length() > 0)) {
		              for (int i = 0; i < jsonArray.length(); i++) {
		                Gson gson = new Gson();
		                UserCard card = gson.fromJson(jsonArray.optJSONObject(i)
		                  .toString(), UserCard.class);
		                cards.add(card);
		              }
		            }
		            // Only fills an empty selection, so a card the user already picked is not
		            // overwritten by the reload.
		            if (selectedCard == null && !cards.isEmpty()) {
		              selectedCard = cards.get(0);
		              bankListText.setText("尾数******" + selectedCard.getCreditcardlastbit());
		            }
		          } else {
		            showErrorMessage(errmsg);
		          }
		          dismissDialogs();
		        } catch (Exception e) {
		          e.printStackTrace();
		        }
	 }
		    }, new Response.ErrorListener()
		    {
		      public void onErrorResponse(VolleyError error) {
		        dismissDialogs();
		      }
		    });
	 }
	

	/**
	 * Asks the server to start opening a new card and shows its reply in UnionPayH5Activity;
	 * request code 2 makes onActivityResult reload the cards when that page returns.
	 */
	public final void requestOpenCard() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("orderid", orderId);
		map.put("uid", App.loadAccount(context).getUid());
		SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyyMMddHHmmss");
		// txnTime is 14 digits, running from the four-digit year down to the seconds.
		map.put("txnTime", dateformat1.format(new Date(System.currentTimeMillis())));
		VolleyHttpUtil.sendPostRequest(context, className, App.apiUrl + "/unionFenqiPay/Token_OpenCard", "", map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							// The whole response body is passed as the "unionh5" extra without
							// being parsed.
							startActivityForResult(new Intent(UnionpaySureActivity.this, UnionPayH5Activity.class).putExtra("unionh5", response), 2);
							dismissDialogs();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissDialogs();
					}
				});
	}

	/**
	 * Binds the views and picks the starting card: the first card is selected by default, and a
	 * later card whose bank equals the plan's bank name replaces it and ends the loop. For
	 * example, with cards A (bank X) and B (bank Y) and plan bank Y, A is chosen at index 0 and
	 * then B at index 1.
	 */
	public final void initViews() {
		findViewById(R.id.bkw_login_back).setOnClickListener(this);
		findViewById(R.id.addbankbtn).setOnClickListener(this);
		bankListText = (TextView) findViewById(R.id.unionpay_usre_bank_list);
		moneyText = (TextView) findViewById(R.id.unionpay_money);
		// amount comes straight from the "amountprice" extra, so it is shown exactly as received.
		moneyText.setText(amount + "元");
		for (int i = 0; i < cards.size(); i++) {
			if (i == 0) {
				selectedCard = cards.get(i);
				bankListText.setText("尾数******" + cards.get(i).getCreditcardlastbit());
			}
			if (TextUtils.equals(unionPay.getBankname(), cards.get(i).getBank())) {
				selectedCard = cards.get(i);
				bankListText.setText("尾数******" + cards.get(i).getCreditcardlastbit());
				break;
			}
		}

		moneyText = (TextView) findViewById(R.id.unionpay_money);
		codeEdit = (EditText) findViewById(R.id.content_edit);
		getCodeButton = (Button) findViewById(R.id.emaili_yzm_get);
		// The button starts selected; it is only enabled or disabled later by
		// updateCountdownButton.
		getCodeButton.setSelected(true);

		findViewById(R.id.surebtn).setOnClickListener(this);
		bankListText.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
	}

	public UserCardPopup cardPopup;

	/**
	 * Drop-down list of the given cards; tapping a row sets the activity's selectedCard, updates
	 * the card label and closes the popup.
	 */
	public class UserCardPopup extends PopupWindow {
		public UserCardPopup(Context context, final ArrayList<UserCard> cards) {
			super(context);
			// 下面这一串就没啥说的了，全是为了把一个View传给PopupWindow，让它显示出来。
			LayoutInflater inflater = LayoutInflater.from(context);
			View view = inflater.inflate(R.layout.unionpay_sure_pop, null);
			ListView listView = (ListView) view.findViewById(R.id.unionpay_sure_pop_listview);// 这个listview是在popupwindow里的。
			listView.setAdapter(new CardListAdapter(context, cards));// 把刚传进来的格式为Array的数据赋给listview。
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					selectedCard = cards.get(position);
					if (bankListText != null) {
						bankListText.setText("尾数******" + selectedCard.getCreditcardlastbit());
					}
					dismiss(); // 点击后让popupwindow消失。
				}
			});
			setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			setOutsideTouchable(true);
			// Focusable, outside touches and a transparent background together let a tap outside
			// the popup dismiss it.
			setFocusable(true);
			setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			setContentView(view);
		}

		@Override
		public void showAsDropDown(View anchor) { // 高度为anchor下方到屏幕底部的距离
			Rect rect = new Rect();
			anchor.getGlobalVisibleRect(rect);
			// The popup is made to fill from the anchor's bottom edge to the bottom of the screen:
			// on a 1920-pixel-high display with the anchor ending at 600, the height is 1320.
			int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
			setHeight(h);
			super.showAsDropDown(anchor);
		}

		/**
		 * Holds its own reference to the list it was given, so rows reflect that list's contents
		 * at each getView call.
		 */
		public class CardListAdapter extends BaseAdapter {

			public Context context;
			public ArrayList<UserCard> cards;

			public CardListAdapter(Context context, ArrayList<UserCard> cards) {
				this.context = context;
				this.cards = cards;
			}

			public class ViewHolder {
				public TextView label;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				// Inflates a new row only when there is no recycled view, and stores the holder in
				// the view's tag so that later calls skip findViewById.
				if (convertView == null) {
					LayoutInflater inflater = LayoutInflater.from(context);
					holder = new ViewHolder();
					convertView = inflater.inflate(R.layout.item_dialog_unionpay_sure, null);
					holder.label = (TextView) convertView.findViewById(R.id.unionpay_sure_dialog_pop_listview_item);
					convertView.setTag(holder);

				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				UserCard card = getItem(position);

				holder.label.setText("尾数******" + card.getCreditcardlastbit());
				return convertView;
			}

			@Override
			public UserCard getItem(int position) {

				return cards.get(position);
			}

			@Override
			public int getCount() {
				// A null list is shown as empty rather than failing.
				return cards == null ? 0 : cards.size();
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bkw_login_back:
			finish();
			break;
		case R.id.addbankbtn:
			requestOpenCard();
			break;
		case R.id.emaili_yzm_get:
			startCountdown();
			break;
		case R.id.surebtn:
			// The confirm button does nothing but show a toast until a code has been entered.
			if (TextUtils.isEmpty(codeEdit.getText())) {
				CustomToast.makeToast(context, "请输入验证码", Toast.LENGTH_SHORT).show();
				return;
			}
			submitPayment();
			break;

		case R.id.unionpay_usre_bank_list:
			// A new popup is built on every tap from the current cards list.
			cardPopup = new UserCardPopup(context, cards);
			if (!cardPopup.isShowing()) {
				cardPopup.showAsDropDown(bankListText); // 我们让popwindow显示在TextView的下方。
			} else {
				cardPopup.dismiss();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Each run sends one status request and then reschedules itself three seconds later, until
	 * pollOrderStatus removes it.
	 */
	public Runnable pollTask = new Runnable() {

		@Override
		public void run() {
			pollCount++;
			pollOrderStatus();
			messageHandler.postDelayed(this, 3000);
		}
	};

	/**
	 * Posted as a Runnable on messageHandler rather than scheduled on a Timer; it reschedules
	 * itself before decrementing, so when updateCountdownButton sees 0 its removeCallbacks cancels
	 * the run that was just posted.
	 */
	public TimerTask countdownTask = new TimerTask() {
		@Override
		public void run() {
			messageHandler.postDelayed(this, 1000);
			countdownSeconds = countdownSeconds - 1;
			updateCountdownButton();
		}
	};

	/**
	 * Requests the SMS code and starts a 60-second lockout of the code button; posting the task
	 * runs it immediately, which shows 60 right away.
	 */
	public final void startCountdown() {
		requestSmsCode();
		countdownSeconds = 61;
		messageHandler.post(countdownTask);
	}

	public final void updateCountdownButton() {
		// Only an exact 0 ends the countdown, restoring the label, enabling the button and
		// stopping the task.
		if (countdownSeconds == 0) {
			getCodeButton.setText("获取手机验证码");
			getCodeButton.setEnabled(true);
			messageHandler.removeCallbacks(countdownTask);
		} else {
			getCodeButton.setText(String.format("重新获取%ss", countdownSeconds));
			getCodeButton.setEnabled(false);
		}
	}

	/**
	 * Fetches agreement parameters for orderGuid and opens SignAgreementAct with request code 1,
	 * whose return makes onActivityResult finish this screen.
	 */
	public final void openSignAgreement(final String supplementId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("sessionid", App.loadAccount(context).getSessionid());
		map.put("uid", App.loadAccount(context).getUid());
		map.put("orderguid", orderGuid);
		VolleyHttpUtil.sendPostRequest(context, className, App.apiUrl + "Api/getxieyiparameter.ashx", "Api/getxieyiparameter.ashx",
				map, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj = new JSONObject(response);
							int errcode = obj.optInt("errcode");
							String errmsg = obj.optString("errmsg");
							if (errcode == 0) {
								// For purchases that are not single buys, every activity except
								// MainActivity is closed before the agreement screen opens.
								if (!singleBuy) {
									App.finishActivitiesExceptClass(MainActivity.class);
								}
								Intent intent = new Intent(context, SignAgreementAct.class);
								try {
									// The response JSON is extended with the order guid and
									// supplement id and passed on whole as a string extra.
									obj.put("orderguid", orderGuid);
									obj.put("supplementid", supplementId);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								intent.putExtra("isSingleBuy", singleBuy); // 单买标识
								intent.putExtra("jsonObject", obj.toString());
								startActivityForResult(intent, 1);
							} else {
								showErrorMessage(errmsg);
							}
							dismissDialogs();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dismissDialogs();
					}
				});
	}

	/**
	 * Sends the selected card's phone and token with the order and amount; the reply is not
	 * inspected, and only the loading dialog is closed.
	 */
	public final void requestSmsCode() {
		showLoading(false);
		Map<String, String> map = new HashMap<String, String>();
		map.put("phoneNo", selectedCard.getPhone());
		map.put("token", selectedCard.getToken());
		map.put("orderid", orderId);
		map.put("txnAmt", amount);
		SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyyMMddHHmmss");
		map.put("txnTime", dateformat1.format(new Date(System.currentTimeMillis())));
		VolleyHttpUtil.sendPostRequest(context, className, App.apiUrl + "/unionFenqiPay/getShopYzm", "", map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						dismissDialogs();
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dismissDialogs();
					}
				});
	}

	/**
	 * Charges the selected card with the typed code and the plan's installment count and fee; an
	 * accepted request starts status polling one second later, and a rejected one shows the
	 * server's message.
	 */
	public final void submitPayment() {
		showLoading(false);
		Map<String, String> map = new HashMap<String, String>();
		map.put("yzm", codeEdit.getText().toString().trim());
		map.put("token", selectedCard.getToken());
		map.put("orderid", orderId);
		map.put("txnAmt", amount);
		SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyyMMddHHmmss");
		map.put("txnTime", dateformat1.format(new Date(System.currentTimeMillis())));
		map.put("yinlian_qi", unionPay.getInstallmentsnumber());
		map.put("feilv", unionPay.getFeeSubsidy());
		VolleyHttpUtil.sendPostRequest(context, className, App.apiUrl + "/unionFenqiPay/shopping_yinlian", "", map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						dismissDialogs();
						try {
							JSONObject obj = new JSONObject(response);
							int errcode = obj.optInt("errcode");
							String errmsg = obj.optString("errmsg");
							if (errcode == 0) {
								// The counter is reset so the ten-poll cap counts from this
								// payment.
								pollCount = 0;
								messageHandler.postDelayed(pollTask, 1000);
							} else {
								CustomToast.makeToast(context, errmsg, Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dismissDialogs();
					}
				});
	}

	/**
	 * Shows a waiting dialog and asks the server for the order's state, and each reply decides
	 * whether polling continues.
	 */
	public final void pollOrderStatus() {
		showDialogWithMessage("请耐心等待，银行已受理，扣款中......", true);
		Map<String, String> map = new HashMap<String, String>();
		map.put("sessionid", App.loadAccount(context).getSessionid());
		map.put("uid", App.loadAccount(context).getUid());
		map.put("orderid", orderId);
		VolleyHttpUtil.sendPostRequest(context, className, App.apiUrl + "/order/getinfobyorderid", "", map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Once a reply arrives with pollCount above 9, meaning the tenth poll or
						// later, the pending rerun is removed; this reply is still checked for a
						// paid state below.
						if (pollCount > 9) {
							messageHandler.removeCallbacks(pollTask);
							dismissDialogs();
						}
						try {
							JSONObject obj = new JSONObject(response);
							int errcode = obj.optInt("errcode");
							String errmsg = obj.optString("errmsg");
							String orderstate = obj.optString("orderstate");

							if (errcode == 0) {
								// An orderstate of "1" is the only value that ends polling as a
								// success; any other state with errcode 0 leaves the next poll
								// scheduled.
								if (TextUtils.equals("1", orderstate)) {
									dismissDialogs();
									messageHandler.removeCallbacks(pollTask);
									handlePaySuccess();
								}
							} else {
								dismissDialogs();
								messageHandler.removeCallbacks(pollTask);
								CustomToast.makeToast(context, errmsg, Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissDialogs();
						messageHandler.removeCallbacks(pollTask);
					}
				});
	}

	/**
	 * Sets result code 2 for the caller, then either refreshes the balance for a recharge or
	 * continues the purchase flow.
	 */
	public final void handlePaySuccess() {
		setResult(2);
		if (accountRecharge) {
			showErrorMessage("充值成功");
			fetchBalance(); // 获取用户信息
		} else {
			// courseId must be a numeric string here, since parseInt throws on null or on
			// non-numeric text. Values of 0 or above lead to the agreement flow, and negative
			// values lead to a dialog that returns to MainActivity.
			if (Integer.parseInt(courseId) > -1) {
				CustomToast.makeToast(context, "购买成功，请到班级页面学习", Toast.LENGTH_SHORT).show();
				fetchAgreement();
			} else {
				showConfirmDialog("购买成功，请到班级页面学习", new BaseDialog.ButtonCallback() {
					@Override
					public void onButtonClick(int id, View view) {
						Intent intent = new Intent(context, MainActivity.class);
						startActivity(intent);
						finish();
						App.finishAllActivities();
					}
				});
			}
			// Runs as soon as the success branch is chosen, before the agreement request or the
			// dialog has completed.
			markCourseUpdated(); // 更新课程时间戳
		}
	}

	
	/**
	 * Looks up the agreement for courseId; on success it hands the returned supplementid to
	 * openSignAgreement, and otherwise it shows the error in a dialog that returns to MainActivity
	 * and closes the other activities.
	 */
	public final void fetchAgreement() {
		    Map<String, String> map = new HashMap<String, String>();
		    map.put("sessionid", App.loadAccount(context).getSessionid());
		    map.put("uid", App.loadAccount(context).getUid());
		    map.put("supplementid", "" + courseId);
		    showLoading(false);
		    VolleyHttpUtil.sendPostRequest(context, className, App.apiUrl + "/setting/findAgreement", "【我的协议】获取协议", map, new Response.Listener<String>()
		    {
		      public void onResponse(String response)
		      {
		        try {
		          JSONObject obj = new JSONObject(response);
		          int errcode = obj.optInt("errcode");
		          String errmsg = obj.optString("errmsg");
		          if (errcode == 0) {
		            String supplementId = obj.optString("supplementid");
		            openSignAgreement(supplementId);
		          } else {
		            showConfirmDialog(errmsg, new BaseDialog.ButtonCallback()
		            {
		              public void onButtonClick(int id, View view) {
		                Intent intent = new Intent(context, MainActivity.class);
		                startActivity(intent);
		                finish();
		                App.finishAllActivities();
		              }
		            });
		          }
		          dismissDialogs();
		        } catch (Exception e) {
		          e.printStackTrace();
		        }
	}
	}, new Response.ErrorListener()
		    {
		      public void onErrorResponse(VolleyError error) {
		        dismissDialogs();
		      }
		    });
	}
	/**
	 * 更新课程时间戳
	 */
	public final void markCourseUpdated() {
		String uid = App.loadAccount(this).getUid();
		// The preferences file is per user, named "user_" plus the uid, so each account keeps its
		// own "mycourse" timestamp.
		PrefsStore myPrefsStore = new PrefsStore(context, "user_" + uid, Context.MODE_PRIVATE);
		PrefsStore.PrefsEditor editor = myPrefsStore.edit();
		editor.putLong("mycourse", System.currentTimeMillis());
		editor.commit();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than cancel from the agreement or card page is passed on to this
		// activity's caller.
		if (resultCode != RESULT_CANCELED) {
			setResult(resultCode);
		}
		if (requestCode == 1) {// 阅读协议成功
			finish();
		}
		// 开通银联支付
		if (requestCode == 2) {
			// Returning from the open-card page refreshes the list so a newly added card can be
			// picked.
			loadInstallmentCards();
		}
	}

	public final void readIntentExtras(Intent intent) {
		// The card list arrives as a Serializable extra and the installment plan as a JSON string
		// parsed with Gson.
		cards = (ArrayList<UserCard>) intent.getSerializableExtra("listUserCard");
		unionPay = new Gson().fromJson(intent.getStringExtra("installmentunionpay"), UnionPay.class);
		orderId = intent.getStringExtra("billNo");
		amount = intent.getStringExtra("amountprice");
		accountRecharge = intent.getBooleanExtra("accountRecharge", false);
		courseId = intent.getStringExtra("courseId");
		singleBuy = intent.getBooleanExtra("isSingleBuy", false);
		courseType = intent.getStringExtra("coursetype");
		orderGuid = intent.getStringExtra("orderguid");
		
	}
	
	/**
	 * Refreshes the cached account's group level, balance and gold after a recharge, then closes
	 * this screen.
	 */
	public final void fetchBalance() {
	    Map<String, String> params = new HashMap<String, String>();
	    params.put("sessionid", App.loadAccount(context).getSessionid());
	    params.put("uid", App.loadAccount(context).getUid());
	    VolleyHttpUtil.sendPostRequest(context, className, App.apiUrl + "/userInfo/myBalance", "【支付】获取用户余额", params, new Response.Listener<String>()
	    {
	      public void onResponse(String response) {
	        try {
	          JSONObject jobj = new JSONObject(response);
	          int errcode = jobj.optInt("errcode");
	          String errmsg = jobj.optString("errmsg");
	          if (errcode == 0) {
                
                App.loadAccount(context).setLevel(jobj.optString("group"));
	            App.loadAccount(context).setBalance(jobj.optDouble("balance"));
	       // 保存金币
	            App.loadAccount(context).setBkgold(Integer.parseInt(jobj.optString("bkgold").split("\\.")[0]));
	        
	            	if (singleBuy) {
						// RESULT_OK replaces the result code 2 that handlePaySuccess set earlier.
						setResult(RESULT_OK);
						finish();
					} else {
						// For recharges that are not single buys, every activity except
						// MainActivity is closed along with this one.
						App.finishActivitiesExceptClass(MainActivity.class);
						finish();
					}               
	          } else {
	            showErrorMessage(errmsg);
	          }
	          dismissDialogs();
	        } catch (Exception e) {
	          e.printStackTrace();
	        }
	      }
	    }, new Response.ErrorListener()
	    {
	      public void onErrorResponse(VolleyError error) {
	        dismissDialogs();
	      }
	    });
	  }
}
