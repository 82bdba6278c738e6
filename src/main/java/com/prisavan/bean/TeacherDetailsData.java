/*
 * Holds a status pair kept as Strings, the int paging numbers pagecount and total, and a list of
 * ListBean rows, each with addtime, advise, icon, usernick and an int xing. Every member is a
 * stored field with accessors; nothing here derives one value from another.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 老师评论列表
 */

public class TeacherDetailsData implements Serializable{
    /**
     * errcode is a String here, while Teacher and StudyMyCourseData hold it as an int.
     */
    private String errcode;
    private String errmsg;

    public String getErrcode() {
        return errcode;
    }

    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setPagecount(int pagecount) {
        this.pagecount = pagecount;
    }

    /**
     * pagecount and total default to 0 and are never checked against list, so either may disagree
     * with list.size().
     */
    private int pagecount;
    private int total;
    private List<ListBean> list;

    public int getPagecount() {
        return pagecount;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Keeps the reference as given, null included; getList returns that same object.
     */
    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public List<ListBean> getList() {
        return list;
    }

    /**
     * Non-static inner class, so every row needs an enclosing TeacherDetailsData instance. It is
     * Serializable, so a filled list is written out with its enclosing instance.
     */
    public class ListBean implements Serializable {
        private String addtime;
        private String advise;
        private String icon;
        private String usernick;

        public int getXing() {
            return xing;
        }

        public void setXing(int xing) {
            this.xing = xing;
        }

        /**
         * xing is declared after its accessors, defaults to 0 and holds whole numbers only.
         */
        private int xing;

        public String getAddtime() {
            return addtime;
        }

        public void setAddtime(String addtime) {
            this.addtime = addtime;
        }

        public String getAdvise() {
            return advise;
        }

        public void setAdvise(String advise) {
            this.advise = advise;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getUsernick() {
            return usernick;
        }

        public void setUsernick(String usernick) {
            this.usernick = usernick;
        }
    }


}
