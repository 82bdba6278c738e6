package com.prisavan.fragments;

import android.content.Context;
import android.widget.Toast;

import com.prisavan.activities.BaseApiActivity;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.ui.CustomToast;

/**
 * The home screen's WeChat follow helpers that the shop and pay screens call: ask WeChat for the
 * one-time subscribe message of an activity, open WeChat, and tell the user how the follow or the
 * authorisation came out (WXEntryActivity records that in WechatConfig).
 */
public class HomeFragment {
    /** The scene sent with the subscribe request and echoed in the subscribe message. */
    public static int subscribeScene = 1000;

    public static IWXAPI wxApi(Context context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, BaseApiActivity.accessToken);
        api.registerApp(BaseApiActivity.accessToken);
        return api;
    }

    /** Asks WeChat for the user's consent to the activity's subscribe message. */
    public static void requestWechatSubscribe(Context context, String activityId) {
        IWXAPI api = wxApi(context);
        if (!api.isWXAppInstalled()) {
            CustomToast.makeToast(context, "请先安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        SubscribeMessage.Req req = new SubscribeMessage.Req();
        req.scene = subscribeScene;
        req.templateID = activityId;
        req.reserved = activityId;
        api.sendReq(req);
    }

    /** Opens WeChat, where the user follows the official account. */
    public static void openWechatSubscribe(Context context) {
        IWXAPI api = wxApi(context);
        if (!api.isWXAppInstalled() || !api.openWXApp()) {
            CustomToast.makeToast(context, "请先安装微信", Toast.LENGTH_SHORT).show();
        }
    }

    public static void showSubscribeResult(Context context, String gzhName, boolean success) {
        String text = success ? "已关注" + gzhName + "公众号" : "关注" + gzhName + "公众号失败";
        CustomToast.makeToast(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showWechatAuthDialog(Context context, String name, boolean success) {
        String text = success ? name + "消息通知已开启" : name + "消息通知未开启";
        CustomToast.makeToast(context, text, Toast.LENGTH_SHORT).show();
    }
}
