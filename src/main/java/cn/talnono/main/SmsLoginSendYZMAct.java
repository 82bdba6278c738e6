/*
 * Drives the SMS-code login screen: it asks the server to text a code to the phone number passed
 * in the intent, then checks the typed code and logs the user in. Both requests go through the
 * cloud API client, whose callbacks hand UI work back to messageHandler. A self-reposting task on
 * that handler runs the resend countdown that enables and disables the send button. A successful
 * check stores the account and starts a handler-driven chain of course requests keyed by message
 * and request codes 1, 3 and 2. Once the expired courses arrive, the chain opens MainAct and
 * finishes every registered activity.
 */
package cn.talnono.main;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import cn.talnono.R;
import com.prisavan.bean.Account;
import app.ui.CustomToast;
import cn.talnono.view.MessageDialog;
import cn.talnono.view.VerifyCodeView;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;
import com.google.gson.Gson;

import java.util.TimerTask;

import org.json.JSONObject;

import app.util.ApiRequestFactory;
import app.util.CourseListParser;
import app.util.NetworkUtils2;
import app.util.PermissionUtil;
import app.util.AppUtils;
import app.net.CloudApiClient;

/**
 * 发送验证码
 */
public class SmsLoginSendYZMAct extends BaseActivity implements View.OnClickListener {

	/**
	 * Hidden until a send attempt, then shows either the number the code went to or the failure
	 * prompt.
	 */
	private TextView hintText;
	private VerifyCodeView verifyCodeView;

	private Button sendButton;
	/**
	 * Read once from the intent extra and reused by the send, check and display steps; it is never
	 * edited on this screen.
	 */
	private String phoneNumber;
	/**
	 * Seconds left before another code may be requested; the button is enabled only when it
	 * reaches 0.
	 */
	private int countdown;
	/**
	 * Posted to messageHandler rather than scheduled on a Timer; each run re-posts itself one
	 * second ahead and then decrements, so starting from 61 the first run shows "60s".
	 */
	private TimerTask countdownTask = new TimerTask() {
		@Override
		public void run() {
			// The repost happens before the zero check, so updateCountdownButton must remove this
			// pending callback to stop the loop.
			messageHandler.postDelayed(this, 1000);
			countdown--;
			updateCountdownButton();
		}
	};

