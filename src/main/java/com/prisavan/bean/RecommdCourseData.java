/*
 * Holds a response with errcode, errmsg and count at the top and a list of CommodityListBean
 * groups. Each group has a bigClassId, a title and a list of CourseGoods items. Every level
 * implements Serializable, and Java serialization needs that for the whole tree because the outer
 * object holds lists of the nested types. The only logic is in getLongTitle, which falls back to
 * the title.
 */
package com.prisavan.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class RecommdCourseData implements Serializable {

    /**
     * An unset errcode reads as 0. count is a string and is not checked against the list size.
     */
    private int errcode;
    private String errmsg;
    private String count;
    private List<CommodityListBean> commodityList;

    /**
     * Returns the stored list, or null when none was set.
     */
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

    /**
     * One group of goods under a bigClassId and title. It must stay Serializable so that an outer
     * object holding it can be serialized.
     */
    public static class CommodityListBean implements Serializable {

        private String bigClassId;
        private String title;
        /**
         * The goods list is kept in a field named jArray but is reached only through getGoodslist
         * and setGoodslist. Code that binds by field name sees jArray, and code that binds by
         * accessor sees goodslist.
         */
        private List<CourseGoods> jArray;

        public String getBigClassId() {
            return bigClassId;
        }

        public List<CourseGoods> getGoodslist() {
            return jArray;
        }

        public String getTitle() {
            return title;
        }

        public void setBigClassId(String bigClassId) {
            this.bigClassId = bigClassId;
        }

        public void setGoodslist(List<CourseGoods> jArray) {
            this.jArray = jArray;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * One goods item, made of plain strings apart from the int isActivity, which reads 0 when
         * unset.
         */
        public static class CourseGoods implements Serializable {
            private String activityTag;
            private String activityTitle;
            private String commissionProportion;
            /**
             * costPrice, goodsPrice and price are separate strings. None is parsed or derived from
             * another, so any arithmetic needs parsing by the caller.
             */
            private String costPrice;
            private String courseId;
            private String coverUrl;
            private String endtime;
            private String goodsPrice;
            private String id;
            private int isActivity;
            /**
             * isJoinExtension is a string while isActivity is an int, and each is returned as
             * stored.
             */
            private String isJoinExtension;
            private String longTitle;
            private String price;
            private String salesVolume;
            /**
             * starttime and endtime are plain strings with no ordering check.
             */
            private String starttime;
            private String state;
            private String title;
            private String type;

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

            /**
             * Returns 0 when isActivity was never set.
             */
            public int getIsActivity() {
                return isActivity;
            }

            public String getIsJoinExtension() {
                return isJoinExtension;
            }

            public String getLongTitle() {
                // Falls back to getTitle when longTitle is null or empty. A longTitle of "" with
                // title "Math" gives "Math", and if both are null the result is null.
                return !TextUtils.isEmpty(longTitle)?longTitle:getTitle();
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

            /**
             * getLongTitle relies on this getter, so changing it also changes that fallback.
             */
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

            public void setIsActivity(int isActivity) {
                this.isActivity = isActivity;
            }

            public void setIsJoinExtension(String isJoinExtension) {
                this.isJoinExtension = isJoinExtension;
            }

            /**
             * Storing "" or null here makes getLongTitle return the title instead.
             */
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
        }
    }
}
