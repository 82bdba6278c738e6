/*
 * Describes one course product for sale: its titles, prices, cover, activity and promotion
 * settings, and sales counters. Almost every member is a plain getter or setter over a String or
 * int field. Only getSalesVolume and getLongTitle derive their results, the first by adding the
 * buy count to the stored sales figure and the second by falling back to the short title. Prices
 * and flags stay as text, and nothing here parses or compares them.
 */
package com.prisavan.bean;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 课程商品
 *
 */
public class CourseGood implements Serializable {

    private String id;
    private String type;                    // 商品类型
    private String title;                    // 商品标题
    private String longTitle;                // 商品标题长标题
    private String price;                    // 商品售价
    private String coverUrl;                // 封面路径
    private String bigclassTitle;            // 课程所属大课名称
    /**
     * isShow and isActivity are ints and default to 0 when never set, while the other flags are
     * Strings that default to null.
     */
    private int isShow;                    // 是否显示
    private String starttime;
    private String memberType;
    private String endtime;
    private String isUnit;                // 是否是单位成员专属
    private String costPrice;                // 商品原价
    private String goodsType;                // 商品分类
    private String isFree;                   // 是否允许试听
    private String isShowFree;            // 是否显示允许试听
    private int isActivity;                // 活动标识
    private String courseId;                // 课程id
    private String preheatHour;            // 活动预热时间
    private String zfActivityId;            // 所属折扣活动编号
    private String goodsPrice;                // 活动价格
    private String commissionProportion;    // 佣金
    private String isJoinExtension;            // 是否参加推广活动
    private String isDraw;                // 是否开启拼团抽奖活动
    private String state;                    // 活动状态
    private String activityTag;            // 活动标签
    private String activityTitle;            // 活动标题
    private String salesVolume; // 销量
    private String buyNum; // 购买数量

    /**
     * Returns salesVolume plus buyNum without storing the result, so repeated calls give the
     * same value. For example, 100 and 5 give 105 on every call.
     */
    public String getSalesVolume() {
        // An empty or null buyNum skips the sum and returns salesVolume as stored, which may
        // itself be null.
        if (!TextUtils.isEmpty(buyNum)) {
            try {
                // Both values must parse as decimal ints. A null or non-numeric one throws
                // NumberFormatException, which is caught and printed, so the method falls back to
                // the raw salesVolume: "100" with "abc" returns "100".
                int sales = Integer.valueOf(salesVolume);
                int buy = Integer.valueOf(buyNum);
                // The int sum wraps on overflow without any error, so very large counts can
                // produce a negative total.
                return String.valueOf(sales + buy);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return salesVolume;
    }

    public String getActivityTag() {
        return activityTag;
    }

    public String getActivityTitle() {
        return activityTitle;
    }

    public String getBigclassTitle() {
        return bigclassTitle;
    }

    /**
     * Returns the raw count; only getSalesVolume adds it to the sales figure.
     */
    public String getBuyNum() {
        return buyNum;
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

    public String getIsUnit() {
        return isUnit;
    }

    /**
     * 获取商品长标题，如果长标题为空 返回商品短标题
     *
     * @return
     */
    public String getLongTitle() {
        // An empty longTitle falls back the same way as null, and the result is null when title is
        // also unset.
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

    public String getStarttime() {
        return starttime;
    }

    public String getState() {
        return state;
    }

    /**
     * This is also the fallback getLongTitle uses, so a change here shows through both getters
     * when no long title is set.
     */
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

    public void setBigclassTitle(String bigclassTitle) {
        this.bigclassTitle = bigclassTitle;
    }

    /**
     * Changing it changes what getSalesVolume reports, while salesVolume itself stays the same.
     */
    public void setBuyNum(String buyNum) {
        this.buyNum = buyNum;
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

    public void setIsUnit(String isUnit) {
        this.isUnit = isUnit;
    }

    /**
     * Setting an empty string is the same as clearing it, since getLongTitle then returns title.
     */
    public void setLongTitle(String longTitle) {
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

    /**
     * Stores the raw figure; reading it back through getSalesVolume can give a larger number when
     * buyNum is set.
     */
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

    public void setZfActivityId(String zfActivityId) {
        this.zfActivityId = zfActivityId;
    }

}
