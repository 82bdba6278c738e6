/*
 * Serializable record of one bank entry: name, code, fee subsidy, installment count, icon and a
 * minimum limit. Values come either through setters or through the four-argument constructor.
 */
package com.prisavan.bean;

import java.io.Serializable;

/**银联支付银行信息
 */
public class UnionPay implements Serializable{
    private String bankname;
    private String bankcode;
    private String FeeSubsidy;
    private String installmentsnumber;
    private String icon;
    private int MinimumLimit;

    /** An empty entry whose fields the other version's card screen fills by setters. */
    public UnionPay() {
    }

    /**
     * icon and MinimumLimit are not taken here, so they stay null and 0 until their setters run.
     */
    public UnionPay(String bankname, String bankcode, String feeSubsidy, String installmentsnumber) {
        this.bankname = bankname;
        this.bankcode = bankcode;
        FeeSubsidy = feeSubsidy;
        this.installmentsnumber = installmentsnumber;
    }

    public String getBankcode() {
        return bankcode;
    }

    public String getBankname() {
        return bankname;
    }

    public String getFeeSubsidy() {
        return FeeSubsidy;
    }

    public String getIcon() {
        return icon;
    }

    public String getInstallmentsnumber() {
        return installmentsnumber;
    }

    public int getMinimumLimit() {
        return MinimumLimit;
    }

    public void setBankcode(String bankcode) {
        this.bankcode = bankcode;
    }

    public void setBankname(String bankname) {
        this.bankname = bankname;
    }

    public void setFeeSubsidy(String feeSubsidy) {
        FeeSubsidy = feeSubsidy;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setInstallmentsnumber(String installmentsnumber) {
        this.installmentsnumber = installmentsnumber;
    }

    /**
     * Writes the capitalised field directly, the same way setFeeSubsidy and the constructor set
     * FeeSubsidy.
     */
    public void setMinimumLimit(int minimumLimit) {
        MinimumLimit = minimumLimit;
    }
}
