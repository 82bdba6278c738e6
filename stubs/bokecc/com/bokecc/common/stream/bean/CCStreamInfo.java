/* Stand-in for the CC live SDK (not served by any registry): the room's stream settings a live manager
   is made with; only the members the app's managers read. */
package com.bokecc.common.stream.bean;

public class CCStreamInfo {
    private String roomId;
    private int role;
    private AgoraInfo agoraInfo;

    public String getRoomId() { return roomId; }
    public void setRoomId(String roomId) { this.roomId = roomId; }
    public int getRole() { return role; }
    public void setRole(int role) { this.role = role; }
    public AgoraInfo getAgoraInfo() { return agoraInfo; }
    public void setAgoraInfo(AgoraInfo agoraInfo) { this.agoraInfo = agoraInfo; }

    /** The Agora channel's app id, uid, token and CDN publishing settings. */
    public static class AgoraInfo {
        private String agoraAppId;
        private int agoraUid;
        private String agoraToken;
        private int pubCdnSwitch;
        private String agoRtmpCdn;
        private boolean updateRtmpLayout;

        public String getAgoraAppId() { return agoraAppId; }
        public void setAgoraAppId(String agoraAppId) { this.agoraAppId = agoraAppId; }
        public int getAgoraUid() { return agoraUid; }
        public void setAgoraUid(int agoraUid) { this.agoraUid = agoraUid; }
        public String getAgoraToken() { return agoraToken; }
        public void setAgoraToken(String agoraToken) { this.agoraToken = agoraToken; }
        public int getPubCdnSwitch() { return pubCdnSwitch; }
        public void setPubCdnSwitch(int pubCdnSwitch) { this.pubCdnSwitch = pubCdnSwitch; }
        public String getAgoRtmpCdn() { return agoRtmpCdn; }
        public void setAgoRtmpCdn(String agoRtmpCdn) { this.agoRtmpCdn = agoRtmpCdn; }
        public boolean isUpdateRtmpLayout() { return updateRtmpLayout; }
        public void setUpdateRtmpLayout(boolean updateRtmpLayout) { this.updateRtmpLayout = updateRtmpLayout; }
    }
}
