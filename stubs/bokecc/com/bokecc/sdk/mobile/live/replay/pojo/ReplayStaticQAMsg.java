/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.replay.pojo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A question of the replay's meta-data files with its answers: {"question":{...},"answers":[{...}]}. */
public class ReplayStaticQAMsg {
    private final JSONObject json;

    public ReplayStaticQAMsg(JSONObject json) {
        this.json = json;
    }

    public JSONObject getQuestion() {
        JSONObject question = json.optJSONObject("question");
        return question == null ? new JSONObject() : question;
    }

    public JSONArray getAnswers() {
        JSONArray answers = json.optJSONArray("answers");
        return answers == null ? new JSONArray() : answers;
    }

    public static List<ReplayStaticQAMsg> toReplayQAMsg(String content) throws JSONException {
        JSONArray array = new JSONArray(content);
        List<ReplayStaticQAMsg> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(new ReplayStaticQAMsg(array.getJSONObject(i)));
        }
        return list;
    }
}
