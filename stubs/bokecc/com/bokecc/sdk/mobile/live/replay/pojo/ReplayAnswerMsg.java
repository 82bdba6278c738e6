/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.replay.pojo;

import org.json.JSONObject;

/** A public answer to a replay question. */
public class ReplayAnswerMsg {
    private final String answerUserName;
    private final String content;
    private final int time;

    public ReplayAnswerMsg(JSONObject json) {
        answerUserName = json.optString("answerUserName");
        content = json.optString("content");
        time = json.optInt("time");
    }

    public String getAnswerUserName() {
        return answerUserName;
    }

    public String getContent() {
        return content;
    }

    public int getTime() {
        return time;
    }
}
