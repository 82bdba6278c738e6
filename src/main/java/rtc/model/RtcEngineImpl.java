/*
 * Implements RtcEngine2 as a process-wide singleton that wraps one BrtcAdapter. getInstance2
 * creates the instance and its adapter on first use under a shared lock. destroy releases the
 * adapter through destroy2 and drops the instance, so the next getInstance2 builds a fresh one.
 * Nearly every public method logs, then returns early when the adapter is absent: -1 for int
 * results and false for boolean ones. Otherwise it translates the model types into adapter
 * arguments and forwards to one adapter call. Log setup goes straight to LogUtil and works without
 * an adapter. sendCustomCmdMsg keeps its own per-second rate window in instance fields.
 */
package rtc.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import app.jaltavia.BrtcAdapter;
import com.baijiayun.utils.LogObserver;
import com.baijiayun.utils.LogUtil;
import video.LocalRenderView;
import video.VideoEncoderConfig;

/**
 * RtcEngineImpl is implementation of RtcEngine
 * it should be singleton
 */
public class RtcEngineImpl extends RtcEngine2 {
    /**
     * The singleton; read and written only inside blocks synchronized on lock, by getInstance2 and
     * destroy.
     */
    public static RtcEngineImpl instance = null;

    /**
     * Adapter that every call forwards to; null before initEngine and after destroy, which is why
     * each method checks it first.
     */
    public BrtcAdapter engine;

    /**
     * Shared monitor that makes creation in getInstance2 and teardown in destroy mutually
     * exclusive.
     */
    public static final Object lock = new Object();

    /**
     * Destroy singleton instance.
     * Use if with care!
     */
    public static void destroy() {
        LogUtil.i("BRTC-root", "Destroy BRTC instance");
        // Holding lock keeps a concurrent getInstance2 from handing out the instance while its
        // adapter is being released.
        synchronized (lock) {
            if (instance != null) {
                if (instance.engine != null) {
                    // The adapter is released through destroy2 and cleared before the instance
                    // itself is dropped.
                    instance.engine.destroy2();
                    instance.engine = null;
                }
                instance = null;
            }
        }
    }

    /**
     * getInstance
     *
     * @param context Context
     * @return RtcEngineImpl
     */
    public static synchronized RtcEngineImpl getInstance2(Context context) {
        // The method is also synchronized on the class, but destroy only takes lock, so lock is
        // what keeps the two apart.
        synchronized (lock) {
            if (instance == null) {
                instance = new RtcEngineImpl();
                // initEngine runs before the instance is published, so the first caller receives
                // an instance whose adapter is already built.
                instance.initEngine(context);
                LogUtil.i("BRTC-root", "init a new brtc instance");
            }
            return instance;
        }
    }

    /**********        RtcEngine2接口实现        *****/

    @Override
    public void setVideoRenderParams(RenderParams params) {
        if (engine == null || params == null) return;

        // Only Fit is passed through; Fill and any other fill mode value end up as Fill.
        VideoFillMode fillModel = VideoFillMode.BRTCVideoFillMode_Fill;
        if (params.fillMode != fillModel) {
            if (params.fillMode == VideoFillMode.BRTCVideoFillMode_Fit) {
                fillModel = VideoFillMode.BRTCVideoFillMode_Fit;
            }
        }

        engine.setRemoteVideoConfig(fillModel);
        // Rotation is sent as its enum ordinal, so reordering the VideoRotation constants changes
        // what the adapter receives.
        engine.setVideoProfile(params.rotation.ordinal());
    }

    @Override
    public int setVideoRenderer(int watermarkFitMode, int renderMode, RtcEngineListener.GLContextListener context) {
        if (engine == null) {
            return -1;
        }
        // Returns -1 without an adapter, otherwise whatever setRemoteStreamType reports.
        return engine.setRemoteStreamType(watermarkFitMode, renderMode, context);
    }

    @Override
    public void setLogDirPath(String filePath) {
        Log.i("BRTC-root", "setLogDirPath:" + filePath);
        // Handled by LogUtil directly, so the path can be set before or without an adapter.
        LogUtil.setLogDirPath(filePath);
    }

    @Override
    public void setLogLevel(LogLevel level) {
        Log.i("BRTC-root", "setLogLevel:" + level);
        if (engine != null) {
            // Without an adapter the level is only logged, not applied.
            engine.setLiveTranscoding(level);
        }
    }

