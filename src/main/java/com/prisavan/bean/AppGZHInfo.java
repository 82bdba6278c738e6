/*
 * Holds five text values for one display entry (gzhName, qrCode, title, conent and color), each
 * read and written through a plain getter and setter pair. Nothing is validated or defaulted, so
 * any value stays null until its setter runs.
 */
package com.prisavan.bean;

public class AppGZHInfo {
    private String gzhName;
    private String qrCode;
    private String title;
    private String conent;
    private String color;


    public String getColor() {
        return color;
    }

    public String getConent() {
        return conent;
    }

    public String getGzhName() {
        return gzhName;
    }

    public String getQrCode() {
        return qrCode;
    }

    public String getTitle() {
        return title;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setConent(String conent) {
        this.conent = conent;
    }

    public void setGzhName(String gzhName) {
        this.gzhName = gzhName;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
