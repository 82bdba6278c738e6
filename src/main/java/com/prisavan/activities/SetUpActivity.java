/*
 * Runs the signed-in user's settings screen: it shows the phone number, bound email, WeChat
 * binding, cache size, video definition, practice-question count and question order, and opens the
 * account, agreement, feedback and password screens. onCreate opens a per-user preference store
 * and wires every row to onClick. onResume reloads the server settings through loadSettingInfo,
 * which fills the fields that refreshDisplay and onClick read. WeChat binding is a chain: a tap
 * sends an SDK auth request and starts wxAuthPoller, then requestWxAccessToken, fetchWxUserInfo
 * and bindWechatAccount run in that order through the shared fields openId4, unionId, headImageUrl
 * and nickName. Logout, unbinding and question-count changes are single server POSTs whose success
 * handlers update local state.
 */
package com.prisavan.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cn.talnono.R;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.bean.SetQuestionNumberData;
import com.prisavan.bean.SetUpInfo;
import com.prisavan.loginandregister.ChooseLoginModeActivity;
import com.prisavan.loginandregister.ShortMessageLoginActivity;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.QuestionNumberAdapter2;
import app.settings.SettingsManager;
import app.util.ApiParams;
import app.util.AppLog;
import app.util.AppUtils;
import app.util.CacheManager;
import app.util.NetworkUtils2;
import app.util.PermissionUtil;
import app.util.PrefsStore;
import app.util.VolleyHttpUtil;
import app.util.WxFunctionUtil;
import app.ui.CustomToast;

/**
 * Depends on members it inherits from BaseApiActivity (context, className, appId, wxAuthCode,
 * wxAuthPending, messageHandler, showLoading, dismissDialogs, showToast). Every network call goes
 * through VolleyHttpUtil and is answered in a Listener/ErrorListener pair.
 */
public class SetUpActivity extends BaseApiActivity implements OnClickListener {
    private TextView wxNicknameTv, versionTv, cacheSizeTv;
    private String telNum,nickName,email;
    private ImageView wxBindIv;
    private String headImageUrl;
    private String openId4;
    private String unionId;
    private TextView phoneNumTv, definitionTv;
    private RelativeLayout modifyPwdRl, destroyAccountRl, feedbackRl, iUtils, modifyTelRl, clearCacheRl, definitionRl;
    private TextView logoutTv;
    /**
     * Static, so it outlives this instance. It is created only when a bind tap starts
     * authorization, and bindWechatAccount reads its getWXAppSupportAPI value, so that method must
     * not run before a bind tap has set it.
     */
    public static IWXAPI wxApi8;
    /**
     * Set to "1" before each auth request and passed through the chain as the source parameter of
     * the bind request, the same value unbindWechat sends.
     */
    private static String wxSource;
    /**
     * Cleared when a new auth request is sent and set by wxAuthPoller once a code arrives.
     */
    private boolean wxAuthPending2 = false; // Separate flag to avoid conflicts
    /**
     * Chooses what a tap on the WeChat icon does: false starts binding, true opens the unbind
     * dialog. It is refreshed from the server in loadSettingInfo and flipped by the bind and
     * unbind success handlers.
     */
    private boolean isBinded = false;
    private TextView questionNumTv, protocolTv;
    private RelativeLayout questionModeRl;
    private TextView emailTv;
    /**
     * defaultPrefs is the store opened with a null name and holds login flags that requestLogout
     * clears. prefs is keyed "user_" plus the uid, so the question order saved here belongs to one
     * account.
     */
    private PrefsStore defaultPrefs,prefs;

