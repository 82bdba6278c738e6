/*
 * Base class for room engine adapters that turns an RtcConfig into shared runtime state and builds
 * JSON payloads for action reports. The constructor copies config values, starts a worker
 * HandlerThread named by the tag, creates handlers for that thread and the main looper, registers
 * the Wi-Fi monitor and starts a 2000 ms timer that refreshes CPU usage. release undoes this
 * setup. The build methods return Gson JsonObjects that callers pass as options into reportAction;
 * that call goes through reportActionWithCode to buildActionReport, which fills the missing codes
 * with 0 and returns a serialized string without sending it. Bit flags in state decide canPause
 * and canResume.
 */
package app.jaltavia;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import devicemetrics.SystemMonitor;
import devicemetrics.WifiMonitor;
import app.util.NetworkUtils2;

public abstract class EngineAdapter implements RoomEngine {

    public String userId;
    public String token;

    public String sdkName;

    /**
     * Holds a bit set of FLAG_* values. setState replaces the whole value, and hasFlag tests
     * individual bits.
     */
    public int state;

    public Context context;

    public int reportMode = 2;
    public int rtcType;
    public String sessionId;

    public String roomId;

    public Gson gson;
    public Timer heartbeatTimer;

    public Handler workHandler;

    public HandlerThread workerThread;

    /**
     * The next "seq" value written by buildActionReport. It goes up by one per report and release
     * sets it back to 0.
     */
    public int sequence = 0;
    //状态定义
    public static int FLAG_ENABLED = 1 << 0;
    /**
     * FLAG_SPEAKING is 2 and FLAG_MUTED is 4, so state 3 means enabled plus speaking, and state 5
     * means enabled plus muted.
     */
    public static int FLAG_SPEAKING = 1 << 1;
    public static int FLAG_MUTED = 1 << 2;

    public Handler mainHandler;

    public boolean videoEnabled;
    public boolean audioEnabled;

