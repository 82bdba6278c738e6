/*
 * Bridges a generic RTC engine interface onto a VloudClient session built on WebRTC, covering room
 * join and leave, local camera or screen publishing, remote stream subscription and rendering,
 * mute state, rotation, watermarks and periodic statistics. Most public entry points only post
 * work onto workHandler, and view setup first hops through mainHandler before handing back to
 * workHandler. The local side lives in one StreamSlot whose VloudStream is built lazily by
 * createLocalStream and is torn down and rebuilt whenever the encoder or capture source changes.
 * Remote slots sit in remoteStreams keyed by user id, and roomLock guards lookups and bulk clears.
 * create() must run initEngine after construction, and a join must create the local slot before
 * preview, mute or publish calls have any effect.
 */
package org.jaltavia.sdk.adapter.vloudcore;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;

import org.webrtc.HardwareVideoEncoderFactory;
import org.webrtc.Loggable;
import org.webrtc.Logging;
import org.webrtc.ScreenCapturerAndroid;
import org.webrtc.Size;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;
import org.webrtc.audio.JavaAudioDeviceModule;
import com.baijiayun.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import engine.BRTCAdaptCanvas;
import app.jaltavia.EngineAdapter;
import engine.EngineConnectParams;
import app.jaltavia.LayoutDirection;
import app.jaltavia.MainThreadProxyEventHandler;

import org.jaltavia.webrtc.sdk.VloudClient;
import org.jaltavia.webrtc.sdk.VloudClientObserver;
import org.jaltavia.webrtc.sdk.VloudDevice;
import org.jaltavia.webrtc.sdk.VloudStream;
import org.jaltavia.webrtc.sdk.VloudStreamObserver;
import org.jaltavia.webrtc.sdk.bean.JoinConfig;
import org.jaltavia.webrtc.sdk.bean.VloudStreamConfig;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rtc.model.AudioMode;
import rtc.model.AudioQuality;
import rtc.model.ConnectParams;
import rtc.model.EmptyHolder;
import rtc.model.ExitReason;
import rtc.model.FrameBuffer2;
import rtc.model.GSensorMode;
import rtc.model.LogLevel;
import rtc.model.RtcEngineListener;
import rtc.model.SystemVolumeType;
import rtc.model.UserRole;
import rtc.model.VideoFillMode;
import rtc.model.VideoMirrorType;
import rtc.model.VideoStreamType;
import rtc.model.VideoQosPreference;
import rtc.model.VideoRotation;
import rtc.model.VideoView;

import config.AudioConfig;
import video.LocalRenderView;
import video.VideoEncoderConfig;

import util.AudioRouteManager;
import util.FrameConverter;
import util.LogConverter;

import monitor.StatsCollector;

import state.LocalStreamState;
import stats.RtcStatistics;

import vloud.NoOpRtcEngineListener;
import vloud.RemoteUserStreams;
import vloud.StreamSlot;
import vloud.VloudCanvas;

import device.DeviceHelper;

import info.ClientInfo;

import video.beauty.FrameInterceptor;

/**
 * Engine adapter that keeps the whole session state in public fields, so helpers and nested
 * listeners read and write it directly. Most work runs on the inherited workHandler.
 * Screen-capture messages, however, run on a separate screenHandler thread.
 */
public class BRTCImpl extends EngineAdapter {

    private static final String TAG = "BRTC-Impl";
    private static final String NATIVE_TAG = "BRTC-native";
    private static final String STATS_TAG = "BRTC-stats";
    /**
     * Global remote mute flags. Per-user mute requests are OR'ed with them, so a user stays muted
     * while the matching flag is set.
     */
    public boolean allVideoMuted = false;
    public boolean allAudioMuted = false;
    /**
     * Current audio route. It is set by setVideoFrameObserver and also decides which volume
     * getVolume reads.
     */
    public boolean speakerphoneOn;
    public AudioRouteManager audioManager;

    /**
     * An audience role cannot unmute local audio or video. When its local stream stops being live,
     * capture is disabled instead of the stream being released.
     */
    public UserRole userRole = UserRole.BRTCRoleAnchor;
    public VloudClient vloudClient;
    /**
     * Observer handed to VloudClient.create in initEngine. It overrides nothing in this class.
     */
    public VloudClientObserver clientObserver = new VloudClientObserver() {
    };
    /**
     * Observer attached to every local stream at creation and to every remote stream when it is
     * subscribed.
     */
    public VloudStreamObserver streamObserver = new VloudStreamObserver() {
    };
    public JoinConfig joinConfig;

    /**
     * Held while looking up, iterating or clearing remoteStreams in leaveRoomInternal,
     * findRemoteStream, clearRemoteStreams and snapshot lookup.
     */
    public final Object roomLock = new Object();
    /**
     * Guards the copy-and-clear of the statistics lists in scheduleStatistics.
     */
    public final Object statisticsLock = new Object();
    /**
     * Local publishing slot. It is created on join and set to null on leave, so local calls that
     * find it null do nothing until the next join.
     */
    public StreamSlot localStream;
    // uid -> [ streamType -> stream ]
    public Map<String, RemoteUserStreams> remoteStreams = new ConcurrentHashMap<>();
    public ConcurrentHashMap<String, Integer> userStreamTypes = new ConcurrentHashMap<>();
    public long lastRejoinTime = 0L;
    /**
     * Camera encoder settings. updateCaptureResolution overwrites its resolution in place with the
     * closest size the camera supports.
     */
    public VideoEncoderConfig videoEncoderParam = new VideoEncoderConfig();
    /**
     * Encoder settings used in place of videoEncoderParam while screen capture is active.
     * setLocalRenderView replaces them.
     */
    public VideoEncoderConfig screenEncoderParam = new VideoEncoderConfig();
    /**
     * Second, smaller video layer. While it is null, streams are built with only one layer.
     */
    public VideoEncoderConfig smallStreamEncoderParam;
    public AudioConfig audioConfig = new AudioConfig();
    /**
     * Codec written into every encoder config at stream creation. It comes from the codec_name
     * extra parameter.
     */
    public VideoEncoderConfig.VideoCodec videoCodec = VideoEncoderConfig.VideoCodec.H264;
    public boolean joined = false;
    /**
     * Bitrate cap. It is applied only when a local stream is created, so a change reaches an
     * existing stream only after it is rebuilt.
     */
    public boolean maxBitrateEnabled = false;
    public VideoQosPreference qosPreference = VideoQosPreference.BRTCVideoQosPreferenceSmooth;
    public AudioQuality audioQuality = AudioQuality.BRTCAudioQualityDefault;
    public int maxBitrate;
    /**
     * Tracks whether a watermark was added, so clearing with a null image calls removeWatermark
     * only once.
     */
    public boolean watermarkShown;
    public CameraCapturer cameraCapturer;
    public ScreenCapturerAndroid screenVideoCapturer;
    public BRTCScreenCapture screenCapture;
    public HandlerThread screenThread;
    public Handler screenHandler;
    /**
     * Manual rotation, reapplied to every new local stream through setStreamListener. It is
     * ignored while the g-sensor mode is enabled.
     */
    public VideoRotation videoRotation = VideoRotation.BRTCVideoRotation_0;
    public GSensorMode gSensorMode = GSensorMode.BRTC_GSENSOR_MODE_DISABLE;
    /**
     * Encode-side mirror mode, reapplied to the stream each time it is published.
     */
    public VloudStream.MirrorMode encMirror = VloudStream.MirrorMode.NO_MIRROR;
    /**
     * Free-text comments from the app config. They are encoded into JoinConfig at join time.
     */
    public String appComments;
    /**
     * Main-thread proxy around the app listener. Every callback in this class goes through
     * getEventListenerOrDefault, which falls back to a no-op listener while this is null.
     */
    public MainThreadProxyEventHandler statisticsReporter;
    public RtcStatistics statistics = new RtcStatistics();
    /**
     * Optional frame processor. captureCallback reads this field on every frame, so setting or
     * clearing it takes effect at once, with no stream rebuild.
     */
    public RtcEngineListener.GLContextListener frameProcessor;
    /**
     * Overlay image and its position argument. They are stored only when an overlay is applied,
     * and createLocalStream passes them to each new stream.
     */
    public Bitmap watermarkBitmap;
    public int watermarkPosition = 5;
    /**
     * Frame interceptor installed on each local stream. When no processor is set, frames pass
     * through untouched.
     */
    public final FrameInterceptor captureCallback = new FrameInterceptor() {
        @Override
        public VideoFrame transform(VideoFrame frame) {
            if (frameProcessor != null) {
                // If the frame cannot be converted, processing is skipped and the original frame
                // goes on.
                FrameBuffer2 originFrame = FrameConverter.toFrameBuffer(frame);
                if (null == originFrame) {
                    return frame;
                }
                VideoFrame transformedFrame;
                try {
                    // The processor gets the original buffer plus a separate clone to write into.
                    // If cloning fails, the unmodified frame is sent.
                    FrameBuffer2 updateFrame = (FrameBuffer2) originFrame.clone();
                    frameProcessor.onRenderFrame(originFrame, updateFrame);
                    // When the processor leaves the width unchanged, the output metadata height is
                    // kept at the original height before the buffer is turned back into a VideoFrame.
                    if (originFrame.metadata.width == updateFrame.metadata.width) {
                        updateFrame.metadata.height = originFrame.metadata.height;
                    }
                    // A null result from the conversion back leaves the original frame in place,
                    // as checked below.
                    transformedFrame = FrameConverter.toVideoFrame(updateFrame);
                } catch (CloneNotSupportedException exp) {
                    exp.printStackTrace();
                    transformedFrame = frame;
                }

                // 如果回调提供了帧，则替换原始帧。
                if (transformedFrame != null) {
                    frame = transformedFrame;
                }
            }
            return frame;
        }

        @Override
        public void onCapturerStarted(boolean success) {
            if (frameProcessor != null) {
                frameProcessor.onGLContextCreated();
            }
        }

        @Override
        public void onCapturerStopped() {
            if (frameProcessor != null) {
                frameProcessor.onGLContextDestroyed();
            }
        }
    };
    /**
     * Turns camera events into error callbacks with fixed codes, apart from close, which is only
     * logged.
     */
    public final CameraCapturer.Listener cameraEventListener = new CameraCapturer.Listener() {
        @Override
        public void onCameraDisconnected() {
            LogUtil.w(TAG, "Camera disconnected");
            notifyError(-1325);
        }

        @Override
        public void onCameraError(String errorMessage) {
            LogUtil.e(TAG, "Camera error: " + errorMessage);
            notifyErrorMessage(-1301, errorMessage);
        }

        @Override
        public void onCameraFreezed(String errorMessage) {
            LogUtil.w(TAG, "Camera frozen:" + errorMessage);
            // Calls the listener directly, which has the same effect as notifyErrorMessage with
            // code -1324.
            getEventListenerOrDefault().onError(-1324, errorMessage, null);
        }

        @Override
        public void onCameraSwitchDone(boolean isFront) {
            if (localStream != null) {
                // Reapplies the current layout direction, with the flag set to true, after every
                // completed switch.
                localStream.setLayoutDirection(localStream.getLayoutDirection(), true);
            }
        }

        @Override
        public void onCameraSwitchError(String errorMessage) {
            LogUtil.e(TAG, "Camera switch error: " + errorMessage);
            notifyErrorMessage(-1316, errorMessage);
        }

        @Override
        public void onCameraClosed() {
            LogUtil.w(TAG, "Camera closed");
        }
    };
    /**
     * Debug background flag from the global config. setupVloudCanvas pushes it to both canvas
     * objects.
     */
    public boolean debugViewBackColor;
    /**
     * Time base for the 2000 ms statistics schedule. It advances by exactly 2000 on each run, so a
     * late run does not shift later ones.
     */
    public long lastStatisticsTime = 0L;
    /**
     * A single Runnable instance, so removeCallbacks can cancel the pending statistics run in
     * release and in scheduleStatistics.
     */
    public final Runnable statisticsTask = this::runStatisticsTask;
    /**
     * Read only once, by initNativeLog during initEngine. The constructor parses extra parameters
     * before create calls initEngine, which is what lets the global config set this flag.
     */
    public boolean nativeLogEnabled;
    /**
     * Native log labels that start with any of these prefixes are dropped before forwarding.
     */
    public final String[] nativeLogFilters = {
            "turn_port", "p2p_transport", "dtls_srtp_transport", "channel",
            "basic_port_allocator", "acm_receiver", "remote_ntp_time_estimator",
            "audio_device_buffer", "video_render_frames", "render_delay_buffer",
    };
    public LogLevel logLevel = LogLevel.BRTCLogLevelInfo;
    /**
     * When true, verbose UploadReportStats lines from vld_client labels go to STATS_TAG and skip
     * the level and label filters.
     */
    public boolean uploadStatsEnabled;
    public OrientationListener orientationListener;

