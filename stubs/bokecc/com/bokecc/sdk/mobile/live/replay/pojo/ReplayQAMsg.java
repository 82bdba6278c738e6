/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.replay.pojo;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A question asked in a recorded class, with its public answers. */
public class ReplayQAMsg {
    private ReplayQuestionMsg question;
    private final List<ReplayAnswerMsg> answers = new ArrayList<>();

    public void setQuestionMsg(JSONObject json) {
        question = new ReplayQuestionMsg(json);
    }

    public void setAnswerMsg(JSONObject json) {
        answers.add(new ReplayAnswerMsg(json));
    }

    public ReplayQuestionMsg getReplayQuestionMsg() {
        return question;
    }

    public List<ReplayAnswerMsg> getReplayAnswerMsgs() {
        return answers;
    }
}
