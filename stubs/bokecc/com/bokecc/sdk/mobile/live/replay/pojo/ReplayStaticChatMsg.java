/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.replay.pojo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A chat line as the replay's meta-data files hold it (the record's chat log, in chunks). */
public class ReplayStaticChatMsg {
    private final JSONObject json;

    public ReplayStaticChatMsg(JSONObject json) {
        this.json = json;
    }

    public JSONObject toJson() {
        return json;
    }

    public int getTime() {
        return json.optInt("time");
    }

    /** A chunk's lines (a JSON array's text). */
    public static List<ReplayStaticChatMsg> toReplayChatMsgTreeSet(String content) throws JSONException {
        JSONArray array = new JSONArray(content);
        List<ReplayStaticChatMsg> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(new ReplayStaticChatMsg(array.getJSONObject(i)));
        }
        return list;
    }
}
