/*
 * One history record: paper, course and unit ids, a title, type and type name, state, accuracy,
 * right count, total, time spent and creation time. Every field is a string except wastetime,
 * which is an int, and no field has a setter.
 */
package com.prisavan.bean;

import java.io.Serializable;

public class StudyHistory implements Serializable {

    private String paperid;
    private String courseid;
    private String unitid;
    private String title;
    private String type;
    private String typename;
    private String state;
    /**
     * accuracy, rightnum and total are stored separately; nothing here computes one from the
     * others, so rightnum "8" and total "10" do not make accuracy "80".
     */
    private String accuracy;
    private String rightnum;
    private String total;
    private int wastetime;
    private String createtime;

    public String getPaperid() {
        return paperid;
    }

    public String getCourseid() {
        return courseid;
    }

    public String getUnitid() {
        return unitid;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getTypename() {
        return typename;
    }

    public String getState() {
        return state;
    }

    public String getAccuracy() {
        return accuracy;
    }

    public String getRightnum() {
        return rightnum;
    }

    public String getTotal() {
        return total;
    }

    public int getWastetime() {
        return wastetime;
    }

    public String getCreatetime() {
        return createtime;
    }
}
