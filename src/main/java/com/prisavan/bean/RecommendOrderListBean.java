/*
 * Holds count and pageCount beside a list named jsonArray of OrderNumList rows. Each row has a
 * title, nickname, tel, icon, real price and add time, all read-only strings.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

public class RecommendOrderListBean implements Serializable {

    /**
     * count and pageCount are set independently of jsonArray; neither is derived from its size.
     */
    private String count;
    private String pageCount;
    private List<OrderNumList> jsonArray;

    public String getCount() {
        return count;
    }

    public String getPageCount() {
        return pageCount;
    }

    public List<OrderNumList> getJsonArray() {
        return jsonArray;
    }

    public static class OrderNumList implements Serializable {

        private String title;
        private String nickname;
        private String tel;
        private String icon;
        /**
         * realPrice is text, not a number; new BigDecimal("9.90") keeps both decimals, while
         * Double.parseDouble may round sums.
         */
        private String realPrice;
        private String addTime;

        public String getTitle() {
            return title;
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

        public String getRealPrice() {
            return realPrice;
        }

        public String getAddTime() {
            return addTime;
        }
    }
}
