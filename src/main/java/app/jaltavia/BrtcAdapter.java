/*
 * Wraps an EngineAdapter that exists only after a join token has been fetched, so most calls go
 * through runOrQueue. While there is no adaptee, or earlier tasks are still waiting, each call is
 * stored in pendingTasks, and JoinRoomCallback replays them with flushPendingTasks once
 * AdapteeFactory has built the engine. The join starts in setEncryption, which validates the
 * params and calls fetchToken. fetchToken posts buildJoinBody to the token endpoint on its own
 * executor thread, and requestJoinInfo hands the response's data object to
 * JoinRoomCallback.onResult. onResult checks the token fields, may query the public IP and request
 * the token once more, decodes the token into an EngineConfig and creates the adaptee. Engine
 * events come back through innerListener to the listener set by setEventHandler, and errors go
 * both to that listener and to the QualityReporter.
 */
package app.jaltavia;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;

import com.baijiayun.utils.LogUtil;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Executors;

import rtc.model.RtcEngineListener;
import rtc.model.BeautyController;
import rtc.model.AudioQuality;
import rtc.model.VideoView;
import rtc.model.AudioMode;
import rtc.model.GSensorMode;
import rtc.model.LogLevel;
import rtc.model.SystemVolumeType;
import rtc.model.VideoFillMode;
import rtc.model.VideoMirrorType;
import rtc.model.VideoRotation;
import rtc.model.VideoStreamType;
import rtc.model.ErrorInfo;
import rtc.model.CameraController;
import rtc.model.ConnectParams;
import rtc.model.EmptyHolder;
import rtc.model.BeautyProcessor;
import rtc.model.AudioEngineObserver;
import rtc.model.CameraSwitcher;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import qe.Callbacks;
import se.AdapteeFactory;
import video.LocalRenderView;
import video.VideoEncoderConfig;
import stats.RtcStatistics;

/**
 * The static helpers that take a self argument only read or write fields of that instance. The
 * inner classes call them with BrtcAdapter.this, so JoinRoomCallback and innerListener reach the
 * outer state through them.
 */
public class BrtcAdapter implements RoomEngine {
    public static String TAG = "BRTCAdapter";
    /**
     * Null until JoinRoomCallback.onResult creates it, and null again after releaseAdaptee.
     * runOrQueue and the value-returning methods branch on it.
     */
    public EngineAdapter adaptee;
    /**
     * Joins the params room id and the token's u value in onResult, so room r1 with u equal to 7
     * becomes r1@7.
     */
    public static char SEPARATOR = '@';
    /**
     * Guards pendingTasks, the release of the adaptee and the null check of adaptee in
     * runOrQueue.
     */
    public Object lock = new Object();
    /**
     * Passed to LogUtil.init in the constructor and copied into EngineConfig.context before the
     * adaptee is created.
     */
    public Context context;
    /**
     * May be null; innerListener and notifyError check it on every event, so events that arrive
     * before setEventHandler is called are dropped.
     */
    public RtcEngineListener listener;
    /**
     * Written by setAudioFrameObserver and read only when the queued task runs. If two calls are
     * queued before the engine exists, both replayed tasks pass the value from the later call.
     */
    public AudioQuality audioQuality = AudioQuality.BRTCAudioQualityDefault;
    /**
     * Holds the last setClientRole argument. getConnectionState returns it while there is no
     * adaptee, so it returns 100 if setClientRole was never called.
     */
    public int bitrateLimit = 100;
    /**
     * Holds the last setAudioMode argument. getVolume returns it while there is no adaptee.
     */
    public int frameLimit = 100;
    /**
     * Base of the token URL built in fetchToken. Before the engine exists, setUserId can replace
     * it with api_url from brtc.global.config. onResult also copies it into EngineConfig.apiUrl.
     */
    public String apiUrl = "https://api.rtc-service.example";
    /**
     * setEncryption fills the app, room and user ids, and onResult adds engineType and userSign.
     * notifyError sends a copy of it with each error.
     */
    public RoomInfo2 roomInfo = new RoomInfo2();
    /**
     * Its report URL is set on every setEncryption call, and releaseAdaptee stops it before
     * releasing the engine.
     */
    public QualityReporter reporter = new QualityReporter();
    public String clientIp = "127.0.0.1";
    /**
     * Set by setEncryption only after validate returns 0. buildJoinBody reads sign, room and user
     * from it, so it must be set before any token request.
     */
    public ConnectParams params;
    /**
     * Kept so onResult can start the second token request with the same callback after the IP
     * query.
     */
    public JoinRoomCallback joinCallback;
    /**
     * Once true, onResult skips the ip_accurate check. Nothing in this class sets it back to
     * false, so the public IP is queried at most once per adapter.
     */
    public boolean ipQueried;
    /**
     * autoReceiveAudio and autoReceiveVideo are copied into EngineConfig right before the adaptee
     * is created.
     */
    public boolean autoReceiveAudio = true;
    public boolean autoReceiveVideo = true;

    /**
     * Config accumulated by setUserId. onResult copies it into EngineConfig only when it is
     * non-null and non-empty.
     */
    public String configJson;
    /**
     * Read from brtc.global.config sdk_domain. getReportUrl prefers it over the built-in report
     * URL.
     */
    public String sdkDomain;
    /**
     * Read from brtc.app.config comments and sent as the comments field of every join request
     * body.
     */
    public String comments;
    /**
     * Raw string from brtc.global.config proxies. onResult parses it as a JSON array and adds it
     * to the services object.
     */
    public String proxies;

    /**
     * Remembers the params it was built for, so setEncryption can decide whether to reuse it.
     * onResult returns 0 when it has created the engine or started a second token request.
     * Otherwise it returns the negative code it has just passed to notifyError.
     */
    public class JoinRoomCallback implements Callbacks.TokenCallback<JsonObject> {
        public ConnectParams params;
        public JoinRoomCallback(ConnectParams params) {
            this.params = params;
        }

