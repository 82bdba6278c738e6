package com.prisavan.bean;

import java.io.Serializable;

public class RechargeCoin implements Serializable {

    private String id;
    private String title;
    private String price;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }
}
