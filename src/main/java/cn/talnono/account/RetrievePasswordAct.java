/*
 * Runs the first step of password recovery by mobile number: find the account, send a text code,
 * check the code, then hand over to ResetPasswordAct. Get-code validates the number and, on the
 * first request only, asks for a sliding-block check before /finduser. Success stores infoId and
 * posts message 0, whose handler case calls sendCodeRequest; the reply tagged 5 posts message 1 to
 * start a 60-second countdown. Next needs a code and an infoId, calls /checkcode, and on success
 * opens ResetPasswordAct for a result, finishing this screen on RESULT_OK.
 */
package cn.talnono.account;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import cn.talnono.R;
import cn.talnono.main.BaseActivity;
import cn.talnono.view.MessageDialog;
import app.ui.CustomToast;
import cn.talnono.view.SlidingBlockDialog;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.PermissionUtil;
import app.util.AppUtils;
import app.util.InputMethodHelper;
import app.net.CloudApiClient;

public class RetrievePasswordAct extends BaseActivity implements View.OnClickListener {

	private EditText accountInput; // 账号输入框
	private EditText authCodeInput; // 验证码输入框
	private Button getCodeButton; // 获取验证码按钮
	private Button nextButton; // 下一步按钮
	
	/**
	 * Seconds left before the get-code button is enabled again; 0 means no countdown is running.
	 */
	private int countdown = 0; // 验证码倒计时的时间计数器
	
	private boolean accountFilled = false; // 账号输入框是否有内容
	private boolean codeFilled = false; // 验证码是否有内容
	
