/* Stand-in for the CC live SDK (not served by any registry): one user's stream in a live room; only
   the members the app's managers use. */
package com.bokecc.common.stream.bean;

public class RemoteStream {
    private String streamId;
    private int uid;
    private String name;
    private boolean hasVideo;
    private boolean hasAudio;
    private boolean local;
    private boolean muted;
    private boolean mainStream;

    public String getStreamId() { return streamId; }
    public void setStreamId(String streamId) { this.streamId = streamId; }
    public int getUid() { return uid; }
    public String getUidString() { return String.valueOf(uid); }
    public void setUid(int uid) { this.uid = uid; }
    public void setName(String name) { this.name = name; }
    public void setHasVideo(boolean hasVideo) { this.hasVideo = hasVideo; }
    public void setHasAudio(boolean hasAudio) { this.hasAudio = hasAudio; }
    public void setLocal(boolean local) { this.local = local; }
    public void setMuted(boolean muted) { this.muted = muted; }
    public void setMainStream(boolean mainStream) { this.mainStream = mainStream; }

    @Override
    public String toString() {
        return "RemoteStream{streamId=" + streamId + ", uid=" + uid + ", name=" + name + ", video=" + hasVideo
                + ", audio=" + hasAudio + ", local=" + local + ", muted=" + muted + ", main=" + mainStream + "}";
    }
}
