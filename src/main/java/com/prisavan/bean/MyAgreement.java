/*
 * Holds one agreement record as fourteen String fields, each set and read through a plain accessor
 * pair with no checks, parsing or defaults, so every field is null until its setter runs. It
 * implements Serializable and holds only strings, so an instance can go through Java serialization
 * as a whole. Callers must therefore convert any field themselves before treating it as a date,
 * number or state, and must allow for null.
 */
package com.prisavan.bean;

import java.io.Serializable;

public class MyAgreement implements Serializable {

    /**
     * Like every field here, this is kept as text. Dates such as buydate and endtime, the
     * agreestate value and all the ids are stored without parsing, so any numeric or date handling
     * needs conversion by the caller.
     */
    private String agreementid;
    private String suplementid;
    private String coursename;
    private String buydate;
    private String validity;
    private String id;
    private String courseid;
    private String agreestate;
    private String masterid;
    private String coursetype;
    private String endtime;
    private String endtimeid;
    private String coursetypenumber;
    private String packageid;

    public String getAgreementid() {
        return agreementid;
    }

    public String getAgreestate() {
        return agreestate;
    }

    public String getBuydate() {
        return buydate;
    }

    public String getCourseid() {
        return courseid;
    }

    public String getCoursename() {
        return coursename;
    }

    public String getCoursetype() {
        return coursetype;
    }

    public String getCoursetypenumber() {
        return coursetypenumber;
    }

    public String getEndtime() {
        return endtime;
    }

    public String getEndtimeid() {
        return endtimeid;
    }

    public String getId() {
        return id;
    }

    public String getMasterid() {
        return masterid;
    }

    public String getPackageid() {
        return packageid;
    }

    public String getSuplementid() {
        return suplementid;
    }

    public String getValidity() {
        return validity;
    }

    public void setAgreementid(String agreementid) {
        this.agreementid = agreementid;
    }

    public void setAgreestate(String agreestate) {
        this.agreestate = agreestate;
    }

    public void setBuydate(String buydate) {
        this.buydate = buydate;
    }

    public void setCourseid(String courseid) {
        this.courseid = courseid;
    }

    public void setCoursename(String coursename) {
        this.coursename = coursename;
    }

    public void setCoursetype(String coursetype) {
        this.coursetype = coursetype;
    }

    public void setCoursetypenumber(String coursetypenumber) {
        this.coursetypenumber = coursetypenumber;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public void setEndtimeid(String endtimeid) {
        this.endtimeid = endtimeid;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMasterid(String masterid) {
        this.masterid = masterid;
    }

    public void setPackageid(String packageid) {
        this.packageid = packageid;
    }

    public void setSuplementid(String suplementid) {
        this.suplementid = suplementid;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }
}
