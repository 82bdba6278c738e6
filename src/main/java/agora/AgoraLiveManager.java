/*
 * Adapts the Agora RTC engine to the BaseLiveManager interface. Calls from the app go to an
 * AgoraEngineThread and its RtcEngine. An AgoraEventHandler turns engine callbacks into
 * RemoteStream, SoundLevelInfo and StreamStats objects for the CCStreamCallback listener. init
 * must run before the media methods, because it creates and starts the engine thread they use;
 * destroy tears that thread down. When role is 0 and the CDN switch is 1, each join, user-join and
 * user-leave event rebuilds a 1280x720 transcoding layout from uidMap and localUid and pushes it
 * to the engine, while remote quality figures build up per uid in remoteStats.
 */
package agora;

import android.content.Context;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.bokecc.common.stream.BaseLiveManager;
import com.bokecc.common.stream.CCStreamCallback;
import com.bokecc.common.stream.CCStreamPlayerCallback;
import com.bokecc.common.stream.bean.CCStreamInfo;
import com.bokecc.common.utils.Tools;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.live.LiveTranscoding;
import io.agora.rtc.video.CameraCapturerConfiguration;
import io.agora.rtc.video.VideoCanvas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.bokecc.common.stream.bean.RemoteStream;
import com.bokecc.common.stream.bean.SoundLevelInfo;
import com.bokecc.common.stream.bean.StreamStats;

/**
 * Holds at most one engine thread at a time. The fields below are written by the constructor and
 * by engine callbacks, and read by the transcoding helpers at the end of the class.
 */
public class AgoraLiveManager extends BaseLiveManager{
    private final String logTag = "AgoraLiveManager";

    private Context context;

    private String roomId;

    /**
     * Role 0 turns on the CDN transcoding path in the callbacks. Role 1 is the only role for which
     * stopPublish stops capture.
     */
    private int role;

    private String agoraAppId;
    private String agoraToken;
    private String agoRtmpCdn;
    /**
     * Last value passed to setVideoMirrorMode. Both previews map 0 or 1 to canvas mirror mode 1
     * and any other value to 2.
     */
    private int mirrorMode;
    private int pubCdnSwitch = 0; //0 关闭，1 打开
    private boolean updateRtmpLayout = false;
    private AgoraEngineThread engine;
    /**
     * Uids that get small tiles in the transcoded layout; key and value are always the same uid.
     * Remote users (ten or more digits) are added here, and localUid is added only when a main
     * user exists.
     */
    private Map<Integer, Integer> uidMap = new HashMap<>();
    private int agoraUid;
    /**
     * When nonzero, updateTranscoding gives this uid the full 1280x720 canvas and moves localUid
     * into the small tiles.
     */
    private int mainUid = 0;

