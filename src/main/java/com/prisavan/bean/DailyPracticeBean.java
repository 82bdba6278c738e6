/*
 * Serializable record of one practice day: a course title, a date string, a paper id and two int
 * counters, each with a plain getter and setter.
 */
package com.prisavan.bean;

import java.io.Serializable;

public class DailyPracticeBean implements Serializable {

    private String courseTitle;
    private String date;
    /**
     * Primitive int defaulting to 0 when unset; the class gives no meaning to other values, so
     * reading it as a flag is up to the caller.
     */
    private int isStudy;
    private String paperid;
    private int studyNum;

    public String getCourseTitle() {
        return courseTitle;
    }

    public String getDate() {
        return date;
    }

    public int getIsStudy() {
        return isStudy;
    }

    public String getPaperid() {
        return paperid;
    }

    public int getStudyNum() {
        return studyNum;
    }

    public void setCourseTitle(String courseTitle) {
        this.courseTitle = courseTitle;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setIsStudy(int isStudy) {
        this.isStudy = isStudy;
    }

    public void setPaperid(String paperid) {
        this.paperid = paperid;
    }

    public void setStudyNum(int studyNum) {
        this.studyNum = studyNum;
    }
}
