/*
 * Runs the WeChat login screen: it shows the agreement text with tappable links, sends an OAuth
 * request through the WeChat SDK, then polls messageHandler every 500 ms until wxAuthCode becomes
 * non-empty. After that, three network calls run in a chain, each posted back to messageHandler:
 * the code is exchanged for an access token with openid and unionid, the token fetches the
 * nickname and avatar, and the app's bindThird endpoint logs the user in. A bound account is saved
 * to preferences and home courses are loaded, and message 1824 then picks the next screen. An
 * unbound account is sent to BindingWxActivity instead.
 */
package com.prisavan.loginandregister;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.BaseApiActivity;
import com.prisavan.activities.ChooseUserMessageActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.bean.Account;
import com.prisavan.bean.HomeSelectCourse;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import cn.talnono.R;
import androidx.core.content.ContextCompat;
import login.OneKeyLoginHelper;
import app.settings.SettingsManager;
import app.ui.CustomToast;
import app.ui.TextDialogBuilder;
import app.util.ApiParams;
import app.util.AppLog;
import app.util.DebouncedClickListener;
import app.util.NetworkUtils2;
import app.util.PermissionUtil;
import app.util.PrefsStore;
import app.util.VolleyHttpUtil;

public class WxLoginActivity extends BaseApiActivity {

