/*
 * Carries one restudy record together with an errcode and errmsg status pair. Every field is a
 * plain value with a matching getter and setter, and nothing is parsed or checked. Time values
 * such as addtime, lastexamtime and nextexamtime stay strings, so any ordering or comparison is up
 * to the caller.
 */
package com.prisavan.bean;

public class RestudyDetailsData {

    /**
     * The only capitalized field. Its accessors are getAdvise and setAdvise, so code that maps by
     * field name sees Advise, while code that maps by bean property sees advise.
     */
    private String Advise;
    private String addtime;
    private String curstate;
    /**
     * An int, unlike the string fields around it, so an unset code reads back as 0 and cannot be
     * told apart from a real 0.
     */
    private int errcode;
    private String errmsg;
    private String examarea;
    private String idcard;
    private String ksac;
    private String ksacpassword;
    private String lastexamtime;
    private String linkman;
    private String nextexamtime;
    private String remark;
    private String tel;

    public String getAddtime() {
        return addtime;
    }

    public String getAdvise() {
        return Advise;
    }

    public String getCurstate() {
        return curstate;
    }

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public String getExamarea() {
        return examarea;
    }

    public String getIdcard() {
        return idcard;
    }

    public String getKsac() {
        return ksac;
    }

    public String getKsacpassword() {
        return ksacpassword;
    }

    public String getLastexamtime() {
        return lastexamtime;
    }

    public String getLinkman() {
        return linkman;
    }

    public String getNextexamtime() {
        return nextexamtime;
    }

    public String getRemark() {
        return remark;
    }

    public String getTel() {
        return tel;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public void setAdvise(String advise) {
        Advise = advise;
    }

    public void setCurstate(String curstate) {
        this.curstate = curstate;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setExamarea(String examarea) {
        this.examarea = examarea;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public void setKsac(String ksac) {
        this.ksac = ksac;
    }

    public void setKsacpassword(String ksacpassword) {
        this.ksacpassword = ksacpassword;
    }

    public void setLastexamtime(String lastexamtime) {
        this.lastexamtime = lastexamtime;
    }

    public void setLinkman(String linkman) {
        this.linkman = linkman;
    }

    public void setNextexamtime(String nextexamtime) {
        this.nextexamtime = nextexamtime;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }
}
