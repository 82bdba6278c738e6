/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.pojo;

import org.json.JSONObject;

/** A questionnaire the teacher publishes. */
public class QuestionnaireInfo {
    private String id;
    private String title;

    public QuestionnaireInfo(JSONObject json) {
        id = json.optString("id");
        title = json.optString("title");
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
