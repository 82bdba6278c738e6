/*
 * Carries one course video entry as a mutable serializable bean. Every text field starts as an
 * empty string rather than null, and the single boolean playback flag starts false, so a freshly
 * built instance can be read without null checks. Values go in through the setters and come back
 * unchanged through the matching getters; no method derives, converts or checks anything.
 */
package com.prisavan.bean;

import java.io.Serializable;

/**
 * 视屏类
 */
public class MyCourseDetails implements Serializable {
    /**
     * The setters store their argument as given, so a getter here returns null only after a setter
     * was handed null. Flag values such as this one are kept as text, so they are strings, not
     * numbers.
     */
    private String jobDisplay = "";//展示的：0不是1是
    private String isbuy = "";
    /**
     * Held as a String here, whereas MyCourseListBean keeps its unlockDays as an int, so copying a
     * value between the two needs a conversion between text and number.
     */
    private String unlockDays = "";
    private String isfree = "";
    private String unLockDate = "";
    private String title = "";
    private String vid = "";//id
    private String cover = "";
    private String kejianurl = "";
    private String video_size = "";
    private String rate = "";
    private String kejian_size = "";
    private String studyDate = "";
    private String isUnlock = "";
    private String time = "";
    private String state = "";
    private String paperState = "";
    private String paperId = "";
    private boolean isPlay = false;// 是否正在播放

    public String getCover() {
        return cover;
    }

    public String getIsUnlock() {
        return isUnlock;
    }

    public String getIsbuy() {
        return isbuy;
    }

    public String getIsfree() {
        return isfree;
    }

    public String getJobDisplay() {
        return jobDisplay;
    }

    public String getKejian_size() {
        return kejian_size;
    }

    public String getKejianurl() {
        return kejianurl;
    }

    public String getPaperId() {
        return paperId;
    }

    public String getPaperState() {
        return paperState;
    }

    public String getRate() {
        return rate;
    }

    public String getState() {
        return state;
    }

    public String getStudyDate() {
        return studyDate;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getUnLockDate() {
        return unLockDate;
    }

    public String getUnlockDays() {
        return unlockDays;
    }

    public String getVid() {
        return vid;
    }

    public String getVideo_size() {
        return video_size;
    }

    /**
     * The pair isPlay() and setPlay(boolean) follows the boolean bean naming pattern, so
     * bean-style tools see a property named play even though the field itself is isPlay.
     */
    public boolean isPlay() {
        return isPlay;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setIsUnlock(String isUnlock) {
        this.isUnlock = isUnlock;
    }

    public void setIsbuy(String isbuy) {
        this.isbuy = isbuy;
    }

    public void setIsfree(String isfree) {
        this.isfree = isfree;
    }

    public void setJobDisplay(String jobDisplay) {
        this.jobDisplay = jobDisplay;
    }

    public void setKejian_size(String kejian_size) {
        this.kejian_size = kejian_size;
    }

    public void setKejianurl(String kejianurl) {
        this.kejianurl = kejianurl;
    }

    public void setPaperId(String paperId) {
        this.paperId = paperId;
    }

    public void setPaperState(String paperState) {
        this.paperState = paperState;
    }

    public void setPlay(boolean play) {
        isPlay = play;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setStudyDate(String studyDate) {
        this.studyDate = studyDate;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUnLockDate(String unLockDate) {
        this.unLockDate = unLockDate;
    }

    public void setUnlockDays(String unlockDays) {
        this.unlockDays = unlockDays;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public void setVideo_size(String video_size) {
        this.video_size = video_size;
    }
}
