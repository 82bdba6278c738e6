/*
 * Serializable holder of one consultation message, filled through setters and read through getters
 * with no checks or conversion.
 */
package cn.talnono.domain;

import java.io.Serializable;

/**
 * One earlier message of a consultation, as the consult screen rebuilds it.
 */
public class ConsultOld implements Serializable {

    private String message;
    private String icourl;
    private String addtime;
    /**
     * A primitive int, so it reads 0 until setIscustomer is called.
     */
    private int iscustomer;

    public void setMessage(String message) {
        this.message = message;
    }

    public void setIcourl(String icourl) {
        this.icourl = icourl;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public void setIscustomer(int iscustomer) {
        this.iscustomer = iscustomer;
    }

    public String getMessage() {
        return message;
    }

    public String getIcourl() {
        return icourl;
    }

    public String getAddtime() {
        return addtime;
    }

    public int getIscustomer() {
        return iscustomer;
    }
}