        @Override
        public int onResult(JsonObject result) {
            // requestJoinInfo passes null when the response's data element is an empty array. That
            // case is reported as -2003 and nothing else happens.
            if (result == null) {
                LogUtil.e(TAG, "Cannot retrieve user token information, cannot join room");
                notifyErrorCodeStatic(BrtcAdapter.this, -2003);
                return -2003;
            }

            // The token field ut must be present and non-empty. It is split and decoded further
            // down, after services and settings have been checked.
            JsonElement utob = result.get("ut");
            if (utob == null) {
                LogUtil.e(TAG, "Cannot retrieve ut from token, cannot join room");
                BrtcAdapter.notifyErrorStatic(BrtcAdapter.this, -2001, "missing ut #1");
                return -2001;
            }

            String ut = utob.getAsString();
            if (ut == null || ut.isEmpty()) {
                LogUtil.e(TAG, "Cannot retrieve ut from token, cannot join room");
                BrtcAdapter.notifyErrorStatic(BrtcAdapter.this, -2001, "missing ut #2");
                return -2001;
            }
            // Built from params first. The steps below overwrite or add fields, and jr.room still
            // holds the params room until the separator is appended.
            EngineConfig jr = new EngineConfig(params);
            // services is required. Its contents are later stored as a whole in servicesJson, and
            // single keys (ip, collection, timestamp) are also copied out.
            JsonElement sob = result.get("services");
            if (sob == null) {
                LogUtil.e(TAG, "Cannot retrieve services from token, cannot join room");
                BrtcAdapter.notifyErrorStatic(BrtcAdapter.this, -2001, "missing services #1");
                return -2001;
            }

            JsonObject services = sob.getAsJsonObject();
            if (services == null) {
                LogUtil.e(TAG, "Cannot retrieve services from token, cannot join room");
                BrtcAdapter.notifyErrorStatic(BrtcAdapter.this, -2001, "missing services #2");
                return -2001;
            }

            // the server may not see the real client IP; ask once and request the token again
            if ((false== isIpQueried(BrtcAdapter.this)) && services.has("ip_accurate") && !services.get("ip_accurate").getAsBoolean()) {
                LogUtil.w(TAG, "Client public IP is invalid, need to double check");
                if (services.has("ip_url")) {
                    String ipUrl = services.get("ip_url").getAsString();
                    setClientIp(BrtcAdapter.this, queryPublicIpStatic(BrtcAdapter.this, ipUrl));
                    LogUtil.w(TAG, "Query my public IP, result = " + getClientIp(BrtcAdapter.this));
                    if (!getClientIp(BrtcAdapter.this).equalsIgnoreCase("127.0.0.1")) {
                        setIpQueried(BrtcAdapter.this, true);
                        fetchTokenStatic(BrtcAdapter.this, getJoinCallback(BrtcAdapter.this));
                        return 0;
                    }
                }
            }

            // An ip given by services overwrites any address found by the query above.
            if (services.has("ip")) {
                setClientIp(BrtcAdapter.this, services.get("ip").getAsString());
            }

            if (services.has("collection")) {
                jr.collection = services.get("collection").getAsString();
            }

            // Difference between the server clock and the local clock in milliseconds. For
            // example, a server timestamp of 1000500 and a local time of 1000000 give a deltaTime
            // of 500.
            if (services.has("timestamp")) {
                jr.deltaTime = services.get("timestamp").getAsLong() - System.currentTimeMillis();
            }

            //proxies
            if (BrtcAdapter.getProxies(BrtcAdapter.this)!=null) {
                // The proxies string comes from setUserId. A non-empty array is added to services
                // before it is serialized, so it ends up in servicesJson. A string that is not a
                // JSON array throws here, and requestJoinInfo reports that as -2002.
                JsonArray proxies = new JsonParser().parse(BrtcAdapter.getProxies(BrtcAdapter.this)).getAsJsonArray();
                if (proxies!=null && proxies.size() > 0) {
                    LogUtil.i(TAG, "proxies size: " + proxies.size());
                    services.add("proxies", proxies);
                }
            }

            // settings is required in the same way as services, and its error reports reuse the
            // same message texts.
            JsonElement setingsob = result.get("settings");
            if (setingsob == null) {
                LogUtil.e(TAG, "Cannot retrieve settings elements from token, cannot join room");
                BrtcAdapter.notifyErrorStatic(BrtcAdapter.this, -2001, "missing services #1");
                return -2001;
            }
            JsonObject settings = setingsob.getAsJsonObject();
            if (settings == null) {
                LogUtil.e(TAG, "Cannot retrieve settings object from token, cannot join room");
                BrtcAdapter.notifyErrorStatic(BrtcAdapter.this, -2001, "missing services #2");
                return -2001;
            }
            //proxy connect strategy
            if(settings.has("proxy_connect_strategy")) {
                // Only sequence and compete change competeProxyConnect. Any other value leaves
                // whatever EngineConfig set.
                String strategy = settings.get("proxy_connect_strategy").getAsString();
                if(strategy.equals("sequence")) {
                    jr.competeProxyConnect = false;
                } else if (strategy.equals("compete")) {
                    jr.competeProxyConnect = true;
                }
            }
            //enable log report
            jr.enableLogReport = settings.has("enable_log_report") ? settings.get("enable_log_report").getAsBoolean() : true;

            // services is serialized only at this point, after proxies has been added to it.
            jr.servicesJson = services.toString();
            // The token is split on dots. For example, a.b.c gives three pieces, and the second
            // piece, b, is the one decoded below. A token with fewer than two pieces fails with
            // -2001.
            String[] pieces = ut.split("\\.");
            if (pieces.length < 2) {
                LogUtil.e(TAG, "Invalid user token format, cannot join room");
                BrtcAdapter.notifyErrorStatic(BrtcAdapter.this, -2001, "not enough services count: " + pieces.length);
                return -2001;
            }
            jr.context = getContext(BrtcAdapter.this);
            try {
                // If the piece is not valid Base64 or does not decode to a JSON object, the
                // exception falls through to the catch below and is reported as -3301.
                byte[] token = Base64.decode(pieces[1], Base64.NO_PADDING);
                String tokenData = new String(token);
                LogUtil.d(TAG, "getVT onCall, token decoded");
                JsonObject tokenJsonObject = new JsonParser().parse(tokenData).getAsJsonObject();
                // These logs read "r" only when the token has it.
                String tokenRoom = tokenJsonObject.has("r") ? tokenJsonObject.get("r").getAsString() : null;
                LogUtil.d(TAG, "getVT onCall, input.roomid: " + jr.room + ", token.roomid: " + tokenRoom);
                LogUtil.d(TAG, "getVT onCall, token has r: " + tokenJsonObject.has("r") + ", input.roomid equals token.roomid: " + jr.room.equals(tokenRoom));
                // The room check applies only when the token carries r. It compares against the
                // params room before the separator and userAppId are appended.
                if (tokenJsonObject.has("r") && false == jr.room.equals(tokenJsonObject.get("r").getAsString())) {
                    LogUtil.e(TAG, "Invalid room id, cannot join room");
                    BrtcAdapter.notifyErrorCodeStatic(BrtcAdapter.this, -3318);
                    return -3318;
                }
                jr.token = ut;
                AdapteeFactory.EngineType engineType;
                // m must be present; if it is missing the call throws and ends in -3301. When m is
                // 1, the first engine type is chosen and c (an int) and l (a string) are required.
                // Any other value chooses the other type. roomInfo.engineType records 1 or 0 for
                // error reports.
                if (tokenJsonObject.get("m").getAsInt() == 1) {
                    engineType = AdapteeFactory.EngineType.TRTC;
                    jr.trtcAppId = tokenJsonObject.get("c").getAsInt();
                    jr.trtcParam = tokenJsonObject.get("l").getAsString();
                    getRoomInfo(BrtcAdapter.this).engineType = 1;
                } else {
                    engineType = AdapteeFactory.EngineType.BRTC;
                    getRoomInfo(BrtcAdapter.this).engineType = 0;
                }

                if (tokenJsonObject.has("sub")) {
                    jr.user = tokenJsonObject.get("sub").getAsString();
                }

                // sig is also stored in roomInfo, so later error reports carry it.
                if (tokenJsonObject.has("sig")) {
                    jr.userSign = tokenJsonObject.get("sig").getAsString();
                    getRoomInfo(BrtcAdapter.this).userSign = jr.userSign;
                }

                if (tokenJsonObject.has("s")) {
                    jr.session = tokenJsonObject.get("s").getAsString();
                }

                if (tokenJsonObject.has("u")) {
                    jr.userAppId = tokenJsonObject.get("u").getAsString();
                }
                // This runs after the room check, so the appended form is what the engine sees.
                // For example, params room r1 and token u equal to 7 give r1@7.
                jr.room = jr.room + BrtcAdapter.getSeparator() + jr.userAppId;

                // Each threshold is copied only when its key is present. opusEncodeRedundancy is
                // the only one with a default: 10 when its key is missing.
                JsonObject report = result.getAsJsonObject("report");
                if (report != null) {
                    JsonObject rtc = report.getAsJsonObject("rtc");
                    if (rtc.has("video_loss_rate_threshold")) {
                        jr.videoLossRateThreshold = rtc.get("video_loss_rate_threshold").getAsInt();
                    }
                    if (rtc.has("audio_loss_rate_threshold")) {
                        jr.audioLossRateThreshold = rtc.get("audio_loss_rate_threshold").getAsInt();
                    }
                    if (rtc.has("send_frame_rate_threshold")) {
                        jr.sendFrameRateThreshold = rtc.get("send_frame_rate_threshold").getAsInt();
                    }
                    if (rtc.has("video_frame_render_interval_threshold")) {
                        jr.videoFrameRenderIntervalThreshold = rtc.get("video_frame_render_interval_threshold").getAsInt();
                    }
                    if (rtc.has("audio_frame_render_interval_threshold")) {
                        jr.audioFrameRenderIntervalThreshold = rtc.get("audio_frame_render_interval_threshold").getAsInt();
                    }
                    if (rtc.has("meet_call_quality_upload_rate_interval")) {
                        jr.qualityUploadInterval = rtc.get("meet_call_quality_upload_rate_interval").getAsInt();
                    }
                    if (rtc.has("audio_opus_encode_redundancy")) {
                        jr.opusEncodeRedundancy = rtc.get("audio_opus_encode_redundancy").getAsFloat();
                    }else {
                        jr.opusEncodeRedundancy = 10;
                    }
                    if (rtc.has("flow_retry_interval")) {
                        jr.flowRetryInterval = rtc.get("flow_retry_interval").getAsInt();
                    }
                    if (rtc.has("flow_retry_times")) {
                        jr.flowRetryTimes = rtc.get("flow_retry_times").getAsInt();
                    }
                }

                // Only the listed Android device-list keys are regrouped into brtc.audio.config
                // and brtc.video.params. At this point setUserId still sees a null adaptee, so it
                // merges them into configJson, which is copied into jr below. It also queues the
                // same JSON for the engine.
                JsonObject settingsobj = result.getAsJsonObject("settings");
                if (settingsobj != null) {
                    JsonObject audioObj = new JsonObject();
                    if (settingsobj.has("android_daaec_blacklist")) {
                        audioObj.add("android_daaec_blacklist", settingsobj.get("android_daaec_blacklist"));
                    }
                    if (settingsobj.has("android_builtinaec_whitelist")) {
                        audioObj.add("android_builtinaec_whitelist", settingsobj.get("android_builtinaec_whitelist"));
                    }
                    if (settingsobj.has("android_audio_source_whitelist")) {
                        audioObj.add("android_audio_source_whitelist", settingsobj.get("android_audio_source_whitelist"));
                    }
                    JsonObject videoObj = new JsonObject();
                    if (settingsobj.has("android_hardware_encode_blacklist")) {
                        videoObj.add("android_hardware_encode_blacklist", settingsobj.get("android_hardware_encode_blacklist"));
                    }
                    JsonObject settingObj = new JsonObject();
                    settingObj.add("brtc.audio.config", audioObj);
                    settingObj.add("brtc.video.params", videoObj);
                    setUserId(settingObj.toString());
                }

                LogUtil.v(TAG, "vt return [tAppId=" + jr.trtcAppId + ", userAppId=" + jr.userAppId + ", collection=" + jr.collection + ", s=" + jr.session + "]");
                LogUtil.i(TAG, "createBRTCAdaptee, engine type = " + engineType + ", self uid = " + jr.user);
                // Includes anything merged by setUserId just above, as well as any config the app
                // set before the join.
                if (getConfigJson(BrtcAdapter.this)!=null && false == getConfigJson(BrtcAdapter.this).isEmpty()) {
                    jr.configJson = getConfigJson(BrtcAdapter.this);
                }
                jr.apiUrl = BrtcAdapter.getApiUrl(BrtcAdapter.this);
                jr.autoReceiveAudio = BrtcAdapter.isAutoReceiveAudio(BrtcAdapter.this);
                jr.autoReceiveVideo = BrtcAdapter.isAutoReceiveVideo(BrtcAdapter.this);

                // Once adaptee is set, a runOrQueue call from another thread runs at once only if
                // no tasks are waiting. Otherwise it is appended behind the queued calls, which
                // keeps the call order.
                setAdaptee(BrtcAdapter.this, AdapteeFactory.create(jr, engineType));
                LogUtil.i(TAG, "Create a new BRTC adaptee:" + getAdaptee(BrtcAdapter.this));
                LogUtil.i(TAG, "AutoReceive(a:"+BrtcAdapter.isAutoReceiveAudio(BrtcAdapter.this)+", v:"+BrtcAdapter.isAutoReceiveVideo(BrtcAdapter.this)+")");
                // Events go through innerListener, so setEventHandler can change the listener
                // later without touching the engine.
                getAdaptee(BrtcAdapter.this).setEventHandler(BrtcAdapter.getInnerListener(BrtcAdapter.this));
                // The three modules were created in the constructor with no engine. Each one gets
                // the new engine here before the queued calls are replayed.
                if (BrtcAdapter.getModuleA(BrtcAdapter.this) != null) {
                    BrtcAdapter.getModuleA(BrtcAdapter.this).setEngine(getAdaptee(BrtcAdapter.this));
                }
                if (BrtcAdapter.getModuleB(BrtcAdapter.this) != null) {
                    BrtcAdapter.getModuleB(BrtcAdapter.this).setEngine(getAdaptee(BrtcAdapter.this));
                }
                if (BrtcAdapter.getModuleC(BrtcAdapter.this) != null) {
                    BrtcAdapter.getModuleC(BrtcAdapter.this).bindEngine(getAdaptee(BrtcAdapter.this));
                }
                // Receives the same EngineConfig that was used to create the adaptee.
                getAdaptee(BrtcAdapter.this).setEncryption(jr);

                // p is optional; when present it is passed to applyProfile as an int.
                if (tokenJsonObject.has("p")) {
                    getAdaptee(BrtcAdapter.this).applyProfile(tokenJsonObject.get("p").getAsInt());
                }

                // Replays, in call order, every call made before the engine existed, including the
                // setUserId task queued above.
                flushPending(BrtcAdapter.this);
            } catch (Exception e) {
                // Any other runtime failure while decoding or building the engine ends here and is
                // reported as -3301.
                e.printStackTrace();
                LogUtil.e(TAG, "Unknown error found when joining room: " + e.toString());
                BrtcAdapter.notifyErrorStatic(BrtcAdapter.this, -3301, e.toString());
                return -3301;
            }
            return 0;
        }
    };

