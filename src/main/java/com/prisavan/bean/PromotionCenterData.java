/*
 * Holds an error code and message, page and item counts, and a list of CommodityListBean entries.
 * CommodityListBean is a flat set of properties for one entry; its only logic is in getLongTitle,
 * which falls back to the title. Neither class is Serializable, unlike PoseExam and PlayChapters.
 */
package com.prisavan.bean;

import android.text.TextUtils;

import java.util.List;

public class PromotionCenterData {

    /**
     * errcode is an int that defaults to 0 when never set, while errmsg stays null.
     */
    private int errcode;
    private String errmsg;
    /**
     * Null until setCommodityList runs; the getter hands back this same list, not a copy.
     */
    private List<CommodityListBean> commodityList;
    /**
     * pageCount and count are Strings, so any paging arithmetic needs a parse first; this class
     * does none.
     */
    private String pageCount;
    private String count;

    public List<CommodityListBean> getCommodityList() {
        return commodityList;
    }

    public String getCount() {
        return count;
    }

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public String getPageCount() {
        return pageCount;
    }

    public void setCommodityList(List<CommodityListBean> commodityList) {
        this.commodityList = commodityList;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setPageCount(String pageCount) {
        this.pageCount = pageCount;
    }

    /**
     * Every property is stored as received in a String, except isActivity and isShow, which are
     * ints; no field is validated or converted.
     */
    public static class CommodityListBean {
        private String activityTag;
        private String activityTitle;
        /**
         * commissionProportion, costPrice, goodsPrice and price are separate Strings; nothing here
         * keeps them consistent or checks that they are numeric.
         */
        private String commissionProportion;
        private String costPrice;
        private String courseId;
        private String coverUrl;
        /**
         * endtime and starttime are raw Strings; this class parses neither, unlike Preview, which
         * turns its time strings into Dates.
         */
        private String endtime;
        private String goodsPrice;
        private String goodsType;
        /**
         * id and courseId are two separate Strings; nothing here links them.
         */
        private String id;
        /**
         * Defaults to 0 when unset, so an absent value reads the same as an explicit 0.
         */
        private int isActivity;
        private String isDraw;
        private String isFree;
        private String isJoinExtension;
        /**
         * isShow is an int like isActivity, while isShowFree beside it is a String.
         */
        private int isShow;
        private String isShowFree;
        private String limitedNum;
        private String longTitle;
        private String memberType;
        /**
         * preheatHour and limitedNum are Strings, so any arithmetic on them needs a parse first.
         */
        private String preheatHour;
        private String price;
        private String salesVolume;
        private String starttime;
        private String state;
        private String title;
        private String type;
        /**
         * Kept as an opaque String and read back unchanged.
         */
        private String zfActivityId;

        public String getActivityTag() {
            return activityTag;
        }

        public String getActivityTitle() {
            return activityTitle;
        }

        public String getCommissionProportion() {
            return commissionProportion;
        }

        public String getCostPrice() {
            return costPrice;
        }

        public String getCourseId() {
            return courseId;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public String getEndtime() {
            return endtime;
        }

        public String getGoodsPrice() {
            return goodsPrice;
        }

        public String getGoodsType() {
            return goodsType;
        }

        public String getId() {
            return id;
        }

        public int getIsActivity() {
            return isActivity;
        }

        public String getIsDraw() {
            return isDraw;
        }

        public String getIsFree() {
            return isFree;
        }

        public String getIsJoinExtension() {
            return isJoinExtension;
        }

        public int getIsShow() {
            return isShow;
        }

        public String getIsShowFree() {
            return isShowFree;
        }

        public String getLimitedNum() {
            return limitedNum;
        }

        public String getLongTitle() {
            // Returns longTitle unless it is null or empty, in which case it returns title; with
            // longTitle "" and title "A" the result is "A". If both are null or empty, the result
            // is title as stored, which may be null.
            return !TextUtils.isEmpty(longTitle) ? longTitle : getTitle();
        }

        public String getMemberType() {
            return memberType;
        }

        public String getPreheatHour() {
            return preheatHour;
        }

        public String getPrice() {
            return price;
        }

        public String getSalesVolume() {
            return salesVolume;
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

        public String getType() {
            return type;
        }

        public String getZfActivityId() {
            return zfActivityId;
        }

        public void setActivityTag(String activityTag) {
            this.activityTag = activityTag;
        }

        public void setActivityTitle(String activityTitle) {
            this.activityTitle = activityTitle;
        }

        public void setCommissionProportion(String commissionProportion) {
            this.commissionProportion = commissionProportion;
        }

        public void setCostPrice(String costPrice) {
            this.costPrice = costPrice;
        }

        public void setCourseId(String courseId) {
            this.courseId = courseId;
        }

        public void setCoverUrl(String coverUrl) {
            this.coverUrl = coverUrl;
        }

        public void setEndtime(String endtime) {
            this.endtime = endtime;
        }

        public void setGoodsPrice(String goodsPrice) {
            this.goodsPrice = goodsPrice;
        }

        public void setGoodsType(String goodsType) {
            this.goodsType = goodsType;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setIsActivity(int isActivity) {
            this.isActivity = isActivity;
        }

        public void setIsDraw(String isDraw) {
            this.isDraw = isDraw;
        }

        public void setIsFree(String isFree) {
            this.isFree = isFree;
        }

        public void setIsJoinExtension(String isJoinExtension) {
            this.isJoinExtension = isJoinExtension;
        }

        public void setIsShow(int isShow) {
            this.isShow = isShow;
        }

        public void setIsShowFree(String isShowFree) {
            this.isShowFree = isShowFree;
        }

        public void setLimitedNum(String limitedNum) {
            this.limitedNum = limitedNum;
        }

        public void setLongTitle(String longTitle) {
            // Stores the value unchanged; an empty string set here still makes getLongTitle fall
            // back to title.
            this.longTitle = longTitle;
        }

        public void setMemberType(String memberType) {
            this.memberType = memberType;
        }

        public void setPreheatHour(String preheatHour) {
            this.preheatHour = preheatHour;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setSalesVolume(String salesVolume) {
            this.salesVolume = salesVolume;
        }

        public void setStarttime(String starttime) {
            this.starttime = starttime;
        }

        public void setState(String state) {
            this.state = state;
        }

        public void setTitle(String title) {
            // title is also what getLongTitle returns when longTitle is empty, so changing it can
            // change that result too.
            this.title = title;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setZfActivityId(String zfActivityId) {
            this.zfActivityId = zfActivityId;
        }
    }
}