    @Override
    public void setSystemVolumeType(SystemVolumeType type) {
        LogUtil.i("BRTC-root", "setSystemVolumeType:" + type);
        if (engine == null) return;

        engine.setMediaConfig(type);
    }

    @Override
    public void setNetworkQosParam(EmptyHolder param) {
        LogUtil.i("BRTC-root", "setNetworkQosParam, param=" + param);
        if (engine == null) return;

        engine.setAudioProfile(param);
    }

    @Override
    public void setRemoteAudioVolume(String userIds, int volume) {
        if (engine == null) return;
        engine.setRemoteAudioVolume(userIds, volume);
    }

    @Override
    public void setRemoteVideoRenderParams(String userId, VideoStreamType type, RenderParams renderParams) {
        if (engine == null) return;

        // Same fill mode mapping as setVideoRenderParams: Fit is kept, everything else becomes
        // Fill.
        VideoFillMode fillModel = VideoFillMode.BRTCVideoFillMode_Fill;
        if (renderParams.fillMode != fillModel) {
            if (renderParams.fillMode == VideoFillMode.BRTCVideoFillMode_Fit) {
                fillModel = VideoFillMode.BRTCVideoFillMode_Fit;
            }
        }

        // Three adapter calls run in this order: the fill mode for the user, the rotation ordinal,
        // then the stream type with the mirror type.
        engine.setRemoteStreamProfile(userId, fillModel);
        engine.setRemoteVideoStreamType(userId, renderParams.rotation.ordinal());
        engine.joinRoom(userId, type, renderParams.mirrorType);
    }

    @Override
    public int setRemoteVideoStreamType(String userId, VideoStreamType type) {
        LogUtil.i("BRTC-root", "setRemoteVideoStreamType, userId:" + userId + ", type:" + type);
        if (engine == null) return -1;

        // The stream type goes over as its ordinal, and the adapter's int result is returned.
        return engine.sendCustomCmdMsg(userId, type.ordinal());
    }

    @Override
    public void setVideoEncoderMirror(boolean enable) {
        LogUtil.i("BRTC-root", "setVideoEncoderMirror, mirror=" + enable);
        if (engine == null) return;

        engine.setSpeakerphoneEnabled(enable);
    }

    @Override
    public void setVideoEncoderParam(VideoEncodeParams videoEncodeParams) {
        if (engine == null || videoEncodeParams == null) return;
        LogUtil.i("BRTC-root", "setVideoEncoderParam:" + videoEncodeParams);
        // Fresh encoder config filled from bitrate, size and fps; the resolution mode then picks
        // the orientation.
        VideoEncoderConfig config = new VideoEncoderConfig();
        config.bitrate = videoEncodeParams.bitrate;
        config.dimensions.width = videoEncodeParams.width;
        config.dimensions.height = videoEncodeParams.height;
        config.fps = videoEncodeParams.fps;
        // Portrait and Landscape map to their orientation modes; any other resolution mode,
        // including null, gives AUTO.
        if (videoEncodeParams.resolutionMode == VideoResolutionMode.BRTCVideoResolutionModePortrait) {
            config.orientationMode = VideoEncoderConfig.OrientationMode.ORIENTATION_MODE_PORTRAIT;
        } else if (videoEncodeParams.resolutionMode == VideoResolutionMode.BRTCVideoResolutionModeLandscape) {
            config.orientationMode = VideoEncoderConfig.OrientationMode.ORIENTATION_MODE_LANDSACPE;
        } else {
            config.orientationMode = VideoEncoderConfig.OrientationMode.ORIENTATION_MODE_AUTO;
        }

        engine.setVideoEncoderConfig(config);
    }

    @Override
    public void setVideoEncoderRotation(VideoRotation rotation) {
        LogUtil.i("BRTC-root", "setVideoEncoderRotation, rotation=" + rotation);
        if (engine == null) return;

        engine.setStreamListener(rotation);
    }

    @Override
    public void setVideoMuteImage(Bitmap bitmap, int index) {
        LogUtil.i("BRTC-root", "setVideoMuteImage, has image:" + (bitmap != null));
        if (engine == null) return;

        // A null bitmap is passed through as is; the log above only records whether one was given.
        engine.setPlaceholderImage(bitmap, index);
    }

    @Override
    public void setLocalWatermark(Bitmap bitmap, int xIndex, float yOffset, float xOffset, float scale) {
        if (engine == null) return;

        // All five values are forwarded unchanged, in declared order.
        engine.setWatermark(bitmap, xIndex, yOffset, xOffset, scale);
    }

