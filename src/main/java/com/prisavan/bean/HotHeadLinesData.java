/*
 * Holds a headline-list response: an error code, message, count and state, plus a list of
 * HotHeadList articles. Each article carries its content, title, image, author name, visit and hot
 * values, a date, and several column and type-level ids, names and URL names, all as Strings. The
 * class only stores and returns values, and toString renders the wrapper and, through the list,
 * every article. HotHeadList is an inner class, so each article keeps a reference to the response
 * object it belongs to.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 今日头条
 */
public class HotHeadLinesData implements Serializable {

    /**
     * An int, so an absent code reads as 0.
     */
    private int errcode;
    /**
     * Stored independently of list; nothing here checks it against list.size().
     */
    private int count;
    private String errmsg;
    private List<HotHeadList> list;
    /**
     * Returned by getState but left out of toString.
     */
    private int state;

    public int getCount() {
        return count;
    }

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public List<HotHeadList> getList() {
        return list;
    }

    public int getState() {
        return state;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setList(List<HotHeadList> list) {
        this.list = list;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public String toString() {
        // Prints the list through each HotHeadList.toString, which includes the full
        // articlecontent, so the text can be very long.
        return "HotHeadLinesData{" +
                "errcode=" + errcode +
                ", count=" + count +
                ", errmsg='" + errmsg + '\'' +
                ", list=" + list +
                '}';
    }

    /**
     * Not static, so an article can only be built with an enclosing HotHeadLinesData, as data.new
     * HotHeadList(). Java serialization of one also writes that enclosing object with its whole
     * list.
     */
    public class HotHeadList implements Serializable {

        /**
         * Kept in memory with each article and printed in full by toString.
         */
        private String articlecontent;
        private String typelevel4name;
        private String headimg;
        private String title;
        /**
         * hot and visitnum are Strings, so counting or sorting by them needs parsing first.
         * Integer.parseInt throws NumberFormatException on non-numeric text.
         */
        private String hot;
        private String typelevel3id;
        private String typelevel4id;
        private String visitnum;
        private String columnid2;
        /**
         * Kept as the text supplied; no date parsing happens here.
         */
        private String insertdate;
        private String id;
        /**
         * The level-3 and level-4 id, name and URL-name fields are independent; nothing keeps them
         * consistent with each other.
         */
        private String typelevel3urlname;
        private String typelevel3name;
        private String typelevel4urlname;
        private String columnurlname2;
        private String username;

        public String getArticlecontent() {
            return articlecontent;
        }

        public String getColumnid2() {
            return columnid2;
        }

        public String getColumnurlname2() {
            return columnurlname2;
        }

        public String getHeadimg() {
            return headimg;
        }

        public String getHot() {
            return hot;
        }

        public String getId() {
            return id;
        }

        public String getInsertdate() {
            return insertdate;
        }

        public String getTitle() {
            return title;
        }

        public String getTypelevel3id() {
            return typelevel3id;
        }

        public String getTypelevel3name() {
            return typelevel3name;
        }

        public String getTypelevel3urlname() {
            return typelevel3urlname;
        }

        public String getTypelevel4id() {
            return typelevel4id;
        }

        public String getTypelevel4name() {
            return typelevel4name;
        }

        public String getTypelevel4urlname() {
            return typelevel4urlname;
        }

        public String getUsername() {
            return username;
        }

        public String getVisitnum() {
            return visitnum;
        }

        public void setArticlecontent(String articlecontent) {
            this.articlecontent = articlecontent;
        }

        public void setColumnid2(String columnid2) {
            this.columnid2 = columnid2;
        }

        public void setColumnurlname2(String columnurlname2) {
            this.columnurlname2 = columnurlname2;
        }

        public void setHeadimg(String headimg) {
            this.headimg = headimg;
        }

        public void setHot(String hot) {
            this.hot = hot;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setInsertdate(String insertdate) {
            this.insertdate = insertdate;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTypelevel3id(String typelevel3id) {
            this.typelevel3id = typelevel3id;
        }

        public void setTypelevel3name(String typelevel3name) {
            this.typelevel3name = typelevel3name;
        }

        public void setTypelevel3urlname(String typelevel3urlname) {
            this.typelevel3urlname = typelevel3urlname;
        }

        public void setTypelevel4id(String typelevel4id) {
            this.typelevel4id = typelevel4id;
        }

        public void setTypelevel4name(String typelevel4name) {
            this.typelevel4name = typelevel4name;
        }

        public void setTypelevel4urlname(String typelevel4urlname) {
            this.typelevel4urlname = typelevel4urlname;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public void setVisitnum(String visitnum) {
            this.visitnum = visitnum;
        }

        @Override
        public String toString() {
            // Quotes every field, so a null shows as 'null' and an empty string as ''.
            return "HotHeadList{" +
                    "articlecontent='" + articlecontent + '\'' +
                    ", typelevel4name='" + typelevel4name + '\'' +
                    ", headimg='" + headimg + '\'' +
                    ", title='" + title + '\'' +
                    ", hot='" + hot + '\'' +
                    ", typelevel3id='" + typelevel3id + '\'' +
                    ", typelevel4id='" + typelevel4id + '\'' +
                    ", visitnum='" + visitnum + '\'' +
                    ", columnid2='" + columnid2 + '\'' +
                    ", insertdate='" + insertdate + '\'' +
                    ", id='" + id + '\'' +
                    ", typelevel3urlname='" + typelevel3urlname + '\'' +
                    ", typelevel3name='" + typelevel3name + '\'' +
                    ", typelevel4urlname='" + typelevel4urlname + '\'' +
                    ", columnurlname2='" + columnurlname2 + '\'' +
                    ", username='" + username + '\'' +
                    '}';
        }
    }

}
