package com.prisavan.bean;

/**
 * Holds one customer entry as a day count, a deal price, an icon and a nickname, with plain
 * getters and setters.
 */
public class CumulativeCustomer {

    /**
     * Boxed Integer, so it can be null; unboxing it into an int without a null check throws
     * NullPointerException.
     */
    private Integer day;
    private String dealPrice;
    private String icon;
    private String nickname;

    public Integer getDay() {
        return day;
    }

    public String getDealPrice() {
        return dealPrice;
    }

    public String getIcon() {
        return icon;
    }

    public String getNickname() {
        return nickname;
    }

    public void setDay(Integer day) {
        this.day = day;
    }

    public void setDealPrice(String dealPrice) {
        this.dealPrice = dealPrice;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
