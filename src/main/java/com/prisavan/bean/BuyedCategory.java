/*
 * Holds an error code, an error message and a list of categories, each with a title, ids and a
 * list of courses. The only logic sits in ListBean. Its getCategoryId turns a missing id into an
 * empty string. Its setHomeCourseList converts HomeSelectCourse course beans into CourseListBean
 * entries and hands that same list to the buyedCategory of App.loadSelectedCategory(). ListBean
 * and CourseListBean are Serializable; the outer wrapper is not.
 */
package com.prisavan.bean;

import android.text.TextUtils;

import com.prisavan.App;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BuyedCategory {
    private int errcode;
    private String errmsg;
    private List<ListBean> list;

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public static class ListBean implements Serializable {
        private String categoryId;
        private String title;
        private List<CourseListBean> courseList;
        private String vipCourseId;

        public String getCategoryId() {
            // TextUtils.isEmpty is true for both null and "". The empty string is written back to
            // the field, so later reads, and any serialization of the bean, see "" instead of
            // null.
            if (TextUtils.isEmpty(categoryId)){
                categoryId="";
            }
            return categoryId;
        }

        /**
         * Null input changes nothing here and does not touch App. Otherwise a new list replaces
         * courseList, dropping any entries set earlier. An empty input yields an empty list, which
         * is still passed on.
         */
        public void setHomeCourseList(List<HomeSelectCourse.CourseListBean> courseListBeans) {
            if (courseListBeans != null) {
                courseList = new ArrayList<>();
                for (int i = 0; i < courseListBeans.size(); i++) {
                    // Only the name and id are copied from each source entry; consumeId,
                    // courseType and state of the new bean stay null.
                    CourseListBean bean = new CourseListBean();
                    bean.setCourseName(courseListBeans.get(i).getTitle(true));
                    bean.setCourseId(courseListBeans.get(i).getId(true));
                    courseList.add(bean);
                }
                // The check and the assignment each call loadSelectedCategory() on their own. The
                // list itself is passed, not a copy, so later edits to it show in both this bean
                // and the stored category.
                if (App.loadSelectedCategory().buyedCategory != null) {
                    App.loadSelectedCategory().buyedCategory.setCourseList(courseList);
                }
            }
        }

        public List<CourseListBean> getCourseList() {
            return courseList;
        }

        public String getTitle() {
            return title;
        }

        public String getVipCourseId() {
            return vipCourseId;
        }

        /**
         * True for null as well as "", so a bean whose vipCourseId was never set counts as empty.
         */
        public boolean isEmptyVipCourseId() {
            return TextUtils.isEmpty(vipCourseId);
        }

        public void setCategoryId(String categoryId) {
            this.categoryId = categoryId;
        }

        public void setCourseList(List<CourseListBean> courseList) {
            this.courseList = courseList;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setVipCourseId(String vipCourseId) {
            this.vipCourseId = vipCourseId;
        }

        /**
         * One course in a bought category. It is Serializable, like the enclosing ListBean, so a
         * ListBean with a non-empty courseList can be serialized too.
         */
        public static class CourseListBean implements Serializable {
            private String consumeId;
            private String courseId;
            private String courseName;
            private String courseType;
            private String state;

            public String getConsumeId() {
                return consumeId;
            }

            public String getCourseId() {
                return courseId;
            }

            public String getCourseName() {
                return courseName;
            }

            public String getCourseType() {
                return courseType;
            }

            public String getState() {
                return state;
            }

            public void setConsumeId(String consumeId) {
                this.consumeId = consumeId;
            }

            public void setCourseId(String courseId) {
                this.courseId = courseId;
            }

            public void setCourseName(String courseName) {
                this.courseName = courseName;
            }

            public void setCourseType(String courseType) {
                this.courseType = courseType;
            }

            public void setState(String state) {
                this.state = state;
            }
        }
    }
}
