/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.pojo;

import org.json.JSONObject;

/** A practice (in-class quiz) the teacher publishes. */
public class PracticeInfo {
    private String id;
    private int type;
    private int status;
    private long serverTime;
    private int isExist;

    public PracticeInfo(JSONObject json) {
        id = json.optString("id");
        type = json.optInt("type");
        status = json.optInt("status");
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public long getServerTime() {
        return serverTime;
    }

    public int getIsExist() {
        return isExist;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public void setIsExist(int isExist) {
        this.isExist = isExist;
    }
}