    public BrtcAdapter(Context context) {
        // LogUtil is initialised before anything else in this class logs.
        this.context = context;
        LogUtil.init(context);

        this.moduleA = new BeautyController();
        this.moduleB = new CameraController();
        this.moduleC = new AudioEngineObserver();
    }

    public BeautyController moduleA;

    /**
     * Returns the BeautyController typed as BeautyProcessor.
     */
    public BeautyProcessor getModuleAInstance() {
        return moduleA;
    }

    public CameraController moduleB;

    /**
     * Returns the CameraController typed as CameraSwitcher.
     */
    public CameraSwitcher getModuleBInstance() {
        return this.moduleB;
    }

    public AudioEngineObserver moduleC;

    public static RtcEngineListener getListener(BrtcAdapter self) {
        return self.listener;
    }

    /**
     * Each callback reads the listener at event time, so a listener set later by setEventHandler
     * gets the next event, and a null listener drops it. onError is the one exception: it goes
     * through notifyError, which also sends a report.
     */
    public RtcEngineListener innerListener = new RtcEngineListener() {
        @Override
        public void onConnectionLost() {
            RtcEngineListener holder = getListener(BrtcAdapter.this);
            if (null != holder) {
                holder.onConnectionLost();
            }
        }

        @Override
        public void onConnectionRecovery() {
            RtcEngineListener holder = getListener(BrtcAdapter.this);
            if (null != holder) {
                holder.onConnectionRecovery();
            }
        }

        @Override
        public void onEnterRoom(long elapsed) {
            RtcEngineListener holder = getListener(BrtcAdapter.this);
            if (null != holder) {
                holder.onEnterRoom(elapsed);
            }
        }

        @Override
        public void onExitRoom(int reason) {
            RtcEngineListener holder = getListener(BrtcAdapter.this);
            if (null != holder) {
                holder.onExitRoom(reason);
            }
        }

        @Override
        public void onFirstAudioFrame(String userId) {
            RtcEngineListener holder = getListener(BrtcAdapter.this);
            if (null != holder) {
                holder.onFirstAudioFrame(userId);
            }
        }

        @Override
        public void onFirstVideoFrame(String userId, int width, int height, int streamType) {
            RtcEngineListener holder = getListener(BrtcAdapter.this);
            if (null != holder) {
                holder.onFirstVideoFrame(userId, width, height, streamType);
            }
        }

        @Override
        public void onMissCustomCmdMsg(String userId, int cmdId, int errCode, int missed) {
            RtcEngineListener holder = getListener(BrtcAdapter.this);
            if (null != holder) {
                holder.onMissCustomCmdMsg(userId, cmdId, errCode, missed);
            }
        }

        @Override
        public void onRecvCustomCmdMsg(String userId, int cmdId, int seq, byte[] data) {
            RtcEngineListener holder = getListener(BrtcAdapter.this);
            if (null != holder) {
                holder.onRecvCustomCmdMsg(userId, cmdId, seq, data);
            }
        }

        @Override
        public void onRecvSEIMsg(String userId, byte[] data) {
            RtcEngineListener holder = getListener(BrtcAdapter.this);
            if (null != holder) {
                holder.onRecvSEIMsg(userId, data);
            }
        }

        @Override
        public void onRemoteUserEnterRoom(String userId) {
            RtcEngineListener holder = getListener(BrtcAdapter.this);
            if (null != holder) {
                holder.onRemoteUserEnterRoom(userId);
            }
        }

        @Override
        public void onRemoteUserLeaveRoom(String userId, int reason) {
            RtcEngineListener holder = getListener(BrtcAdapter.this);
            if (null != holder) {
                holder.onRemoteUserLeaveRoom(userId, reason);
            }
        }

        @Override
        public void onScreenCapturePaused() {
            RtcEngineListener holder = getListener(BrtcAdapter.this);
            if (null != holder) {
                holder.onScreenCapturePaused();
            }
        }

        @Override
        public void onScreenCaptureResumed() {
            RtcEngineListener holder = getListener(BrtcAdapter.this);
            if (null != holder) {
                holder.onScreenCaptureResumed();
            }
        }

        @Override
        public void onScreenCaptureStarted() {
            RtcEngineListener holder = getListener(BrtcAdapter.this);
            if (null != holder) {
                holder.onScreenCaptureStarted();
            }
        }

        @Override
        public void onScreenCaptureStoped(int reason) {
            RtcEngineListener holder = getListener(BrtcAdapter.this);
            if (null != holder) {
                holder.onScreenCaptureStoped(reason);
            }
        }

        @Override
        public void onSendFirstLocalAudioFrame() {
            RtcEngineListener holder = getListener(BrtcAdapter.this);
            if (null != holder) {
                holder.onSendFirstLocalAudioFrame();
            }
        }

        @Override
        public void onSendFirstLocalVideoFrame(int streamType) {
            RtcEngineListener holder = getListener(BrtcAdapter.this);
            if (null != holder) {
                holder.onSendFirstLocalVideoFrame(streamType);
            }
        }

        @Override
        public void onStatistics(RtcStatistics data) {
            RtcEngineListener holder = getListener(BrtcAdapter.this);
            if (null != holder) {
                holder.onStatistics(data);
            }
        }

        @Override
        public void onTryToReconnect() {
            RtcEngineListener holder = getListener(BrtcAdapter.this);
            if (null != holder) {
                holder.onTryToReconnect();
            }
        }

        @Override
        public void onUserAudioAvailable(String userId, boolean isAvailable) {
            RtcEngineListener holder = getListener(BrtcAdapter.this);
            if (null != holder) {
                holder.onUserAudioAvailable(userId, isAvailable);
            }
        }

        @Override
        public void onUserSubStreamAvailable(String userId, boolean isAvailable) {
            RtcEngineListener holder = getListener(BrtcAdapter.this);
            if (null != holder) {
                holder.onUserSubStreamAvailable(userId, isAvailable);
            }
        }

        @Override
        public void onUserVideoAvailable(String userId, boolean availability) {
            RtcEngineListener holder = getListener(BrtcAdapter.this);
            if (null != holder) {
                holder.onUserVideoAvailable(userId, availability);
            }
        }

        @Override
        public void onUserVoiceVolume(ArrayList<ErrorInfo> contribution, int totalVolume) {
            RtcEngineListener holder = getListener(BrtcAdapter.this);
            if (null != holder) {
                holder.onUserVoiceVolume(contribution, totalVolume);
            }
        }

        @Override
        public void onError(int errorCode, String errMsg, Bundle extraInfo) {
            // Unlike the other callbacks, this one also sends a report to the reporter, not only
            // to the listener.
            BrtcAdapter.notifyErrorStatic(BrtcAdapter.this, errorCode, errMsg);
        }
    };

