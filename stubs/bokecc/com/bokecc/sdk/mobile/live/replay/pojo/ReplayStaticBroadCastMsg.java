/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.replay.pojo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** A broadcast as the replay's meta-data files hold it. */
public class ReplayStaticBroadCastMsg {
    private final JSONObject json;

    public ReplayStaticBroadCastMsg(JSONObject json) {
        this.json = json;
    }

    public JSONObject toJson() {
        return json;
    }

    public static ArrayList<ReplayStaticBroadCastMsg> toReplayBroadCastMsg(String content) throws JSONException {
        JSONArray array = new JSONArray(content);
        ArrayList<ReplayStaticBroadCastMsg> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(new ReplayStaticBroadCastMsg(array.getJSONObject(i)));
        }
        return list;
    }
}