	public PrefsStore prefs;
	public String openId;
	public String headImage;
	public String nickname;
	public String unionId;
	/**
	 * Shared by the WeChat button and the three bottom buttons. isFirstOpen defaults to true, so
	 * while no false value is stored, every tap re-shows the agreement dialog and does nothing
	 * else.
	 */
	public DebouncedClickListener clickListener = new DebouncedClickListener() {
		@Override
		public void onDebouncedClick(View v) {
			// 首次打开时先弹出协议对话框
			if (prefs.getBoolean("isFirstOpen", true)) {
				ShortMessageLoginActivity.showAgreementDialog(prefs, context);
				return;
			}
			switch (v.getId()) {
				case R.id.wxlogin_tv:  // 微信登录
					// Authorization is only requested when the agreement box is ticked; otherwise
					// a toast asks the user to tick it.
					if (agreeCheckBox.isChecked()) {
						sendWxAuthRequest();
					} else {
						CustomToast.makeToast(context, "请先勾选同意用户协议和隐私政策", Toast.LENGTH_LONG).show();
					}
					break;
				case R.id.btn_1:  // 底部短信登录
					startActivity(new Intent(context, ShortMessageLoginActivity.class));
					break;
				case R.id.btn_2:  // 底部密码登录
					startActivity(new Intent(context, PassWordLoginActivity.class));
					break;
				case R.id.btn_3:  // 底部一键登录
					authHelper.startOneKeyLogin();
					break;
			}
		}
	};
	public TextView agreementText;
	public CheckBox agreeCheckBox;
	public View wxLoginView;
	public OneKeyLoginHelper authHelper;
	/**
	 * Static, set to "1" just before the auth request; it is later sent as the "source" parameter
	 * and stored in preferences on a successful login.
	 */
	public static String loginSource;
	public boolean isOnline;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.com_wx_login_layout);
		// Must be read before initViews, which uses it to decide whether to show the "logged in
		// elsewhere" dialog.
		isOnline = getIntent().getBooleanExtra("isOnline", false);

		// 初始化视图组件
		initViews();

		prefs = new PrefsStore(context, null, 0);
		ShortMessageLoginActivity.showAgreementDialog(prefs, context);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clears dialogs left over from an earlier step, such as the loading dialog opened by
		// bindWxAccount.
		dismissDialogs();
	}

	/**
	 * 显示提示框
	 */
	public final void initViews() {
		if (isOnline) {
			// 被挤下线弹窗
			TextDialogBuilder.create(context)
					.setTitleAndMessage("你的账号在别处登录了，要\n重新登录么？",
							"如非本人操作，请及时更改密码", Gravity.CENTER)
					.setPositiveButton("我知道了", this::onAcknowledgeClick)
					.show();
		}
		agreeCheckBox = findViewById(R.id.login_xieyi_check);
		agreementText = findViewById(R.id.userpt_tv);
		wxLoginView = findViewById(R.id.wxlogin_tv);

		// 将底部左右切换按钮 统一到布局
		View bottomView = findViewById(R.id.bottom_layout);
		// The bottom buttons are only wired when the layout contains bottom_layout; without it
		// authHelper is never created.
		if (bottomView != null) setupLoginButtons(bottomView);

		String agreementText = "登录代表同意示例平台《用户协议》和《隐私政策》。注：首次微信登录，需要绑定您的示例平台账号。";
		//初始化spannableString并设置字体颜色
		SpannableString spannableString = new SpannableString(agreementText);
		// 处理 用户协议
		int userPTIndex = agreementText.indexOf("用户协议");
		// The ClickableSpan makes the bracketed title open the user agreement when tapped.
		spannableString.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				ShortMessageLoginActivity.openUserAgreement(WxLoginActivity.this.context);
			}
		}, userPTIndex - 1, userPTIndex + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// 处理 隐私政策
		int userPTInfo = agreementText.indexOf("隐私政策");
		spannableString.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				ShortMessageLoginActivity.openPrivacyPolicy(WxLoginActivity.this.context);
			}
		}, userPTInfo - 1, userPTInfo + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// 设置链接颜色并去掉下划线
		spannableString.setSpan(new UnderlineSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(ContextCompat.getColor(WxLoginActivity.this.context, R.color.theme_home_bar_text));
				ds.setUnderlineText(false);
			}
		}, userPTIndex - 1, userPTIndex + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new UnderlineSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(ContextCompat.getColor(WxLoginActivity.this.context, R.color.theme_home_bar_text));
				ds.setUnderlineText(false);
			}
		}, userPTInfo - 1, userPTInfo + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		this.agreementText.setText(spannableString);
		// Without LinkMovementMethod, the ClickableSpans never receive taps.
		this.agreementText.setMovementMethod(LinkMovementMethod.getInstance());
		wxLoginView.setOnClickListener(clickListener);
	}

	private void onAcknowledgeClick(int dialogId, View view) {
		dismissDialogs();
	}

	/**
	 * Creates authHelper, which the btn_3 branch of the click listener calls, then labels the
	 * three buttons and gives each a top icon. The logo is looked up on the activity, not under
	 * root.
	 */
	public final String setupLoginButtons(View root) {
		authHelper = new OneKeyLoginHelper(this);

		TextView btn1 = root.findViewById(R.id.btn_1);
		TextView btn2 = root.findViewById(R.id.btn_2);
		TextView btn3 = root.findViewById(R.id.btn_3);
		ImageView logoView = findViewById(R.id.wx_login_ic);
		logoView.setImageResource(R.mipmap.applog);
		// btn1: 短信登录
		btn1.setText("短信登录");
		btn1.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.sms_login, 0, 0);

		// btn2: 密码登录
		btn2.setText("密码登录");
		btn2.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pwd_login, 0, 0);

		// btn3: 一键登录
		btn3.setText("一键登录");
		btn3.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.auth_login, 0, 0);
		btn1.setOnClickListener(clickListener);
		btn2.setOnClickListener(clickListener);
		btn3.setOnClickListener(clickListener);
		return "登录代表同意「用户协议」 「隐私政策」";
	}

	/**
	 * Re-posts itself every 500 ms while wxAuthCode is empty, and calls fetchAccessToken once a
	 * code is present.
	 */
	public Runnable checkAuthRunnable = new Runnable() {
		@Override
		public void run() {
			if (TextUtils.isEmpty(wxAuthCode)) {
				messageHandler.postDelayed(this, 500);
			} else {
				fetchAccessToken();
			}
		}
	};
	public static IWXAPI wxApi11;

	public void sendWxAuthRequest() {
		// Stores the SDK handle in the static wxApi11, which bindWxAccount later reads to report
		// the supported API level.
		wxApi11 = wxApi;
		if (wxApi11.isWXAppInstalled()) {
			loginSource = "1";
			wxAuthPending = true;
			// Clearing the code before sending keeps the poll from acting on a code left from an
			// earlier attempt.
			wxAuthCode = "";
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "wechat_sdk_demo";
			wxApi11.sendReq(req);
			// 开启轮询等待回调
			messageHandler.removeCallbacks(checkAuthRunnable);
			messageHandler.post(checkAuthRunnable);
		} else {
			CustomToast.makeToast(context, "您的设备未安装微信，\n" + "建议安装微信后再操作", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Builds the token URL from appId, refreshToken and the received code. On a response it saves
	 * unionId through SettingsManager and under "WX_unionid", then passes access_token on to the
	 * user-info step. optString returns "" for missing keys, so a reply without these fields still
	 * continues with empty values.
	 */
	public void fetchAccessToken() {
		String tokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + BaseApiActivity.appId + "&secret=" + refreshToken + "&code="
				+ wxAuthCode + "&grant_type=authorization_code";
		VolleyHttpUtil.sendGetRequest(context, className, tokenUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (response != null) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						String accessToken;
						accessToken = jsonObject.optString("access_token");
						openId = jsonObject.optString("openid");
						unionId = jsonObject.optString("unionid");
						SettingsManager.getInstance().saveUnionId(WxLoginActivity.this.context, unionId);
						PrefsStore prefs = new PrefsStore(WxLoginActivity.this.context, null, 0);
						PrefsStore.PrefsEditor editor = prefs.edit();
						editor.putString("WX_unionid", unionId);
						editor.apply();
						// Posting to messageHandler starts the next request from the handler's
						// thread, not from inside the Volley callback.
						messageHandler.post(() -> fetchUserInfo(accessToken));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// 地址中含有密钥和授权码，只记录不带参数的地址
					AppLog.info("返回字符串为空", "https://api.weixin.qq.com/sns/oauth2/access_token");
				}
			}

			private void fetchUserInfo(String accessToken) {
				fetchWxUserInfo(accessToken, openId);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
	}

	/**
	 * 第二步驟：獲取微信登陸UserInfo
	 * 
	 * @param accessToken
	 * @param openid
	 */
	public final void fetchWxUserInfo(String accessToken, String openid) {
		// Unlike the token step, this one uses getString, so a reply without headimgurl or
		// nickname throws JSONException and the chain stops before binding.
		String userInfoUrl = "https://api.weixin.qq.com/sns/userinfo?" + "access_token=" + accessToken + "&openid=" + openid;
		VolleyHttpUtil.sendGetRequest(context, className, userInfoUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (response != null) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						// 微信头像
						headImage = jsonObject.getString("headimgurl");
						// 微信名称
						nickname = jsonObject.getString("nickname");
						SettingsManager.getInstance().saveWxUserInfo(WxLoginActivity.this.context, openid, nickname, headImage);
						// openid comes from the parameter, while unionId, headImage and nickname
						// are read from the fields set by the two earlier steps.
						messageHandler.post(() -> bindAccount(openid));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// 地址中含有access_token，只记录不带参数的地址
					AppLog.info("返回字符串为空", "https://api.weixin.qq.com/sns/userinfo");
				}
			}


			private void bindAccount(String openid) {
				bindWxAccount(loginSource, openid, unionId, headImage, nickname);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// empty
			}
		});
	}

	/**
	 * 使用微信授权信息登录，未绑定时跳转绑定页
	 *
	 * @param loginSource
	 * @param openid
	 * @param unionid
	 * @param headimgurl
	 * @param nickname
	 */
	public final void bindWxAccount(String loginSource, String openid, String unionid, String headimgurl, String nickname) {
		// This prefs instance is captured and passed to handleBindResponse, which writes the login
		// state into it.
		PrefsStore prefs = new PrefsStore(this.context, null, 0);
		showDialogWithMessage("页面加载中，请稍候..", true);
		HashMap<String, String> params = ApiParams.createUserParams(this);
		params.put("market", App.channelName); // 渠道参数
		params.put("source", loginSource);
		params.put("openid", openid); // 第三方授权后返回的openid
		params.put("unionid", unionid);// 第三方授权后返回的unionid
		params.put("headimage", headimgurl); // 头像地址
		// The nickname is sent as Base64 of its UTF-8 bytes; NO_WRAP keeps line breaks out of the
		// form value. For example, "ab" becomes "YWI=".
		params.put("nickname", Base64.encodeToString((nickname.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP));// 用户昵称(base64)
		params.put("from", "androidapp");
		params.put("ip", NetworkUtils2.getIpAddress());
		params.put("weixin_version", String.valueOf(wxApi11.getWXAppSupportAPI()));
		VolleyHttpUtil.sendPostRequest(context, className, App.apiBaseUrl + "/bindThird/thirdauth", "【登录_注册】微信登录",
				params,
				response -> handleBindResponse(openid, unionid, headimgurl, nickname, prefs, loginSource, response),
				this::handleBindError);
	}

	/**
	 * Handle bind account response.
	 */
	private void handleBindResponse(String openid, String unionid, String headimgurl, String nickname, PrefsStore prefs, String loginSource, String response) {
		dismissDialogs();
		try {
			JSONObject json = new JSONObject(response);
			String msg = json.optString("errmsg");
			String code = json.optString("errcode");

			// errcode is checked before errmsg, so "-1" always leads to the binding screen
			// (request code 0), even if errmsg is "ok".
			if ("-1".equals(code)) { // 未绑定
				Intent intent = new Intent(this.context, BindingWxActivity.class);
				intent.putExtra("openid", openid);
				intent.putExtra("unionid", unionid);
				intent.putExtra("headimgurl", headimgurl);
				intent.putExtra("nick", nickname);
				startActivityForResult(intent, 0);

			} else if ("ok".equals(msg)) { // 已绑定
				// The whole response body is mapped onto Account with Gson.
				Account account = new Gson().fromJson(json.toString(), Account.class);
				App.saveAccount(this.context, account);
				PrefsStore.PrefsEditor editor = prefs.edit();
				App.isDebugBuild = false;
				editor.putBoolean("isTryLogin", false);
				editor.putBoolean("login_state", true);
				editor.putBoolean("weixinlogin", true);
				editor.putString("account_user", account.getUsername());
				editor.putString("account_pwd", account.getPwd());
				editor.putString("source", loginSource);
				editor.putString("openid", openid);
				editor.putString("unionid", unionid);
				editor.putBoolean("is_checked", true);
				editor.putString("sessionid", account.getSessionid());
				editor.putString("isNewRegister", account.getIsNewRegister());
				// userSaleInfo is set only when isNewRegister is "1"; handleOtherMessage reads it
				// to choose ChooseUserMessageActivity over MainActivity.
				if (account.getIsNewRegister() != null && account.getIsNewRegister().equals("1")) {
					editor.putBoolean("userSaleInfo", true);
				}
				editor.apply();
				// The 1824 case in handleOtherMessage expects a HomeSelectCourse in msg.obj.
				ShortMessageLoginActivity.loadHomeCourses(context, this.messageHandler);
			}  else {
				// Here errcode is read as a number. Code 40002 shows the server message on its
				// own; any other code shows it after the failure prefix.
				if (json.optInt("errcode") == 40002) {
					CustomToast.makeToast(this.context, msg, Toast.LENGTH_SHORT).show();
				} else {
					CustomToast.makeToast(this.context, "跳转页面失败，错误码：" + msg, Toast.LENGTH_SHORT).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handle bind account error.
	 */
	private void handleBindError(VolleyError error) {
		dismissDialogs();
		showToast(R.string.network_error);
	}


	@Override
	public void initStatusBar() {
		super.initStatusBar();
		// A fixed status bar colour is applied only when light status bar mode could not be set.
		boolean applied = PermissionUtil.setStatusBarLightMode(this, true);
		if (!applied) {
			PermissionUtil.setStatusBarColor(this, 1426063360);
		}
	}

	@Override
	public void handleOtherMessage(Message msg) {
		switch (msg.what) {
			// Saves the courses as JSON under "App_category", then sends the user to
			// ChooseUserMessageActivity or MainActivity depending on userSaleInfo. If obj is null,
			// nothing happens.
			case 1824:
				if (msg.obj != null) {
					HomeSelectCourse homeCourses = (HomeSelectCourse) msg.obj;
					PrefsStore prefs = new PrefsStore(context, null, 0);
					PrefsStore.PrefsEditor edit = prefs.edit();
					edit.putString("App_category", new Gson().toJson(homeCourses));
					edit.apply();
					if (prefs.getBoolean("userSaleInfo", false)) {
						Intent intent = new Intent(this.context, ChooseUserMessageActivity.class);
						intent.putExtra("act", "main");
						intent.putExtra("homeSelectCourse", new Gson().toJson(homeCourses));
						this.context.startActivity(intent);
					} else {
						Intent intent = new Intent(this.context, MainActivity.class);
						intent.putExtra("homeSelectCourse", new Gson().toJson(homeCourses));
						this.context.startActivity(intent);
					}
				}
				break;
			default:
				// All other message codes go to the base activity's handler.
				super.handleOtherMessage(msg);
		}
	}
}
