/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.replay.pojo;

import org.json.JSONObject;

/** A document page at its second of a record. */
public class ReplayPageInfo {
    private String docId;
    private String docName;
    private int pageNum;
    private String url;
    private int time;

    public ReplayPageInfo(JSONObject json) {
        docId = json.optString("docId");
        docName = json.optString("docName");
        pageNum = json.optInt("pageNum");
        url = json.optString("url");
        time = json.optInt("time");
    }

    public String getDocId() {
        return docId;
    }

    public String getDocName() {
        return docName;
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
}