	/**
	 * Starts the countdown as soon as the screen opens, so the send button stays disabled for the
	 * first 60 seconds without any request being made here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_sms_login_send_yzm);
		Intent intent = getIntent();
		phoneNumber = intent.getStringExtra("mobilephonenumber");
		App.registerActivity(this);

		findViews();
		setupInputListener();
		countdown = 61;
		messageHandler.post(countdownTask);
	}

	@Override
	public void initWindow() {
		super.initWindow();

		// When light status-bar mode cannot be applied, a fixed status-bar colour is set instead.
		if (!PermissionUtil.setStatusBarLightMode(this, true)) PermissionUtil.setStatusBarColor(this, 1426063360);
	}

	private void findViews() {
		hintText = (TextView) findViewById(R.id.text_hint);
		sendButton = (Button) findViewById(R.id.btnCode_act_sms_login);

		findViewById(R.id.bkw_login_back).setOnClickListener(this);
		sendButton.setOnClickListener(this);
		verifyCodeView = (VerifyCodeView) findViewById(R.id.verify_code_view);
	}

	private void setupInputListener() {

		// A complete code triggers the server check at once; an incomplete one does nothing.
		verifyCodeView.setInputCompleteListener(new VerifyCodeView.InputCompleteListener() {
			@Override
			public void onInputComplete() {
				checkSmsCode(verifyCodeView.getEditContent());
			}

			@Override
			public void onInputIncomplete() { }
		});
	}

	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.bkw_login_back:
				onBackPressed();
				break;
			case R.id.btnCode_act_sms_login:
				// If any of the three permissions is missing, all three are requested and this tap
				// ends, so the code is sent only on a later tap after all are granted.
				if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
						|| ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
						|| ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
					return;
				}
				if (AppUtils.isMobileNumber(phoneNumber)) sendSmsCode();
				else CustomToast.makeText(appContext, R.string.cell_phone_number_error, Toast.LENGTH_SHORT).show();
				break;
		}
	}

	private void sendSmsCode() {
		if (AppUtils.isMobileNumber(phoneNumber)) {
			requestSmsCode(phoneNumber);
		} else {
			CustomToast.makeText(appContext, R.string.cell_phone_number_error, Toast.LENGTH_SHORT).show();
		}
	}

	private void requestSmsCode(String phone) {
		// The loading indicator is dismissed in both onFailure and onResponse, so every path out
		// of the request closes it.
		showLoading(false);

		ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/sendyzmlogin");
		// 请求的参数
		request.addParam("mobile", phone, ParamPosition.BODY, false);
		try {
			// Sends the channel number read from the manifest meta-data; if the package lookup
			// throws, the request goes out without a market parameter.
			request.addParam("market", String.valueOf(getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getInt("BANGKAO_CHANNEL")), ParamPosition.BODY, false);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		final ApiCallback cb = new ApiCallback() {
			@Override
			public void onFailure(ApiRequest apiRequest, Exception e) {
				dismissLoading();
				// Network failure shows the retry hint but does not restart the countdown.
				messageHandler.post(new Runnable() {
					public void run() {
						hintText.setVisibility(View.VISIBLE);
						hintText.setText("短信验证码发送失败,请点击重新获取验证码");
						CustomToast.makeToast(appContext, "当前无网络，请检查网络", Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onResponse(ApiRequest apiRequest, ApiResponse apiResponse) {
				dismissLoading();

				try {
					String s = CloudApiClient.readResponse(apiResponse, apiRequest);
					final JSONObject json = new JSONObject(s);
					// optInt yields 0 when errcode is absent, so a reply without that field is
					// handled as a successful send.
					int errcode = json.optInt("errcode");
					final String tempmsg = json.optString("errmsg");

					if (errcode == 0) {
						messageHandler.post(new Runnable() {//注意由于运行于子线程，必须在runnable的run方法
							public void run() {
								CustomToast.makeText(appContext, R.string.verification_code_send, Toast.LENGTH_SHORT).show();
								hintText.setVisibility(View.VISIBLE);
								hintText.setText("验证码已发送至" + phoneNumber);
							}
						});
					} else if (errcode == 40003) {//40003为账号已注销
						messageHandler.post(new Runnable() {//注意由于运行于子线程，必须在runnable的run方法

							public void run() {
								json.optString("errmsg");
								// This dialog offers a button that dials customer service
								// directly.
								showAlertDialogCancelable("温馨提示", "您的账户已注销，如有问题\n请联系客服：400—123—4567", "我知道了", null, "拨打电话", new MessageDialog.ButtonClickListener() {
									@Override
									public void onButtonClick(int i, View view) {
										// Without CALL_PHONE the tap only requests the permission,
										// and the user must press the button again to place the
										// call.
										if (ContextCompat.checkSelfPermission(appContext,android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
											ActivityCompat.requestPermissions(SmsLoginSendYZMAct.this, new String[]{Manifest.permission.CALL_PHONE}, 1);
											return;
										}

										Intent intent = new Intent(Intent.ACTION_CALL);
										Uri data = Uri.parse("tel:4001234567");
										intent.setData(data);
										startActivity(intent);
									}
								}, true);
							}
						});
					} else {
						messageHandler.post(new Runnable() {//注意由于运行于子线程，必须在runnable的run方法
							public void run() {
								hintText.setVisibility(View.VISIBLE);
								hintText.setText("短信验证码发送失败,请点击重新获取验证码");
								// The long "try again in 24 hours" toast appears only when errmsg
								// matches this exact server text; other errors show only the hint.
								if (TextUtils.equals("请求过于频繁，请使用其他方式登录！", tempmsg)) {
									CustomToast.makeToast(appContext, "获取手机验证码次数过\n多，请24小时之后重试", Toast.LENGTH_LONG).show();
								}
							}
						});
					}

					// Every parsed reply restarts the 60-second countdown, whether the send
					// succeeded or failed; a parse error in the catch block skips it.
					countdown = 61;
					messageHandler.post(countdownTask);
				} catch (final Exception e) {
					e.printStackTrace();
					messageHandler.post(new Runnable() {//注意由于运行于子线程，必须在runnable的run方法
						public void run() {
							showMessageRes(R.string.unknown_json);
						}
					});
				}
			}
		};
		CloudApiClient.getInstance().sendRequest(request, cb);
	}


	/**
	 * Runs on the handler each second. At 0 it restores the button and removes the pending task.
	 * Otherwise it shows the remaining seconds, for example "42s后重新获取验证码", and keeps the button
	 * disabled.
	 */
	private void updateCountdownButton() {
		if (countdown == 0) {
			sendButton.setText("重新获取验证码");
			sendButton.setEnabled(true);
			messageHandler.removeCallbacks(countdownTask);
		} else {
			sendButton.setText(String.format("%ss后重新获取验证码", countdown));
			sendButton.setEnabled(false);
		}
	}

