/*
 * Serializable holder of six Strings (id, categoryName, state, selectBanXing, powerBanXing,
 * CXMark) with plain accessors and no checks. With no serialVersionUID declared, adding or
 * removing a field makes earlier serialized copies unreadable.
 */
package com.prisavan.bean;

import java.io.Serializable;

public class CheckUserData implements Serializable{
    private String id;
    private String categoryName;
    private String state;
    private String selectBanXing;
    private String powerBanXing;
    /**
     * The field name starts with capitals, so its accessors are getCXMark and setCXMark.
     */
    private String CXMark;

    public String getCXMark() {
        return CXMark;
    }

    public void setCXMark(String CXMark) {
        this.CXMark = CXMark;
    }
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getSelectBanXing() {
        return selectBanXing;
    }

    public void setSelectBanXing(String selectBanXing) {
        this.selectBanXing = selectBanXing;
    }

    public String getPowerBanXing() {
        return powerBanXing;
    }

    public void setPowerBanXing(String powerBanXing) {
        this.powerBanXing = powerBanXing;
    }

}
