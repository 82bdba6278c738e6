/*
 * Wraps a list of entries, each holding four read-only strings: type, title, file address and file
 * type.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

public class JiangyiListData implements Serializable {

    /**
     * getList returns this field itself, not a copy, and it is null unless filled.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean implements Serializable {

        private String type;
        private String title;
        private String fileUrl;
        private String fileType;

        public String getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getFileUrl() {
            return fileUrl;
        }

        public String getFileType() {
            return fileType;
        }
    }
}
