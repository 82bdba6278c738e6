/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.replay.pojo;

/** A chat line of a recorded class, at its second of the record. */
public class ReplayChatMsg {
    private int time;
    private String userName;
    private String avatar;
    private String content;

    public int getTime() {
        return time;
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
}
