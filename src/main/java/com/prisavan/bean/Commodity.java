/*
 * Holds a flat record of text fields, three lists and an error code and message as plain mutable
 * fields, with one getter and one setter for each field. Nothing here validates, converts or fills
 * in values. Every field starts null until its setter runs, except the boolean in
 * FreeGetHelpListBean, which starts false. Each getter returns exactly what was last set, and no
 * method depends on another, so calls may come in any order.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Unlike FreeGetHelpListBean, this class does not implement Serializable. Passing an instance
 * where a Serializable is required will not compile, and Java serialization of it throws
 * NotSerializableException.
 */
public class Commodity {

    /**
     * A boxed Integer, so it is null when never set. Comparing it with an int (as in errcode == 0)
     * unboxes it and throws NullPointerException in that case. CommodityData stores its error code
     * as a String instead.
     */
    private Integer errcode;
    private String errmsg;
    private String app_coursedetail;
    private String wap_coursedetail;
    /**
     * Prices are kept as text here, as are price and tempPrice. Nothing in this class parses them,
     * so callers do any arithmetic and must cope with null or non-numeric text.
     */
    private String costprice;
    private String coursedetail;
    private String cover;
    private String subtitle;
    private String id;
    private String title;
    private String price;
    private String studyState;
    /**
     * This flag is a String rather than a boolean, so callers compare its text, and an unset value
     * is null rather than false. needHelpNum below is also text, not a number.
     */
    private String isOpenFreeGet;
    private String freeGetShareUrl;
    private String freeGetShareIcon;
    private String freeGetShareTitle;
    private String freeGetShareSubTitle;
    /**
     * Elements are CommodityVideoModel, a non-static inner class. Each element must be created
     * through an existing Commodity instance, for example outer.new CommodityVideoModel().
     */
    private List<CommodityVideoModel> vodModuleList;
    private String needHelpNum;
    private String tempPrice;
    private List<String> headImgList;
    private List<FreeGetHelpListBean> freeGetHelpList;

    public String getApp_coursedetail() {
        return app_coursedetail;
    }

    public String getCostprice() {
        return costprice;
    }

    public String getCoursedetail() {
        return coursedetail;
    }

    public String getCover() {
        return cover;
    }

    public Integer getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing through the result changes
     * this object. The same holds for every List getter and setter in this class.
     */
    public List<FreeGetHelpListBean> getFreeGetHelpList() {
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

    public List<String> getHeadImgList() {
        return headImgList;
    }

    public String getId() {
        return id;
    }

    public String getIsOpenFreeGet() {
        return isOpenFreeGet;
    }

    public String getNeedHelpNum() {
        return needHelpNum;
    }

    public String getPrice() {
        return price;
    }

    public String getStudyState() {
        return studyState;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTempPrice() {
        return tempPrice;
    }

    public String getTitle() {
        return title;
    }

    public List<CommodityVideoModel> getVodModuleList() {
        return vodModuleList;
    }

    public String getWap_coursedetail() {
        return wap_coursedetail;
    }

    public void setApp_coursedetail(String app_coursedetail) {
        this.app_coursedetail = app_coursedetail;
    }

    public void setCostprice(String costprice) {
        this.costprice = costprice;
    }

    public void setCoursedetail(String coursedetail) {
        this.coursedetail = coursedetail;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setErrcode(Integer errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setFreeGetHelpList(List<FreeGetHelpListBean> freeGetHelpList) {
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

    public void setHeadImgList(List<String> headImgList) {
        this.headImgList = headImgList;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsOpenFreeGet(String isOpenFreeGet) {
        this.isOpenFreeGet = isOpenFreeGet;
    }

    public void setNeedHelpNum(String needHelpNum) {
        this.needHelpNum = needHelpNum;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setStudyState(String studyState) {
        this.studyState = studyState;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTempPrice(String tempPrice) {
        this.tempPrice = tempPrice;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVodModuleList(List<CommodityVideoModel> vodModuleList) {
        this.vodModuleList = vodModuleList;
    }

    public void setWap_coursedetail(String wap_coursedetail) {
        this.wap_coursedetail = wap_coursedetail;
    }

    /**
     * errcode is printed unquoted and String fields in single quotes, with null shown as null. A
     * non-null vodModuleList is rendered by the list's own toString, which for standard lists
     * calls each CommodityVideoModel.toString. id, needHelpNum, tempPrice, headImgList and
     * freeGetHelpList are left out, so they never appear in this output.
     */
    @Override
    public String toString() {
        return "Commodity{" +
                "errcode=" + errcode +
                ", errmsg='" + errmsg + '\'' +
                ", app_coursedetail='" + app_coursedetail + '\'' +
                ", wap_coursedetail='" + wap_coursedetail + '\'' +
                ", costprice='" + costprice + '\'' +
                ", coursedetail='" + coursedetail + '\'' +
                ", cover='" + cover + '\'' +
                ", subtitle='" + subtitle + '\'' +
                ", title='" + title + '\'' +
                ", price='" + price + '\'' +
                ", studyState='" + studyState + '\'' +
                ", vodModuleList=" + vodModuleList +
                ", isOpenFreeGet='" + isOpenFreeGet + '\'' +
                ", freeGetShareUrl='" + freeGetShareUrl + '\'' +
                ", freeGetShareIcon='" + freeGetShareIcon + '\'' +
                ", freeGetShareTitle='" + freeGetShareTitle + '\'' +
                ", freeGetShareSubTitle='" + freeGetShareSubTitle + '\'' +
                '}';
    }

    /**
     * Not static and not Serializable, unlike FreeGetHelpListBean. Each instance keeps a hidden
     * reference to the Commodity it was created through.
     */
    public class CommodityVideoModel {

        /**
         * CourseId, Id and Module start with capitals while grade and type do not. The setters for
         * the capitalized fields assign without this. because their lowercase parameter names do
         * not shadow them.
         */
        private String CourseId;
        private String Id;
        private String Module;
        private String grade;
        private String type;

        public String getCourseId() {
            return CourseId;
        }

        public String getGrade() {
            return grade;
        }

        public String getId() {
            return Id;
        }

        public String getModule() {
            return Module;
        }

        public String getType() {
            return type;
        }

        public void setCourseId(String courseId) {
            CourseId = courseId;
        }

        public void setGrade(String grade) {
            this.grade = grade;
        }

        public void setId(String id) {
            Id = id;
        }

        public void setModule(String module) {
            Module = module;
        }

        public void setType(String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return "CommodityVideoModel{" +
                    "CourseId='" + CourseId + '\'' +
                    ", Id='" + Id + '\'' +
                    ", Module='" + Module + '\'' +
                    ", grade='" + grade + '\'' +
                    ", type='" + type + '\'' +
                    '}';
        }
    }

    /**
     * Static, so an instance needs no enclosing Commodity, and Serializable, which its String and
     * boolean fields allow.
     */
    public static class FreeGetHelpListBean implements Serializable {

        private String icon;
        private String nickname;
        /**
         * Defaults to false. Its accessors are isShowIcon and setShowIcon, so JavaBeans
         * introspection sees a property named showIcon, not isShowIcon. Renaming either accessor
         * changes that property.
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
