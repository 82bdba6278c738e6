/*
 * Holds one page of audio items along with a status code, a message and paging counts, and prints
 * all of them through toString. Items are a non-static inner type, so each one is tied to an
 * enclosing MorningAudio.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * @description 早读音频
 */
public class MorningAudio implements Serializable {

    private int errcode;
    private String errmsg;
    private int totalCount;
    /**
     * A String while totalCount and totalPage are ints; nothing checks it against totalPage.
     */
    private String pageIndex;
    private int totalPage;
    /**
     * Null until setList is called; getList returns the stored reference, not a copy.
     */
    private List<MorningAudioList> list;

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public String getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(String pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public List<MorningAudioList> getList() {
        return list;
    }

    public void setList(List<MorningAudioList> list) {
        this.list = list;
    }

    /**
     * Prints list before the paging fields; each element prints with Object's default toString
     * because MorningAudioList does not override it.
     */
    @Override
    public String toString() {
        return "MorningAudio{" +
                "errcode=" + errcode +
                ", errmsg='" + errmsg + '\'' +
                ", list=" + list +
                ", totalCount=" + totalCount +
                ", pageIndex='" + pageIndex + '\'' +
                ", totalPage=" + totalPage +
                '}';
    }

    /**
     * A non-static inner class, so every instance holds a hidden reference to an enclosing
     * MorningAudio and needs one to be created, as in outer.new MorningAudioList(); serializing an
     * item also writes that enclosing object.
     */
    public class MorningAudioList implements Serializable {

        private String audioMaterial;
        private String audioTime;
        private String id;
        /**
         * Kept as a String; no position arithmetic or parsing happens here.
         */
        private String lastposition;
        private String onlineDate;
        private String title;
        private String type;
        /**
         * With its accessors isPlay and setPlay this forms a bean property named play rather than
         * isPlay; it starts false.
         */
        private boolean isPlay;

        public String getAudioMaterial() {
            return audioMaterial;
        }

        public void setAudioMaterial(String audioMaterial) {
            this.audioMaterial = audioMaterial;
        }

        public String getAudioTime() {
            return audioTime;
        }

        public void setAudioTime(String audioTime) {
            this.audioTime = audioTime;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getLastposition() {
            return lastposition;
        }

        public void setLastposition(String lastposition) {
            this.lastposition = lastposition;
        }

        public String getOnlineDate() {
            return onlineDate;
        }

        public void setOnlineDate(String onlineDate) {
            this.onlineDate = onlineDate;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public boolean isPlay() {
            return isPlay;
        }

        public void setPlay(boolean play) {
            isPlay = play;
        }

    }
}
