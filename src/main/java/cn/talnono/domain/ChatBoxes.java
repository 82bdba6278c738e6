/*
 * Serializable holder of one chat line; each field has a plain setter and getter with no checks.
 */
package cn.talnono.domain;

import java.io.Serializable;

/**
 * One line of a live room's chat box: sender's name and avatar, text and send time.
 */
public class ChatBoxes implements Serializable {

    private String nickName;
    private String imageUrl;
    private String content;
    /**
     * Stays 0 until setTimestamp is called, since it is a primitive long.
     */
    private long timestamp;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
