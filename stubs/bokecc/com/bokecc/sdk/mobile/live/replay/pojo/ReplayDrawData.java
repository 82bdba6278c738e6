/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.replay.pojo;

import java.util.List;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONArray;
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

    /** A page's stroke file (a JSON array). */
    public static List<ReplayDrawData> toDrawList(String content) throws JSONException {
        JSONArray array = new JSONArray(content);
        List<ReplayDrawData> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(new ReplayDrawData(array.getJSONObject(i)));
        }
        return list;
    }

    /** The strokes that stand on every page (the record's global stroke file). */
    public static List<ReplayDrawData> toGlobalList(String content) throws JSONException {
        return toDrawList(content);
    }
}
