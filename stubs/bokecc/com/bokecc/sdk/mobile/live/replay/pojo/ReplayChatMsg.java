/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.replay.pojo;

import java.util.List;
import java.util.ArrayList;
import org.json.JSONObject;

import java.util.Comparator;

/**
 * A chat line of a recorded class, at its second of the record. It is its own order: by time, then
 * by id, so two lines at the same second are both kept.
 */
public class ReplayChatMsg implements Comparator<ReplayChatMsg>, Comparable<ReplayChatMsg> {
    private String id;
    private int time;
    private String userId;
    private String userName;
    private String avatar;
    private String content;

    public ReplayChatMsg() {
    }

    public ReplayChatMsg(JSONObject json) {
        id = json.optString("id");
        time = json.optInt("time");
        userId = json.optString("userId");
        userName = json.optString("userName");
        avatar = json.optString("userAvatar");
        content = json.optString("content");
    }

    @Override
    public int compare(ReplayChatMsg a, ReplayChatMsg b) {
        int c = Integer.compare(a.time, b.time);
        return c != 0 ? c : String.valueOf(a.id).compareTo(String.valueOf(b.id));
    }

    @Override
    public int compareTo(ReplayChatMsg other) {
        return compare(this, other);
    }

    public String getId() {
        return id;
    }

    public int getTime() {
        return time;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getContent() {
        return content;
    }

    /** The lines of the replay's meta-data files as the chat list shows them. */
    public static List<ReplayChatMsg> toReplayChatMsgList(List<ReplayStaticChatMsg> staticMsgs) {
        List<ReplayChatMsg> list = new ArrayList<>();
        for (ReplayStaticChatMsg msg : staticMsgs) {
            list.add(new ReplayChatMsg(msg.toJson()));
        }
        return list;
    }
}
