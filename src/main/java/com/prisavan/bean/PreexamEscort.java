/*
 * Mutable record of a subject name, a price and a check flag, each with a getter and setter, so
 * the flag can be toggled in place on a shared instance.
 */
package com.prisavan.bean;

import java.io.Serializable;

public class PreexamEscort implements Serializable {

    private String subjectName;
    /**
     * Held as a double, so sums can show binary rounding, e.g. 0.1 + 0.2 gives
     * 0.30000000000000004.
     */
    private double price;
    private boolean check;

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
