/*
 * Serializable holder of one chat-record line; most fields are set and read through plain
 * accessors, and the text fields stay as the strings given.
 */
package cn.talnono.domain;

import java.io.Serializable;

/**
 * One line of a replayed class's chat record.
 */
public class ChatLog implements Serializable {

    /**
     * The id can be set but has no getter, so nothing outside the object reads it back.
     */
    private int id;
    private String nickname;
    private String icourl;
    private String chatcontent;
    private String addtime;

    public void setId(int id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getIcourl() {
        return icourl;
    }

    public void setIcourl(String icourl) {
        this.icourl = icourl;
    }

    public String getChatcontent() {
        return chatcontent;
    }

    public void setChatcontent(String chatcontent) {
        this.chatcontent = chatcontent;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }
}