    /**
     * Only destroy2's queued task calls this. It stops the reporter, releases the engine and sets
     * adaptee to null. After that, runOrQueue queues calls again and the value-returning methods
     * give their fallbacks.
     */
    private void releaseAdaptee() {
        if (null != adaptee) {
            synchronized (lock) {
                reporter.stop();
                adaptee.release();
                adaptee = null;
            }
        }
    }

    public final void notifyError(int code, String msg) {
        if (null != listener) {
            // The listener always gets a null Bundle here.
            listener.onError(code, msg, null);
        }

        // A copy is filled, so errorCode and errorMessage never stay on the shared roomInfo
        // between reports.
        RoomInfo2 info = new RoomInfo2(roomInfo);
        info.errorCode = code;
        info.errorMessage = msg;
        reporter.report(info);
    }

    public static void notifyErrorStatic(BrtcAdapter self, int code, String msg) {
        self.notifyError(code, msg);
    }

    public static String getProxies(BrtcAdapter self) {
        return self.proxies;
    }

    public static Context getContext(BrtcAdapter self) {
        return self.context;
    }

    public final void notifyErrorCode(int code) {
        // Sends an empty message; the numeric code is the only detail.
        notifyError(code, "");
    }

    public static RoomInfo2 getRoomInfo(BrtcAdapter self) {
        return self.roomInfo;
    }

