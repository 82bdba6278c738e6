/*
 * Holds an int category id and a title together with a list of CourseListBean entries, each a
 * title, an id and two int counts; every member only stores and returns values.
 */
package com.prisavan.bean;

import java.util.List;

//我的目标考试

public class InterestExam {

    /**
     * An int, while CourseListBean ids are Strings, so comparing the two kinds of id needs a
     * conversion.
     */
    private int categoryId;
    private String examTitle;
    private List<CourseListBean> courseList;

    public int getCategoryId() {
        return categoryId;
    }

    public String getExamTitle() {
        return examTitle;
    }

    /**
     * Returns the stored list, null if never set; changes made to it are visible through this
     * object.
     */
    public List<CourseListBean> getCourseList() {
        return courseList;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setExamTitle(String examTitle) {
        this.examTitle = examTitle;
    }

    public void setCourseList(List<CourseListBean> courseList) {
        this.courseList = courseList;
    }

    public static class CourseListBean {
        /**
         * title : 课程名称
         * id : 科目id
         * unitNum : 模拟卷数量
         * queNum : 题量
         */

        private String title;
        private String id;
        /**
         * unitNum and queNum default to 0 when not set, so 0 cannot be told apart from a missing
         * value.
         */
        private int unitNum;
        private int queNum;

        public String getTitle() {
            return title;
        }

        public String getId() {
            return id;
        }

        public int getUnitNum() {
            return unitNum;
        }

        public int getQueNum() {
            return queNum;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setUnitNum(int unitNum) {
            this.unitNum = unitNum;
        }

        public void setQueNum(int queNum) {
            this.queNum = queNum;
        }
    }
}
