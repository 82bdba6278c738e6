/*
 * Holds one page of account records: a page count kept as text, plus the records. Each record has
 * a title, type, amount, status, time, applied amount and reason. Nothing in these classes assigns
 * the fields, and only getters are exposed.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

public class AccountDetailData implements Serializable {

    /**
     * Kept as a String, so callers must parse it before comparing pages.
     */
    private String pageCount;
    private List<ListBean> list;

    public String getPageCount() {
        return pageCount;
    }

    public List<ListBean> getList() {
        return list;
    }

    /**
     * Every value is a String, amounts included, so arithmetic needs parsing first. Any field
     * never assigned reads null.
     */
    public static class ListBean implements Serializable {

        private String title;
        private String type;
        private String money;
        private String status;
        private String addTime;
        private String applicationAmount;
        private String reason;

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public String getMoney() {
            return money;
        }

        public String getStatus() {
            return status;
        }

        public String getAddTime() {
            return addTime;
        }

        public String getApplicationAmount() {
            return applicationAmount;
        }

        public String getReason() {
            return reason;
        }
    }
}
