/*
 * Declares the abstract API of a live-room client and hands out its instance: sharedInstance and
 * destroySharedInstance forward to BLiveImpl.Companion, and getSDKVersion reads a build constant.
 * The abstract methods cover entering and leaving a room, switching role, local and remote audio
 * and video, custom and SEI messages, screen capture, watermark and mute images, and starting,
 * stopping and playing mixed streams. Events come back through the BLiveListener given to
 * setListener, while some calls report their outcome directly as a BLiveError, an int or a
 * boolean.
 */
package com.baijiayun.blive.context;

import android.content.Context;
import android.graphics.Bitmap;

import com.baijiayun.blive.BuildConfig;
import com.baijiayun.blive.listener.BLiveListener;
import com.baijiayun.blive.player.BLiveView;

import rtc.model.BeautyProcessor;
import rtc.model.CameraSwitcher;
import rtc.model.AudioQuality;
import rtc.model.VideoView;
import rtc.model.GSensorMode;
import rtc.model.LogCallback;
import rtc.model.LogLevel;
import rtc.model.EmptyHolder;
import rtc.model.RenderParams;
import rtc.model.ViewHolder;
import rtc.SystemVolumeType;
import rtc.model.VideoEncodeParams;
import rtc.VideoRotation;
import rtc.model.VideoStreamType;
import rtc.model.RtcEngineListener;

public abstract class BLive {

    /**
     * Delegates to BLiveImpl.Companion and passes the context on; the result is typed as the
     * abstract BLive, so callers depend only on this API.
     */
    public static BLive sharedInstance(Context context) {
        return BLiveImpl.Companion.sharedInstance(context);
    }

    /**
     * Delegates teardown to BLiveImpl.Companion; sharedInstance is the matching call that obtains
     * the instance.
     */
    public static void destroySharedInstance() {
        BLiveImpl.Companion.destroySharedInstance();
    }

    /**
     * The listener receives the room-level events declared in BLiveListener and the engine
     * callbacks it inherits from RtcEngineListener.
     */
    public abstract void setListener(BLiveListener listener);

    /**
     * 设置日志等级
     *
     * @param logLevel 日志等级
     */
    public abstract void setLogLevel(LogLevel logLevel);

    /**
     * Static, so the version can be read without an instance; it comes from
     * BuildConfig.BLIVE_VERSION, which is fixed when the library is built.
     */
    public static String getSDKVersion() {
        return BuildConfig.BLIVE_VERSION;
    }

    /**
     * 进入直播间
     *
     * @param params 进入直播间参数
     */
    public abstract void enterRoom(final BLiveDef.BLiveParams params);

    /**
     * 设置是否使用纯webrtc
     *
     * @param isPureWebrtc 是否使用
     */
    public abstract void setPureWebrtc(final boolean isPureWebrtc);

    /**
     * 是否开启控制台日志
     *
     * @param enable 是否使能
     */
    public abstract void setConsoleEnabled(boolean enable);

    /**
     * Takes a LogCallback for log output; setLogLevel, setConsoleEnabled and setLogDirPath are the
     * other logging controls declared here.
     */
    public abstract void setLogListener(LogCallback callback);

    public abstract void setLogDirPath(String path);

    /**
     * 获取是否使用纯webrtc
     *
     * @return 是否使用
     */
    public abstract boolean isPureWebrtc();

    /**
     * 设置角色
     *
     * @param role 角色
     */
    public abstract void switchRole(BLiveDef.BLiveRoleType role);

    /**
     * 退出直播间
     */
    public abstract void exitRoom();

    /**
     * 设置音频route
     *
     * @param route 音频路由
     */
    public abstract void setAudioRoute(int route);

    /**
     * 增益采集麦克风音量
     *
     * @param volume 增益大小
     */
    public abstract void setAudioCaptureVolume(int volume);

    /**
     * 获取采集的麦克风音量
     *
     * @return 音量大小
     */
    public abstract int getAudioCaptureVolume();

    /**
     * 增益播放的用户音量
     *
     * @param volume 音量大小
     */
    public abstract void setAudioPlayoutVolume(int volume);

    /**
     * 获取播放音量大小
     *
     * @return 音量大小
     */
    public abstract int getAudioPlayoutVolume();

    /**
     * 设置音量模式
     *
     * @param type 模式设置
     */
    public abstract void setSystemVolumeType(SystemVolumeType type);

    /**
     * Local and remote rendering are set separately: this takes only RenderParams, while
     * setRemoteRenderParams also needs the user id and stream type.
     */
    public abstract void setLocalRenderParams(RenderParams params);

