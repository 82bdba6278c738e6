/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.pojo;

import org.json.JSONObject;

/** A document of the room. */
public class RoomDocInfo {
    private String docId;
    private String docName;
    private int pageSize;

    public RoomDocInfo(JSONObject json) {
        docId = json.optString("docId");
        docName = json.optString("docName");
        pageSize = json.optInt("pageSize");
    }

    public String getDocId() {
        return docId;
    }

    public String getDocName() {
        return docName;
    }

    public int getPageSize() {
        return pageSize;
    }
}
