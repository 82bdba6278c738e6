/*
 * Holds a listing result: a count, an error code and message, and a list of ListBean rows. Each
 * row carries an article's title, text, author, image, visit and hot values, label and insert
 * date. It also holds a second-column id and URL name, and the third- and fourth-level type ids,
 * names and URL names. All row values are Strings, and every accessor reads or writes its field
 * directly. A ListBean holds every value that ExaminationHomeRyTools' constructor takes, under
 * lowercase names, plus the column and level-4 fields.
 */
package com.prisavan.bean;

import java.util.List;

public class ExaminationHomeData {

    /**
     * The count is stored as given, and nothing here checks it against the number of rows in list.
     */
    private int count;
    /**
     * This reads 0 when nothing was set, the same as a stored 0.
     */
    private int errcode;
    private String errmsg;
    private List<ListBean> list;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    /**
     * Returns the stored list itself, or null if it was never set, so check for null before
     * iterating.
     */
    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * ListBean is a static nested class, so rows can be created without an ExaminationHomeData
     * instance and hold no reference to one, unlike EveningPaper.EveningList.
     */
    public static class ListBean {

        private String headimg;
        private String columnurlname2;
        private String typelevel3id;
        private String id;
        private String articlecontent;
        /**
         * visitnum and hot are Strings, so sorting them as text puts "10" before "9". Parse them
         * first to get numeric order.
         */
        private String visitnum;
        private String columnid2;
        private String hot;
        private String typelevel3name;
        private String label;
        private String title;
        private String typelevel3urlname;
        private String username;
        private String insertdate;
        /**
         * The level-3 and level-4 type values are separate fields. Nothing here requires either
         * set to be filled, or both to agree.
         */
        private String typelevel4id;
        private String typelevel4name;
        private String typelevel4urlname;

        public String getHeadimg() {
            return headimg;
        }

        public void setHeadimg(String headimg) {
            this.headimg = headimg;
        }

        public String getColumnurlname2() {
            return columnurlname2;
        }

        public void setColumnurlname2(String columnurlname2) {
            this.columnurlname2 = columnurlname2;
        }

        public String getTypelevel3id() {
            return typelevel3id;
        }

        public void setTypelevel3id(String typelevel3id) {
            this.typelevel3id = typelevel3id;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getArticlecontent() {
            return articlecontent;
        }

        public void setArticlecontent(String articlecontent) {
            this.articlecontent = articlecontent;
        }

        public String getVisitnum() {
            return visitnum;
        }

        public void setVisitnum(String visitnum) {
            this.visitnum = visitnum;
        }

        public String getColumnid2() {
            return columnid2;
        }

        public void setColumnid2(String columnid2) {
            this.columnid2 = columnid2;
        }

        public String getHot() {
            return hot;
        }

        public void setHot(String hot) {
            this.hot = hot;
        }

        public String getTypelevel3name() {
            return typelevel3name;
        }

        public void setTypelevel3name(String typelevel3name) {
            this.typelevel3name = typelevel3name;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTypelevel3urlname() {
            return typelevel3urlname;
        }

        public void setTypelevel3urlname(String typelevel3urlname) {
            this.typelevel3urlname = typelevel3urlname;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getInsertdate() {
            return insertdate;
        }

        public void setInsertdate(String insertdate) {
            this.insertdate = insertdate;
        }

        public String getTypelevel4id() {
            return typelevel4id;
        }

        public void setTypelevel4id(String typelevel4id) {
            this.typelevel4id = typelevel4id;
        }

        public String getTypelevel4name() {
            return typelevel4name;
        }

        public void setTypelevel4name(String typelevel4name) {
            this.typelevel4name = typelevel4name;
        }

        public String getTypelevel4urlname() {
            return typelevel4urlname;
        }

        public void setTypelevel4urlname(String typelevel4urlname) {
            this.typelevel4urlname = typelevel4urlname;
        }
    }
}
