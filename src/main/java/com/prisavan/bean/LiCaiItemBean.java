package com.prisavan.bean;

import java.io.Serializable;

public class LiCaiItemBean implements Serializable {

    private int icon;
    private String name;
    private String summary;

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
