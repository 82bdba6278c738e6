/*
 * Handles the callbacks the WeChat SDK delivers to this activity. Pending login responses go to
 * onWxAuthResp. Cancelled or denied requests reset WechatConfig.selectedClassType or show a
 * share-cancel toast. A confirmed subscribe-message consent starts two independent follow-ups:
 * posting the user's openId to the app server as the source of the official-account follow, and
 * sending the subscribe message with an access_token. That token is either read from PrefsStore
 * (stored as "token,expires_in" plus a fetch time) or fetched from the WeChat token endpoint.
 * openId and templateId are captured in onResp and must be set before sendSubscribeMessage runs,
 * and a stale-token reply clears the cache and restarts the token step.
 */
package com.prisavan.wxapi;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.BaseApiActivity;
import com.prisavan.fragments.HomeFragment;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.json.JSONException;
import org.json.JSONObject;

import app.config.WechatConfig;

import app.util.AppLog;
import app.util.AppUtils;
import app.util.PrefsStore;
import app.util.VolleyHttpUtil;

import app.ui.CustomToast;

import cn.talnono.R;

/**
 * 微信
 *
 */
public class WXEntryActivity extends BaseApiActivity implements IWXAPIEventHandler {
    public IWXAPI iwxapi;
    /**
     * The activity itself, used as the context for every request and PrefsStore built here.
     */
    public Context context;
    /**
     * Filled only from a subscribe-message response; sendSubscribeMessage logs and sends nothing
     * while it is empty.
     */
    public String openId;
    /** The template of the subscribe message the user consented to (echoed in the response). */
    public String templateId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app id passed here is the inherited accessToken value, which addGzhSource also sends
        // to the server as "appId".
        iwxapi = WXAPIFactory.createWXAPI(this, accessToken);
        context = WXEntryActivity.this;
        // Routes the launching intent to onReq or onResp on this handler.
        iwxapi.handleIntent(getIntent(), this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests coming from WeChat are not processed; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // wxAuthPending comes from the base activity; while it is set, every response goes to
        // onWxAuthResp whatever its errCode.
        if (wxAuthPending) {

            onWxAuthResp(baseResp);
            finish();
            return;
        }

        // Stays -1 in the denied and default branches, where the response type is not read.
        int type = -1;
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                // Only a denied subscribe request resets the class type; other denied requests
                // just close the activity.
                if (baseResp.getType() == ConstantsAPI.COMMAND_SUBSCRIBE_MESSAGE) {
                    // 授权消息通知失败
                    WechatConfig.selectedClassType = 0;
                }
                finish();
                break;

            case BaseResp.ErrCode.ERR_USER_CANCEL:
                type = baseResp.getType();
                switch (type) {
                    case ConstantsAPI.COMMAND_SENDAUTH:
                        // 取消授权登录
                        break;
                    case ConstantsAPI.COMMAND_SUBSCRIBE_MESSAGE:
                        // 授权消息通知失败
                        WechatConfig.selectedClassType = 0;
                        break;
                    case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                        // Share cancellation is the only cancel case with visible feedback;
                        // cancelled login closes silently.
                        CustomToast.makeToast(WXEntryActivity.this, "取消分享", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
                finish();
                break;

            case BaseResp.ErrCode.ERR_OK:
                type = baseResp.getType();
                if (ConstantsAPI.COMMAND_SUBSCRIBE_MESSAGE == type) {
                    // 访问授权消息通知服务器
                    openId = baseResp.openId;
                    // The cast holds because the type was checked as COMMAND_SUBSCRIBE_MESSAGE
                    // just above.
                    templateId = ((SubscribeMessage.Resp) baseResp).templateID;
                    String action = ((SubscribeMessage.Resp) baseResp).action;
                    // A null action, or any action not containing "confirm", is treated as refusal
                    // and sets the type to 0.
                    if (action != null && action.contains("confirm")) {
                        WechatConfig.selectedClassType = 1;
                        startSubscribe();
                    } else {
                        // 授权消息通知失败
                        WechatConfig.selectedClassType = 0;
                    }
                }
                // Every branch of this switch ends by finishing the activity.
                finish();
                break;

            default:
                finish();
                break;
        }
    }

    private void addGzhSource() {
        // Parameters are uid and sessionid from the stored account, the channel name, the selected
        // course's category id, the app id and the captured openId.
        Map<String, String> maps = new HashMap<>(3);
        maps.put("uid", App.loadAccount(context).getUid());
        maps.put("sessionid", App.loadAccount(context).getSessionid());
        maps.put("market", App.channelName);
        maps.put("categoryId", App.getInstance().homeSelectCourse.getCategoryId() + "");
        maps.put("appId", accessToken);
        maps.put("openId", openId);
        // Success bodies go to handleGzhSourceResponse, transport failures to onGzhSourceError.
        VolleyHttpUtil.sendPostRequest(context, className, App.serverUrl + "/userInfo/addUserGZHMasterId", "【首页】添加用户关注公众号来源", maps,
                this::handleGzhSourceResponse, this::onGzhSourceError);
    }

    private void handleGzhSourceResponse(String response) {
        try {
            JSONObject object = new JSONObject(response);
            // optInt yields 0 when errcode is absent, so a body without errcode counts as success.
            int errcode = object.optInt("errcode");
            if (errcode == 0) {
                AppLog.info("VolleyHttpUtil", "\n----------------成功添加用户关注公众号来源！----------\n");
            } else {
                showToast(R.string.unknown_error);
                AppLog.logError("VolleyHttpUtil", "\n----------------添加用户关注公众号来源失败！----------\n");
            }
        } catch (JSONException e) {
            // An unparseable body is only printed; the user sees no toast here.
            e.printStackTrace();
        }
    }

    public final void startSubscribe() {
        // A one-thread executor runs addGzhSource once; shutdown lets the submitted task finish
        // but accepts no more. ensureAccessToken then runs on the caller's thread without waiting,
        // so the server post and the subscribe send have no fixed order.
        ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1);
        // 添加用户关注公众号来源
        scheduledThreadPoolExecutor.execute(this::addGzhSource);
        scheduledThreadPoolExecutor.shutdown();
        // 发送授权消息
        ensureAccessToken();
    }

