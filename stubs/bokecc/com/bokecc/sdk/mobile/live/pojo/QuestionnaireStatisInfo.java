/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.pojo;

import org.json.JSONObject;

/** The statistics of a questionnaire. */
public class QuestionnaireStatisInfo {
    private String id;
    private int submitAnswerViewerCount;

    public QuestionnaireStatisInfo(JSONObject json) {
        id = json.optString("id");
        submitAnswerViewerCount = json.optInt("submitAnswerViewerCount");
    }

    public String getId() {
        return id;
    }

    public int getSubmitAnswerViewerCount() {
        return submitAnswerViewerCount;
    }
}
