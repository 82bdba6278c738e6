/*
 * Builds event reports for pushing, joining, playback and heartbeats and passes them to the shared
 * log manager; crash details go to the crash manager instead. Each event report first returns
 * without doing anything when the network is unavailable. Otherwise it starts from baseParams,
 * adds its own fields and wraps the caller's data string through buildDataJson. State is static:
 * init sets the app version that later reports carry, and setRecordId sets the record id added
 * only to scenes of type RECORD. init should run before any report so the reports carry the given
 * version rather than the default.
 */
package com.bokecc.sdk.mobile.live.util.report;

import android.app.Application;
import android.text.TextUtils;

import com.bokecc.common.application.ApplicationData;
import com.bokecc.common.crash.CCCrashManager;
import com.bokecc.common.log.CCLiveLogManager;
import com.bokecc.common.log.CCLogManager;
import com.bokecc.sdk.mobile.live.DWLiveEngine;
import com.bokecc.sdk.mobile.live.util.NetworkUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class LiveLogger {

    private static final boolean logEnabled = true;
    private static final String businessId = "2001";
    private static final String eventVersion = "2.2";
    private static String appVersion = "3.17.6";
    private static String recordId = "";

    /**
     * Gives the same business id and version to the live log manager and the crash manager, and
     * hands the application to ApplicationData.
     */
    public static void init(Application application, String versionName) {
        appVersion = versionName;
        CCLiveLogManager.getInstance().init(businessId, versionName);
        CCCrashManager.getInstance().setBaseInfo(businessId, appVersion);
        ApplicationData.getInstance().init(application);
    }

    /**
     * Reports a successful push with code 200, together with the caller's retry count and et
     * value.
     */
    public static void reportPusherOk(int sceneType, String roomId, String appId, String userId, int retry, long et, String data) {
        if (!NetworkUtils.isNetworkAvailable(DWLiveEngine.getInstance().getContext())) {
            return;
        }

        HashMap<String, Object> params = baseParams();
        params.put("appid", appId);
        params.put("userid", userId);
        params.put("event", EventType.PUSHER);
        params.put("code", ReportCode.CODE_OK);
        params.put("retry", retry);
        params.put("et", et);
        params.put("roomid", roomId);
        params.put("scene_type", sceneType);
        if (sceneType == SceneType.RECORD) {
            params.put("recordid", recordId);
        }
        params.put("data", buildDataJson(data));

        CCLogManager.getInstance().log(params);
    }

    /**
     * Unlike the push reports, join takes its code from the caller.
     */
    public static void reportJoin(int sceneType, String roomId, String appId, String userId, int code, long et, String data) {
        if (!NetworkUtils.isNetworkAvailable(DWLiveEngine.getInstance().getContext())) {
            return;
        }

        HashMap<String, Object> params = baseParams();
        params.put("appid", appId);
        params.put("userid", userId);
        params.put("event", EventType.JOIN);
        params.put("code", code);
        params.put("roomid", roomId);
        params.put("et", et);
        params.put("scene_type", sceneType);
        if (sceneType == SceneType.RECORD) {
            params.put("recordid", recordId);
        }
        params.put("data", buildDataJson(data));

        CCLogManager.getInstance().log(params);
    }

    /**
     * Reports a push rejected with code 401; no retry or et fields are sent.
     */
    public static void reportPusherUnauthorized(int sceneType, String roomId, String appId, String userId, String data) {
        if (!NetworkUtils.isNetworkAvailable(DWLiveEngine.getInstance().getContext())) {
            return;
        }

        HashMap<String, Object> params = baseParams();
        params.put("appid", appId);
        params.put("userid", userId);
        params.put("event", EventType.PUSHER);
        params.put("code", ReportCode.CODE_UNAUTHORIZED);
        params.put("roomid", roomId);
        params.put("scene_type", sceneType);
        if (sceneType == SceneType.RECORD) {
            params.put("recordid", recordId);
        }
        params.put("data", buildDataJson(data));

        CCLogManager.getInstance().log(params);
    }

    /**
     * 组装 join 事件参数，不上报
     */
    public static void prepareJoin(int sceneType, String roomId, String appId, int code, String data){
        if (!NetworkUtils.isNetworkAvailable(DWLiveEngine.getInstance().getContext())) {
            return;
        }

        HashMap<String, Object> params = baseParams();
        params.put("appid", appId);
        params.put("event", EventType.JOIN);
        params.put("code", code);
        params.put("roomid", roomId);
        params.put("scene_type", sceneType);
        if (sceneType == SceneType.RECORD) {
            params.put("recordid", recordId);
        }
        params.put("data", buildDataJson(data));
    }

    /**
     * The id stays in static state and is read by every later report whose scene type is RECORD,
     * so it must be set before those reports.
     */
    public static void setRecordId(String id) {
        recordId = id;
    }

    /**
     * Reports a failed push with code 400, with the same fields as the unauthorized report.
     */
    public static void reportPusherError(int sceneType, String roomId, String appId, String userId, String data) {
        if (!NetworkUtils.isNetworkAvailable(DWLiveEngine.getInstance().getContext())) {
            return;
        }

        HashMap<String, Object> params = baseParams();
        params.put("appid", appId);
        params.put("userid", userId);
        params.put("event", EventType.PUSHER);
        params.put("code", ReportCode.CODE_BAD_REQUEST);
        params.put("roomid", roomId);
        params.put("scene_type", sceneType);
        if (sceneType == SceneType.RECORD) {
            params.put("recordid", recordId);
        }
        params.put("data", buildDataJson(data));

        CCLogManager.getInstance().log(params);
    }

    public static void reportPlay(int sceneType, String roomId, String appId, String userId, String liveId, int code,
                                  String url, int retry, long et, String data) {
        if (!NetworkUtils.isNetworkAvailable(DWLiveEngine.getInstance().getContext())) {
            return;
        }

        HashMap<String, Object> params = baseParams();
        params.put("event", EventType.PLAY);
        params.put("appid", appId);
        params.put("userid", userId);
        params.put("code", code);
        // cdn holds the host part of the url, and nodeip holds the address that NetworkUtils
        // derives from the same url.
        params.put("cdn", NetworkUtils.getHost(url));
        params.put("retry", retry);
        params.put("et", et);
        params.put("roomid", roomId);
        params.put("liveid", liveId);
        if (sceneType == SceneType.RECORD) {
            params.put("recordid", recordId);
        }
        params.put("data", buildDataJson(data));
        params.put("scene_type", sceneType);
        params.put("nodeip", NetworkUtils.getINetAddress(url));
        CCLogManager.getInstance().log(params);
    }

    /**
     * Sends a fixed heartinter of 60 along with the caller's block duration, block count, num and
     * player status; pusherMsg groups the server domain and the message counts.
     */
    public static void reportHeartbeat(int sceneType, String roomId, String liveId, String appId, String userId, String url, long blockDuration, int blockTimes,
                                       long num, int playerStatus, String data, String serverDomain, HashMap<String, Integer> msgCount) {
        if (!NetworkUtils.isNetworkAvailable(DWLiveEngine.getInstance().getContext())) {
            return;
        }

        HashMap<String, Object> params = baseParams();
        params.put("appid", appId);
        params.put("userid", userId);
        params.put("event", EventType.HEARTBEAT);
        params.put("code", ReportCode.CODE_OK);
        params.put("roomid", roomId);
        params.put("liveid", liveId);
        params.put("cdn", NetworkUtils.getHost(url));
        params.put("heartinter", 60);
        params.put("blockduration", blockDuration);
        params.put("blocktimes", blockTimes);
        params.put("num", num);
        params.put("playerstatus", playerStatus);
        params.put("scene_type", sceneType);
        if (sceneType == SceneType.RECORD) {
            params.put("recordid", recordId);
        }
        params.put("data", buildDataJson(data));
        params.put("nodeip", NetworkUtils.getINetAddress(url));
        HashMap<String, Object> pusherMsg = buildPusherMsg(serverDomain, msgCount);
        // buildPusherMsg returns an empty map rather than null when both inputs are empty, so this
        // check skips the field only after an exception.
        if (pusherMsg != null) {
            params.put("pusherMsg", pusherMsg);
        }
        CCLogManager.getInstance().log(params);
    }

    /**
     * Wraps data with the current time in milliseconds: "abc" gives {"data":"abc","time":...}, and
     * a null or empty string leaves only the time key. On an exception it returns null, and that
     * null is stored as the data field.
     */
    private static String buildDataJson(String data) {
        try {
            JSONObject obj = new JSONObject();
            if (!TextUtils.isEmpty(data)) {
                obj.put("data", data);
            }
            obj.put("time", System.currentTimeMillis());
            return obj.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static HashMap<String, Object> buildPusherMsg(String serverDomain, HashMap<String, Integer> msgCount) {
        try {
            HashMap<String, Object> msg = new HashMap<>();
            if (!TextUtils.isEmpty(serverDomain)) {
                msg.put("serverDomain", serverDomain);
            }
            // msgCount is added only when it holds at least one entry.
            if (msgCount != null && msgCount.size() > 0) {
                msg.put("msgCount", msgCount);
            }
            return msg;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Every logged event starts with these three fields, so appVer is the version in effect when
     * the report is built.
     */
    private static HashMap<String, Object> baseParams() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("appVer", appVersion);
        params.put("business", businessId);
        params.put("event_ver", eventVersion);
        return params;
    }

    /**
     * Goes to the crash manager rather than the log manager. It refreshes the base info, sets the
     * business fields including the given id and then asks the manager to run its report; no
     * network check is made here.
     */
    public static  void reportCrash(int sceneType, String id, String appId, String userId){
        CCCrashManager.getInstance().setBaseInfo(businessId, appVersion);
        HashMap<Object, Object> params = new HashMap<>();
        params.put("business", businessId);
        params.put("event_ver", eventVersion);
        params.put("appVer", appVersion);
        params.put("appid", appId);
        params.put("userid", userId);
        params.put("scene_type", sceneType);
        params.put("id", id);
        CCCrashManager.getInstance().setBusinessParams(params);
        CCCrashManager.getInstance().reportExecute();
    }

    /**
     * Values placed in the event field of each report.
     */
    public interface EventType {
        String PUSHER = "pusher";
        String JOIN = "join";
        String PLAY = "play";
        String HEARTBEAT = "heartbeat";
    }

    /**
     * Values placed in the code field; several names share 200, 400, 401 and 402, so those names
     * cannot be told apart once sent.
     */
    public interface ReportCode {
        int CODE_SUCCESS = 200;
        int CODE_ERROR = 400;
        int CODE_UNAUTHORIZED = 401;
        int CODE_PAYMENT_REQUIRED = 402;
        int CODE_OK = 200;
        int CODE_CREATED = 201;
        int CODE_BAD_REQUEST = 400;
        int CODE_UNAUTHORIZED_REPORT = 401;
        int CODE_PAYMENT_REQUIRED_REPORT = 402;
        int CODE_OK_REPORT = 200;
        int CODE_OK_SECONDARY = 200;
        int CODE_ERROR_SECONDARY = 400;
    }

    /**
     * Values for scene_type; only RECORD causes recordid to be added.
     */
    public interface SceneType {
        int LIVE = 0;
        int RECORD = 1;
    }
}
