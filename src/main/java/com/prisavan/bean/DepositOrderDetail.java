/*
 * Carries the details of one deposit-based order as plain String and int fields, with a getter and
 * a setter for each field and a nested list of purchased items. Both this class and CourselistBean
 * implement Serializable, so a whole order, its courses included, can be written with Java
 * serialization. Nothing here validates or converts values. Prices, times and status codes are
 * kept exactly as given, and callers compare or parse them. The two toString methods build
 * one-line dumps of most fields for logging.
 */
package com.prisavan.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 订单详情
 */
public class DepositOrderDetail implements Serializable {

    /**
     * errcode is the only int field of the order. Every other scalar, including amounts and status
     * flags, is a String and stays null until its setter runs.
     */
    private int errcode;
    private String errmsg;
    private String restPayTime;//截止支付尾款的时间
    /**
     * Because the status is a String, a check must use equals against the text codes, not ==. null
     * or an unlisted code matches none of the three states.
     */
    private String state;//状态（1：生效中0：未支付货款2：申请退款）
    /**
     * Only the exact strings "Y" and "N" carry meaning. Lower case, null or anything else is
     * neither.
     */
    private String zyState;//是否支付尾款（Y：已交齐 N：未交齐）
    private String orderguid;
    private String orderid;
    private String createtime;
    /**
     * The amount fields from here through costprice are decimal text, not numbers. Summing or
     * comparing them needs parsing, and parsing a null or empty value throws.
     */
    private String totalprice;
    private String realprice;
    private String amountdue;
    private String couponprice;
    private String bkgold;
    private String costprice;
    private String cover;
    private String ordertype;
    private String title;
    private String orderCourseDetail;//描述
    private String subTitle;
    private String zyActivityId;
    private String zyDingjin; //已付定金
    private String zyRest;//剩余需要补的尾款
    private String delState;//是否可门店面删除
    private String payWay;//支付定金方式 （1：线上，2：线下）
    private String finishtime;//是否支付尾款时间
    private String payWayRest; //支付尾款方式   （1：线上，2：线下）
    private String orderdate;//选择上课日期
    private String ytkOrderType;//1:题库到点班订单 0：其他定金订单
    private String delDate;//物理删除时间

    public String getDelDate() {
        return delDate;
    }

    public void setDelDate(String delDate) {
        this.delDate = delDate;
    }

    public String getYtkOrderType() {
        return ytkOrderType;
    }

    public void setYtkOrderType(String ytkOrderType) {
        this.ytkOrderType = ytkOrderType;
    }

    public String getOrderdate() {
        return orderdate;
    }

    public void setOrderdate(String orderdate) {
        this.orderdate = orderdate;
    }

    /**
     * Its place among the accessors has no effect. It starts as null like the other Strings.
     */
    private String completeTime;//完成时间

    public String getCompleteTime() {
        return completeTime;
    }

    public void setCompleteTime(String completeTime) {
        this.completeTime = completeTime;
    }

    public String getPayWay() {
        return payWay;
    }

    public void setPayWay(String payWay) {
        this.payWay = payWay;
    }

    public String getPayWayRest() {
        return payWayRest;
    }

    public void setPayWayRest(String payWayRest) {
        this.payWayRest = payWayRest;
    }

    public String getFinishtime() {
        return finishtime;
    }

    public void setFinishtime(String finishtime) {
        this.finishtime = finishtime;
    }

    /**
     * Starts as an empty ArrayList, so getCourselist returns a non-null list on a fresh object.
     * setCourselist can still replace it with null or with a list of any implementation.
     */
    private List<CourselistBean> courselist = new ArrayList<>();

    public String getDelState() {
        return delState;
    }

    public void setDelState(String delState) {
        this.delState = delState;
    }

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

    public String getZyState() {
        return zyState;
    }