    /**
     * Recomputed from mainUid on every updateTranscoding call.
     */
    private volatile boolean hasMainUser = false;
    /**
     * The uid the engine reports on join success. It is placed either in the middle third of the
     * layout or among the small tiles.
     */
    private int localUid = 0;
    /**
     * Once true it stays set until leaveChannel resets it. Any later joinChannel then
     * reports success at once, without calling the engine again.
     */
    private boolean joining = false;
    /**
     * Registered with the engine's event registry in init and removed in destroy, so callbacks
     * reach the listener only between those calls.
     */
    private AgoraEventHandler eventHandler = new AgoraEventHandler() {
        @Override
        public void onJoinChannelSuccess(String channel, final int uid, int elapsed) {
            Tools.log(logTag, "onJoinChannelSuccess: " + channel + "uid: " + uid);
            localUid = uid;
            // The layout is set before the publish URL is added with transcoding enabled, so the
            // CDN stream starts with localUid already placed.
            if (role == 0 && pubCdnSwitch == 1) {
                updateTranscoding();
                addPublishUrl(agoRtmpCdn, true);
            }
            liveManagerListener.onJoinChannelSuccess();
        }

        @Override
        public void onLeaveChannel() {
            Tools.log(logTag, "OnLeaveChannel");
        }

        @Override
        public void onLastmileQuality(int quality) {
            Tools.log(logTag, "onLastmileQuality");
        }

        @Override
        public void onLastmileProbeResult(IRtcEngineEventHandler.LastmileProbeResult result) {
            Tools.log(logTag, "onLastmileProbeResult");
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            Tools.log(logTag, "onUserJoined: uid: " + uid);
            RemoteStream stream = new RemoteStream();
            stream.setStreamId(String.valueOf(uid));
            // Uids with fewer than ten decimal digits are marked local with video but no audio and
            // get no tile. For example, 12345 is local, while 1234567890 is remote and enters
            // uidMap.
            if (String.valueOf(uid).length() < 10) {
                stream.setHasVideo(true);
                stream.setHasAudio(false);
                stream.setLocal(true);
                stream.setMuted(false);
            } else {
                stream.setMainStream(false);
                stream.setHasVideo(true);
                stream.setHasAudio(true);
                stream.setLocal(false);
                stream.setMuted(false);
                uidMap.put(uid, uid);
            }
            stream.setUid(uid);
            stream.setName(uid + "");
            // Runs after uidMap has changed, so the pushed layout includes the new tile.
            if (role == 0 && pubCdnSwitch == 1) {
                updateTranscoding();
            }
            liveManagerListener.onUserJoined(stream);
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            Tools.log(logTag, "onUserOffline: uid: " + uid);
            RemoteStream stream = new RemoteStream();
            stream.setStreamId(String.valueOf(uid));
            stream.setMainStream(false);
            stream.setHasVideo(true);
            stream.setHasAudio(true);
            stream.setMuted(false);
            stream.setUid(uid);
            stream.setName(uid + "");
            // Same digit-count rule as onUserJoined. Removing the uid from uidMap drops its tile
            // from the layout rebuilt just below.
            if (String.valueOf(uid).length() < 10) {
                stream.setLocal(true);
            } else {
                uidMap.remove(uid);
                stream.setLocal(false);
            }
            if (role == 0 && pubCdnSwitch == 1) {
                updateTranscoding();
            }
            // The second argument is true when the departing uid equals this manager's own
            // agoraUid.
            liveManagerListener.onUserOffline(stream, agoraUid == uid);
            // Drops the quality entry so remoteStats keeps no stats for users who left.
            remoteStats.remove(uid);
        }

        @Override
        public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
            Tools.log(logTag, "onFirstRemoteVideoDecoded");
            if (liveManagerListener != null) {
                liveManagerListener.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
            }
        }

