/*
 * Wraps a list of records, each with a title, module, channel number, cover address, duration and
 * add time, all strings with getters only.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

public class RecordListBean implements Serializable {

    private List<LiveRecordList> list;

    public List<LiveRecordList> getList() {
        return list;
    }

    public static class LiveRecordList implements Serializable {

        private String title;
        private String module;
        private String channelnumber;
        private String coverurl;
        /**
         * duration is kept as text; this class does no unit conversion, so its format is whatever
         * was stored.
         */
        private String duration;
        private String addtime;

        public String getTitle() {
            return title;
        }

        public String getModule() {
            return module;
        }

        public String getChannelnumber() {
            return channelnumber;
        }

        public String getCoverurl() {
            return coverurl;
        }

        public String getDuration() {
            return duration;
        }

        public String getAddtime() {
            return addtime;
        }
    }
}
