/*
 * Holds one homepage micro-class video item as plain fields with one-to-one getters and setters
 * and no derived values. Text values such as ids, titles, cover images, the video code and the
 * length stay Strings. The source, share, like, play and fict counters are ints. Because it is
 * Serializable and has only String and int fields, an instance can be written whole through Java
 * serialization.
 */
package com.prisavan.bean;

import java.io.Serializable;

/**
 * 首页精品微课
 */
public class HomepageMicroClass implements Serializable {

    private String id;
    private String title;
    private String moduleId;
    private String typetitle;
    /**
     * Kept as text exactly as supplied; no formatting or conversion happens here.
     */
    private String timelength;
    private String type;
    /**
     * An int, so a missing value reads as 0, which callers cannot tell apart from an explicit 0.
     */
    private int livesource;
    private String videocode;
    private String cover;
    private String verticalCover;
    private String shareImg;
    private String shareTitle;
    /**
     * Counters start at 0 and their setters accept any int, including negatives. Nothing here
     * updates them when a like, share or play happens.
     */
    private int shareNum;
    /**
     * Also an int with default 0; nothing here limits it to 0 or 1.
     */
    private int isLike;
    private int likeNum;
    private int playNum;
    private int fictLearnNum;
    private int fictStarNum;

    public String getCover() {
        return cover;
    }

    public int getFictLearnNum() {
        return fictLearnNum;
    }

    public int getFictStarNum() {
        return fictStarNum;
    }

    public String getId() {
        return id;
    }

    public int getIsLike() {
        return isLike;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public int getLivesource() {
        return livesource;
    }

    public String getModuleId() {
        return moduleId;
    }

    public int getPlayNum() {
        return playNum;
    }

    public String getShareImg() {
        return shareImg;
    }

    public int getShareNum() {
        return shareNum;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getTimelength() {
        return timelength;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getTypetitle() {
        return typetitle;
    }

    public String getVerticalCover() {
        return verticalCover;
    }

    public String getVideocode() {
        return videocode;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setFictLearnNum(int fictLearnNum) {
        this.fictLearnNum = fictLearnNum;
    }

    public void setFictStarNum(int fictStarNum) {
        this.fictStarNum = fictStarNum;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public void setLivesource(int livesource) {
        this.livesource = livesource;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public void setPlayNum(int playNum) {
        this.playNum = playNum;
    }

    public void setShareImg(String shareImg) {
        this.shareImg = shareImg;
    }

    public void setShareNum(int shareNum) {
        this.shareNum = shareNum;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public void setTimelength(String timelength) {
        this.timelength = timelength;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTypetitle(String typetitle) {
        this.typetitle = typetitle;
    }

    public void setVerticalCover(String verticalCover) {
        this.verticalCover = verticalCover;
    }

    public void setVideocode(String videocode) {
        this.videocode = videocode;
    }
}
