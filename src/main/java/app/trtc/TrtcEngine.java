/*
 * Adapts the EngineAdapter API onto a TrtcEngine2 native engine and reports significant actions as
 * JSON events over a VloudDataChannel. create builds the engine and registers the inner
 * RtcListener, which forwards native callbacks to the RtcEngineListener set through
 * setEventHandler; setEncryption then opens the data channel and enters the room. Per-user state
 * lives in concurrent maps: remoteStreams holds a CanvasBinding (canvas plus ChannelConfig) per
 * user, the local user included, and the mute and subscribe maps decide when subscribe or
 * unsubscribe events go out. The two local mute methods share localPublished to emit publish and
 * unpublish events, and buildStatistics turns each statistics callback into push and pull reports
 * on the same channel.
 */
package app.trtc;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import org.webrtc.Logging;
import com.baijiayun.utils.LogUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.liteav.device.TXDeviceManager;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;
import com.tencent.trtc.TRTCStatistics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import rtc.model.AudioMode;
import rtc.model.AudioQuality;
import rtc.model.ConnectParams;
import rtc.model.EmptyHolder;
import rtc.model.ErrorInfo;
import rtc.model.GSensorMode;
import rtc.model.LogLevel;
import rtc.model.RtcEngineListener;
import rtc.model.SystemVolumeType;
import rtc.model.UserRole;
import rtc.model.VideoFillMode;
import rtc.model.VideoMirrorType;
import rtc.model.VideoRotation;
import rtc.model.VideoStreamType;
import rtc.model.VideoView;

import app.jaltavia.EngineAdapter;
import app.jaltavia.LayoutDirection;
import app.jaltavia.RtcConfig;
import app.jaltavia.VideoContainer;

import devicemetrics.SystemMonitor;
import devicemetrics.WifiMonitor;

import org.jaltavia.webrtc.sdk.VloudClient;
import org.jaltavia.webrtc.sdk.VloudDataChannel;
import org.json.JSONException;
import org.json.JSONObject;

import video.LocalRenderView;
import video.VideoEncoderConfig;
import session.ChannelConfig;
import stats.RtcStatistics;
import util.LogConverter;

public class TrtcEngine extends EngineAdapter {
    static private final String TAG = "TXRTC";
    /**
     * Set by muteLocalVideo, which acts on every remote video stream; while true, muteRemoteVideo
     * forces the native mute on whatever is requested.
     */
    public boolean allRemoteVideoMuted = false;
    /**
     * Set by muteAllRemoteAudio; while true, muteRemoteAudio passes a mute to the native engine
     * even for an unmute request.
     */
    public boolean allRemoteAudioMuted = false;
    /**
     * Upper bound used by calcVideoStutter: a remote frame rate at or below it counts as a
     * stutter. Defaults to 2 and is replaced by config.maxRetry in setEncryption.
     */
    public int maxStreamLevel = 2;
    /**
     * Compared as a string against "7.5" in buildStatistics to decide whether remote delay is set
     * to -1.
     */
    public String engineVersion = "8.8.10260";
    /**
     * Last mute value requested per remote user in muteRemoteVideo, before allRemoteVideoMuted is
     * combined in; a missing entry is read as muted by muteRemoteAudio.
     */
    public ConcurrentHashMap<String, Boolean> remoteVideoMuteStates = new ConcurrentHashMap<>();
    /**
     * Last mute value requested per remote user in muteRemoteAudio; a missing entry is read as
     * muted by muteRemoteVideo.
     */
    public ConcurrentHashMap<String, Boolean> remoteAudioMuteStates = new ConcurrentHashMap<>();
    /**
     * Mute value for which a video subscribe decision was last made per user; muteRemoteVideo
     * skips the native-event step when the new request equals it.
     */
    public ConcurrentHashMap<String, Boolean> lastVideoSubscribe = new ConcurrentHashMap<>();
    /**
     * Audio counterpart of lastVideoSubscribe; also gates the native muteRemoteAudio call, and is
     * cleared when the user leaves the room.
     */
    public ConcurrentHashMap<String, Boolean> lastAudioSubscribe = new ConcurrentHashMap<>();
    /**
     * Filled from onUserVideoAvailable and read by buildStatistics for the video_stutter value of
     * each remote report.
     */
    public ConcurrentHashMap<String, Boolean> remoteVideoAvailable = new ConcurrentHashMap<>();
    /**
     * Both local flags start muted, so the first unmute through enableDualStream or muteLocalAudio
     * is what triggers the publish event.
     */
    public boolean localVideoMuted = true;
    public boolean localAudioMuted = true;
    /**
     * Shared by enableDualStream and muteLocalAudio: publish is sent once when either track
     * unmutes, unpublish only when both are muted.
     */
    public boolean localPublished = false;
    public LogLevel logLevel = LogLevel.BRTCLogLevelVerbose;
    /**
     * Field initializers run after the superclass constructor, so the context passed here is
     * whatever EngineAdapter set up.
     */
    public TrtcEngine2 nativeEngine = new TrtcEngine2(context);
    public RtcEngineListener eventListener;
    public VideoEncoderConfig videoEncoderParam;
    /**
     * Small-stream encoder settings kept so enableDualStream can re-enable the small stream when
     * local video is unmuted; null means disabled.
     */
    public VideoEncoderConfig smallVideoConfig;
    public RtcListener listener = new RtcListener();
    public String callId;
    /**
     * Keyed by user id; holds the local user (added in setEncryption or setLocalVideoRenderMode)
     * and remote users (added in onRemoteUserEnterRoom).
     */
    public ConcurrentHashMap<String, CanvasBinding> remoteStreams;
    /**
     * Null until setEncryption and again after onExitRoom; sendEvent and the stats reports drop
     * their messages while it is null.
     */
    public VloudDataChannel dataChannel;
    public String groupId;
    public String comments;
    /**
     * Receives config.sdkAppName in setEncryption and is passed as the app id when the data
     * channel is created.
     */
    public String sessionId2;
    /**
     * Set from the native_log "enable" key in setUserId.
     */
    public boolean nativeLogEnabled;
    /**
     * Only read by buildStatistics to decide whether each report is also written to the log.
     */
    public boolean statsLogEnabled;
    /**
     * Start time in milliseconds of the current one-second window used by sendSEIMsg; 0 means no
     * message has been sent yet.
     */
    public long customMsgWindowStart;
    /**
     * Bytes accepted by sendSEIMsg inside the current window, checked against the 8000-byte cap.
     */
    public long customMsgBytesSent;

    /**
     * Lowers the VloudClient log level to errors, loads its native library, then sets the native
     * default receive mode from the config's autoPublish and autoSubscribe flags. Listener
     * registration is left to create.
     */
    public TrtcEngine(RtcConfig configParams) {
        super(configParams, "TBRTC");
        VloudClient.setLogSeverity(Logging.Severity.LS_ERROR);
        VloudClient.preloadNative(context);
        remoteStreams = new ConcurrentHashMap<String, CanvasBinding>();
        nativeEngine.setDefaultStreamRecvMode(configParams.autoPublish, configParams.autoSubscribe);
    }

    /**
     * Preferred entry point: constructing with new skips registerListener, and then no native
     * callback reaches RtcListener or the event handler.
     */
    static public TrtcEngine create(RtcConfig configParams) {
        TrtcEngine engine = new TrtcEngine(configParams);
        engine.registerListener();
        return engine;
    }

    /**
     * Returns the ChannelConfig of a user's CanvasBinding, or null when the user has no binding in
     * remoteStreams.
     */
    public final ChannelConfig getStreamState(String streamId) {
        CanvasBinding canvasBinding = remoteStreams.get(streamId);
        if (canvasBinding != null) {
            return canvasBinding.getConfig();
        }
        return null;
    }

