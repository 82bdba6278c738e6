/*
 * Carries a response made of a status pair, errcode and errmsg, three int counters named queNum,
 * count and totalPage, an int isTodaySignIn, and a list of ListBean rows. Each member is a plain
 * field with a getter and setter, with no checks, defaults or derived values, so whatever a caller
 * sets is returned unchanged. ListBean is a static nested class, so rows can be built on their own
 * without an outer StudyMyCourseData, unlike TeacherDetailsData.ListBean. Neither class implements
 * Serializable.
 */
package com.prisavan.bean;

import java.util.List;

public class StudyMyCourseData {

    /**
     * The int fields default to 0 when never set, so a 0 from getQueNum, getCount or getTotalPage
     * cannot be told apart from a value that was never supplied.
     */
    private int queNum;
    private int count;
    /**
     * totalPage is stored, not computed; nothing here ties it to count or to the size of list, so
     * the three may disagree.
     */
    private int totalPage;
    /**
     * errcode is an int here, while TeacherDetailsData, TeacherEvaluationData and TestBaseData
     * keep errcode as a String.
     */
    private int errcode;
    private String errmsg;
    /**
     * Stays null until setList runs; getList returns the very List object that was set, so changes
     * made through either reference are seen by both.
     */
    private List<ListBean> list;
    /**
     * An int rather than a boolean, so any int value is accepted and none is range-checked.
     */
    private int isTodaySignIn;

    public int getQueNum() {
        return queNum;
    }

