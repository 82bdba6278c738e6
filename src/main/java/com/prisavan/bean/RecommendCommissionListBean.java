/*
 * Holds summary figures (allIncome, exchangeNum) and count figures (recordCount, pageCount) beside
 * a list of CommissionNumList rows. Each row carries an id, title, money, state, reason and add
 * time, plus the nickname, tel and icon of the person it concerns. Every field, including those
 * that look numeric, is a read-only String.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

public class RecommendCommissionListBean implements Serializable {

    /**
     * All four summary values are strings, so arithmetic needs parsing first; Integer.parseInt
     * throws NumberFormatException on null or non-numeric text such as "".
     */
    private String allIncome;
    private String exchangeNum;
    private String recordCount;
    private String pageCount;
    private List<CommissionNumList> list;

    public String getAllIncome() {
        return allIncome;
    }

    public String getExchangeNum() {
        return exchangeNum;
    }

    public String getRecordCount() {
        return recordCount;
    }

    public String getPageCount() {
        return pageCount;
    }

    public List<CommissionNumList> getList() {
        return list;
    }

    public static class CommissionNumList implements Serializable {

        private String id;
        private String title;
        /**
         * money is text, e.g. "12.50", and must be parsed, for instance with new BigDecimal,
         * before it is added up.
         */
        private String money;
        /**
         * state and reason are plain strings; this class gives no meaning to their values.
         */
        private String state;
        private String reason;
        private String addTime;
        private String nickname;
        private String tel;
        private String icon;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getMoney() {
            return money;
        }

        public String getState() {
            return state;
        }

        public String getReason() {
            return reason;
        }

        public String getAddTime() {
            return addTime;
        }

        public String getNickname() {
            return nickname;
        }

        public String getTel() {
            return tel;
        }

        public String getIcon() {
            return icon;
        }
    }
}