	/**
	 * These are filled from the /finduser reply. infoId is sent with /sendinfo, with /checkcode
	 * and, through the intent, with /resetpwd, and an empty infoId blocks the next step. mobile
	 * and email are only stored.
	 */
	private String email;
	private String mobile;
	private String infoId;
	/**
	 * Counts get-code requests that went ahead; while it is 0 the sliding-block check is shown
	 * first.
	 */
	private int requestCount = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retrieve_password);
		App.registerActivity(this);
		TextView titleView = (TextView) findViewById(R.id.tvTitle_layout_login_title);
		findViewById(R.id.bkw_login_back).setOnClickListener(this);
		initViews();
	}

	private void initViews() {
		accountInput = (EditText) findViewById(R.id.tvAccount_activity_retrieve_password);
		authCodeInput = (EditText) findViewById(R.id.tvAuthCode_activity_retrieve_password);
		getCodeButton = (Button) findViewById(R.id.btnGetCode_activity_retrieve_password);
		getCodeButton.setSelected(false);
		getCodeButton.setOnClickListener(this);
		nextButton = (Button) findViewById(R.id.btnNext_activity_retrieve_password);
		nextButton.setOnClickListener(this);
		nextButton.setEnabled(false);

		findViewById(R.id.image_clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				accountInput.setText("");
			}
		});
		
		accountInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (TextUtils.isEmpty(s)) {
					getCodeButton.setSelected(false);
					findViewById(R.id.image_clear).setVisibility(View.GONE);
					accountFilled = false;
				} else {
					getCodeButton.setSelected(true);
					findViewById(R.id.image_clear).setVisibility(View.VISIBLE);
					accountFilled = true;
				}

				// Next is enabled only when both fields have text; the format checks run when it
				// is tapped.
				if (accountFilled && codeFilled) {
					nextButton.setEnabled(true);
					nextButton.setBackgroundResource(R.drawable.bkw_loginbtn_shape);
				} else {
					nextButton.setEnabled(false);
					nextButton.setBackgroundResource(R.drawable.bkw_loginbtn_unshape);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		authCodeInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (TextUtils.isEmpty(s)) {
					codeFilled = false;
				} else {
					codeFilled = true;
				}

				if (accountFilled && codeFilled) {
					nextButton.setEnabled(true);
					nextButton.setBackgroundResource(R.drawable.bkw_loginbtn_shape);
				} else {
					nextButton.setEnabled(false);
					nextButton.setBackgroundResource(R.drawable.bkw_loginbtn_unshape);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void initWindow() {
		super.initWindow();
		if (!PermissionUtil.setStatusBarLightMode(this, true)) {
			PermissionUtil.setStatusBarColor(this, 1426063360);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Cancels any countdown and restores the button whenever the screen comes to the front,
		// including the first start, so returning from the reset screen leaves get-code usable.
		resetCountdown();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bkw_login_back:
			onBackPressed();
			break;
		case R.id.btnGetCode_activity_retrieve_password:
			InputMethodHelper.hideKeyboard(appContext);
			String username = this.accountInput.getText().toString().trim();
			if (TextUtils.isEmpty(username)) {
				CustomToast.makeToast(appContext, "请输入易学堂账号", Toast.LENGTH_SHORT).show();
			} else if (!AppUtils.isMobileNumber(username)) {
				CustomToast.makeText(appContext, R.string.cell_phone_number_error, Toast.LENGTH_SHORT).show();
				return;
			} else if(requestCount < 1){
				SlidingBlockDialog slidingDialog = new SlidingBlockDialog(appContext);
				slidingDialog.setOnVerifiedListener(new SlidingBlockDialog.OnVerifiedListener() {
					@Override
					public void onVerified() {
						requestCount++;
						// The 500 ms delay keeps the dialog on screen briefly after verification,
						// before it is dismissed and the lookup starts.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								slidingDialog.dismiss();
								lookupAccount();
							}
						} , 500);
					}
				});
				slidingDialog.show();
			} else {
				requestCount++;
				lookupAccount();
			}
			break;
		case R.id.btnNext_activity_retrieve_password:
			InputMethodHelper.hideKeyboard(appContext);
			String code = authCodeInput.getText().toString().trim();
			String account = accountInput.getText().toString().trim();
			// Checks run in this order and stop at the first failure: non-empty code, code format,
			// mobile format of the account, then an infoId from an earlier lookup.
			if (TextUtils.isEmpty(code)) {
				CustomToast.makeToast(appContext, "请输入验证码", Toast.LENGTH_SHORT).show();
			} else if (!AppUtils.isVerifyCode(code)) {
				CustomToast.makeText(appContext, R.string.verification_code_error, Toast.LENGTH_SHORT).show();
			} else if (!AppUtils.isMobileNumber(account)) {
				CustomToast.makeText(appContext, R.string.cell_phone_number_error, Toast.LENGTH_SHORT).show();
				return;
			} else if (TextUtils.isEmpty(infoId)) {
				CustomToast.makeToast(appContext, "请先获取验证码", Toast.LENGTH_SHORT).show();
			} else {
				verifyCode(code);
			}
			break;
		}
	}
	
	/**
	 * Re-reads and re-checks the account field at call time. This matters on the delayed path,
	 * which runs 500 ms after the sliding-block check passes.
	 */
	private void lookupAccount() {
		InputMethodHelper.hideKeyboard(appContext);
		String account = accountInput.getText().toString().trim();
		if (TextUtils.isEmpty(account)) {
			CustomToast.makeToast(appContext, "请输入易学堂账号", Toast.LENGTH_SHORT).show();
		} else if (!AppUtils.isMobileNumber(account)) {
			CustomToast.makeText(appContext, R.string.cell_phone_number_error, Toast.LENGTH_SHORT).show();
			return;
		} else {
			findAccount(account);
		}
	}

	private void findAccount(String username) {
		ApiRequest request = new ApiRequest(HttpMethod.POST_FORM,"/finduser");
		request.addParam("username", username, ParamPosition.BODY, false);
		CloudApiClient.getInstance().sendRequest(request, new ApiCallback() {
			// Network failures of the lookup show a network error message and no code is sent.
			@Override
			public void onFailure(ApiRequest request, Exception e) {
				postNetworkError();
			}
			@Override
			public void onResponse(ApiRequest request, ApiResponse response) {
				try {
					String bodyStr = CloudApiClient.readResponse(response, request);
					final JSONObject json = new JSONObject(bodyStr);
					// optInt returns 0 when errcode is missing, so a body without errcode takes
					// the success branch.
					int code = json.optInt("errcode");
					if(code == 0){
						// optString gives an empty string for absent keys. A success reply without
						// infoid therefore leaves infoId empty, which the next-button check treats
						// as no code requested.
						infoId = json.optString("infoid");
						mobile = json.optString("mobile");
						email = json.optString("email");
						// Message 0 carries the trimmed account as obj, but its handler case only
						// calls sendCodeRequest. Routing through the handler runs that call on the
						// handler's looper.
						handler.obtainMessage(0, accountInput.getText().toString().trim()).sendToTarget();
					} else if(code == 40003) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								String errorMsg = json.optString("errmsg");
								showAlertDialogCancelable("温馨提示", "您的账户已注销，如有问题\n请联系客服：400—555—0100", "我知道了", new MessageDialog.ButtonClickListener() {
									@Override
									public void onButtonClick(int which, View v) {
										finish();
									}
								}, "拨打电话", new MessageDialog.ButtonClickListener() {
									@Override
									public void onButtonClick(int which, View v) {
										if (ContextCompat.checkSelfPermission(appContext,
												Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
											// This branch only asks for the permission and places
											// no call.
											ActivityCompat.requestPermissions(RetrievePasswordAct.this ,new String[]{Manifest.permission.CALL_PHONE}, 1);
										} else {
											Intent intent = new Intent(Intent.ACTION_CALL);
											Uri data = Uri.parse("tel:4005550100");
											intent.setData(data);
											startActivity(intent);
										}
									}
								}, true);
							}
						});
					} else {
						final String errorMsg = json.optString("errmsg");
						handler.post(new Runnable() {
							@Override
							public void run() {
								CustomToast.makeToast(appContext, errorMsg, Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (JSONException e) {
					// A body that isn't valid JSON and a failure reading the response are both
					// reported as a network error.
					e.printStackTrace();
					postNetworkError();
				} catch (IOException e) {
					e.printStackTrace();
					postNetworkError();
				}
			}
		});
	}

	@Override
	protected void onJsonResult(JSONObject obj, int searchType) {
		super.onJsonResult(obj, searchType);
		// Search type 5 is the tag that sendCodeRequest uses, so any such result passed here
		// starts the code-sent handling; this method does not examine errcode.
		if (searchType == 5) {
			handler.obtainMessage(1).sendToTarget();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ResetPasswordAct returns RESULT_OK after a successful reset, so the whole recovery flow
		// closes. Any other result keeps this screen open for another try.
		if (resultCode == RESULT_OK) {
			finish();
		}
	}

	/**
	 * The handler is built while the activity is constructed, so its messages and posts run on
	 * that thread's looper. It handles message 0 (send the code), 1 (code sent, start the
	 * countdown) and 1000 (show msg.obj as text).
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				sendCodeRequest();
				break;
			case 1:
				CustomToast.makeText(appContext, R.string.verification_code_send, Toast.LENGTH_SHORT).show();
				getCodeButton.setEnabled(false);
				// countdownTask decrements before it shows the count. Starting from 60, the button
				// reads 59s first and counts down once per second. When the count reaches 0,
				// resetCountdown restores the button, about 60 seconds after the send.
				countdown = 60;
				handler.post(countdownTask);
				break;
			case 1000:
				showMessage(String.valueOf(msg.obj));
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void sendCodeRequest() {
		ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/sendinfo");
		request.addParam("type", "mobile", ParamPosition.BODY, false);
		request.addParam("infoid", infoId, ParamPosition.BODY, false);
		try {
			// The channel is read as an int from the manifest meta-data, and getInt gives 0 when
			// the key is absent. If the package lookup fails, the request is sent without a market
			// field.
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			int channel = appInfo.metaData.getInt("BANGKAO_CHANNEL");
			request.addParam("market", String.valueOf(channel), ParamPosition.BODY, false);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		requestApiWithCode(request, "api", 5);
	}
	
	private void verifyCode(String code) {
		ApiRequest request = new ApiRequest(HttpMethod.POST_FORM,"/checkcode");
		request.addParam("code", code, ParamPosition.BODY, false);
		request.addParam("infoid", infoId, ParamPosition.BODY, false);
		// Only errcode 0 opens the reset screen. Any other code shows the wrong-code message,
		// while network, read and parse failures show the network error.
		CloudApiClient.getInstance().sendRequest(request, new ApiCallback() {
			@Override
			public void onFailure(ApiRequest request, Exception e) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						CustomToast.makeText(appContext, R.string.network_error, Toast.LENGTH_SHORT).show();
					}
				});
			}
			@Override
			public void onResponse(ApiRequest request, ApiResponse response) {
				try {
					String bodyStr = CloudApiClient.readResponse(response, request);
					JSONObject json = new JSONObject(bodyStr);
					int code = json.optInt("errcode");
					if(code == 0){
						Intent intent = new Intent(appContext, ResetPasswordAct.class);
						intent.putExtra("infoid",infoId);
						// Request code 1 is passed here, but onActivityResult acts on the result
						// code only.
						startActivityForResult(intent, 1);
					} else {
						handler.post(new Runnable() {
							@Override
							public void run() {
								CustomToast.makeText(appContext, R.string.verification_code_error, Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
					postNetworkError();
				} catch (IOException e) {
					e.printStackTrace();
					postNetworkError();
				}
			}
		});
	}

	/**
	 * Posts the network-error toast through the handler; the response callbacks use it for lookup,
	 * read and parse failures.
	 */
	private void postNetworkError() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				CustomToast.makeText(appContext, R.string.network_error, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing pending callbacks and messages stops the countdown and any queued send-code
		// step from touching views after the activity is gone.
		if (handler != null && countdownTask != null) {
			handler.removeCallbacks(countdownTask);
		}
		handler.removeCallbacksAndMessages(null);
	}

	private Runnable countdownTask = new Runnable() {
		@Override
		public void run() {
			// Because the count is decremented before the test, the task stops on the run that
			// reaches 0 and never shows a zero count.
			--countdown;
			if (countdown == 0) {
				resetCountdown();
			} else {
				getCodeButton.setText(String.format("%ss后重新获取", countdown));
				handler.postDelayed(this, 1000);
			}
		}
	};

	/**
	 * Also called from onResume. It cancels any pending tick and zeroes the counter, so the next
	 * send starts a fresh countdown.
	 */
	private void resetCountdown() {
		getCodeButton.setEnabled(true);
		getCodeButton.setText("获取验证码");
		handler.removeCallbacks(countdownTask);
		countdown = 0;
	}

	@Override
	public void onBackPressed() {
		InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (manager.isActive() && getCurrentFocus() != null) {
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		super.onBackPressed();
	}
}
