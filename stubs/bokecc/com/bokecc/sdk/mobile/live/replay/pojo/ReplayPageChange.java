/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.replay.pojo;

import org.json.JSONObject;

/** A page turn of a record's document. */
public class ReplayPageChange implements ReplayDrawInterface {
    private String docId;
    private String encryptDocId;
    private int pageNum;
    private String url;
    private int time;

    public String getDocId() {
        return docId;
    }

    public int getPageNum() {
        return pageNum;
    }

    public String getUrl() {
        return url;
    }

    public int getTime() {
        return time;
    }

    public ReplayPageChange(JSONObject json, boolean replay) {
        docId = json.optString("docId");
        encryptDocId = json.optString("encryptDocId", docId);
        pageNum = json.optInt("pageNum");
        url = json.optString("url");
        time = json.optInt("time");
    }

    public String getEncryptDocId() {
        return encryptDocId;
    }
}
