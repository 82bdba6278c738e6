/*
 * Runs the phone-number login screen and its other ways to sign in: SMS code, WeChat
 * authorization, trial login, one-key login and password login. Typing goes through
 * phoneTextWatcher, which formats the number as 3-4-4 digits and switches between the two get-code
 * buttons. Taps go through clickListener, which first requires the agreement dialog to have been
 * accepted. The SMS path chains requestRandom, requestSendSms and handleSmsSentResponse, which
 * starts a 60 s countdown and opens VerificationCodeLoginActivity. The WeChat path polls for an
 * auth code, then chains requestWxAccessToken, requestWxUserInfo and requestWxUserBind, handing
 * openId, unionId and profile data along through instance fields. Successful WeChat and trial
 * logins save the account and call loadHomeCourses, whose response picks the next screen and then
 * calls App.finishAllActivities.
 */
package com.prisavan.loginandregister;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cn.talnono.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.BaseApiActivity;
import com.prisavan.activities.ChooseUserMessageActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.RegistrationAgreementActivity;
import com.prisavan.activities.SelectExaminActivity;
import com.prisavan.bean.Account;
import com.prisavan.bean.HomeSelectCourse;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.settings.SettingsManager;
import app.ui.CustomToast;
import app.ui.TextDialogBuilder;
import app.util.ApiParams;
import app.util.AppKiller;
import app.util.AppLog;
import app.util.DebouncedClickListener;
import app.util.EmptyUtils;
import app.util.NetworkUtils2;
import app.util.PermissionUtil;
import app.util.PrefsStore;
import app.util.VolleyHttpUtil;
import app.util.WxFunctionUtil;
import login.OneKeyLoginHelper;

/**
 * Uses inherited members that are not declared here: context, className, wxApi, wxAuthCode,
 * wxAuthPending, accessToken, refreshToken, messageHandler and the dialog helpers. Every view
 * field stays null until initViews runs, so the watcher and listeners below assume onCreate has
 * completed.
 */
