/*
 * Withdrawal screen that pays out the whole-number part of the user's balance to a bank card or to
 * WeChat. payType is changed from the title dropdown. It decides which form rows are visible,
 * which validator runs, and which parameters the final "/tixian" request carries. The bank path
 * validates the form and submits right away. The WeChat path needs a unionid: if none is cached,
 * it starts WeChat authorization, and onResume picks up the outcome from static flags on
 * LogInActivity. The code is then exchanged for a unionid on a worker thread, and
 * "/checkBingBkwStudyInfo" returns the bound openid before the request is submitted.
 */
package cn.talnono.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import cn.talnono.AppKeys;
import cn.talnono.R;
import cn.talnono.view.BaseDialog;
import cn.talnono.view.BindDialog;
import app.ui.CustomToast;

import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.HttpUtil;
import app.util.Logger;
import app.net.CloudApiClient;

public class WithDrawal extends BaseActivity implements View.OnClickListener{
	/**
	 * The order is significant: position 0 is the bank card and 1 is WeChat, because onItemClick
	 * copies the clicked position straight into payType.
	 */
	private ArrayList<String> options = new ArrayList<String>();
	private EditText	amount_gold;
	private TextView wd_money;//用户总收益
	/**
	 * Whole-number part of the balance as text. It is set only when the balance is nonzero and
	 * stays null otherwise.
	 */
	private String allmoney;
	private Button btn_5;
	private CheckBox checkbox;
	private EditText			bankcardname;
	/**银行卡*/
	private EditText			bankcardnum;
	private EditText			bankaddress;
	
	private EditText idcard;
	
	private ImageView 			img;
	
	private TextView detail;//收益明细
	/**
	 * Static, so it holds the last BindDialog shown by any instance of this screen.
	 */
	public static BindDialog dialog;
	/**
	 * Raw text of the "balance" intent extra; null when the caller did not pass it.
	 */
	private String balance;
	
	private TextView title_bar_name;
	private RelativeLayout title_bar;
	private final int payTypeBank = 0;
	/**
	 * Starts at 1, so the screen opens in WeChat mode. The values must match the indices of
	 * options.
	 */
	private int payType = 1;//0银行卡，1微信
	
	
	
	private LinearLayout linear_card;
	private LinearLayout linear_bank;
	
	//SharedPreferences获取微信身份信息
	private SharedPreferences prefs;
	/**
	 * Cached unionid from preferences; fetchOpenId replaces it after a fresh authorization.
	 */
	private String unionId;
	
