/*
 * Holds one postal address: contact name, mobile, province, city, county, street text, zipcode and
 * a default flag. Every field has a getter and a setter, so an address can be built or edited
 * field by field. Being Serializable, it can be passed whole in an Intent extra.
 */
package com.prisavan.bean;

import java.io.Serializable;

public class Address implements Serializable {

    private String id;
    private String linkman;
    private String mobile;
    private String province;
    private String city;
    private String county;
    private String address;
    private String zipcode;
    /**
     * Kept as a String rather than a boolean, so callers compare its text. An unset flag reads
     * null, not false.
     */
    private String isdefault;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLinkman() {
        return linkman;
    }

    public void setLinkman(String linkman) {
        this.linkman = linkman;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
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

    public void setAddress(String address) {
        this.address = address;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public String getIsdefault() {
        return isdefault;
    }

    public void setIsdefault(String isdefault) {
        this.isdefault = isdefault;
    }
}
