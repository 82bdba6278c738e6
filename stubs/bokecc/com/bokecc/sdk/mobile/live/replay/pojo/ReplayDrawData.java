/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.replay.pojo;

import org.json.JSONObject;

/** A stroke drawn on a record's document page, at its second of the record. */
public class ReplayDrawData implements ReplayDrawInterface {
    public String id;
    public String docId;
    public int pageNum;
    public int time;
    private String data;
    private String drawData;

    public ReplayDrawData(JSONObject json) {
        id = json.optString("id");
        docId = json.optString("docId");
        pageNum = json.optInt("pageNum");
        time = json.optInt("time");
        data = json.optString("data");
        drawData = json.optString("drawData");
    }

    public String getId() {
        return id;
    }

    public String getDocId() {
        return docId;
    }

    public int getPageNum() {
        return pageNum;
    }

    @Override
    public int getTime() {
        return time;
    }

    /** The stroke as the document view draws it (JSON text). */
    public String getData() {
        return data;
    }

    public String getDrawData() {
        return drawData;
    }

    @Override
    public String toString() {
        return "{\"id\":\"" + id + "\",\"docId\":\"" + docId + "\",\"pageNum\":" + pageNum + ",\"time\":" + time + "}";
    }
}
