/*
 * Plain holder for an integer code and a string payload, both settable after construction. The
 * no-argument constructor leaves code at 0 and data null, not DEFAULT_CODE.
 */
package com.bokecc.sdk.mobile.live.message;

public class Message2 {

    public static final int DEFAULT_CODE = 100;

    private int code;
    private String data;

    public Message2() {
    }

    public Message2(int code) {
        this.code = code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public Message2(int code, String data) {
        this.code = code;
        this.data = data;
    }
}
