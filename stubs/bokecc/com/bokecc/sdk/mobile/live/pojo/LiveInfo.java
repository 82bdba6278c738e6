/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.pojo;

import org.json.JSONObject;

/** The live of a room: its id and when it started. */
public class LiveInfo {
    private final String liveId;
    private final String liveStartTime;
    private final int liveDuration;

    public LiveInfo(JSONObject json) {
        liveId = json.optString("id");
        liveStartTime = json.optString("liveStartTime");
        liveDuration = json.optInt("liveDuration");
    }

    public String getLiveId() {
        return liveId;
    }

    public String getLiveStartTime() {
        return liveStartTime;
    }

    public int getLiveDuration() {
        return liveDuration;
    }
}
