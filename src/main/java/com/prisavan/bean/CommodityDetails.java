/*
 * Holds the detail record of one sellable course item: its titles, prices, activity and
 * group-purchase flags, class-teacher contact data, share text, and two nested lists for live
 * sessions and for the people shown under a free-claim promotion. Nearly every field is a plain
 * String with a matching getter and setter and no validation, so numeric flags, counts and prices
 * stay as text and callers must parse them. Only two getters compute anything. getExpirationDate
 * turns a null or empty date into "" and stores that back, and getLongTitle falls back to getTitle
 * when the long title is empty. A few fields start with non-null defaults, so an object that never
 * had those values set still returns usable values for them.
 */
package com.prisavan.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * Has no explicit constructor, so the field initializers below are the only defaults; every other
 * reference field starts null and every int starts at 0.
 */
public class CommodityDetails {

    /**
     * courseId : 438
     * isShowBanzhuren : 1 是否显示班主任
     * &showBanzhurenType 如果显示班主任， 显示的图片类型 0班主任群;1群主页;2个人微信
     * banzhurenwx :  班主任wx
     * banzhurenLabelTitle : 该商品的班主任群 加班主任微信号的标签（需求方标识这里）
     * banzhurenQrcodeTitle : 该群需要班主任群 加班主任微信号的二维码名称（需求方标识这里）
     * banzhurenQrcodeUrl :
     * <p>
     * isActivity : 是否是活动商品， 0正常商品；1是商品补贴，2是组队抽奖，3是拼团.4是砍价
     * activityId : 372 活动商品的活动id
     * isUnit :是否是套餐任务书 1是，2不是
     */

    private String id;
    /**
     * Kept apart from id; neither getter falls back to the other, so code that needs one must read
     * that one.
     */
    private String courseId;
    private String courseName;//商品标题
    /**
     * Read through getLongTitle, which returns title instead when this is null or empty, so an
     * empty string stored here still shows the plain title.
     */
    private String longTitle;//商品长标题
    private String shortCourseName;//商品短标题
    private String categoryId;
    private String description;
    /**
     * Held as text like costPrice below, so any arithmetic or comparison between the two needs
     * parsing and a null check, since neither has a default.
     */
    private String price;//商品价格
    private String costPrice;//商品原价
    private String isBuy;
    /**
     * Nothing in this class tells the two formats apart; whoever reads getCourseDetail has to
     * detect which one arrived.
     */
    private String courseDetail; //课程详情：可能是json数组[]，或者是HTML富文本
    private String contains; //课程包含：json数组[]
    private String isLimited;//是否限购:1是 2 否
    private String isUnit;
    private String moduleId;
    /**
     * Boxed but initialized to 0, so getIsActivity returns 0 rather than null on an object whose
     * flag was never set; setIsActivity(null) can still make it null, and unboxing that throws
     * NullPointerException.
     */
    private Integer isActivity = 0; //是否为活动商品
    /**
     * Starts as an empty string, so getZfActivityId returns "" instead of null until a setter
     * stores null.
     */
    private String zfActivityId = ""; //活动ID
    private String gzhQrCode;//公众号二维码
    private String banzhurenQrcodeUrl;//班主任微信群二维码
    private String banzhurenQrcodeTitle;//班主任微信群标题
    private String banzhurenLabelTitle;
    private String isShowBanzhuren;
    private String showBanzhurenType;
    private String banzhurenDescribe;
    private String activityTitle;//活动的标题;


    private String freeQrcode;

    /**
     * The sales count is text as well; a caller that formats or sums it must parse it and handle
     * null.
     */
    private String salesVolume;//销量
    private String goodsPrice;
    /**
     * Primitive int, so an unset value reads as 0 and cannot be told apart from a real zero.
     */
    private int needHelpNum;
    private String freeGetShareTitle;//分享标题
    private String freeGetShareSubTitle;//分享副标题
    private String freeGetShareUrl;//分享链接
    private String freeGetShareIcon;//分享图片

    private String activityIcon;
    /**
     * Commission is a String with no unit fixed here, so parse it before any calculation.
     */
    private String commissionProportion;//佣金

    private int isShow;//是否开启分享活动(0:不开启 1:开启)

