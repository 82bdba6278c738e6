/*
 * Holds a three-level tree: a FanliCategory with a title, id, icon and a list of ExamListBean, and
 * each exam holding its own list of CourseListBean. FanliCategory adds a local choose flag and
 * CourseListBean adds a title flag, and both start as false.
 */
package com.prisavan.bean;

import java.util.List;

public class FanliCategory {

    private String title;
    private String id;
    private String icon;
    private List<ExamListBean> examList;
    /**
     * The explicit false matches the boolean default. Under JavaBeans naming,
     * isChoose()/setChoose() expose a property named choose.
     */
    private boolean isChoose = false;

    public boolean isChoose() {
        return isChoose;
    }

    public void setChoose(boolean choose) {
        isChoose = choose;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * This is null until set, and the stored list itself is returned.
     */
    public List<ExamListBean> getExamList() {
        return examList;
    }

    public void setExamList(List<ExamListBean> examList) {
        this.examList = examList;
    }

    /**
     * ExamListBean is a static nested class, so exams can be built without a category and hold no
     * reference back to one.
     */
    public static class ExamListBean {

        private String title;
        private String id;
        private String iconurl;
        /**
         * isShowUnit is a String, not a boolean, so callers must compare its text. It is null when
         * it was never set.
         */
        private String isShowUnit;
        private String shorttitle;
        private String industryId;
        private List<CourseListBean> courseList;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getIconurl() {
            return iconurl;
        }

        public void setIconurl(String iconurl) {
            this.iconurl = iconurl;
        }

        public String getIsShowUnit() {
            return isShowUnit;
        }

        public void setIsShowUnit(String isShowUnit) {
            this.isShowUnit = isShowUnit;
        }

        public String getShorttitle() {
            return shorttitle;
        }

        public void setShorttitle(String shorttitle) {
            this.shorttitle = shorttitle;
        }

        public String getIndustryId() {
            return industryId;
        }

        public void setIndustryId(String industryId) {
            this.industryId = industryId;
        }

        public List<CourseListBean> getCourseList() {
            return courseList;
        }

        public void setCourseList(List<CourseListBean> courseList) {
            this.courseList = courseList;
        }

        /**
         * CourseListBean is the innermost level. Like its parents it is static nested, so no
         * enclosing instance is needed.
         */
        public static class CourseListBean {

            private String title;
            private String id;
            private boolean isTitle = false;

            /**
             * The getter is named getIsTitle rather than isTitle, so JavaBeans introspection sees
             * a property called isTitle.
             */
            public boolean getIsTitle() {
                return isTitle;
            }

            public void setIsTitle(boolean isTitle) {
                this.isTitle = isTitle;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }
        }
    }
}
