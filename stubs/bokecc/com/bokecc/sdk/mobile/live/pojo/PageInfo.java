/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.pojo;

import org.json.JSONException;
import org.json.JSONObject;

/** The document page shown. */
public class PageInfo {
    private String docId;
    private String fileName;
    private int pageIndex;
    private int totalPage;
    private String url;
    private String jsonString;

    public PageInfo() {
    }

    /** A page change the room socket delivers (its fields under "value" where it wraps them). */
    public PageInfo(String jsonStr, boolean isDoc) throws JSONException {
        JSONObject json = new JSONObject(jsonStr);
        JSONObject value = json.optJSONObject("value");
        setHistoryPageInfo(value != null ? value : json, isDoc);
    }

    public String getDocId() {
        return docId;
    }

    public String getFileName() {
        return fileName;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public String getUrl() {
        return url;
    }

    public String getJsonString() {
        return jsonString;
    }

    public void setJsonString(String jsonString) {
        this.jsonString = jsonString;
    }

    /** The page a history page change shows. */
    public void setHistoryPageInfo(JSONObject json, boolean isDoc) {
        docId = json.optString("docId");
        fileName = json.optString("docName");
        pageIndex = json.optInt("pageNum");
        totalPage = json.optInt("docTotalPage");
        url = json.optString("url");
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public String getPageUrl() {
        return url;
    }

    public void setPageUrl(String url) {
        this.url = url;
    }
}
