/*
 * Mutable record of a course id, name, type, type id, price and update title, all strings with
 * setters.
 */
package com.prisavan.bean;

import java.io.Serializable;

public class UpdateCourse implements Serializable {

    private String courseid;
    private String coursename;
    private String coursetype;
    private String typeid;
    /**
     * Each field starts null, and the setters store values unchanged without checks, so an empty
     * or non-numeric price is kept as given.
     */
    private String price;
    private String updatetitle;

    public String getCourseid() {
        return courseid;
    }

    public void setCourseid(String courseid) {
        this.courseid = courseid;
    }

    public String getCoursename() {
        return coursename;
    }

    public void setCoursename(String coursename) {
        this.coursename = coursename;
    }

    public String getCoursetype() {
        return coursetype;
    }

    public void setCoursetype(String coursetype) {
        this.coursetype = coursetype;
    }

    public String getTypeid() {
        return typeid;
    }

    public void setTypeid(String typeid) {
        this.typeid = typeid;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getUpdatetitle() {
        return updatetitle;
    }

    public void setUpdatetitle(String updatetitle) {
        this.updatetitle = updatetitle;
    }
}
