/* Stand-in for the CC live SDK (not served by any registry): what a live manager reports to the room;
   only the members the app's managers call. */
package com.bokecc.common.stream;

import com.bokecc.common.stream.bean.RemoteStream;
import com.bokecc.common.stream.bean.SoundLevelInfo;
import com.bokecc.common.stream.bean.StreamStats;

import java.util.List;

public interface CCStreamCallback {
    void onInitSuccess();
    void onJoinChannelSuccess();
    void onJoinFailure(int errorCode);
    void onDisconnect();
    void onUserJoined(RemoteStream stream);
    void onUserOffline(RemoteStream stream, boolean isSelf);
    void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed);
    void onRemoteStreamSuccess(String streamId);
    void onPublishSuccess(String streamId);
    void onPublishQuality(StreamStats stats);
    void onPlayQuality(String streamId, StreamStats stats);
    void onCaptureSoundLevelUpdate(SoundLevelInfo info);
    void onSoundLevelUpdate(List<SoundLevelInfo> infos);
}