	//微信获取的openid
	private String openId;
	/**
	 * Filled by checkBinding together with openId, and sent Base64-encoded in the WeChat
	 * withdrawal.
	 */
	private String nickname;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rebate_withdrawal);
		
		// When "WX_unionid" is already stored, submitWeixin skips authorization and goes straight
		// to the binding check.
		prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		unionId = prefs.getString("WX_unionid", null);
		
		balance = getIntent().getStringExtra("balance");
		
		title_bar_name  = (TextView)findViewById(R.id.title_bar_name);
		title_bar_name.setOnClickListener(this);
		this.title_bar = (RelativeLayout) findViewById(R.id.title_bar);
		(findViewById(R.id.title_bar_back_img)).setOnClickListener(this);

		
		(findViewById(R.id.withdrawal_all)).setOnClickListener(this);
		btn_5 = (Button)findViewById(R.id.rebate_withdrawal_button);
		wd_money =(TextView) findViewById(R.id.rebate_withdrawal_money);
		if (balance != null) {
			// parseDouble throws NumberFormatException if the extra is not numeric text.
			double i = Double.parseDouble(balance);
			// A zero balance shows the tip and disables both the submit button and "withdraw all".
			// allmoney then stays null.
			if (i == 0) {
				((TextView)findViewById(R.id.rebate_withdrawal_tips)).setVisibility(View.VISIBLE);
				wd_money.setText(balance);
				btn_5.setEnabled(false);
				findViewById(R.id.withdrawal_all).setEnabled(false);
			} else {
				// The fraction is truncated: a balance of "150.75" displays 150, and 150 becomes
				// the upper limit that the validators enforce.
				allmoney = String.valueOf((int)i);
				wd_money.setText(""+allmoney);
			}
		} else {
			wd_money.setText("0");
		}
		
		bankcardname =(EditText) findViewById(R.id.rebate_withdrawal_name);//获取开户人姓名
		bankcardnum =(EditText) findViewById(R.id.rebate_withdrawal_alipaynumber);//获取银行卡号
		bankaddress =(EditText) findViewById(R.id.rebate_withdrawal_accounttype);//获取开户行
		idcard = (EditText) findViewById(R.id.rebate_withdrawal_idcard);//获取身份证号
		amount_gold =(EditText) findViewById(R.id.rebate_withdrawal_gold);//输入的金额
		
		checkbox = (CheckBox) findViewById(R.id.rebate_withdrawal_checkbox);
		checkbox.setChecked(true);//默认同意协议，状态为真
		
		//获取身份证  (只读)
			if (!TextUtils.isEmpty(App.getAccount(this).getIdCard())) {
				idcard.setText(App.getAccount(this).getIdCard());
				idcard.setEnabled(false);
			} else {
				showConfirmDialog("您的个人信息中尚未填写身份证号码，请去完善个人信息", new BaseDialog.ButtonCallback() {
					
					@Override
					public void onButtonClick(int buttonId, View v) {
						finish();
					}
				});
			}
			// btn_5 is disabled only in the zero-balance branch above, so this locks the amount
			// field exactly in that case.
			if (!btn_5.isEnabled()) {
				amount_gold.setHint("可提金额为0");
				amount_gold.setEnabled(false);
			}
		
		//首次获得焦点时提示开户行的输入格式
		bankaddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// hintShown is a field that defaults to false, so the format hint appears once per
				// activity instance, on the first focus change in either direction.
				if (!hintShown) {
					showMessage("输入格式：××银行××支行" + "\n" +
							"例：中国工商银行河北保定大学支行");
					hintShown = true;
				}
			}
		});
		
		img = (ImageView)findViewById(R.id.rebate_withdrawal_img);
		img.setOnClickListener(this);
		
		btn_5.setOnClickListener(this);
		detail = (TextView) findViewById(R.id.rebate_withdrawal_detail);//收益明细
		detail.setOnClickListener(this);
		
		linear_card = (LinearLayout)findViewById(R.id.card_linear);
		linear_bank = (LinearLayout)findViewById(R.id.bank_linear);
		options.add("银行卡提现");
		options.add("微信提现");
		showPayType(payType);
	}
	
	private boolean hintShown;
	
	private void showPayType(int type) {
		// Only the bank mode shows the card and bank rows. Values other than 0 or 1 leave the UI
		// unchanged.
		if (type == 0) {//银行卡
			title_bar_name.setText("银行卡提现");
			linear_card.setVisibility(View.VISIBLE);
			linear_bank.setVisibility(View.VISIBLE);
		} else if (type == 1) {
			title_bar_name.setText("微信提现");
			linear_card.setVisibility(View.GONE);
			linear_bank.setVisibility(View.GONE);
		}
	}
	
    @Override
	public void onClick(View v) {
		
		switch(v.getId()){

		case R.id.rebate_withdrawal_button:
			// The 100 minimum is checked against the whole balance, not the typed amount. For
			// example, "99.5" is refused here, while any typed amount up to allmoney is checked
			// later by the validators.
			if (balance == null || Double.parseDouble(balance) < 100) {
				CustomToast.makeToast(appContext, "金额不足100，暂不可提现", Toast.LENGTH_LONG).show();
			} else {
				if (payType == payTypeBank) {
					submitBank();
				} else if (payType == 1) {
					submitWeixin();
				}
				
			}
			break;
		
		case R.id.rebate_withdrawal_detail://收益明细
			Intent intent3=new Intent(this,RebateDetail.class);
			intent3.putExtra("rebate", 2);
			startActivity(intent3);
			break;
		case R.id.rebate_withdrawal_img:
			Intent intent5=new Intent(this,RebateDetail.class);
			intent5.putExtra("rebate", 3);
			// Request code 0; onActivityResult copies bank details back only when this request
			// returns result code 5.
			startActivityForResult(intent5, 0);
			break;
		case R.id.withdrawal_all://提现全部余额
			// Fills the amount field with the whole-number balance and warns when it is under 100;
			// it does not submit anything.
			amount_gold.setText(allmoney == null ? "" : allmoney);
			int WidthAmount = allmoney == null ? 0 : Integer.valueOf(allmoney);
			if (WidthAmount < 100) {
				CustomToast.makeToast(appContext, "金额不足100，暂不可提现", Toast.LENGTH_LONG).show();
			}
			break;
			
		case R.id.title_bar_back_img:
			finish();
			break;
		case R.id.title_bar_name:
			showPopup();
			break;
		default:break;
		
		}
	} 
	
	private void showPopup() {
        // A new popup is built on every tap, using the same options list.
        DropDownPopup drop = new DropDownPopup(this,options);
        drop.showAsDropDown(title_bar);
        updateArrow(true);
        drop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				updateArrow(false);
			}
		}); 
	}
	
	public void updateArrow(boolean isUp) {
		if (isUp) {
			Drawable drawable = getResources().getDrawable(R.drawable.icon_arrow_up);
			// setCompoundDrawables uses the drawable's own bounds, so the bounds are set first or
			// the arrow would not be drawn.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			title_bar_name.setCompoundDrawables(null, null, drawable, null);
		} else {
			Drawable drawable = getResources().getDrawable(R.drawable.icon_arrow_down);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			title_bar_name.setCompoundDrawables(null, null, drawable, null);
		}
	}
	
	/**
	 * Inner (non-static) class, so its item click can write payType and call showPayType on the
	 * activity.
	 */
	private class DropDownPopup extends PopupWindow{

		private DropDownAdapter adapter;

		public DropDownPopup(Context context,ArrayList<String>options) {
			View ccontentView = LayoutInflater.from(context).inflate(R.layout.pop_drop_more, null,false );
			
			setContentView(ccontentView);
			this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			// The popup is full-size, so taps outside the list reach the content view's touch
			// listener.
			this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT); 
			ListView listview  = (ListView) ccontentView.findViewById(R.id.home_list_drop_more);
			adapter = new DropDownAdapter(context, 0, options);
			listview.setAdapter(adapter);
			
			this.setBackgroundDrawable(context.getResources().getDrawable(R.color.pop_drop_bg));
            this.setFocusable(true);
            View.OnTouchListener touch = new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					ccontentView.findViewById(R.id.pop_layout_window).getBottom();
					event.getY();
					// Releasing a touch anywhere on the content view outside the list closes the
					// popup. Returning true consumes the whole gesture.
					if (event.getAction()==MotionEvent.ACTION_UP) {
						dismiss();
					}
					return true;
				}
			};
			ccontentView.setOnTouchListener(touch);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The clicked row index becomes payType directly, then the form is switched
					// and the popup closed.
					payType = position;
					showPayType(payType);
					dismiss();
				}
			});
		}
		
	     @Override
	     public void showAsDropDown(View anchor) {
	         //绘制布局与状态栏之间的缝隙
	         if (Build.VERSION.SDK_INT >= 24) {
	             Rect visibleFrame = new Rect();
	             anchor.getGlobalVisibleRect(visibleFrame);
	             int height = anchor.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
	             setHeight(height);
	         }
	         super.showAsDropDown(anchor);
	     }

		
		public class DropDownAdapter extends ArrayAdapter<String>{
		
		 public DropDownAdapter(Context context, int textViewResourceId,List<String> objects) {
			super(context, textViewResourceId, objects);
		 }
		 @Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Each call inflates a new item_main_drop row and puts the option text in it.
				String str = getItem(position);
				View root = LayoutInflater.from(getContext()).inflate(R.layout.item_main_drop, null);
				final RelativeLayout relative_layout = (RelativeLayout)root.findViewById(R.id.drop_relativielayout);
				TextView secondText = (TextView)root.findViewById(R.id.home_item_text_drop);
				secondText.setText(str);
				return root ;
			}
			 
		 }
	}


	/**
	 * Checks run in order and stop at the first failure, showing a toast. Bank mode needs amount,
	 * name, card number, bank address, ID card and the agreement.
	 */
	private void submitBank() {
		if (TextUtils.isEmpty(amount_gold.getText().toString())) {
			CustomToast.makeToast(this, "金额不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(bankcardname.getText().toString())) {
			CustomToast.makeToast(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(bankcardnum.getText().toString())) {
			CustomToast.makeToast(this, "卡号不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(bankaddress.getText().toString())) {
			CustomToast.makeToast(this, "开户行不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(idcard.getText().toString())) {
			CustomToast.makeToast(this, "身份证号码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!checkbox.isChecked()) {
			CustomToast.makeToast(this, "您未同意协议", Toast.LENGTH_SHORT).show();
			return;
		}
		// parseInt throws for non-numeric or oversized input. allmoney is non-null here because
		// onClick only gets this far when the balance is at least 100, which took the nonzero
		// branch in onCreate. Example: input 120 against 150 passes, and 200 is refused.
		int input = Integer.parseInt(amount_gold.getText().toString());
		int all = Integer.parseInt(allmoney);
		if(input > all){
			CustomToast.makeToast(this, "输入金额超出可提现金额", Toast.LENGTH_SHORT).show();
			return;
		}
		
		submitWithdrawal();
	}
	
	/**
	 * The same checks as the bank path minus card number and bank address; the name field is still
	 * required.
	 */
	private void submitWeixin() {
		if (TextUtils.isEmpty(amount_gold.getText().toString())) {
			CustomToast.makeToast(this, "金额不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(bankcardname.getText().toString())) {
			CustomToast.makeToast(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(idcard.getText().toString())) {
			CustomToast.makeToast(this, "身份证号码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!checkbox.isChecked()) {
			CustomToast.makeToast(this, "您未同意协议", Toast.LENGTH_SHORT).show();
			return;
		}
		if (Integer.parseInt(amount_gold.getText().toString()) > Integer.parseInt(allmoney)) {
			CustomToast.makeToast(this, "输入金额超出可提现金额", Toast.LENGTH_SHORT).show();
			return;
		}
		// With no cached unionid, authorization starts. wxAuthPending is set before sendReq so
		// that onResume, after the user returns from WeChat, continues with fetchOpenId.
		if (TextUtils.isEmpty(unionId)) {
			LogInActivity.wxApi = WXAPIFactory.createWXAPI(appContext, AppKeys.wxAppId, true);
			LogInActivity.wxApi.registerApp(AppKeys.wxAppId);
			if (LogInActivity.wxApi.isWXAppInstalled()) {
					if(LogInActivity.wxApi.isWXAppSupportAPI()){
						LogInActivity.wxAuthPending = true;
						SendAuth.Req req = new SendAuth.Req();
						req.scope = "snsapi_userinfo";
						req.state = "wechat_sdk_demo";
						LogInActivity.wxApi.sendReq(req);
					}else{
						CustomToast.makeToast(appContext, "您安装的微信版本暂不支持授权", Toast.LENGTH_SHORT).show();
					}
			}else{
				CustomToast.makeToast(appContext, "您的设备未安装微信，建议安装微信后再操作", Toast.LENGTH_LONG).show();
			}
		} else {
			// A cached unionid goes straight to the binding check, with no authorization round
			// trip.
			checkBinding(unionId);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Else-if chain: only one flag is handled per resume. The three failure flags are cleared
		// here after their toast; wxAuthPending is not cleared in this class.
		if (LogInActivity.wxAuthPending) {//授权成功并页面切回刷新
			fetchOpenId();
		} else if (LogInActivity.userCancelled) {//用户取消了授权
			CustomToast.makeToast(appContext, "用户取消授权", Toast.LENGTH_SHORT).show();
			LogInActivity.userCancelled = false;
		} else if (LogInActivity.authRejected) {//用户未同意授权
			CustomToast.makeToast(appContext, "用户授权被拒绝", Toast.LENGTH_SHORT).show();
			LogInActivity.authRejected = false;
		} else if (LogInActivity.authFailed) {//授权失败
			CustomToast.makeToast(appContext, "用户授权失败", Toast.LENGTH_SHORT).show();
			LogInActivity.authFailed = false;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued posts so that network callbacks arriving after destruction do not touch
		// this screen's views.
		if (messageHandler != null) {
			messageHandler.removeCallbacksAndMessages(null);
		}
	}
	
	/**
	 * 授权成功后用授权码换取 unionid 并检查绑定
	 */
	private void fetchOpenId() {
		// The token exchange does network I/O, so it runs off the main thread, using the code
		// stored in LogInActivity.wxCode.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + AppKeys.wxAppId + "&secret=" + AppKeys.wxSecret + "&code=" + LogInActivity.wxCode + "&grant_type=authorization_code";
				String result = HttpUtil.get(url);
				if (result != null) {
					try {
						final JSONObject object = new JSONObject(result);
						// getString throws JSONException when access_token or unionid is missing,
						// so an error reply ends in the catch and is only printed.
						object.getString("access_token");
						unionId = object.getString("unionid");
						// checkBinding is posted back to the main thread through messageHandler.
						messageHandler.post(new Runnable() {
							@Override
							public void run() {
								checkBinding(unionId);
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Logger.info("返回字符串为空", "https://api.weixin.qq.com/sns/oauth2/access_token");
				}
			}
		});
		thread.start();
	}
	
	private void checkBinding(String unionId) {
		// Asks the server whether this unionid is bound. On success it stores the openid and
		// nickname and submits; otherwise it shows a BindDialog.
		com.alibaba.cloudapi.sdk.model.ApiRequest request  = new com.alibaba.cloudapi.sdk.model.ApiRequest(com.alibaba.cloudapi.sdk.enums.HttpMethod.POST_FORM, "/checkBingBkwStudyInfo");
        request.addParam("unionID", unionId, com.alibaba.cloudapi.sdk.enums.ParamPosition.BODY, false);
        CloudApiClient.getInstance().sendRequest(request, new ApiCallback() {
            @Override
            public void onFailure(com.alibaba.cloudapi.sdk.model.ApiRequest request, Exception e) {
            	dismissLoading();
	            e.printStackTrace();
            }
            @Override
            public void onResponse(com.alibaba.cloudapi.sdk.model.ApiRequest request, com.alibaba.cloudapi.sdk.model.ApiResponse response) {
            	dismissLoading();
            	try {
	            	String result = CloudApiClient.readResponse(response, request);
	            	JSONObject object = new JSONObject(result);
	            	// optInt returns 0 when errcode is absent, so a reply without that key counts
	            	// as bound.
	            	int errcode = object.optInt("errcode");
	            	object.optString("errmsg");
	            	if (errcode == 0) {
	            		openId = object.optString("openid");
	            		nickname = object.optString("nickname");
	            		messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                submitWithdrawal();
                            }
                        });
	            	} else {
	            		messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dialog = new BindDialog(WithDrawal.this);
                                dialog.show();
                            }
                        });
	            	}
            	} catch (Exception e) {
	                e.printStackTrace();
                }
            }
        });
		
	}
	
	private void submitWithdrawal() {
		// Builds the request from the current form fields at call time. Note that paytype "1"
		// means bank and "2" means WeChat, unlike the 0 and 1 used by payType.
		com.alibaba.cloudapi.sdk.model.ApiRequest request = new com.alibaba.cloudapi.sdk.model.ApiRequest(com.alibaba.cloudapi.sdk.enums.HttpMethod.POST_FORM, "/tixian");
		request.addParam("sessionid", App.getAccount(this).getSessionid(), com.alibaba.cloudapi.sdk.enums.ParamPosition.BODY, false);
		request.addParam("uid", App.getAccount(this).getUid(), com.alibaba.cloudapi.sdk.enums.ParamPosition.BODY, false);
		request.addParam("exchangeamount", amount_gold.getText().toString().trim(), com.alibaba.cloudapi.sdk.enums.ParamPosition.BODY, false);
		request.addParam("truename", bankcardname.getText().toString().trim(), com.alibaba.cloudapi.sdk.enums.ParamPosition.BODY, false);
		if (payType == payTypeBank) {
			request.addParam("bankcardnumber", bankcardnum.getText().toString().trim(), com.alibaba.cloudapi.sdk.enums.ParamPosition.BODY, false);
			request.addParam("bankaddress", bankaddress.getText().toString().trim(), com.alibaba.cloudapi.sdk.enums.ParamPosition.BODY, false);
			request.addParam("paytype", "1", com.alibaba.cloudapi.sdk.enums.ParamPosition.BODY, false);
		} else if (payType == 1) {
			request.addParam("paytype", "2", com.alibaba.cloudapi.sdk.enums.ParamPosition.BODY, false);
			request.addParam("wx_openid", openId, com.alibaba.cloudapi.sdk.enums.ParamPosition.BODY, false);
			// nickname comes from checkBinding. Its bytes in the platform default charset are
			// Base64-encoded without line breaks.
			request.addParam("wx_nickname", Base64.encodeToString(nickname.getBytes(), Base64.NO_WRAP), com.alibaba.cloudapi.sdk.enums.ParamPosition.BODY, false);
		}
		request.addParam("idcard", idcard.getText().toString().trim(), com.alibaba.cloudapi.sdk.enums.ParamPosition.BODY, false);
		
		CloudApiClient.getInstance().sendRequest(request, new ApiCallback() {

			@Override
			public void onFailure(com.alibaba.cloudapi.sdk.model.ApiRequest request, Exception e) {
				dismissLoading();
				// dismissLoading runs on the callback thread, while the failure message is posted
				// to the main thread.
				messageHandler.post(new Runnable() {
					@Override
					public void run() {
						showMessage("提现请求失败，请检查网络后重试");
					}
				});
			}

			@Override
			public void onResponse(com.alibaba.cloudapi.sdk.model.ApiRequest request, com.alibaba.cloudapi.sdk.model.ApiResponse response) {
				dismissLoading();
				try {
					String responseText = CloudApiClient.readResponse(response,request);
					JSONObject object = new JSONObject(responseText);
					int errcode = object.optInt("errcode");
					final String errmsg = object.optString("errmsg");
					// On success, bank mode shows the server's errmsg and WeChat mode shows a
					// fixed text; either dialog closes the screen when its button is pressed.
					if (errcode == 0) {
						messageHandler.post(new Runnable() {
							@Override
							public void run() {
								if (payType == payTypeBank) {
									showConfirmDialog(errmsg, new BaseDialog.ButtonCallback() {
										
										@Override
										public void onButtonClick(int buttonId, View v) {
											finish();
										}
									});
								} else if (payType == 1) {
									showConfirmDialog("提现请求成功", new BaseDialog.ButtonCallback() {
										
										@Override
										public void onButtonClick(int buttonId, View v) {
											finish();
										}
									});
								}
								
							}
						});
					} else {
						messageHandler.post(new Runnable() {

							@Override
							public void run() {
								// A nonzero errcode shows the server's errmsg as is. Exceptions
								// while reading or parsing the response are only printed.
								showMessage(errmsg);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RebateDetail returns result code 5 with the chosen name, bank address and card number,
		// which fill the bank form fields.
		if (requestCode==0&&resultCode==5) {
			bankcardname.setText(data.getStringExtra("name"));
			bankaddress.setText(data.getStringExtra("bankAddress"));
			bankcardnum.setText(data.getStringExtra("bankcardnumber"));
			
		}
	}
	
}
