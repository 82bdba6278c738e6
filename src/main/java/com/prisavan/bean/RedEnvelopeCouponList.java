/*
 * Models one coupon entry with counts and limits as ints, money values and times as strings, and a
 * list of UserCouponInfo records. Apart from plain accessors, getEndDate parses the endtime string
 * into a Date, and getTimerHintDate turns the time left until that end into a countdown string
 * through TimeUtil.formatCountdown, falling back to zeros. The date pattern and the removal of
 * ".0" tie endtime to one text shape. Any other shape makes getEndDate throw and getTimerHintDate
 * return the fallback.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import app.util.TimeUtil;

public class RedEnvelopeCouponList implements Serializable {
    /**
     * 当前领取数量
     */
    private int drawCouponCout;
    /**
     * 优惠券类型
     */
    private int redType;

    /**
     * 优惠券获取方式
     */
    private String couponGetType;
    /**
     * 优惠券 悬赏比例
     */
    private String rate;
    /**
     * 优惠券Id
     */
    private String id;
    /**
     * A String here, with no conversion to a numeric type anywhere in this class.
     */
    private String commidityType;
    /**
     * 优惠券悬赏状态
     */
    private String zyOrderState;
    /**
     * 标题
     */
    private String title;
    /**
     * 优惠券类型
     */
    private String couponType;
    /**
     * 优惠券折扣
     */
    private String discountMoney;
    private String orderId;
    /**
     * 整个数量
     */
    private int totalNum;
    /**
     *每人限领量
     */
    private int limitPerPerson;
    /**
     * 结束时间
     */
    private String endtime;
    private String useLimitTime;
    /**
     * 需要达到的金额
     */
    private String needMoney;
    /**
     *  优惠券状态
     */
    private String type;
    private String cutPrice;
    private String orderGuid;
    private String commodityId;
    private String commodityScope;
    /**
     * The elements are non-static inner UserCouponInfo objects, each bound to an enclosing
     * RedEnvelopeCouponList.
     */
    private List<UserCouponInfo> userCouponInfo;
    private String starttime;
    /**
     * 总领取
     */
    private int totalDrawCouponCount;
    /**
     * 每次领取上限
     */
    private int receivingCardinality;

    /**
     * Builds a new SimpleDateFormat on each call, because that class is not thread-safe and
     * sharing one instance across threads can corrupt results. Parsing uses the default time zone
     * and is lenient by default, so out-of-range fields roll over instead of failing.
     */
    public Date getEndDate() throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String ends = getEndtime();
        // Removes every ".0" substring so that a trailing ".0" fraction after the seconds matches
        // the seconds-only pattern; a null endtime throws NullPointerException here.
        ends = ends.replace(".0", "");
        // parse reads from the start of the text and may leave trailing characters unused, but it
        // throws ParseException if the leading part does not fit the pattern.
        Date end = sdf.parse(ends);
        return end;
    }

    /**
     * Never throws: any failure inside, including a null or malformed endtime, is caught and the
     * zero fallback is returned.
     */
    public String getTimerHintDate(){
        String timerHint="00:00:00";
        // The current time is read once before parsing, so the remaining time is measured from
        // entry into the method.
        long currentMilis = System.currentTimeMillis();
        try {
            Date end = getEndDate();
            long endMilis = end.getTime();
            // Only a strictly later end counts; an end equal to now or in the past keeps the
            // fallback. For example, an end 90000 ms after now gives milis 90000, which is passed
            // to TimeUtil.formatCountdown.
            if(endMilis > currentMilis){
                //有效时间
                long milis = endMilis - currentMilis;
                timerHint = TimeUtil.formatCountdown(milis);
            }else {
                int s = currentMilis < endMilis ? -1 : (currentMilis == endMilis ? 0 : 1);
            }
        }catch (Exception e){
        }

        return timerHint;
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

    public String getCouponGetType() {
        return couponGetType;
    }

    public String getCouponType() {
        return couponType;
    }

    public String getCutPrice() {
        return cutPrice;
    }

    public String getDiscountMoney() {
        return discountMoney;
    }

    /**
     * The getter keeps the field's spelling, drawCouponCout, so name-based mapping must use that
     * exact form.
     */
    public int getDrawCouponCout() {
        return drawCouponCout;
    }

    public String getEndtime() {
        return endtime;
    }

    public String getId() {
        return id;
    }

    public int getLimitPerPerson() {
        return limitPerPerson;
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

    public String getRate() {
        return rate;
    }

    public int getReceivingCardinality() {
        return receivingCardinality;
    }

    public int getRedType() {
        return redType;
    }

    public String getStarttime() {
        return starttime;
    }

    public String getTitle() {
        return title;
    }

    public int getTotalDrawCouponCount() {
        return totalDrawCouponCount;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public String getType() {
        return type;
    }

    public String getUseLimitTime() {
        return useLimitTime;
    }

    public List<UserCouponInfo> getUserCouponInfo() {
        return userCouponInfo;
    }

    public String getZyOrderState() {
        return zyOrderState;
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

    public void setCouponGetType(String couponGetType) {
        this.couponGetType = couponGetType;
    }

    public void setCouponType(String couponType) {
        this.couponType = couponType;
    }

    public void setCutPrice(String cutPrice) {
        this.cutPrice = cutPrice;
    }

    public void setDiscountMoney(String discountMoney) {
        this.discountMoney = discountMoney;
    }

    public void setDrawCouponCout(int drawCouponCout) {
        this.drawCouponCout = drawCouponCout;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLimitPerPerson(int limitPerPerson) {
        this.limitPerPerson = limitPerPerson;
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

    public void setRate(String rate) {
        this.rate = rate;
    }

    public void setReceivingCardinality(int receivingCardinality) {
        this.receivingCardinality = receivingCardinality;
    }

    public void setRedType(int redType) {
        this.redType = redType;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotalDrawCouponCount(int totalDrawCouponCount) {
        this.totalDrawCouponCount = totalDrawCouponCount;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUseLimitTime(String useLimitTime) {
        this.useLimitTime = useLimitTime;
    }

    public void setUserCouponInfo(List<UserCouponInfo> userCouponInfo) {
        this.userCouponInfo = userCouponInfo;
    }

    public void setZyOrderState(String zyOrderState) {
        this.zyOrderState = zyOrderState;
    }

    /**
     * Non-static inner class, so each instance needs an existing RedEnvelopeCouponList, as in
     * list.new UserCouponInfo(), and serializing one also writes out that enclosing object.
     */
    public class UserCouponInfo implements Serializable {
        private String couponId;
        private String status;

        public String getCouponId() {
            return couponId;
        }

        public String getStatus() {
            return status;
        }

        public void setCouponId(String couponId) {
            this.couponId = couponId;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