    /**
     * 注册本地视频帧回调
     *
     * @param format   帧格式
     * @param bufType  帧buf类型
     * @param callback 回调函数
     * @return 执行结果
     */
    public abstract int setLocalVideoProcessListener(int format, int bufType, RtcEngineListener.GLContextListener callback);

    public abstract void setNetworkQosParam(EmptyHolder holder);

    public abstract void setRemoteRenderParams(String userId, VideoStreamType streamType, RenderParams params);

    public abstract void callExperimentalAPI(String param);

    /**
     * 开启用户音量回调
     *
     * @param interval 音量回调间隔
     */
    public abstract void enableAudioVolumeEvaluation(int interval);

    public abstract void setRemoteAudioVolume(String userId, int volume);

    public abstract void startLocalAudio(AudioQuality quality);

    public abstract void stopLocalAudio();

    public abstract void muteAllRemoteAudio(boolean isMute);

    public abstract void muteRemoteAudio(final String userId, final boolean isMute);

    /**
     * Unlike updateRemoteView and stopRemoteView, which return nothing, this reports its outcome
     * as a BLiveError. The argument order is user id, stream type, view, whereas updateRemoteView
     * takes the view before the type.
     */
    public abstract BLiveError startRemoteView(final String userId, VideoStreamType type, VideoView videoView);

    public abstract void updateRemoteView(final String userId, VideoView videoView, VideoStreamType type);

    public abstract void stopRemoteView(final String userId, VideoStreamType type);

    public abstract void snapShotVideo(final String userId, VideoStreamType type, RtcEngineListener.SnapshotCallback callback);

    public abstract void setVideoEncoderParam(VideoEncodeParams params);

    /**
     * Returns an int result; the small stream gets its own VideoEncodeParams, the same type that
     * setVideoEncoderParam takes.
     */
    public abstract int enableEncSmallVideoStream(final boolean enable, final VideoEncodeParams smallVideoParams);

    public abstract void startLocalPreview(boolean isFront, VideoView videoView);

    public abstract void stopLocalPreview();

    public abstract void muteAllRemoteVideoStreams(boolean isMute);

    public abstract void setVideoEncoderRotation(VideoRotation rotation);

    public abstract void setVideoEncoderMirror(boolean isMirror);

    public abstract int setRemoteVideoStreamType(final String userId, final VideoStreamType type);

    public abstract void muteRemoteVideoStream(final String userId, final boolean muted);

    /**
     * Both local mute calls return a BLiveError, while the remote mute calls return nothing.
     */
    public abstract BLiveError muteLocalAudio(boolean isMute);

    public abstract BLiveError muteLocalVideo(boolean isMute);

    /**
     * 发送自定义消息
     *
     * @param cmdId      消息ID
     * @param data       消息内容
     * @param reliable   是否可靠发送
     * @param ordered    是否有序发送
     * @return           发送结果
     */
    public abstract boolean sendCustomCmdMsg(int cmdId, byte[] data, boolean reliable, boolean ordered);

    /**
     * 发送SEI消息
     *
     * @param data    发送buf
     * @param repeatCount 重复次数
     * @return 发送结果
     */
    public abstract boolean sendSEIMsg(byte[] data, int repeatCount);

    /**
     * Takes x, y and width as floats but no height.
     */
    public abstract void setWatermark(Bitmap bitmap, int streamId, float x, float y, float width);

    /**
     * Screen capture takes its own VideoEncodeParams and a ViewHolder; stop, pause and resume
     * follow with no arguments.
     */
    public abstract void startScreenCapture(VideoEncodeParams params, ViewHolder mediaProjection);

    public abstract void stopScreenCapture();

    public abstract void pauseScreenCapture();

    public abstract void resumeScreenCapture();

    public abstract void setVideoMuteImage(Bitmap image, int fps);

    public abstract CameraSwitcher getDeviceManager();

    public abstract BeautyProcessor getBeautyManager();

    /**
     * Starting needs a full MixStreamParams, while stopMixTranscode needs only the stream id.
     */
    public abstract void startMixTranscode(BLiveDef.MixStreamParams streamParams);

    public abstract void stopMixTranscode(String streamId);

    /**
     * The two overloads differ only in the userId argument; domain and hls are plain flags passed
     * with the BLiveView that shows the stream.
     */
    public abstract void playMixStream(BLiveView bLiveView, String mixStreamId, String userId, boolean domain, boolean hls);

    public abstract void playMixStream(BLiveView bLiveView, String mixStreamId, boolean domain, boolean hls);

    public abstract void stopMixStream(final String appId, final String mixStreamId);

    public abstract void stopMixStream(final String appId);

    public abstract void setGSensorMode(GSensorMode mode);

}
