/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.replay.pojo;

import org.json.JSONArray;
import java.util.Comparator;
import java.util.TreeSet;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A question asked in a recorded class, with its public answers. */
public class ReplayQAMsg implements Comparator<ReplayQAMsg> {
    private ReplayQuestionMsg question;
    private final List<ReplayAnswerMsg> answers = new ArrayList<>();

    /** Questions in the order they were asked (then by id, so two at one second are both kept). */
    @Override
    public int compare(ReplayQAMsg a, ReplayQAMsg b) {
        int c = Integer.compare(a.question.getTime(), b.question.getTime());
        return c != 0 ? c : String.valueOf(a.question.getQuestionId()).compareTo(String.valueOf(b.question.getQuestionId()));
    }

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

    /** The questions of the replay's meta-data files with their answers, in the order they were asked. */
    public static TreeSet<ReplayQAMsg> toReplayQAMsgList(List<ReplayStaticQAMsg> staticMsgs) {
        TreeSet<ReplayQAMsg> set = new TreeSet<>(new ReplayQAMsg());
        for (ReplayStaticQAMsg msg : staticMsgs) {
            ReplayQAMsg qa = new ReplayQAMsg();
            qa.setQuestionMsg(msg.getQuestion());
            JSONArray answers = msg.getAnswers();
            for (int i = 0; i < answers.length(); i++) {
                JSONObject answer = answers.optJSONObject(i);
                if (answer != null) {
                    qa.setAnswerMsg(answer);
                }
            }
            set.add(qa);
        }
        return set;
    }
}
