/*
 * Same shape as the order list bean, but its rows carry only a nickname, tel, icon and add time,
 * all read-only strings.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

public class RecommendRegisterListBean implements Serializable {

    private String count;
    /**
     * Spelled with a lowercase c, unlike pageCount in RecommendOrderListBean, so code that handles
     * both beans must call getPagecount here and getPageCount there.
     */
    private String pagecount;
    private List<RegisterNumList> jsonArray;

    public String getCount() {
        return count;
    }

    public String getPagecount() {
        return pagecount;
    }

    public List<RegisterNumList> getJsonArray() {
        return jsonArray;
    }

    public static class RegisterNumList implements Serializable {

        private String nickname;
        private String tel;
        private String icon;
        private String addTime;

        public String getNickname() {
            return nickname;
        }

        public String getTel() {
            return tel;
        }

        public String getIcon() {
            return icon;
        }

        public String getAddTime() {
            return addTime;
        }
    }
}