    @Override
    public void snapshotRemoteVideo(String userId, VideoStreamType type, RtcEngineListener.SnapshotCallback callback) {
        if (engine == null) return;

        // The stream type is not passed on; only the user id and callback reach the adapter.
        engine.setRemoteVideoRender(userId, callback);
    }

    @Override
    public void setAudioQuality(AudioQuality quality) {
        if (engine == null) return;

        engine.setAudioFrameObserver(quality);
    }

    @Override
    public void startLocalPreview(boolean frontCamera, VideoView view) {
        LogUtil.i("BRTC-root", "startLocalPreview, canvas=" + view);
        // A null view makes this a no-op, as does a missing adapter.
        if (engine == null || view == null) return;
        engine.setLocalVideoRenderMode(frontCamera, view);
    }

    @Override
    public void startRemoteView(String s, VideoStreamType type, VideoView videoView) {
        LogUtil.i("BRTC-root", "startRemoteView, userId=" + s + ", streamType=" + type + ", canvas=" + videoView);
        if (engine == null || videoView == null) return;
        // The stream type is forwarded as its ordinal together with the user id and view.
        engine.setRemoteViewMode(s, type.ordinal(), videoView);
    }

    @Override
    public void startScreenCapture(VideoEncodeParams videoEncodeParams, ViewHolder share_config) {
        LogUtil.i("BRTC-root", "startScreenCapture, video_config=" + videoEncodeParams + ", share_config=" + share_config);
        if (engine == null) return;
        // 编码参数无效时不启动屏幕分享
        if (videoEncodeParams == null || !videoEncodeParams.isValid()) {
            return;
        }

        // Orientation mode is not set here, so the config keeps whatever default
        // VideoEncoderConfig gives it.
        VideoEncoderConfig config = new VideoEncoderConfig();
        config.bitrate = videoEncodeParams.bitrate;
        config.dimensions.width = videoEncodeParams.width;
        config.dimensions.height = videoEncodeParams.height;
        config.fps = videoEncodeParams.fps;
        // share_config must be non-null; its view is wrapped in a new LocalRenderView and handed
        // to the adapter with the config.
        LocalRenderView ivew = new LocalRenderView();
        ivew.view = share_config.view;
        engine.setLocalRenderView(config, ivew);
    }

    @Override
    public void switchCamera() {
        if (engine == null) return;
        // Forwards to the adapter's startPreview with no arguments.
        engine.startPreview();
    }

    @Override
    public void stopLocalPreview() {
        LogUtil.i("BRTC-root", "stopLocalPreview");
        if (engine == null) return;

        // Calls the adapter's destroy, not destroy2; the engine field itself stays set.
        engine.destroy();
    }

    @Override
    public void stopRemoteView(String userId, VideoStreamType type) {
        LogUtil.i("BRTC-root", "stopRemoteView, userId:" + userId);
        if (engine == null) return;

        // Forwards the user id with the stream type's ordinal.
        engine.setRemoteVolume(userId, type.ordinal());
    }

    @Override
    public void stopScreenCapture() {
        LogUtil.i("BRTC-root", "stopScreenCapture");
        if (engine == null) return;
        engine.stopScreenCapture();
    }

    @Override
    public void updateRemoteView(String userId, VideoStreamType streamType, VideoView videoView) {
        LogUtil.i("BRTC-root", "updateRemoteView, userId:" + userId + ", canvas:" + videoView + ", streamType:" + streamType);
        if (engine == null) return;
        // The stream type is forwarded as its ordinal together with the view.
        engine.setRemoteRenderMode(userId, streamType.ordinal(), videoView);
    }

    @Override
    public void callExperimentalAPI(String jsonStr) {
        LogUtil.i("BRTC-root", "callExperimentalAPI:" + jsonStr);
        if (engine == null) return;
        // The JSON string is forwarded unchanged.
        engine.setUserId(jsonStr);
    }

    @Override
    public BeautyProcessor getBeautyManager() {
        if (engine != null) {
            // Returns null when no adapter exists, so callers must check the result.
            return engine.getModuleAInstance();
        }
        return null;
    }

    @Override
    public CameraSwitcher getAudioEffectManager() {
        // Same null rule as getBeautyManager.
        if (engine != null) {
            return engine.getModuleBInstance();
        }
        return null;
    }

