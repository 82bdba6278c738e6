/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.replay.pojo;

import java.util.List;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONArray;
import com.bokecc.sdk.mobile.live.replay.display.ScreenMode;
import org.json.JSONObject;

/** A document page of a record. */
public class ReplayStaticPageInfo {
    private String docId;
    private int pageNum;
    private String url;
    private int time;
    private long serverTime;
    private int drawShardCount;
    private final JSONObject json;

    public ReplayStaticPageInfo(JSONObject json) {
        docId = json.optString("docId");
        pageNum = json.optInt("pageNum");
        url = json.optString("url");
        time = json.optInt("time");
        serverTime = json.optLong("serverTime", time);
        drawShardCount = json.optInt("drawShardCount");
        this.json = json;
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

    public long getServerTime() {
        return serverTime;
    }

    /** How many stroke files the page's strokes are split into. */
    public int getDrawShardCount() {
        return drawShardCount;
    }

    public void setUrl(String url) {
        this.url = url;
        try {
            json.put("url", url);
        } catch (JSONException ignored) {
        }
    }

    public static List<ReplayStaticPageInfo> toList(String content) throws JSONException {
        JSONArray array = new JSONArray(content);
        List<ReplayStaticPageInfo> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(new ReplayStaticPageInfo(array.getJSONObject(i)));
        }
        return list;
    }

    /** The pages as the document list shows them. */
    public static ArrayList<ReplayPageInfo> toReplayPageInfoList(List<ReplayStaticPageInfo> pages, ScreenMode screenMode) {
        ArrayList<ReplayPageInfo> list = new ArrayList<>();
        for (ReplayStaticPageInfo page : pages) {
            list.add(new ReplayPageInfo(page.json));
        }
        return list;
    }
}
