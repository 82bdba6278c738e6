/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.pojo;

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
