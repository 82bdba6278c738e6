/*
 * Implements the BaseLiveManager streaming contract over WebRTC for one remote speaker and reports
 * to the CCStreamCallback held in liveManagerListener; many contract methods are empty or return
 * false, null or 0. The expected order is: init fills the ICE servers and audio constraints;
 * joinChannel builds the factory and the local stream, with audio and, when videoEnabled, camera
 * video; receiveSpeakPeerList opens a PeerSession and sends an offer; setRemoteSdp and
 * addRemoteIceCandidate feed the answer and candidates back. Session work and teardown go through
 * one single-thread executor, so they run in the order submitted. PeerSession calls back through
 * the PeerListener methods here, which forward SDP and candidates for signalling and attach the
 * remote track to remoteView.
 */
package app.webrtc;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;

import com.bokecc.common.stream.BaseLiveManager;
import com.bokecc.common.stream.CCStreamCallback;
import com.bokecc.common.stream.CCStreamPlayerCallback;
import com.bokecc.common.utils.Tools;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraEnumerationAndroid;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturerAndroid;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

import com.bokecc.common.stream.bean.RemoteStream;

/**
 * 直播业务管理类
 */
public class WebRtcLiveManager extends BaseLiveManager implements PeerSession.PeerListener {

    public final String tag = "sdk_sample_RTC";

    public Context context;

    /**
     * Its GL context is shared by the local and remote renderers; it is created in the constructor
     * and released in releaseMedia after both views.
     */
    public EglBase eglBase;

    public PeerConnectionFactory factory;
    public VideoSource videoSource;
    public VideoTrack localVideoTrack;
    public AudioSource audioSource;
    public MediaStream localStream;
    public VideoRenderer localRenderer;

    /**
     * One thread runs the tasks one at a time in submission order; replacing peer and applying
     * remote SDP and candidates all happen on it.
     */
    public final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    public SurfaceViewRenderer remoteView;
    public SurfaceViewRenderer localView;

    /**
     * Filled by configureConnection, which appends, so calling init twice lists both servers
     * twice.
     */
    public final LinkedList<PeerConnection.IceServer> iceServers = new LinkedList<>();
    public final MediaConstraints pcConstraints = new MediaConstraints();
    public final MediaConstraints audioConstraints = new MediaConstraints();

    /**
     * The current session; receiveSpeakPeerList closes it and replaces it.
     */
    public PeerSession peer;
    public String remoteId;
    public boolean videoEnabled;
    public VideoCapturerAndroid videoCapturer;

    /**
     * Only stores its arguments and creates the EGL context; the factory and media are not built
     * until joinChannel.
     */
    public WebRtcLiveManager(Context context, CCStreamCallback CCStreamCallback, boolean videoEnabled) {
        this.liveManagerListener = CCStreamCallback;
        this.context = context;

        eglBase = EglBase.create();
        this.videoEnabled = videoEnabled;
    }

    @Override
    public void onLocalSdp(final String remoteId, final SessionDescription localSdp) {
        if (liveManagerListener != null) {
            // Sends the type as its canonical text ("offer", "answer" or "pranswer") together with
            // the raw SDP, for the callback to signal to remoteId.
            liveManagerListener.onWebrtcSendSdp(remoteId, localSdp.type.canonicalForm(), localSdp.description);
        }
    }

    @Override
    public void onLocalIceCandidate(final String remoteId, final IceCandidate candidate) {
        if (liveManagerListener != null) {
            // The candidate is split into media id, m-line index and SDP line for signalling.
            liveManagerListener.onWebrtcSendIceCandidate(remoteId, candidate.sdpMid,
                    candidate.sdpMLineIndex, candidate.sdp);
        }
    }

    @Override
    public void onConnected() {
        if (liveManagerListener != null) {
            // Reached only on the ICE CONNECTED state, through PeerSession, and reports an empty
            // stream id.
            liveManagerListener.onRemoteStreamSuccess("");
        }
    }

