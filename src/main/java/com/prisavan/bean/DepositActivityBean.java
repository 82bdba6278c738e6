/*
 * Describes a deposit offer for a course and the goods it can apply to: errcode and errmsg report
 * the outcome, scalar fields give the commodity, prices, deposit amount, validity, detail texts
 * and a start, end and deadline, and list holds one DepositGoods per item. number and
 * receivedNumber are ints set independently, so nothing here keeps receivedNumber within number.
 * Each DepositGoods carries its own prices and tags plus an isChecked flag stored alongside the
 * item data. Prices stay as text throughout, with no method computing one from another.
 */
package com.prisavan.bean;

import java.util.List;

public class DepositActivityBean {

    private String coursedetail;
    /**
     * Primitive int defaulting to 0 if never set, so 0 is indistinguishable from an absent code.
     */
    private int errcode;
    private String errmsg;
    /**
     * An int here but a String in DepositGoods, so the same purchase flag is compared numerically
     * on the activity and as text on each item.
     */
    private int isBuy; //是否已购买
    /**
     * Also an int, defaulting to 0 when unset, while commodityId and the goods ids are Strings, so
     * they can be compared only after converting one side.
     */
    private int courseid;
    /**
     * teachType, banxing, state, delState and zyOrderState are uninterpreted Strings; this class
     * defines no allowed values for any of them.
     */
    private String teachType;
    private String ishaveagreement;

    private String commodityId;
    private String delState;
    private String banxing;
    /**
     * price, costPrice, favorablePrice, balancePrice and depositAmount are all Strings and no
     * method derives one from another, so any balance or discount shown must be calculated by the
     * caller after parsing each.
     */
    private String price;
    private String costPrice;
    private String state;
    private String favorablePrice;  //优惠价
    private String balancePrice; //补差价
    private String cover; //商品封面
    private String validity;  //保证金有效期
    /**
     * Stored as text with no format check; it and zyOrderState are set separately, so one can be
     * present while the other is null.
     */
    private String orderGuid;
    private String depositAmount;  //保证金金额
    private String zyOrderState;
    /**
     * The app, wap and plain coursedetail fields are separate strings; setting one does not fill
     * the others, so a reader must pick the one it needs and may find the others null.
     */
    private String app_coursedetail;          //app 商品详情
    private String wap_coursedetail;         //wap 商品详情
    private String courseType;
    private String description;              //商品描述
    private String orderCourseDetail;
    private String title;
    private String subtitle;
    /**
     * Null until setList is called; the getter returns this same reference, so edits to it,
     * including setChecked on its entries, change this object's data.
     */
    private List<DepositGoods> list;

    /**
     * startTime, endTime and deadline are raw strings; no parsing, ordering or range check is
     * done, so a deadline earlier than startTime is stored unchanged.
     */
    private String startTime;
    private String endTime;
    private String deadline;
    /**
     * number and receivedNumber are set independently and both default to 0; nothing here keeps
     * receivedNumber at or below number.
     */
    private int number;
    private int receivedNumber;  //已被领取数量
    private String coursename;  //课程标题
    private String coursefeature;  //课程特色

    public String getCourseType() {
        return courseType;
    }

    public void setCourseType(String courseType) {
        this.courseType = courseType;
    }

    public String getApp_coursedetail() {
        return app_coursedetail;
    }

    public String getBalancePrice() {
        return balancePrice;
    }

    public String getCommodityId() {
        return commodityId;
    }

    public String getCoursedetail() {
        return coursedetail;
    }

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public String getFavorablePrice() {
        return favorablePrice;
    }

    public int getIsBuy() {
        return isBuy;
    }

    public String getIshaveagreement() {
        return ishaveagreement;
    }

    public List<DepositGoods> getList() {
        return list;
    }

    public String getOrderGuid() {
        return orderGuid;
    }

    public String getTeachType() {
        return teachType;
    }

    public String getZyOrderState() {
        return zyOrderState;
    }

    public String getBanxing() {
        return banxing;
    }

    public String getCoursefeature() {
        return coursefeature;
    }

    public void setCoursefeature(String coursefeature) {
        this.coursefeature = coursefeature;
    }

    public String getCoursename() {
        return coursename;
    }

    public void setCoursename(String coursename) {
        this.coursename = coursename;
    }

    public String getDelState() {
        return delState;
    }

    public String getPrice() {
        return price;
    }

    public String getState() {
        return state;
    }

    public String getValidity() {
        return validity;
    }

    public int getCourseid() {
        return courseid;
    }

    public void setCourseid(int courseid) {
        this.courseid = courseid;
    }

    public String getCostPrice() {
        return costPrice;
    }

    public String getDepositAmount() {
        return depositAmount;
    }

    public String getCover() {
        return cover;
    }