    /**
     * Logs and forwards the watermark to the native engine; does nothing once release has cleared
     * nativeEngine.
     */
    @Override
    public void setWatermark(Bitmap bitmap, int id, float x, float y, float scale) {
        if (nativeEngine != null) {
            LogUtil.d(TAG, "setWatermark: streamType: " + id + ", x: " + x + ", y: " + y + ", width: " + scale);
            nativeEngine.setWatermark(bitmap, id, x, y, scale);
        }
    }

    /**
     * Applies one track's mute, then recomputes whether publishing is needed: true while either
     * track is unmuted. Example: audio muted and video set to unmuted gives publishNeeded true;
     * muting video too gives false. The config must be non-null.
     */
    public final void updateStreamState(ChannelConfig chConfig, boolean audio, boolean mute) {
        if (audio) {
            chConfig.setAudioMuted(mute);
        } else {
            chConfig.setVideoMuted(mute);
        }
        chConfig.setPublishNeeded(!chConfig.isAudioMuted() || !chConfig.isVideoMuted());
    }

    /**
     * Creates a TxCanvas for the container's context, attaches it to the container's view and
     * stores it as the container's delegate, which the render methods later cast back to TxCanvas.
     * A null view is ignored.
     */
    public final void bindRenderView(VideoView videoContainer) {
        if (videoContainer == null) return;
        VideoContainer container = (VideoContainer) videoContainer;
        TxCanvas canvas = new TxCanvas(container.getContext());
        canvas.attach(container.getView());
        container.setDelegate(canvas);
    }

    /**
     * Returns 1 only when the user's video is available and the given value (buildStatistics
     * passes the remote frame rate) is at or below maxStreamLevel. Example with the default 2:
     * available with 0 fps gives 1, available with 15 fps gives 0, unavailable always gives 0.
     */
    public final int calcVideoStutter(boolean availabe, int quality) {
        if (availabe && quality <= maxStreamLevel) {
            return 1;
        }
        return 0;
    }

    /**
     * Null arguments leave the matching field unchanged, so callers update only the fields they
     * know. For a user with no binding, the values go to a fresh ChannelConfig that this method
     * does not store.
     */
    public final void updateSubscribe(String remoteUserId, Boolean videoAvailable, Boolean audioAvailable, Boolean videoMuted, Boolean audioMuted) {
        ChannelConfig chConfig = getStreamState(remoteUserId);
        if (chConfig == null) {
            chConfig = new ChannelConfig(remoteUserId, remoteUserId);
        }
        if (videoAvailable != null) {
            chConfig.setVideoAvailable(videoAvailable);
        }
        if (audioAvailable != null) {
            chConfig.setAudioAvailable(audioAvailable);
        }
        if (videoMuted != null) {
            chConfig.setVideoMuted(videoMuted);
        }
        if (audioMuted != null) {
            chConfig.setAudioMuted(audioMuted);
        }
    }

    /**
     * Stores the config so publish events can report its width, height, fps, bitrate and codec,
     * applies it natively and reports a setVideoProfile event with the resolution.
     */
    @Override
    public void setVideoEncoderConfig(VideoEncoderConfig param) {
        LogUtil.i(TAG, "setVideoEncoderParam: " + param.toString());
        videoEncoderParam = param;
        nativeEngine.setVideoEncoderConfig(param);
        sendEvent("setVideoProfile", buildResolutionParams(param.dimensions.width, param.dimensions.height),
                System.currentTimeMillis(), System.currentTimeMillis(), 1);
    }

    /**
     * Stops the local camera preview: unbinds the local canvas, marks local video unavailable,
     * stops the native preview and reports videoDisable.
     */
    @Override
    public void destroy() {
        LogUtil.i(TAG, "stopLocalPreview");
        CanvasBinding canvasBinding = remoteStreams.get(userId);
        if (canvasBinding != null) {
            canvasBinding.bindCanvas(null);
        }
        updateSubscribe(userId, false, null, null, null);
        nativeEngine.stopLocalPreview();
        sendEvent("videoDisable", buildStreamSwitchParams(userId),
                System.currentTimeMillis(), System.currentTimeMillis(), 1);
    }

