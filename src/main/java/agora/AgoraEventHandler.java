/*
 * Lists the engine callbacks a live manager can receive through AgoraEngineThread's EventRegistry.
 * Each method matches one Agora callback and gets its arguments unchanged, except onLeaveChannel,
 * which gets no stats. Calls arrive on the engine's callback thread, so implementations that touch
 * views must switch threads.
 */
package agora;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * The engine events a live manager listens to; AgoraEngineThread's registry hands each Agora event
 * to every handler added to it.
 */
public interface AgoraEventHandler {
    void onJoinChannelSuccess(String channel, int uid, int elapsed);
    /**
     * Takes no arguments because the registry drops the leave statistics.
     */
    void onLeaveChannel();
    void onLastmileQuality(int quality);
    void onLastmileProbeResult(IRtcEngineEventHandler.LastmileProbeResult result);
    void onUserJoined(int uid, int elapsed);
    void onUserOffline(int uid, int reason);
    void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed);
    void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed);
    void onFirstRemoteAudioFrame(int uid, int elapsed);
    void onConnectionLost();
    void onError(int err);
    void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume);
    void onRtcStats(IRtcEngineEventHandler.RtcStats stats);
    void onRemoteVideoStats(IRtcEngineEventHandler.RemoteVideoStats stats);
    void onRemoteAudioStats(IRtcEngineEventHandler.RemoteAudioStats stats);
    void onNetworkQuality(int uid, int txQuality, int rxQuality);
}
