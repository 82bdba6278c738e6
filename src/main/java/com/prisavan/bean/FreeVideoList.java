/*
 * Holds a list of ListBean entries, each with five Strings and plain accessors. Neither class
 * implements Serializable, unlike the other beans in this package, so Java serialization of either
 * throws NotSerializableException.
 */
package com.prisavan.bean;

import java.util.List;

public class FreeVideoList {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public static class ListBean {

        private String grad;
        private String termid;
        private String title;
        private String cover;
        /**
         * watchedTimes is text; nothing here parses it, so numeric sorting must convert it first.
         */
        private String watchedTimes;

        public String getCover() {
            return cover;
        }

        public String getGrad() {
            return grad;
        }

        public String getTermid() {
            return termid;
        }

        public String getTitle() {
            return title;
        }

        public String getWatchedTimes() {
            return watchedTimes;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public void setGrad(String grad) {
            this.grad = grad;
        }

        public void setTermid(String termid) {
            this.termid = termid;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setWatchedTimes(String watchedTimes) {
            this.watchedTimes = watchedTimes;
        }
    }
}
