/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.pojo;

import org.json.JSONObject;

/** The result of a practice answer sent. */
public class PracticeSubmitResultInfo {
    private String id;
    private boolean correct;

    public PracticeSubmitResultInfo(JSONObject json) {
        id = json.optString("id");
        correct = json.optBoolean("isCorrect");
    }

    public String getId() {
        return id;
    }

    public boolean isCorrect() {
        return correct;
    }
}