    /**
     * Boxed like isActivity and defaulted to 0 for the same reason: getRest does not return null
     * unless setRest(null) was called.
     */
    private Integer rest = 0;
    /**
     * Default caption with an embedded line break (\n), returned by getQrCodeTitle until
     * setQrCodeTitle replaces it; passing null to the setter drops the default.
     */
    private String qrCodeTitle = "关注“优学堂”公众号\n免费领取资料";

    private String activityTag;
    private String type;

    private String banzhurenwx;
    private String coverUrl;
    /**
     * Starts empty rather than null; its accessors are spelled getuDesk and setuDesk with a
     * lowercase u.
     */
    private String uDesk = ""; //optional
    private String isfree;

    /**
     * Null until set; the setter stores the caller's list and the getter hands back that same
     * list, so changes made through either reference show up in this object.
     */
    private List<freeGetHelpListBean> freeGetHelpList;
    private String isDraw;
    private String isOpenFreeGet;

    private String state;//app上路课程按钮状态，”操作状态(0:预购  1：报名，2：已购买,3：已结束)
    /**
     * Starts as "-1" rather than null and is text, so a caller must parse it before comparing
     * hours.
     */
    private String preheatHour = "-1"; //预热倒计时，提前多少小时显示

    private String goodsType;
    private String goodsState;


    /**
     * Also the fallback for getLongTitle, so changing title changes what getLongTitle returns
     * whenever longTitle is empty.
     */
    private String title;//名称
    private String starttime; //开始时间
    private String endtime;//结束时间


    private String memberType;
    private String expirationDate;
    private String isJoinExtension; // 1有分销权限 0无分销权限
    private String isBuyMember;
    /**
     * Null until set and shared by reference like freeGetHelpList; each element is a
     * LiveModuleListBean defined below.
     */
    private List<LiveModuleListBean> liveModuleList;
    private String isShowFree;
    /**
     * Normalizes a missing date: TextUtils.isEmpty is true for null or a zero-length string, and
     * in that case the field is overwritten with "". Example: a null field makes the first call
     * store and return "", and later calls read that stored value.
     */
    public String getExpirationDate() {
        if (TextUtils.isEmpty(expirationDate)) {
            // Writes back into the field, so this getter changes the object; the field stays
            // non-null until setExpirationDate is given null again.
            expirationDate = "";
        }
        return expirationDate;
    }

    public String getActivityIcon() {
        return activityIcon;
    }

    public String getActivityTag() {
        return activityTag;
    }

    public String getActivityTitle() {
        return activityTitle;
    }

    public String getBanzhurenDescribe() {
        return banzhurenDescribe;
    }

    public String getBanzhurenLabelTitle() {
        return banzhurenLabelTitle;
    }

    public String getBanzhurenQrcodeTitle() {
        return banzhurenQrcodeTitle;
    }

    public String getBanzhurenQrcodeUrl() {
        return banzhurenQrcodeUrl;
    }