    public static char getSeparator() {
        return SEPARATOR;
    }

    public static String getConfigJson(BrtcAdapter self) {
        return self.configJson;
    }

    public static String getApiUrl(BrtcAdapter self) {
        return self.apiUrl;
    }

    public static boolean isAutoReceiveAudio(BrtcAdapter self) {
        return self.autoReceiveAudio;
    }

    public static boolean isAutoReceiveVideo(BrtcAdapter self) {
        return self.autoReceiveVideo;
    }

    public static RtcEngineListener getInnerListener(BrtcAdapter self) {
        return self.innerListener;
    }

    public static EngineAdapter getAdaptee(BrtcAdapter self) {
        return self.adaptee;
    }

    public static EngineAdapter setAdaptee(BrtcAdapter self, EngineAdapter adaptee) {
        self.adaptee = adaptee;
        return adaptee;
    }

    public static CameraController getModuleB(BrtcAdapter self) {
        return self.moduleB;
    }

    public static AudioEngineObserver getModuleC(BrtcAdapter self) {
        return self.moduleC;
    }

    public static BeautyController getModuleA(BrtcAdapter self) {
        return self.moduleA;
    }

    public static void flushPending(BrtcAdapter self) {
        // Used by JoinRoomCallback, which cannot call the final instance method without naming the
        // outer instance.
        self.flushPendingTasks();
    }

    public static AudioQuality getAudioQuality(BrtcAdapter self) {
        return self.audioQuality;
    }

    public static String getTag() {
        return TAG;
    }

    public static void notifyErrorCodeStatic(BrtcAdapter self, int code) {
        self.notifyErrorCode(code);
    }

    public static boolean isIpQueried(BrtcAdapter self) {
        return self.ipQueried;
    }

    public static boolean setIpQueried(BrtcAdapter self, boolean ipQueried) {
        self.ipQueried = ipQueried;
        return ipQueried;
    }

    public static String getClientIp(BrtcAdapter self) {
        return self.clientIp;
    }

    public static String setClientIp(BrtcAdapter self, String ip) {
        self.clientIp = ip;
        return ip;
    }

    public static String queryPublicIpStatic(BrtcAdapter self, String ipUrl) {
        return self.queryPublicIp(ipUrl);
    }

    public static JoinRoomCallback getJoinCallback(BrtcAdapter self) {
        return self.joinCallback;
    }

    @Override
    public void joinRoom(String roomId, VideoStreamType type, VideoMirrorType mirrorType) {
        // Like most void calls below, this one is deferred through runOrQueue. getAdaptee inside
        // the task is read when the task runs, which is after the engine exists.
        runOrQueue(new Runnable() {
            @Override
            public void run() {
                getAdaptee(BrtcAdapter.this).joinRoom(roomId, type, mirrorType);
            }
        });
    }

    @Override
    public void leaveRoom() {
        runOrQueue(new Runnable() {
            @Override
            public void run() {
                getAdaptee(BrtcAdapter.this).leaveRoom();
            }
        });
    }

    @Override
    public void muteLocalVideo(final boolean mute) {
        runOrQueue(new Runnable() {
            @Override
            public void run() {
                getAdaptee(BrtcAdapter.this).muteLocalVideo(mute);
            }
        });
    }

    @Override
    public void muteRemoteVideo(final String userId, final boolean mute) {
        runOrQueue(new Runnable() {
            @Override
            public void run() {
                getAdaptee(BrtcAdapter.this).muteRemoteVideo(userId, mute);
            }
        });
    }

    @Override
    public void muteAllRemoteAudio(final boolean mute) {
        runOrQueue(new Runnable() {
            @Override
            public void run() {
                getAdaptee(BrtcAdapter.this).muteAllRemoteAudio(mute);
            }
        });
    }

    @Override
    public void muteRemoteAudio(final String userId, final boolean mute) {
        runOrQueue(new Runnable() {
            @Override
            public void run() {
                getAdaptee(BrtcAdapter.this).muteRemoteAudio(userId, mute);
            }
        });
    }

    @Override
    public void muteLocalAudio(final boolean mute) {
        runOrQueue(new Runnable() {
            @Override
            public void run() {
                getAdaptee(BrtcAdapter.this).muteLocalAudio(mute);
            }
        });
    }


    @Override
    public void startPreview() {
        runOrQueue(new Runnable() {
            @Override
            public void run() {
                getAdaptee(BrtcAdapter.this).startPreview();
            }
        });
    }

    @Override
    public void enableDualStream(final boolean enable) {
        runOrQueue(new Runnable() {
            @Override
            public void run() {
                getAdaptee(BrtcAdapter.this).enableDualStream(enable);
            }
        });
    }

    @Override
    public void setRemoteVolume(final String userId, final int volume) {
        runOrQueue(new Runnable() {
            @Override
            public void run() {
                getAdaptee(BrtcAdapter.this).setRemoteVolume(userId, volume);
            }
        });
    }

