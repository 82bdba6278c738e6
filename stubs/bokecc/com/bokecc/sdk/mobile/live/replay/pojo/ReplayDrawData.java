/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.replay.pojo;

import org.json.JSONObject;

/** A stroke drawn on a record's document. */
public class ReplayDrawData implements ReplayDrawInterface {
    private String docId;
    private int pageNum;
    private String data;
    private int time;

    public ReplayDrawData(JSONObject json) {
        docId = json.optString("docId");
        pageNum = json.optInt("pageNum");
        data = json.optString("data");
        time = json.optInt("time");
    }

    public String getDocId() {
        return docId;
    }

    public int getPageNum() {
        return pageNum;
    }

    public String getData() {
        return data;
    }

    public int getTime() {
        return time;
    }
}
