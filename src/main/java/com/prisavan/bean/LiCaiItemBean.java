/*
 * Immutable list item built in one constructor call from an int icon, a name and a summary; with
 * no setters, a changed item needs a new object.
 */
package com.prisavan.bean;

import java.io.Serializable;

public class LiCaiItemBean implements Serializable {

    private int icon;
    private String name;
    private String summary;

    public LiCaiItemBean(int icon, String name, String summary) {
        this.icon = icon;
        this.name = name;
        this.summary = summary;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getSummary() {
        return summary;
    }
}