    @Override
    public void setEventHandler(RtcEngineListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Joins the room: records ids from the config, opens the data channel, fills the native
     * enter-room parameters and enters. The channel is connected before enterRoom so the joinRoom
     * event sent from onEnterRoom has somewhere to go.
     */
    @Override
    public void setEncryption(ConnectParams connectParams) {
        RtcConfig config = (RtcConfig) connectParams;
        groupId = config.room;
        userId = config.user;
        String appId = sessionId2 = config.sdkAppName;
        callId = config.callId;
        // maxRetry from the config becomes the stutter threshold used by calcVideoStutter.
        maxStreamLevel = config.maxRetry;
        // The token used here is inherited from the superclass; a null result leaves reporting
        // disabled.
        dataChannel = VloudDataChannel.create(token, appId, context);
        if (dataChannel != null) {
            dataChannel.connect();
        }
        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
        // Parameters are filled from differently named config fields: the app id from sampleRate
        // and the signature from streamId.
        params.sdkAppId = config.sampleRate;
        params.userId = config.user;
        params.userSig = config.streamId;
        // An anchor maps to role value 20, any other role to 21.
        params.role = (connectParams.role == UserRole.BRTCRoleAnchor) ? 20 : 21;
        params.roomId = -1;
        params.streamId = params.userId;
        // The group id travels to the native engine as a JSON string under strGroupId.
        JsonObject businessInfo = new JsonObject();
        businessInfo.addProperty("strGroupId", groupId);
        params.businessInfo = gson.toJson(businessInfo);
        nativeEngine.enterRoom(params);
        // Registered after enterRoom so the local user has a binding for later mute and render
        // calls; it replaces any earlier local binding.
        CanvasBinding streamState = new CanvasBinding(params.userId, sessionId);
        remoteStreams.put(userId, streamState);
    }

    @Override
    public void setPlaceholderImage(Bitmap bitmap, int scalingType) {
        nativeEngine.setMuteImage(bitmap, scalingType);
    }

    /**
     * Acts on all remote video: sets allRemoteVideoMuted, mutes or unmutes all video natively and
     * sets every binding's video mute, the local user's included. Events go only to remote users:
     * unsubscribe on mute, otherwise subscribe with audio false and video true, regardless of each
     * user's own state.
     */
    @Override
    public void muteLocalVideo(boolean mute) {
        LogUtil.i(TAG, "muteAllRemoteVideoStreams: " + mute);
        allRemoteVideoMuted = mute;
        nativeEngine.muteAllVideo(mute);
        for (ConcurrentHashMap.Entry<String, CanvasBinding> entity : remoteStreams.entrySet()) {
            entity.getValue().getConfig().setVideoMuted(mute);
            String streamId = entity.getValue().getConfig().getUserId();
            if (streamId.equals(userId)) continue;
            JsonObject play = buildMediaParams(false, !mute, streamId);
            JsonObject stop = buildStreamStopParams(streamId);
            sendEvent(mute ? "unsubscribe" : "subscribe", mute ? stop : play,
                    System.currentTimeMillis(), System.currentTimeMillis(), 1);
        }
    }

    /**
     * Mutes or unmutes the local camera stream, keeps the small stream in step and emits publish
     * or unpublish. Example from the start state: with audio still muted, enableDualStream(false)
     * sends publish with video only; a later enableDualStream(true) sends unpublish because both
     * tracks are then muted.
     */
    @Override
    public void enableDualStream(boolean mute) {
        LogUtil.i(TAG, "muteLocalVideoStream: " + mute);
        updateStreamState(getStreamState(userId), false, mute);
        nativeEngine.muteLocalVideo(mute);
        // The small stream is restarted on unmute only when updateVideoEncoder left a config;
        // muting always disables it.
        if (!mute && smallVideoConfig != null) {
            nativeEngine.enableSmallStream(true, smallVideoConfig);
        } else if (mute) {
            nativeEngine.enableSmallStream(false, null);
        }
        // Ensures the publish event below can read dimensions, fps, bitrate and codec even if
        // setVideoEncoderConfig was never called.
        if (videoEncoderParam == null) {
            videoEncoderParam = new VideoEncoderConfig();
        }
        if (!localPublished && !mute) {
            sendEvent("publish", buildPublishParams("camera", userId,
                            !localAudioMuted, !mute, !localAudioMuted, !mute,
                            videoEncoderParam.dimensions.width, videoEncoderParam.dimensions.height,
                            videoEncoderParam.fps, videoEncoderParam.bitrate, videoEncoderParam.codec.name(), 0, ""),
                    System.currentTimeMillis(), System.currentTimeMillis(), 1);
            localPublished = true;
        }
        if (localPublished && mute && localAudioMuted) {
            sendEvent("unpublish", buildStreamRemoveParams(userId),
                    System.currentTimeMillis(), System.currentTimeMillis(), 1);
            localPublished = false;
        }
        // Updated last, so the unpublish check above still sees the previous local state of this
        // track.
        localVideoMuted = mute;
    }

    /**
     * Enables or disables the small stream natively and returns the native result. A disabled
     * request stores null, so enableDualStream will not turn the small stream back on.
     */
    @Override
    public int updateVideoEncoder(boolean enabled, VideoEncoderConfig param) {
        LogUtil.i(TAG, "enableEncSmallVideoStream, enable: " + enabled + ", config: " + (param == null ? "null" : param.toString()));
        VideoEncoderConfig config = !enabled ? null : param;
        smallVideoConfig = config;
        return nativeEngine.enableSmallStream(enabled, config);
    }

    /**
     * Registers a video frame listener natively; returns -1 after release has cleared the native
     * engine.
     */
    @Override
    public int setRemoteStreamType(int streamType, int id, RtcEngineListener.GLContextListener listener) {
        if (nativeEngine != null) {
            return nativeEngine.setVideoFrameListener(streamType, id, listener);
        }
        return -1;
    }

    @Override
    public void setVideoProfile(int streamType) {
        nativeEngine.setLocalRotation(streamType);
    }

    /**
     * Destroys and clears the native engine before the superclass release. Afterwards the methods
     * that check nativeEngine for null do nothing or return null or -1.
     */
    @Override
    public void release() {
        if (nativeEngine != null) {
            nativeEngine.destroy();
            nativeEngine = null;
        }
        super.release();
    }

    /**
     * Updates a remote user's audio mute and decides whether to re-subscribe. The native call and
     * the event run only when the request differs from lastAudioSubscribe, or the user has none
     * yet. Example: muting audio of a user whose video is muted or unknown sends unsubscribe;
     * muting while their video plays sends no event; unmuting sends subscribe with audio true and
     * video as recorded.
     */
    @Override
    public void muteRemoteAudio(String userId, boolean mute) {
        LogUtil.i(TAG, "muteRemoteAudio, uid:" + userId + ", mute:" + mute);
        // The global flag wins: with muteAllRemoteAudio(true) in force, an unmute request still
        // mutes natively while the request itself is recorded below.
        boolean effectiveMute = allRemoteAudioMuted || mute;
        updateSubscribe(userId, null, null, null, effectiveMute);
        boolean remoteVideoMuted = remoteVideoMuteStates.containsKey(userId) ? remoteVideoMuteStates.get(userId) : true;
        // Recorded before the comparison, so the containsKey check on this map in the condition is
        // always true here.
        remoteAudioMuteStates.put(userId, mute);
        if (!lastAudioSubscribe.containsKey(userId) ||
                !remoteAudioMuteStates.containsKey(userId) ||
                !lastAudioSubscribe.get(userId).equals(remoteAudioMuteStates.get(userId))) {
            nativeEngine.muteRemoteAudio(userId, effectiveMute);
            JsonObject play = buildMediaParams(!mute, !remoteVideoMuted, userId);
            JsonObject stop = buildStreamStopParams(userId);
            if (mute && remoteVideoMuted) {
                sendEvent("unsubscribe", stop,
                        System.currentTimeMillis(), System.currentTimeMillis(), 1);
            } else if (!mute) {
                sendEvent("subscribe", play,
                        System.currentTimeMillis(), System.currentTimeMillis(), 1);
            }
            lastAudioSubscribe.put(userId, mute);
        }
    }

    /**
     * Sets allRemoteAudioMuted, mutes or unmutes all audio natively and updates every binding's
     * audio mute. Each remote user then gets unsubscribe on mute or subscribe with audio true and
     * video false; the local user is skipped.
     */
    @Override
    public void muteAllRemoteAudio(boolean mute) {
        LogUtil.i(TAG, "muteAllRemoteAudio: " + mute);
        allRemoteAudioMuted = mute;
        nativeEngine.muteAllAudio(mute);
        for (ConcurrentHashMap.Entry<String, CanvasBinding> entity : remoteStreams.entrySet()) {
            entity.getValue().getConfig().setAudioMuted(mute);
            String streamId = entity.getValue().getConfig().getUserId();
            if (streamId.equals(userId)) continue;
            JsonObject play = buildMediaParams(!mute, false, streamId);
            JsonObject stop = buildStreamStopParams(streamId);
            sendEvent(mute ? "unsubscribe" : "subscribe", mute ? stop : play,
                    System.currentTimeMillis(), System.currentTimeMillis(), 1);
        }
    }

    /**
     * Audio counterpart of enableDualStream: mutes the local microphone stream and emits publish
     * when the first track goes live, or unpublish when both tracks end up muted.
     */
    @Override
    public void muteLocalAudio(boolean mute) {
        LogUtil.i(TAG, "muteLocalAudio: " + mute);
        updateStreamState(getStreamState(userId), true, mute);
        nativeEngine.muteLocalAudio(mute);
        // Without an active local video config the defaults are reported
        VideoEncoderConfig config;
        if (!localVideoMuted && videoEncoderParam != null) {
            config = videoEncoderParam;
        } else {
            config = new VideoEncoderConfig();
        }
        int width = config.dimensions.width;
        int height = config.dimensions.height;
        int frameRate = config.fps;
        int bitrate = config.bitrate;
        String mode = config.codec.name();
        if (!localPublished && !mute) {
            sendEvent("publish", buildPublishParams("camera", userId,
                            !mute, !localVideoMuted, !mute, !localVideoMuted,
                            width, height, frameRate, bitrate, mode, 0, ""),
                    System.currentTimeMillis(), System.currentTimeMillis(), 1);
            localPublished = true;
        }
        if (localPublished && mute && localVideoMuted) {
            sendEvent("unpublish", buildStreamRemoveParams(userId),
                    System.currentTimeMillis(), System.currentTimeMillis(), 1);
            localPublished = false;
        }
        // Set after the unpublish check, which needs the video state rather than this new value.
        localAudioMuted = mute;
    }

    /**
     * Mirrors muteRemoteAudio for video, except the native mute is always applied, whether or not
     * the request changed. Subscribe and unsubscribe events follow the same rule, with remote
     * audio defaulting to muted when unknown.
     */
    @Override
    public void muteRemoteVideo(String userId, boolean mute) {
        LogUtil.i(TAG, "muteRemoteVideoStream, uid:" + userId + ", mute:" + mute);
        boolean effectiveMute = allRemoteVideoMuted || mute;
        updateSubscribe(userId, null, null, effectiveMute, null);
        nativeEngine.muteRemoteVideo(userId, effectiveMute);
        boolean remoteAudioMuted = remoteAudioMuteStates.containsKey(userId) ? remoteAudioMuteStates.get(userId) : true;
        remoteVideoMuteStates.put(userId, mute);
        if (!(lastVideoSubscribe.containsKey(userId) &&
                remoteVideoMuteStates.containsKey(userId) &&
                lastVideoSubscribe.get(userId).equals(remoteVideoMuteStates.get(userId)))) {
            JsonObject play = buildMediaParams(!remoteAudioMuted, !mute, userId);
            JsonObject stop = buildStreamStopParams(userId);
            if (mute && remoteAudioMuted) {
                sendEvent("unsubscribe", stop,
                        System.currentTimeMillis(), System.currentTimeMillis(), 1);
            } else if (!mute) {
                sendEvent("subscribe", play,
                        System.currentTimeMillis(), System.currentTimeMillis(), 1);
            }
            lastVideoSubscribe.put(userId, mute);
        }
    }

    /**
     * Takes a snapshot; the local user's own id is sent as null to the native engine, while the
     * callback still receives the id the caller passed.
     */
    @Override
    public void setRemoteVideoRender(String userId, RtcEngineListener.SnapshotCallback callback) {
        String id = TextUtils.equals(userId, this.userId) ? null : userId;
        nativeEngine.takeSnapshot(id, 0, new TRTCCloudListener.TRTCSnapshotListener() {
            @Override
            public void onSnapshotComplete(Bitmap image) {
                callback.onSnapshot(userId, image);
            }
        });
    }

    /**
     * Sets the local preview fill mode natively.
     */
    @Override
    public void setRemoteVideoConfig(VideoFillMode i) {
        nativeEngine.setLocalFillMode(i);
    }

    /**
     * Sets the fill mode of one remote user's view natively.
     */
    @Override
    public void setRemoteStreamProfile(String userId, VideoFillMode i) {
        nativeEngine.setRemoteFillMode(userId, i);
    }

    /**
     * Forwards the given LogLevel to the native engine's log level setting.
     */
    @Override
    public void setLiveTranscoding(LogLevel s) {
        nativeEngine.setLogLevel(s);
    }

    /**
     * Forwards render parameters for the given user: the stream type and mirror type.
     */
    @Override
    public void joinRoom(String str, VideoStreamType i, VideoMirrorType i2) {
        nativeEngine.setRemoteRenderParams(str, i, i2);
    }

    /**
     * Forwards the AudioMode's numeric value as the native audio route.
     */
    @Override
    public void setVideoFrameObserver(AudioMode s) {
        nativeEngine.setAudioRoute(s.getValue());
    }

    /**
     * Sends a custom command message after three checks: command id 1 to 10 inclusive, at most
     * 1000 bytes, and at most 8000 bytes per window. Example: window opens at t=1000 with 5000
     * bytes; 1000 bytes at t=1500 bring it to 6000; 3000 more at t=1800 would reach 9000 and are
     * refused; at t=2001 a new window starts. Refused bytes are not counted.
     */
    @Override
    public boolean sendSEIMsg(int payloadType, byte[] data, boolean isVideoFrame, boolean alwaysAsync) {
        if (payloadType < 1 || payloadType > 10) {
            Log.w(TAG, "Not allowed to send custom message since command id is less than 1 or greater than 10");
            return false;
        } else if (data.length > 1000) {
            Log.w(TAG, "Not allowed to send custom message since data length is greater than 1000");
            return false;
        } else {
            long currentTime = System.currentTimeMillis();
            // The window restarts only strictly after start plus 1000 ms, so a message at exactly
            // start plus 1000 still counts against the old window.
            if (customMsgWindowStart == 0 || currentTime > customMsgWindowStart + 1000) {
                customMsgWindowStart = currentTime;
                customMsgBytesSent = data.length;
            } else {
                // At most 8000 bytes per one-second window
                if (customMsgBytesSent + data.length > 8000) {
                    return false;
                }
                customMsgBytesSent += data.length;
            }
            // Bytes are counted before the native send, so a failed native send still uses up
            // window budget.
            return nativeEngine.sendCustomMessage(payloadType, data, isVideoFrame, alwaysAsync);
        }
    }

    /**
     * Forwards the bytes as an SEI message and returns the native result.
     */
    @Override
    public boolean pushExternalAudio(byte[] bytes, int i) {
        return nativeEngine.sendSeiMessage(bytes, i);
    }

    /**
     * Sets the rotation of one remote user's view natively.
     */
    @Override
    public void setRemoteVideoStreamType(String str, int videoStreamType) {
        nativeEngine.setRemoteRotation(str, videoStreamType);
    }

    /**
     * Pauses screen sharing natively.
     */
    @Override
    public void pauseScreenCapture() {
        nativeEngine.pauseScreenShare();
    }

    /**
     * Returns native capture to the camera preview; the same call is used in onError for code
     * -1308.
     */
    @Override
    public void stopScreenCapture() {
        nativeEngine.restoreCameraPreview();
    }

    /**
     * Sets the encoder rotation natively.
     */
    @Override
    public void setStreamListener(VideoRotation rotation) {
        nativeEngine.setEncoderRotation(rotation);
    }

    /**
     * The int is passed to the native engine as the volume evaluation setting.
     */
    @Override
    public void setLogLevel(int logLevel) {
        nativeEngine.enableVolumeEvaluation(logLevel);
    }

    /**
     * Forwards the system volume type natively.
     */
    @Override
    public void setMediaConfig(SystemVolumeType systemVolumeType) {
        nativeEngine.setSystemVolumeType(systemVolumeType);
    }

    /**
     * The int is passed to the native engine as the capture volume.
     */
    @Override
    public void setClientRole(int role) {
        nativeEngine.setCaptureVolume(role);
    }

    /**
     * Forwards the holder to the native network QoS setting.
     */
    @Override
    public void setAudioProfile(EmptyHolder emptyHolder) {
        nativeEngine.setNetworkQosParam(emptyHolder);
    }

    /**
     * Starts rendering a remote user into a VideoContainer. A new TxCanvas is attached before the
     * user lookup, so the container gets a fresh delegate even when the user is unknown and
     * nothing is started.
     */
    @Override
    public void setRemoteViewMode(String remoteId, int scaleMode, VideoView renderView) {
        if (!(renderView instanceof VideoContainer)) {
            LogUtil.e(TAG, "startRemoteView with wrong canvas type");
            return;
        }
        bindRenderView(renderView);
        CanvasBinding streamState = remoteStreams.get(remoteId);
        if (streamState == null) {
            LogUtil.e(TAG, "Want to start remote view but not found the stream with uid: " + remoteId);
            return;
        }
        VideoContainer container = (VideoContainer) renderView;
        streamState.bindCanvas((TxCanvas) container.getDelegate());
        nativeEngine.startRemoteView(remoteId, scaleMode, container.getDelegate());
    }

    /**
     * Starts the local preview. Marks local video available, creates the local binding if
     * setEncryption has not made one, keeps native video muted when the local config says video is
     * muted, then starts the preview and reports videoEnable.
     */
    @Override
    public void setLocalVideoRenderMode(boolean mirrror, VideoView localCanvas) {
        if (!(localCanvas instanceof VideoContainer)) {
            LogUtil.e(TAG, "startLcoalPreview with wrong canvas type");
            return;
        }
        bindRenderView(localCanvas);
        updateSubscribe(userId, true, null, null, null);
        CanvasBinding streamState = remoteStreams.get(userId);
        if (streamState == null) {
            streamState = new CanvasBinding(userId, sessionId);
            remoteStreams.put(userId, streamState);
        }
        // Without this, starting the preview could send camera frames while the stored state says
        // local video is muted.
        if (streamState.getConfig().isVideoMuted()) {
            nativeEngine.muteLocalVideo(true);
        }
        VideoContainer container = (VideoContainer) localCanvas;
        streamState.bindCanvas((TxCanvas) container.getDelegate());
        nativeEngine.startLocalPreview(mirrror, container.getDelegate());
        sendEvent("videoEnable", buildStreamPlayParams(userId),
                System.currentTimeMillis(), System.currentTimeMillis(), 1);
    }

    /**
     * The int is passed to the native engine as the playout volume.
     */
    @Override
    public void setAudioMode(int dumpMode) {
        nativeEngine.setPlayoutVolume(dumpMode);
    }

    /**
     * Starts screen sharing with the given encoder config and local render view.
     */
    @Override
    public void setLocalRenderView(VideoEncoderConfig videoEncoderConfig, LocalRenderView localRenderView) {
        nativeEngine.startScreenShare(videoEncoderConfig, localRenderView);
    }

    /**
     * Switches a remote user to another view without creating a canvas: it reuses the delegate
     * already on the container, so that container must have passed through bindRenderView earlier.
     * It also sets the stream type from scaleMode before restarting the view.
     */
    @Override
    public void setRemoteRenderMode(String remoteId, int scaleMode, VideoView renderView) {
        CanvasBinding streamState = remoteStreams.get(remoteId);
        if (streamState == null) {
            LogUtil.e(TAG, "Want to update remote view but not found the stream with uid: " + remoteId);
            return;
        }
        VideoContainer container = (VideoContainer) renderView;
        streamState.bindCanvas((TxCanvas) container.getDelegate());
        nativeEngine.setRemoteStreamType(remoteId, scaleMode);
        nativeEngine.startRemoteView(remoteId, scaleMode, container.getDelegate());
    }

    /**
     * Parses a JSON object whose values are objects and applies the recognised keys, matched
     * case-insensitively. A value that is not an object, or a wrong type inside one, raises
     * JSONException; parsing stops there and effects from earlier keys remain.
     */
    @Override
    public void setUserId(String serviceParam) {
        if (serviceParam == null || serviceParam.isEmpty()) return;
        try {
            JSONObject appParams = new JSONObject(serviceParam);
            Iterator<String> it = appParams.keys();
            while (it.hasNext()) {
                String key = it.next();
                JSONObject paramObject = appParams.getJSONObject(key);
                LogUtil.d(TAG, "setExtraParameters, (" + key + ")=(" + paramObject.toString() + ")");
                // native_log accepts "enable" and "level", also case-insensitive. The level is
                // converted through LogConverter.
                if (key.compareToIgnoreCase("trtc.global.config") == 0 && paramObject.has("native_log")) {
                    JSONObject native_log = paramObject.getJSONObject("native_log");
                    if (native_log != null) {
                        Iterator<String> it2 = native_log.keys();
                        while (it2.hasNext()) {
                            String key2 = it2.next();
                            if (key2.compareToIgnoreCase("enable") == 0) {
                                nativeLogEnabled = native_log.getBoolean(key2);
                            } else {
                                if (key2.compareToIgnoreCase("level") == 0) {
                                    logLevel = LogConverter.toLogLevel(native_log.getInt(key2));
                                }
                            }
                        }
                    }
                }

                // Mirror values are clamped into the LayoutDirection ordinal range before indexing
                // values(): a value above HORIZONTAL_VERTICAL's ordinal becomes
                // HORIZONTAL_VERTICAL, and a negative one becomes NONE.
                if (key.compareToIgnoreCase("brtc.video.params") == 0) {
                    if (paramObject.has("local_mirror")) {
                        int local_mirror = Math.min(Math.max(paramObject.getInt("local_mirror"), LayoutDirection.NONE.ordinal()), LayoutDirection.HORIZONTAL_VERTICAL.ordinal());
                        nativeEngine.setLocalRenderOrientation(LayoutDirection.values()[local_mirror]);
                    }
                    if (paramObject.has("enc_mirror")) {
                        int enc_mirror = Math.min(Math.max(paramObject.getInt("enc_mirror"), LayoutDirection.NONE.ordinal()), LayoutDirection.HORIZONTAL_VERTICAL.ordinal());
                        nativeEngine.setEncoderOrientation(LayoutDirection.values()[enc_mirror]);
                    }
                }
                // The stored comments string is attached to every later sendEvent message and
                // stats report.
                if (key.compareToIgnoreCase("brtc.app.config") == 0 && paramObject.has("comments")) {
                    comments = paramObject.getString("comments");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Despite the boolean's name, it mirrors the encoder output horizontally when true and sets no
     * mirroring when false.
     */
    @Override
    public void setSpeakerphoneEnabled(boolean enabled) {
        LogUtil.i(TAG, "setVideoEncoderMirror: " + enabled);
        nativeEngine.setEncoderOrientation(enabled ? LayoutDirection.HORIZONTAL : LayoutDirection.NONE);
    }

    /**
     * Starts local audio with a numeric profile: speech gives 1, music gives 3, and any other
     * quality, null included, gives 2. Reports audioEnable afterwards.
     */
    @Override
    public void setAudioFrameObserver(AudioQuality quality) {
        LogUtil.i(TAG, "startLocalAudio with quality :" + quality);
        if (nativeEngine == null) {
            return;
        }
        int profile = 2;
        if (quality == AudioQuality.BRTCAudioQualitySpeech) {
            profile = 1;
        } else if (quality == AudioQuality.BRTCAudioQualityMusic) {
            profile = 3;
        }
        nativeEngine.startLocalAudio(profile);
        sendEvent("audioEnable", buildStreamParamsAlt(userId),
                System.currentTimeMillis(), System.currentTimeMillis(), 1);
    }

    /**
     * Passes the id and value to the native setRemoteStreamType and returns its result.
     */
    @Override
    public int sendCustomCmdMsg(String str, int i) {
        return nativeEngine.setRemoteStreamType(str, i);
    }

    /**
     * Sets the G-sensor mode natively unless the engine has been released.
     */
    @Override
    public void setRenderMode(GSensorMode gSensorMode) {
        if (nativeEngine != null) {
            nativeEngine.setGSensorMode(gSensorMode);
        }
    }

    /**
     * Stops local audio natively and reports audioDisable; does nothing after release.
     */
    @Override
    public void startPreview() {
        LogUtil.i(TAG, "stopLocalAudio");
        if (nativeEngine == null) return;
        nativeEngine.stopLocalAudio();
        sendEvent("audioDisable", buildStreamParams(userId),
                System.currentTimeMillis(), System.currentTimeMillis(), 1);
    }

    /**
     * Returns the native playout volume.
     */
    @Override
    public int getVolume() {
        return nativeEngine.getPlayoutVolume();
    }

    /**
     * A volume of 0 is turned into a remote audio mute, with its subscribe logic, instead of a
     * native volume change; other values go straight to the native engine.
     */
    @Override
    public void setRemoteAudioVolume(String userId, int volume) {
        LogUtil.i(TAG, "setRemoteAudioVolume, userId:" + userId + ", volume:" + volume);
        if (volume == 0) {
            muteRemoteAudio(userId, true);
            return;
        }
        nativeEngine.setRemoteVolume(userId, volume);
    }

    /**
     * Returns the native capture volume.
     */
    @Override
    public int getConnectionState() {
        return nativeEngine.getCaptureVolume();
    }

    /**
     * Stops a remote user's view: unbinds the canvas from their binding and stops native
     * rendering. Unknown users are logged and ignored.
     */
    @Override
    public void setRemoteVolume(String userId, int volume) {
        LogUtil.d(TAG, "stopRemoteView, uid: " + userId + ", type: " + volume);
        CanvasBinding canvasBinding = remoteStreams.get(userId);
        if (canvasBinding == null) {
            LogUtil.e(TAG, "Want to stop remote view but not found the stream with uid: " + userId);
            return;
        }
        canvasBinding.bindCanvas(null);
        nativeEngine.stopRemoteView(userId);
    }

    /**
     * Leaves natively; the data channel is closed later, in onExitRoom, after the leaveRoom event
     * is sent.
     */
    @Override
    public void leaveRoom() {
        LogUtil.i(TAG, "leaveRoom");
        nativeEngine.exitRoom();
    }

    @Override
    public void resumeScreenCapture() {
        nativeEngine.resumeScreenShare();
    }

    /**
     * Copies the native statistics into an RtcStatistics and also sends one push report per local
     * entry and one pull report per remote entry over the data channel. A single stats object is
     * reused for all entries; each report is serialized at once, so it carries the current entry's
     * framerate, bitrate, resolution and extend values.
     */
    public final RtcStatistics buildStatistics(TRTCStatistics statistics) {
        RtcStatistics rtcStatistics = new RtcStatistics();
        rtcStatistics.appCpu = statistics.appCpu;
        rtcStatistics.rtt = statistics.rtt;
        // Loss is capped at 100, so a native value of 130 is reported as 100.
        rtcStatistics.upLoss = Math.min(100, statistics.upLoss);
        rtcStatistics.downLoss = Math.min(100, statistics.downLoss);
        rtcStatistics.sendBytes = statistics.sendBytes;
        rtcStatistics.receiveBytes = statistics.receiveBytes;
        rtcStatistics.localStats = new ArrayList();
        rtcStatistics.remoteStats = new ArrayList();
        JsonObject stats = new JsonObject();
        JsonArray transport = new JsonArray();
        JsonObject transportMetrics = new JsonObject();
        transportMetrics.addProperty("ip", "");
        transportMetrics.addProperty("type", "");
        transportMetrics.addProperty("localIp", "");
        transportMetrics.addProperty("localCandidateType", "");
        transportMetrics.addProperty("remoteCandidateType", "");
        transportMetrics.addProperty("networkType", "");
        transportMetrics.addProperty("rtt", rtcStatistics.rtt);
        transport.add(transportMetrics);
        JsonObject cpu = new JsonObject();
        cpu.addProperty("appCpu", rtcStatistics.appCpu);
        cpu.addProperty("systemCpu", SystemMonitor.getAverageCpuUsage());
        JsonObject stat = new JsonObject();
        stat.addProperty("upload", 0);
        stat.addProperty("download", 0);
        JsonObject stat2 = new JsonObject();
        stat2.addProperty("upload", 0);
        stat2.addProperty("download", 0);
        JsonObject packetLoss = new JsonObject();
        packetLoss.add("audio", stat);
        packetLoss.add("video", stat2);
        JsonObject stat3 = new JsonObject();
        stat3.addProperty("jitter", 0);
        stat3.addProperty("interruptionCount", 0);
        stat3.addProperty("interruptionDuration", 0);
        JsonObject stat4 = new JsonObject();
        stat4.addProperty("jitter", 0);
        stat4.addProperty("interruptionCount", 0);
        stat4.addProperty("interruptionDuration", 0);
        JsonObject quality = new JsonObject();
        quality.add("audio", stat3);
        quality.add("video", stat4);
        JsonObject stat5 = new JsonObject();
        stat5.addProperty("packetsSent", 0);
        stat5.addProperty("packetsReceived", 0);
        stat5.addProperty("bytesSent", 0);
        stat5.addProperty("bytesReceived", 0);
        stat5.addProperty("framesEncoded", 0);
        stat5.addProperty("framesDecoded", 0);
        stat5.addProperty("framesSent", 0);
        JsonObject stat6 = new JsonObject();
        stat6.addProperty("packetsSent", 0);
        stat6.addProperty("packetsReceived", 0);
        stat6.addProperty("bytesSent", 0);
        stat6.addProperty("bytesReceived", 0);
        stat6.addProperty("framesEncoded", 0);
        stat6.addProperty("framesDecoded", 0);
        stat6.addProperty("framesSent", 0);
        JsonObject stat7 = new JsonObject();
        stat7.add("audio", stat5);
        stat7.add("video", stat6);
        JsonObject bandwidth = new JsonObject();
        bandwidth.addProperty("download", 0);
        bandwidth.addProperty("upload", 0);
        stats.add("transport", transport);
        stats.add("cpu", cpu);
        stats.addProperty("audioLevel", 0);
        stats.add("packetLoss", packetLoss);
        stats.add("quality", quality);
        stats.add("statistics", stat7);
        stats.add("bandwidth", bandwidth);
        // Each local entry yields a push report whose stream and user are the local user id, with
        // the upload loss taken from the totals.
        if (!statistics.localArray.isEmpty()) {
            for (TRTCStatistics.TRTCLocalStatistics localStat : statistics.localArray) {
                RtcStatistics.LocalStatistics localStatistics = new RtcStatistics.LocalStatistics();
                localStatistics.width = localStat.width;
                localStatistics.height = localStat.height;
                localStatistics.frameRate = localStat.frameRate;
                localStatistics.videoBitrate = localStat.videoBitrate;
                localStatistics.audioSampleRate = localStat.audioSampleRate;
                localStatistics.audioBitrate = localStat.audioBitrate;
                localStatistics.streamType = localStat.streamType;
                rtcStatistics.localStats.add(localStatistics);
                JsonObject audio = new JsonObject();
                audio.addProperty("upload", localStatistics.audioBitrate);
                audio.addProperty("download", 0);
                JsonObject video = new JsonObject();
                video.addProperty("upload", localStatistics.videoBitrate);
                video.addProperty("download", 0);
                JsonObject bitrate = new JsonObject();
                bitrate.add("audio", audio);
                bitrate.add("video", video);
                JsonObject resolution = new JsonObject();
                resolution.addProperty("width", localStatistics.width);
                resolution.addProperty("height", localStatistics.height);
                stats.addProperty("framerate", localStatistics.frameRate);
                stats.add("bitrate", bitrate);
                stats.add("resolution", resolution);

                JsonObject local = new JsonObject();
                local.addProperty("width", localStat.width);
                local.addProperty("height", localStat.height);
                local.addProperty("frameRate", localStat.frameRate);
                local.addProperty("videoBitrate", localStat.videoBitrate);
                local.addProperty("audioSampleRate", localStat.audioSampleRate);
                local.addProperty("audioBitrate", localStat.audioBitrate);
                local.addProperty("streamType", localStat.streamType);
                local.addProperty("audioCaptureState", localStat.audioCaptureState);
                JsonObject trtc = new JsonObject();
                trtc.add("local", local);
                JsonObject extend = new JsonObject();
                extend.add("trtc", trtc);
                stats.add("extend", extend);

                JsonObject json = new JsonObject();
                json.addProperty("type", "stats");
                json.addProperty("stream", userId);
                json.addProperty("ts", System.currentTimeMillis());
                json.add("stats", stats);
                json.addProperty("user", userId);
                json.addProperty("room", groupId);
                json.addProperty("remote", "");
                json.addProperty("flow", "push");
                json.addProperty("platform", "Android");
                json.addProperty("version", "1.3.15");
                json.addProperty("webrtcType", 1);
                json.addProperty("callId", callId);

                json.addProperty("audio_stutter", 0);
                json.addProperty("video_stutter", 0);

                json.addProperty("mem", SystemMonitor.getMemoryUsage(context));
                json.addProperty("wifi_strength", WifiMonitor.init(context).getSignalLevel());
                json.addProperty("comments", comments);
                json.addProperty("upLossRate", rtcStatistics.upLoss);
                json.addProperty("downLossRate", 0);
                json.addProperty("downLink", 0);
                json.addProperty("blockOp", 0);
                if (statsLogEnabled) {
                    Log.d(TAG + "-Stats", "Local stats:" + gson.toJson(json));
                }
                // Read once into a local variable so a concurrent onExitRoom clearing the field
                // cannot null it between the check and the send.
                VloudDataChannel channel = dataChannel;
                if (channel != null) {
                    channel.send(gson.toJson(json));
                }
            }
        }
        // Each remote entry yields a pull report keyed by that user, with the download loss taken
        // from the totals and video_stutter derived from their availability and frame rate.
        if (!statistics.remoteArray.isEmpty()) {
            for (TRTCStatistics.TRTCRemoteStatistics remoteStat : statistics.remoteArray) {
                RtcStatistics.RemoteStatistics remoteStatistics = new RtcStatistics.RemoteStatistics();
                remoteStatistics.userId = remoteStat.userId;
                remoteStatistics.finalLoss = remoteStat.finalLoss;
                remoteStatistics.width = remoteStat.width;
                remoteStatistics.height = remoteStat.height;
                remoteStatistics.frameRate = remoteStat.frameRate;
                remoteStatistics.videoBitrate = remoteStat.videoBitrate;
                remoteStatistics.audioSampleRate = remoteStat.audioSampleRate;
                remoteStatistics.audioBitrate = remoteStat.audioBitrate;
                // This is a string comparison: "8.8.10260" is above "7.5", so delay is left alone;
                // a value such as "10.0" would compare below "7.5" because '1' is less than '7'.
                if (engineVersion == null || engineVersion.compareTo("7.5") < 0) {
                    remoteStatistics.delay = -1;
                }
                remoteStatistics.streamType = remoteStat.streamType;
                rtcStatistics.remoteStats.add(remoteStatistics);
                JsonObject audio2 = new JsonObject();
                audio2.addProperty("upload", 0);
                audio2.addProperty("download", remoteStatistics.audioBitrate);
                JsonObject video2 = new JsonObject();
                video2.addProperty("upload", 0);
                video2.addProperty("download", remoteStatistics.videoBitrate);
                JsonObject bitrate2 = new JsonObject();
                bitrate2.add("audio", audio2);
                bitrate2.add("video", video2);
                JsonObject resolution2 = new JsonObject();
                resolution2.addProperty("width", remoteStatistics.width);
                resolution2.addProperty("height", remoteStatistics.height);
                stats.addProperty("framerate", remoteStatistics.frameRate);
                stats.add("bitrate", bitrate2);
                stats.add("resolution", resolution2);

                JsonObject remote = new JsonObject();
                remote.addProperty("userId", remoteStat.userId);
                remote.addProperty("finalLoss", remoteStat.finalLoss);
                remote.addProperty("width", remoteStat.width);
                remote.addProperty("height", remoteStat.height);
                remote.addProperty("frameRate", remoteStat.frameRate);
                remote.addProperty("videoBitrate", remoteStat.videoBitrate);
                remote.addProperty("audioSampleRate", remoteStat.audioSampleRate);
                remote.addProperty("audioBitrate", remoteStat.audioBitrate);
                remote.addProperty("streamType", remoteStat.streamType);
                remote.addProperty("jitterBufferDelay", remoteStat.jitterBufferDelay);
                remote.addProperty("point2PointDelay", remoteStat.point2PointDelay);
                remote.addProperty("audioTotalBlockTime", remoteStat.audioTotalBlockTime);
                remote.addProperty("audioBlockRate", remoteStat.audioBlockRate);
                remote.addProperty("videoTotalBlockTime", remoteStat.videoTotalBlockTime);
                remote.addProperty("videoBlockRate", remoteStat.videoBlockRate);
                JsonObject trtc2 = new JsonObject();
                trtc2.add("remote", remote);
                JsonObject extend2 = new JsonObject();
                extend2.add("trtc", trtc2);
                stats.add("extend", extend2);

                JsonObject json2 = new JsonObject();
                json2.addProperty("type", "stats");
                json2.addProperty("stream", remoteStat.userId);
                json2.addProperty("ts", System.currentTimeMillis());
                json2.add("stats", stats);
                json2.addProperty("user", userId);
                json2.addProperty("room", groupId);
                json2.addProperty("remote", remoteStat.userId);
                json2.addProperty("flow", "pull");
                json2.addProperty("platform", "Android");
                json2.addProperty("version", "1.3.15");
                json2.addProperty("webrtcType", 1);
                json2.addProperty("callId", callId);

                json2.addProperty("audio_stutter", 0);
                // A user never seen in onUserVideoAvailable counts as unavailable, which makes the
                // value 0.
                json2.addProperty("video_stutter",
                        calcVideoStutter(remoteVideoAvailable.containsKey(remoteStat.userId) ? remoteVideoAvailable.get(remoteStat.userId) : false, remoteStatistics.frameRate));
                json2.addProperty("mem", SystemMonitor.getMemoryUsage(context));
                json2.addProperty("wifi_strength", WifiMonitor.init(context).getSignalLevel());
                json2.addProperty("comments", comments);
                json2.addProperty("upLossRate", 0);
                json2.addProperty("downLossRate", rtcStatistics.downLoss);
                json2.addProperty("downLink", 0);
                json2.addProperty("blockOp", 0);
                if (statsLogEnabled) {
                    Log.d(TAG + "-Stats", "Remote(" + remoteStat.userId + ") stats:" + gson.toJson(json2));
                }
                VloudDataChannel channel = dataChannel;
                if (channel != null) {
                    channel.send(gson.toJson(json2));
                }
            }
        }
        return rtcStatistics;
    }

    /**
     * Serializes the action with the group, call id and comments through reportAction and sends
     * it. Messages are dropped while there is no data channel, that is before setEncryption and
     * after onExitRoom. Every call site passes the current time twice and index 1.
     */
    public final void sendEvent(String name, JsonObject jsonParams, long timestamp, long sendTs, int index) {
        VloudDataChannel channel = dataChannel;
        if (channel != null) {
            channel.send(reportAction(name, jsonParams, groupId, callId, timestamp, sendTs, index, comments));
        }
    }

    /**
     * The three getters return the native managers, or null after release.
     */
    public TXAudioEffectManager getAudioEffectManager() {
        if (nativeEngine != null) {
            return nativeEngine.getAudioEffectManager();
        }
        return null;
    }

    public TXBeautyManager getBeautyManager() {
        if (nativeEngine != null) {
            return nativeEngine.getBeautyManager();
        }
        return null;
    }

    public TXDeviceManager getDeviceManager() {
        if (nativeEngine != null) {
            return nativeEngine.getDeviceManager();
        }
        return null;
    }

    /**
     * Must run once after construction; create does it.
     */
    public final void registerListener() {
        this.nativeEngine.setCloudListener(listener);
    }

    /**
     * Receives native callbacks and forwards most of them to eventListener, updating local maps
     * and sending events where needed. Forwarding calls do not check eventListener, so
     * setEventHandler must be called before the first callback.
     */
    public class RtcListener extends TRTCCloudListener {
        @Override
        public void onConnectionLost() {
            LogUtil.w(TAG + "-Listener", "onConnectionLost");
            eventListener.onConnectionLost();
        }

        @Override
        public void onTryToReconnect() {
            LogUtil.i(TAG + "-Listener", "onTryToReconnect");
            eventListener.onTryToReconnect();
        }

        @Override
        public void onConnectionRecovery() {
            LogUtil.i(TAG + "-Listener", "onConnectionRecovery");
            eventListener.onConnectionRecovery();
        }

        @Override
        public void onSetMixTranscodingConfig(int errCode, String errMsg) {
        }

        /**
         * For error code -1308 the camera preview is restored before the error is forwarded; the
         * extra Bundle is never forwarded.
         */
        @Override
        public void onError(int errCode, String errMsg, Bundle extraInfo) {
            LogUtil.e(TAG + "-Listener", "onError, errCode:" + errCode + ", errMsg:" + errMsg);
            if (errCode == -1308) {
                nativeEngine.restoreCameraPreview();
            }
            eventListener.onError(errCode, errMsg, null);
        }

        @Override
        public void onWarning(int warningCode, String warningMsg, Bundle extraInfo) {
            LogUtil.w(TAG + "-Listener", "onWarning, code:" + warningCode + ", msg:" + warningMsg);
        }

        /**
         * Sends joinRoom with device info before notifying the handler; the data channel already
         * exists because setEncryption opens it before entering.
         */
        @Override
        public void onEnterRoom(long result) {
            LogUtil.i(TAG + "-Listener", "onEnterRoom, result:" + result);
            sendEvent("joinRoom", buildDeviceInfo(),
                    System.currentTimeMillis(), System.currentTimeMillis(), 1);
            eventListener.onEnterRoom(result);
        }

        /**
         * Maps reason 1 to Evicted, 2 to room_close and anything else to Quit, sends leaveRoom,
         * then closes and destroys the data channel. The order matters: closing first would drop
         * the leaveRoom event.
         */
        @Override
        public void onExitRoom(int reason) {
            LogUtil.i(TAG + "-Listener", "onExitRoom, reason:" + reason);
            eventListener.onExitRoom(reason);
            String reasonStr = "Quit";
            switch (reason) {
                case 1:
                    reasonStr = "Evicted";
                    break;
                case 2:
                    reasonStr = "room_close";
                    break;
            }
            sendEvent("leaveRoom", buildReasonJson(reasonStr),
                    System.currentTimeMillis(), System.currentTimeMillis(), 1);
            if (dataChannel != null) {
                dataChannel.close();
                VloudDataChannel.destroy(dataChannel);
                dataChannel = null;
            }
        }

        @Override
        public void onScreenCaptureStarted() {
            eventListener.onScreenCaptureStarted();
        }

        @Override
        public void onScreenCaptureStopped(int reason) {
            eventListener.onScreenCaptureStoped(reason);
        }

        @Override
        public void onScreenCapturePaused() {
            eventListener.onScreenCapturePaused();
        }

        @Override
        public void onScreenCaptureResumed() {
            eventListener.onScreenCaptureResumed();
        }

        @Override
        public void onSwitchRole(int errCode, String errMsg) {
            LogUtil.i(TAG + "-Listener", "onSwitchRole, errCode:" + errCode + ", errMsg:" + errMsg);
        }

        @Override
        public void onConnectOtherRoom(String userId, int errCode, String errMsg) {
            LogUtil.i(TAG + "-Listener", "onConnectOtherRoom, userId:" + userId + ", errCode:" + errCode + ", errMsg" + errMsg);
        }

        @Override
        public void onDisConnectOtherRoom(int errCode, String errMsg) {
            LogUtil.i(TAG + "-Listener", "onDisConnectOtherRoom, errCode:" + errCode + ", errMsg:" + errMsg);
        }

        @Override
        public void onSpeedTest(TRTCCloudDef.TRTCSpeedTestResult currentResult, int finishedCount, int totalCount) {
        }

        @Override
        public void onStartPublishing(int errCode, String errMsg) {
        }

        @Override
        public void onStopPublishing(int errCode, String errMsg) {
        }

        @Override
        public void onStartPublishCDNStream(int errCode, String errMsg) {
        }

        @Override
        public void onStopPublishCDNStream(int errCode, String errMsg) {
        }

        @Override
        public void onAudioEffectFinished(int effectId, int code) {
        }

        @Override
        public void onCameraDidReady() {
            LogUtil.i(TAG, "onCameraDidReady");
        }

        @Override
        public void onMicDidReady() {
            LogUtil.i(TAG, "onMicDidReady");
        }

        @Override
        public void onNetworkQuality(TRTCCloudDef.TRTCQuality trtcQuality, ArrayList<TRTCCloudDef.TRTCQuality> arrayList) {
        }

        @Override
        public void onAudioRouteChanged(int newRoute, int oldRoute) {
            LogUtil.i(TAG + "-Listener", "onAudioRouteChanged, newRoute:" + newRoute + ", oldRoute:" + oldRoute);
        }

        /**
         * Null user ids are logged but not forwarded.
         */
        @Override
        public void onFirstAudioFrame(String userId) {
            LogUtil.i(TAG + "-Listener", "onFirstAudioFrame, userId:" + userId);
            if (userId != null) {
                eventListener.onFirstAudioFrame(userId);
            }
        }

        /**
         * Stores the frame size on the user's binding when one exists; the handler always receives
         * stream type 0.
         */
        @Override
        public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
            LogUtil.i(TAG + "-Listener", "onFirstVideoFrame, userId:" + userId + ", streamType:" + streamType + ", width:" + width + ", height:" + height);
            if (userId == null) {
                return;
            }
            CanvasBinding canvasBinding = remoteStreams.get(userId);
            if (canvasBinding != null) {
                canvasBinding.setVideoSize(width, height);
            }
            eventListener.onFirstVideoFrame(userId, 0, width, height);
        }

        @Override
        public void onSendFirstLocalVideoFrame(int streamType) {
            LogUtil.i(TAG + "-Listener", "onSendFirstLocalVideoFrame, streamType:" + streamType);
            eventListener.onSendFirstLocalVideoFrame(streamType);
        }

        @Override
        public void onSendFirstLocalAudioFrame() {
            LogUtil.i(TAG + "-Listener", "onSendFirstLocalAudioFrame,");
            eventListener.onSendFirstLocalAudioFrame();
        }

        /**
         * Creates a fresh binding keyed by the user id, replacing any existing one, so the
         * previous canvas and config state for that id are lost.
         */
        @Override
        public void onRemoteUserEnterRoom(String userId) {
            LogUtil.i(TAG + "-Listener", "onRemoteUserEnterRoom, userId:" + userId);
            remoteStreams.put(userId, new CanvasBinding(userId, userId));
            eventListener.onRemoteUserEnterRoom(userId);
        }

        /**
         * Removes the binding and the audio mute records, so a user who rejoins gets the native
         * audio call again on the next muteRemoteAudio; the video maps keep their entries.
         */
        @Override
        public void onRemoteUserLeaveRoom(String userId, int reason) {
            LogUtil.i(TAG + "-Listener", "onRemoteUserLeaveRoom, userId:" + userId + ", reason:" + reason);
            remoteStreams.remove(userId);
            lastAudioSubscribe.remove(userId);
            remoteAudioMuteStates.remove(userId);
            eventListener.onRemoteUserLeaveRoom(userId, reason);
        }

        @Override
        public void onUserSubStreamAvailable(String userId, boolean available) {
            LogUtil.i(TAG + "-Listener", "onUserSubStreamAvailable, userId:" + userId + ", available:" + available);
            eventListener.onUserSubStreamAvailable(userId, available);
        }

        /**
         * Updates the binding's availability, notifies the handler, then records the flag that
         * buildStatistics reads for video_stutter.
         */
        @Override
        public void onUserVideoAvailable(String userId, boolean available) {
            LogUtil.i(TAG + "-Listener", "onUserVideoAvailable, userId:" + userId + ", available:" + available);
            updateSubscribe(userId, available, null, null, null);
            eventListener.onUserVideoAvailable(userId, available);
            remoteVideoAvailable.put(userId, available);
        }

        @Override
        public void onUserAudioAvailable(String userId, boolean available) {
            LogUtil.i(TAG + "-Listener", "onUserAudioAvailable, userId:" + userId + ", available:" + available);
            updateSubscribe(userId, null, available, null, null);
            eventListener.onUserAudioAvailable(userId, available);
        }

        /**
         * Converts each volume entry into an ErrorInfo of user id and volume; a null list is
         * forwarded as an empty list.
         */
        @Override
        public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> arrayList, int curAudioVolume) {
            ArrayList<ErrorInfo> list = new ArrayList<>();
            if (arrayList != null) {
                for (TRTCCloudDef.TRTCVolumeInfo data : arrayList) {
                    ErrorInfo item = new ErrorInfo(data.userId, data.volume);
                    list.add(item);
                }
            }
            eventListener.onUserVoiceVolume(list, curAudioVolume);
        }

        @Override
        public void onRecvCustomCmdMsg(String userId, int cmdId, int seq, byte[] message) {
            eventListener.onRecvCustomCmdMsg(userId, cmdId, seq, message);
        }

        @Override
        public void onRecvSEIMsg(String userId, byte[] message) {
            eventListener.onRecvSEIMsg(userId, message);
        }

        @Override
        public void onMissCustomCmdMsg(String userId, int cmdId, int seq, int lostNum) {
            eventListener.onMissCustomCmdMsg(userId, cmdId, seq, lostNum);
        }

        /**
         * Builds the statistics, which also sends the data channel reports, then hands the result
         * to the handler.
         */
        @Override
        public void onStatistics(TRTCStatistics statistics) {
            RtcStatistics rtcStatistics = buildStatistics(statistics);
            eventListener.onStatistics(rtcStatistics);
        }
    }
}
