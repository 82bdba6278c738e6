/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.replay.pojo;

import org.json.JSONObject;

/** The question part of a replay Q&A. */
public class ReplayQuestionMsg {
    private final String questionId;
    private final String questionUserName;
    private final String content;
    private final int time;

    public ReplayQuestionMsg(JSONObject json) {
        questionId = json.optString("encryptId");
        questionUserName = json.optString("questionUserName");
        content = json.optString("content");
        time = json.optInt("time");
    }

    public String getQuestionId() {
        return questionId;
    }

    public String getQuestionUserName() {
        return questionUserName;
    }

    public String getContent() {
        return content;
    }

    public int getTime() {
        return time;
    }
}
