/*
 * Holds the user account response as a Serializable bean: an error code and message, a bind flag,
 * a head image, the user and nick names, an ID card number and a withdrawal amount. Every field is
 * a String with a plain getter and setter and no default, so anything the response did not set
 * reads as null.
 */
package com.prisavan.bean;

import java.io.Serializable;

public class AccountUserMessage implements Serializable {

    private String errcode;
    /**
     * Stored as text, so callers compare the string value rather than reading a boolean.
     */
    private String isBind;
    private String errmsg;
    private String headImg;
    private String userName;
    private String nickName;
    private String idCardNo;
    /**
     * The amount is kept as an unparsed String; any numeric handling is left to the caller.
     */
    private String withdrawalsamount;



    public String getErrcode() {
        return errcode;
    }

    public String getIsBind() {
        return isBind;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getIdCardNo() {
        return idCardNo;
    }

    public String getWithdrawalsamount() {
        return withdrawalsamount;
    }


    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }

    public void setIsBind(String isBind) {
        this.isBind = isBind;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setIdCardNo(String idCardNo) {
        this.idCardNo = idCardNo;
    }

    public void setWithdrawalsamount(String withdrawalsamount) {
        this.withdrawalsamount = withdrawalsamount;
    }

}
