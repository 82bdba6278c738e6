/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.pojo;

import org.json.JSONObject;

/** Title and description of a room's record as the room carries them. */
public class BaseRecordInfo {
    private String title;
    private String description;

    public BaseRecordInfo() {
    }

    public BaseRecordInfo(JSONObject json) {
        title = json.optString("title");
        description = json.optString("description");
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
