/*
 * Holds one article's display values, fixed at construction: title, visit count, insert date,
 * avatar image, body text, article id, URL name and publisher name.
 */
package com.prisavan.bean;

/**
 * 内容实体
 */
public class ExaminationEncyclopediaContentHomeRyTools {

    private String mTitle;                  // 标题
    private String mVisitNum;               // 浏览热度（总数）
    private String mInsertDate;             // 发布时间
    private String mHeadImg;                // 头像
    private String mArticleContent;         // 文章内容
    private String mArticleId;              // 文章ID
    private String mUrlName;
    private String username;                // 发布者用户名

    /**
     * All eight parameters are Strings, so passing them in the wrong order still compiles. Callers
     * must follow this exact order.
     */
    public ExaminationEncyclopediaContentHomeRyTools(String mTitle, String mVisitNum, String mInsertDate, String mHeadImg, String mArticleContent, String mArticleId, String mUrlName, String username) {
        this.mTitle = mTitle;
        this.mVisitNum = mVisitNum;
        this.mInsertDate = mInsertDate;
        this.mHeadImg = mHeadImg;
        this.mArticleContent = mArticleContent;
        this.mArticleId = mArticleId;
        this.mUrlName = mUrlName;
        this.username = username;
    }

    /**
     * There are no setters, so changing a value means building a new instance. The getters keep
     * the lowercase m prefix of the field names.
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

    public String getmInsertDate() {
        return mInsertDate;
    }

    public String getmTitle() {
        return mTitle;
    }

    public String getmUrlName() {
        return mUrlName;
    }

    public String getmVisitNum() {
        return mVisitNum;
    }
}