    public final void initEngine(Context context) {
        // Guarded so that a second call keeps the existing adapter instead of building another.
        if (engine == null) {
            engine = new BrtcAdapter(context);
        }

        LogUtil.i("BRTC-root", "init with adapter:" + engine);
    }

    @Override
    public void enableAudioVolumeEvaluation(int interval) {
        LogUtil.i("BRTC-root", "enableAudioVolumeEvaluation:" + interval);
        if (engine == null) return;

        // The interval is forwarded unchanged.
        engine.setLogLevel(interval);
    }

    @Override
    public int configureVideoStream(boolean enabled, VideoEncodeParams videoParams) {
        if (null == engine) {
            return -1;
        }
        // videoParams must be non-null; its bitrate, size and fps are copied with no isValid
        // check.
        VideoEncoderConfig config = new VideoEncoderConfig();
        config.bitrate = videoParams.bitrate;
        config.dimensions.width = videoParams.width;
        config.dimensions.height = videoParams.height;
        config.fps = videoParams.fps;
        return engine.updateVideoEncoder(enabled, config);
    }

    @Override
    public void joinRoom(ConnectParams param) {
        LogUtil.i("BRTC-root", "joinRoom with " + param);

        // Rejects a null param, an empty appId or room, a user that is not 1 to 64 letters,
        // digits, hyphens or underscores, and a sign made only of digits with an optional leading
        // minus. appId, room, user and sign must be non-null. For example, user "alice_01" passes
        // and sign "12345" is rejected.
        if (param == null
                || param.appId.isEmpty()
                || param.room.isEmpty()
                || !param.user.matches("^[a-z0-9A-Z-_]{1,64}$")
                || param.sign.matches("^-?\\d+$")
        ) {

            LogUtil.e("BRTC-root", "Invalid join room parameters");
            return;
        }

        if (engine != null) {
            // Only parameters that pass validation reach the adapter, through setEncryption.
            engine.setEncryption(param);
        }
    }

    @Override
    public void leaveRoom() {
        if (engine != null) {
            engine.leaveRoom();
        }
    }

    @Override
    public int getConnectionState() {
        if (engine == null) return -1;
        // Returns -1 without an adapter.
        return engine.getConnectionState();
    }

    @Override
    public int getSdkVersion() {
        if (engine == null) return -1;
        // Returns the adapter's getVolume result, or -1 without an adapter.
        return engine.getVolume();
    }

    @Override
    public void muteAllRemoteAudio(boolean mute) {
        if (engine != null) {
            engine.muteAllRemoteAudio(mute);
        }
    }

    @Override
    public void setLocalVideoMirror(boolean isFrontCamera) {
        if (engine == null) return;

        // The flag goes to the adapter's muteLocalVideo.
        engine.muteLocalVideo(isFrontCamera);
    }

    @Override
    public void muteAllRemoteVideo(boolean mute) {
        if (engine != null) {
            // Forwards to muteLocalVideo as well, so this method and setLocalVideoMirror reach the
            // same adapter call.
            engine.muteLocalVideo(mute);
        }
    }

    @Override
    public void muteLocalVideo(boolean mute) {
        LogUtil.i("BRTC-root", "muteLocalVideo:" + mute);
        if (engine == null) return;
        // The flag is forwarded to enableDualStream.
        engine.enableDualStream(mute);
    }

    @Override
    public void muteRemoteAudio(String userId, boolean mute) {
        if (engine != null) {
            engine.muteRemoteAudio(userId, mute);
        }
    }

    @Override
    public void muteRemoteVideo(String userId, boolean mute) {
        if (engine == null) return;
        engine.muteRemoteVideo(userId, mute);
    }

    @Override
    public void pauseScreenCapture() {
        LogUtil.i("BRTC-root", "pauseScreenCapture");
        if (engine == null) return;
        engine.pauseScreenCapture();
    }

    @Override
    public void resumeScreenCapture() {
        LogUtil.i("BRTC-root", "resumeScreenCapture");
        if (engine == null) return;
        engine.resumeScreenCapture();
    }

    /**
     * Start of the current one-second send window in epoch milliseconds; 0 means no window has
     * opened yet.
     */
    public long lastSendTime;
    /**
     * Messages accepted in the current window, capped at 30.
     */
    public int sendCount;
    /**
     * Bytes accepted in the current window, capped at 8000.
     */
    public long sendBytes;

