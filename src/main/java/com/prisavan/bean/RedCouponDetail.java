/*
 * Carries coupon detail data: an error code and message, one CouponInfo record with its own nested
 * List entries, and a page of GoodsList items with a total count, category id and goods type.
 * Every getter and setter here only reads or writes one field, so all parsing, checking and
 * conversion happen outside these classes. Counts, prices and times are mostly kept as the raw
 * strings received, with a few flags and counts as int. Any field never set stays null for strings
 * and lists or 0 for ints. The two inner classes, List and GoodsList, are non-static, so each
 * instance is bound to an enclosing object.
 */
package com.prisavan.bean;

import java.io.Serializable;

/**
 * Nothing in this class ties the payload fields to errcode, so any success check before reading
 * couponInfo or goodsList is up to the caller.
 */
public class RedCouponDetail implements Serializable {

    /**
     * Stored as an int, so an absent value reads as 0 and cannot be told apart from an explicit 0.
     */
    private int errcode;
    /**
     * 错误描述
     */
    private String errmsg;

    /**
     * Single nested record that stays null until setCouponInfo is called, so code reading through
     * it must expect null.
     */
    private CouponInfo couponInfo;

    /**
     * Kept as a String although it names a count; it must be parsed before any arithmetic, and a
     * null or non-numeric value makes that parse throw.
     */
    private String totalCount;
    private String categoryId;
    /**
     * An int here, while GoodsList.goodsType is a String; the two are separate fields and nothing
     * keeps them in step.
     */
    private int goodsType;
    /**
     * The element type is the inner GoodsList class declared below. The name is written as
     * java.util.List because the file imports no List and CouponInfo declares its own type named
     * List.
     */
    private java.util.List<GoodsList> goodsList;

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

    /**
     * Returns the stored reference directly, which may be null.
     */
    public CouponInfo getCouponInfo() {
        return couponInfo;
    }

    public void setCouponInfo(CouponInfo couponInfo) {
        this.couponInfo = couponInfo;
    }

    public String getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public int getGoodsType() {
        return goodsType;
    }

    public void setGoodsType(int goodsType) {
        this.goodsType = goodsType;
    }

    /**
     * Returns the stored list itself rather than a copy, so changes made through the returned
     * reference show up in this bean; it is null until setGoodsList is called.
     */
    public java.util.List<GoodsList> getGoodsList() {
        return goodsList;
    }

    /**
     * Stores the caller's list reference as given, with no copy and no null check.
     */
    public void setGoodsList(java.util.List<GoodsList> goodsList) {
        this.goodsList = goodsList;
    }

    /**
     * Static nested class, so it can be created without a RedCouponDetail instance; it encloses
     * the non-static List type used for its entries.
     */
    public static class CouponInfo implements Serializable {

        private String shareMiniwxImg;
        /**
         * 活动名称
         */
        private String activityTitle;
        private String shareH5Img;
        private String shareH5SubTitle;
        private String title;
        /**
         * A String here and also a String on each List entry; nothing copies one value to the
         * other.
         */
        private String teachType;
        /**
         * Int flag that reads 0 when never set, unlike the String commodity fields below.
         */
        private int commidityType;

        /**
         *总数量
         */
        private String totalNum;
        /**
         * 剩余数量
         */
        private int rest ;
        /**
         * 使用规则
         */
        private String rulesOfUse;
        /**
         * 优惠券获取类型
         */
        private String couponGetType;
        private String shareMiniwxTitle;
        private String shareH5Title;
        private String courseId;
        private String preferentialName;
        /**
         * 优惠券开始时间
         */
        private String starttime;
        private String orderState;
        private String orderDelState;
        private String orderCourseDetail;
        /**
         * discountMoney, needMoney, price and costPrice are all Strings, so amounts must be parsed
         * before they are compared: as text, "10".compareTo("9") is negative, putting ten below
         * nine.
         */
        private String discountMoney;
        /**
         * An int, like drawCouponCount, so the two can be compared without parsing; both read 0
         * when absent, which looks the same as a real limit or count of 0.
         */
        private int limitPerPerson;

