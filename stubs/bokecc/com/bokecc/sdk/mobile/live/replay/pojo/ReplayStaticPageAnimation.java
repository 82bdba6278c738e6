/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.replay.pojo;

import java.util.List;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONArray;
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

    public static List<ReplayStaticPageAnimation> toList(String content) throws JSONException {
        JSONArray array = new JSONArray(content);
        List<ReplayStaticPageAnimation> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(new ReplayStaticPageAnimation(array.getJSONObject(i)));
        }
        return list;
    }
}
