/*
 * Holds one goods item linked to a video guide point, either a live session or a recorded course,
 * with pricing, commission, sales and activity data. Nearly all values are Strings kept exactly as
 * set; isShow and isActivity are the only ints. getLongTitle is the single derived accessor,
 * falling back to getTitle when no long title was set.
 */
package com.prisavan.bean;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 视频引导点商品实体类
 */
public class VideoGoodsBean implements Serializable {

    /**
     * 类型 "1" 为直播 "3" 为视频
     */
    private String type;
    /**
     * 视频标题
     */
    private String title;
    private String id;                      // 直播id/直播课程id
    private String coverUrl;          // 封面图
    private String preheatHour;          //课程预热时间
    /**
     * The setter does not check the 0–100 range; a value of "15" means 15 percent, so it is
     * divided by 100 before being applied to a price.
     */
    private String commissionProportion;  // 分销商返现比例(该值为百分比,0~100)
    private String salesVolume;           // 销量(没写0)
    private String goodsPrice;           // 商品售价(没写0) 几折 商品售价/原价
    private String starttime;
    private String endtime;
    /**
     * Defaults to 0, the hidden state, until setIsShow(1) is called.
     */
    private int isShow;                     //是否显示分销金额 0 不显示; 1 显示
    /**
     * Also defaults to 0; activityTitle and activityTag are independent Strings and are neither
     * cleared nor checked against this flag.
     */
    private int isActivity;                 //商品是否参加某运营活动
    private String activityTitle;         //商品参加的运营活动名称
    private String activityTag;           //商品参加的运营活动标签
    /**
     * String codes, so "0", "1" and "2" must be compared as text; no other value is rejected.
     */
    private String state;                   //课程状态 0 未开始 1 已开始 2 已结束
    private String courseId;               //对应网络版课程id(当回放直播为网络版课程时使用该字段取代上面的id)
    /**
     * price and costPrice are both text; any ratio between them needs parsing by the caller, and
     * an unset value reads null.
     */
    private String price;                    //价格
    private String costPrice;             //原价
    /**
     * Uses the same "1"/"3" codes as type but is a separate field; setting one leaves the other
     * untouched.
     */
    private String goodsType;             //商品类型 1 直播 3 网课
    private String isJoinExtension;               //是否加入分销计划 0 否 1 是
    private String isFree;                  //是否免费 0 否 1 是
    private String longTitle;                  //课程长标题（没有就用短的）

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

    public String getIsFree() {
        return isFree;
    }

    public String getIsJoinExtension() {
        return isJoinExtension;
    }

    public int getIsShow() {
        return isShow;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so either one falls back to title; for example,
     * longTitle "" with title "Intro" returns "Intro". The fallback can itself be null, because
     * getTitle has no default.
     */
    public String getLongTitle() {
        return TextUtils.isEmpty(longTitle) ? getTitle() : longTitle;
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

    public void setIsFree(String isFree) {
        this.isFree = isFree;
    }

    public void setIsJoinExtension(String isJoinExtension) {
        this.isJoinExtension = isJoinExtension;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }

    public void setLongTitle(String longTitle) {
        this.longTitle = longTitle;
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
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }
}
