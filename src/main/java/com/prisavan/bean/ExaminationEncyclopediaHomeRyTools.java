/*
 * Holds one article entry, fixed at construction. It has the same values as
 * ExaminationEncyclopediaContentHomeRyTools except the URL name, plus a hot value and a level-3
 * type id, name and URL name.
 */
package com.prisavan.bean;

/**
 * 内容标签实体
 */
public class ExaminationEncyclopediaHomeRyTools {

    private String mTitle;
    private String mHot;
    private String mVisitNum;
    private String mInsertDate;
    private String mHeadImg;
    private String mArticleContent;
    private String mTypeLevel3Id;
    private String mTypeLevelUrlName;
    private String mArticleId;
    private String mTypeLevel3Name;
    private String username;

    /**
     * All eleven parameters are Strings, and mArticleId comes ninth, after the level-3 type id and
     * URL name. In the content class it comes sixth, so a call copied from there compiles but
     * fills the wrong fields.
     */
    public ExaminationEncyclopediaHomeRyTools(String mTitle, String mHot, String mVisitNum, String mInsertDate, String mHeadImg, String mArticleContent, String mTypeLevel3Id, String mTypeLevelUrlName, String mArticleId, String mTypeLevel3Name, String username) {
        this.mTitle = mTitle;
        this.mHot = mHot;
        this.mVisitNum = mVisitNum;
        this.mInsertDate = mInsertDate;
        this.mHeadImg = mHeadImg;
        this.mArticleContent = mArticleContent;
        this.mTypeLevel3Id = mTypeLevel3Id;
        this.mTypeLevelUrlName = mTypeLevelUrlName;
        this.mArticleId = mArticleId;
        this.mTypeLevel3Name = mTypeLevel3Name;
        this.username = username;
    }

    /**
     * There are no setters, so any change requires a new instance.
     */
    public String getUsername() {
        return username;
    }

    public String getmArticleContent() {
        return mArticleContent;
    }

    public String getmArticleId() {
        return mArticleId;
    }

    public String getmHeadImg() {
        return mHeadImg;
    }

    public String getmHot() {
        return mHot;
    }

    public String getmInsertDate() {
        return mInsertDate;
    }

    public String getmTitle() {
        return mTitle;
    }

    public String getmTypeLevel3Id() {
        return mTypeLevel3Id;
    }

    public String getmTypeLevel3Name() {
        return mTypeLevel3Name;
    }

    /**
     * The getter has no 3 in its name, unlike the other level-3 getters, because it follows the
     * field name mTypeLevelUrlName.
     */
    public String getmTypeLevelUrlName() {
        return mTypeLevelUrlName;
    }

    public String getmVisitNum() {
        return mVisitNum;
    }
}
