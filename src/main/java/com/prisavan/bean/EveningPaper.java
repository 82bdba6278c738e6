/*
 * Holds one page of a listing result: an error code and message, the total item and page counts,
 * the highest period value, a list of label strings, and the page's entries as EveningList
 * objects. Each entry carries its text, dates and visit count, audio details, separate H5 and
 * mini-program titles and thumbnails, and a playing flag that is changed locally. Every accessor
 * reads or writes its field directly with no checks. Reference fields stay null until they are
 * set.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Implements Serializable, so a serialized paper carries its lists with it. That works only if the
 * list objects and their elements are serializable at runtime.
 */
public class EveningPaper implements Serializable {

    /**
     * This is a plain int, so it reads 0 both when a zero code was stored and when nothing was
     * set. The two cases cannot be told apart here.
     */
    private int errcode;
    private int totalCount;
    private int totalPage;
    private int maxPeriod;
    private String errmsg;
    /**
     * Both lists stay null until a setter runs. The getters return the stored list itself, so a
     * caller that changes the returned list changes this object.
     */
    private List<String> labelList;
    private List<EveningList> list;

    public int getErrcode() {
        return errcode;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public int getMaxPeriod() {
        return maxPeriod;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public List<String> getLabelList() {
        return labelList;
    }

    public List<EveningList> getList() {
        return list;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public void setMaxPeriod(int maxPeriod) {
        this.maxPeriod = maxPeriod;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setLabelList(List<String> labelList) {
        this.labelList = labelList;
    }

    public void setList(List<EveningList> list) {
        this.list = list;
    }

    /**
     * EveningList is a non-static inner class, so each entry holds a hidden reference to an
     * enclosing EveningPaper. Creating one outside this class needs the form paper.new
     * EveningList(), and serializing an entry also serializes that paper.
     */
    public class EveningList implements Serializable {

        /**
         * The field is spelled countent, and its accessors keep that spelling.
         * EveningPaperDetailBean calls the matching field content, so code that copies between the
         * two must map the names by hand.
         */
        private String countent;
        private String onlineDate;
        private String id;
        private String title;
        private String date;
        /**
         * The visits, period, audio time, last position and upload values are all Strings. Callers
         * must parse them and must handle null or non-numeric text.
         */
        private String visits;

        private String label;
        private String period;
        private String isUploadAudio;
        private String audioTime;
        private String lastposition;
        private String audioMaterial;
        /**
         * 小程序缩略图
         */
        private String appletsSubThumbnail;

        /**
         * H5缩略图
         */
        private String h5SubThumbnail;

        /**
         * H5主标题
         */
        private String h5Title;

        /**
         * H5副标题
         */
        private String h5Subtitle;

        /**
         * 小程序主标题
         */
        private String appletsTitle;

        private boolean isPlay;// 是否播放中

        /**
         * Under JavaBeans naming, the isPlay()/setPlay(boolean) pair exposes this flag as a
         * property called play. It defaults to false and is not transient, so it is serialized
         * with the entry.
         */
        public boolean isPlay() {
            return isPlay;
        }

        public void setPlay(boolean play) {
            isPlay = play;
        }

        public String getAppletsSubThumbnail() {
            return appletsSubThumbnail;
        }

        public void setAppletsSubThumbnail(String appletsSubThumbnail) {
            this.appletsSubThumbnail = appletsSubThumbnail;
        }

        public String getH5SubThumbnail() {
            return h5SubThumbnail;
        }

        public void setH5SubThumbnail(String h5SubThumbnail) {
            this.h5SubThumbnail = h5SubThumbnail;
        }

        public String getH5Title() {
            return h5Title;
        }

        public void setH5Title(String h5Title) {
            this.h5Title = h5Title;
        }

        public String getH5Subtitle() {
            return h5Subtitle;
        }

        public void setH5Subtitle(String h5Subtitle) {
            this.h5Subtitle = h5Subtitle;
        }

        public String getAppletsTitle() {
            return appletsTitle;
        }

        public void setAppletsTitle(String appletsTitle) {
            this.appletsTitle = appletsTitle;
        }

        public String getAudioMaterial() {
            return audioMaterial;
        }

        public void setAudioMaterial(String audioMaterial) {
            this.audioMaterial = audioMaterial;
        }

        public String getLastposition() {
            return lastposition;
        }

        public void setLastposition(String lastposition) {
            this.lastposition = lastposition;
        }

        public String getAudioTime() {
            return audioTime;
        }

        public void setAudioTime(String audioTime) {
            this.audioTime = audioTime;
        }

        public String getIsUploadAudio() {
            return isUploadAudio;
        }

        public void setIsUploadAudio(String isUploadAudio) {
            this.isUploadAudio = isUploadAudio;
        }

        public String getPeriod() {
            return period;
        }

        public void setPeriod(String period) {
            this.period = period;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getCountent() {
            return countent;
        }

        public void setCountent(String countent) {
            this.countent = countent;
        }

        public String getOnlineDate() {
            return onlineDate;
        }

        public void setOnlineDate(String onlineDate) {
            this.onlineDate = onlineDate;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getVisits() {
            return visits;
        }

        public void setVisits(String visits) {
            this.visits = visits;
        }
    }
}
