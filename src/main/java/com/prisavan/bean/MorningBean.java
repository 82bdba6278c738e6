/*
 * Holds a nested structure of text values: a top-level record with an error code, a message, audio
 * and title fields and a list of MorningListBean groups, each holding a label and a list of
 * ListBean entries with content, id and title. Every field is set and read through plain accessors
 * with no checks or conversion, so values, including null, come back exactly as stored.
 */
package com.prisavan.bean;

import java.util.List;

public class MorningBean {

    /**
     * An int, so it reads 0 until setErrcode is called, while the String and list fields read null
     * until set.
     */
    private int errcode;
    private String errmsg;
    private String id;
    private String audioMaterial;
    private String audioTime;
    private String date;
    private String isUploadAudio;
    private String lastposition;
    private String title;
    /**
     * The getter returns this same list object, not a copy, so a caller that adds or removes
     * entries changes what this bean holds.
     */
    private List<MorningListBean> morningList;

    public String getAudioMaterial() {
        return audioMaterial;
    }

    public String getAudioTime() {
        return audioTime;
    }

    public String getDate() {
        return date;
    }

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public String getId() {
        return id;
    }

    public String getIsUploadAudio() {
        return isUploadAudio;
    }

    public String getLastposition() {
        return lastposition;
    }

    public List<MorningListBean> getMorningList() {
        return morningList;
    }

    public String getTitle() {
        return title;
    }

    public void setAudioMaterial(String audioMaterial) {
        this.audioMaterial = audioMaterial;
    }

    public void setAudioTime(String audioTime) {
        this.audioTime = audioTime;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsUploadAudio(String isUploadAudio) {
        this.isUploadAudio = isUploadAudio;
    }

    public void setLastposition(String lastposition) {
        this.lastposition = lastposition;
    }

    public void setMorningList(List<MorningListBean> morningList) {
        this.morningList = morningList;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public static class MorningListBean {
        /**
         * Public with no accessor and starts false, so other code reads and sets it directly on
         * each group; nothing here ties it to label or list.
         */
        public boolean isflg = false;

        private String label;
        /**
         * Follows the same sharing rule as morningList: the list passed to setList is kept and
         * returned as is.
         */
        private List<ListBean> list;

        public String getLabel() {
            return label;
        }

        public List<ListBean> getList() {
            return list;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        /**
         * Static nested, so entries can be created without a MorningListBean instance.
         */
        public static class ListBean {

            private String content;
            private String id;
            private String title;

            public String getContent() {
                return content;
            }

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setTitle(String title) {
                this.title = title;
            }
        }
    }
}