    /**
     * Parses the extra JSON parameters before initEngine runs, so the audio, log and field-trial
     * settings are in place when the client is created. vloudClient is still null here, so app
     * comments are only stored.
     */
    public BRTCImpl(EngineConnectParams config) {
        super(config, "BBRTC");
        setUserId(config.extParams);
    }

    /**
     * Builds the adapter and initialises the client, capturers and listeners. Using the
     * constructor alone leaves them null.
     */
    public static BRTCImpl create(EngineConnectParams config) {
        BRTCImpl brtcImpl = new BRTCImpl(config);
        brtcImpl.initEngine();
        return brtcImpl;
    }

    @Override
    public void release() {
        LogUtil.i(TAG, "VloudRTC destroy");
        if (null != engineState && null != workHandler) {
            workHandler.post(this::releaseResources);
            workHandler.removeCallbacks(statisticsTask);
        }

        // super.release runs right away, while releaseResources runs later on the engine thread.
        super.release();
    }

    /**
     * @function resource release
     */
    private void releaseResources() {
        maxBitrateEnabled = false;

        if (cameraCapturer != null) {
            cameraCapturer.release();
            cameraCapturer = null;
        }

        if (screenCapture != null) {
            screenCapture.release();
        }
        if (screenThread != null) {
            // quitSafely lets messages already queued on the screen thread finish before the
            // looper stops.
            screenThread.quitSafely();
        }

        clearRemoteStreams();
        DeviceHelper.getInstance().unregister(BRTCImpl.class);
        VloudClient.dispose();
    }

    /**
     * @function join room
     */
    @Override
    public void setEncryption(ConnectParams param) {
        if (workHandler == null) return;
        workHandler.post(() -> joinRoomInternal(param));
    }

    /**
     * @function join room internal
     */
    private void joinRoomInternal(ConnectParams engineConnectParams) {
        EngineConnectParams params = (EngineConnectParams) engineConnectParams;
        userId = params.userId;
        userRole = engineConnectParams.role;
        clearRemoteStreams();

        if (params.userId == null) {
            notifyError(-3319);
            return;
        }

        if (params.token == null) {
            notifyError(-2001);
            return;
        }

        joinConfig = new JoinConfig();
        joinConfig.roomId = params.roomId;
        joinConfig.userId = params.userId;
        joinConfig.platform = "Android";
        joinConfig.sdkVersion = "1.3.15";
        // encodeComments is inherited. appComments may be null when the app config had no comments
        // key.
        joinConfig.comments = encodeComments(appComments);
        joinConfig.serverUrl = params.serverUrl;
        joinConfig.backupServerUrl = params.backupServerUrl;
        joinConfig.roomName = params.roomName;
        joinConfig.nickName = params.nickName;
        joinConfig.avatarUrl = params.avatarUrl;
        joinConfig.customData = params.customData;
        joinConfig.roomType = params.roomType;
        joinConfig.recordEnabled = params.recordEnabled;
        joinConfig.liveEnabled = params.liveEnabled;
        joinConfig.sessionId = params.sessionId;
        joinConfig.businessInfo = params.businessInfo;
        joinConfig.region = params.region;
        joinConfig.extraInfo = params.extraInfo;

        // A zero rate factor keeps the 10.0 that initEngine set. Any other value replaces it for
        // the whole process.
        if (params.rateFactor != 0.0f) {
            VloudClient.setRateFactor(params.rateFactor);
        }

        // joined is set right after the call returns, without waiting for a server response.
        vloudClient.join(joinConfig, params.token);
        joined = true;

        // Uses the inherited streamId. createLocalStream later replaces it with a fresh UUID each
        // time it builds a stream.
        localStream = new StreamSlot(userId, streamId);

        // The first call sends a report at once and starts the 2000 ms loop. It also cancels any
        // loop left from an earlier join.
        scheduleStatistics();
    }

    /**
     * @function leave room
     */
    @Override
    public void leaveRoom() {
        // Leaving with QUIT as the reason.
        leaveRoomWithReason(ExitReason.QUIT);
    }

    /**
     * @function leave room
     */
    public final void leaveRoomWithReason(ExitReason reason) {
        LogUtil.i(TAG, "leaveRoom, reason:" + reason);
        Logging.report(Logging.Severity.LS_INFO, "VloudRTC", "leave room: " + reason);
        if (workHandler == null) return;
        workHandler.post(this::leaveRoomInternal);
    }

    /**
     * @function leave room internal
     */
    private void leaveRoomInternal() {
        synchronized (roomLock) {
            for (Map.Entry<String, RemoteUserStreams> entry : remoteStreams.entrySet()) {
                RemoteUserStreams streams = entry.getValue();
                if (streams != null) {
                    for (StreamSlot streamSlot : streams.getStreams()) {
                        if (streamSlot != null) {
                            unsubscribeStream(streamSlot);
                        }
                    }
                    streams.clear();
                }
            }
            remoteStreams.clear();
        }

        if (localStream != null) {
            localStream.close();
            releaseLocalStream(true);
            localStream = null;
        }

        joined = false;
        vloudClient.leave();
        LogUtil.i(TAG, "Native leave room finished");
    }

    /*******************************************
     * *              Audio                   **
     ******************************************/
    @Override
    public void setMediaConfig(SystemVolumeType volumeType) {
        Logging.report(Logging.Severity.LS_INFO, "VloudRTC", "setSystemVolumeType: " + volumeType);
        switch (volumeType) {
            case BRTCSystemVolumeTypeAuto:
            case BRTCSystemVolumeTypeVOIP:
                vloudClient.setVolumeType(2);
                break;
            case BRTCSystemVolumeTypeMedia:
                vloudClient.setVolumeType(1);
                break;
        }
    }

    @Override
    public void muteAllRemoteAudio(boolean mute) {
        LogUtil.i(TAG, "muteAllRemoteAudio: " + mute);

        if (workHandler == null) return;
        workHandler.post(() -> applyAllRemoteAudioMute(mute));
    }

    /**
     * Stores the flag first so that later per-user calls respect it. For example, with the flag
     * true, muteRemoteAudio(uid, false) computes true || false and the user stays muted.
     */
    private void applyAllRemoteAudioMute(boolean mute) {
        allAudioMuted = mute;
        for (Map.Entry<String, RemoteUserStreams> entry : remoteStreams.entrySet()) {
            RemoteUserStreams streams = entry.getValue();
            if (null != streams) {
                for (StreamSlot streamSlot : streams.getStreams()) {
                    // Unmuting can subscribe slots that were not subscribed yet.
                    setRemoteAudioMute(streamSlot, mute);
                }
            }
        }
    }

    @Override
    public void muteLocalAudio(boolean mute) {
        LogUtil.i(TAG, "muteLocalAudio:" + mute);
        Logging.report(Logging.Severity.LS_INFO, "VloudRTC", "mute local audio: " + mute);

        if (workHandler == null) return;
        if (userRole == UserRole.BRTCRoleAudience && !mute) {
            return;
        }

        workHandler.post(() -> applyLocalAudioMute(mute));
    }

