/*
 * Wraps a list of notices, each with an id, a title, an add time kept as text, and a read flag.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

public class NoticeList implements Serializable {

    private List<NoticeListBean> list;

    public List<NoticeListBean> getList() {
        return list;
    }

    public static class NoticeListBean implements Serializable {

        private String id;
        private String title;
        private String addTime;
        /**
         * Defaults to false unless filled; with no setter, a notice cannot be marked read through
         * this class.
         */
        private boolean read;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getAddTime() {
            return addTime;
        }

        public boolean isRead() {
            return read;
        }
    }
}
