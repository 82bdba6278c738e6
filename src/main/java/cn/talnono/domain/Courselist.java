package cn.talnono.domain;

import java.io.Serializable;
import java.util.List;

/**
 * One course a purchase detail offers; selected is "1" for the course the user picked.
 */
public class Courselist implements Serializable {

    private String title;
    private int courseid;
    private String selected;
    private List<Banxinglist> banxinglist;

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

    public List<Banxinglist> getBanxinglist() {
        return banxinglist;
    }
}
