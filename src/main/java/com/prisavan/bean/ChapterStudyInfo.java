/*
 * Plain holder for one chapter's study data: ids, titles, an icon address and several counts, with
 * no logic beyond getters and setters.
 */
package com.prisavan.bean;

public class ChapterStudyInfo {
    private String id;
    private String title;
    private String iconUrl;
    private String shortTitle;
    /**
     * studyRate and totalUnit are ints that read as 0 when never set. queNum and unReadNum are
     * kept as Strings, so callers must parse those before any arithmetic.
     */
    private int studyRate;
    private String queNum;
    /**
     * isLive is a String, not a boolean; nothing here checks or interprets its value.
     */
    private String isLive;
    private int totalUnit;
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

    public int getStudyRate() {
        return studyRate;
    }

    public String getTitle() {
        return title;
    }

    public int getTotalUnit() {
        return totalUnit;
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

    public void setStudyRate(int studyRate) {
        this.studyRate = studyRate;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotalUnit(int totalUnit) {
        this.totalUnit = totalUnit;
    }

    public void setUnReadNum(String unReadNum) {
        this.unReadNum = unReadNum;
    }
}
