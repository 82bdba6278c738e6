/*
 * Holds ten String fields, seven of them named with banzhuren plus gzhQrCode, isBuy and courseId,
 * each with a plain getter and setter and no checks. Flag-like values such as isShowBanzhuren and
 * isBuy are text, so null means never set.
 */
package com.prisavan.bean;

public class TeacherQrcode {

    private String isShowBanzhuren;
    private String showBanzhurenType;
    private String banzhurenQrcodeUrl;
    /**
     * Banzhurenwx starts with a capital, unlike its siblings, yet its accessors are getBanzhurenwx
     * and setBanzhurenwx, so a tool reading field names sees Banzhurenwx while one reading
     * accessors sees banzhurenwx.
     */
    private String Banzhurenwx;
    private String gzhQrCode;
    private String banzhurenLabelTitle;
    private String banzhurenQrcodeTitle;
    private String banzhurenDescribe;
    /**
     * isBuy is a String here, as in StudyMyCourseData.ListBean.
     */
    private String isBuy;
    private String courseId;

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getIsShowBanzhuren() {
        return isShowBanzhuren;
    }

    public void setIsShowBanzhuren(String isShowBanzhuren) {
        this.isShowBanzhuren = isShowBanzhuren;
    }

    public String getShowBanzhurenType() {
        return showBanzhurenType;
    }

    public void setShowBanzhurenType(String showBanzhurenType) {
        this.showBanzhurenType = showBanzhurenType;
    }

    public String getBanzhurenQrcodeUrl() {
        return banzhurenQrcodeUrl;
    }

    public void setBanzhurenQrcodeUrl(String banzhurenQrcodeUrl) {
        this.banzhurenQrcodeUrl = banzhurenQrcodeUrl;
    }

    public String getBanzhurenwx() {
        return Banzhurenwx;
    }

    public void setBanzhurenwx(String banzhurenwx) {
        // No this. is needed: the parameter banzhurenwx differs in case from the field, and Java
        // names are case-sensitive.
        Banzhurenwx = banzhurenwx;
    }

    public String getGzhQrCode() {
        return gzhQrCode;
    }

    public void setGzhQrCode(String gzhQrCode) {
        this.gzhQrCode = gzhQrCode;
    }

    public String getBanzhurenLabelTitle() {
        return banzhurenLabelTitle;
    }

    public void setBanzhurenLabelTitle(String banzhurenLabelTitle) {
        this.banzhurenLabelTitle = banzhurenLabelTitle;
    }

    public String getBanzhurenQrcodeTitle() {
        return banzhurenQrcodeTitle;
    }

    public void setBanzhurenQrcodeTitle(String banzhurenQrcodeTitle) {
        this.banzhurenQrcodeTitle = banzhurenQrcodeTitle;
    }

    public String getBanzhurenDescribe() {
        return banzhurenDescribe;
    }

    public void setBanzhurenDescribe(String banzhurenDescribe) {
        this.banzhurenDescribe = banzhurenDescribe;
    }

    public String getIsBuy() {
        return isBuy;
    }

    public void setIsBuy(String isBuy) {
        this.isBuy = isBuy;
    }
}
