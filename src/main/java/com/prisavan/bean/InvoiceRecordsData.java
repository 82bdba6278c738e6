/*
 * Holds one page of invoice records: paging figures (pageCount, TotalNum), the suplus text, an
 * errcode and errmsg pair, and a list of GetReceiptlistsBean rows, each with an id, time, project,
 * type, remarks, state and price. Both classes are plain holders whose accessors store and return
 * references unchanged. The list getter hands back the same list object, so edits to it show in
 * this instance, and it stays null until the setter is called.
 */
package com.prisavan.bean;

import java.util.List;

public class InvoiceRecordsData {

    private String errcode;
    private String errmsg;
    private int pageCount;
    private String suplus;
    private List<GetReceiptlistsBean> getReceiptlists;

    /**
     * TotalNum starts with a capital letter, unlike its neighbours, but its accessors are still
     * getTotalNum and setTotalNum. The setter can assign without this because its parameter name
     * differs in case.
     */
    private int TotalNum;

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

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public String getSuplus() {
        return suplus;
    }

    public void setSuplus(String suplus) {
        this.suplus = suplus;
    }

    public List<GetReceiptlistsBean> getGetReceiptlists() {
        return getReceiptlists;
    }

    public void setGetReceiptlists(List<GetReceiptlistsBean> getReceiptlists) {
        this.getReceiptlists = getReceiptlists;
    }

    public int getTotalNum() {
        return TotalNum;
    }

    public void setTotalNum(int totalNum) {
        TotalNum = totalNum;
    }

    /**
     * Static nested, so rows can be built without an outer instance. Its capitalised fields
     * (Addtime, Remarks, SumPrice) keep the same spelling in their setter parameters, which is why
     * those setters need the this prefix.
     */
    public static class GetReceiptlistsBean {

        private String Addtime;
        private String id;
        private String project;
        private String receipttype;
        private String Remarks;
        private String state;
        private String SumPrice;

        public String getAddtime() {
            return Addtime;
        }

        public void setAddtime(String Addtime) {
            this.Addtime = Addtime;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getProject() {
            return project;
        }

        public void setProject(String project) {
            this.project = project;
        }

        public String getReceipttype() {
            return receipttype;
        }

        public void setReceipttype(String receipttype) {
            this.receipttype = receipttype;
        }

        public String getRemarks() {
            return Remarks;
        }

        public void setRemarks(String Remarks) {
            this.Remarks = Remarks;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public String getSumPrice() {
            return SumPrice;
        }

        public void setSumPrice(String SumPrice) {
            this.SumPrice = SumPrice;
        }
    }
}
