/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.pojo;

import org.json.JSONObject;

/** Whether the live is playing. */
public class LivePlayStatusInfo {
    private int liveStatus;
    private int playStatus;

    public LivePlayStatusInfo() {
    }

    public int getLiveStatus() {
        return liveStatus;
    }

    public int getPlayStatus() {
        return playStatus;
    }

    public static LivePlayStatusInfo toLivePlayStatusInfo(JSONObject json) {
        LivePlayStatusInfo info = new LivePlayStatusInfo();
        info.liveStatus = json.optInt("liveStatus");
        info.playStatus = json.optInt("playStatus");
        return info;
    }
}
