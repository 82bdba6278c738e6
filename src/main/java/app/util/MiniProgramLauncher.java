/*
 * Sends WeChat mini-program launch requests through the SDK handle on BaseApiActivity and keeps
 * the two ids they need in WechatConfig. fetchWechatIds posts to the server, and a reply with
 * errcode 0 stores otherWechatid in shareUrl and articleWechatid in shareTitle. launchMiniProgram
 * uses shareTitle for the two share-page paths and shareUrl for all others. If shareTitle is still
 * empty when a share path is requested, it opens the in-app AppletActivity instead. So ids should
 * be fetched before launching.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.talnono.R;

import app.config.WechatConfig;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.AppletActivity;
import com.prisavan.activities.BaseApiActivity;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MiniProgramLauncher {
    public static void fetchWechatIds(Context ctx) {
        HashMap<String, String> param = new HashMap<>();
        // The request carries an empty parameter map and is tagged with the calling class name.
        // The reply goes to parseWechatIds, and failures go to onFetchError.
        VolleyHttpUtil.sendPostRequest(
                ctx,
                ctx.getClass().getSimpleName(),
                App.baseUrl + "/mini-program/getChangeMiniprogramWechatid",
                "获取切换小程序Wechatid",
                param,
                response -> parseWechatIds(response),
                error -> onFetchError(error)
        );
    }

    public static void onFetchError(VolleyError error) {
    }

    public static void parseWechatIds(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // The stored ids change only when errcode is 0. optString stores an empty string for a
            // missing field, and malformed JSON is only logged.
            if (json.getInt("errcode") == 0) {
                WechatConfig.shareUrl = json.optString("otherWechatid");
                WechatConfig.shareTitle = json.optString("articleWechatid");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void launchMiniProgram(BaseApiActivity activity, String path, String miniProgramType) {
        // The share-page fallback runs before the SDK checks, so it works even when the SDK handle
        // is null or WeChat is missing.
        if ((path.contains("group_share/pages/wxPublic/wxPublic")
                || path.contains("group_share/pages/appletArticle/appletArticle"))
                && TextUtils.isEmpty(WechatConfig.shareTitle)) {
            Intent intent = new Intent(activity, AppletActivity.class);
            intent.putExtra("path", path);
            activity.startActivity(intent);
            return;
        }
        if (BaseApiActivity.wxApi != null) {
            if (BaseApiActivity.wxApi.isWXAppInstalled()) {
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                if (path.contains("group_share/pages/wxPublic/wxPublic")
                        || path.contains("group_share/pages/appletArticle/appletArticle")) {
                    req.userName = WechatConfig.shareTitle;
                } else {
                    req.userName = WechatConfig.shareUrl;
                }
                req.path = path;
                // Type 0 is sent on every request; the miniProgramType argument is not read.
                req.miniprogramType = 0;
                BaseApiActivity.wxApi.sendReq(req);
            } else {
                activity.showErrorMessage("您的设备未安装微信，\n建议安装微信后操作");
            }
        } else {
            // A null SDK handle is reported with the network error message.
            activity.showErrorRes(R.string.network_error);
        }
    }
}
