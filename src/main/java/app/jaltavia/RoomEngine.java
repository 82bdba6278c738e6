/*
 * Declares the operations a room engine offers: user and log setup, joining and leaving a room,
 * muting local and remote audio and video, render views and modes, encoder and stream settings,
 * screen capture control, custom command and SEI messages, volumes and teardown. Callbacks are
 * delivered through the RtcEngineListener passed to setEventHandler. Since
 * MainThreadProxyEventHandler implements that interface, passing one moves delivery to its
 * handler's thread.
 */
package app.jaltavia;

import android.graphics.Bitmap;

import rtc.model.AudioMode;
import rtc.model.AudioQuality;
import rtc.model.ConnectParams;
import rtc.model.EmptyHolder;
import rtc.model.GSensorMode;
import rtc.model.LogLevel;
import rtc.model.RtcEngineListener;
import rtc.model.SystemVolumeType;
import rtc.model.VideoFillMode;
import rtc.model.VideoMirrorType;
import rtc.model.VideoRotation;
import rtc.model.VideoStreamType;
import rtc.model.VideoView;

import video.LocalRenderView;
import video.VideoEncoderConfig;

public interface RoomEngine {
    void setMediaConfig(SystemVolumeType isDualStream);
    void setLogLevel(int logLevel);
    void setUserId(String userId);
    void setRenderMode(GSensorMode renderMode);
    /**
     * The only method here that accepts an RtcEngineListener for events; the nested listener types
     * are taken separately by setRemoteStreamType and setRemoteVideoRender.
     */
    void setEventHandler(RtcEngineListener listener);
    void startPreview();
    /**
     * Returns nothing, so whether the room was entered can be reported only through the listener,
     * for example onEnterRoom.
     */
    void joinRoom(String roomId, VideoStreamType userId, VideoMirrorType enable);
    void leaveRoom();
    void muteLocalAudio(boolean mute);
    void muteLocalVideo(boolean mute);
    void stopScreenCapture();
    int getConnectionState();
    void setVideoEncoderConfig(VideoEncoderConfig config);
    void setAudioFrameObserver(AudioQuality audioQuality);
    void setWatermark(Bitmap watermark, int rect_x, float rect_y, float rect_width, float rect_height);
    void setEncryption(ConnectParams connectParams);
    void setAudioProfile(EmptyHolder encoderConfig);
    void setLiveTranscoding(LogLevel public_streamID);
    void setRemoteRenderMode(String userId, int renderMode, VideoView rtcRenderView);
    void setLocalVideoRenderMode(boolean isCustomMedia, VideoView rtcRenderView);
    void setRemoteVideoConfig(VideoFillMode customRecording);
    void setRemoteStreamProfile(String userId, VideoFillMode profile);
    void setVideoProfile(int profile);
    void setPlaceholderImage(Bitmap placeholderImage, int renderMode);
    void setVideoFrameObserver(AudioMode audioMode);
    void setStreamListener(VideoRotation rotation);
    /**
     * Unlike most methods here, it returns a boolean, and sendSEIMsg does the same; callers can
     * check these results directly instead of waiting for a callback.
     */
    boolean pushExternalAudio(byte[] bytes, int sampleRate);
    void enableDualStream(boolean isDualStream);
    void muteAllRemoteAudio(boolean isMute);
    void setSpeakerphoneEnabled(boolean enable);
    boolean sendSEIMsg(int streamType, byte[] bytes, boolean syn, boolean isVideoSyn);

    void muteRemoteAudio(String userId, boolean isMute);

    void muteRemoteVideo(String userId, boolean isMute);

    int updateVideoEncoder(boolean enable, VideoEncoderConfig liveConfig);

    void setRemoteVideoStreamType(String userId, int streamType);

    int sendCustomCmdMsg(String cmdMessage, int seq);

    void setAudioMode(int mode);

    int setRemoteStreamType(int playMode, int priority, RtcEngineListener.GLContextListener baseOpenGLEngine);

    void pauseScreenCapture();

    void resumeScreenCapture();

    void setRemoteViewMode(String userId, int rotation, VideoView mPlayView);

    void setRemoteVideoRender(String peerUserId, RtcEngineListener.SnapshotCallback onSnapshot);

    void setClientRole(int clientRole);

    void setLocalRenderView(VideoEncoderConfig config, LocalRenderView localRenderView);


    int getVolume();

    void setRemoteVolume(String id, int remote);

    /**
     * Declared alongside leaveRoom; the interface itself sets no call order between them.
     */
    void destroy();

    void setRemoteAudioVolume(String userId, int remote);

}
