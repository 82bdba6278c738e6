/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.pojo;

import org.json.JSONObject;

/** An answer to a question of the room. */
public class Answer {
    private String questionId;
    private String content;
    private String answerUserName;
    private int isPrivate;
    private int receiveTime;

    public Answer() {
    }

    /** An answer the room socket delivers (its fields under "value" where it wraps them). */
    public Answer(JSONObject json) {
        JSONObject value = json.optJSONObject("value");
        setHistoryAnswer(value != null ? value : json);
    }

    public String getQuestionId() {
        return questionId;
    }

    public String getContent() {
        return content;
    }

    public String getAnswerUserName() {
        return answerUserName;
    }

    public int getIsPrivate() {
        return isPrivate;
    }

    public int getReceiveTime() {
        return receiveTime;
    }

    /** An answer of the room's history. */
    public void setHistoryAnswer(JSONObject json) {
        questionId = json.optString("encryptId");
        content = json.optString("content");
        answerUserName = json.optString("answerUserName");
        isPrivate = json.optInt("isPrivate");
        receiveTime = json.optInt("time");
    }
}
