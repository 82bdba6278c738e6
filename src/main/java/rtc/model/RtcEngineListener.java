/*
 * Callbacks through which an RTC engine reports to the app: connection loss and recovery, errors,
 * voice volume and statistics, and room entry and exit for local and remote users. Further
 * callbacks cover first sent and received frames, audio, video and sub-stream availability, custom
 * command and SEI messages, and the screen capture lifecycle. Two nested interfaces serve the
 * render and snapshot calls.
 */
package rtc.model;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.util.ArrayList;

import stats.RtcStatistics;

public interface RtcEngineListener {

    public void onConnectionLost();
    public void onTryToReconnect();
    public void onConnectionRecovery();

    public void onError(int errCode, String errMsg, Bundle extraInfo);
    public void onUserVoiceVolume(ArrayList<ErrorInfo> volumeList, int totalVolume);
    //数据上报
    public void onStatistics(RtcStatistics statistics);

    public void onEnterRoom(long elapsed);//进入房间回调
    public void onExitRoom(int reason);//退出房间回调

    public void onRemoteUserEnterRoom(String userId);//远端有用户进入房间
    public void onRemoteUserLeaveRoom(String userId, int reason);//远端有用户退出房间

    public void onSendFirstLocalVideoFrame(int streamType);
    //第一次发送本地声音帧用户回调
    public void onSendFirstLocalAudioFrame();

    //远端用户音频是否可用
    public void onUserAudioAvailable(String userId, boolean available);

    //远端用户视频是否可用
    public void onUserVideoAvailable(String userId, boolean available);

    public void onUserSubStreamAvailable(String userId, boolean available);

    //第一次收到音频帧数据
    public void onFirstAudioFrame(String userId);

    //第一次收到视频帧数据
    public void onFirstVideoFrame(String userId, int width, int height, int streamType);

    //自定义消息和SEI消息
    void onRecvCustomCmdMsg(String userId, int cmdID, int seq, byte[] msg);
    /**
     * Reports custom command messages that were missed, with an error code and a missed count.
     */
    void onMissCustomCmdMsg(String userId, int cmdID, int errCode, int missed);
    void onRecvSEIMsg(String userId, byte[] msg);

    //屏幕共享事件
    void onScreenCaptureStarted();//屏幕采集开始
    void onScreenCapturePaused();//屏幕采集暂停
    void onScreenCaptureResumed();//屏幕采集恢复
    void onScreenCaptureStoped(int reason);//屏幕采集结束

    /**
     * Passed to setVideoRenderer; onRenderFrame receives a source and a target frame buffer and
     * returns an int.
     */
    interface GLContextListener {
        void onGLContextCreated();
        void onGLContextDestroyed();
        int onRenderFrame(FrameBuffer2 src, FrameBuffer2 target);
    }

    /**
     * Passed to snapshotRemoteVideo; receives the user id along with the captured bitmap.
     */
    interface SnapshotCallback {
        public void onSnapshot(String userId, Bitmap bmp);
    }
}
