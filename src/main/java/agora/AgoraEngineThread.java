/*
 * Owns one Agora RtcEngine on this HandlerThread. The caller must start() the thread, then call
 * initEngine, which creates the engine on the thread's looper and blocks until it exists or five
 * seconds pass. The engine reports every event to the EventRegistry, which fans it out to each
 * added AgoraEventHandler. ChannelConfig is shared state: the join, leave, preview, render and
 * mirror calls record into it, and those that reach the engine first check that rtcEngine is not
 * null. requestStop destroys the engine and ends the looper.
 */
package agora;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds one Agora RtcEngine for a live manager: creates it on this thread, joins and leaves the
 * channel, keeps the channel's state and hands the engine's events to the registered handlers.
 */
public class AgoraEngineThread extends HandlerThread {

    /** The channel this engine is in: its name, the local uid and whether preview/mirroring are on. */
    public static class ChannelConfig {
        /**
         * Set by joinChannel and reset to null by leaveChannel; null means not in a channel.
         */
        public String channel;
        public int channelUid;
        /**
         * 1 after a preview start request; any other value passed to setPreviewState is only
         * recorded.
         */
        public int previewState;
        public boolean mirror;
        public boolean localRender;
        public View localView;
    }

    /** Hands each engine event to every added handler. */
    public static class EventRegistry extends IRtcEngineEventHandler {
        /**
         * Copy-on-write so handlers can be added or removed while an event is being delivered on
         * the engine's callback thread; each loop walks a snapshot.
         */
        private final CopyOnWriteArrayList<AgoraEventHandler> handlers = new CopyOnWriteArrayList<>();

        public void addEventHandler(AgoraEventHandler handler) {
            handlers.add(handler);
        }

        public void removeEventHandler(AgoraEventHandler handler) {
            handlers.remove(handler);
        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            for (AgoraEventHandler h : handlers) h.onJoinChannelSuccess(channel, uid, elapsed);
        }

        @Override
        public void onLeaveChannel(RtcStats stats) {
            // The stats are dropped; handlers only learn that the channel was left.
            for (AgoraEventHandler h : handlers) h.onLeaveChannel();
        }

        @Override
        public void onLastmileQuality(int quality) {
            for (AgoraEventHandler h : handlers) h.onLastmileQuality(quality);
        }

        @Override
        public void onLastmileProbeResult(LastmileProbeResult result) {
            for (AgoraEventHandler h : handlers) h.onLastmileProbeResult(result);
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            for (AgoraEventHandler h : handlers) h.onUserJoined(uid, elapsed);
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            for (AgoraEventHandler h : handlers) h.onUserOffline(uid, reason);
        }

        @Override
        public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
            for (AgoraEventHandler h : handlers) h.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
        }

