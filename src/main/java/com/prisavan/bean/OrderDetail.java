/*
 * Holds the detail of one order as text fields plus a list of CourselistBean entries, both classes
 * implementing Serializable so a filled detail can be passed through Java serialization. Accessors
 * only store and return values; nothing here computes prices or times from one another. The outer
 * object carries an int errcode and a String errmsg beside the order data. CourselistBean is a
 * static nested class, so it can be created without an OrderDetail instance, and its three isEmpty
 * helpers let callers check which of its title fields holds text.
 */
package com.prisavan.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 订单详情
 */
public class OrderDetail implements Serializable {

    /**
     * 错误码
     */
    private int errcode;
    /**
     * 错误信息
     */
    private String errmsg;

    /**
     * 订单号
     */
    private String orderguid;
    /**
     * 订单id
     */
    private String orderid;
    /**
     * 课程封面
     */
    private String cover;
    /**
     * 订单创建时间
     */
    private String orderdate;
    /**
     * 实际支付金额
     */
    private String amountdue;
    /**
     * 订单状态 0：未完成；1：已完成；2：已关闭
     */
    private String state;
    /**
     * 订单完成时间
     */
    private String finishtime;
    /**
     * 订单类型
     */
    private String ordertype;
    /**
     * 课程数组
     */
    private List<CourselistBean> courselist = new ArrayList<>();
    /**
     * 是否已删除
     */
    private String delState;
    /**
     * 删除时间
     */
    private String delDate;
    /**
     * 使用金币金额
     */
    private String bkgold;
    /**
     * 优惠金额
     */
    private String couponprice;
    /**
     * 支付金额
     */
    private String costprice;
    /**
     * 应付金额
     */
    private String totalprice;
    /**
     * 实际付款
     */
    private String realprice;
    /**
     * Payment method and the re-payment flag below are free text; no codes are checked in this
     * class.
     */
    private String payWay;              // 支付方式
    private String payWayRest;          // 是否再次支付
    /**
     * Kept beside orderdate, which is also described as the creation time; neither setter fills
     * the other, so a reader must know which one was populated.
     */
    private String createtime;          // 订单创建时间
    /**
     * Stored as text and never updated here: a countdown built on it must parse it and track
     * elapsed time itself, since this value stays what was last set.
     */
    private String restPayTime;         // 订单剩余支付时间
    /**
     * title and subTitle belong to the order itself, apart from the per-course coursename and
     * commodity_title inside courselist.
     */
    private String title;               // 标题
    private String subTitle;            // 副标题

    /**
     * 优题库
     */
    private String ytkOrderType;
    /**
     * No status codes are declared in this class for zyState, zyDingjin or zyRest; they are passed
     * through as text.
     */
    private String zyState;
    private String zyDingjin;
    private String zyRest;
    /**
     * Sits beside finishtime with a similar meaning; the two are independent fields, so they may
     * differ or one may be null.
     */
    private String completeTime;        // 完成时间
    private String zyActivityId;        // 活动id

    /**
     * A single string separate from courselist; nothing in this class parses it into
     * CourselistBean entries or keeps the two in step.
     */
    private String orderCourseDetail; //课程详情

    public String getOrderCourseDetail() {
        return orderCourseDetail;
    }

    public void setOrderCourseDetail(String orderCourseDetail) {
        this.orderCourseDetail = orderCourseDetail;
    }

    public String getZyActivityId() {
        return zyActivityId;
    }

    public void setZyActivityId(String zyActivityId) {
        this.zyActivityId = zyActivityId;
    }

    public String getCompleteTime() {
        return completeTime;
    }

    public void setCompleteTime(String completeTime) {
        this.completeTime = completeTime;
    }

    public String getYtkOrderType() {
        return ytkOrderType;
    }

    public void setYtkOrderType(String ytkOrderType) {
        this.ytkOrderType = ytkOrderType;
    }

    public String getZyState() {
        return zyState;
    }

    public void setZyState(String zyState) {
        this.zyState = zyState;
    }

    public String getZyDingjin() {
        return zyDingjin;
    }

    public void setZyDingjin(String zyDingjin) {
        this.zyDingjin = zyDingjin;
    }

    public String getZyRest() {
        return zyRest;
    }

    public void setZyRest(String zyRest) {
        this.zyRest = zyRest;
    }

    public String getPayWayRest() {
        return payWayRest;
    }

