/*
 * Drives the account management screen: it shows the masked phone number, email and WeChat binding
 * state, opens the password, email and account-removal screens, and binds or unbinds a WeChat
 * account. Each onResume posts to the settings endpoint, copies the reply into the activity's
 * fields and redraws the rows through updateBindState. Binding runs as a chain. A click sends a
 * SendAuth request and starts authPoller, which waits for wxAuthCode. Then fetchAccessToken,
 * fetchWechatUserInfo and bindWechat each hand their results to the next step through the shared
 * fields and messageHandler. Unbinding goes through a bottom dialog to unbindWechat, and both
 * paths end by reloading the settings.
 */
package com.prisavan.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.bean.SetUpInfo;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import cn.talnono.R;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.content.ContextCompat;
import app.settings.SettingsManager;
import app.ui.CustomToast;
import app.util.ApiParams;
import app.util.AppLog;
import app.util.AppUtils;
import app.util.NetworkUtils2;
import app.util.PermissionUtil;
import app.util.VolleyHttpUtil;
import app.util.WxFunctionUtil;

/**
 * 账号管理
 */
public class AccountManageActivity extends BaseApiActivity implements View.OnClickListener {

    /**
     * Static so the API object created on the bind click is still reachable when bindWechat reads
     * the supported API level. In this class it is assigned only in the unbound bind-click branch,
     * and bindWechat dereferences it, so that branch must have run first.
     */
    public static IWXAPI wxApi2;
    //重置密码所需参数
    public String telNum;
    public ImageView wxBindIv;
    public TextView emailTv, telNumTv, wxBindNicknameTv;
    public Intent intent;
    public RelativeLayout modifyPwdRl, modifyTelNumRl, destroyAccountRl;
    /**
     * Filled step by step: openId2 and unionId from the token reply, headImage and nickName from
     * the user-info reply, and nickName and email again from loadSettingInfo. updateBindState
     * reads nickName and email from these fields, not from its parameters.
     */
    public String openId2, unionId, headImage, nickName, email;
    // 授权类型
    public static String authType;
    // 是否已绑定微信
    public boolean bind = false;
    // 微信授权是否已返回code
    public boolean codeReady = false;
    // 轻量轮询：每 500ms 检查一次 authCode
    public Runnable authPoller = new Runnable() {
        @Override
        public void run() {
            // Re-posts itself every 500 ms while wxAuthCode is empty. The first non-empty value
            // ends the loop, because this run does not re-post, so the token exchange starts once
            // per poll cycle.
            if (TextUtils.isEmpty(wxAuthCode)) {
                messageHandler.postDelayed(this, 500);
            } else {
                codeReady = true;
                fetchAccessToken();
            }
        }
    };


