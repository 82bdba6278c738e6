/*
 * Holds one selected exam category and its courses, with getters that can swap in values from the
 * app's stored selection. When App.networkRetry equals 5, getCategoryId, getExamTitle and the
 * CourseListBean getters getId, getTitle and getShortTitle read App.loadSelectedCategory() instead
 * of their own fields. They fall back to their own fields when the needed part of that selection
 * is null. In every other state they return the stored fields. The boolean-argument getters on
 * CourseListBean return the raw fields, and the selection's current course is read through them,
 * so the override never calls itself. getCourseIds builds its text from the same overridable ids.
 */
package com.prisavan.bean;

import android.text.TextUtils;

import com.prisavan.App;

import java.io.Serializable;
import java.util.List;

import app.util.EmptyUtils;

/**
 * 课程
 */
public class HomeSelectCourse implements Serializable {


    private int categoryId;

    private int categoryStudyType;
    private String examTitle;
    private String examShortTitle;
    private List<CourseListBean> courseList;
    private List<MainBarList> appTabbarList;
    private int isShowUnit;
    private String shortTitle;
    /**
     * Starts at 0 and keeps that value when nothing sets a template.
     */
    private int templateId = 0;

    public int getCategoryId() {
        // Any value other than 5 returns the stored field unchanged.
        if (App.networkRetry != 5) {
            return categoryId;
        } else {
            // When a bought category is present, its string id is parsed by Integer.valueOf, so a
            // non-numeric id throws NumberFormatException. A null category or a null id keeps the
            // stored categoryId.
            return App.loadSelectedCategory().buyedCategory == null || App.loadSelectedCategory().buyedCategory.getCategoryId() == null ? categoryId : Integer.valueOf(App.loadSelectedCategory().buyedCategory.getCategoryId());
        }

    }

    /**
     * Joins each course id with commas, e.g. ids "12" and "40" give "12,40". An empty list gives
     * "", and a null courseList throws NullPointerException in the loop.
     */
    public String getCourseIds() {
        StringBuffer stringBuffer = new StringBuffer();
        for (CourseListBean courseListBean : courseList) {
            // Goes through the overridable getId, so when networkRetry is 5 and a current course
            // is stored, every entry yields that course's id, e.g. "7,7" for two entries.
            stringBuffer.append(courseListBean.getId());
            stringBuffer.append(",");
        }
        // Strips only when something was appended, so an empty list never reaches an index below
        // zero.
        if (stringBuffer.length() > 0) {
            stringBuffer.replace(stringBuffer.length() - 1, stringBuffer.length(), "");
        }
        return stringBuffer.toString();
    }

    public String getExamTitle() {
        if (App.networkRetry != 5) {
            return examTitle;
        } else {
            // Unlike getCategoryId, only the bought category's presence is checked here, and its
            // title is returned even if that title is null.
            if (App.loadSelectedCategory().buyedCategory == null) {
                return examTitle;
            }
            return App.loadSelectedCategory().buyedCategory.getTitle();
        }

    }

    /** The exam's title as getExamTitle gives it; the download helpers store it as the category title. */
    public String getTitle() {
        return getExamTitle();
    }

    /**
     * Writes both fields, so getExamShortTitle returns this value whatever examShortTitle held
     * before.
     */
    public void setShortTitle(String shortTitle) {
        this.shortTitle = shortTitle;
        this.examShortTitle = shortTitle;
    }

    public List<MainBarList> getAppTabbarList() {
        return appTabbarList;
    }

    public int getCategoryStudyType() {
        return categoryStudyType;
    }

    public List<CourseListBean> getCourseList() {
        return courseList;
    }

    public String getExamShortTitle() {
        // A null or empty examShortTitle falls back to shortTitle, which may itself be null.
        if (TextUtils.isEmpty(examShortTitle)) {
            return shortTitle;
        } else {
            return examShortTitle;
        }
    }

    public int getIsShowUnit() {
        return isShowUnit;
    }

    public int getTemplateId() {
        return templateId;
    }

    public boolean isEmptyBarList() {
        return EmptyUtils.isEmpty2(appTabbarList);
    }

    public void setAppTabbarList(List<MainBarList> appTabbarList) {
        this.appTabbarList = appTabbarList;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryStudyType(int categoryStudyType) {
        this.categoryStudyType = categoryStudyType;
    }

    public void setCourseList(List<CourseListBean> courseList) {
        this.courseList = courseList;
    }

    public void setExamShortTitle(String examShortTitle) {
        this.examShortTitle = examShortTitle;
    }

    public void setExamTitle(String examTitle) {
        this.examTitle = examTitle;
    }

    public void setIsShowUnit(int isShowUnit) {
        this.isShowUnit = isShowUnit;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    public static class CourseListBean implements Serializable {
        private String shortTitle;
        private String id;
        private String title;
        /**
         * Starts empty rather than null, so callers see "" until setIsSelect runs.
         */
        private String isSelect = "";

        public String getId() {
            if (App.networkRetry != 5) {
                return id;
            } else {
                // currentCourse.getId(true) returns that course's raw id field, so this branch
                // never re-enters the override.
                return App.loadSelectedCategory().currentCourse == null ? id : App.loadSelectedCategory().currentCourse.getId(true);
            }
        }

        /**
         * The argument is ignored: the raw shortTitle is returned without the networkRetry check.
         */
        public String getShortTitle(boolean check) {
            return shortTitle;
        }

        public String getTitle() {
            if (App.networkRetry != 5) {
                return title;
            } else {
                return App.loadSelectedCategory().currentCourse == null ? title : App.loadSelectedCategory().currentCourse.getTitle(true);
            }
        }

        public String getShortTitle() {
            if (App.networkRetry != 5) {
                return shortTitle;
            } else {
                return App.loadSelectedCategory().currentCourse == null ? shortTitle : App.loadSelectedCategory().currentCourse.getShortTitle(true);
            }
        }

        /**
         * true 时直接返回自身的 id
         */
        public String getId(boolean check) {
            if (check) {
                return id;
            } else {
                // false goes through getId, which may substitute the stored current course's id.
                return getId();
            }
        }

        public String getTitle(boolean check) {
            // Never returns null, because a missing title becomes "".
            return title == null ? "" : title;
        }

        public String getIsSelect() {
            return isSelect;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setIsSelect(String isSelect) {
            this.isSelect = isSelect;
        }

        public void setShortTitle(String shortTitle) {
            this.shortTitle = shortTitle;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }


}
