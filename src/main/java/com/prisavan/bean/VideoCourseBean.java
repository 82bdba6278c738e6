/*
 * Plain bean for one video course entry, storing display text, purchase state and timing as
 * Strings and only rate as an int. It does not implement Serializable, so it cannot be passed
 * where a Serializable is required, such as Bundle.putSerializable.
 */
package com.prisavan.bean;

/**
 * 视频课程集合实体类
 */
public class VideoCourseBean {

    private String cover;
    private String endTime;
    private String grade;
    /**
     * Kept as text rather than a boolean, so checks must compare string values; no set of allowed
     * values is defined here.
     */
    private String isBuy;
    private String memberSystemId;
    private String module;
    /**
     * The only numeric field; it reads 0 until setRate is called, and no range is enforced.
     */
    private int rate;
    private String restDay;
    private String title;
    private String type;

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getIsBuy() {
        return isBuy;
    }

    public void setIsBuy(String isBuy) {
        this.isBuy = isBuy;
    }

    public String getMemberSystemId() {
        return memberSystemId;
    }

    public void setMemberSystemId(String memberSystemId) {
        this.memberSystemId = memberSystemId;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public String getRestDay() {
        return restDay;
    }

    public void setRestDay(String restDay) {
        this.restDay = restDay;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
