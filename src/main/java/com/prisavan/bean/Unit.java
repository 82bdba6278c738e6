/*
 * Holds one course unit's data as a plain serializable bean: display text, exercise results
 * (score, accuracy, question count), video references and selection and watch-state flags. Every
 * member is a plain getter or setter, so no call order is needed and nothing is validated; each
 * value stays exactly as set.
 */
package com.prisavan.bean;

import java.io.Serializable;

public class Unit implements Serializable {
    /**
     * Fixed so that serialized Unit objects can still be deserialized after compatible edits;
     * changing it makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = 8449507379531782409L;//序列化版本

    /**
     * 单元标题
     */
    private String title;
    private String content;
    private String score;
    private int accuracy;

    /**
     * 单元下习题数量，默认-1
     */
    private int quecount = -1;//单元下习题数量
    private String videoCode;//视频编号
    private String time;
    private String questionnumber;
    /**
     * Boxed, so it stays null until setUnitid is called, while the int fields accuracy and
     * quecount always hold a number (accuracy starts at 0).
     */
    private Integer unitid;
    private String isfree;
    /**
     * Read through isSelected() and written through setSelected(boolean); the flag starts false
     * for every new instance.
     */
    private boolean isSelected;
    private String watchState;

    /**
     * 唯一标识字符串
     */
    private String unitIdStr;
    /**
     * 视频唯一标识
     */
    private String vid;

    public int getAccuracy() {
        return accuracy;
    }


    public String getContent() {
        return content;
    }

    public String getIsfree() {
        return isfree;
    }

    public int getQuecount() {
        return quecount;
    }

    public String getQuestionnumber() {
        return questionnumber;
    }

    public String getScore() {
        return score;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getUnitIdStr() {
        return unitIdStr;
    }

    public Integer getUnitid() {
        return unitid;
    }

    public String getVid() {
        return vid;
    }

    public String getVideoCode() {
        return videoCode;
    }

    public String getWatchState() {
        return watchState;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }


    public void setContent(String content) {
        this.content = content;
    }

    public void setIsfree(String isfree) {
        this.isfree = isfree;
    }

    public void setQuecount(int quecount) {
        this.quecount = quecount;
    }

    public void setQuestionnumber(String questionnumber) {
        this.questionnumber = questionnumber;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUnitIdStr(String unitIdStr) {
        this.unitIdStr = unitIdStr;
    }

    public void setUnitid(Integer unitid) {
        this.unitid = unitid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public void setVideoCode(String videoCode) {
        this.videoCode = videoCode;
    }

    public void setWatchState(String watchState) {
        this.watchState = watchState;
    }
}