    public void setZyState(String zyState) {
        this.zyState = zyState;
    }


    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }


    public String getRestPayTime() {
        return restPayTime;
    }

    public void setRestPayTime(String restPayTime) {
        this.restPayTime = restPayTime;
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

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getOrderguid() {
        return orderguid;
    }

    public void setOrderguid(String orderguid) {
        this.orderguid = orderguid;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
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

    public String getAmountdue() {
        return amountdue;
    }

    public void setAmountdue(String amountdue) {
        this.amountdue = amountdue;
    }

    public String getCouponprice() {
        return couponprice;
    }

    public void setCouponprice(String couponprice) {
        this.couponprice = couponprice;
    }

    public String getBkgold() {
        return bkgold;
    }

    public void setBkgold(String bkgold) {
        this.bkgold = bkgold;
    }

    public String getCostprice() {
        return costprice;
    }

    public void setCostprice(String costprice) {
        this.costprice = costprice;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getOrdertype() {
        return ordertype;
    }

    public void setOrdertype(String ordertype) {
        this.ordertype = ordertype;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing items through the result
     * changes this order.
     */
    public List<CourselistBean> getCourselist() {
        return courselist;
    }

    /**
     * Stores the given reference without copying it. Later changes to the caller's list show up
     * here, and passing null makes getCourselist return null.
     */
    public void setCourselist(List<CourselistBean> courselist) {
        this.courselist = courselist;
    }

    /**
     * Builds a brace-wrapped dump headed OrderDetail. It leaves out payWay, payWayRest,
     * ytkOrderType, delDate and completeTime. courselist is printed through the list's own
     * toString, which calls CourselistBean.toString for each item, and null fields print as null.
     */
    @Override
    public String toString() {
        return "OrderDetail{" +
                "errcode=" + errcode +
                ", errmsg='" + errmsg + '\'' +
                ", state='" + state + '\'' +
                ", orderguid='" + orderguid + '\'' +
                ", orderid='" + orderid + '\'' +
                ", createtime='" + createtime + '\'' +
                ", totalprice='" + totalprice + '\'' +
                ", realprice='" + realprice + '\'' +
                ", amountdue='" + amountdue + '\'' +
                ", couponprice='" + couponprice + '\'' +
                ", bkgold='" + bkgold + '\'' +
                ", costprice='" + costprice + '\'' +
                ", cover='" + cover + '\'' +
                ", ordertype='" + ordertype + '\'' +
                ", title='" + title + '\'' +
                ", orderCourseDetail='" + orderCourseDetail + '\'' +
                ", subTitle='" + subTitle + '\'' +
                ", zyActivityId='" + zyActivityId + '\'' +
                ", zyDingjin='" + zyDingjin + '\'' +
                ", zyRest='" + zyRest + '\'' +
                ", delState='" + delState + '\'' +
                ", restPayTime='" + restPayTime + '\'' +
                ", finishtime='" + finishtime + '\'' +
                ", orderdate='" + orderdate + '\'' +
                ", zyState='" + zyState + '\'' +
                ", courselist=" + courselist +
                '}';
    }

    /**
     * One purchased item of the order. It is static, so it needs no enclosing DepositOrderDetail.
     * It must stay Serializable, because serializing the outer object also serializes every
     * element of courselist, and a non-serializable element would throw NotSerializableException.
     */
    public static class CourselistBean implements Serializable {

        private String courseid;
        private String coursename;
        private String coursetype;
        /**
         * The item price is text, with the same parsing concerns as the order-level amounts.
         */
        private String price;
        private String studytime;
        private String ctname;
        private String validTime;
        private String commodity_title;
        private String commodity_cover;
        private String commodity_validday;
        private String type; //2会员 0题库  1协议班
        private String isDepositStudy; //1是定金录播课
        /**
         * Nothing in this class ties the memberSystem fields being set to any particular type
         * value. They are read and written independently.
         */
        private String memberSystemValidity; //会员类型
        private String memberSystemTitle; //会员名称
        private String memberSystemPrice; //会员价格
        private String memberSystemCover; //会员cover

        public String getCommodity_cover() {
            return commodity_cover;
        }

        public void setCommodity_cover(String commodity_cover) {
            this.commodity_cover = commodity_cover;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getIsDepositStudy() {
            return isDepositStudy;
        }

        public void setIsDepositStudy(String isDepositStudy) {
            this.isDepositStudy = isDepositStudy;
        }

        /**
         * TextUtils.isEmpty is true for null and for a zero-length string, so a title made only of
         * spaces counts as non-empty. The three isEmpty helpers read through the getters and
         * follow whatever those return.
         */
        public boolean isEmptyCommodityTitle() {
            return TextUtils.isEmpty(getCommodity_title());
        }

        /**
         * Same null-or-zero-length test, applied to coursename.
         */
        public boolean isEmptyCourseName() {
            return TextUtils.isEmpty(getCoursename());
        }

        /**
         * Same test again, applied to memberSystemTitle. For an item where none of the three names
         * is set, all three helpers return true.
         */
        public boolean isEmptyMemberSystemTitle() {
            return TextUtils.isEmpty(getMemberSystemTitle());
        }

        public String getMemberSystemPrice() {
            return memberSystemPrice;
        }

        public void setMemberSystemPrice(String memberSystemPrice) {
            this.memberSystemPrice = memberSystemPrice;
        }

        public String getMemberSystemCover() {
            return memberSystemCover;
        }

        public void setMemberSystemCover(String memberSystemCover) {
            this.memberSystemCover = memberSystemCover;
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

        public String getCommodity_validday() {
            return commodity_validday;
        }

        public void setCommodity_validday(String commodity_validday) {
            this.commodity_validday = commodity_validday;
        }

        public String getCommodity_title() {
            return commodity_title;
        }

        public void setCommodity_title(String commodity_title) {
            this.commodity_title = commodity_title;
        }

        public String getValidTime() {
            return validTime;
        }

        public void setValidTime(String validTime) {
            this.validTime = validTime;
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

        public String getCtname() {
            return ctname;
        }

        public void setCtname(String ctname) {
            this.ctname = ctname;
        }

        /**
         * Prints every field except isDepositStudy, starting with type. This is the text the outer
         * toString shows for each course.
         */
        @Override
        public String toString() {
            return "CourselistBean{" +
                    "type='" + type + '\'' +
                    ", commodity_validday='" + commodity_validday + '\'' +
                    ", validTime='" + validTime + '\'' +
                    ", commodity_title='" + commodity_title + '\'' +
                    ", commodity_cover='" + commodity_cover + '\'' +
                    ", courseid='" + courseid + '\'' +
                    ", coursename='" + coursename + '\'' +
                    ", coursetype='" + coursetype + '\'' +
                    ", price='" + price + '\'' +
                    ", memberSystemValidity='" + memberSystemValidity + '\'' +
                    ", memberSystemTitle='" + memberSystemTitle + '\'' +
                    ", memberSystemPrice='" + memberSystemPrice + '\'' +
                    ", memberSystemCover='" + memberSystemCover + '\'' +
                    ", ctname='" + ctname + '\'' +
                    ", studytime='" + studytime + '\'' +
                    '}';
        }
    }
}
