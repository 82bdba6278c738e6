/*
 * Holds a paged list result: string page and record counts, an int error code with its message,
 * and a list of ListBean entries. Both the outer class and ListBean are Serializable, so an
 * instance and its list can go through Java serialization, provided the List implementation is
 * serializable too.
 */
package com.prisavan.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class PoseExam implements Serializable {

    /**
     * recordcount and pagecount are Strings, so any numeric use needs a parse first.
     */
    private String recordcount;
    private String pagecount;
    private int errcode;
    private String errmsg;
    /**
     * Null until setList runs; getList returns this same reference, so changes made to it show
     * through.
     */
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

    public String getPagecount() {
        return pagecount;
    }

    public String getRecordcount() {
        return recordcount;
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

    public void setPagecount(String pagecount) {
        this.pagecount = pagecount;
    }

    public void setRecordcount(String recordcount) {
        this.recordcount = recordcount;
    }

    /**
     * Serializable, so a PoseExam with a non-null list can be Java-serialized.
     */
    public static class ListBean implements Serializable {

        private String courseIcon;
        private String courseid;
        private String courseName;
        private String isreadnum;
        private String replycontent;
        private String replytime;

        /**
         * Replaces a null or empty courseid with "" and stores it, so this getter never returns
         * null; for example, a null becomes "" both in the return value and in the field, and
         * later reads see the stored "".
         */
        public String getCourseid() {
            if (TextUtils.isEmpty(courseid)){
                courseid = "";
            }
            return courseid;
        }

        public String getCourseIcon() {
            return courseIcon;
        }

        public String getCourseName() {
            return courseName;
        }

        public String getIsreadnum() {
            return isreadnum;
        }

        public String getReplycontent() {
            return replycontent;
        }

        public String getReplytime() {
            return replytime;
        }

        public void setCourseIcon(String courseIcon) {
            this.courseIcon = courseIcon;
        }

        public void setCourseid(String courseid) {
            this.courseid = courseid;
        }

        public void setCourseName(String courseName) {
            this.courseName = courseName;
        }

        public void setIsreadnum(String isreadnum) {
            this.isreadnum = isreadnum;
        }

        public void setReplycontent(String replycontent) {
            this.replycontent = replycontent;
        }

        public void setReplytime(String replytime) {
            this.replytime = replytime;
        }
    }
}
