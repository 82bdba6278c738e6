/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.pojo;

import org.json.JSONObject;

/** A broadcast withdrawn or changed by the teacher (action and the broadcast's id). */
public class BroadCastAction {
    private String action;
    private String id;

    public BroadCastAction() {
    }

    public BroadCastAction(JSONObject json) {
        action = json.optString("action");
        JSONObject value = json.optJSONObject("value");
        id = value != null ? value.optString("id") : json.optString("id");
    }

    public String getAction() {
        return action;
    }

    public String getId() {
        return id;
    }
}