    @Override
    public void onIceFailed() {
        if (liveManagerListener != null) {
            liveManagerListener.onRemoteStreamFailure("onIceConnectFailed", -1, "onIceConnectFailed");
        }
    }

    @Override
    public void onRemoteStreamRemoved(String streamId) {
    }

    @Override
    public void onRemoteVideoTrack(String streamId, VideoTrack videoTrack) {
        // Draws into remoteView, so setupRemoteVideo must have created it before the remote stream
        // arrives.
        videoTrack.addRenderer(new VideoRenderer(remoteView));
    }

    @Override
    public void onIceConnected() {
    }

    /**
     * 初始化
     */
    @Override
    public void init() {
        // Must run before joinChannel so audioConstraints are filled when the audio source is
        // made, and before receiveSpeakPeerList so the session gets ICE servers.
        configureConnection();
    }

    /**
     * 加入频道
     */
    @Override
    public void joinChannel() {
        boolean trialsEnabled = true;
        boolean videoCodecHwAccel = true;
        if (!PeerConnectionFactory.initializeAndroidGlobals(context, true, trialsEnabled,
                videoCodecHwAccel)) {
            // The return sits inside the listener check, so with no listener set, setup goes on
            // after a failed initialization.
            if (liveManagerListener != null) {
                liveManagerListener.onInitFailure(-1);
                return;
            }
        }

        PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
        // The factory must exist before startLocalVideo and before any PeerSession, since both use
        // this field.
        factory = new PeerConnectionFactory(options);

        localStream = factory.createLocalMediaStream("ARDAMS");

        if (videoEnabled) {
            // Video is set up before audio; if startLocalVideo returns early, the stream carries
            // only audio.
            startLocalVideo();
        }

        audioSource = factory.createAudioSource(audioConstraints);
        AudioTrack localAudioTrack = factory.createAudioTrack("ARDAMSa0", audioSource);
        localStream.addTrack(localAudioTrack);
        localAudioTrack.setEnabled(true);

        if (this.liveManagerListener != null) {
            // Success is reported even when the camera step has already reported onInitFailure.
            this.liveManagerListener.onJoinChannelSuccess();
        }
    }

    public final String getCameraDescription(int deviceId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(deviceId, info);
        // The same string names the device both for creating the capturer and for looking up its
        // formats; for example, camera 1 facing front with orientation 270 gives "Camera 1, Facing
        // front, Orientation 270".
        return "Camera " + deviceId + ", Facing " + (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "front" :
                "back") + ", Orientation " + info.orientation;
    }

