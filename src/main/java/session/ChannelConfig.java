/*
 * Per-user stream flags for one room. The room and user ids are fixed at construction, while the
 * availability, mute and publish flags are set separately and all start false. Only the user id
 * and the two mute flags can be read back.
 */
package session;

/**
 * One user's stream in a room: whether its audio and video are available and muted, and whether
 * the local stream needs publishing.
 */
public class ChannelConfig {
    private final String roomId;
    private final String userId;
    private boolean audioAvailable;
    private boolean videoAvailable;
    private boolean audioMuted;
    private boolean videoMuted;
    private boolean publishNeeded;

    /**
     * No flag is set here, so a new config reports neither audio nor video as muted.
     */
    public ChannelConfig(String roomId, String userId) {
        this.roomId = roomId;
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isAudioMuted() {
        return audioMuted;
    }

    public void setAudioMuted(boolean audioMuted) {
        this.audioMuted = audioMuted;
    }

    public boolean isVideoMuted() {
        return videoMuted;
    }

    public void setVideoMuted(boolean videoMuted) {
        this.videoMuted = videoMuted;
    }

    public void setAudioAvailable(boolean audioAvailable) {
        this.audioAvailable = audioAvailable;
    }

    public void setVideoAvailable(boolean videoAvailable) {
        this.videoAvailable = videoAvailable;
    }

    public void setPublishNeeded(boolean publishNeeded) {
        this.publishNeeded = publishNeeded;
    }
}