    public String getBanzhurenwx() {
        return banzhurenwx;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCommissionProportion() {
        return commissionProportion;
    }

    public String getContains() {
        return contains;
    }

    public String getCostPrice() {
        return costPrice;
    }

    public String getCourseDetail() {
        return courseDetail;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getEndtime() {
        return endtime;
    }

    public List<freeGetHelpListBean> getFreeGetHelpList() {
        return freeGetHelpList;
    }

    public String getFreeGetShareIcon() {
        return freeGetShareIcon;
    }

    public String getFreeGetShareSubTitle() {
        return freeGetShareSubTitle;
    }

    public String getFreeGetShareTitle() {
        return freeGetShareTitle;
    }

    public String getFreeGetShareUrl() {
        return freeGetShareUrl;
    }

    public String getFreeQrcode() {
        return freeQrcode;
    }

    public String getGoodsPrice() {
        return goodsPrice;
    }

    public String getGoodsState() {
        return goodsState;
    }

    public String getGoodsType() {
        return goodsType;
    }

    public String getGzhQrCode() {
        return gzhQrCode;
    }

    public String getId() {
        return id;
    }

    public Integer getIsActivity() {
        return isActivity;
    }

    public String getIsBuy() {
        return isBuy;
    }

    public String getIsBuyMember() {
        return isBuyMember;
    }

    public String getIsDraw() {
        return isDraw;
    }

    public String getIsJoinExtension() {
        return isJoinExtension;
    }

    public String getIsLimited() {
        return isLimited;
    }

    public String getIsOpenFreeGet() {
        return isOpenFreeGet;
    }

    public int getIsShow() {
        return isShow;
    }

    public String getIsShowBanzhuren() {
        return isShowBanzhuren;
    }

    public String getIsShowFree() {
        return isShowFree;
    }

    public String getIsUnit() {
        return isUnit;
    }

    public String getIsfree() {
        return isfree;
    }

    public List<LiveModuleListBean> getLiveModuleList() {
        return liveModuleList;
    }

    public String getLongTitle() {
        // Only longTitle is checked, not the fallback. Example: longTitle "" and title "Math"
        // gives "Math"; longTitle null and title null gives null.
        return !TextUtils.isEmpty(longTitle) ? longTitle : getTitle();
    }

    public String getMemberType() {
        return memberType;
    }

    public String getModuleId() {
        return moduleId;
    }

    public int getNeedHelpNum() {
        return needHelpNum;
    }

    public String getPreheatHour() {
        return preheatHour;
    }

    public String getPrice() {
        return price;
    }

    public String getQrCodeTitle() {
        return qrCodeTitle;
    }

    public Integer getRest() {
        return rest;
    }

    public String getSalesVolume() {
        return salesVolume;
    }

    public String getShortCourseName() {
        return shortCourseName;
    }

    public String getShowBanzhurenType() {
        return showBanzhurenType;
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

    public String getuDesk() {
        return uDesk;
    }

    public void setActivityIcon(String activityIcon) {
        this.activityIcon = activityIcon;
    }

    public void setActivityTag(String activityTag) {
        this.activityTag = activityTag;
    }

    public void setActivityTitle(String activityTitle) {
        this.activityTitle = activityTitle;
    }

    public void setBanzhurenDescribe(String banzhurenDescribe) {
        this.banzhurenDescribe = banzhurenDescribe;
    }

    public void setBanzhurenLabelTitle(String banzhurenLabelTitle) {
        this.banzhurenLabelTitle = banzhurenLabelTitle;
    }

    public void setBanzhurenQrcodeTitle(String banzhurenQrcodeTitle) {
        this.banzhurenQrcodeTitle = banzhurenQrcodeTitle;
    }

    public void setBanzhurenQrcodeUrl(String banzhurenQrcodeUrl) {
        this.banzhurenQrcodeUrl = banzhurenQrcodeUrl;
    }

    public void setBanzhurenwx(String banzhurenwx) {
        this.banzhurenwx = banzhurenwx;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCommissionProportion(String commissionProportion) {
        this.commissionProportion = commissionProportion;
    }

    public void setContains(String contains) {
        this.contains = contains;
    }

    public void setCostPrice(String costPrice) {
        this.costPrice = costPrice;
    }

    public void setCourseDetail(String courseDetail) {
        this.courseDetail = courseDetail;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    /**
     * Stores the value as given, null included; getExpirationDate normalizes it on the next read.
     */
    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public void setFreeGetHelpList(List<freeGetHelpListBean> freeGetHelpList) {
        this.freeGetHelpList = freeGetHelpList;
    }

    public void setFreeGetShareIcon(String freeGetShareIcon) {
        this.freeGetShareIcon = freeGetShareIcon;
    }

    public void setFreeGetShareSubTitle(String freeGetShareSubTitle) {
        this.freeGetShareSubTitle = freeGetShareSubTitle;
    }

    public void setFreeGetShareTitle(String freeGetShareTitle) {
        this.freeGetShareTitle = freeGetShareTitle;
    }

    public void setFreeGetShareUrl(String freeGetShareUrl) {
        this.freeGetShareUrl = freeGetShareUrl;
    }

    public void setFreeQrcode(String freeQrcode) {
        this.freeQrcode = freeQrcode;
    }

    public void setGoodsPrice(String goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public void setGoodsState(String goodsState) {
        this.goodsState = goodsState;
    }

    public void setGoodsType(String goodsType) {
        this.goodsType = goodsType;
    }

    public void setGzhQrCode(String gzhQrCode) {
        this.gzhQrCode = gzhQrCode;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Accepts null, which replaces the 0 default, so callers that unbox getIsActivity must allow
     * for that.
     */
    public void setIsActivity(Integer isActivity) {
        this.isActivity = isActivity;
    }

    public void setIsBuy(String isBuy) {
        this.isBuy = isBuy;
    }

    public void setIsBuyMember(String isBuyMember) {
        this.isBuyMember = isBuyMember;
    }

    public void setIsDraw(String isDraw) {
        this.isDraw = isDraw;
    }

    public void setIsJoinExtension(String isJoinExtension) {
        this.isJoinExtension = isJoinExtension;
    }

    public void setIsLimited(String isLimited) {
        this.isLimited = isLimited;
    }

    public void setIsOpenFreeGet(String isOpenFreeGet) {
        this.isOpenFreeGet = isOpenFreeGet;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }

    public void setIsShowBanzhuren(String isShowBanzhuren) {
        this.isShowBanzhuren = isShowBanzhuren;
    }

    public void setIsShowFree(String isShowFree) {
        this.isShowFree = isShowFree;
    }

    public void setIsUnit(String isUnit) {
        this.isUnit = isUnit;
    }

    public void setIsfree(String isfree) {
        this.isfree = isfree;
    }

    public void setLiveModuleList(List<LiveModuleListBean> liveModuleList) {
        this.liveModuleList = liveModuleList;
    }

    public void setLongTitle(String longTitle) {
        this.longTitle = longTitle;
    }

    public void setMemberType(String memberType) {
        this.memberType = memberType;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public void setNeedHelpNum(int needHelpNum) {
        this.needHelpNum = needHelpNum;
    }

    /**
     * Replaces the "-1" default; a null here makes getPreheatHour return null.
     */
    public void setPreheatHour(String preheatHour) {
        this.preheatHour = preheatHour;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * A null here makes getQrCodeTitle return null instead of the default caption.
     */
    public void setQrCodeTitle(String qrCodeTitle) {
        this.qrCodeTitle = qrCodeTitle;
    }

    /**
     * Like setIsActivity, a null here replaces the 0 default.
     */
    public void setRest(Integer rest) {
        this.rest = rest;
    }

    public void setSalesVolume(String salesVolume) {
        this.salesVolume = salesVolume;
    }

    public void setShortCourseName(String shortCourseName) {
        this.shortCourseName = shortCourseName;
    }

    public void setShowBanzhurenType(String showBanzhurenType) {
        this.showBanzhurenType = showBanzhurenType;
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
     * A null here undoes the empty-string default of zfActivityId.
     */
    public void setZfActivityId(String zfActivityId) {
        this.zfActivityId = zfActivityId;
    }

    /**
     * A null here undoes the empty-string default of uDesk.
     */
    public void setuDesk(String uDesk) {
        this.uDesk = uDesk;
    }

    /**
     * 直播课程
     */
    public static class LiveModuleListBean implements Serializable {

        /**
         * liveid : 72
         * title : 【自主练习】银行考前押题试卷练习
         * shorttitle : 银行考前押题试卷练习
         * state : 结束
         */

        private String liveid;
        /**
         * All four fields are text with no defaults and no logic, so each getter returns null
         * until its setter runs. The class is Serializable, so instances can be written through
         * Java serialization.
         */
        private String title;
        private String shorttitle;
        private String state;

        public String getLiveid() {
            return liveid;
        }

        public void setLiveid(String liveid) {
            this.liveid = liveid;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getShorttitle() {
            return shorttitle;
        }

        public void setShorttitle(String shorttitle) {
            this.shorttitle = shorttitle;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }
    }

    /**
     * 报名人
     */
    public static class freeGetHelpListBean implements Serializable {
        private String icon;
        private String nickname;
        /**
         * Defaults to false; its bean property name is showIcon, from the accessor pair isShowIcon
         * and setShowIcon.
         */
        private boolean isShowIcon;

        public String getIcon() {
            return icon;
        }

        public String getNickname() {
            return nickname;
        }

        public boolean isShowIcon() {
            return isShowIcon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setShowIcon(boolean showIcon) {
            isShowIcon = showIcon;
        }
    }

}
