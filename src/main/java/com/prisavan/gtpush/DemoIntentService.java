/*
 * Handles callbacks from the Getui push SDK and turns them into local files, backend reports and
 * notifications. A new client id is written to a private file and, if a user is logged in, posted
 * to the backend together with the user id. A transmitted payload is acknowledged to the SDK and
 * reported to the backend as a push task. If the payload is JSON with a title, it becomes a local
 * notification whose tap is delivered to NotificationReceiver. Command results are sent to typed
 * handlers that only log a readable result string. Every backend call needs a non-empty uid from
 * App.loadAccount.
 */
package com.prisavan.gtpush;

import androidx.core.app.NotificationCompat;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import cn.talnono.R;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.BindAliasCmdMessage;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;
import com.igexin.sdk.message.UnBindAliasCmdMessage;

import java.io.FileOutputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppLog;
import app.util.VolleyHttpUtil;

public class DemoIntentService extends GTIntentService {
    /**
     * Used both as the log tag and as the request tag passed to VolleyHttpUtil for every backend
     * call made here.
     */
    public final String tag = "GetuiSdkDemo";

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        AppLog.logError(tag, "onReceiveClientId -> clientid = " + clientid);
        // An empty client id is neither saved nor uploaded, but sendHandlerMessage still runs. It
        // uses flag 1 here, while payload strings use flag 0.
        if (!TextUtils.isEmpty(clientid)) {
            saveClientIdToFile(clientid,context);
            uploadClientId(context, clientid);
        }
        sendHandlerMessage(clientid, 1);
    }

    public final void uploadClientId(Context context, String clientid) {
        // When no user is logged in (empty uid), nothing is posted. The id has still been written
        // to clientId.txt by the caller.
        if (App.loadAccount(context).getUid().isEmpty()) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("market", App.channelName);
        params.put("userid", App.loadAccount(context).getUid());
        params.put("cid", clientid);
        params.put("platform", "2");
        VolleyHttpUtil.sendPostRequest(context, tag, App.baseUrl + "/index/addCIDMsg", "【其他】添加个推信息", params,
                DemoIntentService::handleCidResponse, DemoIntentService::logCidUploadError);
    }

    /**
     * getInt throws JSONException when the body is not JSON or lacks errcode. The exception is
     * caught and printed here.
     */
    public static void handleCidResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.getInt("errcode");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void logCidUploadError(VolleyError error) {
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        byte[] payload = msg.getPayload();
        String pkg = msg.getPkgName();
        String cid = msg.getClientId();

        // 第三方回执调用接口
        boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);

        AppLog.debug(tag, "call sendFeedbackMessage = " + ((result ? "success" : "failed")));
        AppLog.debug(tag, "onReceiveMessageData1 -> " + "\n" +
                "appid = " + appid + "\n" +
                "taskid = " + taskid + "\n" +
                "messageid = " + messageid + "\n" +
                "pkg = " + pkg + "\n" +
                "cid = " + cid);

        // A null payload is only logged. The backend report, the handler message and the
        // notification below all need a payload.
        if (payload == null) {
            AppLog.logError(tag, "receiver payload = null");
        } else {
            // The bytes are decoded with the platform default charset.
            String data = new String(payload);

            AppLog.debug(tag, "receiver payload = " + data);
            // The task is reported before the JSON is parsed. A payload that is not valid JSON is
            // therefore still counted on the backend, but shows no notification.
            reportPushTask(context, msg.getClientId(), msg.getTaskId());
            sendHandlerMessage(data, 0);
            try {
                JSONObject jsonObject = new JSONObject(data);
                // Only JSON objects that have a title key become a local notification. Any other
                // JSON is logged and goes no further.
                if (jsonObject.has("title")) {
                    String title = jsonObject.optString("title");
                    String body = jsonObject.optString("body");
                    showNotification(context, title, body == null ? "" : body, cid, taskid, data, msg.getMessageId());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        AppLog.debug(tag, "----------------------------------------------------------------------------------------------");
    }

    /**
     * The tap intent goes to NotificationReceiver. It carries action 10001, which is the marker
     * that receiver checks, plus the raw payload, the client id, and the task id stored under the
     * key pid.
     */
    public final void showNotification(Context context, String title, String content, String cid, String pid, String transmit_data, String messageid) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null && context != null) {
            // The truncated current time serves as both the PendingIntent request code and the
            // notification id, so each notification keeps its own extras. Two notifications posted
            // in the same millisecond would share an id, and with FLAG_UPDATE_CURRENT the later
            // one replaces the earlier.
            int id = (int) System.currentTimeMillis();
            Intent pushNext = new Intent(context, NotificationReceiver.class);
            Bundle bundle = new Bundle();
            bundle.putInt("action", 10001);
            bundle.putString("transmit_data", transmit_data);
            bundle.putString("clientid", cid);
            bundle.putString("pid", pid);
            pushNext.putExtras(bundle);
            PendingIntent pushIntent = PendingIntent.getBroadcast(context, id, pushNext, PendingIntent.FLAG_UPDATE_CURRENT);
            // The channel id and name are both the package name, and the builder below uses the
            // same id so the notification lands on this channel. Creating a channel whose id
            // already exists does not add a second channel.
            NotificationChannel channel = new NotificationChannel(getPackageName(), getPackageName(), NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableVibration(true);
            channel.enableLights(true);
            channel.setShowBadge(true);
            manager.createNotificationChannel(channel);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getPackageName());
            builder.setContentTitle(title)
                    .setContentText(content)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.applog))
                    .setSmallIcon(R.drawable.applog)
                    .setAutoCancel(true)
                    .setDefaults(-1)
                    .setContentIntent(pushIntent);
            manager.notify(id, builder.build());

        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
        AppLog.debug(tag, "onNotificationMessageArrived -> " +
                "appid = " + msg.getAppid() + "\n" +
                "taskid = " + msg.getTaskId() + "\n" +
                "messageid = " + msg.getMessageId() + "\n" +
                "pkg = " + msg.getPkgName() + "\n" +
                "cid = " + msg.getClientId() + "\n" +
                "title = " + msg.getTitle() + "\n" +
                "content = " + msg.getContent());
        // Notification-type messages are counted through the same backend report as transmitted
        // payloads.
        reportPushTask(context, msg.getClientId(), msg.getTaskId());
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
        AppLog.debug(tag, "onNotificationMessageClicked -> " +
                "appid = " + msg.getAppid() + "\n" +
                "taskid = " + msg.getTaskId() + "\n" +
                "messageid = " + msg.getMessageId() + "\n" +
                "pkg = " + msg.getPkgName() + "\n" +
                "cid = " + msg.getClientId() + "\n" +
                "title = " + msg.getTitle() + "\n" +
                "content = " + msg.getContent());

        // A click is reported through NotificationReceiver's static call, so it goes to the
        // open-status endpoint rather than through reportPushTask.
        NotificationReceiver.reportNotificationOpen(context, msg.getClientId(), "", msg.getTaskId());
    }

    // 添加个推消息推送任务统计
    public final void reportPushTask(Context context, String cid, String taskid) {
        // Both ids must be non-empty and a user must be logged in. Otherwise the report is skipped
        // without any log.
        if (cid == null || cid.isEmpty() || taskid == null || taskid.isEmpty()) {
            return;
        }
        if (App.loadAccount(context).getUid().isEmpty()) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("market", App.channelName);
        params.put("uid", App.loadAccount(context).getUid());
        params.put("taskid", taskid);
        params.put("cid", cid);

        VolleyHttpUtil.sendPostRequest(context, tag, App.baseUrl + "/userInfo/addUserAppPush", "添加用户个推信息", params,
                DemoIntentService::handleUserAppPushResponse, DemoIntentService::logTaskReportError);
    }

    public static void handleUserAppPushResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.getInt("errcode");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void logTaskReportError(VolleyError error) {
    }


    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        AppLog.debug(tag, "onReceiveCommandResult -> " + cmdMessage);
        // Each action value is paired with the command message subclass it is cast to. Any other
        // action is only logged above.
        int action = cmdMessage.getAction();

        if (action == 10009) {
            onSetTagResult((SetTagCmdMessage) cmdMessage);
        } else if (action == 10010) {
            onBindAliasResult((BindAliasCmdMessage) cmdMessage);
        } else if (action == 10011) {
            onUnbindAliasResult((UnBindAliasCmdMessage) cmdMessage);
        } else if ((action == 10006)) {
            onFeedbackResult((FeedbackCmdMessage) cmdMessage);
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        AppLog.debug(tag, "onReceiveOnlineState -> " + (online ? "online" : "offline"));
    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        AppLog.debug(tag, "onReceiveServicePid -> " + pid);
    }


    /**
     * The SDK result code is mapped to a string resource for logging only. Codes outside the
     * switch keep the unknown-exception text, and Integer.valueOf throws NumberFormatException if
     * the code is not numeric.
     */
    public final void onSetTagResult(SetTagCmdMessage setTagCmdMsg) {
        String sn = setTagCmdMsg.getSn();
        String code = setTagCmdMsg.getCode();

        int text = R.string.add_tag_unknown_exception;
        switch (Integer.valueOf(code)) {
            case 0:
                text = R.string.add_tag_success;
                break;

            case 20001:
                text = R.string.add_tag_error_count;
                break;

            case 20002:
                text = R.string.add_tag_error_frequency;
                break;

            case 20003:
                text = R.string.add_tag_error_repeat;
                break;

            case 20004:
                text = R.string.add_tag_error_unbind;
                break;

            case 20005:
                text = R.string.add_tag_unknown_exception;
                break;

            case 20006:
                text = R.string.add_tag_error_null;
                break;

            case 20008:
                text = R.string.add_tag_error_not_online;
                break;

            case 20009:
                text = R.string.add_tag_error_black_list;
                break;

            case 20010:
                text = R.string.add_tag_error_exceed;
                break;

            default:
                break;
        }

        AppLog.debug(tag, "settag result sn = " + sn + ", code = " + code + ", text = " + getResources().getString(text));
    }

    /**
     * Follows the same scheme as onSetTagResult with the bind-alias strings. For example, code
     * "30005" logs bind_alias_error_cid_lost, while the unlisted "30004" falls back to
     * bind_alias_unknown_exception.
     */
    public final void onBindAliasResult(BindAliasCmdMessage bindAliasCmdMessage) {
        String sn = bindAliasCmdMessage.getSn();
        String code = bindAliasCmdMessage.getCode();

        int text = R.string.bind_alias_unknown_exception;
        switch (Integer.valueOf(code)) {
            case 0:
                text = R.string.bind_alias_success;
                break;

            case 30001:
                text = R.string.bind_alias_error_frequency;
                break;

            case 30002:
                text = R.string.bind_alias_error_param_error;
                break;

            case 30003:
                text = R.string.bind_alias_error_request_filter;
                break;

            case 30005:
                text = R.string.bind_alias_error_cid_lost;
                break;

            case 30006:
                text = R.string.bind_alias_error_connect_lost;
                break;

            case 30007:
                text = R.string.bind_alias_error_alias_invalid;
                break;

            case 30008:
                text = R.string.bind_alias_error_sn_invalid;
                break;

            default:
                break;
        }

        AppLog.debug(tag, "bindAlias result sn = " + sn + ", code = " + code + ", text = " + getResources().getString(text));
    }

    /**
     * Mirrors onBindAliasResult case for case, but resolves the unbind_alias strings.
     */
    public final void onUnbindAliasResult(UnBindAliasCmdMessage unBindAliasCmdMessage) {
        String sn = unBindAliasCmdMessage.getSn();
        String code = unBindAliasCmdMessage.getCode();

        int text = R.string.unbind_alias_unknown_exception;
        switch (Integer.valueOf(code)) {
            case 0:
                text = R.string.unbind_alias_success;
                break;

            case 30001:
                text = R.string.unbind_alias_error_frequency;
                break;

            case 30002:
                text = R.string.unbind_alias_error_param_error;
                break;

            case 30003:
                text = R.string.unbind_alias_error_request_filter;
                break;

            case 30005:
                text = R.string.unbind_alias_error_cid_lost;
                break;

            case 30006:
                text = R.string.unbind_alias_error_connect_lost;
                break;

            case 30007:
                text = R.string.unbind_alias_error_alias_invalid;
                break;

            case 30008:
                text = R.string.unbind_alias_error_sn_invalid;
                break;

            default:
                break;
        }

        AppLog.debug(tag, "unbindAlias result sn = " + sn + ", code = " + code + ", text = " + getResources().getString(text));
    }

    /**
     * Only logs the feedback fields; nothing is sent on or stored.
     */
    public final void onFeedbackResult(FeedbackCmdMessage feedbackCmdMsg) {
        String appid = feedbackCmdMsg.getAppid();
        String taskid = feedbackCmdMsg.getTaskId();
        String actionid = feedbackCmdMsg.getActionId();
        String result = feedbackCmdMsg.getResult();
        long timestamp = feedbackCmdMsg.getTimeStamp();
        String cid = feedbackCmdMsg.getClientId();

        AppLog.debug(tag, "onReceiveCommandResult -> " +
                "appid = " + appid + "\n" +
                "taskid = " + taskid + "\n" +
                "actionid = " + actionid + "\n" +
                "result = " + result + "\n" +
                "cid = " + cid + "\n" +
                "timestamp = " + timestamp);
    }

    /**
     * MODE_PRIVATE replaces any earlier content, so clientId.txt holds only the latest id. It is
     * stored as raw default-charset bytes with no newline. Any I/O failure is printed, and the
     * completion log line still runs.
     */
    public void saveClientIdToFile(String cid, Context context) {
        FileOutputStream fos = null;
        try {
            fos = context.openFileOutput("clientId.txt", Context.MODE_PRIVATE);
            fos.write(cid.getBytes());
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLog.debug(tag, "保存完毕~");
    }

    public final void sendHandlerMessage(String sn, int flag) {
        Message msg = Message.obtain();
        msg.what = flag;
        msg.obj = sn;
    }
}
