/*
 * Holds one package entry, with a title, names, type, xueshi and a double price. parse builds one
 * from a JSONObject, but never sets parent, so callers link it to its Course through setParent.
 */
package com.prisavan.bean;

import java.io.Serializable;
import org.json.JSONObject;

public class Classes implements Serializable {

    private String title;
    private String chnName;
    private String attribution;
    private String coursetype;
    private String xueshi;
    private double price;
    /**
     * Stays null after parse until setParent is called.
     */
    private Course parent;

    public String getTitle() {
        return title;
    }

    public String getChnName() {
        return chnName;
    }

    public String getAttribution() {
        return attribution;
    }

    public String getCoursetype() {
        return coursetype;
    }

    public String getXueshi() {
        return xueshi;
    }

    public double getPrice() {
        return price;
    }

    public Course getParent() {
        return parent;
    }

    public void setParent(Course parent) {
        this.parent = parent;
    }

    /**
     * Reads one package entry; keys are the field names, and a missing price reads 0.
     */
    public static Classes parse(JSONObject json) {
        Classes classes = new Classes();
        // optString gives an empty string, not null, for an absent key.
        classes.title = json.optString("title");
        classes.chnName = json.optString("chnName");
        classes.attribution = json.optString("attribution");
        classes.coursetype = json.optString("coursetype");
        classes.xueshi = json.optString("xueshi");
        // A price sent as numeric text such as "12.5" is coerced to 12.5. A value that is not
        // numeric falls back to 0.
        classes.price = json.optDouble("price", 0);
        return classes;
    }
}
