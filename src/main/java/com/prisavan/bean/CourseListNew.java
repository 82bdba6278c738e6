/*
 * Response holder for a course listing: top-level fields give an id, short title and subject name
 * plus an errcode and errmsg, and courseList carries one MyCourseListNew per course. The outer
 * getters and setters pass the list reference straight through, so a caller that mutates the
 * returned list changes this object's state. Each nested entry is a plain set of String properties
 * with no parsing, so prices, flags and validity stay as text.
 */
package com.prisavan.bean;

import java.util.List;

public class CourseListNew {
    /**
     * Null until setCourseList is called, so code iterating it has to handle null as well as an
     * empty list.
     */
    private List<MyCourseListNew> courseList; //课程信息集合
    private String id;    // 课程id
    private String shortTitle; // 课程短标题
    private String examTitle;    // 科目名称
    /**
     * A primitive int, so an instance whose errcode was never set reads 0, which cannot be told
     * apart from a stored 0.
     */
    private int errcode;      // 错误码
    private String errmsg; // 错误信息
        //课程数据
    public class MyCourseListNew {
        private String courseType; //课程类型
        /**
         * Both costPrice and price are text, so comparing them to show a discount needs both
         * parsed, and either may be null.
         */
        private String costPrice;   //原价
        private String courseName; //课程名称
        private String title; //课程标题
        private String commodityId; //商品id
        private String validay; //课程有效期
        private String shortTitle; //课程短标题
        private String price; //购买价格
        private String isVip; //是否为VIP专属课程
        private String isBuyVipCourse; //vip可否购买某课程
        /**
         * cover and coverUrl are independent fields; setting one leaves the other untouched, so
         * each must be set on its own.
         */
        private String cover; //图片id
        private String coverUrl; //图片地址
        private String subTitle; //副标题
        private String agreestate; //合同签署状态
        private String id;     // 课程id
        /**
         * Status kept as an uninterpreted String; this class defines no allowed values, so any
         * mapping to meaning lives with the caller.
         */
        private String zyState; //课程状态

        public String getAgreestate() {
            return agreestate;
        }

        public String getCommodityId() {
            return commodityId;
        }

        public String getCostPrice() {
            return costPrice;
        }

        public String getCourseName() {
            return courseName;
        }

        public String getCourseType() {
            return courseType;
        }

        public String getCover() {
            return cover;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public String getId() {
            return id;
        }

        public String getIsBuyVipCourse() {
            return isBuyVipCourse;
        }

        public String getIsVip() {
            return isVip;
        }

        public String getPrice() {
            return price;
        }

        public String getShortTitle() {
            return shortTitle;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public String getTitle() {
            return title;
        }

        public String getValiday() {
            return validay;
        }

        public String getZyState() {
            return zyState;
        }

        public void setAgreestate(String agreestate) {
            this.agreestate = agreestate;
        }

        public void setCommodityId(String commodityId) {
            this.commodityId = commodityId;
        }

        public void setCostPrice(String costPrice) {
            this.costPrice = costPrice;
        }

        public void setCourseName(String courseName) {
            this.courseName = courseName;
        }

        public void setCourseType(String courseType) {
            this.courseType = courseType;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public void setCoverUrl(String coverUrl) {
            this.coverUrl = coverUrl;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setIsBuyVipCourse(String isBuyVipCourse) {
            this.isBuyVipCourse = isBuyVipCourse;
        }

        public void setIsVip(String isVip) {
            this.isVip = isVip;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setShortTitle(String shortTitle) {
            this.shortTitle = shortTitle;
        }

        public void setSubTitle(String subTitle) {
            this.subTitle = subTitle;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setValiday(String validay) {
            this.validay = validay;
        }

        public void setZyState(String zyState) {
            this.zyState = zyState;
        }
    }

    public List<MyCourseListNew> getCourseList() {
        return courseList;
    }

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public String getExamTitle() {
        return examTitle;
    }

    public String getId() {
        return id;
    }

    public String getShortTitle() {
        return shortTitle;
    }

    /**
     * Stores the given list reference as is, so later changes to the caller's list show through
     * getCourseList.
     */
    public void setCourseList(List<MyCourseListNew> courseList) {
        this.courseList = courseList;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setExamTitle(String examTitle) {
        this.examTitle = examTitle;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setShortTitle(String shortTitle) {
        this.shortTitle = shortTitle;
    }


}
