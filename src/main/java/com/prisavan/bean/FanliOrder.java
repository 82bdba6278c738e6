/*
 * Holds a paged order listing: an error code, a total count, a page count and a message, plus
 * JsonArrayBean rows that each give a title, a fanli amount, a nickname and a real price.
 */
package com.prisavan.bean;

import java.util.List;

public class FanliOrder {

    /**
     * errcode, count and pageCount are Strings here, unlike the int codes in the other result
     * classes. Checks must use equals or parse them, and all three are null when unset.
     */
    private String errcode;
    private String count;
    private String errmsg;
    private String pageCount;
    private List<JsonArrayBean> jsonArray;

    public String getErrcode() {
        return errcode;
    }

    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public String getPageCount() {
        return pageCount;
    }

    public void setPageCount(String pageCount) {
        this.pageCount = pageCount;
    }

    public List<JsonArrayBean> getJsonArray() {
        return jsonArray;
    }

    public void setJsonArray(List<JsonArrayBean> jsonArray) {
        this.jsonArray = jsonArray;
    }

    public static class JsonArrayBean {

        private String title;
        private String fanli;
        private String nickname;
        /**
         * fanli and realPrice are Strings, so any sum or comparison needs parsing. Compared as
         * text, "10.5" sorts before "9.0".
         */
        private String realPrice;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getFanli() {
            return fanli;
        }

        public void setFanli(String fanli) {
            this.fanli = fanli;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getRealPrice() {
            return realPrice;
        }

        public void setRealPrice(String realPrice) {
            this.realPrice = realPrice;
        }
    }
}