    public void setQueNum(int queNum) {
        this.queNum = queNum;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public int getIsTodaySignIn() {
        return isTodaySignIn;
    }

    public void setIsTodaySignIn(int isTodaySignIn) {
        this.isTodaySignIn = isTodaySignIn;
    }

    /**
     * Rows mix String and numeric fields; flag-like fields such as isVip, isBuy, freeze and isUnit
     * are Strings, so they read as null, not false, when never set.
     */
    public static class ListBean {

        private String accuracy;
        private String agreementId;
        private String buyDate;
        /**
         * CXState starts with capital letters; its accessors are getCXState and setCXState, and
         * the setter's parameter shares the field's name, which is why it assigns through this.
         */
        private String CXState;
        /**
         * categoryId is an int here but a String in Syllabus, so copying it between the two needs
         * a conversion.
         */
        private int categoryId;
        private int categoryStudyType;
        private String categoryTitle;
        private String commodityId;
        private String courseId;
        private String title;
        private String validity;
        private int type;
        private String agreeState;
        /**
         * liveTimeLength and vodTimeLength are the only long fields, so large values fit without
         * int overflow; no unit is fixed by this class.
         */
        private long liveTimeLength;
        /**
         * validay and validity are separate fields with separate accessors; setting one leaves the
         * other unchanged.
         */
        private String validay;
        private String showType;
        private String isUnit;
        private String isVip;
        /**
         * isTop is an int, while most other flag-like fields in this row are Strings, and it
         * defaults to 0 when never set.
         */
        private int isTop;
        private String courseName;
        private String courseState;
        private String endTime;
        private String moduleId;
        private String freeze;
        private String isBuy;
        private long vodTimeLength;
        private String teachType;
        /**
         * id is stored separately from courseId, commodityId, moduleId and agreementId; no
         * accessor fills one from another.
         */
        private String id;
        private String depositValidity;
        /**
         * shuatiCount is kept as a String, so it holds text, not a number, and no accessor parses
         * it.
         */
        private String shuatiCount;
        /**
         * zyState is an int that defaults to 0, while zyTrainingId and zyTrainingTitle are Strings
         * that default to null.
         */
        private int zyState;
        private String zyTrainingId;
        private String zyTrainingTitle;
        private String orderGuid;
        /**
         * curState is declared last but its accessors come first; member order has no effect on
         * behaviour.
         */
        private String curState;

        public String getCurState() {
            return curState;
        }

        public void setCurState(String curState) {
            this.curState = curState;
        }

        public String getCategoryTitle() {
            return categoryTitle;
        }

        public void setCategoryTitle(String categoryTitle) {
            this.categoryTitle = categoryTitle;
        }

        public int getCategoryStudyType() {
            return categoryStudyType;
        }

        public void setCategoryStudyType(int categoryStudyType) {
            this.categoryStudyType = categoryStudyType;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getIsTop() {
            return isTop;
        }

        public void setIsTop(int isTop) {
            this.isTop = isTop;
        }

        public String getDepositValidity() {
            return depositValidity;
        }

        public void setDepositValidity(String depositValidity) {
            this.depositValidity = depositValidity;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getAccuracy() {
            return accuracy;
        }

        public void setAccuracy(String accuracy) {
            this.accuracy = accuracy;
        }

        public String getAgreementId() {
            return agreementId;
        }

        public void setAgreementId(String agreementId) {
            this.agreementId = agreementId;
        }

        public String getBuyDate() {
            return buyDate;
        }

        public void setBuyDate(String buyDate) {
            this.buyDate = buyDate;
        }

        public String getCXState() {
            return CXState;
        }

        public void setCXState(String CXState) {
            this.CXState = CXState;
        }

        public int getCategoryId() {
            return categoryId;
        }

        public void setCategoryId(int categoryId) {
            this.categoryId = categoryId;
        }

        public String getCommodityId() {
            return commodityId;
        }

        public void setCommodityId(String commodityId) {
            this.commodityId = commodityId;
        }

        public String getCourseId() {
            return courseId;
        }

        public void setCourseId(String courseId) {
            this.courseId = courseId;
        }

        public String getValidity() {
            return validity;
        }

        public void setValidity(String validity) {
            this.validity = validity;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getAgreeState() {
            return agreeState;
        }

        public void setAgreeState(String agreeState) {
            this.agreeState = agreeState;
        }

        public long getLiveTimeLength() {
            return liveTimeLength;
        }

        public void setLiveTimeLength(long liveTimeLength) {
            this.liveTimeLength = liveTimeLength;
        }

        public String getValiday() {
            return validay;
        }

        public void setValiday(String validay) {
            this.validay = validay;
        }

        public String getShowType() {
            return showType;
        }

        public void setShowType(String showType) {
            this.showType = showType;
        }

        public String getIsUnit() {
            return isUnit;
        }

        public void setIsUnit(String isUnit) {
            this.isUnit = isUnit;
        }

        public String getIsVip() {
            return isVip;
        }

        public void setIsVip(String isVip) {
            this.isVip = isVip;
        }

        public String getCourseName() {
            return courseName;
        }

        public void setCourseName(String courseName) {
            this.courseName = courseName;
        }

        public String getCourseState() {
            return courseState;
        }

        public void setCourseState(String courseState) {
            this.courseState = courseState;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public String getModuleId() {
            return moduleId;
        }

        public void setModuleId(String moduleId) {
            this.moduleId = moduleId;
        }

        public String getFreeze() {
            return freeze;
        }

        public void setFreeze(String freeze) {
            this.freeze = freeze;
        }

        public String getIsBuy() {
            return isBuy;
        }

        public void setIsBuy(String isBuy) {
            this.isBuy = isBuy;
        }

        public long getVodTimeLength() {
            return vodTimeLength;
        }

        public void setVodTimeLength(long vodTimeLength) {
            this.vodTimeLength = vodTimeLength;
        }

        public String getTeachType() {
            return teachType;
        }

        public void setTeachType(String teachType) {
            this.teachType = teachType;
        }

        public String getShuatiCount() {
            return shuatiCount;
        }

        public void setShuatiCount(String shuatiCount) {
            this.shuatiCount = shuatiCount;
        }

        public int getZyState() {
            return zyState;
        }

        public void setZyState(int zyState) {
            this.zyState = zyState;
        }

        public String getZyTrainingId() {
            return zyTrainingId;
        }

        public void setZyTrainingId(String zyTrainingId) {
            this.zyTrainingId = zyTrainingId;
        }

        public String getZyTrainingTitle() {
            return zyTrainingTitle;
        }

        public void setZyTrainingTitle(String zyTrainingTitle) {
            this.zyTrainingTitle = zyTrainingTitle;
        }

        public String getOrderGuid() {
            return orderGuid;
        }

        public void setOrderGuid(String orderGuid) {
            this.orderGuid = orderGuid;
        }
    }
}
