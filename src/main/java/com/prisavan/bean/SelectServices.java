/*
 * Holds the list of purchasable services for a course, together with errcode and errmsg status
 * strings and the course name. Both the outer class and the item class implement Serializable, so
 * the whole object can be written out. Each ListBean item carries prices, discounts, and activity
 * and promotion fields. Prices, discounts and yes/no flags stay strings, the buy-all discount and
 * not-bought price are Double, and the not-bought count is int; nothing here parses or
 * cross-checks these values.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 选择服务数据
 */
public class SelectServices implements Serializable {

    /**
     * SelectServices and ListBean declare no serialVersionUID, so the JVM derives one from each
     * class's shape. Adding or removing a field then makes earlier serialized forms unreadable.
     */
    private String errcode;
    private String errmsg;
    private String courseName;
    /**
     * The item list is null until set.
     */
    private List<ListBean> list;

    public String getCourseName() {
        return courseName;
    }

    public String getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public static class ListBean implements Serializable {

        /**
         * The capitalized fields, CostPrice through Title and ExpirationDate, have accessors named
         * getCostPrice, getTitle and so on. Field names and property names therefore differ in
         * their first letter.
         */
        private String CostPrice;
        private String CoverUrl;
        private String Discount;
        private String Price;
        private String Title;

        private String acDiscount;
        /**
         * A Double wrapper: it is null when never set, and unboxing null into a double throws
         * NullPointerException.
         */
        private Double buyAllDiscount;
        private String commissionProportion;
        private String memberSystemid;
        private String parentId;

        /**
         * Flags such as isJoinExtension, isActivity and isShowFree are strings, so checks on them
         * must compare text rather than read a boolean.
         */
        private String isJoinExtension;

        private String endtime;// 活动结束时间
        private String isActivity;
        private String qrCodeTitle;

        /**
         * ExpirationDate and endtime are both time values kept as strings; nothing here parses or
         * compares them.
         */
        private String ExpirationDate;
        private String gzhQrCode;
        private String isShowFree;// 是否免费

        private String zfActivityId;

        /**
         * An int, so an absent count reads as 0, while notBuyPrice beside it stays null.
         */
        private int notBuyCount;
        private Double notBuyPrice;
        /**
         * Starts as an empty string, so getuDesk returns "" rather than null until setuDesk stores
         * another value, which may itself be null.
         */
        private String uDesk = "";

        public String getAcDiscount() {
            return acDiscount;
        }

        public Double getBuyAllDiscount() {
            return buyAllDiscount;
        }

        public String getCommissionProportion() {
            return commissionProportion;
        }

        public String getCostPrice() {
            return CostPrice;
        }

        public String getCoverUrl() {
            return CoverUrl;
        }

        public String getDiscount() {
            return Discount;
        }

        public String getEndtime() {
            return endtime;
        }

        public String getExpirationDate() {
            return ExpirationDate;
        }

        public String getGzhQrCode() {
            return gzhQrCode;
        }

        public String getIsActivity() {
            return isActivity;
        }

        public String getIsJoinExtension() {
            return isJoinExtension;
        }

        public String getIsShowFree() {
            return isShowFree;
        }

        public String getMemberSystemid() {
            return memberSystemid;
        }

        public int getNotBuyCount() {
            return notBuyCount;
        }

        public Double getNotBuyPrice() {
            return notBuyPrice;
        }

        public String getParentId() {
            return parentId;
        }

        public String getPrice() {
            return Price;
        }

        public String getQrCodeTitle() {
            return qrCodeTitle;
        }

        public String getTitle() {
            return Title;
        }

        public String getZfActivityId() {
            return zfActivityId;
        }

        /**
         * The accessor names keep the lowercase u, getuDesk and setuDesk, which matches the bean
         * property uDesk.
         */
        public String getuDesk() {
            return uDesk;
        }

        public void setAcDiscount(String acDiscount) {
            this.acDiscount = acDiscount;
        }

        public void setBuyAllDiscount(Double buyAllDiscount) {
            this.buyAllDiscount = buyAllDiscount;
        }

        public void setCommissionProportion(String commissionProportion) {
            this.commissionProportion = commissionProportion;
        }

        public void setCostPrice(String costPrice) {
            CostPrice = costPrice;
        }

        public void setCoverUrl(String coverUrl) {
            CoverUrl = coverUrl;
        }

        public void setDiscount(String discount) {
            Discount = discount;
        }

        public void setEndtime(String endtime) {
            this.endtime = endtime;
        }

        public void setExpirationDate(String expirationDate) {
            ExpirationDate = expirationDate;
        }

        public void setGzhQrCode(String gzhQrCode) {
            this.gzhQrCode = gzhQrCode;
        }

        public void setIsActivity(String isActivity) {
            this.isActivity = isActivity;
        }

        public void setIsJoinExtension(String isJoinExtension) {
            this.isJoinExtension = isJoinExtension;
        }

        public void setIsShowFree(String isShowFree) {
            this.isShowFree = isShowFree;
        }

        public void setMemberSystemid(String memberSystemid) {
            this.memberSystemid = memberSystemid;
        }

        public void setNotBuyCount(int notBuyCount) {
            this.notBuyCount = notBuyCount;
        }

        public void setNotBuyPrice(Double notBuyPrice) {
            this.notBuyPrice = notBuyPrice;
        }

        public void setParentId(String parentId) {
            this.parentId = parentId;
        }

        public void setPrice(String price) {
            Price = price;
        }

        public void setQrCodeTitle(String qrCodeTitle) {
            this.qrCodeTitle = qrCodeTitle;
        }

        public void setTitle(String title) {
            Title = title;
        }

        public void setZfActivityId(String zfActivityId) {
            this.zfActivityId = zfActivityId;
        }

        public void setuDesk(String uDesk) {
            this.uDesk = uDesk;
        }
    }
}
