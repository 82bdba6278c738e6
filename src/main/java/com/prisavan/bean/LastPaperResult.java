/*
 * Plain holder for a result carrying an error code, an error message, a current-state string and a
 * paper id. It has getters, setters and a toString that prints all four fields, and keeps no logic
 * linking them.
 */
package com.prisavan.bean;

public class LastPaperResult {
    /**
     * Boxed Integer, so it stays null when never set, where a primitive int would read as 0.
     */
    private Integer errcode;
    private String errmsg;
    private String CurState;
    private String paperid;

    public String getCurState() {
        return CurState;
    }

    public Integer getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public String getPaperid() {
        return paperid;
    }

    public void setCurState(String curState) {
        CurState = curState;
    }

    public void setErrcode(Integer errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setPaperid(String paperid) {
        this.paperid = paperid;
    }

    @Override
    public String toString() {
        return "LastPaperResult{" +
                "errcode=" + errcode +
                ", errmsg='" + errmsg + '\'' +
                ", CurState='" + CurState + '\'' +
                ", paperid='" + paperid + '\'' +
                '}';
    }
}
