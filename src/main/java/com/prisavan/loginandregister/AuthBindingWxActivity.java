/*
 * Binds a WeChat account to the signed-in user and then takes them to the home screen. Tapping the
 * bind button sends a WeChat SDK auth request and polls the inherited wxAuthCode field every 500
 * ms. Once the code arrives, it is exchanged for an access token, the token fetches the WeChat
 * profile, and bindWechat posts the openid, unionid, avatar and Base64 nickname to the app server.
 * On success the account passed in as JSON is stored in preferences and App, home courses are
 * loaded through messageHandler, and message 1824 caches them and opens the next screen.
 */
package com.prisavan.loginandregister;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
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

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.ApiParams;
import app.util.AppLog;
import app.util.NetworkUtils2;
import app.util.PermissionUtil;
import app.util.PrefsStore;
import app.util.VolleyHttpUtil;

import app.ui.CustomToast;

import cn.talnono.R;

import login.OneKeyLoginHelper;

import app.settings.SettingsManager;

public class AuthBindingWxActivity extends BaseApiActivity implements View.OnClickListener  {
    /**
     * Sent to the server as "source"; the bind button sets it to "1".
     */
    public String loginSource;
    public OneKeyLoginHelper loginAuthHelper;
    /**
     * JSON of the Account to store once binding succeeds, read from the "accountStr" extra.
     */
    public String accountJson;
    public boolean isLoginAuth = false;


