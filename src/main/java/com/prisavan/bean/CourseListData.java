/*
 * Flat course record that repeats the seven properties of CourseList and adds pricing, membership,
 * cover, validity and commodity fields, all stored as String. Getters and setters do no conversion
 * or checks, so a value written by a setter comes back unchanged, and fields never set stay null.
 * Callers that compare flags such as isVip or isLive, or do math on price and the counts, must
 * parse the text themselves.
 */
package com.prisavan.bean;

public class CourseListData {
    private String id;    // 课程id
    private String title; // 课程标题
    private String shortTitle; // 课程短标题
    /**
     * Held as a String, so totals like this and unReadNum need parsing; null means the value was
     * never set, not zero.
     */
    private String queNum;     // 总题目数
    private String unReadNum; // 未读题数
    private String iconUrl;
    private String isLive;

    private String coverUrl;
    private String zyState;
    /**
     * Price arrives as text with no numeric type or currency handling here, so any rounding or
     * parsing belongs at the point of use.
     */
    private String price;
    private String isVip;
    private String isBuyVipCourse;

    /**
     * Membership flag is separate from isVip and isBuyVipCourse; each is read on its own and none
     * is derived from another.
     */
    private String isMember;
    /**
     * 过期时间
     */
    private String expirationDate;

    /**
     * Kept beside expirationDate with no link between them in this class, so setting one does not
     * update the other.
     */
    private String validay;
    private String commodityId;
    /**
     * ency课程id
     */
    private String encyCourseId;

    public String getCommodityId() {
        return commodityId;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getEncyCourseId() {
        return encyCourseId;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getId() {
        return id;
    }

    public String getIsBuyVipCourse() {
        return isBuyVipCourse;
    }

    public String getIsLive() {
        return isLive;
    }

    public String getIsMember() {
        return isMember;
    }

    public String getIsVip() {
        return isVip;
    }

    public String getPrice() {
        return price;
    }

    public String getQueNum() {
        return queNum;
    }

    public String getShortTitle() {
        return shortTitle;
    }

    public String getTitle() {
        return title;
    }

    public String getUnReadNum() {
        return unReadNum;
    }

    public String getValiday() {
        return validay;
    }

    public String getZyState() {
        return zyState;
    }

    public void setCommodityId(String commodityId) {
        this.commodityId = commodityId;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setEncyCourseId(String encyCourseId) {
        this.encyCourseId = encyCourseId;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsBuyVipCourse(String isBuyVipCourse) {
        this.isBuyVipCourse = isBuyVipCourse;
    }

    public void setIsLive(String isLive) {
        this.isLive = isLive;
    }

    public void setIsMember(String isMember) {
        this.isMember = isMember;
    }

    public void setIsVip(String isVip) {
        this.isVip = isVip;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setQueNum(String queNum) {
        this.queNum = queNum;
    }

    public void setShortTitle(String shortTitle) {
        this.shortTitle = shortTitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUnReadNum(String unReadNum) {
        this.unReadNum = unReadNum;
    }

    public void setValiday(String validay) {
        this.validay = validay;
    }

    public void setZyState(String zyState) {
        this.zyState = zyState;
    }
}
