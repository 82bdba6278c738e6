/*
 * Serializable holder of a VIP price list. Each entry has a title, price, per-day price,
 * expiration date, an activity flag and a member system id, all strings with getters only, so each
 * stays null unless its private field is written directly.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

public class VipCentrePriceData implements Serializable {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean implements Serializable {

        private String title;
        /**
         * Prices stay text; parse them before comparing or adding.
         */
        private String price;
        private String dayPrice;
        private String expirationDate;
        private String isActivity;
        private String memberSystemid;

        public String getTitle() {
            return title;
        }

        public String getPrice() {
            return price;
        }

        public String getDayPrice() {
            return dayPrice;
        }

        public String getExpirationDate() {
            return expirationDate;
        }

        public String getIsActivity() {
            return isActivity;
        }

        public String getMemberSystemid() {
            return memberSystemid;
        }
    }
}
