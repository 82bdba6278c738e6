/*
 * Serializable response carrying an error code and message, a count and a list of coupons. Unlike
 * the other response fields, count has a setter, so callers can overwrite the received number.
 * Each coupon has a getter and setter for its id, title, two type strings, discountMoney and
 * needMoney amounts and start and end times, all held as strings.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

public class YTKCoupon implements Serializable {

    private int errcode;
    private String errmsg;
    /**
     * Read from the response but writable through setCount; nothing here ties it to the size of
     * couponList.
     */
    private int count;
    private List<Coupon> couponList;

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<Coupon> getCouponList() {
        return couponList;
    }

    public static class Coupon implements Serializable {

        private String couponId;
        private String title;
        private String couponType;
        /**
         * Separate from couponType; its accessors are getcType and setcType with a lower-case c.
         */
        private String cType;
        /**
         * Money amounts stay strings; compare or add them only after parsing.
         */
        private String discountMoney;
        private String needMoney;
        /**
         * Start and end times are plain strings, with no parsing or ordering check here.
         */
        private String starttime;
        private String endtime;

        public String getCouponId() {
            return couponId;
        }

        public void setCouponId(String couponId) {
            this.couponId = couponId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getCouponType() {
            return couponType;
        }

        public void setCouponType(String couponType) {
            this.couponType = couponType;
        }

        public String getcType() {
            return cType;
        }

        public void setcType(String cType) {
            this.cType = cType;
        }

        public String getDiscountMoney() {
            return discountMoney;
        }

        public void setDiscountMoney(String discountMoney) {
            this.discountMoney = discountMoney;
        }

        public String getNeedMoney() {
            return needMoney;
        }

        public void setNeedMoney(String needMoney) {
            this.needMoney = needMoney;
        }

        public String getStarttime() {
            return starttime;
        }

        public void setStarttime(String starttime) {
            this.starttime = starttime;
        }

        public String getEndtime() {
            return endtime;
        }

        public void setEndtime(String endtime) {
            this.endtime = endtime;
        }
    }
}
