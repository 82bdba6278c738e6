/*
 * Holds one coupon as fifteen String fields with plain accessors, plus an inner class BkktData
 * that carries a separate set of ten strings. Nothing in MyCoupn refers to BkktData, so the two
 * share only the file and the enclosing-instance link that an inner class needs. Money, count and
 * time values are all kept as text, so any sum, limit check or date comparison must parse them
 * first. Null must also be handled, since every field starts unset.
 */
package com.prisavan.bean;

import java.io.Serializable;

public class MyCoupn implements Serializable {

    /**
     * limitPerPerson, totalNum, discountMoney and needMoney are strings, so no numeric range
     * applies to them, and a value such as "" or "abc" is stored as given.
     */
    private String limitPerPerson;
    private String discountMoney;
    private String starttime;
    private String title;
    private String endtime;
    private String totalNum;
    private String status;
    private String id;
    private String couponId;
    private String couponType;
    private String couponGetType;
    /**
     * The field and both of its accessors use the name commidityType, so code that matches fields
     * by name must use that exact spelling.
     */
    private String commidityType;
    private String rulesOfUse;
    private String needMoney;
    private String commodityScope;

    public String getCommidityType() {
        return commidityType;
    }

    public String getCommodityScope() {
        return commodityScope;
    }

    public String getCouponGetType() {
        return couponGetType;
    }

    public String getCouponId() {
        return couponId;
    }

    public String getCouponType() {
        return couponType;
    }

    public String getDiscountMoney() {
        return discountMoney;
    }

    public String getEndtime() {
        return endtime;
    }

    public String getId() {
        return id;
    }

    public String getLimitPerPerson() {
        return limitPerPerson;
    }

    public String getNeedMoney() {
        return needMoney;
    }

    public String getRulesOfUse() {
        return rulesOfUse;
    }

    public String getStarttime() {
        return starttime;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getTotalNum() {
        return totalNum;
    }

    public void setCommidityType(String commidityType) {
        this.commidityType = commidityType;
    }

    public void setCommodityScope(String commodityScope) {
        this.commodityScope = commodityScope;
    }

    public void setCouponGetType(String couponGetType) {
        this.couponGetType = couponGetType;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public void setCouponType(String couponType) {
        this.couponType = couponType;
    }

    public void setDiscountMoney(String discountMoney) {
        this.discountMoney = discountMoney;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLimitPerPerson(String limitPerPerson) {
        this.limitPerPerson = limitPerPerson;
    }

    public void setNeedMoney(String needMoney) {
        this.needMoney = needMoney;
    }

    public void setRulesOfUse(String rulesOfUse) {
        this.rulesOfUse = rulesOfUse;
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

    public void setTotalNum(String totalNum) {
        this.totalNum = totalNum;
    }


    /**
     * An inner, not static, class: an instance must be created from a MyCoupn object as coupon.new
     * BkktData() and keeps a reference to it. Serializing a BkktData therefore also writes that
     * MyCoupn, which works because both classes implement Serializable. Its fields, including
     * banxing, price and needamount, are stored as given, with no link to the outer coupon's
     * values.
     */
    public class BkktData implements Serializable{
        /**
         * Uses lower-case names such as couponid and coupontype, which differ from the outer
         * class's couponId and couponType, so code that maps fields between the two by name must
         * treat them as distinct.
         */
        private String starttime;
        private String validtime;
        private String coupontype;
        private String price;
        private String title;
        private String courseid;
        private String banxing;
        private String state;
        private String couponid;
        private String needamount;

        public String getBanxing() {
            return banxing;
        }

        public String getCouponid() {
            return couponid;
        }

        public String getCoupontype() {
            return coupontype;
        }

        public String getCourseid() {
            return courseid;
        }

        public String getNeedamount() {
            return needamount;
        }

        public String getPrice() {
            return price;
        }

        public String getStarttime() {
            return starttime;
        }

        public String getState() {
            return state;
        }

        public String getTitle() {
            return title;
        }

        public String getValidtime() {
            return validtime;
        }

        public void setBanxing(String banxing) {
            this.banxing = banxing;
        }

        public void setCouponid(String couponid) {
            this.couponid = couponid;
        }

        public void setCoupontype(String coupontype) {
            this.coupontype = coupontype;
        }

        public void setCourseid(String courseid) {
            this.courseid = courseid;
        }

        public void setNeedamount(String needamount) {
            this.needamount = needamount;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setStarttime(String starttime) {
            this.starttime = starttime;
        }

        public void setState(String state) {
            this.state = state;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setValidtime(String validtime) {
            this.validtime = validtime;
        }
    }

}
