/*
 * Drives the username/password login screen and its other login routes: WeChat OAuth, device-id
 * trial login, SMS login, one-key login and automatic re-login from saved credentials. One
 * debounced click listener handles every click. It first checks the agreement preference and
 * checkbox, then dispatches by view id. Text watchers keep usernameText and passwordText in step
 * with the fields and toggle the login button. Each successful login saves the Account through
 * App, writes login flags to the PrefsStore and calls ShortMessageLoginActivity.loadHomeCourses
 * with messageHandler. A HomeSelectCourse that arrives as message 1824 is stored and routes the
 * user onward. onCreate must create prefs and read the intent extras before initViews, because
 * initViews uses both.
 */
package com.prisavan.loginandregister;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.content.ContextCompat;
import app.html.Md5Util;
import app.settings.SettingsManager;
import app.ui.CustomToast;
import app.util.ApiParams;
import app.util.AppLog;
import app.util.CipherUtil;
import app.util.DebouncedClickListener;
import app.util.EmptyUtils;
import app.util.InputMethodHelper;
import app.util.NetworkUtils2;
import app.util.PermissionUtil;
import app.util.PrefsStore;
import app.util.TimeUtil;
import app.util.VolleyHttpUtil;
import app.util.WxFunctionUtil;
import cn.talnono.R;
import login.OneKeyLoginHelper;

public class PassWordLoginActivity extends BaseApiActivity {