    public String getWap_coursedetail() {
        return wap_coursedetail;
    }

    public String getDescription() {
        return description;
    }

    public String getOrderCourseDetail() {
        return orderCourseDetail;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getDeadline() {
        return deadline;
    }

    public int getNumber() {
        return number;
    }

    public int getReceivedNumber() {
        return receivedNumber;
    }

    public void setApp_coursedetail(String app_coursedetail) {
        this.app_coursedetail = app_coursedetail;
    }

    public void setBalancePrice(String balancePrice) {
        this.balancePrice = balancePrice;
    }

    public void setBanxing(String banxing) {
        this.banxing = banxing;
    }

    public void setCommodityId(String commodityId) {
        this.commodityId = commodityId;
    }

    public void setCoursedetail(String coursedetail) {
        this.coursedetail = coursedetail;
    }

    public void setCostPrice(String costPrice) {
        this.costPrice = costPrice;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setDelState(String delState) {
        this.delState = delState;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }

    public void setDepositAmount(String depositAmount) {
        this.depositAmount = depositAmount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setFavorablePrice(String favorablePrice) {
        this.favorablePrice = favorablePrice;
    }

    public void setIsBuy(int isBuy) {
        this.isBuy = isBuy;
    }

    public void setIshaveagreement(String ishaveagreement) {
        this.ishaveagreement = ishaveagreement;
    }

    /**
     * Stores the caller's list reference without copying, so the caller and this bean share later
     * edits.
     */
    public void setList(List<DepositGoods> list) {
        this.list = list;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setOrderCourseDetail(String orderCourseDetail) {
        this.orderCourseDetail = orderCourseDetail;
    }

    public void setOrderGuid(String orderGuid) {
        this.orderGuid = orderGuid;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setReceivedNumber(int receivedNumber) {
        this.receivedNumber = receivedNumber;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTeachType(String teachType) {
        this.teachType = teachType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

    public void setWap_coursedetail(String wap_coursedetail) {
        this.wap_coursedetail = wap_coursedetail;
    }

    public void setZyOrderState(String zyOrderState) {
        this.zyOrderState = zyOrderState;
    }

    /**
     * Non-static inner class, so each item holds a reference to a DepositActivityBean and is
     * constructed through one, as activity.new DepositGoods().
     */
    public class DepositGoods {

        private String balancePrice;
        private String banxing;
        private String costPrice;
        private String coursename;
        private String cover;
        /**
         * cutPrice and rate are text like the other prices; no method relates them to price or
         * favorablePrice.
         */
        private String cutPrice;
        private String depositAmount;
        private String favorablePrice;
        private String isBuy;
        private String price;
        private String rate;
        private String title;
        private String id;  //商品id
        /**
         * Defaults to false; with the accessor pair isChecked() and setChecked(), JavaBeans
         * introspection reports this property as checked, not isChecked.
         */
        private boolean isChecked;

        //商品标签
        private List<String> tagList;

        public List<String> getTagList() {
            return tagList;
        }

        public String getId() {
            return id;
        }

        public boolean isChecked() {
            return isChecked;
        }

        public String getBalancePrice() {
            return balancePrice;
        }

        public String getBanxing() {
            return banxing;
        }

        public String getCostPrice() {
            return costPrice;
        }

        public String getCoursename() {
            return coursename;
        }

        public String getCover() {
            return cover;
        }

        public String getCutPrice() {
            return cutPrice;
        }

        public String getDepositAmount() {
            return depositAmount;
        }

        public String getFavorablePrice() {
            return favorablePrice;
        }

        /**
         * Returns text, unlike the int getIsBuy on the enclosing bean.
         */
        public String getIsBuy() {
            return isBuy;
        }

        public String getPrice() {
            return price;
        }

        public String getRate() {
            return rate;
        }

        public String getTitle() {
            return title;
        }

        public void setBalancePrice(String balancePrice) {
            this.balancePrice = balancePrice;
        }

        public void setBanxing(String banxing) {
            this.banxing = banxing;
        }

        /**
         * Only this setter changes the field, so an item reads false until a caller marks it.
         */
        public void setChecked(boolean checked) {
            isChecked = checked;
        }

        public void setCostPrice(String costPrice) {
            this.costPrice = costPrice;
        }

        public void setCoursename(String coursename) {
            this.coursename = coursename;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public void setCutPrice(String cutPrice) {
            this.cutPrice = cutPrice;
        }

        public void setDepositAmount(String depositAmount) {
            this.depositAmount = depositAmount;
        }

        public void setFavorablePrice(String favorablePrice) {
            this.favorablePrice = favorablePrice;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setIsBuy(String isBuy) {
            this.isBuy = isBuy;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setRate(String rate) {
            this.rate = rate;
        }

        public void setTagList(List<String> tagList) {
            this.tagList = tagList;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