        @Override
        public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
            for (AgoraEventHandler h : handlers) h.onFirstRemoteVideoFrame(uid, width, height, elapsed);
        }

        @Override
        public void onFirstRemoteAudioFrame(int uid, int elapsed) {
            for (AgoraEventHandler h : handlers) h.onFirstRemoteAudioFrame(uid, elapsed);
        }

        @Override
        public void onConnectionLost() {
            for (AgoraEventHandler h : handlers) h.onConnectionLost();
        }

        @Override
        public void onError(int err) {
            for (AgoraEventHandler h : handlers) h.onError(err);
        }

        @Override
        public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
            for (AgoraEventHandler h : handlers) h.onAudioVolumeIndication(speakers, totalVolume);
        }

        @Override
        public void onRtcStats(RtcStats stats) {
            for (AgoraEventHandler h : handlers) h.onRtcStats(stats);
        }

        @Override
        public void onRemoteVideoStats(RemoteVideoStats stats) {
            for (AgoraEventHandler h : handlers) h.onRemoteVideoStats(stats);
        }

        @Override
        public void onRemoteAudioStats(RemoteAudioStats stats) {
            for (AgoraEventHandler h : handlers) h.onRemoteAudioStats(stats);
        }

        @Override
        public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
            for (AgoraEventHandler h : handlers) h.onNetworkQuality(uid, txQuality, rxQuality);
        }
    }

    private final Context context;
    private final String appId;
    /**
     * Given to RtcEngine.create as the engine's callback target, so it must exist before
     * initEngine runs.
     */
    private final EventRegistry eventRegistry = new EventRegistry();
    private final ChannelConfig channelConfig = new ChannelConfig();
    /**
     * Null until initEngine succeeds and again after requestStop; every engine call below checks
     * it.
     */
    private RtcEngine rtcEngine;
    private Handler handler;

    public AgoraEngineThread(Context context, String appId) {
        super("AgoraEngineThread");
        // Holds the application context so the engine does not keep an activity alive.
        this.context = context.getApplicationContext();
        this.appId = appId;
    }

    /** Creates the engine (live broadcasting, video on) on this thread and waits for it. */
    public void initEngine() {
        // getLooper blocks until the thread's looper is ready and returns null if the thread was
        // never started, so start() must come first.
        handler = new Handler(getLooper());
        final Object done = new Object();
        // The lock is held before posting, and the posted task must take it to notify, so the
        // notify cannot happen before wait releases the lock and the wake-up is not lost.
        synchronized (done) {
            handler.post(() -> {
                try {
                    // A failure here is only printed; rtcEngine then stays null and later calls do
                    // nothing with the engine.
                    rtcEngine = RtcEngine.create(context, appId, eventRegistry);
                    rtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
                    rtcEngine.setClientRole(Constants.CLIENT_ROLE_BROADCASTER);
                    rtcEngine.enableVideo();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                synchronized (done) {
                    done.notifyAll();
                }
            });
            try {
                // Waits at most 5000 ms; on timeout the method returns while rtcEngine may still
                // be null.
                done.wait(5000);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller can still see the interruption.
                Thread.currentThread().interrupt();
            }
        }
    }

    public EventRegistry getEventRegistry() {
        return eventRegistry;
    }

    public ChannelConfig getChannelConfig() {
        return channelConfig;
    }

    public RtcEngine getRtcEngine() {
        return rtcEngine;
    }

    public void joinChannel(String channel, String uid, String token) {
        channelConfig.channel = channel;
        // uid must be decimal text; anything else throws NumberFormatException before the channel
        // is joined.
        channelConfig.channelUid = Integer.parseInt(uid);
        if (rtcEngine != null) {
            // The empty string is passed as the optional info; the channel and uid are recorded
            // even when there is no engine.
            rtcEngine.joinChannel(token, channel, "", channelConfig.channelUid);
        }
    }

    public void leaveChannel(int channelUid) {
        // Leaves only when a channel was recorded, so a second call does not reach the engine
        // again.
        if (rtcEngine != null && channelConfig.channel != null) {
            rtcEngine.leaveChannel();
        }
        channelConfig.channel = null;
    }

    public void setVideoProfile(VideoEncoderConfiguration.VideoDimensions dimensions) {
        if (rtcEngine != null) {
            // Fixed at 15 fps, the standard bitrate and adaptive orientation; only the dimensions
            // vary, for example ResolutionPreset entries.
            rtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(dimensions,
                    VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                    VideoEncoderConfiguration.STANDARD_BITRATE,
                    VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE));
        }
    }

    /** 1 previewing, 2 stopped; starting the preview starts the engine's camera preview. */
    public void setPreviewState(int state) {
        channelConfig.previewState = state;
        // Only state 1 starts the preview; stopping is done by stopCapture, not by another state
        // value.
        if (rtcEngine != null && state == 1) {
            rtcEngine.startPreview();
        }
    }

    public void setLocalRender(boolean render, View view, int uid) {
        // Only recorded; the view is not attached to the engine here.
        channelConfig.localRender = render;
        channelConfig.localView = view;
    }

    public void setMirrorEnabled(boolean mirror) {
        channelConfig.mirror = mirror;
    }

    /**
     * Stops the engine preview and clears the recorded local view, keeping the channel.
     */
    public void stopCapture() {
        if (rtcEngine != null) {
            rtcEngine.stopPreview();
        }
        channelConfig.localRender = false;
        channelConfig.localView = null;
    }

    /** Destroys the engine and ends this thread; join() then returns. */
    public void requestStop() {
        if (rtcEngine != null) {
            // Destroy is static and acts on the SDK's engine, after which the field is cleared so
            // other methods skip the engine.
            RtcEngine.destroy();
            rtcEngine = null;
        }
        // Ends the looper once the messages already due are handled.
        quitSafely();
    }
}
