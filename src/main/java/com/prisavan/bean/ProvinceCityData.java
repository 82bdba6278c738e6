/*
 * Holds a name pair, an int count and a selection flag as plain properties; no method contains
 * logic.
 */
package com.prisavan.bean;

public class ProvinceCityData {
    private String fatherName;
    private String cityName;
    private int count;
    /**
     * Defaults to false; isChoose() and setChoose() expose it as a bean property named choose.
     */
    private boolean isChoose;

    public String getCityName() {
        return cityName;
    }

    public int getCount() {
        return count;
    }

    public String getFatherName() {
        return fatherName;
    }

    public boolean isChoose() {
        return isChoose;
    }

    public void setChoose(boolean choose) {
        isChoose = choose;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setFatherName(String fatherName) {
        this.fatherName = fatherName;
    }
}