	private void checkSmsCode(String smsCode) {
		showLoading(false);

		ApiRequest request2 = new ApiRequest(HttpMethod.POST_FORM, "/checkyzmlogin");
		// The factory's request for this path is the one the parameters below are added to and
		// that is sent.
		request2 = ApiRequestFactory.create("/checkyzmlogin");
		request2.addParam("mobile", phoneNumber, ParamPosition.BODY, false);
		request2.addParam("ip", NetworkUtils2.getIpAddress(), ParamPosition.BODY, false);
		request2.addParam("from", "androidapp", ParamPosition.BODY, false);
		try {
			request2.addParam("market", String.valueOf(getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getInt("BANGKAO_CHANNEL")), ParamPosition.BODY, false);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// smsCode is the full text taken from the verify view once all its digits are entered.
		request2.addParam("yzm", smsCode, ParamPosition.BODY, false);

		final ApiCallback callback2 = new ApiCallback() {
			@Override
			public void onFailure(ApiRequest apiRequest, Exception e) {
				dismissLoading();
				messageHandler.post(new Runnable() {
					public void run() {
						CustomToast.makeToast(appContext, "当前无网络，请检查网络", Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onResponse(ApiRequest apiRequest, ApiResponse apiResponse) {
				dismissLoading();

				try {
					String s = CloudApiClient.readResponse(apiResponse, apiRequest);
					JSONObject json = new JSONObject(s);
					// Any nonzero errcode is reported to the user as a wrong code, whatever the
					// server's errmsg says.
					int errcode = json.optInt("errcode");
					if (errcode == 0) {
						int code = json.optInt("errcode", -1);
						if (code == 0) {
							Gson gson = new Gson();
							// The whole reply object is mapped onto Account, so the login fields
							// are expected at the top level of the JSON.
							Account acc = gson.fromJson(json.toString(), Account.class);
							// The account is stored through App and its username, password and
							// session id are also written to default preferences together with the
							// login_state flag.
							SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
							editor.putBoolean("login_state", true);
							App.saveAccount(appContext, acc);
							editor.putString("account_user", acc.getUsername());
							editor.putString("account_pwd", acc.getPwd());
							editor.putString("sessionid", acc.getSessionid());
							editor.apply();
							// Message 1 starts the course-loading chain in onMessage, whose
							// requests read the session id and uid from the account just saved.
							messageHandler.sendEmptyMessage(1);
						}

					} else {
						messageHandler.post(new Runnable() {
							public void run() {
								CustomToast.makeToast(appContext, "验证码输入错误", Toast.LENGTH_LONG).show();
							}
						});
					}
				} catch (Exception e) {
					messageHandler.post(new Runnable() {//注意由于运行于子线程，必须在runnable的run方法
						public void run() {
							showMessageRes(R.string.unknown_json);
						}
					});
				}
			}
		};
		
		CloudApiClient.getInstance().sendRequest(request2, callback2);

	}

	/**
	 * Steps the post-login chain: 1 loads the course list, 3 the simple list and 2 the expired
	 * list; each load's result arrives in onJsonResult under the same number.
	 */
	@Override
	protected void onMessage(Message msg) {
		super.onMessage(msg);
		switch (msg.what) {
			case 1:
				CustomToast.makeToast(appContext, "登录中...", Toast.LENGTH_SHORT).show();
				loadCourses();
				break;
			case 2://加载失效课程
				loadExpiredCourses();
				break;
			case 3:
			loadSimpleCourses();
		}
	}

	private void loadCourses() {
		ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/mycourse_v3.1");
		request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
		request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
		request.addParam("pagesize", "100", ParamPosition.BODY, false);
		request.addParam("pagecurrent", "1", ParamPosition.BODY, false);
		// Request code 1 sends the result to onJsonResult case 1, which then posts message 3.
		requestApiFull(request, "javaapi", 1, false, false);
	}
	private void loadSimpleCourses() {
		ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/mycourse_simple");
		request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
		request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
		request.addParam("showall", "1", ParamPosition.BODY, false);
		showLoading(false);
		// Request code 3 sends the result to case 3, which then posts message 2; loading shown
		// here is dismissed in case 2.
		requestApiWithCode(request, "api", 3);
	}

	private void loadExpiredCourses() {
		ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/mycourse_expired");
		request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
		request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
		request.addParam("pagesize", "100", ParamPosition.BODY, false);
		request.addParam("pagecurrent", "1", ParamPosition.BODY, false);
		// Request code 2 is the last step; its handler leaves this screen.
		requestApiFull(request, "api", 2, false, false);
	}

	/**
	 * Each parse is wrapped so a bad payload is only logged and the chain still moves on to the
	 * next step.
	 */
	@Override
	protected void onJsonResult(final JSONObject json, final int code) {
		super.onJsonResult(json, code);
		switch (code) {
			case 1:
				try {
					CourseListParser.loadAvailableCourses(appContext, json);
				} catch (Exception e) {
					e.printStackTrace();
				}
				dismissLoading();
				// Moves to the simple course list.
				messageHandler.sendEmptyMessage(3);
				break;
			case 2:
				// Posted to the handler so the parse, the activity start and finishing activities
				// all run on the main thread.
				messageHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							CourseListParser.loadUnavailableCourses(appContext, json);
						} catch (Exception e) {
							e.printStackTrace();
						}
						dismissLoading();
						Intent intent = new Intent(appContext, MainAct.class);
						startActivity(intent);
						// MainAct is started before finishing every registered activity, which
						// includes this one via the registerActivity call in onCreate.
						App.finishAllActivities();
					}
				});
				break;
			case 3:
				try {
					CourseListParser.loadMyCourses(appContext, json);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Moves to the expired course list, the final step.
				messageHandler.sendEmptyMessage(2);
				break;
			default:
				break;

		}
	}

	/**
	 * Hides the soft keyboard, when it is active and a view has focus, before the normal back
	 * handling closes the screen.
	 */
	@Override
	public void onBackPressed() {
		InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		if (inputMethodManager.isActive() && focus != null) inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		super.onBackPressed();
	}
}
