/*
 * Holds one selectable option with a title and an isChoose flag, plus an optional course id and
 * class name.
 */
package com.prisavan.bean;

/**
 * There is no no-argument constructor, so every instance starts with a title and a choice state.
 * The shorter constructors leave courseid and className null.
 */
public class SetQuestionNumberData {
    private String title;
    private boolean isChoose;
    private String courseid;
    private String className;

    public SetQuestionNumberData(String title, boolean isChoose) {
        this.title = title;
        this.isChoose = isChoose;
    }

    public SetQuestionNumberData(String title, boolean isChoose, String courseid) {
        this.title = title;
        this.isChoose = isChoose;
        this.courseid = courseid;
    }

    public SetQuestionNumberData(String title, boolean isChoose, String courseid, String className) {
        this.title = title;
        this.isChoose = isChoose;
        this.courseid = courseid;
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    public String getCourseid() {
        return courseid;
    }

    public String getTitle() {
        return title;
    }

    public boolean isChoose() {
        return isChoose;
    }

    /**
     * The only way to change the choice after construction. Nothing here clears other options, so
     * keeping a single selection is up to the caller.
     */
    public void setChoose(boolean choose) {
        isChoose = choose;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setCourseid(String courseid) {
        this.courseid = courseid;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
