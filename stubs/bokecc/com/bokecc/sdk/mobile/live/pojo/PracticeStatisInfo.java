/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.pojo;

import org.json.JSONObject;

/** The statistics of a practice. */
public class PracticeStatisInfo {
    private String id;
    private int answerPersonNum;
    private int correctPersonNum;

    public PracticeStatisInfo(JSONObject json) {
        id = json.optString("id");
        answerPersonNum = json.optInt("answerPersonNum");
        correctPersonNum = json.optInt("correctPersonNum");
    }

    public String getId() {
        return id;
    }

    public int getAnswerPersonNum() {
        return answerPersonNum;
    }

    public int getCorrectPersonNum() {
        return correctPersonNum;
    }
}
