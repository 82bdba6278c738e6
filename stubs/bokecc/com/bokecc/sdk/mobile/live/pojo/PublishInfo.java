/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.pojo;

import org.json.JSONObject;

/** Whether the live is being published (streamed) now. */
public class PublishInfo {
    private boolean publishing;

    public PublishInfo() {
    }

    public PublishInfo(JSONObject json) {
        publishing = json.optInt("isPublishing") == 1;
    }

    public boolean isPublishing() {
        return publishing;
    }
}
