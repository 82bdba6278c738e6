package cn.talnono.domain;

import java.io.Serializable;

/**
 * One course a purchase detail offers; selected is "1" for the course the user picked.
 */
public class Courselist implements Serializable {

    private String title;
    private int courseid;
    private String selected;

    public String getTitle() {
        return title;
    }

    public int getCourseid() {
        return courseid;
    }

    public String getSelected() {
        return selected;
    }

    public void setSelected(String selected) {
        this.selected = selected;
    }
}
