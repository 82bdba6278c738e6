/* Stand-in for the Gensee webcast/VOD SDK (not served by any registry): only the members this app calls. */
package com.gensee.entity;

/** A chat line of a recording. */
public class ChatMsg {
    private final String sender;
    private final String content;
    private final long time;

    public ChatMsg(String sender, String content, long time) {
        this.sender = sender;
        this.content = content;
        this.time = time;
    }

    public String getSender() {
        return sender;
    }

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }
}
