/*
 * Holds one page of the user's course records, with a result code, a message, a page count and a
 * total. pagecount and total are ints here, so an absent value reads as 0, not null. Each record
 * is a static nested MyCourseListBean of mostly String fields with plain getters and setters.
 * Nothing links total or pagecount to the size of myCourseList.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable so the page and its records can pass through Java serialization. That requires the
 * list set on it to be a serializable List implementation.
 */
public class MyVIPCourseData implements Serializable{

    private int errcode;
    private String errmsg;
    /**
     * Null until setMyCourseList is called. The getter hands back this same list object, so
     * changes made through it reach the bean.
     */
    private List<MyCourseListBean> myCourseList;
    /**
     * An int, unlike the String page count in MyQuestions, so callers need no parsing. 0 can mean
     * either unset or an actual zero.
     */
    private int pagecount;
    private int total;

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public List<MyCourseListBean> getMyCourseList() {
        return myCourseList;
    }

    public int getPagecount() {
        return pagecount;
    }

    public int getTotal() {
        return total;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setMyCourseList(List<MyCourseListBean> myCourseList) {
        this.myCourseList = myCourseList;
    }

    public void setPagecount(int pagecount) {
        this.pagecount = pagecount;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Static nested, so records are created without an enclosing MyVIPCourseData and carry no
     * reference to one.
     */
    public static class MyCourseListBean implements Serializable{

        private String agreementid;
        private String agreestate;
        private String buyDate;
        /**
         * With CXState, the field name starts with two capitals. Under the JavaBeans rule,
         * getCXMark then maps to the property name CXMark unchanged, so field-based and
         * getter-based mapping agree on the name.
         */
        private int CXMark;
        private String CXState;
        private String categoryId;
        private String commodityId;
        private String courseid;
        private String coursename;
        private String coursetype;
        private String cover;
        private String curState;
        private String endtimeid;
        private String examStartTime;
        private String id;
        /**
         * This field starts with a capital, but under the JavaBeans rule getLearningTime maps to
         * the property name learningTime. A mapper that reads fields sees LearningTime, while one
         * that reads accessors sees learningTime. Remainder behaves the same way.
         */
        private String LearningTime;
        /**
         * A separate field from the int remaindertime below. The two are neither linked nor
         * converted into each other here, so setting one leaves the other as it was.
         */
        private String Remainder;
        /**
         * An int, so a missing value reads as 0. The String Remainder above is untouched by it.
         */
        private int remaindertime;
        private String shuatitime;
        private String state;
        private String validity;
        private String validityDay;
        private String videotime;

        public String getAgreementid() {
            return agreementid;
        }

        public String getAgreestate() {
            return agreestate;
        }

        public String getBuyDate() {
            return buyDate;
        }

        public int getCXMark() {
            return CXMark;
        }

        public String getCXState() {
            return CXState;
        }

        public String getCategoryId() {
            return categoryId;
        }

        public String getCommodityId() {
            return commodityId;
        }

        public String getCourseid() {
            return courseid;
        }

        public String getCoursename() {
            return coursename;
        }

        public String getCoursetype() {
            return coursetype;
        }

        public String getCover() {
            return cover;
        }

        public String getCurState() {
            return curState;
        }

        public String getEndtimeid() {
            return endtimeid;
        }

        public String getExamStartTime() {
            return examStartTime;
        }

        public String getId() {
            return id;
        }

        public String getLearningTime() {
            return LearningTime;
        }

        public String getRemainder() {
            return Remainder;
        }

        /**
         * Returns 0 when the response carried no value for this field.
         */
        public int getRemaindertime() {
            return remaindertime;
        }

        public String getShuatitime() {
            return shuatitime;
        }

        public String getState() {
            return state;
        }

        public String getValidity() {
            return validity;
        }

        public String getValidityDay() {
            return validityDay;
        }

        public String getVideotime() {
            return videotime;
        }

        public void setAgreementid(String agreementid) {
            this.agreementid = agreementid;
        }

        public void setAgreestate(String agreestate) {
            this.agreestate = agreestate;
        }

        public void setBuyDate(String buyDate) {
            this.buyDate = buyDate;
        }

        public void setCXMark(int CXMark) {
            this.CXMark = CXMark;
        }

        public void setCXState(String CXState) {
            this.CXState = CXState;
        }

        public void setCategoryId(String categoryId) {
            this.categoryId = categoryId;
        }

        public void setCommodityId(String commodityId) {
            this.commodityId = commodityId;
        }

        public void setCourseid(String courseid) {
            this.courseid = courseid;
        }

        public void setCoursename(String coursename) {
            this.coursename = coursename;
        }

        public void setCoursetype(String coursetype) {
            this.coursetype = coursetype;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public void setCurState(String curState) {
            this.curState = curState;
        }

        public void setEndtimeid(String endtimeid) {
            this.endtimeid = endtimeid;
        }

        public void setExamStartTime(String examStartTime) {
            this.examStartTime = examStartTime;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setLearningTime(String LearningTime) {
            this.LearningTime = LearningTime;
        }

        public void setRemainder(String Remainder) {
            this.Remainder = Remainder;
        }

        public void setRemaindertime(int remaindertime) {
            this.remaindertime = remaindertime;
        }

        public void setShuatitime(String shuatitime) {
            this.shuatitime = shuatitime;
        }

        public void setState(String state) {
            this.state = state;
        }

        public void setValidity(String validity) {
            this.validity = validity;
        }

        public void setValidityDay(String validityDay) {
            this.validityDay = validityDay;
        }

        public void setVideotime(String videotime) {
            this.videotime = videotime;
        }
    }
}
