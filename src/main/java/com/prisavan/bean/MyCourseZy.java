/*
 * Holds one course-level response: an error code and message, purchase, free-card and watch-time
 * values, course names, and a list of Videomodulelist module entries. Every accessor plainly reads
 * or writes a field, and nothing here checks or converts the values; the watch times stay text, so
 * arithmetic on them needs parsing first. Videomodulelist is an inner rather than static class,
 * which ties each entry to an enclosing MyCourseZy instance.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

public class MyCourseZy implements Serializable {

    /**
     * An int here but a String in MyNotesData, so the two response types cannot share one success
     * check. An unset errcode reads 0 here, the same as an explicit 0.
     */
    private int errcode;
    private String errmsg;
    private int queNum;
    /**
     * The three length fields are plain text, so comparing or subtracting them requires parsing
     * first. Nothing in this class keeps restWatchTimeLength consistent with watchTimeLength or
     * freeWatchLength.
     */
    private String watchTimeLength;//已观看的时间
    private String restWatchTimeLength;//剩余时间
    private String freeWatchLength;//免费观看时间
    private String isBuy;
    private String subtitle;//子标题
    private String banxing;
    private String courseName;
    private String configureId;//板块id
    private String shortCourseName;//短标题
    private String isShowFreeCard;//是否显示申请免费听课卡高级课程课程条目 0：否 1：是
    /**
     * Null until setVideomodulelist runs; the setter keeps the given list object itself. Building
     * its elements needs an existing MyCourseZy, because the element type is an inner class.
     */
    private List<Videomodulelist> videomodulelist;

    public String getBanxing() {
        return banxing;
    }

    public String getConfigureId() {
        return configureId;
    }

    public String getCourseName() {
        return courseName;
    }

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public String getFreeWatchLength() {
        return freeWatchLength;
    }

    public String getIsBuy() {
        return isBuy;
    }

    public String getIsShowFreeCard() {
        return isShowFreeCard;
    }

    public int getQueNum() {
        return queNum;
    }

    public String getRestWatchTimeLength() {
        return restWatchTimeLength;
    }

    public String getShortCourseName() {
        return shortCourseName;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public List<Videomodulelist> getVideomodulelist() {
        return videomodulelist;
    }

    public String getWatchTimeLength() {
        return watchTimeLength;
    }

    public void setBanxing(String banxing) {
        this.banxing = banxing;
    }

    public void setConfigureId(String configureId) {
        this.configureId = configureId;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setFreeWatchLength(String freeWatchLength) {
        this.freeWatchLength = freeWatchLength;
    }

    public void setIsBuy(String isBuy) {
        this.isBuy = isBuy;
    }

    public void setIsShowFreeCard(String isShowFreeCard) {
        this.isShowFreeCard = isShowFreeCard;
    }

    public void setQueNum(int queNum) {
        this.queNum = queNum;
    }

    public void setRestWatchTimeLength(String restWatchTimeLength) {
        this.restWatchTimeLength = restWatchTimeLength;
    }

    public void setShortCourseName(String shortCourseName) {
        this.shortCourseName = shortCourseName;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setVideomodulelist(List<Videomodulelist> videomodulelist) {
        this.videomodulelist = videomodulelist;
    }

    public void setWatchTimeLength(String watchTimeLength) {
        this.watchTimeLength = watchTimeLength;
    }

    /**
     * As an inner class, each instance carries a hidden reference to the MyCourseZy it was created
     * with, written as outer.new Videomodulelist(). Java serialization of an entry therefore also
     * writes that enclosing object, and creating one reflectively through its constructor requires
     * supplying the outer instance.
     */
    public class Videomodulelist implements Serializable {

        private String cover;
        /**
         * isHavePaper and videocount are ints defaulting to 0, while the other flags here, such as
         * isUnlock, isLearning and moduleType, are Strings defaulting to null. An absent value
         * therefore reads as 0 or null depending on the field.
         */
        private int isHavePaper;//是否有试卷
        private int videocount;//几个视频
        private String rate;//观看率
        private String module;
        private String isUnlock;
        private String state;
        private String title;
        private String validay;
        private String isLearning;
        private String descriptions;//描述
        private String moduleType;//是否跳小程序 0/空 跳学习 1：跳小程序（h5）

        public String getCover() {
            return cover;
        }

        public String getDescriptions() {
            return descriptions;
        }

        public int getIsHavePaper() {
            return isHavePaper;
        }

        public String getIsLearning() {
            return isLearning;
        }

        public String getIsUnlock() {
            return isUnlock;
        }

        public String getModule() {
            return module;
        }

        public String getModuleType() {
            return moduleType;
        }

        public String getRate() {
            return rate;
        }

        public String getState() {
            return state;
        }

        public String getTitle() {
            return title;
        }

        public String getValiday() {
            return validay;
        }

        public int getVideocount() {
            return videocount;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public void setDescriptions(String descriptions) {
            this.descriptions = descriptions;
        }

        public void setIsHavePaper(int isHavePaper) {
            this.isHavePaper = isHavePaper;
        }

        public void setIsLearning(String isLearning) {
            this.isLearning = isLearning;
        }

        public void setIsUnlock(String isUnlock) {
            this.isUnlock = isUnlock;
        }

        public void setModule(String module) {
            this.module = module;
        }

        public void setModuleType(String moduleType) {
            this.moduleType = moduleType;
        }

        public void setRate(String rate) {
            this.rate = rate;
        }

        public void setState(String state) {
            this.state = state;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setValiday(String validay) {
            this.validay = validay;
        }

        public void setVideocount(int videocount) {
            this.videocount = videocount;
        }

        @Override
        public String toString() {
            // Renders the fields in declaration order, quoting Strings and leaving the two ints
            // bare. For example, videocount 3, title "Intro" and nothing else set gives
            // Videomodulelist{cover='null', isHavePaper=0, videocount=3, rate='null', …,
            // title='Intro', …}, since unset Strings concatenate as null.
            return "Videomodulelist{" +
                    "cover='" + cover + '\'' +
                    ", isHavePaper=" + isHavePaper +
                    ", videocount=" + videocount +
                    ", rate='" + rate + '\'' +
                    ", module='" + module + '\'' +
                    ", isUnlock='" + isUnlock + '\'' +
                    ", state='" + state + '\'' +
                    ", title='" + title + '\'' +
                    ", validay='" + validay + '\'' +
                    ", isLearning='" + isLearning + '\'' +
                    ", descriptions='" + descriptions + '\'' +
                    ", moduleType='" + moduleType + '\'' +
                    '}';
        }
    }
}
