package rtc.model;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * RTC 引擎抽象接口，通过 {@link #getInstance(Context)} 获取单例
 */
public abstract class RtcEngine2 {

    /**
     * get singleton SDK instance of RtcEngine
     *
     * @param context context
     * @return RtcEngine2
     */
    public static RtcEngine2 getInstance(Context context) {
        // Repeated calls return the same object until destroy() runs; the context is used only on
        // the first call.
        return RtcEngineImpl.getInstance2(context);
    }

    /**
     * release SDK engine resources
     */
    public static void destroy() {
        // After this, the next getInstance call builds a fresh engine, so references held from
        // before no longer reach a live engine.
        RtcEngineImpl.destroy();
    }

    /**
     * 设置本地画面渲染参数
     *
     * @param params 渲染参数
     */
    public abstract void setVideoRenderParams(RenderParams params);

    /**
     * 设置视频渲染回调
     */
    public abstract int setVideoRenderer(int watermarkFitMode, int renderMode, RtcEngineListener.GLContextListener context);

    /**
     * 设置日志写入路径
     *
     * @param filePath 指定 log 文件写入的地方
     */
    public abstract void setLogDirPath(String filePath);

    /**
     * 设置日志等级
     *
     */
    public abstract void setLogLevel(LogLevel level);

    /**
     * 设置日志回调，该接口主要用于客户端上报日志到自己的日志系统
     *
     * @param logCallback the log callback
     */
    public abstract void setLogListener(LogCallback logCallback);

    /**
     * 设置系统音量类型
     *
     * @param type volume type
     */
    public abstract void setSystemVolumeType(SystemVolumeType type);

    /**
     * 设置网络质量控制参数
     *
     * @param param the network quality parameter
     */
    public abstract void setNetworkQosParam(EmptyHolder param);

    /**
     * 设置播放远端用户音量的大小
     *
     * @param userIds 用户的id
     * @param volume  音量大小
     */
    public abstract void setRemoteAudioVolume(String userIds, int volume);

    /**
     * 指定某个用户最终用于渲染的视频帧属性
     *
     * @param userId   指定视频源的用户 id
     * @param streamType 视频流类型
     * @param renderParams 视频参数
     */
    public abstract void setRemoteVideoRenderParams(String userId, VideoStreamType streamType, RenderParams renderParams);

    /**
     * 切换远程用户的视频流
     *
     * @param userId 指定要切换视频流的用户 id
     * @param type   大流或小流
     */
    public abstract int setRemoteVideoStreamType(String userId, VideoStreamType type);

    /**
     * 设置本地画面编码镜像是否开启，用于控制 remote 端看到的 local 画面是否为镜像
     *
     * @param enable 是否镜像
     */
    @Deprecated
    public abstract void setVideoEncoderMirror(boolean enable);

    /**
     * 设置通话场景下的视频编码参数，可以决定远端用户看到的画面质量
     *
     * @param videoEncodeParams 编码配置
     */
    public abstract void setVideoEncoderParam(VideoEncodeParams videoEncodeParams);

    /**
     * 设置视频编码器的旋转角度
     *
     * @param rotation 旋转角度
     */
    public abstract void setVideoEncoderRotation(VideoRotation rotation);

    /**
     * 设置本地视频的占位图
     *
     * @param bitmap        占位图
     * @param fpsInFullMode 占位图参数
     */
    public abstract void setVideoMuteImage(Bitmap bitmap, int fpsInFullMode);


    /**
     * 设置本地画面水印
     *
     * @param bitmap 水印图片
     */
    public abstract void setLocalWatermark(Bitmap bitmap, int xOffset, float yOffset, float width, float scale);

    /**
     * 截取远端的视频画面
     *
     * @param userId   用户 id
     * @param type     视频画面的来源，包括主画面和辅流画面
     * @param callback 截图回调
     */
    public abstract void snapshotRemoteVideo(String userId, VideoStreamType type, RtcEngineListener.SnapshotCallback callback);

    /**
     * 设置本地音频参数
     *
     * @param audioQuality 音质
     */
    public abstract void setAudioQuality(AudioQuality audioQuality);

    /**
     * 开启本地采集、预览
     *
     * @param isFrontCamera 是否是前置摄像头
     * @param videoView     承载视频画面的空间
     */
    public abstract void startLocalPreview(boolean isFrontCamera, VideoView videoView);

    /**
     * 显示远端视频
     *
     * @param userId    用户 id
     * @param type      视频流类型
     * @param videoView 承载视频画面的 videoView 对象
     */
    public abstract void startRemoteView(String userId, VideoStreamType type, VideoView videoView);

    /**
     * 启动屏幕捕获，分享本机屏幕画面给房间里的其他用户
     *
     * @param encoderParam  对应大流的编码器参数
     * @param shareRenderParams 分享参数
     */
    public abstract void startScreenCapture(VideoEncodeParams encoderParam, ViewHolder shareRenderParams);

    /**
     * 切换前后置摄像头
     */
    public abstract void switchCamera();

    /**
     * 结束本地视频的采集及预览
     */
    public abstract void stopLocalPreview();

    /**
     * 停止显示远端视频画面
     *
     * @param userId 指定远端用户的 id
     * @param type   指定希望停止观看的远端用户的视频流类型
     */
    public abstract void stopRemoteView(String userId, VideoStreamType type);

    /**
     * 停止屏幕捕获
     */
    public abstract void stopScreenCapture();

    /**
     * 设置或更新远端画面承载 VideoView
     *
     * @param userId   用户 id
     * @param type     视频画面的来源，包括主画面和辅流画面
     * @param videoView videoView
     */
    public abstract void updateRemoteView(String userId, VideoStreamType type, VideoView videoView);


    /**
     * 调用实验性接口
     *
     * @param jsonStr 参数
     */
    public abstract void callExperimentalAPI(String jsonStr);

    /**
     * Returns null when the engine has already been released.
     */
    public abstract BeautyProcessor getBeautyManager();

    /**
     * Returns null when the engine has already been released.
     */
    public abstract CameraSwitcher getAudioEffectManager();

    /**
     * 设置[onUserVoiceVolume]的回调间隔
     *
     * @param interval 回调间隔
     */
    public abstract void enableAudioVolumeEvaluation(int interval);

    /**
     * 配置视频流
     *
     * @param enable      开关
     * @param videoParams 视频编码参数
     */
    public abstract int configureVideoStream(boolean enable, VideoEncodeParams videoParams);

    /**
     * 进入房间
     *
     * @param params params
     */
    public abstract void joinRoom(ConnectParams params);

    /**
     * 退出房间
     */
    public abstract void leaveRoom();

    /**
     * Returns -1 when the engine has already been released.
     */
    public abstract int getSdkVersion();

    /**
     * Returns -1 when the engine has already been released.
     */
    public abstract int getConnectionState();

    /**
     * 设置是否静音所有远端音频流
     *
     * @param mute 是否静音
     */
    public abstract void muteAllRemoteAudio(boolean mute);

    /**
     * 设置本地画面镜像
     *
     * @param mirror 是否镜像
     */
    public abstract void setLocalVideoMirror(boolean mirror);

    /**
     * 设置是否静音所有远端视频流
     *
     * @param mute 是否静音
     */
    public abstract void muteAllRemoteVideo(boolean mute);

    /**
     * 设置是否静音本地视频
     *
     * @param mute 是否静音
     */
    public abstract void muteLocalVideo(boolean mute);

    /**
     * 设置是否静音远端音频流
     *
     * @param userId 用户id
     * @param mute   是否静音
     */
    public abstract void muteRemoteAudio(String userId, boolean mute);

    /**
     * 设置是否静音远端视频
     *
     * @param userId 用户id
     * @param mute   是否静音
     */
    public abstract void muteRemoteVideo(String userId, boolean mute);

    /**
     * 暂停屏幕捕获
     */
    public abstract void pauseScreenCapture();

    /**
     * 恢复屏幕捕获
     */
    public abstract void resumeScreenCapture();

    /**
     * 发送自定义消息
     *
     * @param cmdID    消息ID，取值范围为1-10
     * @param data     消息数据，数据大小不能超过1000字节
     * @param reliable 是否可靠发送
     * @param ordered  是否有序
     * @return 是否发送成功（每秒最多30条消息、共8000字节，超过限制的消息会被直接丢弃）
     */
    public abstract boolean sendCustomCmdMsg(int cmdID, byte[] data, boolean reliable, boolean ordered);

    /**
     * 发送 SEI 消息
     *
     * @param msg    要发送的SEI消息
     * @param repeat 发送数据的重复次数
     */
    public abstract boolean sendSEIMsg(byte[] msg, int repeat);

    /**
     * 设置采集音量
     *
     * @param info 音量
     */
    public abstract void setAudioCaptureVolume(int info);

    /**
     * 设置播放音量
     *
     * @param info 音量
     */
    public abstract void setAudioPlayoutVolume(int info);

    /**
     * 音频输出
     */
    public abstract void setAudioRoute(int info);

    /**
     * Only switches log output to logcat; it works even before an engine exists.
     */
    public abstract void setConsoleEnabled(boolean enabled);

    /**
     * 设置重力感应模式
     *
     * @param gMode setGSensorMode
     */
    public abstract void setAudioFrameCallback(GSensorMode gMode);

    /**
     * 监听器
     *
     * @param listener 监听器
     */
    public abstract void setRtcEngineListener(RtcEngineListener listener);

}
