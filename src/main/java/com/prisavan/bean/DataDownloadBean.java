/*
 * Serializable response for a download listing: a count, an errcode and errmsg as text, a list of
 * kind names, and a list of entries of the nested class List, each describing one file by title,
 * URL, size, extension and course. The nested class shares its simple name with java.util.List,
 * which is why the outer fields and accessors spell out java.util.List. Values are stored as
 * given, with no parsing of size or addtime, and count is not checked against the list's length.
 */
package com.prisavan.bean;

import java.io.Serializable;

public class DataDownloadBean implements Serializable {

    private int count;
    /**
     * Unlike the int errcode in the other response beans this one is a String, so success checks
     * must compare text, and null means unset.
     */
    private String errcode;
    private String errmsg;
    private java.util.List<String> kindList;
    /**
     * Inside this class the simple name List refers to the nested entry class below, so this is a
     * java.util.List of those entries.
     */
    private java.util.List<List> list;

    public int getCount() {
        return count;
    }

    public String getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public java.util.List<String> getKindList() {
        return kindList;
    }

    public java.util.List<List> getList() {
        return list;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setKindList(java.util.List<String> kindList) {
        this.kindList = kindList;
    }

    public void setList(java.util.List<List> list) {
        this.list = list;
    }

    /**
     * Non-static inner class: each entry keeps a reference to its enclosing DataDownloadBean, so
     * serializing an entry also writes that outer object, and constructing an entry needs an outer
     * instance.
     */
    public class List implements Serializable {

        private String addtime;
        private String id;
        private String title;
        private String bigclass;
        private String categoryname;
        private String fileurl;
        /**
         * Size is free text; nothing here converts it to bytes, so sorting or summing needs
         * parsing first.
         */
        private String size;
        private String coursename;
        private String documentClass;
        private String fileext;
        private String courseid;

        public String getAddtime() {
            return addtime;
        }

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getBigclass() {
            return bigclass;
        }

        public String getCategoryname() {
            return categoryname;
        }

        public String getFileurl() {
            return fileurl;
        }

        public String getSize() {
            return size;
        }

        public String getCoursename() {
            return coursename;
        }

        public String getDocumentClass() {
            return documentClass;
        }

        public String getFileext() {
            return fileext;
        }

        public String getCourseid() {
            return courseid;
        }

        public void setAddtime(String addtime) {
            this.addtime = addtime;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setBigclass(String bigclass) {
            this.bigclass = bigclass;
        }

        public void setCategoryname(String categoryname) {
            this.categoryname = categoryname;
        }

        public void setFileurl(String fileurl) {
            this.fileurl = fileurl;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public void setCoursename(String coursename) {
            this.coursename = coursename;
        }

        public void setDocumentClass(String documentClass) {
            this.documentClass = documentClass;
        }

        public void setFileext(String fileext) {
            this.fileext = fileext;
        }

        public void setCourseid(String courseid) {
            this.courseid = courseid;
        }
    }
}
