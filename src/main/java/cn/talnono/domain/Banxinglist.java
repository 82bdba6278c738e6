package cn.talnono.domain;

import java.io.Serializable;

/**
 * One class type (banxing) a purchase detail's course offers; selected is "1" for the picked one.
 */
public class Banxinglist implements Serializable {

    private String id;
    private String title;
    private String price;
    private String selected;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getSelected() {
        return selected;
    }

    public void setSelected(String selected) {
        this.selected = selected;
    }
}
