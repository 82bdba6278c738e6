/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.pojo;

import org.json.JSONObject;

/** The play addresses of a live. */
public class LivePlayUrlInfo {
    private String primaryUrl;
    private String backupUrl;

    public LivePlayUrlInfo(JSONObject json) {
        primaryUrl = json.optString("primary");
        backupUrl = json.optString("backup");
    }

    public String getPrimaryUrl() {
        return primaryUrl;
    }

    public String getBackupUrl() {
        return backupUrl;
    }
}