    @Override
    public void initStatusBar() {
        super.initStatusBar();
        //状态栏
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 0x55000000);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_auth_binding_wx);

        bindClickListeners();
        Intent intent = getIntent();
        // A null intent leaves accountJson null and the one-key login helper uncreated.
        readLoginIntent(intent);
    }

    public final void bindClickListeners() {
        findViewById(R.id.bd_wx_tv).setOnClickListener(this);
        findViewById(R.id.gobcak_iv).setOnClickListener(this);
    }
    public final void readLoginIntent(Intent intent){
        if(intent != null){
            accountJson = intent.getStringExtra("accountStr");
            isLoginAuth = intent.getBooleanExtra("isLoginAuth", false);
            // The one-key login helper is created only when the caller asked for it.
            if(isLoginAuth){
                loginAuthHelper = new OneKeyLoginHelper(this);
            }
        }
    }
    @Override
    public void onBackPressed() {
        // When this screen came from one-key login, that flow is restarted before the screen
        // closes.
        if(loginAuthHelper != null){
            loginAuthHelper.startOneKeyLogin();
        }
        super.onBackPressed();
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bd_wx_tv) {
                if (wxApi.isWXAppInstalled()) {
                    loginSource = "1";
                    // Clears any earlier code so the poll waits for this request's result rather
                    // than a stale one.
                    wxAuthPending = true;
                    wxAuthCode = "";
                    final SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "wechat_sdk_demo";
                    wxApi.sendReq(req);
                    // Removing first ensures repeated taps leave a single polling loop.
                    messageHandler.removeCallbacks(pollAuthCodeTask);
                    messageHandler.post(pollAuthCodeTask);
                } else {
                    CustomToast.makeToast(context, "您的设备未安装微信，\n建议安装微信后再操作", Toast.LENGTH_LONG).show();
                }
        } else if (id == R.id.gobcak_iv) {
                onBackPressed();
        }
    }


    public Runnable pollAuthCodeTask = new Runnable() {
        @Override
        public void run() {
            // Reposts itself every 500 ms while the code is empty and moves on to the token
            // exchange as soon as it is set.
            if (TextUtils.isEmpty(wxAuthCode)) {
                messageHandler.postDelayed(this, 500);
            } else {
                startAccessTokenRequest();
            }
        }
    };
    public final void startAccessTokenRequest() {
        // The loading dialog stays up through all three requests; each error or final result
        // dismisses it.
        showLoading(false);
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + appId + "&secret="
                + refreshToken + "&code=" + wxAuthCode + "&grant_type=authorization_code";
        VolleyHttpUtil.sendGetRequest(context, className, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String accessToken = jsonObject.optString("access_token");
                        // A reply with no token ends the flow, shows WeChat's errmsg and clears
                        // the pending flag.
                        if (TextUtils.isEmpty(accessToken)) {
                            dismissDialogs();
                            CustomToast.makeToast(context, "微信授权失败，" + jsonObject.optString("errmsg"), Toast.LENGTH_LONG).show();
                            wxAuthPending = false;
                            return;
                        }
                        String unionId = jsonObject.optString("unionid");
                        // The unionid is saved before the profile request, so it is kept even if
                        // later steps fail.
                        SettingsManager.getInstance().saveUnionId(context, unionId);
                        // Posted to messageHandler so the next request starts from the handler's
                        // thread.
                        messageHandler.post(() -> requestUserInfo(accessToken, jsonObject.optString("openid"), unionId));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // 不记录查询参数，其中含有密钥和授权码
                    AppLog.info("返回字符串为空", url.substring(0, url.indexOf('?')));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onBindError(error);
            }
        });
    }
    public final void requestUserInfo(String accessToken, String openId, String unionId) {
        // Uses the openid from the token reply to fetch the nickname and avatar URL.
        String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + accessToken + "&openid=" + openId;
        VolleyHttpUtil.sendGetRequest(context, className, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        messageHandler.post(() -> bindWechat(loginSource, openId, unionId,
                                jsonObject.optString("headimgurl"), jsonObject.optString("nickname")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // 不记录查询参数，其中含有 access_token
                    AppLog.info("返回字符串为空", url.substring(0, url.indexOf('?')));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onBindError(error);
            }
        });
        // Cleared as soon as the profile request is queued, without waiting for its reply.
        wxAuthPending = false;
    }
    public final void bindWechat(String source, String openid, String unionid, String headImage, String nickName) {

        HashMap<String, String> params = ApiParams.createUserParams(this);
        params.put("source", source);
        params.put("openid", openid);
        params.put("unionid", unionid);
        params.put("headimage", headImage);
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("appid", appId);
        // The nickname is sent as UTF-8 bytes in Base64 without line breaks, so any characters
        // pass as plain ASCII.
        params.put("wx_nickname", Base64.encodeToString(nickName.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        params.put("from", "androidapp");
        params.put("ip", NetworkUtils2.getIpAddress());
        params.put("weixin_version", String.valueOf(wxApi.getWXAppSupportAPI()));
        // Success and failure both end in dismissDialogs, through handleBindResult or onBindError.
        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/bindThird/bindingWXnuser",
                "【登录_注册】绑定学途账号_无短信验证", params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        handleBindResult(response);
                    }
                }, error -> onBindError(error));
    }

    private void handleBindResult(String response) {
        // The dialog is closed first so it goes away whatever the result or parse outcome.
        dismissDialogs();
        try {
            JSONObject jsonObject = new JSONObject(response);
            // optInt yields 0 when errcode is absent, so that reply takes the success branch.
            int errorCode = jsonObject.optInt("errcode");
            if (errorCode == 0) {
                CustomToast.makeToast(context, "绑定微信成功", Toast.LENGTH_LONG).show();
                // The account comes from the intent's JSON, not from the bind reply.
                Account account = new Gson().fromJson(accountJson, Account.class);
                PrefsStore prefsStore = new PrefsStore(context, null, 0);
                PrefsStore.Editor editor3 = prefsStore.edit();
                editor3.putBoolean("login_state", true);
                App.saveAccount(context, account);
                App.isDebugBuild = false;
                editor3.putBoolean("isTryLogin", false);
                editor3.putString("app_account", accountJson);
                editor3.putString("account_user", account.getUsername());
                editor3.putString("account_pwd", account.getPwd());
                editor3.putString("sessionid",account.getSessionid());
                editor3.putString("isNewRegister",account.getIsNewRegister());
                // A new registration marks userSaleInfo, which later makes message 1824 open
                // ChooseUserMessageActivity instead of MainActivity.
                if (!Objects.isNull(account.getIsNewRegister()) && account.getIsNewRegister().equals("1")) {
                    editor3.putBoolean("userSaleInfo", true);
                }
                editor3.apply();

                // The course list comes back later as message 1824 on messageHandler, handled in
                // handleOtherMessage.
                ShortMessageLoginActivity.loadHomeCourses(context, messageHandler);

            } else {
                // Error 40003 shows the server's message alone; other errors prefix it with the
                // bind-failure text.
                if (40003 == errorCode) {
                    String errorMsg = jsonObject.optString("errmsg");
                    CustomToast.makeToast(context, errorMsg, Toast.LENGTH_SHORT).show();
                } else {
                    String errorMsg = jsonObject.optString("errmsg");
                    CustomToast.makeToast(context, "微信绑定失败，" + errorMsg, Toast.LENGTH_LONG).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onBindError(VolleyError error) {
        dismissDialogs();
        showToast(R.string.network_error);
    }

    @Override
    public void handleOtherMessage(Message message) {

        switch (message.what) {
            // A null payload does nothing and leaves the user on this screen.
            case 1824:
                if (message.obj != null) {
                    HomeSelectCourse homeSelectCourse = (HomeSelectCourse) message.obj;
                    PrefsStore cacheMySpace = new PrefsStore(context, null, 0);
                    PrefsStore.Editor editor = cacheMySpace.edit();
                    // Cached under "App_category", the key from which the ad screen later reads
                    // its fallback course.
                    editor.putString("App_category", new Gson().toJson(homeSelectCourse));
                    editor.apply();

                    // The userSaleInfo flag set for new registrations chooses between the
                    // profile-questions screen and the main screen.
                    if (cacheMySpace.getBoolean("userSaleInfo", false)) {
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
                // Every other message is passed to the base class.
                super.handleOtherMessage(message);
                break;
        }
    }


}
