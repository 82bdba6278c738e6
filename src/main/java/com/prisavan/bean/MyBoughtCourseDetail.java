/*
 * Holds one purchased-course entry: an int task count plus eighteen String fields for ids, locks,
 * show switches, a cover and text. Each has a plain getter and setter that store and return the
 * value unchanged. The class implements Serializable and holds only strings and one int, so an
 * instance can be written out as a whole.
 */
package com.prisavan.bean;

import java.io.Serializable;

public class MyBoughtCourseDetail implements Serializable {
    /**
     * This is the only numeric field, so it reads 0 before setTaskFinish is called, while every
     * String field reads null.
     */
    private int taskFinish;  //以完成任务数
    private String configureChildId;
    private String configureFinish;
    private String configureId;
    /**
     * The lock and show fields, namely configureLock, noteLock, taskLock, isShowScore and
     * isShowTask, are strings rather than booleans. Any check on them is a text comparison made by
     * the caller, which must also handle null.
     */
    private String configureLock;
    private String configureType;
    private String cover;
    private String courseid;
    private String evaluateStar;
    private String isShowScore;
    private String isShowTask;
    private String is_pay;
    private String moduleid;
    private String note;
    private String noteLock;
    private String sub_title;
    private String taskLock;
    private String title;
    /**
     * Stored as text, so no range or number format is enforced here; any value passes through
     * setAccuracy unchanged.
     */
    private String accuracy;//准确率

    public String getAccuracy() {
        return accuracy;
    }

    public String getConfigureChildId() {
        return configureChildId;
    }

    public String getConfigureFinish() {
        return configureFinish;
    }

    public String getConfigureId() {
        return configureId;
    }

    public String getConfigureLock() {
        return configureLock;
    }

    public String getConfigureType() {
        return configureType;
    }

    public String getCourseid() {
        return courseid;
    }

    public String getCover() {
        return cover;
    }

    public String getEvaluateStar() {
        return evaluateStar;
    }

    public String getIsShowScore() {
        return isShowScore;
    }

    public String getIsShowTask() {
        return isShowTask;
    }

    public String getIs_pay() {
        return is_pay;
    }

    public String getModuleid() {
        return moduleid;
    }

    public String getNote() {
        return note;
    }

    public String getNoteLock() {
        return noteLock;
    }

    public String getSub_title() {
        return sub_title;
    }

    public int getTaskFinish() {
        return taskFinish;
    }

    public String getTaskLock() {
        return taskLock;
    }

    public String getTitle() {
        return title;
    }

    public void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
    }

    public void setConfigureChildId(String configureChildId) {
        this.configureChildId = configureChildId;
    }

    public void setConfigureFinish(String configureFinish) {
        this.configureFinish = configureFinish;
    }

    public void setConfigureId(String configureId) {
        this.configureId = configureId;
    }

    public void setConfigureLock(String configureLock) {
        this.configureLock = configureLock;
    }

    public void setConfigureType(String configureType) {
        this.configureType = configureType;
    }

    public void setCourseid(String courseid) {
        this.courseid = courseid;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setEvaluateStar(String evaluateStar) {
        this.evaluateStar = evaluateStar;
    }

    public void setIsShowScore(String isShowScore) {
        this.isShowScore = isShowScore;
    }

    public void setIsShowTask(String isShowTask) {
        this.isShowTask = isShowTask;
    }

    public void setIs_pay(String is_pay) {
        this.is_pay = is_pay;
    }

    public void setModuleid(String moduleid) {
        this.moduleid = moduleid;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setNoteLock(String noteLock) {
        this.noteLock = noteLock;
    }

    public void setSub_title(String sub_title) {
        this.sub_title = sub_title;
    }

    public void setTaskFinish(int taskFinish) {
        this.taskFinish = taskFinish;
    }

    public void setTaskLock(String taskLock) {
        this.taskLock = taskLock;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
