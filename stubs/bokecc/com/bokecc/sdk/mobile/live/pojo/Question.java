/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.pojo;

import org.json.JSONObject;

/** A question asked in the room. */
public class Question {
    private String id;
    private String content;
    private String questionUserId;
    private String questionUserName;
    private int time;

    public Question() {
    }

    /** A question the room socket delivers (its fields under "value" where it wraps them). */
    public Question(JSONObject json) {
        JSONObject value = json.optJSONObject("value");
        setHistoryQuestion(value != null ? value : json);
    }

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getQuestionUserId() {
        return questionUserId;
    }

    public String getQuestionUserName() {
        return questionUserName;
    }

    public int getTime() {
        return time;
    }

    /** A question of the room's history. */
    public void setHistoryQuestion(JSONObject json) {
        id = json.optString("encryptId");
        content = json.optString("content");
        questionUserId = json.optString("questionUserId");
        questionUserName = json.optString("questionUserName");
        time = json.optInt("time");
    }
}