    /**
     * Last step of the bind chain: posts the WeChat identity with the account's uid and session.
     * On errcode 0 it flips the icon and the bind flag, then reloads settings so the nickname row
     * updates. Any other code only shows errmsg, as a short toast for 40003 and a long one for the
     * rest.
     */
    public final void bindWechat(String source, String openid, String unionid, String headImage, String name) {
        Map<String, String> map = new HashMap<String, String>();
        // The empty map above is replaced by the base user parameters, and the bind fields are
        // then added on top of them.
        map = ApiParams.createUserParams(this);
        map.put("source", source);
        map.put("openid", openid);
        map.put("unionid", unionid);
        map.put("headimage", headImage);
        map.put("uid", App.loadAccount(context).getUid());
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("appid", appId);
        // The nickname is sent as Base64 of its UTF-8 bytes with NO_WRAP, so non-ASCII names
        // survive form encoding and no line breaks enter the value. A null name would throw here.
        map.put("wx_nickname", Base64.encodeToString(name.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        map.put("from", "androidapp");
        map.put("ip", NetworkUtils2.getIpAddress());
        // Requires wxApi2 from the bind click. The level reported is that of the installed WeChat
        // app.
        map.put("weixin_version", String.valueOf(wxApi2.getWXAppSupportAPI()));

        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/bindThird/bindingWXnuser", "【登录_注册】绑定帮考账号_无短信验证", map, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // Closes the loading dialog opened by fetchAccessToken before any branch runs.
                dismissDialogs();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int errcode = jsonObject.optInt("errcode");
                    if (errcode == 0) {
                        getWxBindIv(AccountManageActivity.this).setImageDrawable(getResources().getDrawable(R.mipmap.wx_open));
                        CustomToast.makeToast(context, "绑定微信成功", Toast.LENGTH_LONG).show();
                        setBind(AccountManageActivity.this, true);
                        loadSettingInfo();
                    } else if (40003 == errcode) {
                        CustomToast.makeToast(context, jsonObject.optString("errmsg"), Toast.LENGTH_SHORT).show();
                    } else {
                        CustomToast.makeToast(context, jsonObject.optString("errmsg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged, so the user sees no toast.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissDialogs();
                showToast(R.string.network_error);
            }
        });
    }


    /**
     * Posts the unbind request with source "1", the same value authType carries for binding. On
     * errcode 0 it resets the icon and the bind flag and reloads settings. Any other code shows a
     * fixed failure toast.
     */
    public final void unbindWechat() {
        final Map<String, String> map = new HashMap<>();
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("uid", App.loadAccount(context).getUid());
        map.put("appId", appId);
        map.put("source", "1");
        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/setting/unBinding", "【设置】设置界面解绑第三方", map, new Response.Listener<String>() {
            @Override
            public void onResponse(String object) {
                try {
                    JSONObject jsonObject = new JSONObject(object);
                    int k = jsonObject.optInt("errcode");
                    if (k == 0) {
                        CustomToast.makeToast(context, "微信绑定解除成功", Toast.LENGTH_LONG).show();
                        getWxBindIv(AccountManageActivity.this).setImageDrawable(getResources().getDrawable(R.mipmap.wx_close));
                        setBind(AccountManageActivity.this, false);
                        loadSettingInfo();
                    } else {
                        CustomToast.makeToast(context, "微信绑定解除失败", Toast.LENGTH_LONG).show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissDialogs();
                showToast(R.string.network_error);
            }
        });
    }


    /**
     * Fetches phone, bind state, nickname and email. Only an errcode of 0 touches the fields and
     * redraws; any other code leaves the screen as it was. It is called from onResume and after
     * each successful bind or unbind, so the rows follow the server.
     */
    public void loadSettingInfo() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("uid", App.loadAccount(context).getUid());
        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/setting/getSettingInfo", "【设置】获取设置界面手机号", map, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int error = jsonObject.optInt("errcode");
                    SetUpInfo setUpInfo;
                    if (error == 0) {
                        JSONObject object = jsonObject.optJSONObject("info");
                        // Gson maps the "info" object onto SetUpInfo. Its getters feed the fields,
                        // which updateBindState then reads, so the setters must run first.
                        setUpInfo = new Gson().fromJson(object.toString(), SetUpInfo.class);
                        setTelNum(AccountManageActivity.this, setUpInfo.getTelNum());
                        setBind(AccountManageActivity.this, setUpInfo.isIsBind());
                        setNickName(AccountManageActivity.this, setUpInfo.getNickName());
                        setEmail(AccountManageActivity.this, setUpInfo.getEmail());
                        updateBindState(getTelNum(AccountManageActivity.this), isBind(AccountManageActivity.this));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissDialogs();
                showToast(R.string.network_error);
            }
        });
    }


    /**
     * Second network step: reads headimgurl and nickname for the given token and openid into the
     * fields. It then queues bindWithUserInfo on messageHandler, which binds using authType and
     * the unionId stored by fetchAccessToken.
     */
    public final void fetchWechatUserInfo(String token, final String openId) {
        // 接口例: https://api.weixin.qq.com/sns/userinfo?access_token=ACCESS_TOKEN&openid=OPENID
        final String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + token + "&openid=" + openId;
        VolleyHttpUtil.sendGetRequest(context, className, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        // getString throws when a key is absent. An error reply without these keys
                        // therefore lands in the catch and ends the flow with an
                        // authorization-failed toast.
                        setHeadImage(AccountManageActivity.this, obj.getString("headimgurl"));
                        setNickName(AccountManageActivity.this, obj.getString("nickname"));
                        messageHandler.post(() -> bindWithUserInfo(openId));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dismissDialogs();
                        CustomToast.makeToast(context, "微信授权失败", Toast.LENGTH_LONG).show();
                    }

                } else {
                    // An empty reply is only logged, and the chain stops here without a toast.
                    AppLog.info("返回字符串为空", "https://api.weixin.qq.com/sns/userinfo");
                }
            }

            private void bindWithUserInfo(String openId) {
                bindWechatFor(AccountManageActivity.this, authType, openId,
                        getUnionId(AccountManageActivity.this),
                        getHeadImage(AccountManageActivity.this),
                        getNickName(AccountManageActivity.this));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialogs();
                showToast(R.string.network_error);
            }
        });
        // Runs as soon as the request is queued, not when it answers, so the pending flag is
        // cleared while the user-info reply may still be outstanding.
        wxAuthPending = false;
    }

    /**
     * Redraws the rows from the given phone number and bind flag, plus the nickName and email
     * fields. When App.isDebugBuild is true, nothing on screen is changed.
     */
    public final void updateBindState(String telNum, boolean bind) {
        if (!App.isDebugBuild) {
            telNumTv.setText(AppUtils.maskPhone(telNum, 4));
            if (bind) {//微信是否绑定，然后显示微信账号
                wxBindNicknameTv.setText("微信号" + "(" + nickName + ")");
                wxBindIv.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.wx_open));
            } else {
                wxBindNicknameTv.setText("微信号");
                wxBindIv.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.wx_close));
            }

            if (email != null && !email.isEmpty() && email.length() > 5) {
                emailTv.setText(email);
                emailTv.setTextColor(getResources().getColor(R.color.g2e2e2e));
            } else {
                emailTv.setText("未绑定");
                emailTv.setTextColor(getResources().getColor(R.color.g888888));
            }
        }


    }

    /**
     * Binds the views and click targets. onClick tells the targets apart by view id.
     */
    public final void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this::onBackClick);
        emailTv = findViewById(R.id.id_is_has_email);
        findViewById(R.id.id_change_email).setOnClickListener(this);
        modifyTelNumRl = findViewById(R.id.modify_telnum_rl);
        telNumTv = findViewById(R.id.telphone_num_tv);
        modifyPwdRl = findViewById(R.id.modify_pwd_rl);
        wxBindNicknameTv = findViewById(R.id.wx_bind_nickname_tv);
        wxBindIv = findViewById(R.id.wx_bind_iv);
        destroyAccountRl = findViewById(R.id.destroyAccount_rl);
        wxBindIv.setOnClickListener(this);
        telNumTv.setOnClickListener(this);
        modifyPwdRl.setOnClickListener(this);
        modifyTelNumRl.setOnClickListener(this);
        destroyAccountRl.setOnClickListener(this);
        // 微信功能被屏蔽时隐藏微信绑定
        if (WxFunctionUtil.isFunctionBlockedUnless(0, false)) {
            findViewById(R.id.wx_bind_rl).setVisibility(View.GONE);
            findViewById(R.id.wx_bind_line_view).setVisibility(View.GONE);
        }
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * First network step after the poller sees a code: exchanges wxAuthCode for an access token
     * and stores openid and unionid. It saves the unionid through SettingsManager, then queues
     * requestUserInfo on messageHandler.
     */
    public final void fetchAccessToken() {
        // The loading dialog stays up until bindWechat or an error path calls dismissDialogs.
        showLoading(false);
        // WeChat token endpoint
        final String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + appId + "&secret=" + refreshToken + "&code=" + wxAuthCode + "&grant_type=authorization_code";
        VolleyHttpUtil.sendGetRequest(context, className, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        String token = obj.getString("access_token");
                        // openid and unionid must both be in the reply. A missing one throws
                        // JSONException and shows the failure toast.
                        setOpenId(AccountManageActivity.this, obj.getString("openid"));
                        setUnionId(AccountManageActivity.this, obj.getString("unionid"));
                        SettingsManager.getInstance().saveUnionId(context, getUnionId(AccountManageActivity.this));
                        // The next request is posted to the handler rather than called inline, so
                        // it starts after this callback returns.
                        messageHandler.post(() -> requestUserInfo(token));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dismissDialogs();
                        CustomToast.makeToast(context, "微信授权失败", Toast.LENGTH_LONG).show();
                    }

                } else {
                    AppLog.info("返回字符串为空", "https://api.weixin.qq.com/sns/oauth2/access_token");
                }
            }

            private void requestUserInfo(String token) {
                fetchWechatUserInfoFor(AccountManageActivity.this, token, getOpenId(AccountManageActivity.this));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialogs();
                showToast(R.string.network_error);
            }
        });
    }

    /**
     * 底部弹窗 - 取消绑定
     */
    public final void showUnbindDialog() {
        // Bottom sheet: the window is pinned to the bottom, its background and padding are
        // cleared, and its width matches the parent so the layout spans edge to edge.
        final Dialog dialog = new Dialog(this, R.style.dialog_style);
        View view = LayoutInflater.from(this).inflate(R.layout.act_unbind_wechat_dialog, null);
        Window win = dialog.getWindow();
        win.setGravity(Gravity.BOTTOM);
        // Must come before setContentView at the end, because Android rejects window features once
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        win.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        win.getDecorView().setPadding(0, 0, 0, 0); //设置边距为0
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);

        TextView tvDialPhone = view.findViewById(R.id.dial_phone_tv);
        TextView cancelTv = view.findViewById(R.id.cancel_tv);

        // 解绑
        tvDialPhone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unbinding starts before the dialog closes. Its result arrives later through
                // unbindWechat's callbacks.
                unbindWechatFor(AccountManageActivity.this);
                dialog.dismiss();
            }
        });

        // 取消
        cancelTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // Falls back to a fixed status bar colour when light mode cannot be applied.
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 1426063360);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.destroyAccount_rl:
                intent = new Intent(this, DestroyAccountActivity.class);
                startActivity(intent);
                break;
            case R.id.modify_pwd_rl:
                intent = new Intent(this, ModifyPassWordActivity.class);
                // Passes the phone number stored by loadSettingInfo. It is null until the first
                // successful settings reply sets it.
                intent.putExtra("phoneNumber", telNum);
                startActivity(intent);
                break;
            case R.id.wx_bind_iv:
                // The bind field decides between starting authorization and offering the unbind
                // dialog.
                if (!bind) {
                    //微信授权
                    wxApi2 = WXAPIFactory.createWXAPI(context, appId, true);
                    wxApi2.registerApp(appId);
                    if (wxApi2.isWXAppInstalled()) {
                        authType = "1";// 绑定
                        // The flags are reset and wxAuthCode is emptied before the request, so the
                        // poller cannot act on a code left from an earlier attempt.
                        wxAuthPending = true;
                        codeReady = false;
                        // 重置授权码
                        wxAuthCode = "";
                        SendAuth.Req req = new SendAuth.Req();
                        req.scope = "snsapi_userinfo";
                        req.state = "wechat_sdk_demo";
                        wxApi2.sendReq(req);
                        // 启动轻量轮询，直到收到 authCode
                        messageHandler.removeCallbacks(authPoller);
                        messageHandler.post(authPoller);
                    } else {
                        CustomToast.makeToast(context, "您的设备未安装微信，\n建议安装微信后再操作", Toast.LENGTH_LONG).show();
                    }

                } else {
                    showUnbindDialog();
                }
                break;
            case R.id.id_change_email:
                // 邮箱
                intent = new Intent(this, SetEmailActivity.class);
                // 邮箱
                if (!emailTv.getText().toString().trim().isEmpty() && !emailTv.getText().toString().trim().equals("未绑定")) {
                    intent.putExtra("email", emailTv.getText().toString().trim());
                }
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accout_manage);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume refreshes the rows after returning from the email, password or
        // account-removal screens.
        loadSettingInfo();
    }

    /**
     * Static accessors read and write the instance fields of the passed activity. The callbacks
     * above call them with AccountManageActivity.this.
     */
    public static String getHeadImage(AccountManageActivity accountManageActivity) {
        return accountManageActivity.headImage;
    }

    public static boolean isBind(AccountManageActivity accountManageActivity) {
        return accountManageActivity.bind;
    }

    public static String getNickName(AccountManageActivity accountManageActivity) {
        return accountManageActivity.nickName;
    }

    public static String getOpenId(AccountManageActivity accountManageActivity) {
        return accountManageActivity.openId2;
    }

    public static String getTelNum(AccountManageActivity accountManageActivity) {
        return accountManageActivity.telNum;
    }

    public static String getUnionId(AccountManageActivity accountManageActivity) {
        return accountManageActivity.unionId;
    }

    public static ImageView getWxBindIv(AccountManageActivity accountManageActivity) {
        return accountManageActivity.wxBindIv;
    }

    public static void setEmail(AccountManageActivity accountManageActivity, String value) {
        accountManageActivity.email = value;
    }

    public static void setHeadImage(AccountManageActivity accountManageActivity, String value) {
        accountManageActivity.headImage = value;
    }

    public static void setBind(AccountManageActivity accountManageActivity, boolean value) {
        accountManageActivity.bind = value;
    }

    public static void setNickName(AccountManageActivity accountManageActivity, String value) {
        accountManageActivity.nickName = value;
    }

    public static void setOpenId(AccountManageActivity accountManageActivity, String value) {
        accountManageActivity.openId2 = value;
    }

    public static void setTelNum(AccountManageActivity accountManageActivity, String value) {
        accountManageActivity.telNum = value;
    }

    public static void setUnionId(AccountManageActivity accountManageActivity, String value) {
        accountManageActivity.unionId = value;
    }

    /**
     * Static wrappers forward to the instance methods of the given activity. bindWechatFor,
     * unbindWechatFor and fetchWechatUserInfoFor are called from the bind and unbind chains above.
     */
    public static void bindWechatFor(AccountManageActivity accountManageActivity, String source, String openid, String unionid, String headImage, String name) {
        accountManageActivity.bindWechat(source, openid, unionid, headImage, name);
    }

    public static void unbindWechatFor(AccountManageActivity accountManageActivity) {
        accountManageActivity.unbindWechat();
    }

    public static void fetchWechatUserInfoFor(AccountManageActivity accountManageActivity, String token, String openId) {
        accountManageActivity.fetchWechatUserInfo(token, openId);
    }

    public static void updateBindStateFor(AccountManageActivity accountManageActivity, String telNum, boolean bind) {
        accountManageActivity.updateBindState(telNum, bind);
    }

    public static void fetchAccessTokenFor(AccountManageActivity accountManageActivity) {
        accountManageActivity.fetchAccessToken();
    }
}
