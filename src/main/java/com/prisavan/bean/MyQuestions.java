/*
 * Holds one page of question records together with a result code, a message and several counters,
 * all kept exactly as received. The counters are Strings, so a caller must parse them before any
 * arithmetic and deal with null or non-numeric text itself. Each record is a static nested
 * ListBean with plain getters and setters. Nothing here checks the counters against the size of
 * the list.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable so the page and its records can pass through Java serialization. That requires the
 * list set on it to be a serializable List implementation.
 */
public class MyQuestions implements Serializable{

    /**
     * Like completecount, ongoingcount, pagecount and recordcount, this is a String and not a
     * number. Each stays null until set, and no conversion or check is done here.
     */
    private String addcount;
    private String completecount;
    /**
     * Reads as 0 when never set, because int fields default to zero.
     */
    private int errcode;
    private String errmsg;
    /**
     * Null until setList is called. getList returns this same object, so changes made through it
     * reach the bean.
     */
    private java.util.List<ListBean> list;
    private String ongoingcount;
    private String pagecount;
    private String recordcount;

    public String getAddcount() {
        return addcount;
    }

    public String getCompletecount() {
        return completecount;
    }

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public java.util.List<ListBean> getList() {
        return list;
    }

    public String getOngoingcount() {
        return ongoingcount;
    }

    public String getPagecount() {
        return pagecount;
    }

    public String getRecordcount() {
        return recordcount;
    }

    public void setAddcount(String addcount) {
        this.addcount = addcount;
    }

    public void setCompletecount(String completecount) {
        this.completecount = completecount;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setList(java.util.List<ListBean> list) {
        this.list = list;
    }

    public void setOngoingcount(String ongoingcount) {
        this.ongoingcount = ongoingcount;
    }

    public void setPagecount(String pagecount) {
        this.pagecount = pagecount;
    }

    public void setRecordcount(String recordcount) {
        this.recordcount = recordcount;
    }

    /**
     * Static nested, so a record can be created without an enclosing MyQuestions and holds no
     * reference to one. Serializing a record therefore writes only its own fields.
     */
    public static class ListBean implements Serializable {

        private String addtime;
        private String categoryid;
        private String courseName;
        private String courseid;
        private String isDefault;
        /**
         * A String rather than a boolean, so any yes/no test is left to the caller. The accessor
         * is named getIsRead, which makes the JavaBeans property name isRead.
         */
        private String isRead;
        private String masterName;
        private String masterid;
        private String orderid;
        /**
         * Underscored names are kept as they stand in the field, getter and setter, so the bean
         * property name is problem_description. problem_title and reply_content follow the same
         * pattern.
         */
        private String problem_description;
        private String problem_title;
        private String reply_content;
        private String replytime;
        private String state;
        private String userid;
        private String workername;

        public String getAddtime() {
            return addtime;
        }

        public String getCategoryid() {
            return categoryid;
        }

        public String getCourseName() {
            return courseName;
        }

        public String getCourseid() {
            return courseid;
        }

        public String getIsDefault() {
            return isDefault;
        }

        public String getIsRead() {
            return isRead;
        }

        public String getMasterName() {
            return masterName;
        }

        public String getMasterid() {
            return masterid;
        }

        public String getOrderid() {
            return orderid;
        }

        public String getProblem_description() {
            return problem_description;
        }

        public String getProblem_title() {
            return problem_title;
        }

        public String getReply_content() {
            return reply_content;
        }

        public String getReplytime() {
            return replytime;
        }

        public String getState() {
            return state;
        }

        public String getUserid() {
            return userid;
        }

        public String getWorkername() {
            return workername;
        }

        public void setAddtime(String addtime) {
            this.addtime = addtime;
        }

        public void setCategoryid(String categoryid) {
            this.categoryid = categoryid;
        }

        public void setCourseName(String courseName) {
            this.courseName = courseName;
        }

        public void setCourseid(String courseid) {
            this.courseid = courseid;
        }

        public void setIsDefault(String isDefault) {
            this.isDefault = isDefault;
        }

        public void setIsRead(String isRead) {
            this.isRead = isRead;
        }

        public void setMasterName(String masterName) {
            this.masterName = masterName;
        }

        public void setMasterid(String masterid) {
            this.masterid = masterid;
        }

        public void setOrderid(String orderid) {
            this.orderid = orderid;
        }

        public void setProblem_description(String problem_description) {
            this.problem_description = problem_description;
        }

        public void setProblem_title(String problem_title) {
            this.problem_title = problem_title;
        }

        public void setReply_content(String reply_content) {
            this.reply_content = reply_content;
        }

        public void setReplytime(String replytime) {
            this.replytime = replytime;
        }

        public void setState(String state) {
            this.state = state;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public void setWorkername(String workername) {
            this.workername = workername;
        }
    }
}