    /**
     * Permission is checked only when unmuting, reporting -1317. updateLocalStreamMute may create,
     * publish or release the stream, so the stream is read again afterwards, and it may already be
     * null.
     */
    private void applyLocalAudioMute(boolean mute) {
        if (!mute && !isAudioCaptureAllowed()) {
            notifyError(-1317);
            return;
        }

        if (localStream == null) {
            return;
        }

        final LocalStreamState localState = localStream.getLocalState();
        updateLocalStreamMute(localState, true, mute);
        VloudStream vloudStream = localStream.getStream();
        if (vloudStream != null) {
            try {
                vloudStream.setEnableAudio(!mute);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } else {
            LogUtil.i(TAG, "muteLocalAudio VloudStream is null! wait publish change audio.");
        }
    }

    @Override
    public void muteRemoteAudio(String uid, boolean mute) {
        LogUtil.i(TAG, "muteRemoteAudio: uid:" + uid + ", mute:" + mute + ", isAudioAllMute:" + allAudioMuted);
        Logging.report(Logging.Severity.LS_INFO, "VloudRTC", "mute remote audio(" + uid + "): " + mute + ", " + allAudioMuted);

        if (workHandler == null) return;
        workHandler.post(() -> applyRemoteAudioMute(uid, mute));
    }

    /**
     * Any stream type resolves to the user's Big slot. A user not in remoteStreams only produces a
     * warning.
     */
    private void applyRemoteAudioMute(String uid, boolean mute) {
        StreamSlot remoteStream = findRemoteStream(uid, VideoStreamType.BRTCVideoStreamTypeBig);
        if (remoteStream == null) {
            LogUtil.w(TAG, "Not found this stream(uid:" + uid + "), cannot mute");
            return;
        }

        setRemoteAudioMute(remoteStream, allAudioMuted || mute);
    }

    /**
     * Records the mute on the slot first. Auto-receive mode toggles the audio active flag and
     * manual mode toggles audio enable. Unmuting an unsubscribed slot also subscribes it, while
     * muting never unsubscribes.
     */
    public final void setRemoteAudioMute(StreamSlot stream, boolean mute) {
        if (stream == null) {
            LogUtil.w(TAG, "Try to mute remote stream audio but stream object is null");
            return;
        }

        stream.setAudioMuted(mute);

        VloudStream vloudStream = stream.getStream();
        if (vloudStream != null) {
            try {
                LogUtil.i(TAG, vloudStream.getUserId() + " enableAudio:" + !mute);
                if (isAutoRecvMode()) {
                    vloudStream.setAudioActive(!mute);
                } else {
                    vloudStream.setEnableAudio(!mute);
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        if (!mute && !stream.isSubscribed()) {
            LogUtil.i(TAG, "Subscribe stream(" + stream.getTag() + ") because unmute audio");
            subscribeStream(stream);
        }
    }

    @Override
    public void setAudioFrameObserver(AudioQuality quality) {
        LogUtil.i(TAG, "startLocalAudio with quality :" + quality);
        this.audioQuality = quality;
    }

    @Override
    public void startPreview() {
        LogUtil.i(TAG, "stopLocalAudio");
    }

    @Override
    public int updateVideoEncoder(boolean enable, VideoEncoderConfig smallVideoConfig) {
        LogUtil.i(TAG, "enableEncSmallVideoStream, enable:" + enable + ", config:" + smallVideoConfig);
        if (workHandler == null) return -1;

        if (enable) {
            smallStreamEncoderParam = smallVideoConfig;

            if (videoEncoderParam.resolution.width > smallVideoConfig.resolution.width
                    && videoEncoderParam.resolution.height > smallVideoConfig.resolution.height) {
                return 0;
            } else {
                return -1;
            }
        } else {
            smallStreamEncoderParam = null;
            return 0;
        }
    }

    @Override
    public void setRemoteVideoStreamType(String uid, int level) {
        if (workHandler == null) return;
        workHandler.post(() -> setRemoteStreamLevel(uid, level));
    }

    private void setRemoteStreamLevel(String uid, int level) {
        StreamSlot stream = findRemoteStream(uid, VideoStreamType.BRTCVideoStreamTypeBig);
        if (stream == null) {
            return;
        }

        stream.setLevel(level);
    }

    @Override
    public void setLogLevel(int level) {
        if (workHandler == null) return;
        workHandler.post(() -> applyLocalVideoLevel(level));
    }

    private void applyLocalVideoLevel(int level) {
        if (localStream != null) {
            localStream.setLevel(level);
        }
    }

    @Override
    public int sendCustomCmdMsg(String uid, int streamType) {
        if (workHandler == null) return -1;
        workHandler.post(() -> switchRemoteStream(uid, streamType));
        return 0;
    }

    /**
     * Any type other than Sub looks up the Big slot, but the layer index is still chosen from the
     * requested type.
     */
    private void switchRemoteStream(String uid, int type) {
        switchStreamIndex(findRemoteStream(uid, VideoStreamType.fromValue(type)), type);
    }

    @Override
    public void setRemoteAudioVolume(String uid, int volume) {
        LogUtil.i(TAG, "setRemoteAudioVolume: uid:" + uid + ", volume:" + volume);
        if (workHandler == null) return;
        workHandler.post(() -> applyRemoteVolume(uid, volume));
    }

    /**
     * The streamId argument is used as the user-id key of remoteStreams. Missing slots or streams
     * are ignored.
     */
    private void applyRemoteVolume(String streamId, int volume) {
        StreamSlot stream = findRemoteStream(streamId, VideoStreamType.BRTCVideoStreamTypeBig);
        if (stream == null) {
            return;
        }
        VloudStream vloudStream = stream.getStream();
        if (vloudStream == null) {
            return;
        }
        vloudStream.setVolume(volume);
    }

    @Override
    public void setAudioMode(int volume) {
        Logging.report(Logging.Severity.LS_INFO, "VloudRTC", "Set audio playout volume: " + volume);
        audioManager.setVolume(volume);
    }

    @Override
    public int getVolume() {
        return audioManager.getVolume(speakerphoneOn);
    }

    /*******************************************
     * *              Video                   **
     ******************************************/
    @Override
    public void destroy() {
        if (mainHandler == null) {
            stopLocalCapture();
            return;
        }

        mainHandler.post(this::stopLocalCaptureOnHandler);
    }

    private void stopLocalCaptureOnHandler() {
        if (workHandler == null) {
            stopLocalCapture();
            return;
        }

        workHandler.post(this::stopLocalCapture);
    }

    /**
     * Disables the orientation listener before anything else. It then returns early without a
     * local slot, otherwise stops capture, closes the slot and stops the camera. A capture stop
     * that throws is only logged, and closing continues.
     */
    public final void stopLocalCapture() {
        orientationListener.disable();
        try {
            if (localStream == null) {
                return;
            }

            VloudStream vloudStream = localStream.getStream();
            if (vloudStream != null) {
                vloudStream.stopCapture();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        localStream.close();
        if (cameraCapturer != null) {
            cameraCapturer.stop();
        }
    }

    @Override
    public void pauseScreenCapture() {
        if (null != screenCapture && screenCapture.isScreenCapturing()) {
            screenCapture.pauseCapture();
            getEventListenerOrDefault().onScreenCapturePaused();
        }
    }

    @Override
    public void resumeScreenCapture() {
        if (screenCapture.isScreenCapturing()) {
            if (null != screenCapture) {
                screenCapture.resumeCapture();
                getEventListenerOrDefault().onScreenCaptureResumed();
            }
        }
    }

    @Override
    public void setStreamListener(VideoRotation rotation) {
        if (gSensorMode != GSensorMode.BRTC_GSENSOR_MODE_DISABLE) {
            return;
        }

        videoRotation = rotation;
        if (localStream == null) {
            return;
        }
        VloudStream localVloudStream = localStream.getStream();
        if (localVloudStream == null) {
            return;
        }
        // Starts at 0 degrees, so any rotation value not matched below is sent as 0.
        VloudStream.VideoRotation re = VloudStream.VideoRotation.KVIDEOROTATION_0;
        if (rotation == VideoRotation.BRTCVideoRotation_90) {
            re = VloudStream.VideoRotation.KVIDEOROTATION_90;
        } else if (rotation == VideoRotation.BRTCVideoRotation_180) {
            re = VloudStream.VideoRotation.KVIDEOROTATION_180;
        } else if (rotation == VideoRotation.BRTCVideoRotation_270) {
            re = VloudStream.VideoRotation.KVIDEOROTATION_270;
        }
        localVloudStream.setRotation(re);
    }

    @Override
    public void setRenderMode(GSensorMode mode) {
        if (screenCapture.isScreenCapturing()) {
            LogUtil.w(TAG, "setGSensorMode : curr is screen");
            return;
        }

        gSensorMode = mode;
    }

    /**
     * Sets the render layout direction on the local slot with the flag false. This happens on the
     * calling thread and is skipped before join.
     */
    public void setLocalMirror(LayoutDirection direction) {
        if (null != localStream) {
            localStream.setLayoutDirection(direction, false);
        }
    }

    @Override
    public int getConnectionState() {
        if (localStream == null) {
            return 0;
        }

        final VloudStream vloudStream = localStream.getStream();
        if (vloudStream != null) {
            return vloudStream.getStreamType();
        }
        return 0;
    }

    @Override
    public void setVideoEncoderConfig(VideoEncoderConfig videoEncoderConfig) {
        if (workHandler == null) return;

        if (videoEncoderParam == videoEncoderConfig) {
            return;
        }

        LogUtil.i(TAG, "setVideoEncoderParam: " + videoEncoderConfig.toString());

        workHandler.post(() -> updateVideoEncoderParam(videoEncoderConfig));
    }

    /**
     * Always stores the config. Without a live stream it takes effect at the next creation.
     * Otherwise the stream is unpublished, released, rebuilt with a new id, then published and
     * started.
     */
    private void updateVideoEncoderParam(VideoEncoderConfig videoEncoderConfig) {
        this.videoEncoderParam = videoEncoderConfig;
        if (localStream == null || localStream.getStream() == null) {
            return;
        }

        releaseLocalStream(true);

        if (createLocalStream()) {
            vloudClient.publishStream(localStream.getStream());
            localStream.getStream().start();
        } else {
            LogUtil.e(TAG, "Failed to create local video stream");
        }
    }

    @Override
    public void setRemoteVideoConfig(VideoFillMode fillMode) {
        if (workHandler == null) return;
        workHandler.post(() -> applyLocalStreamOption(fillMode));
    }

    private void applyLocalStreamOption(VideoFillMode fillMode) {
        if (localStream != null) {
            localStream.setFillMode(fillMode);
        }
    }

    /**
     * Unpublishes first when update is true, then releases the stream, removes it from the client
     * and clears the slot. It returns false only when there is nothing to release. If release
     * throws, the slot keeps its stream.
     */
    public final boolean releaseLocalStream(boolean update) {
        LogUtil.i(TAG, "Release local stream, unpublish(" + update + ")");
        if (localStream == null || localStream.getStream() == null) {
            Log.e(TAG, "Failed to release local stream because base stream object is null.");
            return false;
        }

        VloudStream stream = localStream.getStream();

        if (update) {
            stream.unpublish();
        }

        try {
            stream.release();
            if (vloudClient != null) {
                vloudClient.unpublishStream(stream);
            }

            localStream.setStream(null);
            LogUtil.i(TAG, "Local stream release finished");
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    public void setLocalVideoRenderMode(boolean isFront, VideoView videoView) {
        if (!isBRTCCanvas(videoView)) {
            return;
        }

        if (localStream == null) {
            LogUtil.w(TAG, "Start local video preview need to join room first");
            return;
        }

        if (localStream.findView(videoView) != null) {
            LogUtil.w(TAG, "Already set preview video view(" + videoView + ")");
            return;
        }

        if (cameraCapturer != null) {
            cameraCapturer.setFacing(isFront ? CameraCapturer.Facing.FRONT : CameraCapturer.Facing.BACK);
        }

        orientationListener.enable();

        if (mainHandler == null) return;
        mainHandler.post(() -> setupLocalPreview(videoView));
    }

    /**
     * Runs on the main thread. The new canvas is labelled "local_" plus the slot's user id.
     */
    private void setupLocalPreview(VideoView videoView) {
        setupVloudCanvas(videoView, "local_" + localStream.getUserId());

        if (workHandler == null) return;
        workHandler.post(() -> startLocalPreviewInternal(videoView));
    }

    /**
     * Runs on the work thread. The stream must exist before startCapture, and the sink is attached
     * even if starting capture threw. The first-frame event reports the local user id and the
     * ordinal of the slot's stream type.
     */
    private void startLocalPreviewInternal(VideoView videoView) {
        if (!createLocalStream()) {
            LogUtil.e(TAG, "Failed to create local stream, cannot start preview");
            return;
        }

        try {
            localStream.getStream().startCapture();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        BRTCAdaptCanvas canvas = (BRTCAdaptCanvas) videoView;
        localStream.attachSink(canvas.getCanvas(), new FirstFrameSink(
                (width, height, view) -> {
                    final RtcEngineListener eventListener = getEventListenerOrDefault();
                    eventListener.onFirstVideoFrame(userId, localStream.getStreamType().ordinal(), width, height);
                }, canvas));
    }

    @Override
    public void setWatermark(Bitmap watermarkImage, int streamType, float x, float y, float width) {
        LogUtil.i(TAG, "setWatermark: streamType: " + streamType + ", x: " + x + ", y: " + y + ", width: " + width);
        if (null == localStream) {
            return;
        }

        final VloudStream vloudStream = localStream.getStream();
        if (vloudStream != null) {
            if (watermarkImage == null) {
                if (!this.watermarkShown) {
                    return;
                }
                String userId = vloudStream.getUserId();
                vloudStream.removeWatermark(userId);
                this.watermarkShown = false;
            } else {
                watermarkImage = rotateBitmap(watermarkImage);
                // 获取坐标系所需宽高
                VideoEncoderConfig.Dimensions wh = this.videoEncoderParam.resolution;
                String userId = vloudStream.getUserId();
                int left = (int) (wh.width * (1.0F - y) - watermarkImage.getWidth());
                int top = (int) (wh.height * x);
                vloudStream.addWatermark(userId, watermarkImage, left, top, 1.0);
                this.watermarkShown = true;
            }
        }
    }

    /**
     * Scales before rotating, so the output has halved dimensions with width and height swapped. A
     * 200x100 image becomes 50x100, and filtering is on.
     */
    public final Bitmap rotateBitmap(Bitmap image) {
        Matrix m = new Matrix();
        m.postScale(0.5f, 0.5f);
        m.postRotate(90.0f);
        Bitmap bitmap = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), m, true);
        return bitmap;
    }

    /**
     * Returns 0 when the camera already faces the requested way, otherwise 1 once a switch is
     * requested. The switch completes later through onCameraSwitchDone or onCameraSwitchError.
     */
    public int switchCamera(boolean frontCamera) {
        if (frontCamera == isFrontCamera()) {
            LogUtil.w(TAG, "Want to switch camera facing but current facing is already is it");
            return 0;
        }

        switchCameraInternal();
        return 1;
    }

    public void switchCameraInternal() {
        if (cameraCapturer != null) {
            cameraCapturer.switchCamera();
        }
    }

    /**
     * Reports front when there is no camera capturer.
     */
    public boolean isFrontCamera() {
        CameraCapturer.Facing facing = cameraCapturer == null ? CameraCapturer.Facing.FRONT : cameraCapturer.getFacing();
        return facing == CameraCapturer.Facing.FRONT;
    }

    @Override
    public void setSpeakerphoneEnabled(boolean mirror) {
        if (localStream != null) {
            VloudStream vloudStream = localStream.getStream();
            if (vloudStream != null) {
                VloudStream.MirrorMode mode = VloudStream.MirrorMode.NO_MIRROR;
                if (mirror) {
                    mode = VloudStream.MirrorMode.HORIZON_MIRROR;
                }

                vloudStream.setMirrorMode(mode);
                encMirror = mode;
            }
        }
    }

    @Override
    public void setRemoteViewMode(String streamId, int streamType, VideoView remoteVideoView) {
        if (!isBRTCCanvas(remoteVideoView)) {
            return;
        }
        if (mainHandler == null) return;
        mainHandler.post(() -> startRemoteVideo(streamId, streamType, remoteVideoView));
    }

    /**
     * Runs on the main thread. The slot is closed before the new canvas is set up. Layer selection
     * and sink attachment then happen on the work thread.
     */
    private void startRemoteVideo(String streamId, int streamType, VideoView remoteVideoView) {
        StreamSlot stream = findRemoteStream(streamId, VideoStreamType.fromValue(streamType));
        if (stream == null) {
            return;
        }
        stream.close();

        setupVloudCanvas(remoteVideoView, streamId);

        if (workHandler == null) return;
        workHandler.post(() -> bindRemoteView(stream, streamType, remoteVideoView, streamId));
    }

    /**
     * Picks the layer for the requested type before attaching, so the first-frame event reports
     * the type stored on the slot.
     */
    private void bindRemoteView(StreamSlot stream, int streamType, VideoView remoteVideoView, String streamId) {
        switchStreamIndex(stream, streamType);

        BRTCAdaptCanvas canvas = (BRTCAdaptCanvas) remoteVideoView;
        stream.attachSink(canvas.getCanvas(), new FirstFrameSink(
                (width, height, view) -> {
                    final RtcEngineListener eventListener = getEventListenerOrDefault();
                    eventListener.onFirstVideoFrame(streamId, stream.getStreamType().ordinal(), width, height);
                }, canvas));
    }

    @Override
    public void setRemoteVolume(String uid, int streamType) {
        if (workHandler == null) return;
        workHandler.post(() -> stopRemoteView(uid, streamType));
    }

    /**
     * In manual receive mode, a slot in manual mode is marked unsubscribed and unsubscribed. In
     * auto-receive mode the slot is only closed and stays subscribed.
     */
    private void stopRemoteView(String uid, int streamType) {
        StreamSlot stream = findRemoteStream(uid, VideoStreamType.fromValue(streamType));
        if (stream == null) {
            return;
        }

        LogUtil.i(TAG, "stopRemoteView, uid:" + uid + ", type:" + streamType + ", auto_recv_mode:" + isAutoRecvMode());
        Logging.report(Logging.Severity.LS_INFO, "VloudRTC", "stopRemoteView, " + uid + ", " + stream.getTag());
        if (!isAutoRecvMode()) {
            if (stream.isManualMode()) {
                LogUtil.i(TAG, "Manual receive mode, unsubscribe this stream");
                stream.setUnsubscribed(true);
                unsubscribeStream(stream);
            }
        }

        stream.close();
    }

    /**
     * Runs on the main thread to build the canvas, then binds the stream on the work thread.
     */
    private void setupRemoteView(VideoView videoView, String streamId, int streamType) {
        setupVloudCanvas(videoView, streamId);

        if (workHandler == null) return;
        workHandler.post(() -> startRemoteView(streamId, streamType, videoView));
    }

    /**
     * A Sub stream is subscribed in every mode. Other types are subscribed only in manual receive
     * mode, and not when the slot is manual and pending. For example, with auto mode off and a Big
     * slot that is manual and pending, manualSub is false and only the sink is attached.
     */
    private void startRemoteView(String uid, int streamType, VideoView videoView) {
        StreamSlot stream = findRemoteStream(uid, VideoStreamType.fromValue(streamType));
        if (stream == null) {
            LogUtil.e(TAG, "Cannot start remote video view (uid: " + uid + ", type: " + streamType + " since stream info not found");
            return;
        }

        boolean isSubStream = (streamType == VideoStreamType.BRTCVideoStreamTypeSub.ordinal());
        boolean manualSub = !(isAutoRecvMode() || isSubStream || stream.isManualMode() && stream.isPending());

        LogUtil.i(TAG, "startRemoteView, uid:" + uid + ", type:" + streamType + ", manual_sub:" + manualSub);

        if (isSubStream || manualSub) {
            LogUtil.i(TAG, "Subscibe screen share stream for user " + uid);
            subscribeStream(stream);
        }

        Logging.report(Logging.Severity.LS_INFO, "VloudRTC", "startRemoteView, " + uid + ", " + stream.getTag());
        BRTCAdaptCanvas canvas = (BRTCAdaptCanvas) videoView;
        stream.attachSink(canvas.getCanvas(), new FirstFrameSink(
                (width, height, view) -> {
                    final RtcEngineListener eventListener = getEventListenerOrDefault();
                    eventListener.onFirstVideoFrame(uid, streamType, width, height);
                }, canvas));
    }

    @Override
    public void setRemoteRenderMode(String streamId, int streamType, VideoView remoteVideoView) {
        if (!isBRTCCanvas(remoteVideoView)) {
            return;
        }
        if (mainHandler == null) return;
        mainHandler.post(() -> setupRemoteView(remoteVideoView, streamId, streamType));
    }

    @Override
    public void setRemoteStreamProfile(String streamId, VideoFillMode mode) {
        if (workHandler == null) return;
        workHandler.post(() -> setRemoteStreamOption(streamId, mode));
    }

    private void setRemoteStreamOption(String uid, VideoFillMode mode) {
        StreamSlot stream = findRemoteStream(uid, VideoStreamType.BRTCVideoStreamTypeBig);
        if (stream == null) {
            return;
        }

        stream.setFillMode(mode);
    }

    @Override
    public void joinRoom(String streamId, VideoStreamType streamType, VideoMirrorType mirrorType) {
        StreamSlot stream = findRemoteStream(streamId, streamType);
        if (null != stream) {
            LayoutDirection direction = LayoutDirection.NONE;
            stream.setLayoutDirection(mirrorType == VideoMirrorType.BRTCVideoMirrorTypeEnable
                    ? LayoutDirection.HORIZONTAL : direction, false);
        }
    }

    @Override
    public void muteLocalVideo(boolean mute) {
        LogUtil.i(TAG, "muteAllRemoteVideoStreams: " + mute);
        if (workHandler == null) return;
        workHandler.post(() -> applyAllRemoteVideoMute(mute));
    }

    /**
     * Stores the flag before the loop so later per-user calls stay muted while it is set. Unmuting
     * may subscribe slots.
     */
    private void applyAllRemoteVideoMute(boolean mute) {
        allVideoMuted = mute;
        for (Map.Entry<String, RemoteUserStreams> entry : remoteStreams.entrySet()) {
            RemoteUserStreams streams = entry.getValue();
            if (null != streams) {
                for (StreamSlot streamSlot : streams.getStreams()) {
                    setRemoteVideoMute(streamSlot, mute);
                }
            }
        }
    }

    @Override
    public void muteRemoteVideo(String uid, boolean mute) {
        muteRemoteVideoByType(VideoStreamType.BRTCVideoStreamTypeBig.ordinal(), uid, mute);
    }

    @Override
    public void enableDualStream(boolean mute) {
        Logging.report(Logging.Severity.LS_INFO, "VloudRTC", "mute local video: " + mute);

        if (workHandler == null) return;
        if (userRole == UserRole.BRTCRoleAudience && !mute) {
            return;
        }

        workHandler.post(() -> applyLocalVideoMute(mute));
    }

    /**
     * Camera permission is checked only on unmute, reporting -1314. The mute state change may
     * publish or release the stream before the video enable flag is set on whatever stream
     * remains.
     */
    private void applyLocalVideoMute(boolean mute) {
        if (!mute && !isVideoCaptureAllowed()) {
            notifyError(-1314);
            return;
        }

        if (localStream == null) {
            return;
        }

        final LocalStreamState localState = localStream.getLocalState();
        if (localState == null) {
            return;
        }

        updateLocalStreamMute(localState, false, mute);
        VloudStream vloudStream = localStream.getStream();
        if (vloudStream != null) {
            try {
                vloudStream.setEnableVideo(!mute);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int setRemoteStreamType(int width, int height, RtcEngineListener.GLContextListener listener) {
        frameProcessor = listener;
        return listener != null ? 0 : -1;
    }

    @Override
    public void setLocalRenderView(VideoEncoderConfig config, LocalRenderView localView) {
        if (null == screenCapture) {
            return;
        }

        orientationListener.disable();
        if (config != null) {
            screenEncoderParam = config;
        }

        View view = localView.view;
        if (null != view) {
            screenCapture.setView(view);
        }
        BRTCScreenCapture.ErrorCode errorCode = screenCapture.startCapture();
        if (BRTCScreenCapture.ErrorCode.NO_ERROR != errorCode) {
            if (BRTCScreenCapture.ErrorCode.OS_VERSION_UNSUPPORT == errorCode) {
                notifyError(-1309);
            }
        }
    }

    @Override
    public void stopScreenCapture() {
        if (null != screenCapture) {
            screenCapture.stopCapture();
            screenCapture.release();
        }
    }

    @Override
    public void setRemoteVideoRender(String uid, RtcEngineListener.SnapshotCallback callback) {
        VloudStream vloudStream = null;
        if (uid.equals(userId) && localStream != null) {
            vloudStream = localStream.getStream();
        } else {
            synchronized (roomLock) {
                RemoteUserStreams streams = remoteStreams.get(uid);
                if (streams != null) {
                    StreamSlot streamSlot = streams.getStream(VideoStreamType.BRTCVideoStreamTypeBig);
                    if (streamSlot != null) {
                        vloudStream = streamSlot.getStream();
                    }
                }
            }
        }

        if (vloudStream != null) {
            vloudStream.takeSnapshot(bitmap -> notifySnapshot(callback, uid, bitmap));
        } else {
            LogUtil.e(TAG, "Not found this user: " + uid + ", cannot make a snapshot");
        }
    }

    /**
     * Forwards the snapshot result to the callback.
     */
    public static void notifySnapshot(RtcEngineListener.SnapshotCallback callback, String uid, Bitmap bitmap) {
        callback.onSnapshot(uid, bitmap);
    }

    @Override
    public void setPlaceholderImage(Bitmap bitmap, int streamType) {
        if (localStream != null) {
            VloudStream vloudStream = localStream.getStream();
            if (vloudStream != null) {
                vloudStream.setOverlay(bitmap, streamType);
                this.watermarkBitmap = bitmap;
                this.watermarkPosition = streamType;
            }
        }
    }

    @Override
    public boolean pushExternalAudio(byte[] data, int numOfEncodedBytes) {
        if (localStream != null) {
            VloudStream vloudStream = localStream.getStream();
            if (vloudStream != null) {
                return vloudStream.pushAudio(data, numOfEncodedBytes);
            }
        }

        return false;
    }

    /**
     * Does nothing and returns true if a stream already exists. Otherwise it needs the joined slot
     * and the permission check reporting -1314. It picks the screen capturer while screen capture
     * runs, else the camera, and builds a stream with a fresh random id from the matching encoder
     * config.
     */
    public final boolean createLocalStream() {
        if (localStream == null) {
            Log.e(TAG, "Failed to create local stream because base stream object is null.");
            return false;
        }

        if (localStream.getStream() != null) {
            // Already created
            return true;
        }

        // This permission check also applies when the source is the screen.
        if (!CameraCapturer.isPermissionGranted(context)) {
            notifyError(-1314);
            return false;
        }

        VideoCapturer videoCapturer;
        if (screenCapture.isScreenCapturing()) {
            // This capturer is set by the screen message handler. It may be null if no result has
            // arrived yet, which fails the check below.
            videoCapturer = screenVideoCapturer;
        } else {
            videoCapturer = cameraCapturer.getVideoCapturer();
        }

        if (videoCapturer == null) {
            LogUtil.e(TAG, "Failed to create local stream because video capture is null.");
            return false;
        }

        VideoEncoderConfig config;
        if (screenCapture.isScreenCapturing()) {
            config = screenEncoderParam;
            streamId = UUID.randomUUID().toString();
        } else {
            // Camera streams first snap the requested resolution to one the camera supports.
            updateCaptureResolution();
            config = videoEncoderParam;
            streamId = UUID.randomUUID().toString();
        }

        LogUtil.i(TAG, "Create local stream with stream id " + streamId);
        config.codec = videoCodec;
        if (null != smallStreamEncoderParam) {
            smallStreamEncoderParam.codec = videoCodec;
        }

        LocalStreamState localState = localStream.getLocalState();
        boolean hasAudio;
        boolean hasVideo;
        // The mute state decides the initial tracks. Without a state object, audio starts off and
        // video on.
        if (localState != null) {
            hasVideo = !localState.isVideoMuted();
            hasAudio = !localState.isAudioMuted();
        } else {
            hasAudio = false;
            hasVideo = true;
        }

        // These flags are changed on the shared audioConfig, so they stay off for later streams
        // even after the quality changes back.
        if (audioQuality == AudioQuality.BRTCAudioQualityMusic) {
            audioConfig.ns = false;
            audioConfig.highpassFilter = false;
        }

        VloudStreamConfig vloudStreamConfig = createStreamConfig(streamId, audioConfig,
                config, smallStreamEncoderParam, hasAudio, hasVideo);

        VloudStream vloudStream = VloudStream.create(vloudStreamConfig);
        vloudStream.setObserver(streamObserver);
        // The capture mode is passed as its enum ordinal.
        vloudStream.setCapturer(
                videoCapturer,
                config.captureMode.ordinal()
        );

        vloudStream.setFrameProcessor(captureCallback);
        vloudStream.setOverlay(watermarkBitmap, watermarkPosition);

        vloudStream.setAudioQuality(audioQuality.getValue());

        localStream.setStream(vloudStream);

        // 设置当前旋转角度
        setStreamListener(videoRotation);
        // A bitrate cap applies only to streams created after setVideoProfile enabled it.
        if (maxBitrateEnabled) {
            vloudStream.setBitrate(maxBitrate);
        }

        return localStream.getStream() != null;
    }

    /**
     * Asks the camera for the supported size nearest the requested one and writes it back into the
     * same Dimensions object. Because setVideoEncoderConfig stores the caller's object, the caller
     * sees the change. For example, a request of 1280x720 with a closest size of 1280x768 leaves
     * 1280x768.
     */
    public final void updateCaptureResolution() {
        if (cameraCapturer == null || videoEncoderParam == null || videoEncoderParam.resolution == null) {
            return;
        }

        final VideoEncoderConfig.Dimensions wh = videoEncoderParam.resolution;
        Size event = cameraCapturer.getClosestSize(wh.width, wh.height);
        LogUtil.i(TAG, "Update closest camera capture resolution, request("
                + videoEncoderParam.resolution.width + "x" + videoEncoderParam.resolution.height + "), closest(" + event.width +
                "x" + event.height + ")");

        VideoEncoderConfig.Dimensions dimensions = videoEncoderParam.resolution;
        dimensions.width = event.width;
        dimensions.height = event.height;
    }

    /**
     * Builds the stream config. A Clear QoS preference keeps resolution and any other keeps frame
     * rate. A null audio config turns every processing option on except the AEC dump and uses OPUS
     * at 32. A null video config gives one H264 640x360 layer at 400 and 15 fps. The main layer is
     * added before the optional small one.
     */
    public final VloudStreamConfig createStreamConfig(String streamId, AudioConfig audioConfig,
                                                      VideoEncoderConfig videoEncoderConfig,
                                                      VideoEncoderConfig smallVideoEncoderConfig,
                                                      boolean hasAudio, boolean hasVideo) {
        final VloudStreamConfig.Builder builder = VloudStreamConfig.Builder.builder();
        builder.setStreamId(streamId);
        builder.setAudioCaptureAllowed(isAudioCaptureAllowed());
        builder.setVideoCaptureAllowed(isVideoCaptureAllowed());
        builder.setAudioEnabled(hasAudio);
        builder.setVideoEnabled(hasVideo);

        builder.setDegradationPreference(qosPreference == VideoQosPreference.BRTCVideoQosPreferenceClear
                    ? VloudStreamConfig.DegradationPreference.MAINTAIN_RESOLUTION
                    : VloudStreamConfig.DegradationPreference.MAINTAIN_FRAMERATE);

        final Map<String, Boolean> extraAudioParams = new HashMap<>();
        extraAudioParams.put("highpass_filter", audioConfig == null || audioConfig.highpassFilter);
        extraAudioParams.put("noise_suppression", audioConfig == null || audioConfig.ns);
        extraAudioParams.put("echo_cancellation", audioConfig == null || audioConfig.aec);
        extraAudioParams.put("auto_gain_control", audioConfig == null || audioConfig.agc);
        extraAudioParams.put("delay_agnostic_aec", audioConfig == null || audioConfig.daaec);
        extraAudioParams.put("aec_dump_file_enable", audioConfig != null && audioConfig.aecDump);
        builder.setAudioOptions(extraAudioParams);            // 音频的一些功能设置都在这个里面
        builder.setAudioSend(true).setVideoSend(true);

        if (audioConfig == null) {
            builder.setAudioCodec(AudioConfig.AudioCodec.OPUS.name()).setAudioBitrate(32);
        } else {
            builder.setAudioBitrate(audioConfig.bitrate);
            builder.setAudioCodec(audioConfig.codec.name());
        }

        if (videoEncoderConfig == null) {
            builder
                    .setVideoCodec(VideoEncoderConfig.VideoCodec.H264.name())
                    .setFrameRate(VideoEncoderConfig.FrameRate.FRAME_RATE_FPS_15.getValue())
                    .addVideoLayer(640, 360, 400);
        } else {
            VideoEncoderConfig.Dimensions wh = videoEncoderConfig.resolution;
            builder.addVideoLayer(wh.width, wh.height, videoEncoderConfig.bitrate);
            builder.setVideoCodec(videoEncoderConfig.codec.name());
            builder.setFrameRate(videoEncoderConfig.frameRate);
        }

        if (smallVideoEncoderConfig != null) {
            VideoEncoderConfig.Dimensions wh = smallVideoEncoderConfig.resolution;
            builder.addVideoLayer(wh.width, wh.height, smallVideoEncoderConfig.bitrate);
        }

        return builder.build();
    }

    /**
     * Returns null for an unknown user. The lookup runs under roomLock, so it is safe from the
     * main thread as well.
     */
    public final StreamSlot findRemoteStream(String uid, VideoStreamType type) {
        synchronized (roomLock) {
            RemoteUserStreams streams = remoteStreams.get(uid);
            if (streams != null) {
                // 非辅流一律取主流
                VideoStreamType replace = VideoStreamType.BRTCVideoStreamTypeSub == type ?
                        type : VideoStreamType.BRTCVideoStreamTypeBig;
                return streams.getStream(replace);
            } else {
                return null;
            }
        }
    }

    /**
     * Acts only on streams with more than one layer. It records the requested type on the slot and
     * picks index 0 for Small and 1 for any other type. Single-layer streams keep their type and
     * only log a warning.
     */
    public final void switchStreamIndex(StreamSlot stream, int streamType) {
        if (stream == null) {
            LogUtil.w(TAG, "Not found BRTCVloudStream by type(" + streamType + ")");
            return;
        }

        VloudStream vloudStream = stream.getStream();
        if (vloudStream == null) {
            LogUtil.w(TAG, "Not found VloudStream by type(" + streamType + ")");
            return;
        }
        try {
            final VloudStreamConfig config = vloudStream.getConfig();
            final int streamCount = config.getStreamCount();
            if (streamCount > 1) {
                stream.setStreamType(VideoStreamType.fromValue(streamType));

                int streamIndex = 1;
                if (streamType == VideoStreamType.BRTCVideoStreamTypeSmall.ordinal()) {
                    streamIndex = 0;
                }

                LogUtil.i(TAG, "Switch stream index to " + streamIndex);
                vloudStream.setStreamIndex(streamIndex);
            } else {
                LogUtil.w(TAG, "Want to switch stream index but it only has one");
            }
        } catch (IllegalStateException e) {
            LogUtil.e(TAG, "Failed to switch stream index for stream id: " + vloudStream.getStreamId());
            e.printStackTrace();
        }
    }

    @Override
    public void setVideoFrameObserver(AudioMode audioRoute) {
        Logging.report(Logging.Severity.LS_INFO, "VloudRTC", "setAudioRoute: " + audioRoute.name());
        switch (audioRoute) {
            case BRTCAudioModeSpeakerphone:
                speakerphoneOn = true;
                break;
            case BRTCAudioModeEarpiece:
                speakerphoneOn = false;
                break;
        }

        audioManager.setSpeakerphone(speakerphoneOn);
    }

    @Override
    public void setClientRole(int index) {
        StreamSlot localStream = this.localStream;
        if (localStream == null) {
            return;
        }
        VloudStream stream = localStream.getStream();
        if (null == stream) {
            return;
        }

        Logging.report(Logging.Severity.LS_INFO, "VloudRTC", "Set audio capture volume: " + index);
        stream.setCaptureVolume(index);
    }

    /**
     * Builds the orientation listener and the camera with its listener, then applies static
     * VloudClient settings before initialize and create. Next come the device, reconnect policy,
     * audio manager, screen capture setup and the pause/resume hook, which toggles client audio.
     * The rate factor of 10.0 set here is kept unless a join passes a nonzero one.
     */
    public final void initEngine() {
        orientationListener = new OrientationListener(context, this);
        cameraCapturer = new CameraCapturer(context);
        cameraCapturer.setListener(cameraEventListener);

        VloudClient.addFieldTrial("WebRTC-FlexFEC-03/Enabled/");
        VloudClient.addFieldTrial("WebRTC-FlexFEC-03-Advertised/Enabled/");
        VloudClient.addFieldTrial("WebRTC-SendNackDelayMs/10/");
        VloudClient.setRateFactor(10.0f);
        VloudClient.setDegradationPreference(VloudClient.DegradationPreference.BALANCED);

        initNativeLog();
        registerAudioCallbacks();

        VloudClient.initialize(context);
        vloudClient = VloudClient.create(appId, clientObserver);
        vloudClient.setDevice(new VloudDevice(context));
        // networkTimeout is inherited and multiplied by 1000 for the reconnect timeout.
        vloudClient.setReconnectPolicy(true, networkTimeout * 1000, 1);

        audioManager = new AudioRouteManager(context);

        remoteStreams.clear();

        setupScreenCapture();

        DeviceHelper.getInstance().register(BRTCImpl.class, new DeviceHelper.LifecycleListener() {
            @Override
            public void onPaused() {
                vloudClient.setAudioEnabled(false);
            }

            @Override
            public void onResumed() {
                vloudClient.setAudioEnabled(true);
            }
        });
    }

    /**
     * The capture, its thread and its handler are created only once. The thread gets priority 5.
     * Messages 2 and 4 rebuild the local stream from the screen or the camera, depending on
     * whether screen capture is running. Message 3 cancels a pending request. Rebuilds are skipped
     * when no local stream exists yet.
     */
    public final void setupScreenCapture() {
        if (screenCapture == null) {
            screenCapture = new BRTCScreenCapture(context);
            screenThread = new HandlerThread("screen_setup_thread", 5);
            screenThread.start();
            screenHandler = new Handler(screenThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 2:
                        case 4:
                            // Only an existing stream is swapped. Without one, the next
                            // createLocalStream picks the source itself.
                            if (localStream == null || localStream.getStream() == null) {
                                return;
                            }

                            if (screenCapture.isScreenCapturing()) {
                                // 获取屏幕采集数据
                                screenVideoCapturer = screenCapture.handleResult(msg.arg1, msg.arg2, (Intent) msg.obj);
                            } else {
                                screenVideoCapturer = null;
                            }

                            LogUtil.d(TAG, "isScreen: " + screenCapture.isScreenCapturing());

                            // Runs on the screen thread: unpublish, release, rebuild with a new
                            // id, then publish and start.
                            releaseLocalStream(true);
                            if (createLocalStream()) {
                                vloudClient.publishStream(localStream.getStream());
                                localStream.getStream().start();
                            } else {
                                LogUtil.e(TAG, "Failed to create local video stream");
                            }
                            break;
                        case 3:
                            screenCapture.cancelPending();
                            break;
                    }
                }
            };
        }

        // The listener is set on every call, even when the capture already existed.
        screenCapture.setStateListener(screenHandler);
    }

    /**
     * Routes audio record and track callbacks into native logging. A microphone conflict is also
     * reported to the app as -1319.
     */
    public final void registerAudioCallbacks() {
        VloudClient.setAudioRecordErrorCallback(new JavaAudioDeviceModule.AudioRecordErrorCallback() {
            @Override
            public void onWebRtcAudioRecordInitError(String errorMessage) {
                Logging.report(Logging.Severity.LS_ERROR, "AudioEvent", "AudioRecord init error: " + errorMessage);
            }

            @Override
            public void onWebRtcAudioRecordStartError(JavaAudioDeviceModule.AudioRecordStartErrorCode errorCode, String errorMessage) {
                Logging.report(Logging.Severity.LS_ERROR, "AudioEvent", "AudioRecord start error: " + errorCode + ", " + errorMessage);
            }

            @Override
            public void onWebRtcAudioRecordError(String errorMessage) {
                Logging.report(Logging.Severity.LS_ERROR, "AudioEvent", "AudioRecord error: " + errorMessage);
            }
        });

        VloudClient.setAudioTrackErrorCallback(new JavaAudioDeviceModule.AudioTrackErrorCallback() {
            @Override
            public void onWebRtcAudioTrackInitError(String errorMessage) {
                Logging.report(Logging.Severity.LS_ERROR, "AudioEvent", "AudioTrack init error: " + errorMessage);
            }

            @Override
            public void onWebRtcAudioTrackStartError(JavaAudioDeviceModule.AudioTrackStartErrorCode errorCode, String errorMessage) {
                Logging.report(Logging.Severity.LS_ERROR, "AudioEvent", "AudioTrack start error: " + errorCode + ", " + errorMessage);
            }

            @Override
            public void onWebRtcAudioTrackError(String errorMessage) {
                Logging.report(Logging.Severity.LS_ERROR, "AudioEvent", "AudioTrack error: " + errorMessage);
            }

            @Override
            public void onWebRtcAudioTrackRun() {
                // Implement on demand.
            }
        });

        VloudClient.setAudioRecordStateCallback(new JavaAudioDeviceModule.AudioRecordStateCallback() {
            @Override
            public void onWebRtcAudioRecordStart() {
                Logging.report(Logging.Severity.LS_INFO, "AudioEvent", "AudioRecord start");
            }

            @Override
            public void onWebRtcAudioRecordStop() {
                Logging.report(Logging.Severity.LS_INFO, "AudioEvent", "AudioRecord stop");
            }

            @Override
            public void onWebRtcAudioRecordMicConflict() {
                Logging.report(Logging.Severity.LS_WARNING, "AudioEvent", "AudioRecord: Microphone conflict");
                notifyErrorMessage(-1319, "Microphone conflict when init AudioRecord");
            }
        });

        VloudClient.setAudioTrackStateCallback(new JavaAudioDeviceModule.AudioTrackStateCallback() {
            @Override
            public void onWebRtcAudioTrackStart() {
                Logging.report(Logging.Severity.LS_INFO, "AudioEvent", "AudioTrack start");
            }

            @Override
            public void onWebRtcAudioTrackStop() {
                Logging.report(Logging.Severity.LS_INFO, "AudioEvent", "AudioTrack stop");
            }
        });
    }

    /**
     * Installs the log hook only if native logging was enabled before initEngine ran. Verbose
     * stats lines may bypass the filters. Other lines pass the level check and the label-prefix
     * filter before being forwarded by severity, and any severity not listed in the switch is
     * dropped.
     */
    public final void initNativeLog() {
        if (nativeLogEnabled) {
            VloudClient.injectLoggable(new Loggable() {
                @Override
                public void onLogMessage(String msg, Logging.Severity severity, String label) {
                    if (uploadStatsEnabled && severity == Logging.Severity.LS_VERBOSE) {
                        if (label.startsWith("vld_client") && msg.contains("UploadReportStats")) {
                            Log.v(STATS_TAG, "[" + label + "]" + msg);
                            return;
                        }
                    }

                    if (!LogConverter.shouldLog(logLevel, severity)) {
                        return;
                    }

                    // Filter native log
                    for (String s : nativeLogFilters) {
                        if (label.startsWith(s)) {
                            return;
                        }
                    }

                    // Each forwarded line is prefixed with the native thread's name and id.
                    String message = threadTag() + "[" + label + "]" + msg;
                    switch (severity) {
                        case LS_VERBOSE:
                            LogUtil.v(NATIVE_TAG, message);
                            break;
                        case LS_INFO:
                            LogUtil.i(NATIVE_TAG, message);
                            break;
                        case LS_WARNING:
                            LogUtil.w(NATIVE_TAG, message);
                            break;
                        case LS_ERROR:
                            LogUtil.e(NATIVE_TAG, message);
                            break;
                    }
                }

                public final String threadTag() {
                    Thread thread = Thread.currentThread();
                    return "[" + thread.getName() + ":" + thread.getId() + "]";
                }
            }, Logging.Severity.LS_VERBOSE);
        }
    }

    /**
     * Reads a JSON object whose section names are compared without regard to case. Every section
     * value must itself be an object, or getJSONObject throws and the caught exception ends
     * parsing of any sections left. An empty or null string changes nothing.
     */
    @Override
    public void setUserId(String jsonString) {
        if (jsonString != null && !jsonString.isEmpty()) {
            try {
                JSONObject extJson = new JSONObject(jsonString);
                Iterator<String> keys = extJson.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    JSONObject tmp = extJson.getJSONObject(key);
                    LogUtil.i(TAG, "extParams, (" + key + ")=(" + tmp.toString() + ")");
                    if (key.compareToIgnoreCase("brtc.audio.config") == 0) {
                        // 音频
                        if (null == audioConfig) {
                            audioConfig = new AudioConfig();
                        }

                        if (tmp.has("aec")) {
                            audioConfig.aec = tmp.getBoolean("aec");
                        }
                        if (tmp.has("ns")) {
                            audioConfig.ns = tmp.getBoolean("ns");
                        }
                        if (tmp.has("agc")) {
                            audioConfig.agc = tmp.getBoolean("agc");
                        }
                        if (tmp.has("highpass_filter")) {
                            audioConfig.highpassFilter = tmp.getBoolean("highpass_filter");
                        }
                        if (tmp.has("daaec")) {
                            audioConfig.daaec = tmp.getBoolean("daaec");
                        }
                        if (tmp.has("builtInaec")) {
                            VloudClient.setBuiltInAec(tmp.getBoolean("builtInaec"));
                        }
                        if (tmp.has("builtInns")) {
                            VloudClient.setBuiltInNs(tmp.getBoolean("builtInns"));
                        }
                        if (tmp.has("builtInagc")) {
                            VloudClient.setBuiltInAgc(tmp.getBoolean("builtInagc"));
                        }
                        if (tmp.has("aec_dump_enable")) {
                            audioConfig.aecDump = tmp.getBoolean("aec_dump_enable");
                        }
                        // Device lists are matched against the manufacturer and model joined
                        // without a separator. For example, "ABC" with model "123" matches
                        // "ABC123".
                        if (tmp.has("android_builtinaec_whitelist")) {
                            JSONArray jsonArray = tmp.getJSONArray("android_builtinaec_whitelist");
                            if (jsonArray instanceof JSONArray) {
                                for (int index = 0; index < jsonArray.length(); index++) {
                                    String model = jsonArray.getString(index);
                                    if (model != null && model.equals(Build.MANUFACTURER + Build.MODEL)) {
                                        VloudClient.setBuiltInAec(true);
                                        break;
                                    }
                                }
                            }
                        }
                        if (tmp.has("android_daaec_blacklist")) {
                            JSONArray jsonArray = tmp.getJSONArray("android_daaec_blacklist");
                            if (jsonArray instanceof JSONArray) {
                                for (int index = 0; index < jsonArray.length(); index++) {
                                    String model = jsonArray.getString(index);
                                    if (model != null && model.equals(Build.MANUFACTURER + Build.MODEL)) {
                                        audioConfig.daaec = false;
                                        break;
                                    }
                                }
                            }
                        }

                        // This list is matched against the model alone.
                        if (tmp.has("android_audio_source_whitelist")) {
                            JSONArray jsonArray = tmp.getJSONArray("android_audio_source_whitelist");
                            if (jsonArray instanceof JSONArray) {
                                for (int index = 0; index < jsonArray.length(); index++) {
                                    String model = jsonArray.getString(index);
                                    if (model != null && model.equals(Build.MODEL)) {
                                        VloudClient.setAudioSourceOverride(true);
                                        break;
                                    }
                                }
                            }
                        }

                        LogUtil.i(TAG, "Set extra audio params, current config: " + audioConfig.toString());
                    }

                    /********************* video ***********************/
                    if (key.compareToIgnoreCase("brtc.video.params") == 0) {
                        // 1.编码是否镜像。2.渲染是否镜像
                        if (tmp.has("local_mirror")) {
                            int mirror_type = tmp.getInt("local_mirror");
                            // Clamps the value into the LayoutDirection range, so 7 selects
                            // HORIZONTAL_VERTICAL and -2 selects NONE.
                            mirror_type = Math.min(Math.max(mirror_type, LayoutDirection.NONE.ordinal()),
                                    LayoutDirection.HORIZONTAL_VERTICAL.ordinal());
                            setLocalMirror(LayoutDirection.values()[mirror_type]);
                        }

                        if (tmp.has("enc_mirror")) {
                            // Values from 0 to 3 choose a mirror mode, and any other value keeps
                            // the previous one. A live stream picks up the change at once.
                            int mirror_type = tmp.getInt("enc_mirror");
                            if (mirror_type == 0) {
                                encMirror = VloudStream.MirrorMode.NO_MIRROR;
                            } else if (mirror_type == 1) {
                                encMirror = VloudStream.MirrorMode.HORIZON_MIRROR;
                            } else if (mirror_type == 2) {
                                encMirror = VloudStream.MirrorMode.VERTICAL_MIRROR;
                            } else if (mirror_type == 3) {
                                encMirror = VloudStream.MirrorMode.HORIZON_VERTICAL_MIRROR;
                            }

                            if (localStream != null) {
                                final VloudStream localVloudStream = localStream.getStream();
                                if (localVloudStream != null) {
                                    localVloudStream.setMirrorMode(encMirror);
                                }
                            }
                        }

                        if (tmp.has("codec_name")) {
                            // 0 selects H264 and 1 selects VP8. Other values keep the current
                            // codec.
                            int codec_type = tmp.getInt("codec_name");
                            if (codec_type == 0) {
                                videoCodec = VideoEncoderConfig.VideoCodec.H264;
                            } else if (codec_type == 1) {
                                videoCodec = VideoEncoderConfig.VideoCodec.VP8;
                            }
                        }

                        // Adds each model to a static set once, which affects every encoder
                        // factory in the process.
                        if (tmp.has("android_hardware_encode_blacklist")) {
                            final JSONArray models = tmp.getJSONArray("android_hardware_encode_blacklist");
                            if (models != null) {
                                for (int index = 0; index < models.length(); index++) {
                                    final String model = models.getString(index);
                                    if (!HardwareVideoEncoderFactory.H264_HW_EXCEPTION_MODELS.contains(model)) {
                                        HardwareVideoEncoderFactory.H264_HW_EXCEPTION_MODELS.add(model);
                                    }
                                }
                            }
                        }
                    }

                    // Each key and its value are joined directly into one trial string, so key
                    // "A/" with value "B/" adds "A/B/".
                    if (key.compareToIgnoreCase("brtc.field.trials") == 0) {
                        Iterator<String> trials = tmp.keys();
                        while (trials.hasNext()) {
                            String trialKey = trials.next();
                            if (tmp.has(trialKey)) {
                                String trialVal = tmp.getString(trialKey);
                                LogUtil.i(TAG, "Add field trial: " + trialKey + ", value:" + trialVal);
                                VloudClient.addFieldTrial(trialKey + trialVal);
                            }
                        }
                    }

                    if (key.compareToIgnoreCase("brtc.global.config") == 0) {
                        if (tmp.has("native_log")) {
                            final JSONObject logConfig = tmp.getJSONObject("native_log");
                            if (logConfig != null) {
                                final Iterator<String> it = logConfig.keys();
                                while (it.hasNext()) {
                                    final String option = it.next();
                                    if (option.compareToIgnoreCase("enable") == 0) {
                                        nativeLogEnabled = logConfig.getBoolean(option);
                                    } else if (option.compareToIgnoreCase("level") == 0) {
                                        final int level = logConfig.getInt(option);
                                        logLevel = LogConverter.toLogLevel(level);
                                    }
                                }
                            }
                        }

                        // Each entry needs Codec and MaxCount keys. A missing key throws and stops
                        // parsing.
                        if (tmp.has("hw_dec_limit")) {
                            final JSONArray models = tmp.getJSONArray("hw_dec_limit");
                            if (models instanceof JSONArray) {
                                for (int index = 0; index < models.length(); index++) {
                                    final JSONObject model = models.getJSONObject(index);
                                    if (model != null) {
                                        final String codec = model.getString("Codec");
                                        final int maxCount = model.getInt("MaxCount");
                                        LogUtil.i(TAG, "Set video hardware decoder max instance count: "
                                                + codec + "," + maxCount);
                                        VloudClient.setHardwareDecoderMaxCount(codec, maxCount);
                                    }
                                }
                            }
                        }

                        if (tmp.has("debug_view_back_color")) {
                            debugViewBackColor = tmp.getBoolean("debug_view_back_color");
                        }
                    }

                    // Comments are pushed straight to an existing client and also stored for the
                    // next join.
                    if (key.compareToIgnoreCase("brtc.app.config") == 0) {
                        if (tmp.has("comments")) {
                            appComments = tmp.getString("comments");
                            if (vloudClient != null) {
                                vloudClient.setComments(appComments);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setVideoProfile(int bps) {
        maxBitrateEnabled = bps > 0;
        maxBitrate = Math.max(100, bps);
    }

    @Override
    public void setLiveTranscoding(LogLevel logLevel) {
        LogUtil.setLevel(LogConverter.toNativeLevel(logLevel));
    }

    @Override
    public boolean sendSEIMsg(int cmdID, byte[] data, boolean reliable, boolean ordered) {
        String cmdData = new String(data);
        vloudClient.sendCustomMessage(cmdID, null, cmdData);
        return true;
    }

    public ClientInfo getClientInfo() {
        return VloudClient.getClientInfo();
    }

    @Override
    public void setEventHandler(RtcEngineListener listener) {
        statisticsReporter = new MainThreadProxyEventHandler(mainHandler, listener);
        if (screenCapture != null) {
            screenCapture.setHandler(statisticsReporter);
        }
    }

    @Override
    public void setAudioProfile(EmptyHolder emptyHolder) {
        throw null;
    }

    /**
     * Returns a fresh no-op listener when none is set, so callers never need a null check.
     */
    public final RtcEngineListener getEventListenerOrDefault() {
        RtcEngineListener listener = statisticsReporter;
        return listener == null ? new NoOpRtcEngineListener() : listener;
    }

    /**
     * Turns DeviceHelper's rotation code into degrees. Codes not listed give 0.
     */
    public final int getDisplayRotation() {
        int result = DeviceHelper.getDisplayRotation(context);
        switch (result) {
            case 1:
                return 90;
            case 2:
                return 180;
            case 4:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Acts only when the g-sensor mode is enabled. Otherwise orientation changes are ignored.
     */
    public final void updateRotation(int orientation) {
        if (gSensorMode != GSensorMode.BRTC_GSENSOR_MODE_DISABLE) {
            applyRotation(orientation);
        }
    }

    // 根据设备方向计算本地流的旋转角度
    public final void applyRotation(int orientation) {
        // The orientation codes come from OrientationListener, and code 1 falls through to 0
        // degrees. For code 3 with auto-rotate on, a front camera with display rotation 180 gets
        // 90, while a back camera with display rotation 0 also gets 90.
        if (localStream == null || localStream.getStream() == null) {
            return;
        }

        boolean autoRotate = DeviceHelper.isAutoRotateEnabled(context);
        int degree = 0;
        if (orientation == 0) {
            if (!autoRotate) {
                degree = 90;
            }
        } else if (orientation == 2) {
            if (!autoRotate) {
                degree = 270;
            }
        } else if (orientation == 3) {
            if (autoRotate) {
                if (isFrontCamera() ? getDisplayRotation() > 0 : getDisplayRotation() <= 0) {
                    degree = 90;
                } else {
                    degree = 270;
                }
            } else if (getDisplayRotation() != 90) {
                degree = 180;
            } else if (isFrontCamera()) {
                degree = 90;
            } else {
                degree = 270;
            }
        }

        VloudStream.VideoRotation rotation = VloudStream.VideoRotation.KVIDEOROTATION_0;
        if (degree == 90) {
            rotation = VloudStream.VideoRotation.KVIDEOROTATION_90;
        } else if (degree == 180) {
            rotation = VloudStream.VideoRotation.KVIDEOROTATION_180;
        } else if (degree == 270) {
            rotation = VloudStream.VideoRotation.KVIDEOROTATION_270;
        }

        VloudStream vloudStream = localStream.getStream();
        if (vloudStream != null) {
            vloudStream.setRotation(rotation);
        }
    }

    /**
     * Only BRTCAdaptCanvas views are accepted. Any other type is logged and refused.
     */
    public final boolean isBRTCCanvas(VideoView videoView) {
        if (!(videoView instanceof BRTCAdaptCanvas)) {
            LogUtil.e(TAG, "Wrong video view type, use BRTCAdaptCanvas");
            return false;
        }
        return true;
    }

    /**
     * Callers post this on mainHandler. It creates a new canvas on each call and replaces the
     * view's current one, and it returns true in every case.
     */
    public final boolean setupVloudCanvas(VideoView videoView, String streamId) {
        LogUtil.i(TAG, "Setup a new BRTCVloudCanvas for [" + streamId + "] (" + videoView + ")");
        BRTCAdaptCanvas adaptCanvas = (BRTCAdaptCanvas) videoView;
        adaptCanvas.setDebugBackColor(debugViewBackColor);
        VloudCanvas canvas = new VloudCanvas(adaptCanvas.getContext(), streamId);
        canvas.setDebugBackColor(debugViewBackColor);
        canvas.setView(adaptCanvas.getView());
        adaptCanvas.setCanvas(canvas);
        return true;
    }

    /**
     * Runs on the main thread with a snapshot detached from the shared statistics.
     */
    private void notifyStatistics(RtcStatistics statistics) {
        final RtcEngineListener eventListener = getEventListenerOrDefault();
        eventListener.onStatistics(statistics);
    }

    /**
     * Copies the scalar values and moves the list entries into a snapshot under the lock, so each
     * report carries only list entries gathered since the last one. Scalars are not reset. The
     * next run is due at lastStatisticsTime + 2000. For example, with a base of 10000 and a
     * current time of 10500, the delay is 1500 and the base becomes 12000. A late run gets delay 0
     * and the schedule catches up.
     */
    public final void scheduleStatistics() {
        workHandler.removeCallbacks(statisticsTask);

        RtcStatistics statsSnapshot = new RtcStatistics();
        synchronized (statisticsLock) {
            statsSnapshot.deviceStats = StatsCollector.collect();
            statsSnapshot.rtt = statistics.rtt;
            statsSnapshot.upLoss = statistics.upLoss;
            statsSnapshot.downLoss = statistics.downLoss;
            statsSnapshot.sendBytes = statistics.sendBytes;
            statsSnapshot.receiveBytes = statistics.receiveBytes;

            statsSnapshot.localStats.addAll(statistics.localStats);
            statsSnapshot.remoteStats.addAll(statistics.remoteStats);

            statistics.remoteStats.clear();
            statistics.localStats.clear();
        }

        if (mainHandler != null) {
            mainHandler.post(() -> notifyStatistics(statsSnapshot));
        }

        if (workHandler != null) {
            if (lastStatisticsTime == 0L) {
                lastStatisticsTime = System.currentTimeMillis();
            }

            long delayMillis = lastStatisticsTime + 2000L - System.currentTimeMillis();
            if (delayMillis < 0) {
                delayMillis = 0;
            }

            workHandler.postDelayed(statisticsTask, delayMillis);
            lastStatisticsTime += 2000L;
        }
    }

    /**
     * Target of statisticsTask. Each run reschedules the next one.
     */
    private void runStatisticsTask() {
        scheduleStatistics();
    }

    /**
     * Reports an error with an empty message.
     */
    public final void notifyError(int errorCode) {
        notifyErrorMessage(errorCode, "");
    }

    public final void notifyErrorMessage(int errorCode, String errorMsg) {
        final RtcEngineListener eventListener = getEventListenerOrDefault();
        eventListener.onError(errorCode, errorMsg, null);
    }

    /**
     * Stops, pauses and resets the remote stream without changing the slot's subscribe flags.
     * stopRemoteView sets those separately.
     */
    public final void unsubscribeStream(StreamSlot slot) {
        VloudStream vloudStream = slot.getStream();

        if (vloudStream != null) {
            LogUtil.i(TAG, "unsubscribe " + vloudStream.getUserId() + ", " + vloudStream.getStreamId());

            vloudStream.stop();
            vloudStream.pause();
            vloudStream.reset();
        }
    }

    /**
     * Picks the SUB layer for Small slots and BIG for every other type before resuming. It marks
     * the slot as subscribing and not unsubscribed, reattaches the observer, then resumes and
     * plays.
     */
    public final void subscribeStream(StreamSlot slot) {
        VloudStream vloudStream = slot.getStream();
        if (vloudStream != null) {
            if (null != vloudStream.getConfig()) {
                VloudStreamConfig.StreamLayer streamType = slot.getStreamType() == VideoStreamType.BRTCVideoStreamTypeSmall
                        ? VloudStreamConfig.StreamLayer.SUB
                        : VloudStreamConfig.StreamLayer.BIG;
                vloudStream.getConfig().setStreamLayer(streamType);
            }

            try {
                LogUtil.i(TAG, "subscribe " + vloudStream.getUserId() + ", " + vloudStream.getStreamId());
                slot.setSubscribing(true);
                slot.setUnsubscribed(false);
                vloudStream.setObserver(streamObserver);
                vloudStream.resume();
                vloudStream.play();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the per-user video mute for the given type. Any type other than Sub resolves to the
     * Big slot.
     */
    public final void muteRemoteVideoByType(int streamType, String userId, boolean mute) {
        LogUtil.i(TAG, "muteRemoteVideoStreamByType(" + streamType + "), uid:" + userId + ", mute:" + mute);

        if (workHandler == null) return;
        workHandler.post(() -> applyRemoteVideoMute(userId, streamType, mute));
    }

    /**
     * An unknown user only logs a warning. The global flag is OR'ed in as with audio.
     */
    private void applyRemoteVideoMute(String uid, int streamType, boolean mute) {
        StreamSlot remoteStream = findRemoteStream(uid, VideoStreamType.fromValue(streamType));
        if (remoteStream == null) {
            LogUtil.w(TAG, "Not found stream info by id(" + uid + "), cannot set video mute state");
            return;
        }

        setRemoteVideoMute(remoteStream, allVideoMuted || mute);
    }

    /**
     * Mirrors setRemoteAudioMute for video, including the subscribe-on-unmute step.
     */
    public final void setRemoteVideoMute(StreamSlot stream, boolean mute) {
        if (stream == null) {
            LogUtil.w(TAG, "Try to mute remote stream audio but stream object is null");
            return;
        }
        Logging.report(Logging.Severity.LS_INFO, "VloudRTC", "mute remote video("
                + stream.getUserId() + ", " + stream.getTag() + "): " + mute + ", " + allVideoMuted);

        stream.setVideoMuted(mute);

        VloudStream vloudStream = stream.getStream();
        if (null != vloudStream) {
            try {
                if (isAutoRecvMode()) {
                    vloudStream.setVideoActive(!mute);
                } else {
                    vloudStream.setEnableVideo(!mute);
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        if (!mute && !stream.isSubscribed()) {
            LogUtil.i(TAG, "Subscribe stream(" + stream.getTag() + ") since unmute video");
            subscribeStream(stream);
        }
    }

    /**
     * The stream is live while audio or video is unmuted, and work happens only when that changes.
     * For example, with both muted, unmuting audio turns live on and publishes. Muting it again
     * turns live off: the stream is stopped and paused, then an audience role disables capture and
     * keeps the stream, while other roles unpublish and release it.
     */
    public final void updateLocalStreamMute(LocalStreamState localState, boolean audio, boolean mute) {
        if (audio) {
            localState.setAudioMuted(mute);
        } else {
            localState.setVideoMuted(mute);
        }

        boolean livingPrevState = localState.isLiving();
        localState.setLiving(!localState.isAudioMuted() || !localState.isVideoMuted());
        LogUtil.i(TAG, "muteLocalBRTCStreamAV, set " + (audio ? "audio" : "video")
                + " mute state to " + mute + ", living(before:" + livingPrevState
                + ", after:" + localState.isLiving() + ")");

        if (livingPrevState != localState.isLiving()) {
            LogUtil.i(TAG, "Local stream living state change from " + livingPrevState + " to " + localState.isLiving());
            try {
                if (localStream == null) {
                    Log.e(TAG, "Failed to set local stream mute state because base stream object is null.");
                    return;
                }

                createLocalStream();    // 没有会自动创建的

                VloudStream vloudStream = localStream.getStream();
                if (vloudStream == null) {
                    Log.e(TAG, "Failed to set local stream mute state because base vloud stream object is null.");
                    return;
                }

                if (livingPrevState) {
                    LogUtil.i(TAG, "Unpublish stream");
                    vloudStream.stop();
                    vloudStream.pause();
                    if (userRole == UserRole.BRTCRoleAudience) {
                        if (null == localStream || null == localStream.getStream()) {
                            Log.e(TAG, "Failed to release local stream because base stream object is null.");
                            return;
                        }
                        localStream.getStream().setCaptureEnabled(false);
                    } else {
                        releaseLocalStream(true);
                    }
                } else {
                    LogUtil.i(TAG, "Publish stream");
                    vloudClient.publishStream(vloudStream);
                    // The active flags are set from the mute state before start, so a publish
                    // triggered by audio alone does not send video.
                    vloudStream.setAudioActive(!localState.isAudioMuted());
                    vloudStream.setVideoActive(!localState.isVideoMuted());
                    vloudStream.start();
                    vloudStream.setMirrorMode(encMirror);
                    vloudStream.play();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Forgets every remote slot without unsubscribing it, unlike leaveRoomInternal.
     */
    public final void clearRemoteStreams() {
        synchronized (roomLock) {
            for (Map.Entry<String, RemoteUserStreams> entry : remoteStreams.entrySet()) {
                RemoteUserStreams streams = entry.getValue();
                if (streams != null) {
                    streams.clear();
                }
            }
            remoteStreams.clear();
        }
    }

    /**
     * Sink that fires its callback for the first frame only, with the rotated dimensions. It also
     * logs the canvas's visible rect when a view is present.
     */
    public static class FirstFrameSink implements VideoSink {

        public final BRTCAdaptCanvas view;
        public FirstFrameCallback callback;
        public boolean firstFrameReceived;

        public FirstFrameSink(FirstFrameCallback callback, BRTCAdaptCanvas canvas) {
            this.callback = callback;
            this.view = canvas;
            this.firstFrameReceived = false;
        }

        @Override
        public void onFrame(VideoFrame frame) {
            if (!firstFrameReceived) {
                if (view != null) {
                    VloudCanvas canvas = (VloudCanvas) view.getCanvas();
                    Rect rect = new Rect();
                    canvas.getView().getLocalVisibleRect(rect);
                    LogUtil.i(TAG, canvas.getStreamId() + " first frame decoded, view local visible rect: " + rect);
                }
                callback.onFirstFrame(frame.getRotatedWidth(),
                        frame.getRotatedHeight(), view);
            }

            firstFrameReceived = true;
        }

        @Override
        public boolean isPreview() {
            return false;
        }
    }

    /**
     * Buckets device degrees into codes used by applyRotation: above 315 or up to 45 gives 1, up
     * to 135 gives 2, up to 225 gives 3 and up to 315 gives 0, so 100 gives 2. The owner is called
     * only when the bucket changes. The weak reference stops the listener from keeping the engine
     * alive.
     */
    public static class OrientationListener extends OrientationEventListener {

        public int rotationCache = -1;
        public int deviceRotation = 0;
        public WeakReference<BRTCImpl> ownerRef;

        public OrientationListener(Context context, BRTCImpl owner) {
            super(context);
            ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            int orien = -1;
            if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                return;
            } else if (orientation > 315 || orientation <= 45) {
                orien = 1;
            } else if (orientation > 45 && orientation <= 135) {
                orien = 2;
            } else if (orientation > 135 && orientation <= 225) {
                orien = 3;
            } else if (orientation > 225 && orientation <= 315) {
                orien = 0;
            }

            if (rotationCache != orien) {
                rotationCache = orien;
                BRTCImpl owner = ownerRef.get();
                if (null != owner) {
                    deviceRotation = owner.getDisplayRotation();
                    owner.updateRotation(rotationCache);
                }
            }
        }
    }

    /**
     * Receives the first frame's rotated width and height and the canvas it was drawn on.
     */
    public interface FirstFrameCallback {
        void onFirstFrame(int width, int height, BRTCAdaptCanvas view);
    }
}