    @Override
    public void setRemoteStreamProfile(final String userId, VideoFillMode profile) {
        runOrQueue(new Runnable() {
            @Override
            public void run() {
                getAdaptee(BrtcAdapter.this).setRemoteStreamProfile(userId, profile);
            }
        });
    }

    @Override
    public void setRemoteVideoConfig(final VideoFillMode profile) {
        runOrQueue(new Runnable() {
            @Override
            public void run() {
                getAdaptee(BrtcAdapter.this).setRemoteVideoConfig(profile);
            }
        });
    }

    @Override
    public void setSpeakerphoneEnabled(final boolean enable) {
        runOrQueue(new Runnable() {
            @Override
            public void run() {
                getAdaptee(BrtcAdapter.this).setSpeakerphoneEnabled(enable);
            }
        });
    }

    @Override
    public void destroy() {
        runOrQueue(new Runnable() {
            @Override
            public void run() {
                // Forwards to the engine's destroy and leaves adaptee set. Releasing the adaptee
                // is done only by destroy2.
                getAdaptee(BrtcAdapter.this).destroy();
            }
        });
    }

    @Override
    public void setLogLevel(final int level) {
        runOrQueue(new Runnable() {
            @Override
            public void run() {
                getAdaptee(BrtcAdapter.this).setLogLevel(level);
            }
        });
    }

    /**
     * Access is guarded by lock. It is filled while adaptee is null or earlier tasks still wait
     * to be replayed.
     */
    public ArrayList<Runnable> pendingTasks = new ArrayList<>();

    // calls made before the adaptee exists are queued and replayed once it is created
    public final void runOrQueue(Runnable runnable) {
        // The pendingTasks check keeps the order: while queued calls wait to be replayed, a new
        // call must not run ahead of them even if adaptee is already set.
        synchronized (lock) {
            if (null == adaptee || !pendingTasks.isEmpty()) {
                pendingTasks.add(runnable);
                return;
            }
        }
        // A task run directly runs outside the lock, so other threads can still queue or run their
        // calls meanwhile.
        runnable.run();
    }

    /**
     * The tasks run while the lock is held. A task that calls runOrQueue at that point is
     * appended and runs later in the same pass.
     */
    public final void flushPendingTasks() {
        synchronized (lock) {
            for (int i = 0; i < pendingTasks.size(); ++i) {
                pendingTasks.get(i).run();
            }
            // The list is cleared only after the loop, so it stays non-empty during the replay.
            // That is what makes nested runOrQueue calls append instead of running at once. Other
            // threads block on lock until the replay ends.
            pendingTasks.clear();
        }
    }

    /**
     * Runs on the executor thread started by fetchToken. On success the callback gets the data
     * object, and an empty data array gives it null. A missing data element, an HTTP failure, an
     * I/O error or a runtime error is reported as -2002 without calling the callback. Runtime
     * errors thrown inside the callback are caught here too.
     */
    private void requestJoinInfo(String url, Callbacks.TokenCallback<JsonObject> callback) {
        try {
            OkHttpClient okHttpClient = new OkHttpClient();
            Request req = new Request.Builder()
                    .url(url)
                    .post(RequestBody.create(MediaType.parse("application/json"), buildJoinBody()))
                    .build();
            LogUtil.i(TAG, "Request join room information start");
            // The request blocks this thread. That is acceptable because fetchToken always starts
            // a separate executor for it.
            Response resp = okHttpClient.newCall(req).execute();
            if (resp.isSuccessful()) {
                LogUtil.i(TAG, "Request join room information success");
                String data = resp.body().string();
                // A body that is not a JSON object throws an unchecked exception, which is
                // reported as -2002 below.
                JsonObject responseInfo = new JsonParser().parse(data).getAsJsonObject();
                if (null != responseInfo) {
                    JsonElement rawJson = responseInfo.get("data");
                    if (rawJson != null) {
                        String rawJsonString = rawJson.toString();
                        // Only data that serializes exactly as an empty JSON array counts as no
                        // token.
                        boolean isEmptyData = rawJsonString.equals("[]");
                        if (isEmptyData) {
                            callback.onResult(null);
                        }else {
                            // If data is neither that array nor an object, getAsJsonObject throws
                            // and the error is reported as -2002 by the catch below.
                            callback.onResult(responseInfo.getAsJsonObject("data"));
                        }
                    } else {
                        LogUtil.e(TAG, "Fatal error when get token, response message: " + data);
                        notifyError(-2002, "Response has no data element");
                    }
                } else {
                    LogUtil.e(TAG, "Response data is not json format");
                    notifyError(-2002, "Response data is not json format");
                }

            } else {
                String errorMessage = "Unexpected vt response http code: " + resp.code();
                // The response is closed on the failure path; on success the body has already been
                // read by string().
                resp.close();
                LogUtil.e(TAG,  errorMessage);
                notifyError(-2002, errorMessage);
            }
        } catch (IOException e) {
            String errorMessage = "Http request to vt occurs exception: " + e.getMessage();
            LogUtil.e(TAG, errorMessage);
            notifyError(-2002, errorMessage);
        } catch (RuntimeException e) {
            String errorMessage = "Handling vt response occurs exception: " + e.toString();
            LogUtil.e(TAG, errorMessage);
            notifyError(-2002, errorMessage);
        }
    }

    /**
     * ts is the current time in milliseconds, sent as a string. The Gson instance disables HTML
     * escaping, so characters such as <, > and = are written as they are instead of as unicode
     * escapes.
     */
    public final String buildJoinBody() {
        JsonObject body = new JsonObject();
        body.addProperty("sig", params.sign);
        body.addProperty("ts", String.valueOf(System.currentTimeMillis()));
        body.addProperty("comments", comments);
        body.addProperty("room_id", params.room);
        body.addProperty("user_id", params.user);
        if (!clientIp.equalsIgnoreCase("127.0.0.1")) {
            body.addProperty("client_ip", clientIp);
        }
        return new GsonBuilder().disableHtmlEscaping().create().toJson(body);
    }

    public final void fetchToken(Callbacks.TokenCallback<JsonObject> callback) {
        // The URL is built from apiUrl at call time, so an api_url applied by setUserId before the
        // join is used.
        final String url = apiUrl + "/vrm/api/auth/token/vt";
        // Each call creates a new single-thread executor, so the first request and the retry after
        // the IP query each run on their own thread.
        Executors.newSingleThreadExecutor().execute(() -> requestJoinInfo(url, callback));
    }

    public final String queryPublicIp(String ipUrl) {
        if (ipUrl!=null && !ipUrl.isEmpty()) {
            OkHttpClient okHttpClient = new OkHttpClient();
            Request req = new Request.Builder()
                    .url(ipUrl)
                    .get()
                    .build();
            Call call = okHttpClient.newCall(req);
            Response resp;
            try {
                resp = call.execute();
                if (resp.isSuccessful()) {
                    String data = resp.body().string();
                    JsonObject responseInfo = new JsonParser().parse(data).getAsJsonObject();
                    if (responseInfo.has("data")) {
                        JsonObject ipObject = responseInfo.getAsJsonObject("data");
                        JsonElement ipField = ipObject.get("ip");
                        if (ipField != null) {
                            return ipField.getAsString();
                        }
                    } else {
                        notifyErrorCode(-2005);
                    }
                } else {
                    resp.close();
                    notifyErrorCode(-2004);
                }
            } catch (Exception e) {
                e.printStackTrace();
                notifyErrorCode(-2004);
            }
        }
        return "127.0.0.1";
    }