    @Override
    public void receiveSpeakPeerList(final List<String> peerIds) {
        Log.d(tag, "receiveSpeakPeerList:" + peerIds.size());
        // Running on the executor keeps the peer replacement in order with queued setRemoteSdp and
        // candidate tasks.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Only the first peer id is used; an empty list creates no session. Each call
                // closes the previous peer before replacing it.
                if (peerIds.size() > 0) {
                    remoteId = peerIds.get(0);
                    Log.d(tag, "_remoteId:" + remoteId);
                    // Only the first id is used and an empty list creates no session. Each call
                    // closes the previous peer before replacing it.
                    if (peer != null && peer.peerConnection != null) {
                        // dispose() would dispose the local stream too; the next peer takes it.
                        peer.peerConnection.removeStream(localStream);
                        peer.close();
                    }
                    // Every session shares the factory, the ICE server list and the video setting;
                    // peer is reassigned before the offer, so a later answer reaches the new
                    // session.
                    peer = new PeerSession(factory, iceServers, remoteId, videoEnabled);
                    peer.addLocalStream(localStream);
                    peer.setListener(WebRtcLiveManager.this);
                    // The finished offer returns through onLocalSdp.
                    peer.createOffer();
                }
            }
        });
    }

    @Override
    public void onSpeakOffer(String peerId, String sdp) {

    }

    @Override
    public void onSpeakAnswer(String peerId, String sdp) {

    }

    @Override
    public void onSpeakIceCandidate(String peerId, int sdpMLineIndex, String candidate) {

    }

    /**
     * 是否静音播放流
     *
     * @param mute      是否静音
     * @param stream    当前流
     */
    @Override
    public void muteRemoteAudioStream(RemoteStream stream, boolean mute) {

    }

    /**
     * 是否静音播放流
     *
     * @param mute      是否静音
     * @param stream    当前流
     */
    @Override
    public void muteRemoteVideoStream(RemoteStream stream, boolean mute) {

    }

    /**
     * @param volume 设置播放器音量
     */
    @Override
    public void setVolume(int volume) {

    }

    /**
     * 开始播放音视频
     *
     * @param view     显示的view
     * @param streamId 流id
     * @param isAudio  是否播放音频
     */
    @Override
    public boolean startPlay(View view, String streamId, boolean isAudio, CCStreamPlayerCallback ccPlayerCallback) {

        return false;
    }

    @Override
    public void stopPlay() {

    }

    @Override
    public void pausePlay() {

    }

    @Override
    public void resumePlay() {

    }

    @Override
    public void stopRemoteVideo(RemoteStream stream) {
    }

    @Override
    public String getStreamId() {

        return null;
    }

    /**
     * 获取媒体文件总时长
     */
    @Override
    public long mediaPlayerDuration() {
        return 0;
    }

    /**
     * 获取媒体文件当前播放位置
     */
    @Override
    public long mediaPlayerCurrentPosition() {
        return 0;
    }

    /**
     * seek 功能
     *
     * @param pos 跳转的位置
     */
    @Override
    public void seekToPlayer(long pos) {

    }

    /**
     * 关掉播放器
     */
    @Override
    public void closePlayer() {

    }

    /**
     * 创建一个渲染器
     */
    @Override
    public SurfaceView createRendererView(Context context) {

        return null;
    }

    /**
     * 设置远端的view
     *
     * @param stream    渲染的view的流对象
     * @return 远端渲染的view
     */
    @Override
    public SurfaceView setupRemoteVideo(Context context, RemoteStream stream, int renderMode) {
        // Each call makes and initializes a new renderer on the shared EGL context and replaces
        // remoteView, the view that onRemoteVideoTrack draws into and releaseMedia releases.
        remoteView = new SurfaceViewRenderer(context);
        remoteView.init(eglBase.getEglBaseContext(), null);
        return remoteView;
    }

    /**
     * 设置远端的view
     *
     * @param stream    渲染的view的流对象
     * @return 远端渲染的view
     */
    @Override
    public SurfaceView setupRemoteVideo(Context context, RemoteStream stream, int renderMode, boolean surface) {
        // Behaves the same as the three-argument form.
        remoteView = new SurfaceViewRenderer(context);
        remoteView.init(eglBase.getEglBaseContext(), null);
        return remoteView;
    }

    /**
     * 设置远端的view
     */
    @Override
    public View setupRemoteVideo2(Context context, RemoteStream stream, int renderMode, boolean surface) {
        return null;
    }

    /**
     * 返回本地预览的view
     */
    @Override
    public SurfaceView startPreview(Context context, int renderMode) {
        // localView is set only by startLocalVideo, so this is null when video is off or the
        // camera failed before the view was built.
        return localView;
    }

    /**
     * 开启本地预览
     */
    @Override
    public View startPreview2(Context context, int renderMode) {
        return null;
    }

    /**
     * 停止本地预览
     */
    @Override
    public void stopPreview() {
        // Only detaches the preview renderer; capture keeps running, the track still goes to the
        // peer, and localView is not released.
        if (localRenderer != null && localVideoTrack != null) {
            localVideoTrack.removeRenderer(localRenderer);
        }
    }

    /**
     * 前后置切换摄像头
     *
     * @return true 已请求切换 false 没有摄像头采集
     */
    @Override
    public boolean switchCamera() {

        // Null when video is disabled or the capturer could not be created.
        if (videoCapturer == null) {
            return false;
        }

        // The switch runs asynchronously; true means it was requested, and its outcome is only
        // logged.
        videoCapturer.switchCamera(new CameraVideoCapturer.CameraSwitchHandler() {
            @Override
            public void onCameraSwitchDone(boolean b) {
                Tools.log(tag, "onCameraSwitchDone?b=" + b);
            }

            @Override
            public void onCameraSwitchError(String s) {
                Tools.log(tag, "onCameraSwitchError?error=" + s);
            }
        });

        return true;
    }

    /**
     * 打开或者关闭相机
     *
     * @param isCameraOpen true 打开摄像头，false 关闭摄像头
     */
    @Override
    public boolean setCameraType(boolean isCameraOpen) {

        return false;
    }

    /**
     * 开始直播
     */
    @Override
    public void startPublish() {

    }

    /**
     * 停止直播
     */
    @Override
    public void stopPublish() {

    }

    /**
     * 销毁占用资源
     */
    @Override
    public void destroy() {
        // releaseMedia is queued behind any pending session tasks; after shutdown those tasks
        // still finish, but later setRemoteSdp, addRemoteIceCandidate or receiveSpeakPeerList
        // calls are rejected with RejectedExecutionException.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                releaseMedia();
            }
        });
        executor.shutdown();
    }

    public final void startLocalVideo() {
        // Camera index 1 is used when present; a device with one camera uses index 0.
        final int cameraId = Camera.getNumberOfCameras() > 1 ? 1 : 0;
        // Camera errors during capture report onInitFailure(-1), even after joinChannel has
        // returned.
        videoCapturer = VideoCapturerAndroid.create(getCameraDescription(cameraId),
                new CameraVideoCapturer.CameraEventsHandler() {
                    @Override
                    public void onCameraError(String s) {
                        if (liveManagerListener != null) {
                            liveManagerListener.onInitFailure(-1);
                        }
                    }

                    @Override
                    public void onCameraDisconnected() {
                        Log.e(tag, "onCameraDisconnected");
                    }

                    @Override
                    public void onCameraFreezed(String s) {
                        Log.e(tag, "onCameraFreezed" + s);
                    }

                    @Override
                    public void onCameraOpening(String s) {
                        Log.e(tag, "onCameraOpening" + s);
                    }

                    @Override
                    public void onFirstFrameAvailable() {
                        Log.d(tag, "onFirstFrameAvailable");
                    }

                    @Override
                    public void onCameraClosed() {
                        Log.d(tag, "onCameraClosed");
                    }
                });

        // On failure, joinChannel still goes on to add audio, so the session sends an audio-only
        // stream.
        if (videoCapturer == null) {
            Tools.log(tag, "videoCapturerAndroid is null");
            if (liveManagerListener != null) {
                liveManagerListener.onInitFailure(-1);
            }
            return;
        }

        videoSource = factory.createVideoSource(videoCapturer);
        if (videoSource == null)
            Tools.log(tag, "localVideoSource = null");
        Camera1Enumerator enumerator = new Camera1Enumerator();
        List<CameraEnumerationAndroid.CaptureFormat> formatList = enumerator.getSupportedFormats(getCameraDescription(cameraId));

        // The first listed format is used at a fixed 30 fps; an empty format list throws
        // IndexOutOfBoundsException here.
        int width = formatList.get(0).width;
        int height = formatList.get(0).height;
        int fps = 30;
        videoCapturer.startCapture(width, height, fps);
        localVideoTrack = factory.createVideoTrack("ARDAMSv0", videoSource);
        localVideoTrack.setEnabled(true);
        // Once the track is in localStream, each PeerSession that adds the stream sends this
        // video.
        localStream.addTrack(localVideoTrack);

        // The preview is mirrored, placed above other media surfaces, and filled with its aspect
        // ratio kept.
        localView = new SurfaceViewRenderer(context);
        localView.init(eglBase.getEglBaseContext(), null);
        localView.setMirror(true);
        localView.setZOrderMediaOverlay(true);
        localView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
        localRenderer = new VideoRenderer(localView);
        localVideoTrack.addRenderer(localRenderer);
        if (liveManagerListener != null) {
            // Reports the capture size actually picked from the format list.
            liveManagerListener.onCameraOpen(width, height);
        }
    }

    /**
     * Runs on the executor from destroy. It frees the peer or stream, then the views, the EGL
     * context, audio, the capturer, the video source and finally the factory that made them.
     */
    public final void releaseMedia() {
        // Closing the peer disposes the local stream added to it.
        if (peer != null && peer.peerConnection != null) {
            peer.close();
        } else if (localStream != null) {
            localStream.dispose();
        }
        // Nulled in both branches, so nothing later in this method touches the disposed stream.
        localStream = null;

        if (localView != null) {
            localView.release();
        }

        if (remoteView != null) {
            remoteView.release();
        }

        if (eglBase != null) {
            eglBase.releaseSurface();
            eglBase.release();
        }

        Tools.log(tag, "Closing audio source.");
        if (audioSource != null) {
            audioSource.dispose();
            audioSource = null;
        }

        Tools.log(tag, "Stopping capture.");
        if (videoCapturer != null){
            try {
                videoCapturer.stopCapture();
            } catch (InterruptedException e) {
                // An interrupt while stopping capture is rethrown unchecked, which ends the method
                // before the video source and factory are disposed.
                throw new RuntimeException(e);
            }
            videoCapturer.dispose();
            videoCapturer = null;
        }

        Tools.log(tag, "Closing video source.");
        if (videoSource != null) {
            videoSource.dispose();
            videoSource = null;
        }

        Tools.log(tag, "Closing peerConnection connection factory.");
        // The factory is disposed last, after every source and connection it created.
        if (factory != null) {
            factory.dispose();
            factory = null;
        }
    }

    /**
     * 调整本地预览view的角落位置
     */
    @Override
    public boolean setViewCorner(View view, int conerLoaction) {
        return false;
    }

    /**
     * 旋转view
     */
    @Override
    public boolean rotateView(View view, int rotateType, int width, int height) {
        return false;
    }

    /**
     * 直播分辨率
     */
    @Override
    public void setResolution(int quality) {

    }

    /**
     * 直播分辨率
     *
     * @param isFullScreen 是否全屏
     */
    @Override
    public void setResolution(int quality, boolean isFullScreen) {

    }

    /**
     * 设置本地view镜像
     *
     * @param mirror 镜像开关
     */
    @Override
    public void setLocalVideoMirrorMode(boolean mirror) {

    }

    /**
     * 动态设置本地view镜像
     */
    @Override
    public void setVideoMirrorMode(int type) {

    }

    /**
     * 设置远端view镜像
     *
     * @param mirror 镜像开关
     */
    @Override
    public void setRemoteVideoMirrorMode(RemoteStream stream, boolean mirror) {

    }

    /**
     * 离开当前房间
     */
    @Override
    public void leaveChannel() {

    }

    public final void configureConnection() {
        // Adds a TURN and a STUN entry on the same host and port, both with credentials; this list
        // is what each PeerSession receives.
        iceServers.add(new PeerConnection.IceServer("turn:media.example:3478", "<turn-username>", "<turn-password>"));
        iceServers.add(new PeerConnection.IceServer("stun:media.example:3478", "<turn-username>", "<turn-password>"));

        pcConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));
        // These constraints feed createAudioSource in joinChannel: echo cancellation, high-pass
        // filtering, noise suppression and level control on, automatic gain control off.
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googEchoCancellation", "true"));
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googAutoGainControl", "false"));
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googHighpassFilter", "true"));
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googNoiseSuppression", "true"));
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("levelControl", "true"));
    }

    public void setRemoteSdp(final SessionDescription remoteSdp) {
        // Queued so the answer lands on whichever peer the earlier receiveSpeakPeerList task
        // installed; with no peer it is dropped.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (peer != null)
                    peer.setRemoteDescription(remoteSdp);
            }
        });
    }

    public void addRemoteIceCandidate(final IceCandidate candidate) {
        // Candidates that arrive before the remote SDP are held inside PeerSession; with no peer
        // they are dropped.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (peer != null) {
                    peer.addRemoteIceCandidate(candidate);
                }
            }
        });
    }
}
