/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.replay.pojo;

import org.json.JSONObject;

/** A broadcast (notice) at its second of a record. */
public class ReplayBroadCastMsg {
    private String content;
    private int time;

    public ReplayBroadCastMsg(JSONObject json) {
        content = json.optString("content");
        time = json.optInt("time");
    }

    public String getContent() {
        return content;
    }

    public int getTime() {
        return time;
    }
}
