/*
 * Holds a list response: an error code, an error message, a count and a list of LevelClassList
 * entries, plus the nested entry type itself. Every member is a plain getter or setter, and
 * nothing ties count to the list's size, so each value reads back just as it was set. Both classes
 * implement Serializable, and the nested class is static, so an entry can be created and
 * serialized without an outer instance.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * @Description 一级分类
 */
public class LevelClassificationData implements Serializable {

    private int errcode;
    /**
     * Set on its own; no code here checks that it matches the size of list.
     */
    private int count;
    private String errmsg;
    /**
     * getList hands back this same List object, so changes made through it are seen by this
     * holder. It stays null until setList is called.
     */
    private List<LevelClassList> list;

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public List<LevelClassList> getList() {
        return list;
    }

    public void setList(List<LevelClassList> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "LevelClassificationData{" +
                "errcode=" + errcode +
                ", count=" + count +
                ", errmsg='" + errmsg + '\'' +
                ", list=" + list +
                '}';
    }

    /**
     * One list entry. All its values except isset are strings, so sort and the ids compare as text
     * unless a caller parses them, and "10" orders before "9".
     */
    public static class LevelClassList implements Serializable {

        /**
         * The boolean getter is named isIsset because the is-prefix rule for boolean properties is
         * applied to the field name isset.
         */
        private boolean isset;
        private String typelevelurlname;
        private String typelevelname;
        private String columnid1;
        private String columnid2;
        private String id;
        private String sort;

        public boolean isIsset() {
            return isset;
        }

        public void setIsset(boolean isset) {
            this.isset = isset;
        }

        public String getTypelevelurlname() {
            return typelevelurlname;
        }

        public void setTypelevelurlname(String typelevelurlname) {
            this.typelevelurlname = typelevelurlname;
        }

        public String getTypelevelname() {
            return typelevelname;
        }

        public void setTypelevelname(String typelevelname) {
            this.typelevelname = typelevelname;
        }

        public String getColumnid1() {
            return columnid1;
        }

        public void setColumnid1(String columnid1) {
            this.columnid1 = columnid1;
        }

        public String getColumnid2() {
            return columnid2;
        }

        public void setColumnid2(String columnid2) {
            this.columnid2 = columnid2;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getSort() {
            return sort;
        }

        public void setSort(String sort) {
            this.sort = sort;
        }

        @Override
        public String toString() {
            // Prints every field except isset, so two entries that differ only in isset print the
            // same text.
            return "LevelClassList{" +
                    "typelevelurlname='" + typelevelurlname + '\'' +
                    ", typelevelname='" + typelevelname + '\'' +
                    ", columnid1='" + columnid1 + '\'' +
                    ", columnid2='" + columnid2 + '\'' +
                    ", id='" + id + '\'' +
                    ", sort='" + sort + '\'' +
                    '}';
        }
    }

}