        /**
         * 优惠券使用截至时间
         */
        private String endtime;
        /**
         * 需要达到的金额
         */
        private String needMoney;
        private String orderEndTime;
        private String orderId;
        private String myCouponId;
        /**
         * couponId and myCouponId are separate strings; nothing here derives one from the other.
         */
        private String couponId;
        private String commodityId;
        private String price;
        /**
         * 当前用户领取了多少
         */
        private int drawCouponCount;
        /**
         * 是否可领取
         */
        private String isDraw;
        /**
         * 积分兑换优惠券-可用过期时间
         */
        private String myEndTime;
        /**
         * orderGuid and orderId are held independently; setting one leaves the other unchanged.
         */
        private String orderGuid;
        private String commodityTitle;
        private String costPrice;
        private String customName;
        private String couponType;
        private String commodityScope;
        private String mystate;

        /**
         * The simple name List inside CouponInfo resolves to the inner List class declared below,
         * so the collection type has to be written as java.util.List.
         */
        private java.util.List<List> list;

        public int getDrawCouponCount() {
            return drawCouponCount;
        }

        /**
         * Stores the value with no check against limitPerPerson; any limit rule lives in the
         * caller.
         */
        public void setDrawCouponCount(int drawCouponCount) {
            this.drawCouponCount = drawCouponCount;
        }

        public String getShareMiniwxImg() {
            return shareMiniwxImg;
        }

        public void setShareMiniwxImg(String shareMiniwxImg) {
            this.shareMiniwxImg = shareMiniwxImg;
        }

        public String getShareH5Img() {
            return shareH5Img;
        }

        public void setShareH5Img(String shareH5Img) {
            this.shareH5Img = shareH5Img;
        }

        public String getShareH5SubTitle() {
            return shareH5SubTitle;
        }

