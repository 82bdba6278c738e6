/*
 * Plain holder for one record of an int count and two strings, with a getter and setter for each
 * and a toString for debugging.
 */
package com.prisavan.bean;

public class HotPaper {

    private int studyPeople;
    private String unitid;
    private String title;

    public int getStudyPeople() {
        return studyPeople;
    }

    public String getTitle() {
        return title;
    }

    public String getUnitid() {
        return unitid;
    }

    public void setStudyPeople(int studyPeople) {
        this.studyPeople = studyPeople;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUnitid(String unitid) {
        this.unitid = unitid;
    }

    /**
     * Quotes the two string fields but not the int, so a null title prints as 'null' inside
     * quotes.
     */
    @Override
    public String toString() {
        return "HotPaper{" +
                "studyPeople=" + studyPeople +
                ", unitid='" + unitid + '\'' +
                ", title='" + title + '\'' +
                '}';
    }
}