    public void setPayWayRest(String payWayRest) {
        this.payWayRest = payWayRest;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRestPayTime() {
        return restPayTime;
    }

    public void setRestPayTime(String restPayTime) {
        this.restPayTime = restPayTime;
    }

    public String getPayWay() {
        return payWay;
    }

    public void setPayWay(String payWay) {
        this.payWay = payWay;
    }

    public String getFinishtime() {
        return finishtime;
    }

    public void setFinishtime(String finishtime) {
        this.finishtime = finishtime;
    }

    public String getCostprice() {
        return costprice;
    }

    public void setCostprice(String costprice) {
        this.costprice = costprice;
    }

    public String getTotalprice() {
        return totalprice;
    }

    public void setTotalprice(String totalprice) {
        this.totalprice = totalprice;
    }

    public String getRealprice() {
        return realprice;
    }

    public void setRealprice(String realprice) {
        this.realprice = realprice;
    }

    public String getBkgold() {
        return bkgold;
    }

    public void setBkgold(String bkgold) {
        this.bkgold = bkgold;
    }

    public String getCouponprice() {
        return couponprice;
    }

    public void setCouponprice(String couponprice) {
        this.couponprice = couponprice;
    }

    /**
     * errcode is a primitive int, so it reads 0 when never set; 0 therefore cannot be told apart
     * from a missing value.
     */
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


    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getOrderguid() {
        return orderguid;
    }

    public void setOrderguid(String orderguid) {
        this.orderguid = orderguid;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getOrderdate() {
        return orderdate;
    }

    public void setOrderdate(String orderdate) {
        this.orderdate = orderdate;
    }

    /**
     * amountdue, costprice, totalprice and realprice are separate strings; no getter sums coupon
     * or gold amounts to produce another, so each must arrive already filled.
     */
    public String getAmountdue() {
        return amountdue;
    }

    public void setAmountdue(String amountdue) {
        this.amountdue = amountdue;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getOrdertype() {
        return ordertype;
    }

    public void setOrdertype(String ordertype) {
        this.ordertype = ordertype;
    }

    /**
     * Returns the live list, not a copy, so adding or removing through it changes this order; it
     * starts as an empty ArrayList and stays non-null unless setCourselist passes null.
     */
    public List<CourselistBean> getCourselist() {
        return courselist;
    }

    /**
     * Stores the reference it is given; later changes to that list by the caller show here, and
     * null replaces the empty default so getCourselist then returns null.
     */
    public void setCourselist(List<CourselistBean> courselist) {
        this.courselist = courselist;
    }

    public String getDelState() {
        return delState;
    }

    public void setDelState(String delState) {
        this.delState = delState;
    }

    public String getDelDate() {
        return delDate;
    }

    public void setDelDate(String delDate) {
        this.delDate = delDate;
    }

    /**
     * 订单内的课程
     */
    public static class CourselistBean implements Serializable {

        /**
         * 类型(0:课程、1:levels)
         */
        private String type;
        private String ctname;
        /**
         * 课程id
         */
        private String courseid;
        /**
         * 课程名称
         */
        private String coursename;
        /**
         * 类型(0:科二、1:科三)
         */
        private String coursetype;
        /**
         * 类型为0时:返回课程有效期
         */
        private String validTime;
        /**
         * 原价
         */
        private String price;
        /**
         * 学习状态(0未学习 1学习中 2已学完)
         */
        private String studytime;
        /**
         * 商品标题
         */
        private String commodity_title;
        /**
         * 商品封面图
         */
        private String commodity_cover;
        /**
         * 商品有效时间(天)
         */
        private String commodity_validday;
        /**
         * 会员体系标题
         */
        private String memberSystemTitle;
        /**
         * 会员体系有效期(天)
         */
        private String memberSystemValidity;
        /**
         * 会员体系封面
         */
        private String memberSystemCover;
        /**
         * 会员体系的商品金额
         */
        private String memberSystemPrice;

        public String getCtname() {
            return ctname;
        }

        public void setCtname(String ctname) {
            this.ctname = ctname;
        }

        /**
         * Returns the code as text; validTime is described as filled for type "0", so test type
         * with equals("0") before relying on it.
         */
        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getCourseid() {
            return courseid;
        }

        public void setCourseid(String courseid) {
            this.courseid = courseid;
        }

        public String getCoursename() {
            return coursename;
        }

        public void setCoursename(String coursename) {
            this.coursename = coursename;
        }

        public String getCoursetype() {
            return coursetype;
        }

        public void setCoursetype(String coursetype) {
            this.coursetype = coursetype;
        }

        public String getValidTime() {
            return validTime;
        }

        public void setValidTime(String validTime) {
            this.validTime = validTime;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getStudytime() {
            return studytime;
        }

        public void setStudytime(String studytime) {
            this.studytime = studytime;
        }

        public String getCommodity_title() {
            return commodity_title;
        }

        public void setCommodity_title(String commodity_title) {
            this.commodity_title = commodity_title;
        }

        public String getCommodity_cover() {
            return commodity_cover;
        }

        public void setCommodity_cover(String commodity_cover) {
            this.commodity_cover = commodity_cover;
        }

        /**
         * Day counts such as commodity_validday and memberSystemValidity are strings; parse before
         * adding them to a date, guarding null and empty values.
         */
        public String getCommodity_validday() {
            return commodity_validday;
        }

        public void setCommodity_validday(String commodity_validday) {
            this.commodity_validday = commodity_validday;
        }

        public String getMemberSystemTitle() {
            return memberSystemTitle;
        }

        public void setMemberSystemTitle(String memberSystemTitle) {
            this.memberSystemTitle = memberSystemTitle;
        }

        public String getMemberSystemValidity() {
            return memberSystemValidity;
        }

        public void setMemberSystemValidity(String memberSystemValidity) {
            this.memberSystemValidity = memberSystemValidity;
        }

        public String getMemberSystemCover() {
            return memberSystemCover;
        }

        public void setMemberSystemCover(String memberSystemCover) {
            this.memberSystemCover = memberSystemCover;
        }

        public String getMemberSystemPrice() {
            return memberSystemPrice;
        }

        public void setMemberSystemPrice(String memberSystemPrice) {
            this.memberSystemPrice = memberSystemPrice;
        }

        /**
         * TextUtils.isEmpty is true for null or a zero-length string only; a name of one space, "
         * ", gives false here, so whitespace counts as present.
         */
        public boolean isEmptyCourseName() {
            return TextUtils.isEmpty(getCoursename());
        }

        /**
         * Same null-or-length-zero test on commodity_title; the three helpers are independent, so
         * a course can report more than one title as present and callers pick the order of
         * preference.
         */
        public boolean isEmptyCommodityTitle() {
            return TextUtils.isEmpty(getCommodity_title());
        }

        /**
         * Applies the same test to memberSystemTitle; an empty string set through
         * setMemberSystemTitle("") reports true just as null does.
         */
        public boolean isEmptyMemberSystemTitle() {
            return TextUtils.isEmpty(getMemberSystemTitle());
        }
    }
}