        public void setShareH5SubTitle(String shareH5SubTitle) {
            this.shareH5SubTitle = shareH5SubTitle;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTeachType() {
            return teachType;
        }

        public void setTeachType(String teachType) {
            this.teachType = teachType;
        }

        public int getCommidityType() {
            return commidityType;
        }

        public void setCommidityType(int commidityType) {
            this.commidityType = commidityType;
        }

        public String getCouponGetType() {
            return couponGetType;
        }

        public void setCouponGetType(String couponGetType) {
            this.couponGetType = couponGetType;
        }

        public String getShareMiniwxTitle() {
            return shareMiniwxTitle;
        }

        public void setShareMiniwxTitle(String shareMiniwxTitle) {
            this.shareMiniwxTitle = shareMiniwxTitle;
        }

        public String getShareH5Title() {
            return shareH5Title;
        }

        public void setShareH5Title(String shareH5Title) {
            this.shareH5Title = shareH5Title;
        }

        public String getCourseId() {
            return courseId;
        }

        public void setCourseId(String courseId) {
            this.courseId = courseId;
        }

        public String getPreferentialName() {
            return preferentialName;
        }

        public void setPreferentialName(String preferentialName) {
            this.preferentialName = preferentialName;
        }

        public String getOrderState() {
            return orderState;
        }

        public void setOrderState(String orderState) {
            this.orderState = orderState;
        }

        public String getOrderDelState() {
            return orderDelState;
        }

        public void setOrderDelState(String orderDelState) {
            this.orderDelState = orderDelState;
        }

        public String getOrderCourseDetail() {
            return orderCourseDetail;
        }

        public void setOrderCourseDetail(String orderCourseDetail) {
            this.orderCourseDetail = orderCourseDetail;
        }

        public String getDiscountMoney() {
            return discountMoney;
        }

        public void setDiscountMoney(String discountMoney) {
            this.discountMoney = discountMoney;
        }

        /**
         * Returns 0 both when the limit was set to 0 and when it was never set.
         */
        public int getLimitPerPerson() {
            return limitPerPerson;
        }

        public void setLimitPerPerson(int limitPerPerson) {
            this.limitPerPerson = limitPerPerson;
        }

        /**
         * Raw text; null when absent, and it must be parsed before use as an amount.
         */
        public String getNeedMoney() {
            return needMoney;
        }

        public void setNeedMoney(String needMoney) {
            this.needMoney = needMoney;
        }

        public String getOrderEndTime() {
            return orderEndTime;
        }

        public void setOrderEndTime(String orderEndTime) {
            this.orderEndTime = orderEndTime;
        }

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public String getMyCouponId() {
            return myCouponId;
        }

        public void setMyCouponId(String myCouponId) {
            this.myCouponId = myCouponId;
        }

        public String getCouponId() {
            return couponId;
        }

        public void setCouponId(String couponId) {
            this.couponId = couponId;
        }

        public String getCommodityId() {
            return commodityId;
        }

        public void setCommodityId(String commodityId) {
            this.commodityId = commodityId;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getIsDraw() {
            return isDraw;
        }

        public void setIsDraw(String isDraw) {
            this.isDraw = isDraw;
        }

        public String getMyEndTime() {
            return myEndTime;
        }

        public void setMyEndTime(String myEndTime) {
            this.myEndTime = myEndTime;
        }

        public String getOrderGuid() {
            return orderGuid;
        }

        public void setOrderGuid(String orderGuid) {
            this.orderGuid = orderGuid;
        }

        public String getCommodityTitle() {
            return commodityTitle;
        }

        public void setCommodityTitle(String commodityTitle) {
            this.commodityTitle = commodityTitle;
        }

        public String getCostPrice() {
            return costPrice;
        }

        public void setCostPrice(String costPrice) {
            this.costPrice = costPrice;
        }

        public String getCustomName() {
            return customName;
        }

        public void setCustomName(String customName) {
            this.customName = customName;
        }

        public String getCouponType() {
            return couponType;
        }

        public void setCouponType(String couponType) {
            this.couponType = couponType;
        }

        public String getCommodityScope() {
            return commodityScope;
        }

        public void setCommodityScope(String commodityScope) {
            this.commodityScope = commodityScope;
        }

        /**
         * Returns the stored list directly; each entry is an inner List object bound to a
         * CouponInfo instance.
         */
        public java.util.List<List> getList() {
            return list;
        }

        /**
         * Keeps the given reference; later changes to that list show through getList.
         */
        public void setList(java.util.List<List> list) {
            this.list = list;
        }

        /**
         * Raw text as received; this class does no date parsing, so any comparison with starttime
         * must parse both first.
         */
        public String getEndtime() {
            return endtime;
        }

        public void setEndtime(String endtime) {
            this.endtime = endtime;
        }

        public String getStarttime() {
            return starttime;
        }

        public void setStarttime(String starttime) {
            this.starttime = starttime;
        }

        /**
         * totalNum is a String while rest is an int, so any figure drawn from both needs totalNum
         * parsed first: a totalNum of "100" with a rest of 40 gives 60 as their difference only
         * after parsing.
         */
        public String getTotalNum() {
            return totalNum;
        }

        public void setTotalNum(String totalNum) {
            this.totalNum = totalNum;
        }

        /**
         * Reads 0 when never set, which is indistinguishable from none remaining.
         */
        public int getRest() {
            return rest;
        }

        /**
         * No range check, so a negative value is stored as given.
         */
        public void setRest(int rest) {
            this.rest = rest;
        }

        public String getRulesOfUse() {
            return rulesOfUse;
        }

        public void setRulesOfUse(String rulesOfUse) {
            this.rulesOfUse = rulesOfUse;
        }

        /**
         * Raw state text; no values are defined or checked here.
         */
        public String getMystate() {
            return mystate;
        }

        public void setMystate(String mystate) {
            this.mystate = mystate;
        }

        public String getActivityTitle() {
            return activityTitle;
        }

        public void setActivityTitle(String activityTitle) {
            this.activityTitle = activityTitle;
        }

        /**
         * Non-static inner class: creating one needs an existing CouponInfo, as in couponInfo.new
         * List(), and each instance keeps a hidden reference to it. Serializing an entry therefore
         * also writes out its enclosing CouponInfo. The name also hides java.util.List everywhere
         * inside CouponInfo.
         */
        public class List implements Serializable {

            private String price;
            private String categoryName;
            private String needMoney;
            private String id;
            private String discount;
            /**
             * Int flag that reads 0 when never set.
             */
            private int isBuy;
            private String cover;
            private String teachType;
            private String commodityTitle;
            private String costPrice;
            /**
             * Tag strings; the reference is stored and returned as is, so it may be null.
             */
            private java.util.List<String >tagList;
            /**
             * The field is named isChecked while the accessors are isChecked and setChecked, so
             * reflection on fields sees isChecked but bean introspection of the accessors sees a
             * property named checked.
             */
            private boolean isChecked;
            private String courseId;
            /**
             * Separate from price, costPrice and discount; nothing here derives one from another.
             */
            private String favorablePrice;
            private String orderCourseDetail;
            private String courseName;

            public boolean isChecked() {
                return isChecked;
            }

            /**
             * Assigns the field directly; no other state depends on this flag.
             */
            public void setChecked(boolean checked) {
                isChecked = checked;
            }

            public java.util.List< String > getTagList() {
                return tagList;
            }

            /**
             * Stores the caller's list without copying it.
             */
            public void setTagList(java.util.List< String > tagList) {
                this.tagList = tagList;
            }

            public String getPrice() {
                return price;
            }

            public void setPrice(String price) {
                this.price = price;
            }

            public String getCategoryName() {
                return categoryName;
            }

            public void setCategoryName(String categoryName) {
                this.categoryName = categoryName;
            }

            public String getNeedMoney() {
                return needMoney;
            }

            public void setNeedMoney(String needMoney) {
                this.needMoney = needMoney;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getDiscount() {
                return discount;
            }

            public void setDiscount(String discount) {
                this.discount = discount;
            }

            /**
             * Returns 0 when the flag was never set.
             */
            public int getIsBuy() {
                return isBuy;
            }

            public void setIsBuy(int isBuy) {
                this.isBuy = isBuy;
            }

            public String getCover() {
                return cover;
            }

            public void setCover(String cover) {
                this.cover = cover;
            }

            public String getTeachType() {
                return teachType;
            }

            public void setTeachType(String teachType) {
                this.teachType = teachType;
            }

            public String getCommodityTitle() {
                return commodityTitle;
            }

            public void setCommodityTitle(String commodityTitle) {
                this.commodityTitle = commodityTitle;
            }

            public String getCostPrice() {
                return costPrice;
            }

            public void setCostPrice(String costPrice) {
                this.costPrice = costPrice;
            }

            public String getCourseId() {
                return courseId;
            }

            public void setCourseId(String courseId) {
                this.courseId = courseId;
            }

            public String getFavorablePrice() {
                return favorablePrice;
            }

            /**
             * Stored as text; no format is enforced.
             */
            public void setFavorablePrice(String favorablePrice) {
                this.favorablePrice = favorablePrice;
            }

            public String getOrderCourseDetail() {
                return orderCourseDetail;
            }

            public void setOrderCourseDetail(String orderCourseDetail) {
                this.orderCourseDetail = orderCourseDetail;
            }

            public String getCourseName() {
                return courseName;
            }

            public void setCourseName(String courseName) {
                this.courseName = courseName;
            }
        }
    }

    /**
     * Non-static inner class of RedCouponDetail, so each GoodsList entry holds a reference to a
     * RedCouponDetail and cannot be built without one, as in detail.new GoodsList(). Serializing
     * an entry also writes out that enclosing object.
     */
    public class GoodsList implements Serializable {

        private String courseId;
        private String state;
        private String longTitle;
        private String starttime;
        private String salesVolume;
        private String type;
        private String endtime;
        private String memberType;
        private String commissionProportion;
        private String title;
        private String coverUrl;
        private String module;
        private String activityTitle;
        private String id;
        /**
         * costPrice, price and goodsPrice are three separate strings; nothing here derives one
         * from another or checks their order.
         */
        private String costPrice;
        private String isShowFree;
        private String price;
        /**
         * isFree, isShowFree, isUnit, isJoinExtension and isDraw are Strings, so they need string
         * comparison rather than int tests.
         */
        private String isFree;
        private String goodsPrice;
        /**
         * A String here, unlike the int goodsType on the enclosing RedCouponDetail.
         */
        private String goodsType;
        private String isUnit;
        private String isJoinExtension;
        private String activityTag;
        /**
         * isShow and isActivity are int flags while the other is-prefixed fields here are Strings,
         * so a test such as isShow == 1 does not carry over to isFree or isDraw.
         */
        private int isShow;
        private int isActivity;
        /**
         * Kept as a String; any numeric use requires parsing first.
         */
        private String preheatHour;
        private String isDraw;
        private String zfActivityId;

        public String getCourseId() {
            return courseId;
        }

        public void setCourseId(String courseId) {
            this.courseId = courseId;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public String getLongTitle() {
            return longTitle;
        }

        public void setLongTitle(String longTitle) {
            this.longTitle = longTitle;
        }

        /**
         * Raw text with no parsing here; starttime and endtime are not checked against each other.
         */
        public String getStarttime() {
            return starttime;
        }

        public void setStarttime(String starttime) {
            this.starttime = starttime;
        }

        public String getSalesVolume() {
            return salesVolume;
        }

        public void setSalesVolume(String salesVolume) {
            this.salesVolume = salesVolume;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getEndtime() {
            return endtime;
        }

        public void setEndtime(String endtime) {
            this.endtime = endtime;
        }

        public String getMemberType() {
            return memberType;
        }

        public void setMemberType(String memberType) {
            this.memberType = memberType;
        }

        public String getCommissionProportion() {
            return commissionProportion;
        }

        public void setCommissionProportion(String commissionProportion) {
            this.commissionProportion = commissionProportion;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public void setCoverUrl(String coverUrl) {
            this.coverUrl = coverUrl;
        }

        public String getModule() {
            return module;
        }

        public void setModule(String module) {
            this.module = module;
        }

        public String getActivityTitle() {
            return activityTitle;
        }

        public void setActivityTitle(String activityTitle) {
            this.activityTitle = activityTitle;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getCostPrice() {
            return costPrice;
        }

        public void setCostPrice(String costPrice) {
            this.costPrice = costPrice;
        }

        public String getIsShowFree() {
            return isShowFree;
        }

        public void setIsShowFree(String isShowFree) {
            this.isShowFree = isShowFree;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getIsFree() {
            return isFree;
        }

        public void setIsFree(String isFree) {
            this.isFree = isFree;
        }

        public String getGoodsPrice() {
            return goodsPrice;
        }

        public void setGoodsPrice(String goodsPrice) {
            this.goodsPrice = goodsPrice;
        }

        public String getGoodsType() {
            return goodsType;
        }

        public void setGoodsType(String goodsType) {
            this.goodsType = goodsType;
        }

        public String getIsUnit() {
            return isUnit;
        }

        public void setIsUnit(String isUnit) {
            this.isUnit = isUnit;
        }

        public String getIsJoinExtension() {
            return isJoinExtension;
        }

        public void setIsJoinExtension(String isJoinExtension) {
            this.isJoinExtension = isJoinExtension;
        }

        public String getActivityTag() {
            return activityTag;
        }

        public void setActivityTag(String activityTag) {
            this.activityTag = activityTag;
        }

        /**
         * Returns 0 when the flag was never set.
         */
        public int getIsShow() {
            return isShow;
        }

        public void setIsShow(int isShow) {
            this.isShow = isShow;
        }

        /**
         * Returns 0 when the flag was never set, the same as an explicit 0.
         */
        public int getIsActivity() {
            return isActivity;
        }

        public void setIsActivity(int isActivity) {
            this.isActivity = isActivity;
        }

        public String getPreheatHour() {
            return preheatHour;
        }

        public void setPreheatHour(String preheatHour) {
            this.preheatHour = preheatHour;
        }

        public String getIsDraw() {
            return isDraw;
        }

        public void setIsDraw(String isDraw) {
            this.isDraw = isDraw;
        }

        /**
         * Returns the stored string as set, null if never assigned.
         */
        public String getZfActivityId() {
            return zfActivityId;
        }

        public void setZfActivityId(String zfActivityId) {
            this.zfActivityId = zfActivityId;
        }
    }
}
