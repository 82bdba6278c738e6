/*
 * Carries one article's details together with the errcode and errmsg status of the reply that
 * produced them. Every value, including id, is_pay and the two issue dates, is kept as a String
 * and passes through its getter and setter unchanged, with no parsing or checking. Any value that
 * has not been set reads as null.
 */
package com.prisavan.bean;

public class ArticleDetailsData {
    private String addTime;
    private String article_tags;
    private String audio_frequency;
    /**
     * body, text_header and title are stored exactly as given; nothing here trims or escapes them.
     */
    private String body;
    private String designation;
    /**
     * errcode is text, not a number, so a success check has to compare strings, for example
     * "0".equals(getErrcode()). Written that way, a null errcode fails the check rather than
     * throwing.
     */
    private String errcode;
    private String errmsg;
    private String id;
    /**
     * ios_issue_date and issue_date are separate fields with separate setters, and setting one
     * never updates the other.
     */
    private String ios_issue_date;
    /**
     * is_pay holds whatever text was supplied, and the class never interprets it. Any yes/no
     * meaning depends on the caller comparing it with equals.
     */
    private String is_pay;
    private String issue_date;
    private String release_teacher;
    private String share_subtitle;
    private String share_thumbnails;
    private String text_header;
    private String title;

    public String getAddTime() {
        return addTime;
    }

    public String getArticle_tags() {
        return article_tags;
    }

    public String getAudio_frequency() {
        return audio_frequency;
    }

    public String getBody() {
        return body;
    }

    public String getDesignation() {
        return designation;
    }

    public String getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public String getId() {
        return id;
    }

    public String getIos_issue_date() {
        return ios_issue_date;
    }

    public String getIs_pay() {
        return is_pay;
    }

    public String getIssue_date() {
        return issue_date;
    }

    public String getRelease_teacher() {
        return release_teacher;
    }

    public String getShare_subtitle() {
        return share_subtitle;
    }

    public String getShare_thumbnails() {
        return share_thumbnails;
    }

    public String getText_header() {
        return text_header;
    }

    public String getTitle() {
        return title;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public void setArticle_tags(String article_tags) {
        this.article_tags = article_tags;
    }

    public void setAudio_frequency(String audio_frequency) {
        this.audio_frequency = audio_frequency;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIos_issue_date(String ios_issue_date) {
        this.ios_issue_date = ios_issue_date;
    }

    public void setIs_pay(String is_pay) {
        this.is_pay = is_pay;
    }

    public void setIssue_date(String issue_date) {
        this.issue_date = issue_date;
    }

    public void setRelease_teacher(String release_teacher) {
        this.release_teacher = release_teacher;
    }

    public void setShare_subtitle(String share_subtitle) {
        this.share_subtitle = share_subtitle;
    }

    public void setShare_thumbnails(String share_thumbnails) {
        this.share_thumbnails = share_thumbnails;
    }

    public void setText_header(String text_header) {
        this.text_header = text_header;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
