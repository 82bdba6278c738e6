/*
 * Carries coupon data as serializable beans: the outer class holds one coupon's terms (scope,
 * type, discount, threshold, validity, limits), and the inner BkktData holds a similar coupon
 * record tied to a course. Both keep every amount and date as a String exactly as set, plus an
 * isSelect flag changed only through setSelect. BkktData.getNeedamount is the only accessor that
 * alters what it returns; every other member is a plain getter or setter.
 */
package com.prisavan.bean;

import java.io.Serializable;

public class UseableCoupon implements Serializable {
    private String couponId;//优惠卷id
    private String commodityScope;// 可用商品范围
    private String couponGetType;// 互斥类型
    private String couponType;// 优惠卡类型
    /**
     * Kept as text, so any arithmetic on the discount needs parsing by the caller; no number
     * format is enforced here.
     */
    private String discountMoney;// 折扣金额
    private String endtime;// 有效期
    private String limitPerPerson;// 每人限领
    /**
     * Returned by getNeedMoney exactly as stored, null or empty included, unlike
     * BkktData.getNeedamount, which substitutes "0.0".
     */
    private String needMoney;// 满减金额
    private String rulesOfUse;// 使用规则
    /**
     * Pairs with endtime; both are unparsed strings, so ordering or comparing validity dates is
     * left to the caller.
     */
    private String starttime;
    private String title;// 名字
    private String totalNum;// 数量
    /**
     * Defaults to false for every new instance and changes only through setSelect.
     */
    private boolean isSelect;// 优惠券是否被选中
    private String cType;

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

    public String getTitle() {
        return title;
    }

    public String getTotalNum() {
        return totalNum;
    }

    public String getcType() {
        return cType;
    }

    public boolean isSelect() {
        return isSelect;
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

    public void setLimitPerPerson(String limitPerPerson) {
        this.limitPerPerson = limitPerPerson;
    }

    public void setNeedMoney(String needMoney) {
        this.needMoney = needMoney;
    }

    public void setRulesOfUse(String rulesOfUse) {
        this.rulesOfUse = rulesOfUse;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotalNum(String totalNum) {
        this.totalNum = totalNum;
    }

    public void setcType(String cType) {
        this.cType = cType;
    }

    /**
     * Declared as a non-static inner class, so creating one needs an existing UseableCoupon
     * instance (outer.new BkktData()), and each BkktData holds a reference to that outer object.
     */
    public class BkktData {
        private String banxing;// 优惠卷的名字
        private String couponid;// 优惠卡的id
        private String coupontype;// 优惠卡类型
        private String courseid;
        private String needamount;// 满减金额
        /**
         * Stored as text with no fallback, so getPrice can return null, unlike getNeedamount.
         */
        private String price;// 优惠的金额（元）
        private String starttime;// 开始时间
        private String state;// 有效期截止日期
        private String title;// 那个学校的优惠卷
        private String validtime;// 有效天数
        /**
         * Independent of the outer coupon's isSelect; selecting one leaves the other unchanged.
         */
        private boolean isSelect;// 优惠券是否被选中
        /**
         * Stored separately from the outer class's cType, so the two can differ.
         */
        private String cType;

        public String getNeedamount() { // 满减金额，为空时返回"0.0"
            // Null and empty are handled alike, so a stored "" also yields "0.0"; whitespace-only
            // text such as " " is not empty and is returned unchanged.
            if (needamount == null || needamount.isEmpty()) {
                return "0.0";
            }
            return needamount;
        }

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

        public String getcType() {
            return cType;
        }

        public boolean isSelect() {
            return isSelect;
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

        public void setSelect(boolean select) {
            isSelect = select;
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

        public void setcType(String cType) {
            this.cType = cType;
        }
    }
}