public class ShortMessageLoginActivity extends BaseApiActivity {
    /**
     * Replaced by the parsed response of a successful trial login; the WeChat bind path parses
     * into a local Account instead and leaves this field untouched.
     */
    public Account account = new Account();
    public TextView tryLoginTv, passwordLoginTv, loginMessageTv, resendBtn, getCodeBtn, userRptTv;
    /**
     * telephone holds the formatted field text after each edit, until a get-code tap overwrites it
     * with the bare 11 digits. smsCode is copied from the sendsms response and forwarded to the
     * verification screen.
     */
    public String headImage, nickName, openId, unionId, telephone, smsCode;
    /**
     * Static so it outlives this instance; it is set to "1" on the WeChat tap and later sent as
     * the "source" parameter and saved under the "source" preference.
     */
    public static String wxLoginType;
    public ImageView clearIv, wxLoginIv,backIv;
    public EditText phoneEditText;
    public CheckBox agreeCheck;
    public LinearLayout centerView;
    public OneKeyLoginHelper loadingHelper;
    /**
     * Taken from the launching intent's "isOnline" extra (false when absent); when true, initViews
     * opens the signed-in-elsewhere dialog.
     */
    public boolean isOnline;
    /**
     * Both values come from the getrandom response; sendSmsToken must be set before requestSendSms
     * runs, because it is posted as "sendsms_token".
     */
    public String sendSmsToken;
    public String randomCode;
    public CountDownTimer countDownTimer;
    /**
     * Seconds left on the resend countdown, updated by the timer's onTick. Zero means no countdown
     * is running, which the watcher and handleSmsSentResponse both test.
     */
    public long countdownSeconds = 0;
    public PrefsStore prefs;
    /**
     * Static copy of the inherited wxApi, taken just before the auth request; requestWxUserBind
     * reads it to report the installed WeChat API level.
     */
    public static IWXAPI loginWxApi;
    public TextWatcher phoneTextWatcher = new TextWatcher() {
        // Set in onTextChanged, which runs before afterTextChanged for the same edit, so it is
        // never null when afterTextChanged reads it.
        private CharSequence lastText;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // While a countdown runs, getCodeBtn stays hidden whatever is typed. Otherwise
            // getCodeBtn shows only for a complete formatted number, and resendBtn takes its place
            // for anything shorter or longer.
            if (countdownSeconds > 0) {
                getCodeBtn.setVisibility(View.GONE);
            } else {
                // 13 characters means 11 digits plus the two spaces the formatter inserts, e.g.
                // "138 1234 5678".
                if (lastText.length() == 13) {
                    resendBtn.setVisibility(View.GONE);
                    getCodeBtn.setVisibility(View.VISIBLE);
                } else {
                    resendBtn.setVisibility(View.VISIBLE);
                    getCodeBtn.setVisibility(View.GONE);
                }
            }
            // The clear icon is only shown here; onTextChanged hides it when the field becomes
            // empty.
            if (lastText.length() > 0) {
                clearIv.setVisibility(View.VISIBLE);
            }
            // Stores the formatted text including spaces; the get-code click strips the spaces
            // before sending.
            telephone = phoneEditText.getText().toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            lastText = s;
            // An empty field needs no formatting; hiding the clear icon here covers both manual
            // deletion and setText("").
            if (s == null || s.length() == 0) {
                clearIv.setVisibility(View.GONE);
                return;
            }
            String content;
            StringBuilder str = new StringBuilder();
            // Rebuilds the text from its non-space characters and inserts a space before the 4th
            // and the 9th digit. For "13812345678": the 4th digit makes "1381", which becomes "138
            // 1"; the 9th character makes "138 12345", which becomes "138 1234 5"; the result ends
            // as "138 1234 5678".
            for (int i = 0; i < s.length(); i++) {
                if (s.charAt(i) != ' ') {
                    str.append(s.charAt(i));
                }
                //在空格位置添加空格
                if ((str.length() == 4 || str.length() == 9) && str.charAt(str.length() - 1) != ' ') {
                    //在空格位置添加空格
                    str.insert(str.length() - 1, ' ');
                }
            }
            content = str.toString();
            // Only rewrites when formatting changed something. Because the rewritten text is
            // already formatted, the nested watcher call that setText triggers finds it equal and
            // stops there.
            if (!content.equals(s.toString())) {
                //当前光标位置+1
                int index = start + 1;
                if (start < content.length() && start >= 0) {
                    if (content.charAt(start) == ' ') {
                        if (before == 0) {
                            index++;
                        } else {
                            //退一格
                            index--;
                        }
                    } else {
                        if (before == 1) {
                            index--;
                        }
                    }
                } else {
                    // An edit position outside the rebuilt text leaves the field as typed rather
                    // than placing the cursor out of range.
                    return;
                }
                // setText moves the cursor to the end, so the computed index is applied right
                // after.
                phoneEditText.setText(content);
                //设置光标位置
                phoneEditText.setSelection(index);
            }
        }
    };
    public DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            //判断是否是首次启动（或者卸载后重新安装）
            boolean isFirstOpen = prefs.getBoolean("isFirstOpen", true);
            if (isFirstOpen) {
                showAgreementDialog(prefs, context);
                return;
            }
            switch (v.getId()) {
                case R.id.btn_1:
                    //微信登录
                    startActivity(new Intent(context, WxLoginActivity.class));
                    break;
                case R.id.btn_2:
                    //密码登录
                    startActivity(new Intent(context, PassWordLoginActivity.class));
                    break;
                case R.id.btn_3:
                    //一键登录
                    loadingHelper.startOneKeyLogin();
                    break;
                case R.id.getshortokenter_btn://获取验证码
                    if (!agreeCheck.isChecked()) {
                        CustomToast.makeToast(context, "请先勾选同意用户协议和隐私政策", Toast.LENGTH_LONG).show();
                        return;
                    }
                    String phone = phoneEditText.getText().toString();
                    // Removes the spaces at positions 3 and 8 of the formatted text: "138 1234
                    // 5678" yields "138" + "1234" + "5678" = "13812345678".
                    telephone = phone.substring(0, 3) + phone.substring(4, 8) + phone.substring(9, 13);
                    AppLog.debug(className, "Tel: Phone======" + telephone.length());
                    // Only an 11-digit number starts the SMS chain; anything else shows the format
                    // error in loginMessageTv.
                    if (telephone.length() == 11) {
                        requestRandom(telephone);
                    } else {
                        loginMessageTv.setTextColor(getResources().getColor(R.color.gd12513));
                        loginMessageTv.setText("手机号格式错误，请重新输入");
                    }
                    break;
                case R.id.try_tv:
                    //试用
                    if (!agreeCheck.isChecked()) {
                        CustomToast.makeToast(context, "请先勾选同意用户协议和隐私政策", Toast.LENGTH_LONG).show();
                        return;
                    }
                    requestTryLogin();
                    break;
                case R.id.passwordlogin_tv:
                    //密码登录
                    App.finishActivitiesOfClass(MainActivity.class);
                    Intent intent = new Intent(ShortMessageLoginActivity.this, PassWordLoginActivity.class);
                    String TelPhone = "";
                    if (!"".contentEquals(phoneEditText.getText()) && phoneEditText.getText().length() > 0) {
                        TelPhone = phoneEditText.getText().toString();
                        // A complete formatted number is passed on as 11 digits under
                        // "ShortMsgTel"; a partial one is passed as an empty string. The field is
                        // cleared only when it had text.
                        if (TelPhone.length() >= 13) {
                            TelPhone = TelPhone.substring(0, 3) + TelPhone.substring(4, 8) + TelPhone.substring(9, 13);
                        } else {
                            TelPhone = "";
                        }
                        intent.putExtra("ShortMsgTel", TelPhone);
                        phoneEditText.setText("");
                    }
                    AppLog.debug(className, "onClick: TelPhone======" + TelPhone);
                    AppLog.debug(className, "onClick: TelPhone======" + TelPhone.length());
                    startActivity(intent);
                    break;
                case R.id.wxlogin_iv:
                    //微信登录
                    if (!agreeCheck.isChecked()) {
                        CustomToast.makeToast(context, "请先勾选同意用户协议和隐私政策", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The auth state is reset before sending, so the poller below waits for a
                    // fresh code instead of reusing an earlier one.
                    loginWxApi = wxApi;
                    if (wxApi.isWXAppInstalled()) {
                        wxLoginType = "1";
                        wxAuthPending = true;
                        wxAuthCode = "";
                        final SendAuth.Req req = new SendAuth.Req();
                        req.scope = "snsapi_userinfo";
                        req.state = "wechat_sdk_demo";
                        loginWxApi.sendReq(req);
                        // Removing first keeps a single polling chain alive when the button is
                        // tapped more than once.
                        mainHandler.removeCallbacks(wxAuthPoller);
                        mainHandler.post(wxAuthPoller);
                    } else {
                        CustomToast.makeToast(context, "您的设备未安装微信，\n建议安装微信后再操作", Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.clear_iv:
                    //删除
                    phoneEditText.setText("");
                    clearIv.setVisibility(View.GONE);
                    loginMessageTv.setTextColor(getResources().getColor(R.color.g222222));
                    loginMessageTv.setText("未注册的手机号码验证后将自动创建账号");
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Re-posts itself every 500 ms while wxAuthCode is empty. Once a code is present it starts the
     * token exchange once and stops re-posting.
     */
    public Runnable wxAuthPoller = new Runnable() {
        @Override
        public void run() {
            if (TextUtils.isEmpty(wxAuthCode)) {
                mainHandler.postDelayed(this, 500);
            } else {
                requestWxAccessToken();
            }
        }
    };

    /**
     * Like the other failure callbacks, it passes 273 to onRequestFailed, whose override ignores
     * the code and only shows the network error.
     */
    private void onTryLoginError(VolleyError error) {
        onRequestFailed(273);
    }

    /**
     * Dismisses the loading dialog shown by requestSendSms before reporting the failure.
     */
    private void onSendSmsError(VolleyError error) {
        dismissDialogs();
        onRequestFailed(273);
    }

    /**
     * Dismisses the dialog shown by requestWxUserBind before reporting the failure.
     */
    private void onWxBindError(VolleyError error) {
        dismissDialogs();
        onRequestFailed(273);
    }

    /**
     * Button callback for the signed-in-elsewhere dialog; it only dismisses dialogs and leaves the
     * user on this screen.
     */
    private void onRelogin(int what, View v) {
        dismissDialogs();
    }

    /**
     * An ad-list failure only clears the loading dialog; the trial button simply stays in its
     * layout state.
     */
    private void onAdError(VolleyError error) {
        dismissDialogs();
    }

    @SuppressLint("HandlerLeak")
    public Handler mainHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0x01://查询完成
                    // The trial entry becomes visible only when handleAdResponse has set
                    // App.isFirstLaunch.
                    if (App.isFirstLaunch) tryLoginTv.setVisibility(View.VISIBLE);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_short_messagelogin_layout);
        // prefs must exist before showAgreementDialog and the click listener read "isFirstOpen"
        // from it.
        prefs = new PrefsStore(context, null, 0);
        isOnline = getIntent().getBooleanExtra("isOnline", false);
        showAgreementDialog(prefs, context);
        // Views are bound before requestAdList, whose response path touches tryLoginTv through
        // mainHandler.
        initViews();
        requestAdList();
    }

    @Override
    public void onResume() {
        super.onResume();
        dismissDialogs();
        OneKeyLoginHelper.isBusy = true;
    }

    @Override
    public void onDestroy() {
        // Cancelling stops onTick and onFinish from updating this screen's views after it is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * 初始化UI
     */
    public final void initViews() {
        // Shows the signed-in-elsewhere notice when isOnline is set; its only button calls
        // onRelogin.
        if (isOnline) {
            TextDialogBuilder.create(context).setTitleAndMessage("你的账号在别处登录了，要\n重新登录么？", "如非本人操作，请及时更改密码", Gravity.CENTER)
                    .setPositiveButton("我知道了", this::onRelogin)
                    .show();
        }
        tryLoginTv = findViewById(R.id.try_tv);
        tryLoginTv.setOnClickListener(clickListener);
        userRptTv = findViewById(R.id.userpt_tv);
        agreeCheck = findViewById(R.id.bottom_check);
        passwordLoginTv = findViewById(R.id.passwordlogin_tv);
        clearIv = findViewById(R.id.clear_iv);
        backIv = findViewById(R.id.gobcak_iv);
        wxLoginIv = findViewById(R.id.wxlogin_iv);
        centerView = findViewById(R.id.center_view);
        // When WxFunctionUtil reports the feature blocked, the WeChat icon is hidden and the back
        // icon switches to its dark image.
        if (WxFunctionUtil.isFunctionBlockedUnless(0, false)) {
            wxLoginIv.setVisibility(View.GONE);
            backIv.setImageResource(R.mipmap.toback_black);
        }
        phoneEditText = findViewById(R.id.enterNum_et);
        getCodeBtn = findViewById(R.id.getshortokenter_btn);
        resendBtn = findViewById(R.id.getshortnoenter_btn);
        loginMessageTv = findViewById(R.id.loginmessage_tv);

        clearIv.setOnClickListener(clickListener);
        passwordLoginTv.setOnClickListener(clickListener);
        getCodeBtn.setOnClickListener(clickListener);
        wxLoginIv.setOnClickListener(clickListener);
        phoneEditText.addTextChangedListener(phoneTextWatcher);
        // The bottom panel is optional. initBottomLayout rebinds userRptTv and agreeCheck and
        // creates loadingHelper, so it must run before the agreement text below is applied.
        View bottomView = findViewById(R.id.bottom_layout);
        if (null != bottomView) {
            initBottomLayout(bottomView);
        }

        //设置用户协议和隐私政策部特殊颜色
        String text = "登录代表同意示例平台《用户协议》和《隐私政策》";
        // Each span starts one character before the keyword so that it covers the surrounding
        // brackets: "用户协议" is found at 11, so the span runs from 10 to 16 over "《用户协议》"; "隐私政策" is
        // found at 18, so its span runs from 17 to 23.
        int start1 = text.indexOf("用户协议") - 1;
        int end1 = text.indexOf("隐私政策") - 1;
        SpannableString spannableString = new SpannableString(text);
        ClickableSpan yhSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openUserAgreement(context);
            }
        };
        spannableString.setSpan(yhSpan, start1, start1 + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan yhS = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openPrivacyPolicy(context);
            }
        };
        spannableString.setSpan(yhS, end1, end1 + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // This UnderlineSpan only recolours the link text and turns the underline off, overriding
        // the default link look.
        spannableString.setSpan(new UnderlineSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.theme_home_bar_text));
                ds.setUnderlineText(false);
            }
        }, start1, start1 + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new UnderlineSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.theme_home_bar_text));
                ds.setUnderlineText(false);
            }
        }, end1, end1 + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        userRptTv.setText(spannableString);
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        userRptTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // When light status-bar mode cannot be set, a translucent black bar keeps the status icons
        // readable.
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 0x55000000);
        }
    }

    @Override
    public void handleOtherMessage(Message msg) {
        switch (msg.what) {
            // Message 1824 carries a HomeSelectCourse, which is saved as JSON under "App_category"
            // before any screen opens.
            case 1824://收到首页课程数据
                if (msg.obj != null) {
                    HomeSelectCourse homeSelectCourse = (HomeSelectCourse) msg.obj;
                    PrefsStore prefs = new PrefsStore(context, null, 0);
                    PrefsStore.PrefsEditor edit = prefs.edit();
                    edit.putString("App_category", new Gson().toJson(homeSelectCourse));
                    edit.apply();
                    // With "userSaleInfo" set, ChooseUserMessageActivity opens with act "main";
                    // otherwise MainActivity opens directly. Both receive the same course JSON.
                    if (prefs.getBoolean("userSaleInfo", false)) {
                        Intent intent = new Intent(context, ChooseUserMessageActivity.class);
                        intent.putExtra("act", "main");
                        intent.putExtra("homeSelectCourse", new Gson().toJson(homeSelectCourse));
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, MainActivity.class);
                        intent.putExtra("homeSelectCourse", new Gson().toJson(homeSelectCourse));
                        context.startActivity(intent);
                    }
                }
                break;
            default:
                super.handleOtherMessage(msg);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        //不是试用登录 且没有一键登录时 退出应用
        if (!App.isDebugBuild && loadingHelper == null) {
            App.finishAllActivities();
            AppKiller.killApp();
        }
    }
    /**
     * 微信用户绑定（登录注册）
     */
    public final void requestWxUserBind(final String source, final String openId, final String unionId, final String headImage, final String nickName) {
        // The dialog shown here is dismissed first thing in the response callback or in
        // onWxBindError.
        showDialogWithMessage("页面加载中，请稍候..", true);
        HashMap params = ApiParams.createUserParams(this);
        params.put("market",App.channelName);
        //【登录_注册】微信登录
        params.put("source", source);
        params.put("openid", openId);
        params.put("unionid", unionId);
        params.put("headimage", headImage);
        // The nickname is sent as UTF-8 Base64 with NO_WRAP, so the form value has no line breaks.
        params.put("nickname", Base64.encodeToString(nickName.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        params.put("from", "androidapp");
        params.put("ip", NetworkUtils2.getIpAddress());
        params.put("weixin_version", String.valueOf(loginWxApi.getWXAppSupportAPI()));
        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/bindThird/thirdauth", "【登录_注册】微信登录", params, response -> {
            dismissDialogs();
            try {
                JSONObject object = new JSONObject(response);
                String errmsg = object.optString("errmsg");
                String errcode = object.optString("errcode");
                // errcode "-1" is checked before errmsg "ok" and opens BindingWxActivity with the
                // WeChat profile. Any response matching none of the branches is ignored after the
                // dialog closes.
                if ("-1".equals(errcode)) {
                    Intent intent = new Intent(context, BindingWxActivity.class);
                    intent.putExtra("openid", openId);
                    intent.putExtra("unionid", unionId);
                    intent.putExtra("headimgurl", headImage);
                    intent.putExtra("nick", nickName);
                    startActivityForResult(intent, 0);
                } else if ("ok".equals(errmsg)) {//登录成功
                    // The bind response is parsed as an Account and saved before loadHomeCourses,
                    // which reads sessionid and uid back through App.loadAccount.
                    Account account = new Gson().fromJson(object.toString(), Account.class);
                    App.saveAccount(context, account);
                    PrefsStore.PrefsEditor edit = prefs.edit();
                    edit.putBoolean("login_state", true);
                    edit.putBoolean("weixinlogin", true);
                    edit.putString("account_user", account.getUsername());
                    edit.putString("source", source);
                    edit.putString("openid", openId);
                    edit.putString("unionid", unionId);
                    edit.putBoolean("is_checked", true);
                    edit.putString("sessionid", account.getSessionid());
                    edit.apply();
                    // Clears the flag set by trial login, so onBackPressed and later checks treat
                    // this as a full login.
                    App.isDebugBuild = false;
                    loadHomeCourses(context,messageHandler);
                } else if (object.optInt("errcode") == 40002) {
                    CustomToast.makeToast(context, errmsg, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> onWxBindError(error));
    }

    /**
     * 获取用户信息
     */
    public final void requestWxUserInfo(final String accessToken, final String openId) {
        // Queries the WeChat user-info endpoint with the token and openid returned by the code
        // exchange.
        final String reqUrl = "https://api.weixin.qq.com/sns/userinfo" + "?access_token=" + accessToken + "&openid=" + openId;
        VolleyHttpUtil.sendGetRequest(context, className, reqUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // getString throws if either field is missing; the exception is only
                        // printed and the bind step never starts.
                        headImage = jsonObject.getString("headimgurl");
                        nickName = jsonObject.getString("nickname");
                        SettingsManager.getInstance().saveWxUserInfo(context, openId, nickName, headImage);
                        // requestWxUserBind also reads the unionId field, which
                        // requestWxAccessToken must already have set.
                        mainHandler.post(this::loginWithUserInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AppLog.info("返回字符串为空", reqUrl);
                }
            }

            private void loginWithUserInfo() {
                requestWxUserBind(wxLoginType, openId, unionId, headImage, nickName);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onRequestFailed(273);
            }
        });
    }

    /**
     * 用微信授权码换取access_token
     */
    public final void requestWxAccessToken() {
        // The request is built from the inherited accessToken and refreshToken fields together
        // with the wxAuthCode collected by the poller.
        String reqUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="
                + accessToken + "&secret=" + refreshToken
                + "&code=" + wxAuthCode + "&grant_type=authorization_code";
        VolleyHttpUtil.sendGetRequest(context, className, reqUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A body that contains errcode is treated as a failure, and its code is
                        // toasted on the main thread.
                        if (jsonObject.has("errcode")) {
                            mainHandler.post(() -> showWxError(jsonObject));
                        } else {
                            String token = jsonObject.getString("access_token");
                            // openId and unionId are stored in fields because requestWxUserInfo
                            // and requestWxUserBind read them later. The unionid is also saved to
                            // settings and to the "WX_unionid" preference.
                            openId = jsonObject.getString("openid");
                            unionId = jsonObject.getString("unionid");
                            SettingsManager.getInstance().saveUnionId(context, unionId);
                            PrefsStore.PrefsEditor edit = prefs.edit();
                            edit.putString("WX_unionid", unionId);
                            edit.apply();
                            mainHandler.post(() -> requestUserInfo(token));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AppLog.info("返回字符串为空", reqUrl);
                }
            }

            private void showWxError(JSONObject jsonObject) {
                CustomToast.makeToast(context, "发生了错误，错误码：" + jsonObject.optString("errcode"), Toast.LENGTH_SHORT).show();
            }

            private void requestUserInfo(String token) {
                requestWxUserInfo(token, openId);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onRequestFailed(273);
            }
        });
    }

    /**
     * 试用登陆
     */
    public final void requestTryLogin() {
        // putAll runs after ip and market are set, so any same keys returned by createUserParams
        // replace those two values.
        HashMap params = new HashMap(16);
        params.put("ip", NetworkUtils2.getIpAddress());
        params.put("market",App.channelName);
        params.putAll(ApiParams.createUserParams(this));
        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/userInfo/uuidlogin", "【登录_注册】uuid登录", params, response -> {
            dismissDialogs();
            try {
                JSONObject jsonObject = new JSONObject(response);
                // getInt throws when errcode is absent; the exception is caught and printed, and
                // no toast appears.
                int errcode = jsonObject.getInt("errcode");
                if (errcode == 0) {
                    account = new Gson().fromJson(jsonObject.toString(), Account.class);
                    // Trial login sets App.isDebugBuild to true and saves it as "isTryLogin",
                    // which also stops onBackPressed from killing the app.
                    App.isDebugBuild = true;
                    App.saveAccount(context, account);
                    PrefsStore.PrefsEditor editor = prefs.edit();
                    editor.putBoolean("login_state", true);
                    editor.putString("app_account", jsonObject.toString());
                    editor.putString("sessionid", account.getSessionid());
                    editor.putString("uid", account.getUid());
                    editor.putBoolean("isTryLogin", App.isDebugBuild);
                    editor.apply();
                    loadHomeCourses(context,messageHandler);
                } else if (errcode == 40002) {
                    CustomToast.makeToast(context, "试用失败，请插入SIM卡后重试~", Toast.LENGTH_SHORT).show();
                } else {
                    String errmsg = jsonObject.optString("errmsg");
                    CustomToast.makeToast(context, errmsg, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> onTryLoginError(error));
    }

    /**********************短信验证登录******************************************/
    /**
     * 第一步：获取random，然后发送短信验证码
     */
    public final void requestRandom(final String telephone) {
        // This request shows no dialog, and a non-zero errcode only shows the network-error
        // string.
        HashMap params = new HashMap(16);
        params.put("ip",NetworkUtils2.getIpAddress());
        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/userInfo/getrandom", "【登录_注册】短信注册登录验证_第一步_获取random", params, response -> {
            try {
                JSONObject object = new JSONObject(response);
                if (object.getInt("errcode") == 0) {
                    randomCode = object.optString("random");
                    sendSmsToken = object.optString("sendsms_token");
                    // The token has to be stored before this call, because requestSendSms posts
                    // it.
                    requestSendSms(telephone);
                } else {
                    showToast(R.string.network_error);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> onRandomError(error));
    }

    private void onRandomError(VolleyError error) {
        onRequestFailed(273);
    }

    public final void requestSendSms(String telephone) {
        HashMap params = new HashMap();
        params.put("sendsms_token", sendSmsToken);
        // 注册手机号
        params.put("mobile", telephone);
        params.put("market",App.channelName);
        // Its dialog is dismissed either in handleSmsSentResponse or in onSendSmsError.
        showLoading(false);
        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/userInfo/sendsms", "【登录_注册】短信注册验证_第三步_发送短信验证码", params, response -> handleSmsSentResponse(response), error -> onSendSmsError(error));
    }

    /***
     * 处理短信发送的 返回数据
     */
    private void handleSmsSentResponse(String response) {
        dismissDialogs();
        try {
            JSONObject object = new JSONObject(response);
            // Defaulting to -1 makes a response without errcode count as a failure.
            int errcode = object.optInt("errcode", -1);
            String errmsg = object.optString("errmsg");
            if (0 == errcode) {
                smsCode = object.optString("code");
                resendBtn.setVisibility(View.VISIBLE);
                getCodeBtn.setVisibility(View.GONE);
                //开启定时器
                countDownTimer = new CountDownTimer(60000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The watcher reads this value too, so while it is above zero, edits keep
                        // getCodeBtn hidden.
                        countdownSeconds = millisUntilFinished / 1000;
                        resendBtn.setText("获取短信验证码" + " (" + countdownSeconds + "s)");
                    }

                    @Override
                    public void onFinish() {
                        countdownSeconds = 0;
                        resendBtn.setText("获取短信验证码");
                        // When the countdown ends, the button state is restored from the current
                        // field text, using the same 13-character rule as the watcher.
                        if (phoneEditText.getText().toString().trim().length() == 13) {
                            resendBtn.setVisibility(View.GONE);
                            getCodeBtn.setVisibility(View.VISIBLE);
                        } else {
                            resendBtn.setVisibility(View.VISIBLE);
                            getCodeBtn.setVisibility(View.GONE);
                        }
                    }
                }.start();
                // start() queues the first tick instead of running it, so countdownSeconds still
                // holds its value from before this timer. It is zero after a finished or first
                // countdown.
                if (countdownSeconds == 0) {
                    if (null != loadingHelper) loadingHelper.quitLoginPageOnUiThread();
                    Intent intent = new Intent(ShortMessageLoginActivity.this, VerificationCodeLoginActivity.class);
                    String phone = phoneEditText.getText().toString();
                    // Prefers the 11-digit telephone argument and falls back to the formatted
                    // field text. With both empty it toasts and returns, which also skips the
                    // success toast even though the timer is already running.
                    if (telephone == null) {
                        if (phone.isEmpty()) {
                            Toast.makeText(context, "请重新输入手机号", Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            intent.putExtra("telphone", phone);
                        }
                    } else {
                        if (telephone.isEmpty()) {
                            if (phone.isEmpty()) {
                                Toast.makeText(context, "请重新输入手机号", Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                intent.putExtra("telphone", phone);
                            }
                        } else {
                            intent.putExtra("telphone", telephone);
                        }
                    }
                    intent.putExtra("code", smsCode);
                    startActivity(intent);
                }
                CustomToast.makeToast(context, "验证码发送成功", Toast.LENGTH_LONG).show();
            } else {
                // On failure the server's errmsg is shown, and neither the buttons nor the
                // countdown change.
                CustomToast.makeToast(context, errmsg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /***
     * 获取广告
     */
    public final void requestAdList() {
        // The ad request is used here only to decide whether the trial entry appears.
        HashMap params = new HashMap<>(16);
        params.put("type", "openBanner");
        params.put("market",App.channelName);
        showLoading(false);
        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/userInfo/getAdList", "【首页】获取广告列表", params, response -> handleAdResponse(response), error -> onAdError(error));
    }

    /***
     * 处理广告数据
     */
    private void handleAdResponse(String response) {
        dismissDialogs();
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.optInt("errcode") == 0) {
                // Only isShowTryLogin equal to "1" has an effect. The rest of the ad payload is
                // not read, and any other value leaves App.isFirstLaunch unchanged.
                if ("1".equals(jsonObject.optString("isShowTryLogin"))) {
                    App.isFirstLaunch = true;
                    mainHandler.sendEmptyMessage(0x01);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void showAgreementDialog(PrefsStore prefs, Context context) {
        //不是首次启动 不再弹出该弹框
        boolean isFirstOpen = prefs.getBoolean("isFirstOpen", true);
        // Once "isFirstOpen" is false the dialog never appears again; onCreate and every button
        // tap call this method.
        if (!isFirstOpen) {
            return;
        }
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        // Not cancelable, so only the two buttons can close it.
        dialog.setCancelable(false);
        View view = LayoutInflater.from(context).inflate(R.layout.act_agreement_dialog, null);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams attr = window.getAttributes();
            attr.width = ViewGroup.LayoutParams.MATCH_PARENT;
            attr.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attr);
        }

        TextView tv_message = (TextView) view.findViewById(R.id.content_tv);
        //重要提示 不同意
        view.findViewById(R.id.notuse_tv).setOnClickListener(v -> {
            dialog.dismiss();
        });
        //重要提示 同意
        view.findViewById(R.id.okuse_tv).setOnClickListener(v -> {
            PrefsStore.PrefsEditor edit = prefs.edit();
            edit.putBoolean("isFirstOpen",false);
            edit.apply();
            dialog.dismiss();
        });
        try {
            String text = "感谢您使用" + context.getResources().getString(R.string.app_name) + "APP!\n我们非常重视您的个人信息和隐私保护，为了更好地保障您的个人权益，在您使用我们的产品前，请务必认真阅读《用户协议》与《隐私政策》内的所有条款。您点击“同意”的行为即表示您已阅读完毕并同意以上协议的全部内容。如您对以上协议的任何疑问、意见或建议，可以拨打4001234567电话与我们联系。";
            // Here the search includes the brackets, so the index is used directly and six
            // characters cover "《用户协议》".
            int start1 = text.indexOf("《用户协议》");
            int end1 = text.indexOf("《隐私政策》");
            SpannableString spannableString = new SpannableString(text);
            ClickableSpan yhSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    ShortMessageLoginActivity.openUserAgreement(context);
                }
            };
            spannableString.setSpan(yhSpan, start1, start1 + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ClickableSpan yhS = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openPrivacyPolicy(context);
                }
            };
            spannableString.setSpan(yhS, end1, end1 + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannableString.setSpan(new UnderlineSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(ContextCompat.getColor(context, R.color.theme_home_bar_text));
                    ds.setUnderlineText(false);
                }
            }, start1, start1 + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannableString.setSpan(new UnderlineSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(ContextCompat.getColor(context, R.color.theme_home_bar_text));
                    ds.setUnderlineText(false);
                }
            }, end1, end1 + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_message.setText(spannableString);
            tv_message.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.setContentView(view);
        dialog.show();
    }

    public static void openUserAgreement(final Context context) {
        final Intent intent = new Intent(context, RegistrationAgreementActivity.class);
        // "isUserRpt" picks which document RegistrationAgreementActivity shows: true for the user
        // agreement, false for the privacy policy.
        intent.putExtra("isUserRpt", true);
        context.startActivity(intent);
    }

    public static void openPrivacyPolicy(final Context context) {
        final Intent intent = new Intent(context, RegistrationAgreementActivity.class);
        intent.putExtra("isUserRpt", false);
        context.startActivity(intent);
    }

    /**
     * 登录成功后查询用户选择的考试及科目
     */
    public static void loadHomeCourses(Context context,Handler messageHandler) {
        //finish掉主页 再弹出选择课程页面
        App.finishActivitiesOfClass(MainActivity.class);
        // Reads sessionid and uid from the saved account, so App.saveAccount must already have
        // run, as both login callers do.
        PrefsStore prefs = new PrefsStore(context, null, 0);
        HashMap param1 = new HashMap();
        param1.put("sessionid", App.loadAccount(context).getSessionid());
        param1.put("uid", App.loadAccount(context).getUid());
        param1.put("market", App.channelName);
        // The calling activity's simple class name is used as the request tag.
        VolleyHttpUtil.sendPostRequest(context, context.getClass().getSimpleName(), App.baseUrl + "/exam/findUserInterestCourse", "【首页】第四步_获取首页顶部选择的考试及科目", param1, response -> handleHomeCourseResponse(prefs, context, response), error -> onHomeCourseError(context, error));
    }

    /**
     * A failure only shows the network-error toast, and the login screen stays where it is.
     */
    public static void onHomeCourseError(Context context, VolleyError error) {
        BaseApiActivity.toastNetworkError(context);
    }

    /**
     * 调用接口查询用户是否已选课程
     */
    public static void handleHomeCourseResponse(PrefsStore prefs, Context context, String response) {
        try {
            JSONObject param2 = new JSONObject(response);
            // optInt defaults to 0, so a response without errcode is handled as a success.
            if (0 == param2.optInt("errcode")) {
                JSONArray paper_array = param2.optJSONArray("courseList");
                if (paper_array.length() > 0) {
                    for (int i = 0; i < paper_array.length(); i++) {
                        JSONObject paper_object = paper_array.getJSONObject(i);
                        String errorId = paper_object.optString("id");
                        // A course whose id matches the saved first selected course and that
                        // carries isMember sets App.forceUpdate and App.lastError. The value "1"
                        // gives true and the id; any other value gives false and "".
                        if (App.loadSelectedCategory().firstCourse != null && !TextUtils.isEmpty(App.loadSelectedCategory().firstCourse.getId()) && (errorId.equals(App.loadSelectedCategory().firstCourse.getId()))) {
                            if (paper_object.has("isMember")) {
                                if (paper_object.optString("isMember").equals("1")) {
                                    App.forceUpdate = true;
                                    App.lastError = errorId;
                                } else {
                                    App.forceUpdate = false;
                                    App.lastError = "";
                                }
                            }
                        }
                    }
                }
                Gson gson = new Gson();
                // The whole response is mapped first; interestExam, when present, then overwrites
                // the title, type, short title, category id and, when non-empty, the course list.
                HomeSelectCourse homeSelectCourse = gson.fromJson(param2.toString(), HomeSelectCourse.class);
                JSONObject interestExam = param2.optJSONObject("interestExam");
                if (interestExam != null) {
                    if (homeSelectCourse != null) {
                        homeSelectCourse.setExamTitle(interestExam.optString("examTitle"));
                        homeSelectCourse.setCategoryStudyType(interestExam.optInt("categoryStudyType"));
                        homeSelectCourse.setExamShortTitle(interestExam.optString("shortTitle"));
                        homeSelectCourse.setCategoryId(interestExam.optInt("categoryId"));
                        JSONArray courseList = interestExam.optJSONArray("courseList");
                        if (courseList != null && courseList.length() > 0) {
                            List<HomeSelectCourse.CourseListBean> courseLists = new ArrayList<>();
                            for (int i = 0; i < courseList.length(); i++) {
                                // Each list entry is parsed on its own from its JSON text into a
                                // CourseListBean.
                                HomeSelectCourse.CourseListBean bean = new Gson().fromJson(courseList.optString(i), HomeSelectCourse.CourseListBean.class);
                                courseLists.add(bean);
                            }
                            homeSelectCourse.setCourseList(courseLists);
                        }
                    }
                }
                PrefsStore.PrefsEditor edit1 = prefs.edit();
                edit1.putString("App_category", gson.toJson(homeSelectCourse));
                edit1.apply();

                Intent intent = new Intent(context, SelectExaminActivity.class);
                // When EmptyUtils.isEmpty2 is true for the course list, the user is sent to course
                // selection. A null HomeSelectCourse falls through to the main-screen branch
                // instead.
                if (homeSelectCourse != null && EmptyUtils.isEmpty2(homeSelectCourse.getCourseList())) {
                    if (prefs.getBoolean("userSaleInfo", false)) {
                        Intent intent1 = new Intent(context, ChooseUserMessageActivity.class);
                        intent1.putExtra("act", "select");
                        context.startActivity(intent1);
                    } else {
                        context.startActivity(intent);
                    }
                } else {
                    if (prefs.getBoolean("userSaleInfo", false)) {
                        Intent intent1 = new Intent(context, ChooseUserMessageActivity.class);
                        intent1.putExtra("act", "main");
                        intent1.putExtra("homeSelectCourse", new Gson().toJson(homeSelectCourse));
                        context.startActivity(intent1);
                    } else {
                        Intent intent1 = new Intent(context, MainActivity.class);
                        intent1.putExtra("homeSelectCourse", new Gson().toJson(homeSelectCourse));
                        context.startActivity(intent1);
                    }
                }
                // Runs after the next screen has been started, to close the activities that were
                // already open.
                App.finishAllActivities();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public final String initBottomLayout(View rootView) {
        // These two lookups go through the activity, not rootView, and replace the views bound in
        // initViews. From then on the agreement checks in clickListener read center_check.
        userRptTv = findViewById(R.id.user_rpt_tv);
        agreeCheck = findViewById(R.id.center_check);

        // Creating the helper here means loadingHelper is non-null only when the bottom panel
        // exists, which changes onBackPressed, btn_3 and the quitLoginPageOnUiThread call.
        loadingHelper = new OneKeyLoginHelper(this);
        userRptTv.setVisibility(View.VISIBLE);
        // The inline password link is hidden because btn_2 in the panel takes over that role.
        passwordLoginTv.setVisibility(View.GONE);
        centerView.setVisibility(View.VISIBLE);
        rootView.setVisibility(View.VISIBLE);
        TextView btn2 = rootView.findViewById(R.id.btn_2);
        TextView btn3 = rootView.findViewById(R.id.btn_3);
        btn2.setText("密码登录");
        btn2.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pwd_login, 0, 0);
        btn3.setText("一键登录");
        btn3.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.auth_login, 0, 0);

        //微信登录
        View btn1 = rootView.findViewById(R.id.btn_1);
        // Hidden under the same WxFunctionUtil check as the top WeChat icon, but it keeps its
        // listener.
        if (WxFunctionUtil.isFunctionBlockedUnless(0, false)) {
            btn1.setVisibility(View.GONE);
        }
        btn1.setOnClickListener(clickListener);

        btn2.setOnClickListener(clickListener);
        btn3.setOnClickListener(clickListener);

        // Returns a fixed agreement label; the views above are set up whatever is done with it.
        return "登录代表同意「用户协议」 「隐私政策」";
    }

    @Override
    public void onRequestFailed(int what) {
        showNetworkError();
    }
}
