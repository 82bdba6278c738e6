/*
 * Groups two record types, videoList and commodityList, that share most field names but not all
 * field types. Both are inner, non-static classes, so creating one needs an existing IndexDataTwo
 * instance, e.g. outer.new videoList(). Apart from getLongTitle, every accessor only stores or
 * returns its field, leaving strings null and ints 0 until set. getLongTitle is the one derived
 * value: it prefers longTitle and falls back to the plain title, so callers can ask for the long
 * form even when only a title was set.
 */
package com.prisavan.bean;

import android.text.TextUtils;

/**
 * Has no state or methods of its own; it only serves as the enclosing type whose instance each
 * inner record holds a reference to.
 */
public class IndexDataTwo {

    /**
     * Record with twenty-eight fields, most of them Strings, including price, costPrice,
     * goodsPrice, starttime and endtime; no conversion happens here, so callers must parse values
     * and cope with null or malformed text.
     */
    public class videoList{

        private String coverUrl;
        private String title;
        private String commissionProportion;
        private String isDraw;
        private String isFree;
        private String memberType;
        private String state;
        private String id;
        private String type;
        private String grade;
        private String costPrice;
        private String endtime;
        /**
         * One of only two int fields in this class, with isShow; it reads 0 when never set, which
         * cannot be told apart from an explicit 0.
         */
        private int isActivity;
        private String isShowFree;
        private String price;
        private String salesVolume;
        /**
         * module and grade exist only in this class, not in commodityList.
         */
        private String module;
        private String zfActivityId;
        private String starttime;
        private String isJoinExtension;
        private String goodsType;
        /**
         * An int here but a String in commodityList, so code copying between the two types must
         * convert.
         */
        private int isShow;
        private String goodsPrice;
        private String activityTitle;
        private String activityTag;
        private String longTitle;
        private String courseId;
        /**
         * A String here but an int in commodityList.
         */
        private String preheatHour;

        public String getCoverUrl() {
            return coverUrl;
        }

        public String getTitle() {
            return title;
        }

        public String getCommissionProportion() {
            return commissionProportion;
        }

        public String getIsDraw() {
            return isDraw;
        }

        public String getIsFree() {
            return isFree;
        }

        public String getMemberType() {
            return memberType;
        }

        public String getState() {
            return state;
        }

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public String getGrade() {
            return grade;
        }

        public String getCostPrice() {
            return costPrice;
        }

        public String getEndtime() {
            return endtime;
        }

        public int getIsActivity() {
            return isActivity;
        }

        public String getIsShowFree() {
            return isShowFree;
        }

        public String getPrice() {
            return price;
        }

        public String getSalesVolume() {
            return salesVolume;
        }

        public String getModule() {
            return module;
        }

        public String getZfActivityId() {
            return zfActivityId;
        }

        public String getStarttime() {
            return starttime;
        }

        public String getIsJoinExtension() {
            return isJoinExtension;
        }

        public String getGoodsType() {
            return goodsType;
        }

        public int getIsShow() {
            return isShow;
        }

        public String getGoodsPrice() {
            return goodsPrice;
        }

        public String getActivityTitle() {
            return activityTitle;
        }

        public String getActivityTag() {
            return activityTag;
        }

