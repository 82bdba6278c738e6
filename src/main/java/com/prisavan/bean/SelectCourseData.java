/*
 * Holds one page of a course listing: the status strings errcode and errmsg, page and record
 * counts, and a list of ListBean courses with their prices, rules, tags and teachers. Counts and
 * prices stay strings, so paging or price arithmetic needs parsing by the caller. A course's
 * teachers come both as teacherList objects with name and icon and as a separate list of icon
 * strings, and nothing here ties the two lists together.
 */
package com.prisavan.bean;

import java.util.List;

public class SelectCourseData {

    private String errcode;
    private String errmsg;
    /**
     * pagecount and recordcount are strings and must be parsed before any numeric use.
     */
    private String pagecount;
    private String recordcount;
    /**
     * Null until set, so code that walks the page has to check it first.
     */
    private List<ListBean> list;

    public String getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public List<ListBean> getList() {
        return list;
    }

    public String getPagecount() {
        return pagecount;
    }

    public String getRecordcount() {
        return recordcount;
    }

    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public void setPagecount(String pagecount) {
        this.pagecount = pagecount;
    }

    public void setRecordcount(String recordcount) {
        this.recordcount = recordcount;
    }

    /**
     * A static nested class, so it can be built without a SelectCourseData instance, whereas its
     * teacherList member class is not static.
     */
    public static class ListBean {
        private String goodsType;// 课程类型

        private String banxing;// 版型
        private String categorytitle;
        /**
         * costprice and price are both kept as strings, and no relation between them is enforced.
         */
        private String costprice;
        private String coursename;
        private String cover;
        private String id;// 课程id
        private String price;// 课程价格
        private String refund;// 退款规则
        private String restudy;// 复学规则
        private String sonsitecover;
        /**
         * The only int field in ListBean, so a missing studytime reads as 0.
         */
        private int studytime;
        private String subtitle;
        /**
         * tagList and teacherIconList hold bare strings and are null until set.
         */
        private List<String> tagList;
        private List<String> teacherIconList;
        /**
         * The field and its element type share the name teacherList. Java keeps type names and
         * variable names apart, so inside ListBean the name means the class where a type is
         * expected and the list everywhere else.
         */
        private List<teacherList> teacherList;// 老师列表
        private String title;
        /**
         * validday stays a string; nothing here parses it as a date or a count.
         */
        private String validday;

        public String getBanxing() {
            return banxing;
        }

        public String getCategorytitle() {
            return categorytitle;
        }

        public String getCostprice() {
            return costprice;
        }

        public String getCoursename() {
            return coursename;
        }

        public String getCover() {
            return cover;
        }

        public String getGoodsType() {
            return goodsType;
        }

        public String getId() {
            return id;
        }

        public String getPrice() {
            return price;
        }

        public String getRefund() {
            return refund;
        }

        public String getRestudy() {
            return restudy;
        }

        public String getSonsitecover() {
            return sonsitecover;
        }

        public int getStudytime() {
            return studytime;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public List<String> getTagList() {
            return tagList;
        }

        public List<String> getTeacherIconList() {
            return teacherIconList;
        }

        /**
         * Returns the stored list itself, so edits to it change this course.
         */
        public List<teacherList> getTeacherList() {
            return teacherList;
        }

        public String getTitle() {
            return title;
        }

        public String getValidday() {
            return validday;
        }

        public void setBanxing(String banxing) {
            this.banxing = banxing;
        }

        public void setCategorytitle(String categorytitle) {
            this.categorytitle = categorytitle;
        }

        public void setCostprice(String costprice) {
            this.costprice = costprice;
        }

        public void setCoursename(String coursename) {
            this.coursename = coursename;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public void setGoodsType(String goodsType) {
            this.goodsType = goodsType;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setRefund(String refund) {
            this.refund = refund;
        }

        public void setRestudy(String restudy) {
            this.restudy = restudy;
        }

        public void setSonsitecover(String sonsitecover) {
            this.sonsitecover = sonsitecover;
        }

        public void setStudytime(int studytime) {
            this.studytime = studytime;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public void setTagList(List<String> tagList) {
            this.tagList = tagList;
        }

        public void setTeacherIconList(List<String> teacherIconList) {
            this.teacherIconList = teacherIconList;
        }

        public void setTeacherList(List<teacherList> teacherList) {
            this.teacherList = teacherList;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setValidday(String validday) {
            this.validday = validday;
        }

        /**
         * A non-static inner class, so creating one needs an enclosing ListBean instance, as in
         * listBean.new teacherList().
         */
        public class teacherList {

            private String teachericon;
            private String teachername;

            public String getTeachericon() {
                return teachericon;
            }

            public String getTeachername() {
                return teachername;
            }

            public void setTeachericon(String teachericon) {
                this.teachericon = teachericon;
            }

            public void setTeachername(String teachername) {
                this.teachername = teachername;
            }
        }
    }
}
