/*
 * Holds the five text values of one order summary item, all supplied together through the
 * constructor and each readable and replaceable through its own getter and setter; nothing is
 * checked, derived or defaulted.
 */
package com.prisavan.bean;

/**
 * 填写订单小部件数据
 */
public class ConfirmationOrdersData {

    private String utl;
    private String title;
    private String content;
    private String time;
    private String price;


    /**
     * There is no no-argument constructor, so every instance starts with all five values chosen by
     * the caller, null included.
     */
    public ConfirmationOrdersData(String utl, String title, String content, String time, String price) {
        this.utl = utl;
        this.title = title;
        this.content = content;
        this.time = time;
        this.price = price;
    }

    public String getContent() {
        return content;
    }

    public String getPrice() {
        return price;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getUtl() {
        return utl;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUtl(String utl) {
        this.utl = utl;
    }
}
