/*
 * Holds one prize-list response: a result code, a message and a list of prize records, each a flat
 * set of String and int properties with plain getters and setters. The record type is nested here
 * and named List, which hides java.util.List inside this class, so the outer field and its
 * accessors spell out java.util.List in full. Two record methods, getEndtimeDate and
 * getStarttimeDate, cut the stored time strings down to a day-only form and return the raw string
 * when parsing fails. Records share no state with each other beyond their link to the enclosing
 * bean.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.text.SimpleDateFormat;

/**
 * Serializable so the whole response, records included, can go through Java serialization. That
 * only succeeds if the list set here is itself a serializable List implementation.
 */
public class MyPrizeBean implements Serializable {

    /**
     * Reads as 0 when never set, because int fields default to zero, so an unset code cannot be
     * told apart from an explicit 0.
     */
    private int errcode;
    private String errmsg;
    /**
     * Fully qualified because the simple name List in this class means the nested record type
     * below. It stays null until setList is called, so callers must check for null before
     * iterating.
     */
    private java.util.List<List> list;

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    /**
     * Returns the stored list object itself, so adding or removing records through it changes this
     * bean.
     */
    public java.util.List<List> getList() {
        return list;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setList(java.util.List<List> list) {
        this.list = list;
    }

    /**
     * A non-static inner class, so each record holds a hidden reference to an enclosing
     * MyPrizeBean. Creating one needs an outer instance (outer.new List()), and Java serialization
     * of a record also writes that enclosing bean.
     */
    public class List implements Serializable{

        private String addTime;
        private String categoryId;
        private String commidityType;
        private String commodityId;
        private String commodityScope;
        private String couponId;
        private String couponType;
        private String cutPrice;
        private String depositAmount;
        private String description;
        private String discountMoney;
        private String djTitle;
        private String endtime;
        /**
         * One of only two int fields in the record, with prizeType. A missing value reads as 0,
         * not null.
         */
        private int goodsType;
        private String id;
        private String luckId;
        private String maxDiscount;
        private String needMoney;
        private String orderGuid;
        private String orderId;
        private String other;
        private String prizeId;
        private String prizeImg;
        private String prizeTitle;
        private int prizeType;
        private String rate;
        private String starttime;
        private String status;
        private String title;
        private String type;
        private String zyOrderState;

        /**
         * Returns endtime cut to its year-month-day part. For example, text of the form
         * "yyyy-MM-dd HH:mm:ss" comes back as only its leading "yyyy-MM-dd" part, because parse
         * reads from the start and ignores the trailing time. The stored endtime field is never
         * changed.
         */
        public String getEndtimeDate() {
            SimpleDateFormat sdf = null;
            try {
                // A fresh formatter is made on every call because SimpleDateFormat keeps mutable
                // state and is not thread-safe, so a shared instance could corrupt results across
                // threads.
                sdf = new SimpleDateFormat("yyyy-MM-dd");
                // Parse and format use the same pattern and the same default time zone, so the day
                // that is parsed is the day that is printed.
                return sdf.format(sdf.parse(endtime));
            } catch (Exception e) {
                // This is reached when endtime is null (parse throws NullPointerException) or its
                // leading text doesn't match the pattern (ParseException). Either way it only
                // prints the stack trace.
                e.printStackTrace();
            }
            // On any failure the raw value comes back unchanged, so callers can get null or the
            // original unparsed text rather than a date string.
            return endtime;
        }
        /**
         * Same steps and fallback as getEndtimeDate, applied to starttime: it returns the day part
         * when parsing succeeds, otherwise the raw starttime, including null.
         */
        public String getStarttimeDate() {
            SimpleDateFormat sdf = null;
            try {
                sdf = new SimpleDateFormat("yyyy-MM-dd");
                return sdf.format(sdf.parse(starttime));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return starttime;
        }
        public String getAddTime() {
            return addTime;
        }

        public String getCategoryId() {
            return categoryId;
        }

        public String getCommidityType() {
            return commidityType;
        }

        public String getCommodityId() {
            return commodityId;
        }

        public String getCommodityScope() {
            return commodityScope;
        }

        public String getCouponId() {
            return couponId;
        }

        public String getCouponType() {
            return couponType;
        }

        public String getCutPrice() {
            return cutPrice;
        }

        public String getDepositAmount() {
            return depositAmount;
        }

        public String getDescription() {
            return description;
        }

        public String getDiscountMoney() {
            return discountMoney;
        }

        public String getDjTitle() {
            return djTitle;
        }

        /**
         * Gives the raw stored text with no parsing, unlike getEndtimeDate.
         */
        public String getEndtime() {
            return endtime;
        }

        public int getGoodsType() {
            return goodsType;
        }

        public String getId() {
            return id;
        }

        public String getLuckId() {
            return luckId;
        }

        public String getMaxDiscount() {
            return maxDiscount;
        }

        public String getNeedMoney() {
            return needMoney;
        }

        public String getOrderGuid() {
            return orderGuid;
        }

        public String getOrderId() {
            return orderId;
        }

        public String getOther() {
            return other;
        }

        public String getPrizeId() {
            return prizeId;
        }

        public String getPrizeImg() {
            return prizeImg;
        }

        public String getPrizeTitle() {
            return prizeTitle;
        }

        /**
         * Returns 0 when the response carried no value for this field.
         */
        public int getPrizeType() {
            return prizeType;
        }

        public String getRate() {
            return rate;
        }

        /**
         * Gives the raw stored text with no parsing, unlike getStarttimeDate.
         */
        public String getStarttime() {
            return starttime;
        }

        public String getStatus() {
            return status;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public String getZyOrderState() {
            return zyOrderState;
        }

        public void setAddTime(String addTime) {
            this.addTime = addTime;
        }

        public void setCategoryId(String categoryId) {
            this.categoryId = categoryId;
        }

        public void setCommidityType(String commidityType) {
            this.commidityType = commidityType;
        }

        public void setCommodityId(String commodityId) {
            this.commodityId = commodityId;
        }

        public void setCommodityScope(String commodityScope) {
            this.commodityScope = commodityScope;
        }

        public void setCouponId(String couponId) {
            this.couponId = couponId;
        }

        public void setCouponType(String couponType) {
            this.couponType = couponType;
        }

        public void setCutPrice(String cutPrice) {
            this.cutPrice = cutPrice;
        }

        public void setDepositAmount(String depositAmount) {
            this.depositAmount = depositAmount;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setDiscountMoney(String discountMoney) {
            this.discountMoney = discountMoney;
        }

        public void setDjTitle(String djTitle) {
            this.djTitle = djTitle;
        }

        public void setEndtime(String endtime) {
            this.endtime = endtime;
        }

        public void setGoodsType(int goodsType) {
            this.goodsType = goodsType;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setLuckId(String luckId) {
            this.luckId = luckId;
        }

        public void setMaxDiscount(String maxDiscount) {
            this.maxDiscount = maxDiscount;
        }

        public void setNeedMoney(String needMoney) {
            this.needMoney = needMoney;
        }

        public void setOrderGuid(String orderGuid) {
            this.orderGuid = orderGuid;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public void setOther(String other) {
            this.other = other;
        }

        public void setPrizeId(String prizeId) {
            this.prizeId = prizeId;
        }

        public void setPrizeImg(String prizeImg) {
            this.prizeImg = prizeImg;
        }

        public void setPrizeTitle(String prizeTitle) {
            this.prizeTitle = prizeTitle;
        }

        public void setPrizeType(int prizeType) {
            this.prizeType = prizeType;
        }

        public void setRate(String rate) {
            this.rate = rate;
        }

        public void setStarttime(String starttime) {
            this.starttime = starttime;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setZyOrderState(String zyOrderState) {
            this.zyOrderState = zyOrderState;
        }
    }

}
