/*
 * Holds replay chat messages in a sorted set and question-and-answer messages in a map keyed by
 * string. Both start empty and can be replaced wholesale through setters.
 */
package com.bokecc.sdk.mobile.live.parse.info;

import com.bokecc.sdk.mobile.live.replay.pojo.ReplayChatMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayQAMsg;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

public class ReplayChatStore {

    private TreeSet<ReplayChatMsg> chatMsgs;
    private Map<String, ReplayQAMsg> qaMsgs;

    public ReplayChatStore() {
        // The set is ordered by the comparator that a ReplayChatMsg instance supplies. Any two
        // messages that it compares as equal are kept only once.
        chatMsgs = new TreeSet<ReplayChatMsg>(new ReplayChatMsg());
        qaMsgs = new HashMap<String, ReplayQAMsg>();
    }

    public TreeSet<ReplayChatMsg> getChatMsgs() {
        return chatMsgs;
    }

    public void setChatMsgs(TreeSet<ReplayChatMsg> chatMsgs) {
        this.chatMsgs = chatMsgs;
    }

    public void setQaMsgs(Map<String, ReplayQAMsg> qaMsgs) {
        this.qaMsgs = qaMsgs;
    }

    public Map<String, ReplayQAMsg> getQaMsgs() {
        return qaMsgs;
    }
}
