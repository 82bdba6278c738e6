/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.pojo;

import org.json.JSONException;
import org.json.JSONObject;

/** A private chat line between a viewer and a teacher. */
public class PrivateChatInfo {
    private String fromUserId;
    private String fromUserName;
    private String fromUserRole;
    private String toUserId;
    private String toUserName;
    private String msg;
    private String time;

    public PrivateChatInfo() {
    }

    public PrivateChatInfo(JSONObject json) {
        fromUserId = json.optString("fromuserid");
        fromUserName = json.optString("fromusername");
        fromUserRole = json.optString("fromuserrole");
        toUserId = json.optString("touserid");
        toUserName = json.optString("tousername");
        msg = json.optString("msg");
        time = json.optString("time");
    }

    public PrivateChatInfo setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
        return this;
    }

    public PrivateChatInfo setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
        return this;
    }

    public PrivateChatInfo setFromUserRole(String fromUserRole) {
        this.fromUserRole = fromUserRole;
        return this;
    }

    public PrivateChatInfo setToUserId(String toUserId) {
        this.toUserId = toUserId;
        return this;
    }

    public PrivateChatInfo setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public PrivateChatInfo setTime(String time) {
        this.time = time;
        return this;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public String getToUserId() {
        return toUserId;
    }

    public String getToUserName() {
        return toUserName;
    }

    public String getMsg() {
        return msg;
    }

    public String getTime() {
        return time;
    }

    /** The line as the room socket takes it (the names the constructor reads). */
    public String getPrivateChatJsonStr() {
        JSONObject json = new JSONObject();
        try {
            json.put("fromuserid", fromUserId);
            json.put("fromusername", fromUserName);
            json.put("fromuserrole", fromUserRole);
            json.put("touserid", toUserId);
            json.put("msg", msg);
            json.put("time", time);
        } catch (JSONException ignored) {
        }
        return json.toString();
    }
}
