/*
 * Read-only id, title and price; the price is a double while the id and title are strings.
 */
package com.prisavan.bean;

import java.io.Serializable;

public class RechargeCoin implements Serializable {

    private String id;
    private String title;
    private double price;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public double getPrice() {
        return price;
    }
}
