/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.replay.pojo;

import org.json.JSONObject;

/** A document page of a record. */
public class ReplayStaticPageInfo {
    private String docId;
    private int pageNum;
    private String url;
    private int time;

    public ReplayStaticPageInfo(JSONObject json) {
        docId = json.optString("docId");
        pageNum = json.optInt("pageNum");
        url = json.optString("url");
        time = json.optInt("time");
    }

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
}