    /**
     * Replaced wholesale by the Gson-parsed response in loginWithPassword and loginWithUuid.
     * loadUserInfo then merges profile fields into that same object before saving it.
     */
    public Account account = new Account();// 保存个人信息
    public TextView titleView;
    public TextView userAgreementView;// 用户协议
    public EditText passwordEdit;// 输入密码
    public EditText usernameEdit;// 输入用户名
    public TextView forgetPwdView; // 忘记密码
    public TextView loginMessageView; // 错误提示
    public ImageView clearPwdView; // 清除密码
    public ImageView clearUsernameView; // 清除手机号码
    public ImageView showPwdView; // 显示密码
    public ImageView hidePwdView; // 隐藏密码
    public TextView loginDisabledView; // 不可点击的登录按钮
    public TextView loginButton; // 登录按钮
    /**
     * telephone comes from the "telphone" extra and is reformatted in initViews. shortMsgTel comes
     * from "ShortMsgTel" and, when non-empty, takes priority over both telephone and the saved
     * username.
     */
    public String shortMsgTel, telephone;//其他页面带过来的手机号码
    public ImageView wxLoginView,backView;// 微信登录、返回
    public TextView tryView; // 试用登录
    public CheckBox agreeCheckBox;// 协议选择框
    /**
     * Copies of the two edit fields, refreshed in the text watchers' afterTextChanged. Each stays
     * null until its field first changes.
     */
    public String usernameText, passwordText;//输入文本
    public String headImageUrl, nickName;// 微信头像,名称
    /**
     * Filled from the access-token response together with openId6, then read by the bind step
     * after the user-info call.
     */
    public String unionId;// 微信 unionid
    public String openId6;// 微信 openid
    public LinearLayout centerLayout;
    /**
     * Created only in initBottomLayout, so it stays null when the layout has no bottom_layout.
     * loginWithPassword checks for null before using it.
     */
    public OneKeyLoginHelper loadingDialog2;
    public PrefsStore prefs;
    /**
     * Static, so it outlives this instance. It is set to "1" just before the WeChat auth request
     * and later sent as the "source" parameter in bindThirdParty.
     */
    public static String wxLoginType;// 标识登录方式

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 0:
                autoLogin();
                break;
            case 1:
                if (App.isFirstLaunch) {
                    tryView.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                startActivity(new Intent(context, PassWordLoginActivity.class));
                finish();
                break;
            default:
                super.handleMessage(msg);
                break;
            }
        };
    };

    // 定义一个swith用来区分不同的action
    @Override
    public void handleOtherMessage(android.os.Message msg) {
        switch (msg.what) {
            // The message carries a HomeSelectCourse in obj, and a null obj is ignored. The course
            // is stored as JSON under "App_category" and also passed to the next screen as the
            // "homeSelectCourse" extra.
            case 1824:
                if (msg.obj!= null){
                    HomeSelectCourse mHomeSelectCourse = (HomeSelectCourse) msg.obj;
                    PrefsStore prefsStore = new PrefsStore(context,
                            null, 0);
                    PrefsStore.PrefsEditor editor = prefsStore.edit();
                    editor.putString("App_category",new Gson().toJson(mHomeSelectCourse));
                    editor.apply();
                    // The stored "userSaleInfo" flag picks the destination. true opens
                    // ChooseUserMessageActivity with act=main, and false or unset opens
                    // MainActivity directly.
                    boolean userSaleInfo = prefsStore.getBoolean("userSaleInfo",false);
                    if (userSaleInfo){
                        Intent intent = new Intent(context,
                                ChooseUserMessageActivity.class);
                        intent.putExtra("act","main");
                        intent.putExtra("homeSelectCourse",(new Gson().toJson(mHomeSelectCourse)));
                        context.startActivity(intent);
                    }else {
                        Intent intent = new Intent(context,
                                MainActivity.class);
                        intent.putExtra("homeSelectCourse",(new Gson().toJson(mHomeSelectCourse)));
                        context.startActivity(intent);
                    }
                }
                break;
            default:
                super.handleOtherMessage(msg);
                break;
        }
    }

    /**
     *  页面各按钮的点击监听
     */
    public DebouncedClickListener clickListener = new DebouncedClickListener() {

        @Override
        public void onDebouncedClick(View v) {
            // While "isFirstOpen" is still true (true also when the key is unset), every click
            // only shows the agreement dialog and is consumed. No login path can start before that
            // flag changes.
            if (prefs.getBoolean("isFirstOpen", true)) {
                ShortMessageLoginActivity.showAgreementDialog(prefs,context);
                return;
            }
            switch (v.getId()) {
                case R.id.loginok_btn: {
                    // Password login, WeChat login and trial login all require the agreement
                    // checkbox. After initBottomLayout runs, agreeCheckBox refers to the center
                    // checkbox instead of the bottom one.
                    if (!agreeCheckBox.isChecked()) {
                        TimeUtil.toggleKeyboard(passwordEdit, "close");
                        CustomToast.makeToast(context, "请先勾选同意用户协议和隐私政策", Toast.LENGTH_LONG).show();
                        return;
                    }
                    loginWithPassword(usernameText, passwordText);
                }
                break;
                case R.id.wxlogin_iv: //微信登录页
                    if (!agreeCheckBox.isChecked()) {
                        CustomToast.makeToast(context, "请先勾选同意用户协议和隐私政策", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // wxApi, wxAuthPending and wxAuthCode are inherited from BaseApiActivity.
                    // Clearing wxAuthCode before the request makes the polling task below wait for
                    // a fresh code instead of reusing the previous one.
                    if (wxApi.isWXAppInstalled()) {
                        wxLoginType = "1";
                        wxAuthPending = true;// 标识等待微信授权回调
                        wxAuthCode = "";// 清空授权码
                        final SendAuth.Req req = new SendAuth.Req();
                        // The snsapi_userinfo scope is what lets the later sns/userinfo call
                        // return the nickname and avatar.
                        req.scope = "snsapi_userinfo";
                        req.state = "wechat_sdk_demo";
                        wxApi.sendReq(req);
                        // 轮询等待回调写入 wxAuthCode，再调用 fetchWxAccessToken()
                        handler.removeCallbacks(pollWxCodeTask);
                        handler.post(pollWxCodeTask);
                    } else {
                        CustomToast.makeToast(context, "您的设备未安装微信，\n建议安装微信后再操作", Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.showpwd_iv: //切换为密文显示
                    hidePwdView.setVisibility(View.VISIBLE);
                    showPwdView.setVisibility(View.GONE);
                    // 将密码改为密文显示
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    // Changing the transformation method resets the caret, so it is put back at
                    // the end, using the length of passwordText.
                    passwordEdit.setSelection(passwordText.length());
                    if (InputMethodHelper.isKeyboardActive(context, passwordEdit)) {
                        InputMethodHelper.showKeyboard(context, passwordEdit);
                    }
                    break;
                case R.id.closepwd_iv: //切换为明文显示
                    showPwdView.setVisibility(View.VISIBLE);
                    hidePwdView.setVisibility(View.GONE);
                    InputMethodHelper.hideKeyboard(PassWordLoginActivity.this);
                    // 将密码改为明文显示
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordEdit.setSelection(passwordText.length());
                    if (InputMethodHelper.isKeyboardActive(context, passwordEdit)) {
                        InputMethodHelper.showKeyboard(context, passwordEdit);
                    }
                    break;
                // The username clear button hides itself. Of the two password clear buttons,
                // clearpwd_iv hides the error message and clear_iv hides clearPwdView. The
                // password watcher also hides clearPwdView once the length drops to 0.
                case R.id.clearusername_iv: // 清除用户名
                    usernameEdit.setText("");
                    clearUsernameView.setVisibility(View.GONE);
                    break;
                case R.id.clearpwd_iv: // 清除密码
                    passwordEdit.setText("");
                    loginMessageView.setVisibility(View.GONE);
                    break;
                case R.id.clear_iv: // 清除密码
                    passwordEdit.setText("");
                    clearPwdView.setVisibility(View.GONE);
                    break;
                case R.id.passwordlogin_tv: // 进入短信登陆界面
                    startActivity(new Intent(context, ShortMessageLoginActivity.class));
                    break;
                case R.id.try_tv: // 试用登录
                    if (!agreeCheckBox.isChecked()) {
                        TimeUtil.toggleKeyboard(passwordEdit, "close");
                        CustomToast.makeToast(context, "请先勾选同意用户协议和隐私政策", Toast.LENGTH_LONG).show();
                        return;
                    }
                    loginWithUuid();
                    break;
                case R.id.forgetpwd_tv: //  进入忘记密码界面
                    Intent intent = new Intent(PassWordLoginActivity.this, ForgetPwdUernameActivity.class);
                    // 如果是手机号码，带给忘记密码界面
                    if (!EmptyUtils.isEmpty2(usernameText) && usernameText.length() == 11) {
                        intent.putExtra("phoneNumber", usernameText);
                    }
                    startActivity(intent);
                    break;
                case R.id.btn_1://微信登录
                    startActivity(new Intent(context, WxLoginActivity.class));
                    break;
                case R.id.btn_2://短信登录
                    startActivity(new Intent(context, ShortMessageLoginActivity.class));
                    break;
                case R.id.btn_3://一键登录
                    // loadingDialog2 is created in initBottomLayout, the same method that wires
                    // btn_3 to this listener.
                    loadingDialog2.startOneKeyLogin();
                    break;
            }
        }
    };

    // 根据上次保存的账号密码自动登录
    public void autoLogin() {
        // Auto-login needs all three values: the login_state flag plus saved account_user and
        // account_pwd. If any one is missing, the method does nothing.
        boolean loginState = prefs.getBoolean("login_state", false);
        String username = prefs.getString("account_user", null);
        String password = prefs.getString("account_pwd", null);
        if (loginState && username != null && password != null) {
            try {
                // 记录自动登录标识
                PrefsStore.PrefsEditor editor = prefs.edit();
                editor.putString("autologin", "1");
                editor.apply();
                // account_pwd was written by loginWithPassword using CipherUtil.encrypt with this
                // same key. Decrypting recovers the plain text, which loginWithPassword then
                // hashes again before sending.
                String newpwd = CipherUtil.decrypt(password, "abc@2014");
                loginWithPassword(username, newpwd);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs whether or not the block above threw. The thread only posts message 2, so the
            // relaunch happens on the main thread independently of the login response.
            new Thread(() -> {
                restartSelf();
            }).start();
        }
    }

    private void restartSelf() {
        // 通过Handler将消息发送到主线程来执行重启操作
        handler.sendEmptyMessage(2);
    }

    // 轮询等待微信授权码，拿到后请求accessToken
    public Runnable pollWxCodeTask = new Runnable() {
        @Override
        public void run() {
            // Re-posts itself every 500 ms while the code is empty. Once a code is present it
            // calls fetchWxAccessToken and does not re-post.
            if (TextUtils.isEmpty(wxAuthCode)) {
                handler.postDelayed(this, 500);
            } else {
                fetchWxAccessToken();
            }
        }
    };

    /**
     * 请求微信授权服务码，获取accessToken
     */
    public final void fetchWxAccessToken() {
        // Exchanges the authorization code for an access token at WeChat's OAuth endpoint. appId,
        // refreshToken and wxAuthCode come from BaseApiActivity, and the response supplies
        // access_token, openid and unionid.
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + appId + "&secret=" + refreshToken + "&code=" + wxAuthCode + "&grant_type=authorization_code";
        VolleyHttpUtil.sendGetRequest(context, className, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                if (result != null) {
                    try {
                        JSONObject param = new JSONObject(result);
                        // getString throws JSONException if any of the three keys is absent. An
                        // error response without them ends the chain here with only a stack trace.
                        String accessToken = param.getString("access_token");
                        String openid = param.getString("openid");
                        openId6 = openid;
                        unionId = param.getString("unionid");
                        //保存unionId
                        SettingsManager.getInstance().saveUnionId(context, unionId);
                        PrefsStore.PrefsEditor editor = prefs.edit();
                        editor.putString("WX_unionid", unionId);
                        editor.apply();
                        // The user-info request is posted rather than called directly, so it
                        // starts after this listener has returned.
                        handler.post(() -> {
                            fetchWxUserInfo(accessToken, openId6);
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AppLog.info("返回字符串为空",url);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
    }

    /**
     * 获取微信用户信息
     */
    public final void fetchWxUserInfo(String accessToken, String openid) {
        String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + accessToken + "&openid=" + openid;
        VolleyHttpUtil.sendGetRequest(context, className, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                if (result != null) {
                    try {
                        JSONObject param = new JSONObject(result);
                        // Both keys are read with getString, so a missing headimgurl or nickname
                        // throws and the bind never happens.
                        headImageUrl = param.getString("headimgurl");
                        nickName = param.getString("nickname");
                        SettingsManager.getInstance().saveWxUserInfo(context, openid, nickName, headImageUrl);
                        handler.post(() -> {
                            bindOpenId(openid);
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else{
                    AppLog.info("返回字符串为空",url);
                }
            }

            // Forwards the collected WeChat identity to bindThirdParty, with the static
            // wxLoginType as the source.
            private void bindOpenId(String openid) {
                bindThirdParty(wxLoginType, openid, unionId, headImageUrl, nickName);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
    }

    // 绑定第三方登录
    public final void bindThirdParty(String sourcetype, final String openId, final String unionId,
                      final String headimage, final String nickname) {
        // The progress dialog opened here is closed in both the success and the error callback.
        showDialogWithMessage("页面加载中，请稍候..", true);
        // User params are created first and the specific keys are put afterwards, so for any
        // duplicate key the value set here wins.
        HashMap<String, String> params = ApiParams.createUserParams(this);
        params.put("market", App.channelName);
        params.put("source", sourcetype);
        params.put("openid", openId);
        params.put("unionid", unionId);
        params.put("headimage", headimage);
        // Base64 with NO_WRAP over the UTF-8 bytes turns any nickname into a single ASCII line.
        // For example, "Li" becomes "TGk=".
        params.put("nickname", Base64.encodeToString(nickname.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        params.put("from","androidapp");
        params.put("", NetworkUtils2.getDeviceId());
        params.put("weixin_version",String.valueOf(wxApi.getWXAppSupportAPI()));
        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl
                + "/bindThird/thirdauth", "", params, response -> {
            dismissDialogs();
            try {
                JSONObject object = new JSONObject(response);
                String errmsg = object.optString("errmsg");
                // The checks run in order. errcode "-1" hands the identity to BindingWxActivity
                // for a result; an empty errmsg otherwise counts as success; errcode 40002 shows
                // errmsg. Any other failure produces no feedback.
                if ("-1".equals(object.optString("errcode"))) {
                    Intent intent = new Intent(context,BindingWxActivity.class);
                    intent.putExtra("openid",openId);
                    intent.putExtra("unionid",unionId);
                    intent.putExtra("headimgurl",headimage);
                    intent.putExtra("nick",nickname);
                    startActivityForResult(intent,0);
                } else if ("".equals(errmsg)) {
                    Gson gson = new Gson();
                    // The whole response is parsed as the Account. Prefs then record login_state,
                    // the weixinlogin flag, the source, both ids and the session id before home
                    // courses are loaded.
                    Account info = gson.fromJson(object.toString(), Account.class);
                    App.saveAccount(context, info);
                    PrefsStore.PrefsEditor editor = prefs.edit();
                    editor.putBoolean("login_state", true);
                    editor.putBoolean("weixinlogin", true);
                    editor.putString("account_user", info.getUsername());
                    editor.putString("source", sourcetype);
                    editor.putString("openid", openId);
                    editor.putString("unionid", unionId);
                    editor.putBoolean("is_checked", true);
                    editor.putString("sessionid", info.getSessionid());
                    editor.apply();
                    ShortMessageLoginActivity.loadHomeCourses(context, messageHandler);
                } else if (object.optInt("errcode") == 40002) {
                    CustomToast.makeToast(context, errmsg, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            dismissDialogs();
        });
    }

    /**
     * 加载广告配置，控制是否显示试用登录
     */
    public final void loadOpenBanner() {
        // Trial login stays hidden unless this call returns errcode 0 with isShowTryLogin "1".
        // Only then is App.isFirstLaunch set and message 1 sent to show tryView.
        HashMap<String, String> params = new HashMap<>(16);
        params.put("type", "openBanner");
        params.put("market", App.channelName);
        showLoading(false);
        VolleyHttpUtil.sendPostRequest(context, className,
                App.baseUrl + "/userInfo/getAdList", "", params, response -> {
                    dismissDialogs();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.optInt("errcode") == 0) {
                            if ("1".equals(jsonObject.optString("isShowTryLogin"))) {
                                App.isFirstLaunch = true;
                                handler.sendEmptyMessage(1);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> dismissDialogs());
    }

    // 拉取用户信息
    public void loadUserInfo() {
        // Relies on account already holding the sessionid and uid from the login response that
        // just succeeded.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionid", account.getSessionid());
        params.put("uid", account.getUid());
        params.put("market", App.channelName);
        params.put("appId", appId);
        VolleyHttpUtil.sendPostRequest(context, className,
                App.baseUrl + "/userInfo/findUserInfo", "【个人资料】获取个人资料",
                params, response -> {
            try {
                JSONObject jo = new JSONObject(response);
                if (jo.optInt("errcode") == 0) {
                    JSONObject userInfo = jo.optJSONObject("userInfo");
                    String nickname = userInfo.optString("nickName");
                    String sex = userInfo.optString("sex");
                    String icon = userInfo.optString("icon");
                    String level = userInfo.optString("level", "");
                    String validay = userInfo.optString("validay", "");
                    String address = userInfo.optString("address", "");
                    String newAddress = userInfo.optString("newAddress", "");
                    // An empty nickname falls back to the last six characters of the saved uid, or
                    // to the whole uid when it has six or fewer. For example, uid "1002345678"
                    // gives "345678" and uid "4321" stays "4321".
                    if (TextUtils.isEmpty(nickname)) {
                        if (App.loadAccount(context).getUid().length() > 6) {
                            nickname = "" + App.loadAccount(context).getUid().substring(App.loadAccount(context).getUid().length() - 6);
                        } else {
                            nickname = "" + App.loadAccount(context).getUid();
                        }
                    }
                    account.setNickname(nickname);
                    account.setSex(sex);
                    account.setIcon(icon);
                    account.setLevel(level);
                    account.setValiday(validay);
                    account.setAddress(address);
                    account.setNewAddress(newAddress);
                    String cardType = userInfo.optString("cardType", "");
                    account.setCardType(cardType);
                    // Saves the merged account, then starts loading home courses with
                    // messageHandler.
                    App.saveAccount(context, account);
                    ShortMessageLoginActivity.loadHomeCourses(context, messageHandler);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            dismissDialogs();
            showToast(R.string.network_error);
        });
    }

    // 账号密码登录
    public final void loginWithPassword(String username,final String pwd) {
        // The password goes into the request only as Md5Util.md5(pwd). createUserParams is merged
        // last, so on a duplicate key its value overrides the ones set here.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("market", App.channelName);
        params.put("user", username);
        params.put("pwd", Md5Util.md5(pwd));
        params.put("type", "1");
        params.put("from", "androidapp");
        params.putAll(ApiParams.createUserParams(this));
        showLoading(false);
        VolleyHttpUtil.sendPostRequest(context, className,
                App.baseUrl + "/userInfo/applogin", "",
                params, response -> {
            dismissDialogs();
            try {
                JSONObject jsonObject = new JSONObject(response);
                // getInt throws when errcode is missing. That lands in the catch, which shows
                // nothing, although the dialog was already dismissed above.
                int code = jsonObject.getInt("errcode");
                jsonObject.optInt("");
                if (code == 0) {
                    Gson gson = new Gson();
                    account = gson.fromJson(jsonObject.toString(),
                            Account.class);
                    App.saveAccount(context, account);
                    // Closes the one-key login page, but only if the bottom layout created the
                    // helper.
                    if (loadingDialog2 != null){
                        loadingDialog2.quitLoginPageOnUiThread();
                    }
                    // isDebugBuild is the app-wide trial-login flag. A password login clears it
                    // and stores it as isTryLogin=false.
                    App.isDebugBuild = false;
                    // The encrypted passwordText saved as account_pwd is what autoLogin later
                    // decrypts, and the raw response is kept under app_account.
                    prefs.edit()
                            .putBoolean("login_state", true)
                            .putBoolean("isTryLogin",
                                    App.isDebugBuild)
                            .putString("app_account",
                                    jsonObject.toString())
                            .putString("account_user",
                                    account.getUsername())
                            .putString("account_pwd",
                                    CipherUtil.encrypt(
                                            passwordText, "abc@2014"))
                            .putString("sessionid",
                                    account.getSessionid())
                            .apply();
                    // The profile fetch runs only after a successful login, since it needs the new
                    // sessionid and uid in account.
                    loadUserInfo();
                } else {
                    String errmsg = jsonObject.optString("errmsg");
                    CustomToast.makeToast(context, errmsg, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            // A network failure dismisses the dialog and shows the generic network error string.
            dismissDialogs();
            showToast(R.string.network_error);
        });
    }

    // 更新登录按钮状态
    public final void updateLoginButtons() {
        // The real button shows only when the username is non-empty and the password has at least
        // 6 characters; otherwise a separate disabled view is shown. For example, "user"/"12345"
        // stays disabled and "user"/"123456" enables it.
        if (!(usernameEdit.getText().length() > 0 && passwordEdit.getText().length() >= 6)) {
            loginButton.setVisibility(View.GONE);
            loginDisabledView.setVisibility(View.VISIBLE);
        } else {
            loginButton.setVisibility(View.VISIBLE);
            loginDisabledView.setVisibility(View.GONE);
        }
    }

    // 设备ID登录
    public final void loginWithUuid() {
        // Logs in with only the device identifier and the user params, with no credentials. No
        // loading dialog is shown here, yet dismissDialogs runs on both outcomes.
        HashMap<String, String> params = new HashMap<String, String>(16);
        params.put("", NetworkUtils2.getDeviceId());
        params.put("market", App.channelName);
        params.putAll(ApiParams.createUserParams(this));
        VolleyHttpUtil.sendPostRequest(context, className,
                App.baseUrl + "/userInfo/uuidlogin", "", params, response -> {
                    dismissDialogs();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.getInt("errcode");
                        if (code == 0) {
                            Gson gson = new Gson();
                            account = gson.fromJson(jsonObject.toString(), Account.class);

                            // 保存测试登录标识
                            App.isDebugBuild = true;// 区分正常登录和测试登录
                            App.saveAccount(context, account);
                            PrefsStore.PrefsEditor editor = prefs.edit();
                            editor.putBoolean("login_state", true);
                            editor.putString("app_account",
                                    jsonObject.toString());
                            editor.putString("sessionid",
                                    account.getSessionid());
                            editor.putString("uid",
                                    account.getUid());
                            editor.putBoolean(
                                    "",
                                    App.isDebugBuild);
                            editor.apply();
                            ShortMessageLoginActivity.loadHomeCourses(context, messageHandler);
                        } else {
                            String errmsg = jsonObject.optString("errmsg");
                            CustomToast.makeToast(context, errmsg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }, error -> {
                    dismissDialogs();
                    showToast(R.string.network_error);
                }
        );
    }

    /**
     * 监听输入用户名地方
     */
    public TextWatcher usernameWatcher = new TextWatcher() {
        // Holds the text from onTextChanged, which a TextWatcher always receives before
        // afterTextChanged, so it is already set when afterTextChanged reads it.
        public CharSequence lastText;

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            lastText = s;
            // The clear button is hidden here when the field empties and shown in afterTextChanged
            // when the field has text.
            if (s == null || s.length() == 0) {
                clearUsernameView.setVisibility(View.GONE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (lastText.length() > 0) {
                clearUsernameView.setVisibility(View.VISIBLE);
            }
            // Every edit refreshes usernameText and the button state, including the setText calls
            // made in initViews.
            usernameText = usernameEdit.getText().toString();
            updateLoginButtons();
        }
    };

    /**
     * 监听输入密码地方
     */
    public TextWatcher passwordWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // The password clear button is visible exactly while the field has any text.
            if (s.length() > 0) {
                clearPwdView.setVisibility(View.VISIBLE);
            } else {
                clearPwdView.setVisibility(View.GONE);
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // passwordText is what the login click sends and what gets encrypted for auto-login.
            passwordText = passwordEdit.getText().toString();
            updateLoginButtons();
        }
    };

    // 初始化控件
    public final void initViews() {
        wxLoginView = findViewById(R.id.wxlogin_iv);
        backView = findViewById(R.id.gobcak_iv);
        centerLayout = findViewById(R.id.center_view);
        agreeCheckBox = findViewById(R.id.bottom_check);
        // When WxFunctionUtil reports the WeChat feature as blocked, the WeChat icon is hidden and
        // the back icon switches to the dark variant.
        if (WxFunctionUtil.isFunctionBlockedUnless(0, false)) {
            wxLoginView.setVisibility(View.GONE);
            backView.setImageResource(R.mipmap.toback_black);
        }
        forgetPwdView = findViewById(R.id.forgetpwd_tv);
        loginMessageView = findViewById(R.id.loginmessage_tv);
        clearPwdView = findViewById(R.id.clearpwd_iv);
        clearUsernameView = findViewById(R.id.clearusername_iv);
        usernameEdit = findViewById(R.id.enterusername_et);
        passwordEdit = findViewById(R.id.enterpwd_et);
        showPwdView = findViewById(R.id.showpwd_iv);
        hidePwdView = findViewById(R.id.closepwd_iv);
        loginDisabledView = findViewById(R.id.loginno_btn);
        loginButton = findViewById(R.id.loginok_btn);
        tryView = findViewById(R.id.try_tv);
        // Every clickable view on the screen shares clickListener, which dispatches by id.
        tryView.setOnClickListener(clickListener);
        // 密码默认密文显示
        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        wxLoginView.setOnClickListener(clickListener);
        showPwdView.setOnClickListener(clickListener);
        hidePwdView.setOnClickListener(clickListener);
        clearUsernameView.setOnClickListener(clickListener);
        loginButton.setOnClickListener(clickListener);
        clearPwdView.setOnClickListener(clickListener);
        forgetPwdView.setOnClickListener(clickListener);
        usernameEdit.addTextChangedListener(usernameWatcher);
        passwordEdit.addTextChangedListener(passwordWatcher);
        userAgreementView = findViewById(R.id.userpt_tv);
        TextView passwordLoginView = findViewById(R.id.passwordlogin_tv);
        TextView centerUserRptView = findViewById(R.id.user_rpt_tv);
        passwordLoginView.setOnClickListener(clickListener);
        View bottomLayout = findViewById(R.id.bottom_layout);
        // The bottom layout is optional. When present, initBottomLayout swaps in the center
        // checkbox and shows the other login buttons.
        if (bottomLayout != null) {
            initBottomLayout(passwordLoginView, centerUserRptView, bottomLayout);
        }
        //设置《用户协议》和《隐私政策》的点击文本
        String str = "登录代表同意示例学堂《用户协议》和《隐私政策》";
        // Each index is one before its title, so the span includes the opening bracket. In this
        // 23-character string startIndex is 10 and lastIntex is 17. A length of 6 covers the
        // bracket, four characters and the closing bracket, giving ranges 10..16 and 17..23.
        int startIndex = str.indexOf("用户协议") - 1;
        int lastIntex = str.indexOf("隐私政策") - 1;
        SpannableString spannableString = new SpannableString(str);
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ShortMessageLoginActivity.openUserAgreement(context);
            }
        };
        int len = 6;
        spannableString.setSpan(clickableSpan1, startIndex, startIndex + len, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ShortMessageLoginActivity.openPrivacyPolicy(context);
            }
        };

        int len2 = 6;
        spannableString.setSpan(clickableSpan2, lastIntex, lastIntex + len2, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        //设置中间部分字体颜色
        spannableString.setSpan(new UnderlineSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ContextCompat.getColor(context, R.color.theme_home_bar_text));
                ds.setUnderlineText(false);
            }
        }, startIndex, startIndex + len, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UnderlineSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.theme_home_bar_text));
                ds.setUnderlineText(false);
            }
        }, lastIntex, lastIntex + len2, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        userAgreementView.setText(spannableString);
        // Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpans.
        userAgreementView.setMovementMethod(LinkMovementMethod.getInstance());//绑定点击事件必须

        // The same SpannableString is reused for the center agreement text.
        centerUserRptView.setText(spannableString);
        centerUserRptView.setMovementMethod(LinkMovementMethod.getInstance());
        String username = prefs.getString("account_user", "");
        // A telephone extra of 13 or more characters is compacted by dropping the characters at
        // indices 3 and 8, so "138 1234 5678" becomes "13812345678". A shorter non-empty value is
        // ignored, and in that case the saved account_user is not used either.
        if (!TextUtils.isEmpty(telephone)) {
            if (telephone.length() >= 13) {
                String temp = telephone.substring(0,3) + telephone.substring(4,8) + telephone.substring(9,13);
                if (temp.length() == 11) {
                    usernameEdit.setText(temp);
                }
            }

        } else {
            usernameEdit.setText(username);
        }
        if (!TextUtils.isEmpty(shortMsgTel)) {
            usernameEdit.setText(shortMsgTel);
        }
        usernameEdit.setSelection(usernameEdit.length());
        // A username longer than 10 characters, such as an 11-digit phone number, moves focus
        // straight to the password field.
        if (usernameEdit.length() > 10) {
            passwordEdit.requestFocus();
        }
    }

    /**
     * 微信授权登录/一键登录/短信登录
     * @param passwordLoginView 密码登录
     * @param centerUserRptView 协议
     * @param bottomLayout 布局
     * @return 空字符串
     */
    public final String initBottomLayout(TextView passwordLoginView, TextView centerUserRptView, View bottomLayout) {
        // The one-key helper and the center checkbox are set only here, so after this call the
        // agreement checks read center_check instead of bottom_check.
        loadingDialog2 = new OneKeyLoginHelper(this);
        agreeCheckBox = findViewById(R.id.center_check);
        bottomLayout.setVisibility(View.VISIBLE);
        centerUserRptView.setVisibility(View.VISIBLE);
        centerLayout.setVisibility(View.VISIBLE);
        passwordLoginView.setVisibility(View.GONE);

        TextView authFlowView = bottomLayout.findViewById(R.id.btn_3);
        // btn_3's text is cleared and replaced by a top drawable.
        authFlowView.setText("");
        authFlowView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.auth_login, 0, 0);
        View wxLoginBtn = bottomLayout.findViewById(R.id.btn_1);
        if (WxFunctionUtil.isFunctionBlockedUnless(0, false)) {
            wxLoginBtn.setVisibility(View.GONE);
        }
        wxLoginBtn.setOnClickListener(clickListener);
        bottomLayout.findViewById(R.id.btn_2).setOnClickListener(clickListener);
        authFlowView.setOnClickListener(clickListener);
        // Always returns an empty string, and the caller in this class ignores it.
        return "";
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // Falls back to a fixed colour value when light status-bar mode cannot be set.
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 1426063360);
        }
    }

    @SuppressLint("MissingInflatedId")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_password_login_layout);

        // prefs and the two phone extras must be set before initViews, which reads the saved
        // username and both extras.
        prefs = new PrefsStore(context, null, 0);
        Intent intent = getIntent();
        telephone = intent.getStringExtra("telphone");
        shortMsgTel = intent.getStringExtra("ShortMsgTel");
        titleView = findViewById(R.id.id_tv_title);
        titleView.setText("");
        initViews();
        // Starts the ad-config request that may reveal trial login, then shows the agreement
        // dialog.
        loadOpenBanner();
        ShortMessageLoginActivity.showAgreementDialog(prefs,context);
    }

    // 在其他Activity重新回来时，关闭加载框
    @Override
    public void onResume() {
        super.onResume();
        // Closes any progress dialog left open when returning from another activity, such as
        // BindingWxActivity.
        dismissDialogs();
    }
}
