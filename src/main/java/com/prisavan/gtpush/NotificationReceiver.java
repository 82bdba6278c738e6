/*
 * Receives the tap broadcast from notifications posted by DemoIntentService and opens
 * PushNextActivity with the push data taken from the broadcast's bundle. It also provides a static
 * report of a notification being opened. That report is posted to the backend with the channel
 * name, user id, client id, ids and the current day, and the response handlers only parse or
 * ignore the reply.
 */
package com.prisavan.gtpush;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.PushNextActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppLog;
import app.util.VolleyHttpUtil;

public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // getInt returns 0 when the key is absent. So broadcasts without extras, or without the
        // 10001 marker set by showNotification, are ignored.
        if (bundle == null) {
            // 没有数据
            return;
        }
        int action = bundle.getInt("action");
        if (action != 10001) {
            // 事件错误
            return;
        }
        AppLog.info("GetuiSdkDemo", "----- NotificationReceiver 通知栏点击 --> " + bundle.getString("transmit_data"));
        // NEW_TASK is required because the receiver's Context is not an Activity. The bundle keys
        // are renamed: clientid becomes CLIENT_ID, pid becomes MSG_ID, and transmit_data becomes
        // transmissionContent.
        context.startActivity(new Intent(context, PushNextActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("CLIENT_ID", bundle.getString("clientid"))
                .putExtra("MSG_ID", bundle.getString("pid"))
                .putExtra("transmissionContent", bundle.getString("transmit_data")));
    }

    // 添加通知栏消息打开状态
    @SuppressLint("SimpleDateFormat")
    public static void reportNotificationOpen(Context context, String cid, String taskId, String messageId) {
        HashMap<String, String> params = new HashMap<>();
        // pt is the local date as eight digits, year then month then day, in the device's default
        // time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        String pt = simpleDateFormat.format(new Date(System.currentTimeMillis()));
        params.put("market", App.channelName);
        // Unlike the reports in DemoIntentService, there is no empty-uid check, so an open is
        // posted even when no user is logged in.
        params.put("userid", App.loadAccount(context).getUid());
        params.put("cid", cid);
        params.put("taskId", taskId);
        params.put("contentId", messageId);
        params.put("pt", pt);

        // The request tag is the simple class name of whatever Context the caller passed.
        VolleyHttpUtil.sendPostRequest(context, context.getClass().getSimpleName(), App.baseUrl + "/index/addOpenDayJGMsg", "【其他】每日个推推送信息打开状态", params, NotificationReceiver::handleOpenReportResponse, NotificationReceiver::logOpenReportError);

    }

    public static void handleOpenReportResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.getInt("errcode");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void logOpenReportError(VolleyError error) {
    }
}
