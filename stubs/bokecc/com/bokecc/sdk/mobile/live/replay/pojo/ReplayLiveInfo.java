/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.replay.pojo;

import org.json.JSONObject;

/** The live a record was made of. */
public class ReplayLiveInfo {
    private String id;
    private String startTime;
    private String endTime;

    public ReplayLiveInfo() {
    }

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

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /** One name/value of a downloaded record's live file. */
    public void parse(String name, Object value) {
        String text = value == null ? "" : String.valueOf(value);
        switch (name) {
            case "id": id = text; break;
            case "startTime": startTime = text; break;
            case "endTime": endTime = text; break;
            default: break;
        }
    }
}
