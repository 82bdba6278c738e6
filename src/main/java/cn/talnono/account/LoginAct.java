/*
 * Android login screen that signs a user in with an account and password or through WeChat OAuth,
 * then loads the user's course lists and opens MainAct. Password login goes from the button click
 * through a permission check, a 4-second click throttle, an emptiness check and the /applogin
 * request. On success the account and session are saved to the default SharedPreferences. WeChat
 * login sends a SendAuth request. When the screen resumes with LogInActivity.wxAuthPending set, it
 * trades the returned code for a token and a profile on worker threads, then calls /thirdauth.
 * After either success, handler messages and request codes chain three course requests in the
 * order 1, 3, 2, and the last one starts MainAct and calls App.finishAllActivities.
 */
package cn.talnono.account;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import cn.talnono.AppKeys;
import cn.talnono.R;
import com.prisavan.bean.Account;
import cn.talnono.main.BaseActivity;
import cn.talnono.main.LogInActivity;
import cn.talnono.main.MainAct;
import com.prisavan.loginandregister.ShortMessageLoginActivity;
import app.ui.CustomToast;
import cn.talnono.view.MessageDialog;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;

import app.net.CloudApiClient;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.ApiRequestFactory;
import app.util.CourseListParser;
import app.util.CipherUtil;
import app.util.HttpUtil;
import app.util.Logger;
import app.util.PermissionUtil;

/**
 * One onClick switch handles the back, find-password, login and WeChat views by id. The SMS-login
 * link, the clear icons and the show-password box have their own listeners.
 */
public class LoginAct extends BaseActivity implements OnClickListener {


    private EditText et_account;
    private EditText et_password;
    private RelativeLayout btn_login;
    /**
     * checkBox is the remember-password box, whose state is saved under is_checked. checkBox_show
     * switches the password field between visible and hidden text.
     */
    private CheckBox checkBox, checkBox_show;
    /**
     * Default preferences shared by both login paths. Keys written here include account_user,
     * account_pwd (encrypted), sessionid, login_state, is_checked and the WeChat source, openid
     * and unionid.
     */
    private SharedPreferences sp;
    private TextView tv_hint_error;
    /**
     * Public static flag, set to true only on the run where the first_run preference was still
     * unset. This class never sets it back to false.
     */
    public static boolean isFristLogin;
    /**
     * is_account and is_password track whether each field is non-empty. The login button is
     * enabled only when both are true. The text watchers keep them current, and initViews sets
     * their starting values.
     */
    private boolean is_account = false;
    private boolean is_password = false;
    /**
     * Time in milliseconds of the last password-login attempt, used by the 4000 ms throttle in
     * onClick. The starting value of 0 lets the first click through.
     */
    private long lastClickTime = 0;
    /**
     * The wx_ fields hold WeChat profile values and ids. They are written on worker threads in
     * accessToken and useraccessToken and read in the posted runnables that pass them on.
     */
    private String wx_nick;
    private String wx_headimgurl;
    private String wx_openid;
    private String wx_unionid;
    /**
     * Set from the launching intent's alreadyRegister extra in initViews.
     */
    private boolean alreadyRegister=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Registers with App, the class whose finishAllActivities is called when the course chain
        // finishes.
        App.registerActivity(this);

        sp = PreferenceManager.getDefaultSharedPreferences(appContext);

