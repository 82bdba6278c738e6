/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.pojo;

import org.json.JSONObject;

/** Which stream of the live plays. */
public class PlayInfo {
    private String playId;
    private String liveId;
    private int status;

    public PlayInfo() {
    }

    public String getPlayId() {
        return playId;
    }

    public String getLiveId() {
        return liveId;
    }

    public int getStatus() {
        return status;
    }

    public void setPlayId(String playId) {
        this.playId = playId;
    }

    public void init(JSONObject json) {
        playId = json.optString("playId", playId);
        liveId = json.optString("id");
        status = json.optInt("status");
    }
}
