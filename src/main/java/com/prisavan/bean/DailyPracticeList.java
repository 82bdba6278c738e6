/*
 * Serializable holder for a date, an isStudy int and a paper id, the same three fields found in
 * DailyPracticeBean without its course title or study count.
 */
package com.prisavan.bean;

import java.io.Serializable;

public class DailyPracticeList implements Serializable {

    private String date;
    private int isStudy;
    private String paperid;

    public String getDate() {
        return date;
    }

    public int getIsStudy() {
        return isStudy;
    }

    public String getPaperid() {
        return paperid;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setIsStudy(int isStudy) {
        this.isStudy = isStudy;
    }

    public void setPaperid(String paperid) {
        this.paperid = paperid;
    }
}