        // first_run defaults to true, so only a launch with no stored value sets both first-run
        // flags. Writing false at once keeps later launches out of this branch.
        if (sp.getBoolean("first_run", true)) {
            LogInActivity.firstRun = true;
            isFristLogin = true;
            sp.edit().putBoolean("first_run", false).apply();
        }
        // initViews must run first. applyIntentExtras writes into the EditTexts and may click
        // btn_login, and those views are looked up in initViews.
        initViews();
        applyIntentExtras(getIntent());
    }

    @Override
    public void initWindow() {
        super.initWindow();
        // If light status-bar mode cannot be set, falls back to a fixed status-bar color through
        // PermissionUtil.
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(LoginAct.this, 1426063360);
        }
    }

    @Override
    public void onResume() {
        // Static WeChat flags set outside this class are checked on each resume. The else-if chain
        // handles at most one per resume, in the order pending, cancelled, rejected, failed. The
        // three error flags are reset after their toast so each message shows once. wxAuthPending
        // is reset later by the token steps.
        super.onResume();
        if (LogInActivity.wxAuthPending) {
            CustomToast.makeToast(appContext, "页面加载中，请稍后..", Toast.LENGTH_SHORT).show();
            accessToken();
        } else if (LogInActivity.userCancelled) {
            CustomToast.makeToast(appContext, "用户取消授权", Toast.LENGTH_SHORT).show();
            LogInActivity.userCancelled = false;
        } else if (LogInActivity.authRejected) {
            CustomToast.makeToast(appContext, "用户授权被拒绝", Toast.LENGTH_SHORT).show();
            LogInActivity.authRejected = false;
        } else if (LogInActivity.authFailed) {
            CustomToast.makeToast(appContext, "用户授权失败", Toast.LENGTH_SHORT).show();
            LogInActivity.authFailed = false;
        }
    }

    /**
     * Trades LogInActivity.wxCode for an access token with a blocking HTTP GET on a new thread,
     * keeping the network call off the UI thread. On success the openid and unionid go into
     * fields, the unionid is also saved as WX_unionid, and the profile step is posted to
     * messageHandler.
     */
    private void accessToken() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                String url = "https://api.weixin.qq.com/sns/oauth2/access_token?"
                        + "appid="
                        + AppKeys.wxAppId
                        + "&secret="
                        + AppKeys.wxSecret
                        + "&code=" + LogInActivity.wxCode
                        + "&grant_type=authorization_code";
                String info = HttpUtil.get(url);
                if (info != null) {
                    try {
                        // getString throws JSONException when a key is absent. An error reply
                        // without access_token, openid or unionid therefore lands in the catch,
                        // which clears wxAuthPending and shows the authorization-failed toast.
                        JSONObject obj = new JSONObject(info);
                        final String access_token = obj.getString("access_token");
                        wx_openid = obj.getString("openid");
                        wx_unionid = obj.getString("unionid");
                        // commit blocks until the write finishes. That is acceptable here because
                        // the code is already on the worker thread.
                        sp.edit().putString("WX_unionid", wx_unionid).commit();
                        messageHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                useraccessToken(access_token, wx_openid);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogInActivity.wxAuthPending = false;
                        messageHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                CustomToast.makeToast(appContext, "用户授权失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } else {
                    // the URL carries the app secret and the auth code, so only the endpoint is logged
                    Logger.info("返回字符串为空", "https://api.weixin.qq.com/sns/oauth2/access_token");
                }
            }
        }).start();
    }

    /**
     * Fetches the WeChat profile with the token and openid on another new thread. It stores
     * headimgurl and nickname, then posts weChat3login with LogInActivity.wxAuthSource, which the
     * WeChat click set to "1".
     */
    private void useraccessToken(final String access_token, final String openid) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                String urll = "https://api.weixin.qq.com/sns/userinfo?"
                        + "access_token=" + access_token
                        + "&openid="
                        + openid;
                String _info = HttpUtil.get(urll);
                if (_info != null) {
                    try {
                        JSONObject _obj = new JSONObject(_info);
                        wx_headimgurl = _obj.getString("headimgurl");
                        wx_nick = _obj.getString("nickname");
                        messageHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                weChat3login(LogInActivity.wxAuthSource, openid, wx_unionid,
                                        wx_headimgurl, wx_nick);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                        messageHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                CustomToast.makeToast(appContext, "用户授权失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } else {
                    // the URL carries the access token, so only the endpoint is logged
                    Logger.info("返回字符串为空", "https://api.weixin.qq.com/sns/userinfo");
                }
            }
        }).start();
        // The flag is cleared as soon as the thread starts, not when it finishes. This stops an
        // onResume during the profile request from starting a second token exchange.
        LogInActivity.wxAuthPending = false;
    }

    /**
     * Sends the WeChat ids and profile to /thirdauth behind a loading dialog. A failed request
     * only dismisses the dialog and shows no message.
     */
    private void weChat3login(final String wxSource, final String wxOpenId, final String wxUnionId,
                              final String headImage, final String nick) {
        showLoadingDialog("页面加载中，请稍后..", true);
        new ApiRequest(HttpMethod.POST_FORM, "/thirdauth");
        ApiRequest request = ApiRequestFactory.create("/thirdauth");
        request.addParam("source", wxSource, ParamPosition.BODY, false);
        request.addParam("openid", wxOpenId, ParamPosition.BODY, false);
        request.addParam("from", "androidapp", ParamPosition.BODY, false);
        request.addParam("unionid", wxUnionId, ParamPosition.BODY, false);
        request.addParam("wx_headimage", headImage, ParamPosition.BODY, false);
        // The nickname is sent as Base64 of its bytes with no line breaks. The same encoded value
        // is passed to the binding screen.
        final String strEncodeNick = Base64.encodeToString(nick.getBytes(), Base64.NO_WRAP);
        request.addParam("wx_nickname", strEncodeNick, ParamPosition.BODY, false);
        CloudApiClient.getInstance().sendRequest(request, new ApiCallback() {

            @Override
            public void onFailure(ApiRequest arg0, Exception arg1) {
                dismissLoading();
            }

            @Override
            public void onResponse(ApiRequest arg0, ApiResponse arg1) {
                try {
                    dismissLoading();
                    final String json = CloudApiClient.readResponse(arg1, arg0);
                    JSONObject jsonObject = new JSONObject(json);
                    // optString turns a numeric errcode into text, so both -1 and "-1" match. In
                    // that case the WeChat id is sent with its profile to SMSBindingWeChatAct for
                    // a result. A reply matching neither this branch nor errmsg "ok" leaves only
                    // the dismissed loading dialog.
                    if ("-1".equals(jsonObject.optString("errcode"))) {
                        Intent intent = new Intent(appContext, SMSBindingWeChatAct.class);
                        intent.putExtra("openid", wxOpenId);
                        intent.putExtra("unionid", wxUnionId);
                        intent.putExtra("headimgurl", headImage);
                        intent.putExtra("nick", strEncodeNick);
                        startActivityForResult(intent, 0);
                    }else if("ok".equals(jsonObject.optString("errmsg"))){
                        final Account account;
                        Gson gson = new Gson();
                        account = gson.fromJson(jsonObject.toString(), Account.class);
                        // Saves the login the same way as the password path, but with weixinlogin
                        // and is_checked set to true and the WeChat source, openid and unionid
                        // kept for later.
                        App.saveAccount(appContext, account);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putBoolean("login_state", true);
                        editor.putBoolean("weixinlogin", true);
                        editor.putString("account_user", account.getUsername());
                        editor.putString("source", wxSource);
                        editor.putString("openid", wxOpenId);
                        editor.putString("unionid", wxUnionId);
                        editor.putBoolean("is_checked",true);
                        editor.putString("sessionid", account.getSessionid());
                        editor.apply();
                        // Starts the course chain at code 1. The password path reaches the same
                        // call through message 1.
                        messageHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                loadMyCourses();
                            }
                        });
                    }
                } catch (JSONException e) {
                    // JSON and read failures both end in the unknown_json message.
                    e.printStackTrace();
                    messageHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            showMessageRes(R.string.unknown_json);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    messageHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            showMessageRes(R.string.unknown_json);
                        }
                    });
                }
            }
        });
    }

    /**
     * Fills the fields from the user and pwd extras. Absent or empty extras leave the values
     * initViews restored. A registerSuccess extra clicks login, which still goes through the
     * permission check and throttle.
     */
    private void applyIntentExtras(Intent data) {
        if (data != null) {
            String account = data.getStringExtra("user");
            if (!TextUtils.isEmpty(account)) {
                et_account.setText(account);
            }
            String password = data.getStringExtra("pwd");
            if (!TextUtils.isEmpty(password)) {
                et_password.setText(password);
            }
            final boolean fromRegister = data.getBooleanExtra("registerSuccess", false);
            if (fromRegister && btn_login != null) {
                btn_login.performClick();
            }
        }
    }

    private void initViews() {
        et_account = (EditText) findViewById(R.id.txt_account);
        et_password = (EditText) findViewById(R.id.txt_password);
        checkBox = (CheckBox) findViewById(R.id.remember_pwd);
        btn_login = (RelativeLayout) findViewById(R.id.btn_login);
        // Stays disabled until both fields are non-empty. It is enabled by the remembered-values
        // check below or by the text watchers.
        btn_login.setEnabled(false);
        btn_login.setOnClickListener(this);
        checkBox_show = (CheckBox) findViewById(R.id.image_show_pwd);
        tv_hint_error = (TextView) findViewById(R.id.text_hint);
        findViewById(R.id.lbl_find_password).setOnClickListener(this);

        findViewById(R.id.bkw_login_back).setOnClickListener(this);
        findViewById(R.id.weixin_login_third).setOnClickListener(this);
        tvSmsLogin = (TextView) findViewById(R.id.tvSmsLogin_activity_login);
        // The SMS-login link only finishes this screen, returning to the screen underneath.
        tvSmsLogin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        alreadyRegister = getIntent().getBooleanExtra("alreadyRegister",false);
        // With the alreadyRegister extra, the screen finishes at once through that link's click.
        if(alreadyRegister){
            tvSmsLogin.performClick();
        }

        // The restored values are set before the text watchers are attached. That is why
        // is_account, is_password, the clear icons and the button state are set by hand below.
        String if_remember = sp.getString("account_user", "");
        et_account.setText(if_remember);
        String if_pwd = sp.getString("account_pwd", "");
        if (!TextUtils.isEmpty(if_pwd)) {
            try {
                // The stored password is encrypted with AppKeys.pwdKey. If decrypt throws, the
                // field stays empty and the exception is printed.
                et_password.setText(CipherUtil.decrypt(if_pwd, AppKeys.pwdKey));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // is_checked defaults to true, so remember-password starts ticked until a login saves it
        // as off.
        boolean isChecked = sp.getBoolean("is_checked", true);
        checkBox.setChecked(isChecked);
        if (!TextUtils.isEmpty(if_remember) && !TextUtils.isEmpty(if_pwd)) {
            btn_login.setEnabled(true);
            findViewById(R.id.btn_login_text).setBackgroundResource(R.drawable.bkw_loginbtn_shape);
        }
        if (!TextUtils.isEmpty(if_remember)) {
            findViewById(R.id.image_clear_account).setVisibility(View.VISIBLE);
            is_account = true;
        }
        if (!TextUtils.isEmpty(if_pwd)) {
            findViewById(R.id.image_clear_pwd).setVisibility(View.VISIBLE);
            is_password = true;
        }

        findViewById(R.id.image_clear_account).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                et_account.setText("");
            }
        });
        findViewById(R.id.image_clear_pwd).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                et_password.setText("");
            }
        });

        // On each change, updates is_account and the clear icon, then sets the button from both
        // flags. For example, with "a" in the account field and the password cleared, is_password
        // becomes false and the button is disabled with the unshape background.
        et_account.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                if (!TextUtils.isEmpty(arg0)) {
                    findViewById(R.id.image_clear_account).setVisibility(View.VISIBLE);
                    is_account = true;
                } else {
                    findViewById(R.id.image_clear_account).setVisibility(View.GONE);
                    is_account = false;
                }
                if (is_account && is_password) {
                    btn_login.setEnabled(true);
                    findViewById(R.id.btn_login_text).setBackgroundResource(R.drawable.bkw_loginbtn_shape);
                } else {
                    btn_login.setEnabled(false);
                    findViewById(R.id.btn_login_text).setBackgroundResource(R.drawable.bkw_loginbtn_unshape);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        // Same rule as the account watcher, applied to the password field, its clear icon and
        // is_password.
        et_password.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                if (!TextUtils.isEmpty(arg0)) {
                    findViewById(R.id.image_clear_pwd).setVisibility(View.VISIBLE);
                    is_password = true;
                } else {
                    findViewById(R.id.image_clear_pwd).setVisibility(View.GONE);
                    is_password = false;
                }
                if (is_account && is_password) {
                    btn_login.setEnabled(true);
                    findViewById(R.id.btn_login_text).setBackgroundResource(R.drawable.bkw_loginbtn_shape);
                } else {
                    btn_login.setEnabled(false);
                    findViewById(R.id.btn_login_text).setBackgroundResource(R.drawable.bkw_loginbtn_unshape);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });

        checkBox_show.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                if (arg1) {
                    et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Setting the input type can move the cursor, so the cursor is put back at the end
                // of the text.
                et_password.setSelection(et_password.getText().length());
            }

        });
        text_xieyi = (TextView) findViewById(R.id.text_watch_xieyi);
        try {
            // The string is 24 characters long. Span 11 to 17 (end exclusive) covers the bracketed
            // user-agreement title at characters 11–16, and span 18 to 24 covers the
            // privacy-policy title. The single character at 17 between them stays plain.
            SpannableString spannableString = new SpannableString("登录代表您已同意示例站《用户协议》和《隐私政策》");
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.g3880e6)), 11, 17,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.g3880e6)),
                    18, "登录代表您已同意示例站《用户协议》和《隐私政策》".length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The two clickable spans open the user-agreement and privacy-policy screens over the
            // same ranges as the color spans.
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(appContext, UserAgreementAct.class));
                }
            }, 11, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(appContext, PrivacyPolicyAct.class));
                }
            }, 18, "登录代表您已同意示例站《用户协议》和《隐私政策》".length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text_xieyi.setText(spannableString);
            // LinkMovementMethod is what passes taps on the TextView to the ClickableSpans.
            text_xieyi.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (messageHandler != null) {
            // The null token removes every pending runnable and message, so posted steps such as
            // the course chain do not run against a destroyed screen.
            messageHandler.removeCallbacksAndMessages(null);
        }
    }
    private TextView text_xieyi;
    private TextView tvSmsLogin;
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.bkw_login_back:
                // Hides the soft keyboard only when a view has focus, since a window token is
                // needed.
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if(inputMethodManager.isActive() && getCurrentFocus() != null){
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // When MainAct.needLogin is set, back goes to SMS login instead of just closing.
                // The flag is cleared so the redirect happens once.
                if (MainAct.needLogin) {
                    Intent intent = new Intent(this, ShortMessageLoginActivity.class);
                    startActivity(intent);
                    MainAct.needLogin = false;
                    finish();
                } else {
                    finish();
                }

                break;

            case R.id.lbl_find_password:
                Intent intent = new Intent(appContext, RetrievePasswordAct.class);
                startActivity(intent);
                break;

            case R.id.btn_login:
                // All three permissions must be granted. Otherwise they are requested with code 1
                // and no login is attempted on this click.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(LoginAct.this, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                } else {
                    // If the typed account differs from the remembered account_user, sets
                    // LogInActivity.firstRun to true.
                    if (!et_account.getText().toString().equals(sp.getString("account_user", ""))) {
                        LogInActivity.firstRun = true;
                    }
                    long currentTime = System.currentTimeMillis();
                    // lastClickTime only moves when an attempt runs. With clicks at 10000, 12000
                    // and 14500 ms, the first runs (10000 − 0 > 4000), the second is ignored
                    // (2000), and the third runs (4500).
                    if (currentTime - lastClickTime > 4000) {
                        attemptLogin();
                        lastClickTime = System.currentTimeMillis();
                    }
                }
                break;

            case R.id.weixin_login_third:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                                != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,}, 1);
                } else {
                    // Creates and registers the WeChat API object on each click and keeps it in a
                    // static field on LogInActivity.
                    LogInActivity.wxApi = WXAPIFactory.createWXAPI(appContext, AppKeys.wxAppId, true);
                    LogInActivity.wxApi.registerApp(AppKeys.wxAppId);
                    if (LogInActivity.wxApi.isWXAppInstalled()) {
                        if (LogInActivity.wxApi.isWXAppSupportAPI()) {
                            // The source and pending flag are set before sendReq, so the next
                            // onResume starts the token exchange. The source is later sent to
                            // /thirdauth.
                            LogInActivity.wxAuthSource = "1";
                            LogInActivity.wxAuthPending = true;
                            SendAuth.Req req = new SendAuth.Req();
                            // The snsapi_userinfo scope is what allows the later sns/userinfo
                            // profile call.
                            req.scope = "snsapi_userinfo";
                            req.state = "wechat_sdk_demo";
                            LogInActivity.wxApi.sendReq(req);
                        } else {
                            CustomToast.makeToast(appContext, "您安装的微信版本暂不支持授权", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        CustomToast.makeToast(appContext, "您的设备未安装微信，\n建议安装微信后再操作", Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    /**
     * 尝试登陆
     */
    private void attemptLogin() {

        // Store values at the time of the login attempt.
        String username = et_account.getText().toString();
        String password = et_password.getText().toString();

        if (!validateCredentials(username, password)) {
            return;
        }

        loginWithPassword(username, password);
    }

    /**
     * Checks only that neither value is null or empty. Whitespace-only input passes.
     */
    private boolean validateCredentials(String username, String password) {
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            CustomToast.makeToast(appContext, "账号和密码不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void loginWithPassword(final String username, final String password) {
        new ApiRequest(HttpMethod.POST_FORM, "/applogin");
        ApiRequest request = ApiRequestFactory.create("/applogin");
        request.addParam("user", username, ParamPosition.BODY, false);
        // The password is encrypted with the same AppKeys.pwdKey used for the remembered password
        // before it is sent.
        request.addParam("pwd", CipherUtil.encrypt(password, AppKeys.pwdKey), ParamPosition.BODY, false);
        CloudApiClient.getInstance().sendRequest(request, new ApiCallback() {

            @Override
            public void onFailure(ApiRequest arg0, Exception arg1) {
                // Network failures only show a toast. The throttle still blocks retries for 4
                // seconds from the attempt.
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CustomToast.makeText(appContext, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(ApiRequest arg0, ApiResponse arg1) {
                try {
                    final String json = CloudApiClient.readResponse(arg1, arg0);
                    final JSONObject jsonObject = new JSONObject(json);
                    // optInt returns 0 when errcode is missing or not a number, so a reply without
                    // errcode is treated as success.
                    int errcode = jsonObject.optInt("errcode");
                    if (errcode == 0) {
                        final Account account;
                        Gson gson = new Gson();
                        account = gson.fromJson(jsonObject.toString(), Account.class);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putBoolean("login_state", true);
                        App.saveAccount(appContext, account);
                        editor.putString("account_user", account.getUsername());
                        String password = et_password.getText().toString();
                        // When remember is ticked, the encrypted password is stored. Otherwise it
                        // is blanked, so the next initViews leaves the field empty.
                        if (checkBox.isChecked()) {
                            editor.putString("account_pwd", CipherUtil.encrypt(password,
                                    AppKeys.pwdKey));
                        } else {
                            editor.putString("account_pwd", "");
                        }
                        editor.putString("sessionid", account.getSessionid());
                        editor.putBoolean("is_checked", checkBox.isChecked());
                        editor.apply();
                        // Message 1 clears the error hint and starts the course chain.
                        messageHandler.sendEmptyMessage(1);
                    } else if (errcode == 40003) {
                        messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                String msg = jsonObject.optString("errmsg");
                                showAlertDialogCancelable("温馨提示",
                                        "您的账户已注销，如有问题\n请联系客服：400—000—0000",
                                        "我知道了", new MessageDialog.ButtonClickListener() {

                                            @Override
                                            public void onButtonClick(int arg0, View arg1) {
                                                LoginAct.this.finish();
                                            }
                                        }, "拨打电话", new MessageDialog.ButtonClickListener() {
                                            @Override
                                            public void onButtonClick(int arg0, View arg1) {
                                                if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                                    ActivityCompat.requestPermissions(LoginAct.this, new String[]{ Manifest.permission.CALL_PHONE }, 1);
                                                } else {
                                                    Intent intent = new Intent(Intent.ACTION_CALL);
                                                    Uri data = Uri.parse("tel:4000000000");
                                                    intent.setData(data);
                                                    startActivity(intent);
                                                }
                                            }
                                        },true);
                            }
                        });
                    } else {
                        // Any other errcode shows the server's errmsg as a toast and a fixed
                        // wrong-credentials hint.
                        final String errmsg = jsonObject.optString("errmsg");
                        messageHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                CustomToast.makeToast(appContext, errmsg, Toast.LENGTH_SHORT).show();
                                tv_hint_error.setText("账号密码输入错误，请重新输入");
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any exception, including JSON errors, is logged and then reported as
                    // unknown_json. If re-reading the response throws IOException, only the stack
                    // trace is printed.
                    Logger.warn(activityName, e.getMessage());
                    try {
                        CloudApiClient.readResponse(arg1, arg0);
                        messageHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                showMessageRes(R.string.unknown_json);
                            }
                        });
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * Request code 1, the first step of the chain. Asks for page 1 with a page size of 100.
     * Session and uid come from App.getAccount, which both login paths fill before this runs.
     */
    private void loadMyCourses() {
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/mycourse_v3.1");
        request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        request.addParam("pagesize", "100", ParamPosition.BODY, false);
        request.addParam("pagecurrent", "1", ParamPosition.BODY, false);
        requestApiWithCode(request, "javaapi", 1);
    }

    /**
     * Request code 3, the second step, sent with showall set to 1.
     */
    private void loadSimpleCourses() {
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/mycourse_simple");
        request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        request.addParam("showall", "1", ParamPosition.BODY, false);
        showLoading(false);
        requestApiWithCode(request, "api", 3);
    }

    /**
     * Request code 2, the last step, with the same paging as the first.
     */
    private void loadExpiredCourses() {
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/mycourse_expired");
        request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        request.addParam("pagesize", "100", ParamPosition.BODY, false);
        request.addParam("pagecurrent", "1", ParamPosition.BODY, false);
        requestApiWithCode(request, "api", 2);
    }

    @Override
    protected void onJsonResult(final JSONObject json, int code) {
        super.onJsonResult(json, code);
        switch (code) {
            case 1:// 加载已开通课程
                try {
                    CourseListParser.loadAvailableCourses(appContext, json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                messageHandler.sendEmptyMessage(3);
                break;

            case 2:// 过期课程
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CustomToast.makeToast(appContext, "登录成功", Toast.LENGTH_SHORT).show();
                        try {
                            CourseListParser.loadUnavailableCourses(appContext, json);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dismissLoading();
                        // MainAct is started before App.finishAllActivities ends this and the
                        // other registered screens.
                        Intent intent = new Intent(appContext, MainAct.class);
                        startActivity(intent);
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
                messageHandler.sendEmptyMessage(2);
                break;
        }
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        // Message codes map to requests: 1 is the first course request after a password login, 3
        // the simple list and 2 the expired list.
        switch (msg.what) {
            case 1:
                tv_hint_error.setText("");
                loadMyCourses();
                break;
            case 2:
                loadExpiredCourses();
                break;
            case 3:
                loadSimpleCourses();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Same redirect rule as the back button, without hiding the keyboard.
        if (MainAct.needLogin) {
            Intent intent = new Intent(this, ShortMessageLoginActivity.class);
            startActivity(intent);
            MainAct.needLogin = false;
            finish();
        } else {
            super.onBackPressed();
            finish();
        }
    }
}
