/*
 * Carries one shop listing, either a product or an activity, entirely as string fields, so prices,
 * states and times stay text and callers parse them before any arithmetic or comparison. The only
 * derived value is the long title, which falls back to the short title when no long title is set.
 * Both the outer class and the inner ShopBkkt class implement Serializable, so instances can be
 * passed on as serialized objects. ShopBkkt holds a course entry with its own price, cover and
 * promotion fields.
 */
package com.prisavan.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class Shopping implements Serializable {

    /**
     * Kept as text rather than a number, so a value such as "19.90" needs parsing before any sum.
     */
    private String price;// 商品金额
    /**
     * Only the codes 1 and 2 are described, and any other value reaches callers unchanged.
     */
    private String state;// 商品价格状态， 1=折扣价格，2=优惠价格
    private String title;// 商品标题
    private String longTitle;// 商品长标题，优先显示
    private String coverUrl;// 商品封面
    private String id;// 商品Id；
    /**
     * Decides how courseId is read: courseId only carries a course reference when this field holds
     * the product code.
     */
    private String type;// 商品类型，0商品，1活动
    private String courseId;// 若商品类型为商品，此字段为课程Id
    private String activityTag;// 活动标签
    private String activityTitle;// 活动标题
    private String salesVolume;// 当前销售量
    /**
     * Both times are raw strings, and no format is enforced here.
     */
    private String endtime;// 商品下架时间
    private String starttime;// 商品上架时间
    private String goodsPrice;// 优惠打折显示
    /**
     * The flag is stored as a string; the comment names 1 as yes, and no value is checked.
     */
    private String isActivity;// 是否是活动1.是
    private String costPrice;// 成本价
    /**
     * Kept as text, and this class fixes no scale such as percent or fraction.
     */
    private String commissionProportion;// 推广佣金比例
    private String isJoinExtension;// 是否能参加推广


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

    public String getId() {
        return id;
    }

    public String getIsActivity() {
        return isActivity;
    }

    public String getIsJoinExtension() {
        return isJoinExtension;
    }


    /**
     * Returns longTitle unless it is null or empty, in which case it returns getTitle(); for
     * example longTitle "" and title "Algebra" gives "Algebra", and a null title then yields null.
     */
    public String getLongTitle() {
        // TextUtils.isEmpty treats null and "" alike, so a value made only of spaces such as " "
        // is still returned as the long title.
        if (!TextUtils.isEmpty(longTitle)) {
            return longTitle;
        }
        return getTitle();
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

    public void setId(String id) {
        this.id = id;
    }

    public void setIsActivity(String isActivity) {
        this.isActivity = isActivity;
    }

    public void setIsJoinExtension(String isJoinExtension) {
        this.isJoinExtension = isJoinExtension;
    }

    public void setLongTitle(String longTitle) {
        this.longTitle = longTitle;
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
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * As a non-static inner class, each instance is tied to an enclosing Shopping object; it
     * repeats several outer fields such as price and commission share but stores them separately.
     */
    public class ShopBkkt implements Serializable {
        /**
         * The accessors for this field are named gettPrice and settPrice, keeping the lowercase t
         * prefix.
         */
        private String tPrice;
        private String banxing;// 班型Id
        private String categoryTitle;// 类别名
        private String commissionProportion;// 推广佣金比例
        private String isJoinExtension;// 是否能参加推广
        private String courseId;// 课程Id
        private String cover;// 课程封面
        /**
         * Labelled like courseId yet stored in its own field; this class never compares or links
         * the two.
         */
        private String id;// 课程Id
        private String price;// 课程价格
        private String title;// 课程标题

        public String getBanxing() {
            return banxing;
        }

        public String getCategoryTitle() {
            return categoryTitle;
        }

        public String getCommissionProportion() {
            return commissionProportion;
        }

        public String getCourseId() {
            return courseId;
        }

        public String getCover() {
            return cover;
        }

        public String getId() {
            return id;
        }

        public String getIsJoinExtension() {
            return isJoinExtension;
        }

        public String getPrice() {
            return price;
        }

        public String getTitle() {
            return title;
        }

        public String gettPrice() {
            return tPrice;
        }

        public void setBanxing(String banxing) {
            this.banxing = banxing;
        }

        public void setCategoryTitle(String categoryTitle) {
            this.categoryTitle = categoryTitle;
        }

        public void setCommissionProportion(String commissionProportion) {
            this.commissionProportion = commissionProportion;
        }

        public void setCourseId(String courseId) {
            this.courseId = courseId;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setIsJoinExtension(String isJoinExtension) {
            this.isJoinExtension = isJoinExtension;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void settPrice(String tPrice) {
            this.tPrice = tPrice;
        }
    }
}
