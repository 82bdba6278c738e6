/*
 * Holds one course entry as five String fields with plain getters and setters and no checks. It
 * implements Serializable, and every field is null until its setter is called.
 */
package com.prisavan.bean;

import java.io.Serializable;

public class MyCourse implements Serializable {

    /**
     * isShowUnit is text, not a boolean, so callers test it by string comparison and must allow
     * for null.
     */
    private String isShowUnit;
    private String examTitle;
    private String categoryId;
    private String courseName;
    private String courseId;

    public String getCategoryId() {
        return categoryId;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getExamTitle() {
        return examTitle;
    }

    public String getIsShowUnit() {
        return isShowUnit;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setExamTitle(String examTitle) {
        this.examTitle = examTitle;
    }

    public void setIsShowUnit(String isShowUnit) {
        this.isShowUnit = isShowUnit;
    }
}