    @Override
    public void setAudioMode(final int mode) {
        // The mode is also kept in frameLimit, which getVolume returns while there is no adaptee.
        frameLimit = mode;
        runOrQueue(new Runnable() {
            @Override
            public void run() {
                getAdaptee(BrtcAdapter.this).setAudioMode(mode);
            }
        });
    }

    @Override
    public void setPlaceholderImage(final Bitmap bitmap, final int maxRenderFps) {
        // The lambda captures the bitmap, so the caller's Bitmap is kept until the task is
        // replayed.
        runOrQueue(() -> forwardBitmap(bitmap, maxRenderFps));
    }

    private void forwardBitmap(Bitmap bitmap, int maxRenderFps) {
        adaptee.setPlaceholderImage(bitmap, maxRenderFps);
    }

    @Override
    public void setRenderMode(final GSensorMode mode) {
        runOrQueue(() -> forwardFrame(mode));
    }

    private void forwardFrame(GSensorMode mode) {
        // Skips the call when adaptee is null at the moment the task runs.
        if (null != adaptee) {
            adaptee.setRenderMode(mode);
        }
    }

    @Override
    public void setWatermark(final Bitmap bitmap, final int streamType, final float x, final float y, final float width) {
        runOrQueue(() -> forwardSnapshot(bitmap, streamType, x, y, width));
    }

    private void forwardSnapshot(Bitmap bitmap, int streamType, float x, float y, float width) {
        // Like forwardFrame, this does nothing if the engine is gone at the moment the task runs.
        if (null != adaptee) {
            adaptee.setWatermark(bitmap, streamType, x, y, width);
        }
    }

    /**
     * Entry point of the join flow. Bad params are reported and the flow stops with no request.
     * The callback is kept and reused for later calls with the same params.
     */
    @Override
    public void setEncryption(final ConnectParams params) {
        // The report URL is set before the params are checked, so even a rejected join reports to
        // the sdk_domain from an earlier setUserId call.
        reporter.setReportUrl(getReportUrl());

        if (null == params) {
            LogUtil.e(TAG, "Null BRTCParams object, cannot join room");
            notifyErrorCode(-3301);
            return;
        }
        // A non-zero code from validate is reported as it is and no token is requested.
        int ret = params.validate();
        if (0 != ret) {
            LogUtil.e(TAG, "Invalid join room param(s), error code is " + ret);
            notifyErrorCode(ret);
            return;
        }
        this.params = params;
        roomInfo.appId = params.appId;
        roomInfo.roomId = params.room;
        roomInfo.userId = params.user;

        if (null == listener) {
            LogUtil.w(TAG, "joinRoom, but not set BRTCListener yet.");
        }

        // The params are compared by reference, so an equal but separate params object gets a new
        // callback.
        if (null == this.joinCallback || this.joinCallback.params != params) {
            this.joinCallback = new JoinRoomCallback(params);
        }
        fetchTokenStatic(BrtcAdapter.this, this.joinCallback);
    }

    public static void fetchTokenStatic(BrtcAdapter self, Callbacks.TokenCallback<JsonObject> callback) {
        self.fetchToken(callback);
    }

