/*
 * Serializable holder of a course's id, name and its video entries, set and read through plain
 * accessors.
 */
package cn.talnono.domain;

import java.io.Serializable;
import java.util.List;

/**
 * One course of trial-listening videos with its videos.
 */
public class ListeningTestVideo implements Serializable {

    private String courseid;
    private String coursename;
    /**
     * getList returns the same list object that setList stored, or null until it is set.
     */
    private List<ListeningTestVideoTwo> list;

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

    public List<ListeningTestVideoTwo> getList() {
        return list;
    }

    public void setList(List<ListeningTestVideoTwo> list) {
        this.list = list;
    }
}
