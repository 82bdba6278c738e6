/*
 * Serializable list of wrong-answer or collected question sets, each with an id, title and
 * question count, all as strings.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

public class WrongOrCollectListData implements Serializable {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean implements Serializable {

        private String id;
        private String title;
        /**
         * The count arrives as text; parse it before doing arithmetic.
         */
        private String quecount;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getQuecount() {
            return quecount;
        }
    }
}
