/*
 * Mutable holder for one course entry: seven String properties, each with a getter that returns
 * the stored reference and a setter that replaces it. Nothing is parsed or validated, so a fresh
 * instance reads null for every field until it is set.
 */
package com.prisavan.bean;

public class CourseList {
    private String iconUrl;
    private String id;
    private String isLive;
    /**
     * Kept as text, like unReadNum, so any count arithmetic needs the caller to parse it and
     * handle null or non-numeric values.
     */
    private String queNum;
    private String shortTitle;
    private String title;
    private String unReadNum;

    public String getIconUrl() {
        return iconUrl;
    }

    public String getId() {
        return id;
    }

    public String getIsLive() {
        return isLive;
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

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsLive(String isLive) {
        this.isLive = isLive;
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
}
