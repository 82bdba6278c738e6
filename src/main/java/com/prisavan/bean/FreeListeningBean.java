/*
 * Wraps a title and a list of FreeListening entries, each a set of String fields plus a boolean
 * ischeck that starts false and is changed only through setIscheck. Both classes are Serializable
 * holders with plain accessors and no validation.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class FreeListeningBean implements Serializable {

    /**
     * Declared as ArrayList rather than List, so setList accepts only ArrayList instances.
     */
    private ArrayList<FreeListening> list;
    private String title;

    public ArrayList<FreeListening> getList() {
        return list;
    }

    public String getTitle() {
        return title;
    }

    public void setList(ArrayList<FreeListening> list) {
        this.list = list;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * FreeListening is a non-static inner class, so each entry holds a hidden reference to a
     * FreeListeningBean, is created as outer.new FreeListening(), and Java serialization of an
     * entry also writes that enclosing bean.
     */
    public class FreeListening implements Serializable {

        /**
         * CourseId, Id and Title start with capitals while their setter parameters are lowercase,
         * which is why those setters assign without this.
         */
        private String CourseId;
        private String cover;
        private String Id;
        private String isliveclass;
        private String sort;
        private String teacherName;
        private String Title;
        private String watchedTimes;
        /**
         * ischeck is the one non-String field; it defaults to false and nothing in this file sets
         * it except setIscheck.
         */
        private boolean ischeck=false;
        public String getCourseId() {
            return CourseId;
        }

        public String getCover() {
            return cover;
        }

        public String getId() {
            return Id;
        }

        public String getIsliveclass() {
            return isliveclass;
        }

        public String getSort() {
            return sort;
        }

        public String getTeacherName() {
            return teacherName;
        }

        public String getTitle() {
            return Title;
        }

        public String getWatchedTimes() {
            return watchedTimes;
        }

        public boolean isIscheck() {
            return ischeck;
        }

        public void setCourseId(String courseId) {
            CourseId = courseId;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public void setId(String id) {
            Id = id;
        }

        public void setIscheck(boolean ischeck) {
            this.ischeck = ischeck;
        }

        public void setIsliveclass(String isliveclass) {
            this.isliveclass = isliveclass;
        }

        public void setSort(String sort) {
            this.sort = sort;
        }

        public void setTeacherName(String teacherName) {
            this.teacherName = teacherName;
        }

        public void setTitle(String title) {
            Title = title;
        }

        public void setWatchedTimes(String watchedTimes) {
            this.watchedTimes = watchedTimes;
        }
    }
}
