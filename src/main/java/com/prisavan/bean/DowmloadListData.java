/*
 * Holds a list of entries, each with an id, a title and a fileUrl, exposed through getters only.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

public class DowmloadListData implements Serializable {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean implements Serializable {

        private String id;
        private String title;
        private String fileUrl;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getFileUrl() {
            return fileUrl;
        }
    }
}