        @Override
        public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
            Tools.log(logTag, "onFirstRemoteVideoFrame");
        }

        @Override
        public void onFirstRemoteAudioFrame(int uid, int elapsed) {
            Tools.log(logTag, "onFirstRemoteAudioFrame");
        }

        @Override
        public void onConnectionLost() {
            Tools.log(logTag, "onConnectionLost");
            if (liveManagerListener != null) {
                liveManagerListener.onDisconnect();
            }
        }

        @Override
        public void onError(int err) {
            Tools.log(logTag, "onError:  " + err);
            // Only these two codes reach the listener, both as join failure 2001; every other code
            // is only logged.
            if (err == 17 || err == 102) {
                liveManagerListener.onJoinFailure(2001);
            }

        }

        @Override
        public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
            if (speakers != null) {
                // A single entry with uid 0 is reported as the local capture level. Any other
                // array, including one of length 0, is reported as a per-user list.
                if (speakers.length == 1 && speakers[0].uid == 0) {
                    SoundLevelInfo localSoundLevelInfo = new SoundLevelInfo();
                    localSoundLevelInfo.setUid("");
                    // Rescales a 0–255 volume to 0–100; for example, 51 becomes 20.0.
                    localSoundLevelInfo.setVolume(speakers[0].volume * 100f / 255f);
                    liveManagerListener.onCaptureSoundLevelUpdate(localSoundLevelInfo);
                } else {
                    List<SoundLevelInfo> list = new ArrayList<>();
                    for (int i = 0; i < speakers.length; i++) {
                        IRtcEngineEventHandler.AudioVolumeInfo speaker = speakers[i];
                        SoundLevelInfo rsl = new SoundLevelInfo();
                        // Inside a list, uid 0 becomes the string "0", unlike the empty uid set on
                        // the single local entry.
                        rsl.setUid(speaker.uid + "");
                        rsl.setVolume(speaker.volume * 100f / 255f);
                        list.add(rsl);
                    }
                    liveManagerListener.onSoundLevelUpdate(list);
                }
            }
        }

        @Override
        public void onRtcStats(IRtcEngineEventHandler.RtcStats stats) {
            if (liveManagerListener != null) {
                StreamStats streamStats = new StreamStats();
                streamStats.setDelay(stats.lastmileDelay);
                streamStats.setPacketLossRate(stats.txPacketLossRate);
                // Uses the last local qualities stored by onNetworkQuality. Before any such report
                // both are 0 and map to level 0.
                streamStats.setUplinkQuality(toQualityLevel(uplinkQuality));
                streamStats.setDownlinkQuality(toQualityLevel(downlinkQuality));
                streamStats.setAudioBitrate(stats.txAudioKBitRate);
                streamStats.setVideoBitrate(stats.txVideoKBitRate);
                liveManagerListener.onPublishQuality(streamStats);
            }
        }

        @Override
        public void onRemoteVideoStats(IRtcEngineEventHandler.RemoteVideoStats stats) {
            int uid = stats.uid;
            int bitrate = stats.receivedBitrate;
            int packetLossRate = stats.packetLossRate;

            // Video stats here and audio stats in onRemoteAudioStats merge into one StreamStats
            // per uid.
            StreamStats remoteStream = getOrCreateRemoteStats(uid);
            remoteStream.setVideoBitrate(bitrate);
            remoteStream.setPacketLossRate(packetLossRate);
        }

        @Override
        public void onRemoteAudioStats(IRtcEngineEventHandler.RemoteAudioStats stats) {
            int uid = stats.uid;
            int bitrate = stats.receivedBitrate;
            int delay = stats.jitterBufferDelay;
            StreamStats remoteStream = getOrCreateRemoteStats(uid);
            remoteStream.setDelay(delay);
            remoteStream.setAudioBitrate(bitrate);
        }

        @Override
        public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
            // Uid 0 carries the local link quality, kept for the next onRtcStats. Other uids store
            // the raw tx/rx values without toQualityLevel and report them at once.
            if (uid == 0) {
                uplinkQuality = txQuality;
                downlinkQuality = rxQuality;
            } else {
                StreamStats remoteStream = getOrCreateRemoteStats(uid);
                remoteStream.setUplinkQuality(txQuality);
                remoteStream.setDownlinkQuality(rxQuality);
                liveManagerListener.onPlayQuality(uid+"",remoteStream);
            }
        }
    };

    private HashMap<Integer, StreamStats> remoteStats = new HashMap<>();// quality status collection for link

    private int uplinkQuality = 0;

    private int downlinkQuality = 0;

    /**
     * A null ccStreamInfo or null Agora info leaves the ids, token and URL null and pubCdnSwitch
     * at 0, so the CDN path stays off. The log shows the token only as "***" or "null".
     */
    public AgoraLiveManager(Context context, CCStreamInfo ccStreamInfo,
                             CCStreamCallback liveManagerListener) {
        this.context = context;
        if (ccStreamInfo != null) {
            this.roomId = ccStreamInfo.getRoomId();
            this.role = ccStreamInfo.getRole();
            if (ccStreamInfo.getAgoraInfo() != null){
                this.agoraAppId = ccStreamInfo.getAgoraInfo().getAgoraAppId();
                this.agoraUid = ccStreamInfo.getAgoraInfo().getAgoraUid();
                this.agoraToken = ccStreamInfo.getAgoraInfo().getAgoraToken();
                this.pubCdnSwitch = ccStreamInfo.getAgoraInfo().getPubCdnSwitch();
                this.agoRtmpCdn = ccStreamInfo.getAgoraInfo().getAgoRtmpCdn();
                this.updateRtmpLayout = ccStreamInfo.getAgoraInfo().isUpdateRtmpLayout();
            }
        }
        this.liveManagerListener = liveManagerListener;
        Tools.log(logTag,"AgoraInitSdk:roomId="+roomId+",agoraAppId="+agoraAppId+",agoraUid="+agoraUid
                +",agoraToken="+(agoraToken == null ? "null" : "***")+",pubCdnSwitch="+pubCdnSwitch+",agoRtmpCdn="+agoRtmpCdn
                +",isUpdateRtmpLayout="+updateRtmpLayout);
        joining = false;
    }

    /**
     * Maps engine quality values to levels: 3 to 1, 4 to 2, 5 and 6 to 3, and every other value,
     * including 0, 1 and 2, to 0.
     */
    private int toQualityLevel(int quality) {
        switch (quality) {
            case 3:
                return 1;
            case 4:
                return 2;
            case 5:
            case 6:
                return 3;
            default:
                return 0;
        }
    }

    @Override
    public String getStreamId() {
        // agoraUid as a decimal string, or "0" when no Agora info was given.
        return String.valueOf(agoraUid);
    }

    @Override
    public void init() {
        Tools.log(logTag,"init");
        // Only the first init creates, starts and initialises the engine thread; a later init
        // reuses it but still registers the handler and reports success.
        if (engine == null) {
            engine = new AgoraEngineThread(context, agoraAppId);
            engine.start();
            engine.initEngine();
        }
        engine.getEventRegistry().addEventHandler(eventHandler);
        if (null != liveManagerListener) {
            liveManagerListener.onInitSuccess();
        }
    }

    @Override
    public void destroy() {
        Tools.log(logTag,"destroy");
        if (engine != null && engine.getEventRegistry() != null) {
            // Capture stops and the channel is left before the handler is detached and the thread
            // asked to stop. join then blocks until the thread ends, and engine is nulled so a
            // later init builds a fresh thread.
            engine.stopCapture();
            engine.leaveChannel(engine.getChannelConfig().channelUid);
            engine.getEventRegistry().removeEventHandler(eventHandler);
            engine.requestStop();
            try {
                engine.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            engine = null;
        }
        // remoteStats is assigned at construction, so the stats are cleared even when no engine
        // existed.
        if (remoteStats != null) {
            remoteStats.clear();
        }
    }

    @Override
    public void setResolution(int size, boolean isPortrait) {
        Tools.log(logTag,"setResolution:"+size);
        if (engine != null) {
            // index into the preset video profiles
            int preset = 0;
            // Sizes other than the four listed keep preset 0, the same as 720; for example, 360
            // gets profile 0.
            switch (size) {
                case 240:
                    preset = 2;
                    break;
                case 480:
                    preset = 1;
                    break;
                case 720:
                    preset = 0;
                    break;
                case 1080:
                    preset = 3;
                    break;
            }
            engine.setVideoProfile(ResolutionPreset.profiles[preset]);
        }
    }

    @Override
    public View startPreview2(Context context, int renderMode) {
        Tools.log(logTag, "startPreview:renderMode=" + renderMode);
        if (engine != null) {
            TextureView surface = createTextureView(context);
            engine.setPreviewState(1);
            // renderMode 2 selects FIT and any other value selects HIDDEN. Uid 0 binds the canvas
            // to the local video.
            VideoCanvas canvas = new VideoCanvas(surface, renderMode == 2 ? VideoCanvas.RENDER_MODE_FIT : VideoCanvas.RENDER_MODE_HIDDEN, 0);
            // 1: mirrored, 2: not mirrored
            canvas.mirrorMode = mirrorMode == 1 || mirrorMode == 0 ? 1 : 2;
            engine.getRtcEngine().setupLocalVideo(canvas);
            engine.setLocalRender(true, surface, 0);
            return surface;
        }
        return null;
    }

    @Override
    public void setLocalVideoMirrorMode(boolean isMirror) {
        Tools.log(logTag, "setLocalVideoMirrorMode:" + isMirror);
        if (engine != null) {
            // Passes 1 for mirrored and 2 for not mirrored.
            if(isMirror){
                engine.getRtcEngine().setLocalVideoMirrorMode(1);
            }else{
                engine.getRtcEngine().setLocalVideoMirrorMode(2);
            }
        }
    }

    @Override
    public void closePlayer() {

    }

    @Override
    public void enableLocalAudio(boolean isEnable) {
        Tools.log(logTag, "enableLocalAudio:" + isEnable);
        try {
            if (engine != null) {
                engine.getRtcEngine().enableLocalAudio(isEnable);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void enableLocalVideo(boolean isEnable) {
        Tools.log(logTag, "enableLocalVideo:" + isEnable);
        try {
            if (engine != null) {
                engine.getRtcEngine().enableLocalVideo(isEnable);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void joinChannel() {
        Tools.log(logTag,"joinChannel");
        if(joining){
            liveManagerListener.onJoinChannelSuccess();
        }else{
            joining = true;
            if (engine != null) {
                // The uid is sent as a decimal string. The join result arrives later through the
                // eventHandler's onJoinChannelSuccess or onError.
                engine.joinChannel(roomId, agoraUid + "", agoraToken);
            }
        }
    }

    @Override
    public void leaveChannel() {
        Tools.log(logTag,"leaveChannel");
        // Cleared first, so the next joinChannel asks the engine to join again instead of
        // reporting success at once.
        joining = false;
        if (engine != null) {
            engine.leaveChannel(engine.getChannelConfig().channelUid);
        }
    }

    @Override
    public void muteRemoteAudioStream(RemoteStream remoteStream, boolean isMute) {
        Tools.log(logTag, "muteRemoteAudioStream:stream=" + remoteStream.toString() + ",muted=" + isMute);
        try {
            if (engine != null) {
                // The second argument is isMute itself, so the engine receives the same
                // flag.
                engine.getRtcEngine().muteRemoteAudioStream(remoteStream.getUid(), isMute);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void muteRemoteVideoStream(RemoteStream remoteStream, boolean isMute) {
        Tools.log(logTag, "muteRemoteVideoStream:stream=" + remoteStream.toString() + ",muted=" + isMute);
        try {
            if (engine != null) {
                // The remote uid taken from the stream is passed with isMute unchanged; exceptions
                // are printed rather than thrown.
                engine.getRtcEngine().muteRemoteVideoStream(remoteStream.getUid(), isMute);
            }
        }catch (Exception e) {
           e.printStackTrace();
        }
    }

    /**
     * The signalling and playback hooks from the base class do nothing here. startPlay always
     * returns true, and the position and duration queries return 0.
     */
    @Override
    public void onSpeakAnswer(String token, String sdp) {

    }

    @Override
    public void onSpeakIceCandidate(String token, int sessionId, String candidate) {

    }

    @Override
    public void onSpeakOffer(String token, String sdp) {

    }

    @Override
    public void pausePlay() {

    }

    @Override
    public long mediaPlayerCurrentPosition() {
        return 0;
    }

    @Override
    public long mediaPlayerDuration() {
        return 0;
    }

    @Override
    public boolean startPlay(View remoteSurface, String token, boolean onlyVideo, CCStreamPlayerCallback liveUserCallback) {
        return true;
    }

    @Override
    public void receiveSpeakPeerList(List<String> speaklist) {

    }

    @Override
    public void resumePlay() {

    }

    @Override
    public void seekToPlayer(long duration) {

    }

    @Override
    public void setAppOrientation(int orientation) {
        Tools.log(logTag, "setAppOrientation:orientation=" + orientation);
    }

    @Override
    public boolean setCameraType(boolean isFlontType) {
        if(null != engine){
            // Returns true only when the engine call returns 0.
            return engine.getRtcEngine().setCameraCapturerConfiguration(new CameraCapturerConfiguration(CameraCapturerConfiguration.CAPTURER_OUTPUT_PREFERENCE.CAPTURER_OUTPUT_PREFERENCE_AUTO,isFlontType ? CameraCapturerConfiguration.CAMERA_DIRECTION.CAMERA_FRONT : CameraCapturerConfiguration.CAMERA_DIRECTION.CAMERA_REAR)) == 0 ? true : false;
        }else{
            return false;
        }
    }

    @Override
    public void setRemoteVideoMirrorMode(RemoteStream remoteStream, boolean isMirror) {
        Tools.log(logTag, "setRemoteVideoMirrorMode:stream=" + remoteStream.toString()  + ",mirror" +isMirror);
    }

    @Override
    public void setVideoMirrorMode(int mirrorMode) {
        // Needs the engine from init. Modes 1 and 3 enable engine mirroring, and modes 0 and 1 set
        // local mirror mode 1, other modes 2. For example, mode 3 gives mirroring enabled but
        // local mode 2.
        engine.setMirrorEnabled(mirrorMode == 1 || mirrorMode == 3);
        this.mirrorMode = mirrorMode;
        engine.getRtcEngine().setLocalVideoMirrorMode(mirrorMode == 1 || mirrorMode == 0 ? 1 : 2);
    }

    @Override
    public boolean rotateView(View view, int degree, int scaleFactor, int scaleOffset) {
        // Only TextureViews, as returned by startPreview2 and setupRemoteVideo2, are rotated; any
        // other view returns false.
        if(view instanceof TextureView){
            return rotateTextureView((TextureView)view,degree,scaleFactor,scaleOffset);
        }else{
            return false;
        }
    }

    @Override
    public boolean setViewCorner(View view, int corner) {
        // Same TextureView-only rule as rotateView.
        if(view instanceof TextureView){
            return setTextureViewCorner((TextureView) view,corner);
        }else{
            return false;
        }
    }

    @Override
    public void setVolume(int volume) {

    }

    @Override
    public SurfaceView setupRemoteVideo(Context context,RemoteStream remoteStream, int renderMode) {
        Tools.log(logTag, "setupRemoteVideo:stream=" + remoteStream.toString() + ",renderMode=" + renderMode);
        // getUidString must hold a decimal int, or Integer.parseInt throws NumberFormatException.
        // The engine from init is also required.
        int uid = Integer.parseInt(remoteStream.getUidString());
        SurfaceView surface = createRendererView(context);
        // renderMode 2 renders with FIT; any other value uses HIDDEN, which fills the view and
        // crops.
        if (renderMode == 2) {
            engine.getRtcEngine().setupRemoteVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_FIT, uid));
        } else {
            engine.getRtcEngine().setupRemoteVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, uid));
        }
        // The listener hears success as soon as the canvas is bound; the first decoded frame is
        // reported separately by onFirstRemoteVideoDecoded.
        liveManagerListener.onRemoteStreamSuccess(remoteStream.getStreamId());
        return surface;
    }

    @Override
    public SurfaceView setupRemoteVideo(Context context, RemoteStream remoteStream, int renderMode, boolean isMirror) {
        Tools.log(logTag, "setupRemoteVideo:stream=" + remoteStream.toString() + ",renderMode=" + renderMode + ",mirror=" + isMirror);
        int uid = Integer.parseInt(remoteStream.getUidString());
        SurfaceView surface = createRendererView(context);
        if (renderMode == 2) {
            // The mirror flag becomes 1 when true and 2 when false.
            engine.getRtcEngine().setupRemoteVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_FIT, uid, isMirror ? 1 : 2));
        } else {
            engine.getRtcEngine().setupRemoteVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, uid, isMirror ? 1 : 2));
        }
        liveManagerListener.onRemoteStreamSuccess(remoteStream.getStreamId());
        return surface;
    }

    @Override
    public View setupRemoteVideo2(Context context, RemoteStream remoteStream, int renderMode, boolean isMirror) {
        Tools.log(logTag, "setupRemoteVideo2:stream=" + remoteStream.toString() + ",renderMode=" + renderMode + ",mirror=" + isMirror);
        int uid = Integer.parseInt(remoteStream.getUidString());
        // Same binding as the mirrored setupRemoteVideo, but it renders into a TextureView so
        // rotateView and setViewCorner can act on it.
        TextureView surface = createTextureView(context);
        if (renderMode == 2) {
            engine.getRtcEngine().setupRemoteVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_FIT, uid,isMirror ? 1 : 2));
        } else {
            engine.getRtcEngine().setupRemoteVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, uid,isMirror ? 1 : 2));
        }
        liveManagerListener.onRemoteStreamSuccess(remoteStream.getStreamId());
        return surface;
    }

    @Override
    public void setResolution(int size) {
        // Delegates with isPortrait set to true.
        setResolution(size,true);
    }

    @Override
    public SurfaceView startPreview(Context context, int renderMode) {
        Tools.log(logTag, "startPreview:renderMode=" + renderMode);
        if (engine != null) {
            // Unlike startPreview2, the preview state is set before the view is created. Both bind
            // to uid 0 and use the same mirror rule.
            engine.setPreviewState(1);
            SurfaceView surface = createRendererView(context);
            VideoCanvas canvas = new VideoCanvas(surface, renderMode == 2 ? VideoCanvas.RENDER_MODE_FIT : VideoCanvas.RENDER_MODE_HIDDEN, 0);
            canvas.mirrorMode = mirrorMode == 1 || mirrorMode == 0 ? 1 : 2;
            engine.getRtcEngine().setupLocalVideo(canvas);
            engine.setLocalRender(true, surface, 0);
            return surface;
        }
        return null;
    }


    @Override
    public void startPublish() {
        Tools.log(logTag,"startPublish");
        // Reports success at once with agoraUid as the stream id; no engine call happens here.
        liveManagerListener.onPublishSuccess(agoraUid + "");
    }

    @Override
    public void stopPlay() {

    }

    @Override
    public void stopPreview() {
        Tools.log(logTag,"stopPreview");
        // 关闭视频预览
        if (engine != null) {
            // Preview state 2 pairs with the 1 set by the previews. Audio is turned off through
            // enableLocalAudio, so its exception handling applies.
            engine.setPreviewState(2);
            engine.stopCapture();
            enableLocalAudio(false);
        }
    }

    @Override
    public void stopPublish() {
        Tools.log(logTag,"stopPublish");
        // For any role other than 1, stopPublish only logs.
        if (role == 1) {
            if (engine != null) {
                engine.setPreviewState(2);
                engine.stopCapture();
            }
        }
    }

    @Override
    public void stopRemoteVideo(RemoteStream remoteStream) {
        Tools.log(logTag, "stopRemoteVideo:stream=" + remoteStream.toString());
    }

    @Override
    public boolean switchCamera() {
        Tools.log(logTag,"switchCamera");
        // False when there is no engine or the engine call returns a nonzero code.
        return engine != null && engine.getRtcEngine().switchCamera() == 0;
    }

    @Override
    public TextureView createTextureView(Context context) {
        return RtcEngine.CreateTextureView(context);
    }

    @Override
    public SurfaceView createRendererView(Context context) {
        return RtcEngine.CreateRendererView(context);
    }

    /**
     * With mainUid set, that uid fills the canvas and localUid joins the small tiles. Otherwise
     * localUid takes the middle third, x 426 to 852 at full height, and leaves the tiles. The main
     * user is inserted at index 0 with zOrder 0, below every tile.
     */
    private void updateTranscoding() {
        hasMainUser = false;
        LiveTranscoding.TranscodingUser mainuser = null;
        if (mainUid != 0) {
            mainuser = createTranscodingUser(mainUid, 0, 0, 0, 1280, 720);
            hasMainUser = true;
            uidMap.put(localUid, localUid);
        }

        if (!hasMainUser) {
            mainuser = createTranscodingUser(localUid, 0, 426, 0, 426, 720);
            uidMap.remove(localUid);
        }

        ArrayList<LiveTranscoding.TranscodingUser> u = buildTranscodingUsers();
        u.add(0, mainuser);
        pushTranscoding(u);
    }

    /**
     * Each call sends a complete configuration built from scratch: 1280x720 at 15 fps with the
     * HIGH profile, and 44.1 kHz stereo audio at 48 kbps. The engine is skipped when it is null.
     */
    private void pushTranscoding(ArrayList<LiveTranscoding.TranscodingUser> users) {
        LiveTranscoding transcoding = new LiveTranscoding();

        transcoding.audioSampleRate = LiveTranscoding.AudioSampleRateType.TYPE_44100;
        transcoding.audioChannels = 2;
        transcoding.audioBitrate = 48;
        transcoding.width = 1280;
        transcoding.height = 720;
        transcoding.videoFramerate = 15;
        transcoding.videoCodecProfile = LiveTranscoding.VideoCodecProfileType.HIGH;

        transcoding.setUsers(users);

        if (engine != null) {
            engine.getRtcEngine().setLiveTranscoding(transcoding);
        }
    }

    /**
     * Tiles are 256x144, five per row, filling upward from the bottom edge. For example, index 0
     * is at (0, 576), index 5 at (0, 432) and index 7 at (512, 432). zOrder is index+1, so every
     * tile sits above the main user.
     */
    private synchronized ArrayList<LiveTranscoding.TranscodingUser> buildTranscodingUsers() {
        ArrayList<LiveTranscoding.TranscodingUser> users = new ArrayList<>();
        int index = 0;
        // HashMap iteration order, not join order, decides which tile each uid gets.
        for (Integer e: uidMap.keySet()) {
            int _uid = uidMap.get(e);
            int _w = 256;
            int _h = 144;
            int _x = (index % 5) * _w;
            int _y = 720 - ((index / 5) + 1) * _h;
            // With updateRtmpLayout, tiles keep the same positions but are only 1x1 pixels.
            if (updateRtmpLayout) {
                users.add(createTranscodingUser(_uid, index + 1, _x, _y, 1, 1));
            } else {
                users.add(createTranscodingUser(_uid, index + 1, _x, _y, 256, 144));
            }
            index++;
        }
        return users;
    }

    /**
     * Every user is created with audioChannel 0.
     */
    private LiveTranscoding.TranscodingUser createTranscodingUser(int uid, int zOrder, int x, int y, int w, int h) {
        LiveTranscoding.TranscodingUser user = new LiveTranscoding.TranscodingUser();
        user.uid = uid;
        user.x = x;
        user.y = y;
        user.width = w;
        user.height = h;
        user.zOrder = zOrder;
        user.audioChannel = 0;
        return user;
    }

    private void addPublishUrl(String url, boolean transcodingEnabled) {
        if (engine != null) {
            engine.getRtcEngine().addPublishStreamUrl(url, transcodingEnabled);
        }
    }

    /**
     * Creates the entry on demand, so any of the three stats callbacks can be the first for a uid.
     */
    private StreamStats getOrCreateRemoteStats(int uid) {
        StreamStats c = remoteStats.get(uid);
        if (c != null) {
            return c;
        } else {
            c = new StreamStats();
            remoteStats.put(uid, c);
            return c;
        }
    }
}