        /**
         * Setters apply no checks: any value, including null, is stored as given and returned
         * unchanged by the matching getter.
         */
        public void setCoverUrl(String coverUrl) {
            this.coverUrl = coverUrl;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setCommissionProportion(String commissionProportion) {
            this.commissionProportion = commissionProportion;
        }

        public void setIsDraw(String isDraw) {
            this.isDraw = isDraw;
        }

        public void setIsFree(String isFree) {
            this.isFree = isFree;
        }

        public void setMemberType(String memberType) {
            this.memberType = memberType;
        }

        public void setState(String state) {
            this.state = state;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setGrade(String grade) {
            this.grade = grade;
        }

        public void setCostPrice(String costPrice) {
            this.costPrice = costPrice;
        }

        public void setEndtime(String endtime) {
            this.endtime = endtime;
        }

        public void setIsActivity(int isActivity) {
            this.isActivity = isActivity;
        }

        public void setIsShowFree(String isShowFree) {
            this.isShowFree = isShowFree;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setSalesVolume(String salesVolume) {
            this.salesVolume = salesVolume;
        }

        public void setModule(String module) {
            this.module = module;
        }

        public void setZfActivityId(String zfActivityId) {
            this.zfActivityId = zfActivityId;
        }

        public void setStarttime(String starttime) {
            this.starttime = starttime;
        }

        public void setIsJoinExtension(String isJoinExtension) {
            this.isJoinExtension = isJoinExtension;
        }

        public void setGoodsType(String goodsType) {
            this.goodsType = goodsType;
        }

        public void setIsShow(int isShow) {
            this.isShow = isShow;
        }

        public void setGoodsPrice(String goodsPrice) {
            this.goodsPrice = goodsPrice;
        }

        public void setActivityTitle(String activityTitle) {
            this.activityTitle = activityTitle;
        }

        public void setActivityTag(String activityTag) {
            this.activityTag = activityTag;
        }

        /**
         * Returns longTitle when it is non-null and non-empty, otherwise whatever getTitle
         * returns. Example: longTitle "" and title "Basics" gives "Basics"; longTitle "Basics,
         * full course" gives that string; if both are null the result is null, so callers still
         * need a null check.
         */
        public String getLongTitle() {
            return !TextUtils.isEmpty(longTitle)? longTitle:getTitle();
        }

        /**
         * Storing null or "" here makes getLongTitle fall back to the title instead of reporting
         * an empty value.
         */
        public void setLongTitle(String longTitle) {
            this.longTitle = longTitle;
        }

        public String getCourseId() {
            return courseId;
        }

        public void setCourseId(String courseId) {
            this.courseId = courseId;
        }

        public String getPreheatHour() {
            return preheatHour;
        }

        /**
         * Takes a String, so a value read from commodityList.getPreheatHour must be converted
         * first, e.g. String.valueOf(2) gives "2".
         */
        public void setPreheatHour(String preheatHour) {
            this.preheatHour = preheatHour;
        }
    }

    /**
     * Second record type, close to videoList but with limitedNum and without module and grade;
     * twenty-seven fields, again mostly text, and as an inner class it also needs an IndexDataTwo
     * instance to be created.
     */
    public class commodityList{

        private String coverUrl;
        private String title;
        private String commissionProportion;
        private String isDraw;
        private String isFree;
        private String memberType;
        private String state;
        private String id;
        private String type;
        private String costPrice;
        private String endtime;
        /**
         * isActivity and preheatHour are this class's two ints, so both read 0 when absent.
         */
        private int isActivity;
        /**
         * Stored as an int here, unlike the String in videoList; getPreheatHour returns 0 if it
         * was never set.
         */
        private int preheatHour;
        private String isShowFree;
        private String price;
        private String salesVolume;
        private String zfActivityId;
        private String starttime;
        private String isJoinExtension;
        private String goodsType;
        /**
         * A String here, unlike the int isShow in videoList.
         */
        private String isShow;
        private String goodsPrice;
        private String activityTitle;
        private String activityTag;
        /**
         * Exists only in this class; kept as text with no parsing or range check.
         */
        private String limitedNum;
        private String longTitle;
        private String courseId;

        public String getCoverUrl() {
            return coverUrl;
        }

        public String getTitle() {
            return title;
        }

        public String getCommissionProportion() {
            return commissionProportion;
        }

        public String getIsDraw() {
            return isDraw;
        }

        public String getIsFree() {
            return isFree;
        }

        public String getMemberType() {
            return memberType;
        }

        public String getState() {
            return state;
        }

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public String getCostPrice() {
            return costPrice;
        }

        public String getEndtime() {
            return endtime;
        }

        public int getIsActivity() {
            return isActivity;
        }

        public int getPreheatHour() {
            return preheatHour;
        }

        public String getIsShowFree() {
            return isShowFree;
        }

        public String getPrice() {
            return price;
        }

        public String getSalesVolume() {
            return salesVolume;
        }

        public String getZfActivityId() {
            return zfActivityId;
        }

        public String getStarttime() {
            return starttime;
        }

        public String getIsJoinExtension() {
            return isJoinExtension;
        }

        public String getGoodsType() {
            return goodsType;
        }

        /**
         * Returns the String form, which is null when never set, whereas videoList.getIsShow
         * returns 0 in that case.
         */
        public String getIsShow() {
            return isShow;
        }

        public String getGoodsPrice() {
            return goodsPrice;
        }

        public String getActivityTitle() {
            return activityTitle;
        }

        public String getActivityTag() {
            return activityTag;
        }

        public String getLimitedNum() {
            return limitedNum;
        }

        public void setCoverUrl(String coverUrl) {
            this.coverUrl = coverUrl;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setCommissionProportion(String commissionProportion) {
            this.commissionProportion = commissionProportion;
        }

        public void setIsDraw(String isDraw) {
            this.isDraw = isDraw;
        }

        public void setIsFree(String isFree) {
            this.isFree = isFree;
        }

        public void setMemberType(String memberType) {
            this.memberType = memberType;
        }

        public void setState(String state) {
            this.state = state;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setCostPrice(String costPrice) {
            this.costPrice = costPrice;
        }

        public void setEndtime(String endtime) {
            this.endtime = endtime;
        }

        public void setIsActivity(int isActivity) {
            this.isActivity = isActivity;
        }

        /**
         * Takes an int, so text taken from videoList such as "2" must be parsed first, and that
         * parsing can fail on non-numeric input.
         */
        public void setPreheatHour(int preheatHour) {
            this.preheatHour = preheatHour;
        }

        public void setIsShowFree(String isShowFree) {
            this.isShowFree = isShowFree;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setSalesVolume(String salesVolume) {
            this.salesVolume = salesVolume;
        }

        public void setZfActivityId(String zfActivityId) {
            this.zfActivityId = zfActivityId;
        }

        public void setStarttime(String starttime) {
            this.starttime = starttime;
        }

        public void setIsJoinExtension(String isJoinExtension) {
            this.isJoinExtension = isJoinExtension;
        }

        public void setGoodsType(String goodsType) {
            this.goodsType = goodsType;
        }

        public void setIsShow(String isShow) {
            this.isShow = isShow;
        }

        public void setGoodsPrice(String goodsPrice) {
            this.goodsPrice = goodsPrice;
        }

        public void setActivityTitle(String activityTitle) {
            this.activityTitle = activityTitle;
        }

        public void setActivityTag(String activityTag) {
            this.activityTag = activityTag;
        }

        public void setLimitedNum(String limitedNum) {
            this.limitedNum = limitedNum;
        }

        /**
         * Same fallback as videoList.getLongTitle: longTitle if it has at least one character,
         * else getTitle(); e.g. longTitle null and title "Pack A" gives "Pack A".
         */
        public String getLongTitle() {
            return !TextUtils.isEmpty(longTitle)? longTitle:getTitle();
        }

        /**
         * A blank value passed here is stored as is; the substitution with the title happens only
         * on read, so the field keeps exactly what was passed.
         */
        public void setLongTitle(String longTitle) {
            this.longTitle = longTitle;
        }

        /**
         * courseId is held as text in both record types, and nothing here links it to id.
         */
        public String getCourseId() {
            return courseId;
        }

        public void setCourseId(String courseId) {
            this.courseId = courseId;
        }
    }


}
