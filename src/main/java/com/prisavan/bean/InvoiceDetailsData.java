/*
 * Holds the details of one invoice request as plain text fields: buyer contact and mailing data
 * (name, tel, email, address, zipCode), tax and receipt data, and progress data such as state,
 * auditTime and the express fields. Every field is a String. Each accessor pair only stores or
 * returns the reference, with no parsing, trimming, defaults or null checks, so a field that was
 * never set reads back as null. The errcode and errmsg pair sits in the same object, so one
 * instance can carry an error code and message alongside the invoice fields.
 */
package com.prisavan.bean;

public class InvoiceDetailsData {

    private String addTime;
    private String address;
    private String auditTime;
    private String email;
    private String errcode;
    private String errmsg;
    private String expCompany;
    private String expNum;
    /**
     * isHasExpress is a String rather than a boolean, so it is read by comparing its text. Nothing
     * here links expCompany or expNum to its value, and they can be set whatever it holds.
     */
    private String isHasExpress;
    private String name;
    private String project;
    private String receiptName;
    /**
     * receiptType is free text like the other codes here; this class checks no set of allowed
     * values.
     */
    private String receiptType;
    private String remark;
    private String state;
    /**
     * sumPrice is text, not a number, so any sum or comparison needs parsing first, and a value
     * such as 12.50 keeps its trailing zero exactly as stored.
     */
    private String sumPrice;
    private String taxPayerNum;
    private String tel;
    private String zipCode;

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAuditTime() {
        return auditTime;
    }

    public void setAuditTime(String auditTime) {
        this.auditTime = auditTime;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getErrcode() {
        return errcode;
    }

    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public String getExpCompany() {
        return expCompany;
    }

    public void setExpCompany(String expCompany) {
        this.expCompany = expCompany;
    }

    public String getExpNum() {
        return expNum;
    }

    public void setExpNum(String expNum) {
        this.expNum = expNum;
    }

    public String getIsHasExpress() {
        return isHasExpress;
    }

    public void setIsHasExpress(String isHasExpress) {
        this.isHasExpress = isHasExpress;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProject() {
        return project;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public String getReceiptName() {
        return receiptName;
    }

    public void setReceiptName(String receiptName) {
        this.receiptName = receiptName;
    }

    public String getReceiptType() {
        return receiptType;
    }

    public void setReceiptType(String receiptType) {
        this.receiptType = receiptType;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getSumPrice() {
        return sumPrice;
    }

    public void setSumPrice(String sumPrice) {
        this.sumPrice = sumPrice;
    }

    public String getTaxPayerNum() {
        return taxPayerNum;
    }

    public void setTaxPayerNum(String taxPayerNum) {
        this.taxPayerNum = taxPayerNum;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }
}
