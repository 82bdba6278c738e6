/*
 * Serializable holder for a bank's installment data: an int minimum limit and string bank code,
 * bank name, fee subsidy and installment count, each with a plain getter and setter and no
 * validation.
 */
package cn.talnono.domain;

import java.io.Serializable;

public class UnionPay implements Serializable {

    private int MinimumLimit;
    private String bankcode;
    /**
     * The fee subsidy and the installment number are kept as strings, so any arithmetic on them
     * needs parsing first.
     */
    private String FeeSubsidy;
    private String installmentsnumber;
    private String bankname;

    public int getMinimumLimit() {
        return MinimumLimit;
    }

    public void setMinimumLimit(int minimumLimit) {
        MinimumLimit = minimumLimit;
    }

    public String getBankcode() {
        return bankcode;
    }

    public void setBankcode(String bankcode) {
        this.bankcode = bankcode;
    }

    public String getFeeSubsidy() {
        return FeeSubsidy;
    }

    public void setFeeSubsidy(String feeSubsidy) {
        FeeSubsidy = feeSubsidy;
    }

    public String getInstallmentsnumber() {
        return installmentsnumber;
    }

    public void setInstallmentsnumber(String installmentsnumber) {
        this.installmentsnumber = installmentsnumber;
    }

    public String getBankname() {
        return bankname;
    }

    public void setBankname(String bankname) {
        this.bankname = bankname;
    }
}
