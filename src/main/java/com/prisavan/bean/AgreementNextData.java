/*
 * Holds a paged agreement list result as plain Serializable data: a header with an int errcode,
 * errmsg and the isNext and nextSupplementid strings, wrapping a ValBean that carries sign counts,
 * paging totals and a list of DataBean records. Every member only stores or returns a field. No
 * values are parsed, checked or derived here, so callers must interpret the string-typed fields
 * themselves.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared here or in the nested classes, so Java serialization derives one
 * from each class's structure, and any field change stops previously serialized instances from
 * being read.
 */
public class AgreementNextData implements Serializable {

    /**
     * An int, unlike the String errcode in AdListData, so it reads 0 when never set and cannot
     * tell a missing value from an explicit zero.
     */
    private int errcode;
    private String errmsg;
    /**
     * Null until setVal runs, so a call chain like getVal().getData() has to check both levels.
     */
    private ValBean val;
    /**
     * isNext and nextSupplementid are plain Strings that nothing here parses or compares.
     */
    private String isNext;
    private String nextSupplementid;

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public String getIsNext() {
        return isNext;
    }

    public String getNextSupplementid() {
        return nextSupplementid;
    }

    public ValBean getVal() {
        return val;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setIsNext(String isNext) {
        this.isNext = isNext;
    }

    public void setNextSupplementid(String nextSupplementid) {
        this.nextSupplementid = nextSupplementid;
    }

    public void setVal(ValBean val) {
        this.val = val;
    }

    /**
     * Serializable, as is its DataBean list element.
     */
    public static class ValBean implements Serializable{

        /**
         * signNum and unSignNum are ints that default to 0, while total and pagecount are Strings
         * that default to null. Numeric paging values therefore have to be parsed by the caller
         * and may be absent.
         */
        private int signNum;
        private String total;
        private String pagecount;
        private int unSignNum;
        /**
         * The getter hands out the stored list itself, so edits made through it change this bean.
         * The list instance must be serializable for the enclosing object to serialize.
         */
        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }

        public String getPagecount() {
            return pagecount;
        }

        public int getSignNum() {
            return signNum;
        }

        public String getTotal() {
            return total;
        }

        public int getUnSignNum() {
            return unSignNum;
        }

        public void setData(List<DataBean> data) {
            this.data = data;
        }

        public void setPagecount(String pagecount) {
            this.pagecount = pagecount;
        }

        public void setSignNum(int signNum) {
            this.signNum = signNum;
        }

        public void setTotal(String total) {
            this.total = total;
        }

        public void setUnSignNum(int unSignNum) {
            this.unSignNum = unSignNum;
        }

        /**
         * Implements Serializable, like the other nested beans. All fields default to
         * null.
         */
        public static class DataBean implements Serializable {

            /**
             * Every field is a String, including the ids and state values, so any comparison
             * against them has to be textual.
             */
            private String agreementid;
            private String coursename;
            private String validity;
            private String courseid;
            private String suplementid;
            private String agreestate;
            /**
             * signTime and endtime are kept as raw Strings, and no date format is enforced here.
             */
            private String signTime;
            private String id;
            private String masterid;
            private String coursetype;
            private String state;
            private String endtime;
            private String commodityId;

            public String getAgreementid() {
                return agreementid;
            }

            public String getAgreestate() {
                return agreestate;
            }

            public String getCommodityId() {
                return commodityId;
            }

            public String getCourseid() {
                return courseid;
            }

            public String getCoursename() {
                return coursename;
            }

            public String getCoursetype() {
                return coursetype;
            }

            public String getEndtime() {
                return endtime;
            }

            public String getId() {
                return id;
            }

            public String getMasterid() {
                return masterid;
            }

            public String getSignTime() {
                return signTime;
            }

            public String getState() {
                return state;
            }

            public String getSuplementid() {
                return suplementid;
            }

            public String getValidity() {
                return validity;
            }

            public void setAgreementid(String agreementid) {
                this.agreementid = agreementid;
            }

            public void setAgreestate(String agreestate) {
                this.agreestate = agreestate;
            }

            public void setCommodityId(String commodityId) {
                this.commodityId = commodityId;
            }

            public void setCourseid(String courseid) {
                this.courseid = courseid;
            }

            public void setCoursename(String coursename) {
                this.coursename = coursename;
            }

            public void setCoursetype(String coursetype) {
                this.coursetype = coursetype;
            }

            public void setEndtime(String endtime) {
                this.endtime = endtime;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setMasterid(String masterid) {
                this.masterid = masterid;
            }

            public void setSignTime(String signTime) {
                this.signTime = signTime;
            }

            public void setState(String state) {
                this.state = state;
            }

            public void setSuplementid(String suplementid) {
                this.suplementid = suplementid;
            }

            public void setValidity(String validity) {
                this.validity = validity;
            }
        }
    }
}
