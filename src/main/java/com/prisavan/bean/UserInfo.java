/*
 * Contact and address record: linkman, mobile, email, idcard and card type, province, city and
 * county, address, detail address, zip and an int isSigned. Only province, city and county have
 * setters; everything else can only be read.
 */
package com.prisavan.bean;

import java.io.Serializable;

public class UserInfo implements Serializable {

    private String linkman;
    private String mobile;
    private String email;
    private String idcard;
    private String cardType;
    private String province;
    private String city;
    private String county;
    /**
     * address and detailAddress are kept apart from the province, city and county parts; nothing
     * here joins them into one line.
     */
    private String address;
    private String detailAddress;
    private String zip;
    /**
     * An int whose values this class does not interpret; 0 until filled.
     */
    private int isSigned;

    public String getLinkman() {
        return linkman;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public String getIdcard() {
        return idcard;
    }

    public String getCardType() {
        return cardType;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getAddress() {
        return address;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public String getZip() {
        return zip;
    }

    public int getIsSigned() {
        return isSigned;
    }
}
