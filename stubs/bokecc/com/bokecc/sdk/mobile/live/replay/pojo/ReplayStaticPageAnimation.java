/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.replay.pojo;

import org.json.JSONObject;

/** A page animation step of a record's document. */
public class ReplayStaticPageAnimation {
    private String docId;
    private int pageNum;
    private int step;
    private int time;

    public ReplayStaticPageAnimation() {
    }

    public ReplayStaticPageAnimation(JSONObject json) {
        docId = json.optString("docId");
        pageNum = json.optInt("pageNum");
        step = json.optInt("step");
        time = json.optInt("time");
    }

    public String getDocId() {
        return docId;
    }

    public int getPageNum() {
        return pageNum;
    }

    public int getStep() {
        return step;
    }

    public int getTime() {
        return time;
    }
}
