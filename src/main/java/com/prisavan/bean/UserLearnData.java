/*
 * Serializable bean that carries a learner's identity details (name, ID card number, completion
 * time, phone) alongside an error code and message. Every member is a plain accessor; nothing is
 * validated or derived.
 */
package com.prisavan.bean;

import java.io.Serializable;

public class UserLearnData implements Serializable {

    /**
     * 姓名
     */
    private String linkman;
    /**
     * 身份证号
     */
    private String idcard;
    /**
     * 学业完成时间
     */
    private String oldExamTime;
    /**
     * 联系电话
     */
    private String tel;
    /**
     * 错误码
     */
    private int errcode;
    /**
     * 错误信息
     */
    private String errmsg;

    /**
     * Returns 0 when no code was set, since the int field defaults to 0.
     */
    public int getErrcode() {
        return errcode;
    }


    public String getErrmsg() {
        return errmsg;
    }


    public String getIdcard() {
        return idcard;
    }


    public String getLinkman() {
        return linkman;
    }


    public String getOldExamTime() {
        return oldExamTime;
    }


    public String getTel() {
        return tel;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }


    public void setLinkman(String linkman) {
        this.linkman = linkman;
    }

    public void setOldExamTime(String oldExamTime) {
        this.oldExamTime = oldExamTime;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

}
