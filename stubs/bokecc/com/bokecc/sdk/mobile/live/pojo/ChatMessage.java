/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.pojo;

import org.json.JSONObject;

/** A chat line of the live room. */
public class ChatMessage {
    private String chatId;
    private String userId;
    private String userName;
    private String avatar;
    private String message;
    private String time;
    private boolean isPublic = true;

    public ChatMessage() {
    }

    /** A chat line the room socket delivers (public or not as the flag says). */
    public ChatMessage(JSONObject json, boolean isPublic) {
        setHistoryChat(json);
        this.isPublic = isPublic;
    }

    public String getChatId() {
        return chatId;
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

    public String getMessage() {
        return message;
    }

    public String getTime() {
        return time;
    }

    /** A chat line of the room's history. */
    public void setHistoryChat(JSONObject json) {
        chatId = json.optString("chatId");
        userId = json.optString("userId");
        userName = json.optString("userName");
        avatar = json.optString("userAvatar");
        message = json.optString("content");
        time = json.optString("time");
    }

    public boolean isPublic() {
        return isPublic;
    }
}
