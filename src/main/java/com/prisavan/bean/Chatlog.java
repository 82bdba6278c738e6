/*
 * Serializable record of one chat message: its content, the sender's name, icon address and id, a
 * type that callers compare with TYPE_RECEIVED or TYPE_SENT, a teacher flag and three separate
 * time fields. There is no logic beyond accessors.
 */
package com.prisavan.bean;

import java.io.Serializable;

public class Chatlog implements Serializable {
    private String time;
    private String chatcontent;
    /**
     * An unset type is 0, which equals TYPE_RECEIVED, so a message whose type was never set reads
     * as received.
     */
    private int type;
    private String icourl;//头像地址
    private String nickname;//用户名
    private String id; //用户标识
    private int num;
    /**
     * addtime, time and timestamp are each set on their own, and nothing keeps them in step.
     */
    private String addtime;//添加的时间字段

    public String getAddtime() {
        return addtime;
    }
    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }
    public boolean isTeach() {
        return isTeach;
    }

    public void setTeach(boolean teach) {
        isTeach = teach;
    }

    /**
     * Defaults to false, so a message whose flag was never set is not treated as the teacher's.
     */
    private boolean isTeach;//是否是老师

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    private long timestamp;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getChatcontent() {
        return chatcontent;
    }

    public void setChatcontent(String chatcontent) {
        this.chatcontent = chatcontent;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }



    public String getIcourl() {
        return icourl;
    }

    public void setIcourl(String icourl) {
        this.icourl = icourl;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }


    public static final int TYPE_RECEIVED = 0;
    public static final int TYPE_SENT = 1;
}
