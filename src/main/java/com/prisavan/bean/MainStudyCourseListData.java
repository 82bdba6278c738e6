/*
 * Wraps a list of course entries, each only an id and a title, both strings with no setters.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

public class MainStudyCourseListData implements Serializable {

    /**
     * getData returns this list itself, not a copy.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private String id;
        private String title;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }
}