    /**
     * config.context must be non-null, because its main looper backs mainHandler. The tag names
     * the worker thread and also selects rtcType.
     */
    public EngineAdapter( RtcConfig config, String tag) {
        gson = new Gson();
        roomId = config.roomId;
        userId = config.userId;
        token = config.userId;
        context = config.context;
        sdkName = config.platformName;
        reportMode = config.rtcType;
        sessionId = UUID.randomUUID().toString();
        workerThread = new HandlerThread(tag);
        // The thread has to be started before getLooper, because HandlerThread returns no looper
        // for a thread that is not alive.
        workerThread.start();
        workHandler = new Handler(workerThread.getLooper());
        mainHandler = new Handler(context.getMainLooper());
        // The match ignores case, so "tbrtc" or "TBRTC" gives TRTC's ordinal, 1. Any other tag,
        // such as "BRTC", gives BRTC's ordinal, 0.
        rtcType = tag.compareToIgnoreCase("TBRTC") == 0 ? RtcType.TRTC.ordinal() : RtcType.BRTC.ordinal();
        audioEnabled = config.autoPublish;
        videoEnabled = config.autoSubscribe;
        WifiMonitor.init(context).register();

        // In a freshly constructed object this field is still null, so the timer is created here.
        if (heartbeatTimer==null){
            heartbeatTimer = new Timer();
        }
        // A delay of 0 runs the first CPU sample at once. Later samples follow every 2000 ms on
        // the Timer's own thread until release cancels it.
        heartbeatTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                SystemMonitor.updateCpuUsage();

            }
        }, 0, 2000);
    }

    /**
     * release sets heartbeatTimer to null after cancelling it, so it relies on being called once
     * per constructed instance.
     */
    public void release() {
        heartbeatTimer.cancel();
        heartbeatTimer.purge();
        heartbeatTimer = null;

        WifiMonitor.init(context).unregister();


        sequence = 0;
        if (workerThread != null) {
            // quitSafely lets messages that are already due finish before the looper stops. join
            // then waits at most 2000 ms for the thread to end.
            workerThread.quitSafely();
            try {
                workerThread.join(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Restores the interrupt flag that join cleared, so the caller can still see the
                // interruption.
                Thread.currentThread().interrupt();
            }
            workerThread = null;
            workHandler = null;
        }
        mainHandler = null;
    }

    /**
     * 构建上报的JSON字符串
     */
    public String buildActionReport(String event, JsonObject args, String roomId, String user, long startTs, long endTs, int success, String detail, int code, int vendorCode) {
        // The "user" key takes the adapter's userId field, while the user parameter goes under
        // "callId". The roomId parameter, not the field, fills "room". "ts" is the time of
        // building, while sendTs and receiveTs come from the caller. "options" is only added when
        // args is non-null.
        JsonObject jo = new JsonObject();
        jo.addProperty("type", "action");
        jo.addProperty("room", roomId);
        jo.addProperty("user", userId);
        jo.addProperty("callId", user);
        jo.addProperty("ts", System.currentTimeMillis());
        jo.addProperty("action", event);
        jo.addProperty("sendTs", startTs);
        jo.addProperty("receiveTs", endTs);
        jo.addProperty("eid", UUID.randomUUID().toString());
        // Post-increment means the first report carries seq 0 and the next carries 1.
        jo.addProperty("seq", sequence++);
        jo.addProperty("success", success);
        jo.addProperty("platform", "Android");
        jo.addProperty("version", "1.3.15");
        jo.addProperty("webrtcType", rtcType);
        jo.addProperty("comments", detail);
        jo.addProperty("errorcode", code);
        jo.addProperty("vErrorcode", vendorCode);

        if (args != null) {
            jo.add("options", args);
        }
        return gson.toJson(jo);
    }

    public JsonObject buildStreamParams(String stream) {
        JsonObject options = new JsonObject();
        options.addProperty("stream", stream);
        return options;
    }

    public JsonObject buildStreamParamsAlt(String stream) {
        JsonObject options = new JsonObject();
        options.addProperty("stream", stream);
        return options;
    }

    /**
     * Returns a serialized string, unlike buildDeviceInfo. The device value joins manufacturer and
     * model with no separator, so "Ab" plus "C1" gives "AbC1".
     */
    public String buildDeviceInfoJson(String user) {
        JsonObject deviceInfo = new JsonObject();
        deviceInfo.addProperty("platform", "Android");
        deviceInfo.addProperty("device", android.os.Build.MANUFACTURER + android.os.Build.MODEL);
        deviceInfo.addProperty("network", NetworkUtils2.getNetworkType());
        deviceInfo.addProperty("role", "anchor");
        deviceInfo.addProperty("comments", user);
        return new Gson().toJson(deviceInfo);
    }

    /**
     * Returns the object itself for embedding in another payload. "ua" and "ip" are always empty
     * strings.
     */
    public JsonObject buildDeviceInfo() {
        JsonObject deviceInfo = new JsonObject();
        deviceInfo.addProperty("device", android.os.Build.MANUFACTURER + android.os.Build.MODEL);
        deviceInfo.addProperty("network", NetworkUtils2.getNetworkType());
        deviceInfo.addProperty("platform", "Android");
        deviceInfo.addProperty("role", "anchor");
        deviceInfo.addProperty("version" , "1.3.15");
        deviceInfo.addProperty("ua" , "");
        deviceInfo.addProperty("ip" , "");
        return deviceInfo;
    }

    public JsonObject buildReasonJson(String reason) {
        JsonObject result = new JsonObject();
        result.addProperty("reason", reason);
        return result;
    }

    /**
     * The result has this shape: options.attribute.video holds {w,h,fps,bitrate,codec} and
     * options.attribute.audio holds {bitrate,codec}. audioOnly fills "audio" and videoOnly fills
     * "video". The audioEnabled and videoEnabled parameters hide the fields of the same name.
     */
    public JsonObject buildPublishParams(
            String user, String stream,
            boolean audioOnly, boolean videoOnly,
            boolean audioEnabled, boolean videoEnabled,
            int videoWidth, int videoHeight, int videoFps, int videoBitrate, String videoCodec,
            int audioBitrate, String audioCodec
    ) {
        JsonObject options = new JsonObject();
        options.addProperty("microphoneId", "audio device");
        options.addProperty("cameraId", "camera");
        options.addProperty("stream", stream);
        options.addProperty("audio", audioOnly);
        options.addProperty("video", videoOnly);
        options.addProperty("audio_enable", audioEnabled);
        options.addProperty("video_enable", videoEnabled);

        JsonObject video = new JsonObject();
        video.addProperty("w", videoWidth);
        video.addProperty("h", videoHeight);
        video.addProperty("fps", videoFps);
        video.addProperty("bitrate", videoBitrate);
        video.addProperty("codec", videoCodec);

        JsonObject audio = new JsonObject();
        audio.addProperty("bitrate", audioBitrate);
        audio.addProperty("codec", audioCodec);

        JsonObject attribute = new JsonObject();
        attribute.add("video", video);
        attribute.add("audio", audio);

        options.add("attribute", attribute);

        return options;
    }



    public JsonObject buildResolutionParams(int width, int height) {
        JsonObject options = new JsonObject();
        options.addProperty("w", width);
        options.addProperty("h", height);
        return options;
    }


    public JsonObject buildMediaParams(boolean audio, boolean video, String stream) {
        JsonObject options = new JsonObject();
        options.addProperty("audio", audio);
        options.addProperty("video", video);
        options.addProperty("stream", stream);
        return options;
    }




    /**
     * This builder and the other stream builders each return an object whose only key is "stream".
     */
    public JsonObject buildStreamRemoveParams(String stream) {
        JsonObject options = new JsonObject();
        options.addProperty("stream", stream);
        return options;
    }

    public JsonObject buildStreamStopParams(String stream) {
        JsonObject options = new JsonObject();
        options.addProperty("stream", stream);
        return options;
    }

    public JsonObject buildStreamSwitchParams(String stream) {
        JsonObject options = new JsonObject();
        options.addProperty("stream", stream);
        return options;
    }

    public JsonObject buildStreamPlayParams(String stream) {
        JsonObject options = new JsonObject();
        options.addProperty("stream", stream);
        return options;
    }


    /**
     * The ordinals become the "webrtcType" report value: BRTC is 0 and TRTC is 1.
     */
    public enum  RtcType {
        BRTC,
        TRTC
    }

    public void setState(int newState) {
        state = newState;
    }

    /**
     * When the enabled bit is set, pausing needs the speaking bit. For example, state 1 gives
     * false and state 3 gives true. With the enabled bit clear, such as state 0, the answer is
     * true.
     */
    public boolean canPause() {
        if (hasEnabledFlag()) {
            return hasFlag(FLAG_SPEAKING);
        }
        return true;
    }

    /**
     * Mirrors canPause but checks the muted bit: state 1 gives false, state 5 gives true, and
     * state 0 gives true.
     */
    public boolean canResume() {
        if (hasEnabledFlag()) {
            return hasFlag(FLAG_MUTED);
        }
        return true;
    }

    public final boolean hasEnabledFlag() {
        return hasFlag(FLAG_ENABLED);
    }

    /**
     * Every bit in flag must be set. Flag 0 therefore always matches, and flag 3 needs both bit 1
     * and bit 2.
     */
    public final boolean hasFlag(int flag) {
        return (state & flag) == flag;
    }

    /**
     * Both fields start from config.autoPublish and config.autoSubscribe.
     */
    public boolean isEnabled() {
        return audioEnabled  || videoEnabled;
    }

    /**
     * Fills errorCode with 0. The result is the JSON string from buildActionReport; nothing is
     * sent here.
     */
    public String reportAction( String action,  JsonObject options,  String roomId,  String callId,  long sendTs,  long receiveTs,  int success,  String comments) {
        int errorCode = 0;

        return reportActionWithCode(action, options, roomId, callId, sendTs, receiveTs, success, comments, errorCode);
    }

    /**
     * Fills vendorCode with 0 before delegating to buildActionReport.
     */
    public String reportActionWithCode( String action,  JsonObject options,  String roomId,  String callId,  long sendTs,  long receiveTs,  int success,  String comments,  int errorCode) {
        int vendorCode = 0;

        return buildActionReport(action, options, roomId, callId, sendTs, receiveTs, success, comments, errorCode, vendorCode);
    }
}
