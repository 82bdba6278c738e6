/*
 * Read-only holder of one exam's fields; no setters exist, and the times and score stay as
 * strings.
 */
package cn.talnono.domain;

import java.io.Serializable;

/**
 * One monthly exam: its paper, times, state (1, 2 ...) with its name, and the score reached.
 */
public class MonthlyExam implements Serializable {

    private String paperid;
    private String title;
    private String starttime;
    private String endtime;
    /**
     * A primitive int, so it reads 0 when the field is never filled.
     */
    private int state;
    private String statename;
    private String accuracy;

    public String getPaperid() {
        return paperid;
    }

    public String getTitle() {
        return title;
    }

    public String getStarttime() {
        return starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public int getState() {
        return state;
    }

    public String getStatename() {
        return statename;
    }

    public String getAccuracy() {
        return accuracy;
    }
}