    @Override
    public boolean sendCustomCmdMsg(int cmdID, byte[] data, boolean reliable, boolean ordered) {
        LogUtil.d("BRTC-root", "sendCustomCmdMsg: cmdID: " + cmdID +
                ", data:" + data + ", reliable:" + reliable + ", ordered:" + ordered);

        // cmdID must be 1 to 10, and data must be non-null and at most 1000 bytes.
        if (cmdID < 1 || cmdID > 10) {
            return false;
        }

        if (data.length > 1000) {
            return false;
        }

        long currentTime = System.currentTimeMillis();
        // A new window opens on the first send or once more than 1000 ms have passed. For example,
        // with a window at 5000, a send at 6001 resets the count to 1.
        if (lastSendTime == 0 || currentTime > lastSendTime + 1000) {
            lastSendTime = currentTime;
            sendCount = 1;
            sendBytes = data.length;
        } else {
            // 一秒窗口内限制消息条数和总字节数
            if (currentTime <= lastSendTime + 1000) {
                // Inside the window, a 31st message, or one that pushes the total past 8000 bytes,
                // is rejected without touching the counters. For example, after seven 1000-byte
                // sends an eighth is allowed (8000) and a ninth is rejected.
                if (sendCount >= 30) {
                    return false;
                }
                if (sendBytes + data.length > 8000) {
                    return false;
                }
                // Counters grow before the adapter is called, so a send that the adapter fails, or
                // one made with no adapter, still uses up quota.
                sendCount++;
                sendBytes += data.length;
            }
        }

        if (engine != null) {
            // Forwarded to the adapter's sendSEIMsg; returns false without an adapter.
            return engine.sendSEIMsg(cmdID, data, reliable, ordered);
        }
        return false;
    }

    @Override
    public boolean sendSEIMsg(byte[] msg, int repeat) {
        LogUtil.v("BRTC-root", "sendSEIMsg, data =" + msg + ", repeat=" + repeat);
        if (engine != null) {
            // Forwarded to pushExternalAudio with the repeat count; returns false without an
            // adapter.
            return engine.pushExternalAudio(msg, repeat);
        }
        return false;
    }

    @Override
    public void setAudioCaptureVolume(int volume) {
        LogUtil.i("BRTC-root", "setAudioCaptureVolume:" + volume);
        if (engine == null) return;
        // The volume is forwarded unchanged.
        engine.setClientRole(volume);
    }

    @Override
    public void setAudioPlayoutVolume(int volume) {
        LogUtil.i("BRTC-root", "setAudioPlayoutVolume:" + volume);
        if (engine == null) return;

        // The volume is forwarded unchanged.
        engine.setAudioMode(volume);
    }

    @Override
    public void setAudioRoute(int info) {
        LogUtil.i("BRTC-root", "setAudioRoute:" + info);
        if (engine == null) return;
        // Only 1 selects earpiece; 0 and any other value select speakerphone. For example, 2 gives
        // speakerphone.
        AudioMode route = AudioMode.BRTCAudioModeSpeakerphone;
        if (info != 0) {
            if (info == 1) {
                route = AudioMode.BRTCAudioModeEarpiece;
            }
        }

        engine.setVideoFrameObserver(route);
    }

    @Override
    public void setConsoleEnabled(boolean enabled) {
        Log.i("BRTC-root", "setConsoleEnabled:" + enabled);
        // Goes to LogUtil directly, so it works with no adapter.
        LogUtil.setOutputTologcat(enabled);
    }

    @Override
    public void setAudioFrameCallback(GSensorMode gMode) {
        if (engine != null) {
            engine.setRenderMode(gMode);
        }
    }

    @Override
    public void setRtcEngineListener(RtcEngineListener listener) {
        // A null listener is ignored; otherwise it is registered with the adapter as its event
        // handler.
        if (engine == null || listener == null) return;
        LogUtil.i("BRTC-root", "setListener: " + listener.hashCode());
        engine.setEventHandler(listener);

    }

    @Override
    public void setLogListener(LogCallback listener) {
        // Installed on LogUtil regardless of the adapter. Each entry is passed on with the level's
        // ordinal and the module name BRTCSDK.
        LogUtil.setLogObserver(new LogObserver() {
            @Override
            public void onLog(String log, LogUtil.LogUtilLevel level) {
                // The listener is captured here and must be non-null by the time logs arrive.
                listener.onLog(log, level.ordinal(), "BRTCSDK");
            }
        });
    }
}
