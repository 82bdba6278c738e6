/*
 * Holds a count, an integer code, a message and a list of ListBean records, each record a flat set
 * of text fields with a getter and setter apiece. Nothing is computed: every getter returns the
 * stored value, so reference fields stay null and the two ints stay 0 until a setter or direct
 * assignment fills them. ListBean is static, so records can be built on their own and attached
 * through setList.
 */
package com.prisavan.bean;

import java.util.List;

public class HotInformationData {

    /**
     * Kept separately from list; nothing here ties count to list.size(), so the two can disagree
     * if they are set independently.
     */
    private int count;
    private int errcode;
    private String errmsg;
    /**
     * Unlike the other fields this one is public, so code can read or replace the list without
     * going through getList or setList; either route reaches the same reference.
     */
    public List<ListBean> list;


    public int getCount() {
        return count;
    }

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    /**
     * Returns the stored list itself, not a copy, so changes a caller makes to it are seen by
     * every other holder of this object; null if it was never set.
     */
    public List<ListBean> getList() {
        return list;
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

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * Static nested type, so instances need no enclosing HotInformationData and can be created
     * alone.
     */
    public static class ListBean {

        /**
         * Every field is a String, including hot, visitnum and insertdate; no parsing happens
         * here, so callers that need numbers or dates must convert the text and handle null or
         * malformed values themselves.
         */
        private String articlecontent;
        private String columnid2;
        private String columnurlname2;
        private String headimg;
        private String hot;
        private String id;
        private String insertdate;
        private String title;
        private String typelevel3id;
        private String typelevel3name;
        private String typelevel3urlname;
        private String typelevel4id;
        private String typelevel4name;
        private String typelevel4urlname;
        private String username;
        private String visitnum;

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
    }
}
