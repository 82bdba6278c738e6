/*
 * Serializable holder of the membership fields; every field but the expiry date has a getter and a
 * setter.
 */
package cn.talnono.domain;

import java.io.Serializable;

/**
 * The user's membership: type ("ordinary" for none), title, discount rate (0.9 is 10% off) and expiry date.
 */
public class MemberSystem implements Serializable {

    private String membertype;
    private String title;
    /**
     * A primitive double, so it reads 0.0 until setDiscount runs.
     */
    private double discount;
    /**
     * Can be set, but no getter reads it back.
     */
    private String expirydate;

    public String getMembertype() {
        return membertype;
    }

    public void setMembertype(String membertype) {
        this.membertype = membertype;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public void setExpirydate(String expirydate) {
        this.expirydate = expirydate;
    }
}