    /**
     * "0" means smart practice and "1" means sequential, as the brush-type dialog comment states.
     * Any other value leaves the label empty and highlights neither option.
     */
    String questionOrder;
    private TextView brushTypeTv;
    private Intent pendingIntent;

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // If the light status-bar mode cannot be applied, it falls back to a translucent black
        // bar; 0x55 alpha is about one third opacity.
        if (!PermissionUtil.setStatusBarLightMode(this,true)) {
            PermissionUtil.setStatusBarColor(this,0x55000000);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_up_activity_layout);
        // Must run before initViews, which reads "isorder" from this store. The uid comes from the
        // account loaded at this moment.
        prefs = new PrefsStore(context,"user_"+App.loadAccount(context).getUid(), 0);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs every time the screen returns to the foreground, so changes made in the email,
        // account or password screens show up after the user comes back.
        loadSettingInfo();
    }

    private void initViews() {
        // Built here rather than in onCreate, but before anything else reads it.
        defaultPrefs = new PrefsStore(context, null, 0);
        logoutTv = findViewById(R.id.loginout_rl);
        logoutTv.setOnClickListener(this);
        definitionRl = findViewById(R.id.definition_rl);
        definitionRl.setOnClickListener(this);
        emailTv = findViewById(R.id.id_is_has_email);
        findViewById(R.id.id_change_email).setOnClickListener(this);
        definitionTv = findViewById(R.id.definition_tv);
        modifyTelRl = findViewById(R.id.modify_telnum_rl);
        phoneNumTv = findViewById(R.id.telphone_num_tv);
        clearCacheRl = findViewById(R.id.rl_clearcache);
        clearCacheRl.setOnClickListener(this);
        feedbackRl = findViewById(R.id.feedbook_rl);
        destroyAccountRl = findViewById(R.id.destroyAccount_rl);
        modifyPwdRl = findViewById(R.id.modify_pwd_rl);
        wxNicknameTv = findViewById(R.id.wx_bind_nickname_tv);
        wxBindIv = findViewById(R.id.wx_bind_iv);
        versionTv = findViewById(R.id.version_tv);
        iUtils = findViewById(R.id.id_question_number);
        questionNumTv = findViewById(R.id.id_question_num);
        questionModeRl = findViewById(R.id.id_question_mode);
        questionModeRl.setOnClickListener(this);

        versionTv.setText(getAppVersionName());
        // Hidden entry: taps are counted in versionClickCount, and HideActivity opens only after
        // the counter has reached 3.
        versionTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Trace: taps 1 to 3 raise the count from 0 to 3. Tap 4 finds 3 not below 3, opens
                // HideActivity and resets to 0, so every fourth tap opens it.
                if (versionClickCount<3) {
                    versionClickCount++;
                }else{
                    startActivity(new Intent(context,HideActivity.class));
                    versionClickCount = 0;
                }
            }
        });

        cacheSizeTv = findViewById(R.id.text_cache_size);

        wxBindIv.setOnClickListener(this);
        feedbackRl.setOnClickListener(this);
        phoneNumTv.setOnClickListener(this);
        destroyAccountRl.setOnClickListener(this);
        modifyPwdRl.setOnClickListener(this);
        modifyTelRl.setOnClickListener(this);
        iUtils.setOnClickListener(this);
        findViewById(R.id.rl_user_message).setOnClickListener(this);
        findViewById(R.id.rl_permissions).setOnClickListener(this);

        // Check if WeChat feature is blocked
        if (WxFunctionUtil.isFunctionBlockedUnless(0, false)) {
            // Hide WeChat binding row
            findViewById(R.id.wx_bind_rl).setVisibility(View.GONE);
            findViewById(R.id.wx_bind_line_view).setVisibility(View.GONE);
        }

        RelativeLayout pt_rl = findViewById(R.id.pt_rl);
        RelativeLayout user_rl = findViewById(R.id.user_rl);
        pt_rl.setOnClickListener(this);
        user_rl.setOnClickListener(this);
        RelativeLayout rl_user_tip = findViewById(R.id.rl_user_tip);
        RelativeLayout rl_sdk_tip = findViewById(R.id.rl_sdk_tip);
        rl_user_tip.setOnClickListener(this);
        rl_sdk_tip.setOnClickListener(this);
        protocolTv = findViewById(R.id.userpt_tv);
        brushTypeTv = findViewById(R.id.id_brush_type_txt);

        // Asynchronous; the count label is filled only when the response arrives, and until then
        // questionNumber keeps its initial "20".
        loadQuestionNumber();
        // The default "1111111" matches neither case, so an account that never chose an order sees
        // an empty label.
        questionOrder = prefs.getString("isorder", "1111111");
        switch (questionOrder) {
            case "0":
                brushTypeTv.setText("智能刷题");
                break;
            case "1":
                brushTypeTv.setText("顺序刷题");
                break;
            default:
                brushTypeTv.setText("");
                break;
        }

        try {
            // One string holds both links; the spans below split it by character offsets.
            SpannableString spannableString = new SpannableString("服务协议 | 隐私政策");

            // 定义字体颜色样式
            UnderlineSpan colorSpan1 = new UnderlineSpan() {

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(ContextCompat.getColor(context, R.color.theme_home_bar_text));
                    ds.setUnderlineText(false);
                }
            };
            UnderlineSpan colorSpan2 = new UnderlineSpan() {

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(ContextCompat.getColor(context, R.color.theme_home_bar_text));
                    ds.setUnderlineText(false);
                }
            };
            // 定义点击事件
            ClickableSpan clickableSpan1 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    {
                        ShortMessageLoginActivity.openUserAgreement(context);
                    }
                }
            };
            ClickableSpan clickableSpan2 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    ShortMessageLoginActivity.openPrivacyPolicy(context);
                }
            };


            // Offsets come from string lengths: "服务协议" is 4 chars and "服务协议 | " is 7, so the first
            // link covers [0,4) and the second [7,11). The " | " separator stays plain text, and
            // changing either label text needs these expressions to keep matching it.
            spannableString.setSpan(clickableSpan1, 0, "服务协议".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(clickableSpan2, "服务协议 | ".length(), "服务协议 | 隐私政策".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(colorSpan1, 0, "服务协议".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(colorSpan2, "服务协议 | ".length(), "服务协议 | 隐私政策".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            protocolTv.setText(spannableString);
            // ClickableSpan only receives taps when the TextView has LinkMovementMethod set;
            // without it the two links would be inert text.
            protocolTv.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Clearing the cache is the one action that does not require a network. Every other id is
        // handled only when NetworkUtils2 reports a connection; otherwise a network-error toast is
        // shown.
        if (v.getId()==R.id.rl_clearcache){
            showClearCacheDialog();
        }
        // Check network connectivity for the other actions
        else if(NetworkUtils2.isNetworkAvailable(SetUpActivity.this)){

            switch (v.getId()) {
                case R.id.user_rl:
                    startActivity(new Intent(context, RegistrationAgreementActivity.class).putExtra("isUserRpt", true));
                    break;
                case R.id.pt_rl:
                    startActivity(new Intent(context, RegistrationAgreementActivity.class).putExtra("isUserRpt", false));
                    break;
                case R.id.rl_permissions:
                    pendingIntent = new Intent(this, RightsManagementActivity.class);
                    startActivity(pendingIntent);
                    break;
                case R.id.rl_user_message:
                    pendingIntent = new Intent(this, AccountManageActivity.class);
                    startActivity(pendingIntent);
                    break;
                case R.id.rl_user_tip:
                    startActivity(new Intent(context, RegistrationAgreementActivity.class).putExtra("isUserRpt", false).putExtra("isUserTip", true));
                    break;
                case R.id.rl_sdk_tip:
                    startActivity(new Intent(context, RegistrationAgreementActivity.class).putExtra("isUserRpt", false).putExtra("isSDKTip", true));
                    break;
                case R.id.loginout_rl:
                    showLogoutDialog();
                    break;
                case R.id.definition_rl:
                    showDefinitionDialog();
                    break;
                case R.id.id_change_email:
                    pendingIntent = new Intent(this, SetEmailActivity.class);
                    // Passes the current address only when the label holds a real one. An empty
                    // label or the "未绑定" placeholder written by refreshDisplay sends no extra, so
                    // SetEmailActivity opens blank.
                    if (!emailTv.getText().toString().trim().isEmpty() && !emailTv.getText().toString().trim().equals("未绑定")){
                        pendingIntent.putExtra("email",emailTv.getText().toString().trim());
                    }
                    startActivity(pendingIntent);
                    break;

                case R.id.id_question_number:
                    showQuestionNumberDialog();
                    break;
                case R.id.id_question_mode:
                    showBrushTypeDialog();
                    break;
                case R.id.modify_pwd_rl:
                    pendingIntent = new Intent(this, ModifyPassWordActivity.class);
                    // telNum is filled by loadSettingInfo, so it is null if the settings response
                    // has not arrived yet.
                    pendingIntent.putExtra("phoneNumber",telNum);
                    startActivity(pendingIntent);
                    break;
                case R.id.destroyAccount_rl:
                    // Destroy account here
                    pendingIntent = new Intent(this,DestroyAccountActivity.class);
                    startActivity(pendingIntent);
                    break;
                case R.id.feedbook_rl:
                    pendingIntent = new Intent(this,LiveFeedbackActivity.class);
                    startActivity(pendingIntent);
                    break;
                case R.id.wx_bind_iv:

                    // An unbound account starts WeChat authorization. A bound one is asked to
                    // confirm unbinding instead.
                    if (!isBinded) {
                        wxApi8 = WXAPIFactory.createWXAPI(context, appId, true);
                        wxApi8.registerApp(appId);
                        if (!wxApi8.isWXAppInstalled()) {
                            CustomToast.makeToast(context, "您的设备未安装微信，\n建议安装微信后再操作", Toast.LENGTH_LONG).show();
                        } else {
                            // Both flags and the source are set before sendReq because the SDK
                            // callback can fill wxAuthCode at any later time.
                            wxSource = "1";
                            wxAuthPending = true;
                            wxAuthPending2 = false;
                            // Emptying the code first keeps a code left over from an earlier
                            // attempt from ending the poll at once and being exchanged again.
                            wxAuthCode = "";
                            SendAuth.Req req = new SendAuth.Req();
                            req.scope = "snsapi_userinfo";
                            req.state = "wechat_sdk_demo";
                            wxApi8.sendReq(req);
                            
                            // Start polling for the auth code delivered by the WeChat callback
                            messageHandler.removeCallbacks(wxAuthPoller);
                            // removeCallbacks on the line above runs first, so repeated taps leave
                            // only one polling loop running.
                            messageHandler.post(wxAuthPoller);
                        }
                    } else {
                        showUnbindWechatDialog();
                    }
                    break;
                default:
                    break;
            }

        }else {
            showToast(R.string.network_error);
        }
    }

    /**
     * Bottom sheet asking to confirm unbinding. Its confirm button, reused from a layout with a
     * dial_phone_tv id, calls unbindWechat and then closes the sheet.
     */
    private void showUnbindWechatDialog(){

        //先设置Dialog的style
        final Dialog dialog = new Dialog(SetUpActivity.this, R.style.dialog_style);

        View view = LayoutInflater.from(this).inflate(R.layout.act_unbind_wechat_dialog,null);

        // Anchors the window at the bottom with a transparent, unpadded decor view and full width,
        // so the inflated layout alone defines the visible sheet.
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        window.getDecorView().setBackgroundColor(android.graphics.Color.TRANSPARENT);
        window.getDecorView().setPadding(0,0,0,0);
        WindowManager.LayoutParams param=window.getAttributes();
        param.width= WindowManager.LayoutParams.MATCH_PARENT;
        param.height= WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(param);

        TextView dial_phone_tv = view.findViewById(R.id.dial_phone_tv);
        TextView cancel_tv = view.findViewById(R.id.cancel_tv);
        dial_phone_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                unbindWechat();
                dialog.dismiss();
            }
        });
        cancel_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Last step of the binding chain, called from fetchWxUserInfo with the ids and profile fetched
     * from WeChat. On success it switches the icon to the bound state and reloads the settings so
     * the nickname label updates.
     */
    private void bindWechatAccount(final String source, final String openId,
                               final String unionId, final String headImageUrl,
                               final String nickName) {

        Map<String, String> params = new HashMap<>();
        // Replaces the empty map with the common user parameters from ApiParams before adding the
        // bind-specific keys.
        params = ApiParams.createUserParams(this);
        params.put("source", source);
        params.put("openid", openId);
        params.put("unionid", unionId);
        params.put("headimage", headImageUrl);
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("appid", SetUpActivity.appId);

        // The nickname is sent as UTF-8 Base64 with NO_WRAP so no line breaks enter the form
        // value; for example "Ab" becomes "QWI=".
        byte[] nickNameBytes = nickName.getBytes(StandardCharsets.UTF_8);
        String nickNameEncode = Base64.encodeToString(nickNameBytes, Base64.NO_WRAP);

        params.put("wx_nickname", nickNameEncode);
        params.put("from", "androidapp");
        params.put("ip", NetworkUtils2.getIpAddress());
        // Needs wxApi8 from the bind tap; this method is reached only through that chain.
        params.put("weixin_version", String.valueOf(wxApi8.getWXAppSupportAPI()));

        VolleyHttpUtil.sendPostRequest(context,className,App.baseUrl + "/bindThird/bindingWXnuser",
                "【登录_注册】绑定示例账号_无短信验证", params, new Listener<String>() {

                    @Override
                    public void onResponse(String data) {
                        // Closes the loading dialog that requestWxAccessToken opened at the start
                        // of the chain.
                        dismissDialogs();
                        JSONObject jData;
                        try {
                            jData = new JSONObject(data);
                            int errcode = jData.optInt("errcode");
                            // 0 means bound. 40003 shows the server's errmsg unchanged. Any other
                            // code prefixes errmsg with a binding-failed message.
                            if (errcode == 0) {
                                wxBindIv.setImageDrawable(getResources().getDrawable(R.mipmap.wx_open));
                                CustomToast.makeToast(context, "绑定微信成功", Toast.LENGTH_LONG).show();
                                isBinded = true;
                                // Reloads from the server so isBinded, nickName and the labels
                                // come from the server's state.
                                loadSettingInfo();
                            } else if (40003 == errcode) {
                                String message = jData.optString("errmsg");
                                CustomToast.makeToast(context, message, Toast.LENGTH_SHORT).show();
                            } else {
                                CustomToast.makeToast(context, "微信绑定失败，" + jData.optString("errmsg"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissDialogs();
                        showToast(R.string.network_error);
                    }
                });
    }

    /**
     * Asks the server to remove the WeChat link. On success it switches the icon back, clears
     * isBinded and reloads the settings.
     */
    private void unbindWechat() {
        Map<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        params.put("appId", appId);
        // Same source value as wxSource uses when binding.
        params.put("source", "1");
        VolleyHttpUtil.sendPostRequest(context, className,App.baseUrl + "/setting/unBinding",
                "【设置】设置界面解绑第三方", params, new Listener<String>() {
                    @Override
                    public void onResponse(String data) {
                        JSONObject jData;
                        try {
                            jData = new JSONObject(data);
                            int errcode = jData.optInt("errcode");
                            if (errcode == 0) {
                                CustomToast.makeToast(context, "微信绑定解除成功", Toast.LENGTH_LONG).show();
                                wxBindIv.setImageDrawable(getResources().getDrawable(R.mipmap.wx_close));
                                isBinded = false;
                                loadSettingInfo();
                            } else {
                                CustomToast.makeToast(context, "微信绑定解除失败", Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissDialogs();
                        showToast(R.string.network_error);
                    }
                });
    }

    /**
     * Server-side logout for this session, uid and device id. Local preference flags are reset and
     * the app is sent back to the login choice screen only when errcode is 0.
     */
    private void requestLogout() {
        Map<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        params.put("uuid", App.getDeviceId(context));

        // The loading dialog opened here is closed by dismissDialogs in both the success and error
        // handlers.
        showLoading(false);
        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/setting/logout",
                "【设置】退出登录", params, new Listener<String>() {
                    @Override
                    public void onResponse(String data) {
                        dismissDialogs();
                        JSONObject jData;
                        try {
                            jData = new JSONObject(data);
                            int errcode = jData.optInt("errcode");
                            if (errcode == 0) {
                                // Marks the device as logged out and not logged in via WeChat in
                                // the default store, and sets isOpenApp true and isTryLogin false.
                                PrefsStore.Editor editor = defaultPrefs.edit();
                                editor.putBoolean("login_state", false);
                                editor.putBoolean("weixinlogin", false);
                                App.isDebugBuild = false;
                                editor.putBoolean("isOpenApp", true);
                                editor.putBoolean("isTryLogin", false);
                                editor.apply();
                                CustomToast.makeToast(context, "退出成功", Toast.LENGTH_LONG).show();
                                // The login screen is started before finishAllActivities so the
                                // app still has a screen when the whole stack is closed;
                                // isFromLogout tells that screen how it was reached.
                                pendingIntent = new Intent(SetUpActivity.this, ChooseLoginModeActivity.class);
                                pendingIntent.putExtra("isFromLogout",true);
                                startActivity(pendingIntent);
                                App.finishAllActivities();
                            } else {
                                CustomToast.makeToast(context, "退出失败", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissDialogs();
                        showToast(R.string.network_error);
                    }
                });
    }

    // 获取版本号

    public String getAppVersionName() {
        // Returns "V " followed by the package's versionName, read from PackageManager for this
        // app's own package.
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "V " + packageInfo.versionName;
    }

    // 接口，查询用户的手机号
    public void loadSettingInfo() {
        // Reloads phone, WeChat binding, nickname and email from the server and applies them with
        // refreshDisplay. A nonzero errcode changes nothing, and network errors only show a toast.
        Map<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl +"/setting/getSettingInfo",
                "【设置】获取设置界面手机号", params, new Listener<String>() {
                    @Override
                    public void onResponse(String data) {
                        JSONObject jData;
                        try {
                            jData = new JSONObject(data);
                            int errcode = jData.optInt("errcode");
                            if (errcode == 0) {
                                JSONObject jInfo = jData.optJSONObject("info");
                                // The "info" object is mapped onto SetUpInfo with Gson through its
                                // JSON text.
                                SetUpInfo info = new Gson().fromJson(jInfo.toString(),SetUpInfo.class);

                                telNum = info.getTelNum();
                                // Overwrites the locally flipped flag so the icon reflects the
                                // server's state.
                                isBinded = info.isIsBind();
                                nickName = info.getNickName();
                                email = info.getEmail();
                                // Fills the fields first because refreshDisplay also reads
                                // nickName and email from them, not only its arguments.
                                refreshDisplay(telNum, isBinded);

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissDialogs();
                        showToast(R.string.network_error);
                    }
                });
    }

    // 接口，获取刷题数量
    public void loadQuestionNumber() {
        // Reads the saved practice question count. A response without "num" leaves the label and
        // questionNumber unchanged, and a nonzero errcode shows errmsg.
        Map<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        VolleyHttpUtil.sendPostRequest(context,className,App.baseUrl + "/study/getBrushQuestionNum",
                "【考试与课程】获取刷题数量", params, new Listener<String>() {
                    @Override
                    public void onResponse(String data) {
                        JSONObject jData;
                        try {
                            jData = new JSONObject(data);
                            int errcode = jData.optInt("errcode");
                            if (errcode == 0) {
                                // For example num "30" sets questionNumber to "30" and the label
                                // to "30道"; showQuestionNumberDialog later preselects the matching
                                // option.
                                if (jData.has("num")) {
                                    questionNumber = jData.optString("num");
                                    String text = questionNumber + "道";
                                    questionNumTv.setText(text);
                                }
                            } else {
                                String errmsg = jData.optString("errmsg");
                                showErrorMessage(errmsg);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissDialogs();
                        showToast(R.string.network_error);
                    }
                });
    }

    //刷新页面显示
    private void refreshDisplay(String telNum, boolean isBind) {
        // Nothing on the screen is updated while App.isDebugBuild is true.
        if (!App.isDebugBuild) {
            phoneNumTv.setText(AppUtils.maskPhone(telNum, 4));
            if (isBind) {
                // A bound account shows the nickname from the last settings response inside the
                // label.
                wxNicknameTv.setText("微信号(" + nickName + ")");
                wxBindIv.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.wx_open));
            } else {
                wxNicknameTv.setText("微信号");
                wxBindIv.setImageDrawable(ContextCompat.getDrawable(context,R.mipmap.wx_close));
            }
            try {
                cacheSizeTv.setText(CacheManager.getCacheSize(context));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Maps the stored code to its label: "hd" to 高清, "ld" to 普清, "sd" to 标清. Any other
            // value leaves the label as it was.
            switch (SettingsManager.getInstance().getDefinition(context)) {
                case "hd":
                    definitionTv.setText("高清");
                    break;
                case "ld":
                    definitionTv.setText("普清");
                    break;
                case "sd":
                    definitionTv.setText("标清");
                    break;
                default:
                    break;
            }
            // Display the bound email
            if (email != null && !email.isEmpty() && email.length() > 5) {
                emailTv.setText(email);
                emailTv.setTextColor(getResources().getColor(R.color.g2e2e2e));
            } else {
                emailTv.setText("未绑定");
                emailTv.setTextColor(getResources().getColor(R.color.g888888));
            }
        }
    }

    // 用户注销登录
    private void showLogoutDialog() {

        // 先设置Dialog的style
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        // Logout confirmation closes on an outside tap or the back key.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        View view = LayoutInflater.from(context).inflate(R.layout.act_logout_dialog,null);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        window.getDecorView().setBackgroundColor(android.graphics.Color.TRANSPARENT);
        window.getDecorView().setPadding(0,0,0,0);
        WindowManager.LayoutParams param=window.getAttributes();

        // Sized to the full display in both dimensions, unlike the other sheets, which wrap their
        // height.
        Display display = getWindowManager().getDefaultDisplay();
        param.height=display.getHeight();
        param.width=display.getWidth();
        window.setAttributes(param);

        TextView dial_phone_tv = view.findViewById(R.id.dial_phone_tv);
        TextView cancel_tv = view.findViewById(R.id.cancel_tv);
        dial_phone_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // go back to ChooseLoginModeActivity
                hideAndUnbind();
                // On confirm: local unbinding and App logout run first, then the server logout
                // request is sent, then the refresh and login flags in App are reset before the
                // sheet closes.
                App.getInstance().onLogout();
                requestLogout();
                App.needRefreshCourse = true;
                App.needRefreshHome = true;
                App.isLoggedIn = false;
                dialog.dismiss();
            }
        });
        cancel_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    // 清楚缓存dialog
    private void showClearCacheDialog(){
        // Centered confirmation; only the sure button clears, and cancel just closes it.
        final Dialog dialog = new Dialog(SetUpActivity.this, R.style.dialog_style);
        View view = LayoutInflater.from(SetUpActivity.this).inflate(R.layout.dialog_clean_app, null);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        window.getDecorView().setBackgroundColor(android.graphics.Color.TRANSPARENT);
        window.getDecorView().setPadding(0,0,0,0);
        WindowManager.LayoutParams param=window.getAttributes();
        param.width= WindowManager.LayoutParams.MATCH_PARENT;
        param.height= WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(param);

        view.findViewById(R.id.clean_app_cancle).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.clean_app_sure).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The size label is re-read right after clearing so it shows what is left. If
                    // either call throws, the dialog still closes.
                    CacheManager.clearAppCache(context);
                    cacheSizeTv.setText(CacheManager.getCacheSize(context));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    // 包含 高清，普清，标清
    private void showDefinitionDialog() {
        //先设置Dialog的style
        final Dialog dialog = new Dialog(SetUpActivity.this, R.style.dialog_style);
        // Choosing an option saves it via SettingsManager and updates the label, and the current
        // label decides which option is highlighted.
        View view = LayoutInflater.from(SetUpActivity.this).inflate(R.layout.com_definition_popw_layout, null);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        window.getDecorView().setBackgroundColor(android.graphics.Color.TRANSPARENT);
        window.getDecorView().setPadding(0,0,0,0);
        WindowManager.LayoutParams param=window.getAttributes();
        param.width= WindowManager.LayoutParams.MATCH_PARENT;
        param.height= WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(param);

        TextView puqingTv = view.findViewById(R.id.puqing_tv);
        TextView biaoqingTv = view.findViewById(R.id.biaoqing_tv);
        TextView gaoqingTv = view.findViewById(R.id.gaoqing_tv);
        puqingTv.setOnClickListener(v -> setLdDefinition(dialog, v));
        biaoqingTv.setOnClickListener(v -> setSdDefinition(dialog, v));
        gaoqingTv.setOnClickListener(v -> setHdDefinition(dialog, v));

        view.findViewById(R.id.cancel_tv).setOnClickListener(v -> dismissOnCancel(dialog, v));
        puqingTv.setTextColor(getResources().getColor(R.color.g222222));
        biaoqingTv.setTextColor(getResources().getColor(R.color.g222222));
        gaoqingTv.setTextColor(getResources().getColor(R.color.g222222));
        // All three start in the neutral colour and the current one is recoloured. The default
        // case shares the 普清 branch, so an empty or unknown label highlights 普清.
        switch (definitionTv.getText().toString()){
            case "普清":
            default:
                puqingTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
                break;
            case "标清":
                biaoqingTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
                break;
            case "高清":
                gaoqingTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
                break;
        }
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Stores "ld", which refreshDisplay maps back to 普清 on the next settings load.
     */
    private void setLdDefinition(Dialog dialog, View v) {
            definitionTv.setText("普清");
            SettingsManager.getInstance().setDefinition(context,"ld");
        dialog.dismiss();
    }

    /**
     * Stores "sd", the code refreshDisplay shows as 标清.
     */
    private void setSdDefinition(Dialog dialog, View v) {
            definitionTv.setText("标清");
            SettingsManager.getInstance().setDefinition(context,"sd");
        dialog.dismiss();
    }

    /**
     * Stores "hd", the code refreshDisplay shows as 高清.
     */
    private void setHdDefinition(Dialog dialog, View v) {
            definitionTv.setText("高清");
            SettingsManager.getInstance().setDefinition(context,"hd");
        dialog.dismiss();
    }

    // 该dialog 包含 智能刷题 和顺序刷题
    private void showBrushTypeDialog() {
        //先设置Dialog的style
        final Dialog dialog = new Dialog(SetUpActivity.this, R.style.dialog_style);
        // Lets the user switch between smart and sequential order. The choice is stored in the
        // per-user prefs, not sent to the server.
        View view = LayoutInflater.from(SetUpActivity.this).inflate(R.layout.com_brush_type_popw_layout, null);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        window.getDecorView().setBackgroundColor(android.graphics.Color.TRANSPARENT);
        window.getDecorView().setPadding(0,0,0,0);
        WindowManager.LayoutParams param=window.getAttributes();
        param.width= WindowManager.LayoutParams.MATCH_PARENT;
        param.height= WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(param);

        TextView zhinengTv = view.findViewById(R.id.zhineng_tv);
        TextView shunxuTv = view.findViewById(R.id.shunxu_tv);
        zhinengTv.setOnClickListener(v -> setSmartBrush(dialog, v));
        shunxuTv.setOnClickListener(v -> setOrderBrush(dialog, v));

        view.findViewById(R.id.cancel_tv).setOnClickListener(v -> dismissOnClick(dialog, v));
        // Both options start neutral and only the one matching questionOrder is highlighted; the
        // "1111111" default highlights neither.
        zhinengTv.setTextColor(getResources().getColor(R.color.g222222));
        shunxuTv.setTextColor(getResources().getColor(R.color.g222222));
        // 0为智能刷题  1 为顺序刷题
        switch (questionOrder) {
            case "0":
                zhinengTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
                break;
            case "1":
                shunxuTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
                break;
            default:
                break;
        }
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * commit writes synchronously, and questionOrder is updated too, so reopening the dialog
     * highlights the new choice.
     */
    private void setSmartBrush(Dialog dialog, View v) {
            brushTypeTv.setText("智能刷题");
            prefs.edit().putString("isorder","0").commit();
            questionOrder = "0";
        dialog.dismiss();
    }

    /**
     * Stores "1" the same way for sequential order.
     */
    private void setOrderBrush(Dialog dialog, View v) {
            brushTypeTv.setText("顺序刷题");
            prefs.edit().putString("isorder","1").commit();
            questionOrder = "1";
        dialog.dismiss();
    }

    /**
     * Shared by loadQuestionNumber, the picker and saveQuestionNumber. The initial "20" holds
     * until the server's count arrives.
     */
    String questionNumber = "20";

    /**
     * Reused across openings of the picker; its entries' chosen flags are also changed by taps
     * before any save succeeds.
     */
    private List<SetQuestionNumberData> questionNumberList;
    private QuestionNumberAdapter2 questionNumberAdapter;
    private void showQuestionNumberDialog() {

        //先设置Dialog的style
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        View view = LayoutInflater.from(context).inflate(R.layout.activity_set_question_number, null);
        ListView IdList = view.findViewById(R.id.id_list);  //试题表格

        // Cleared rather than replaced so the adapter built from it and the item listener both
        // refer to the same list.
        if (questionNumberList == null) {
            questionNumberList = new ArrayList<>();
        } else {
            questionNumberList.clear();
        }
        // Seven fixed options, each marked chosen when equal to questionNumber. A server value
        // such as "25" matches none, so nothing is preselected.
        questionNumberList.add(new SetQuestionNumberData("5",questionNumber.equals("5")));
        questionNumberList.add(new SetQuestionNumberData("10",questionNumber.equals("10")));
        questionNumberList.add(new SetQuestionNumberData("20",questionNumber.equals("20")));
        questionNumberList.add(new SetQuestionNumberData("30",questionNumber.equals("30")));
        questionNumberList.add(new SetQuestionNumberData("40",questionNumber.equals("40")));
        questionNumberList.add(new SetQuestionNumberData("50",questionNumber.equals("50")));
        questionNumberList.add(new SetQuestionNumberData("60",questionNumber.equals("60")));

        if (questionNumberList != null && questionNumberList.size() != 0) {
            // The adapter field is assigned here so the item listener can push the updated
            // selection into it.
            IdList.setAdapter(questionNumberAdapter = new QuestionNumberAdapter2(this, questionNumberList));
            IdList.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Keeps exactly one entry chosen, the tapped position, before the adapter is
                    // refreshed.
                    for (int i = 0; i<questionNumberList.size();i++){
                        if (i == position){
                            questionNumberList.get(i).setChoose(true);
                        }else {
                            questionNumberList.get(i).setChoose(false);

                        }
                    }
                    if (questionNumberAdapter != null) {
                        questionNumberAdapter.setQuestions(questionNumberList);
                    }
                    // The selection is shown at once, but the dialog closes only when the server
                    // accepts the value. On failure it stays open with the unsaved choice still
                    // marked.
                    saveQuestionNumber(questionNumberList.get(position).getTitle(),dialog);

                }
            });
        }
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        // Window attributes are set after show(), so gravity, display width and the grey
        // background apply to the window already shown.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(null); // 清空之前设置的透明背景

            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = ((WindowManager) getSystemService(WINDOW_SERVICE))
                    .getDefaultDisplay().getWidth();
            window.setAttributes(params);
            window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#656565"))); // 设置新的遮罩背景
        }

    }

    /**
     * Sends the chosen count. Only on errcode 0 are questionNumber and the label updated and the
     * dialog closed; otherwise errmsg is shown.
     */
    public void saveQuestionNumber(String questionNums,Dialog dialog) {
        Map<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        params.put("questionnumber", questionNums);
        showLoading(true);
        VolleyHttpUtil.sendPostRequest(context, className,App.baseUrl + "/study/SaveSetBrushQuenum",
                "【考试与课程】设置刷题数量接口", params, new Listener<String>() {
                    @Override
                    public void onResponse(String data) {
                        dismissDialogs();
                        JSONObject jData;
                        try {
                            jData = new JSONObject(data);
                            int errcode = jData.optInt("errcode");
                            if (errcode == 0) {
                                CustomToast.makeToast(context,"更改成功",Toast.LENGTH_SHORT).show();
                                // The local value changes only after success, so a rejected save
                                // leaves the label at the previous count.
                                questionNumber = questionNums;
                                String text = questionNumber + "道";
                                questionNumTv.setText(text);
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            } else {
                                String errmsg = jData.optString("errmsg");
                                showErrorMessage(errmsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissDialogs();
                        showToast(R.string.network_error);
                    }
                });
    }

    /**
     * Cancel handler for the definition dialog.
     */
    private static void dismissOnCancel(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Cancel handler for the question-order dialog.
     */
    private static void dismissOnClick(Dialog dialog, View v) {
        dialog.dismiss();
    }
    /**
     * Counts taps on the version label for the hidden screen; reset to 0 each time HideActivity
     * opens.
     */
    private int versionClickCount = 0;
    /**
     * ---------------------Wechat login below----------------------------
     */
    
    /**
     * Polling task to check if WeChat callback has arrived.
     * Checks every 500ms for wxAuthCode to be set, then triggers the token request.
     */
    private Runnable wxAuthPoller = new Runnable() {
        @Override
        public void run() {
            if (TextUtils.isEmpty(wxAuthCode)) {
                // Callback hasn't arrived yet, check again in 500ms
                messageHandler.postDelayed(this, 500);
            } else {
                // Callback arrived! Proceed with token request
                wxAuthPending2 = true;
                // Not re-posting ends the loop, so one received code leads to a single token
                // request.
                requestWxAccessToken();
            }
        }
    };


    /**
     * Second step of binding: swaps the auth code for an access token, openid and unionid, then
     * posts fetchWxUserInfo onto messageHandler. The loading dialog opened here is closed at the
     * end of the chain in bindWechatAccount.
     */
    private void requestWxAccessToken() {
        showLoading(false);
        // The appid, secret and code are placed straight into the query string; the secret
        // parameter takes SetUpActivity.refreshToken.
        String getAccessUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="
                + SetUpActivity.appId + "&secret=" + SetUpActivity.refreshToken
                + "&code=" + SetUpActivity.wxAuthCode + "&grant_type=authorization_code";

        VolleyHttpUtil.sendGetRequest(context,className, getAccessUrl, new Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // getString throws when a key is absent, so a reply without access_token,
                        // openid or unionid ends the chain in the catch and no bind request is
                        // sent.
                        final String accessToken = jsonObject.getString("access_token");
                        openId4 = jsonObject.getString("openid");
                        unionId = jsonObject.getString("unionid");
                        // The unionid is saved through SettingsManager before the profile request
                        // is made.
                        SettingsManager.getInstance().saveUnionId(context,unionId);

                        // Posting through messageHandler moves the next step onto that handler's
                        // thread instead of calling it inside this response callback.
                        messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                fetchWxUserInfo(accessToken, openId4);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AppLog.info("返回字符串为空", getAccessUrl);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }
    /**
     * Third step: fetches the WeChat profile with the token and openid, stores the avatar URL and
     * nickname in fields, then posts bindWechatAccount with them.
     */
    private void fetchWxUserInfo(final String accessToken, final String openId4) {
        String getUserInfoUrl = "https://api.weixin.qq.com/sns/userinfo?access_token="
                + accessToken + "&openid=" + openId4;
        VolleyHttpUtil.sendGetRequest(context,className, getUserInfoUrl, new Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Overwrites nickName, the same field loadSettingInfo fills, so the bind
                        // request carries the WeChat nickname.
                        headImageUrl = jsonObject.getString("headimgurl");
                        nickName = jsonObject.getString("nickname");
                        messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // wxSource and unionId come from the fields set earlier in the
                                // chain, not from this response.
                                bindWechatAccount(wxSource, openId4, unionId, headImageUrl, nickName);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AppLog.info("返回字符串为空", getUserInfoUrl);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // Resets the shared pending flag once the profile request has been issued.
        wxAuthPending = false;
    }
}
