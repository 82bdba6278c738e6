/*
 * Describes one entry of a homepage module as plain fields that are mostly set and read one to
 * one. getId is the exception: a non-empty memberSysId takes the place of the id field, so the
 * identifier a caller sees depends on both values.
 */
package com.prisavan.bean;

import java.io.Serializable;

/**
 * 首页精品模块
 */
public class HomeVideoModuleList implements Serializable {

    private String id;


    private String courseId;
    private String courseName;
    private String cover;
    /**
     * grade and salesVolume are ints, so absent values read as 0 rather than null.
     */
    private int grade;
    private String icon;
    private String memberSysId;
    private String module;
    private String moduleType;
    private int salesVolume;
    private String shortTitle;
    private String studyNum;
    private String title;


    /**
     * A null or empty memberSysId returns id; otherwise memberSysId wins. For example, id "15"
     * with memberSysId "m3" gives "m3", and with memberSysId "" it gives "15".
     */
    public String getId() {
        if (getMemberSysId() == null || getMemberSysId().isEmpty())
            return id;
        return getMemberSysId();
    }

    public String getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getCover() {
        return cover;
    }

    public int getGrade() {
        return grade;
    }

    public String getIcon() {
        return icon;
    }

    public String getMemberSysId() {
        return memberSysId;
    }

    public String getModule() {
        return module;
    }

    public String getModuleType() {
        return moduleType;
    }

    public int getSalesVolume() {
        return salesVolume;
    }

    public String getShortTitle() {
        return shortTitle;
    }

    public String getStudyNum() {
        return studyNum;
    }

    public String getTitle() {
        return title;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Sets only the fallback; getId still returns memberSysId when that is non-empty.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setMemberSysId(String memberSysId) {
        this.memberSysId = memberSysId;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setModuleType(String moduleType) {
        this.moduleType = moduleType;
    }

    public void setSalesVolume(int salesVolume) {
        this.salesVolume = salesVolume;
    }

    public void setShortTitle(String shortTitle) {
        this.shortTitle = shortTitle;
    }

    public void setStudyNum(String studyNum) {
        this.studyNum = studyNum;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