    private void onGzhSourceError(VolleyError error) {
        showNetworkError();
    }

    public final void ensureAccessToken() {
        ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1);
        PrefsStore prefsStore = new PrefsStore(context, null, 0);
        String access_token = prefsStore.getString("WX_access_token", "");
        // An empty cache splits into one empty element, and "abc," (stored when expires_in was
        // missing) splits into just "abc"; both give length 1 and force a new fetch.
        String[] tokens = access_token.split(",");
        String prefsDateTime = prefsStore.getString("WX_access_token_expires", "");
        String nowDateTime = AppUtils.nowDateTime();
        // access_token 已缓存时长（秒）
        long diff = AppUtils.durationMillis(prefsDateTime, nowDateTime) / 1000;
        // Example: "abc,7200" cached 3000 s ago gives diff 3000 < 7200, so the cached token is
        // reused; at 8000 s, or with diff of 0 or less, a new one is fetched. Short-circuiting
        // means Long.valueOf is only reached after the earlier checks pass.
        if (tokens.length == 2 && !TextUtils.isEmpty(tokens[0]) && diff > 0 && diff < Long.valueOf(tokens[1])) {
            // 使用缓存的access_token
            sendSubscribeMessage(tokens[0]);
        } else {
            // 请求新的access_token
            scheduledThreadPoolExecutor.execute(() -> requestAccessToken(prefsStore));
        }
        // Shut down on both paths; on the cached path no task was ever submitted.
        scheduledThreadPoolExecutor.shutdown();
    }

    private void requestAccessToken(PrefsStore prefsStore) {
        // Uses the inherited accessToken and refreshToken values as the appid and secret of the
        // client_credential grant.
        String reqUrl = "https://api.weixin.qq.com/cgi-bin/token?grant_type=client_credential&appid=" + accessToken + "&secret=" + refreshToken;
        VolleyHttpUtil.sendGetRequest(context, className, reqUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String access_token = object.optString("access_token");
                    // optString returns "" when access_token is absent, so such replies take the
                    // error path and log the returned errcode.
                    if (TextUtils.isEmpty(access_token)) {
                        showToast(R.string.unknown_error);
                        AppLog.logError("VolleyHttpUtil", "---获取accessToken失败! errcode: " + object.optString("errcode") + "---");
                    } else {
                        // 缓存access_token及获取时间
                        PrefsStore.PrefsEditor prefsEditor = prefsStore.edit();
                        // Stores the token together with its lifetime, and the fetch time beside
                        // it, so ensureAccessToken can later judge the token's age.
                        prefsEditor.putString("WX_access_token", access_token + "," + object.optString("expires_in"));
                        prefsEditor.putString("WX_access_token_expires", AppUtils.nowDateTime());
                        prefsEditor.apply();
                        sendSubscribeMessage(access_token);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unlike the server-source handler, a parse failure here also shows an error
                    // toast.
                    showToast(R.string.unknown_error);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showNetworkError();
            }

        });
    }

    public final void sendSubscribeMessage(String accessToken) {
        // Both the recipient and the token are required; with either missing nothing is sent.
        if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(accessToken)) {
            AppLog.logError(className, "userOpenId 或 accessToken 不能为空~");
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("touser", openId);
            // The template comes from the consent response; link, title, colour and hint text come
            // from WechatConfig, the scene from HomeFragment.
            jsonObject.put("template_id", templateId);
            jsonObject.put("url", WechatConfig.followUrl);
            jsonObject.put("scene", HomeFragment.subscribeScene);
            jsonObject.put("title", WechatConfig.followTitle);
            JSONObject json = new JSONObject();
            json.put("content", new JSONObject().put("value", WechatConfig.followHint)
                    .put("color", WechatConfig.headerColor));
            jsonObject.put("data", json);

            final String reqUrl = "https://api.weixin.qq.com/cgi-bin/message/template/subscribe?access_token=" + accessToken;
            // Posted as a JSON body; replies go to handleSubscribeResponse, transport failures to
            // onSubscribeError.
            VolleyHttpUtil.sendJsonRequest(context, className, reqUrl, jsonObject,
                    WXEntryActivity.this::handleSubscribeResponse, WXEntryActivity.this::onSubscribeError);
        } catch (Exception e) {
            // Any failure while building the body or sending it is only printed.
            e.printStackTrace();
        }
    }

    private void onSubscribeError(VolleyError error) {
        showNetworkError();
    }

    private void handleSubscribeResponse(JSONObject response) {
        int errCode = response.optInt("errcode");
        if (errCode != 0) {
            // Both cache keys are emptied so ensureAccessToken finds no usable token, fetches a
            // fresh one and resends with the same openId and templateId.
            if (errCode == 40001) {
                // access_token已过期，清除并重新获取
                PrefsStore prefsStore = new PrefsStore(context, null, 0);
                PrefsStore.PrefsEditor prefsEditor = prefsStore.edit();
                prefsEditor.putString("WX_access_token", "");
                prefsEditor.putString("WX_access_token_expires", "");
                prefsEditor.apply();
                ensureAccessToken();
            } else {
                // 系统繁忙，请稍候重试~
                CustomToast.makeToast(context, "系统繁忙，请稍候重试~", Toast.LENGTH_SHORT).show();
            }
            // errmsg is logged for every nonzero code, including the case where a retry was just
            // started.
            AppLog.logError("VolleyHttpUtil", response.optString("errmsg"));
        }
    }
}
