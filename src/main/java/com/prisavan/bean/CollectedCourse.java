/*
 * Holds one course record with its ids, course and category names, title, cover, price, grade and
 * type. Every value is a String and is exposed through getters only.
 */
package com.prisavan.bean;

import java.io.Serializable;

public class CollectedCourse implements Serializable {

    private String id;
    private String courseid;
    private String coursename;
    private String categoryname;
    private String title;
    private String cover;
    /**
     * The price is text, so it must be parsed before any arithmetic.
     */
    private String price;
    private String grade;
    private String type;

    public String getId() {
        return id;
    }

    public String getCourseid() {
        return courseid;
    }

    public String getCoursename() {
        return coursename;
    }

    public String getCategoryname() {
        return categoryname;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getPrice() {
        return price;
    }

    public String getGrade() {
        return grade;
    }

    public String getType() {
        return type;
    }
}
