/*
 * Serializable result of a pay request: an int error code and a message, plus a data block of
 * payment parameters held as strings, each read through its getter.
 */
package com.prisavan.bean;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class WXPayResult implements Serializable {

    /**
     * A primitive int, so an absent code reads as 0 rather than null.
     */
    private int errcode;
    private String errmsg;
    private DataBean data;

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private String appid;
        private String partnerid;
        private String prepayid;
        @SerializedName("package")
        private String pack;
        private String noncestr;
        private String timestamp;
        private String sign;

        public String getAppid() {
            return appid;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public String getPack() {
            return pack;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getSign() {
            return sign;
        }
    }
}