    @Override
    public void setUserId(final String json) {
        // get config
        if (adaptee == null) {
            if (configJson == null) {
                configJson = json;
            } else {
                if (!configJson.equals(json)) {
                    // merge the new per-key settings into the stored config
                    try {
                        JSONObject newConfigJson = new JSONObject(json);
                        JSONObject originConfigJson = new JSONObject(configJson);
                        Iterator it = newConfigJson.keys();
                        while (it.hasNext()) {
                            String key = (String) it.next();
                            JSONObject newConfigValue = newConfigJson.optJSONObject(key);
                            JSONObject originConfigValue = originConfigJson.optJSONObject(key);
                            if (newConfigValue != null) {
                                Iterator it_inner = newConfigValue.keys();
                                while (it_inner.hasNext()) {
                                    String key_inner = (String) it_inner.next();
                                    Object value_inner = newConfigValue.opt(key_inner);
                                    if (originConfigValue != null) {
                                        originConfigValue.put(key_inner, value_inner);
                                    } else {
                                        // With no stored object under this key, the new object is
                                        // taken whole; the loop then only repeats for its
                                        // remaining keys.
                                        originConfigValue = newConfigValue;
                                    }
                                }
                            }
                            originConfigJson.put(key, originConfigValue);
                        }
                        configJson = originConfigJson.toString();
                    } catch (JSONException e) {
                        // On a parse error configJson stays as it was before this call.
                        e.printStackTrace();
                    }
                }
            }

            try {
                JSONObject jsonObject = new JSONObject(json);

                Iterator iterator = jsonObject.keys();
                String key = null;
                JSONObject value = null;
                while(iterator.hasNext()) {
                    key = (String) iterator.next();
                    // Every top-level value must be an object. The first value that is not throws,
                    // and the catch ends the scan, so later keys are not read.
                    value = jsonObject.getJSONObject(key);

                    // The key match ignores case, unlike the brtc.app.config lookup below.
                    if (key.compareToIgnoreCase("brtc.global.config") == 0) {
                        if (value.has("sdk_domain")) {
                            sdkDomain = value.getString("sdk_domain");
                        }
                        if (value.has("api_url")) {
                            apiUrl = value.getString("api_url");
                        }
                        if (value.has("proxies")) {
                            proxies = value.getString("proxies");
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            configJson = json;
        }

        // comments is read whether or not the engine exists, so it also affects a later token
        // request.
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("brtc.app.config")) {
                JSONObject app_config = jsonObject.getJSONObject("brtc.app.config");
                if (app_config != null && app_config.has("comments")) {
                    comments = app_config.getString("comments");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The queued task passes the raw json of this call, not the merged configJson.
        runOrQueue(new Runnable() {
            @Override
            public void run() {
                getAdaptee(BrtcAdapter.this).setUserId(json);
            }
        });
    }

    public final String getReportUrl() {
        // sdkDomain, when set, is used as the complete report URL.
        return sdkDomain != null ? sdkDomain : "https://report.rtc-service.example/sdkreport";
    }

    @Override
    public void setVideoFrameObserver(final AudioMode observer) {
        runOrQueue(new Runnable() {
            @Override
            public void run() {
                getAdaptee(BrtcAdapter.this).setVideoFrameObserver(observer);
            }
        });
    }

    @Override
    public void setAudioFrameObserver(final AudioQuality frameObserver) {
        audioQuality = frameObserver;
        runOrQueue(new Runnable() {
            @Override
            public void run() {
                // Reads the field when the task runs, not the argument captured at call time.
                getAdaptee(BrtcAdapter.this).setAudioFrameObserver(getAudioQuality(BrtcAdapter.this));
            }
        });
    }

    @Override
    public void setRemoteViewMode(final String userId, int remoteViewMode, final VideoView remoteView) {
        runOrQueue(new Runnable() {
            @Override
            public void run() {
                getAdaptee(BrtcAdapter.this).setRemoteViewMode(userId, remoteViewMode, remoteView);
            }
        });
    }

    @Override
    public void setRemoteAudioVolume(final String userId, final int volume) {
        runOrQueue(new Runnable() {
            @Override
            public void run() {
                getAdaptee(BrtcAdapter.this).setRemoteAudioVolume(userId, volume);
            }
        });
    }

    @Override
    public void setRemoteVideoRender(final String uid, RtcEngineListener.SnapshotCallback callback) {
        runOrQueue(new Runnable() {
            @Override
            public void run() {
                getAdaptee(BrtcAdapter.this).setRemoteVideoRender(uid, callback);
            }
        });
    }

    @Override
    public void pauseScreenCapture() {
        runOrQueue(new Runnable() {
            @Override
            public void run() {
                getAdaptee(BrtcAdapter.this).pauseScreenCapture();
            }
        });
    }

    @Override
    public void resumeScreenCapture() {
        runOrQueue(new Runnable() {
            @Override
            public void run() {
                getAdaptee(BrtcAdapter.this).resumeScreenCapture();
            }
        });
    }

    @Override
    public void stopScreenCapture() {
        runOrQueue(new Runnable() {
            @Override
            public void run() {
                getAdaptee(BrtcAdapter.this).stopScreenCapture();
            }
        });
    }

    @Override
    public void setLiveTranscoding(final LogLevel param) {
        runOrQueue(new Runnable() {
            @Override
            public void run() {
                getAdaptee(BrtcAdapter.this).setLiveTranscoding(param);
            }
        });
    }

    @Override
    public void setVideoEncoderConfig(final VideoEncoderConfig config) {
        runOrQueue(new Runnable() {
            @Override
            public void run() {
                getAdaptee(BrtcAdapter.this).setVideoEncoderConfig(config);
            }
        });
    }

    @Override
    public void setEventHandler(RtcEngineListener listener) {
        // Not queued, so it takes effect at once. innerListener reads this field for each event,
        // so the engine needs no update.
        this.listener = listener;
    }

    @Override
    public void setAudioProfile(EmptyHolder quality) {
        runOrQueue(new Runnable() {
            @Override
            public void run() {
                getAdaptee(BrtcAdapter.this).setAudioProfile(null);
            }
        });
    }

    @Override
    public void setMediaConfig(SystemVolumeType scenario) {
        runOrQueue(new Runnable() {
            @Override
            public void run() {
                getAdaptee(BrtcAdapter.this).setMediaConfig(scenario);
            }
        });
    }

    @Override
    public void setLocalVideoRenderMode(final boolean enable, final VideoView renderManager) {
        runOrQueue(new Runnable() {
            @Override
            public void run() {
                getAdaptee(BrtcAdapter.this).setLocalVideoRenderMode(enable, renderManager);
            }
        });
    }

    @Override
    public void setRemoteRenderMode(final String uid, final int rotation, final VideoView orientation) {
        runOrQueue(new Runnable() {
            @Override
            public void run() {
                getAdaptee(BrtcAdapter.this).setRemoteRenderMode(uid, rotation, orientation);
            }
        });
    }

    @Override
    public void setRemoteVideoStreamType(final String userId, final int streamType) {
        runOrQueue(new Runnable() {
            @Override
            public void run() {
                getAdaptee(BrtcAdapter.this).setRemoteVideoStreamType(userId, streamType);
            }
        });
    }

    private void forwardStats(VideoRotation stats) {
        adaptee.setStreamListener(stats);
    }

    @Override
    public void setStreamListener(final VideoRotation listener) {
        // Like forwardBitmap, this reads adaptee directly when the queued task runs.
        runOrQueue(() -> forwardStats(listener));
    }

    @Override
    public void setLocalRenderView(VideoEncoderConfig config, final LocalRenderView view) {
        runOrQueue(new Runnable() {
            @Override
            public void run() {
                getAdaptee(BrtcAdapter.this).setLocalRenderView(config, view);
            }
        });
    }

    @Override
    public int setRemoteStreamType(int remoteStreamType, int streamType, final RtcEngineListener.GLContextListener context) {
        // Methods that return a value are never queued. With no engine they return a fallback at
        // once: -1 here and false for the boolean calls.
        return null != adaptee ? adaptee.setRemoteStreamType(remoteStreamType, streamType, context) : -1;
    }

    @Override
    public boolean pushExternalAudio(byte[] data, int length) {
        return null != adaptee ? adaptee.pushExternalAudio(data, length) : false;
    }

    @Override
    public void setVideoProfile(final int width) {
        runOrQueue(new Runnable() {
            @Override
            public void run() {
                getAdaptee(BrtcAdapter.this).setVideoProfile(width);
            }
        });
    }

    @Override
    public void setClientRole(final int params) {
        // The role value is also kept in bitrateLimit, which getConnectionState returns while
        // there is no adaptee.
        bitrateLimit = params;
        runOrQueue(new Runnable() {
            @Override
            public void run() {
                getAdaptee(BrtcAdapter.this).setClientRole(params);
            }
        });
    }

    @Override
    public int getConnectionState() {
        // Before the engine exists, this returns the last setClientRole argument, or 100 if
        // setClientRole was never called.
        return null != adaptee ? adaptee.getConnectionState() : bitrateLimit;
    }

    @Override
    public int getVolume() {
        // Before the engine exists, this returns the last setAudioMode argument, or 100 if
        // setAudioMode was never called.
        return null != adaptee ? adaptee.getVolume() : frameLimit;
    }

    @Override
    public boolean sendSEIMsg(int timerInterval, byte[] data, boolean immediately, boolean streamAudio) {
        return null != adaptee ? adaptee.sendSEIMsg(timerInterval, data, immediately, streamAudio) : false;
    }

    @Override
    public int sendCustomCmdMsg(String cmdID, int data) {
        return null != adaptee ? adaptee.sendCustomCmdMsg(cmdID, data) : -1;
    }

    @Override
    public int updateVideoEncoder(boolean isPortrait, VideoEncoderConfig config) {
        return null != adaptee ? adaptee.updateVideoEncoder(isPortrait, config) : -1;
    }

    public void destroy2() {
        LogUtil.i(TAG, "destroy BRTCAdapter");
        // The release is queued like any other call. If the engine does not exist yet, it runs
        // during the replay in onResult, after the calls queued before it.
        runOrQueue(() -> releaseAdaptee());
    }
}
