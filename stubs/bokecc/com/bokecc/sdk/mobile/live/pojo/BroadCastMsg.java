/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.pojo;

import org.json.JSONObject;

/** A broadcast (notice) of the room. */
public class BroadCastMsg {
    private String id;
    private String content;
    private int time;

    public BroadCastMsg() {
    }

    public BroadCastMsg(JSONObject json) {
        id = json.optString("id");
        content = json.optString("content");
        time = json.optInt("time");
    }

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public int getTime() {
        return time;
    }
}
