/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.replay.pojo;

import org.json.JSONObject;

/** The live a record was made of. */
public class ReplayLiveInfo {
    private final String id;
    private final String startTime;
    private final String endTime;

    public ReplayLiveInfo(JSONObject json) {
        id = json.optString("id");
        startTime = json.optString("startTime");
        endTime = json.optString("endTime");
    }

    public String getId() {
        return id;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
