/*
 * Holds a status pair as Strings, text fields such as mainspeak, teacherDetail, teacherIcon,
 * teacherName and teacherid, and int counters named xing, xing1 to xing5 and avgXing. Every member
 * is a stored value with a getter and setter, and no method computes one field from another.
 * Implements Serializable and declares no serialVersionUID, so one is computed from the class and
 * changes when its members change.
 */
package com.prisavan.bean;

import java.io.Serializable;

/**
 *
 * 老师评论数据
 *
 */

public class TeacherEvaluationData implements Serializable {
    /**
     * The int counters default to 0 when never set, so 0 also stands for a value that was never
     * supplied.
     */
    private int xing;
    private int xing1;
    private int xing2;
    private int xing3;
    private int xing4;
    private int xing5;
    private String errcode;
    private String errmsg;
    private String mainspeak;
    private String teacherDetail;
    private String teacherIcon;
    private String teacherName;
    private String teacherid;
    /**
     * avgXing is stored, not derived: it stays whatever was set, even if xing1 to xing5 change,
     * and being an int it can hold no fractional part.
     */
    private int avgXing;

    public int getAvgXing() {
        return avgXing;
    }

    public void setAvgXing(int avgXing) {
        this.avgXing = avgXing;
    }

    public int getXing() {
        return xing;
    }

    public void setXing(int xing) {
        this.xing = xing;
    }

    public int getXing1() {
        return xing1;
    }

    public void setXing1(int xing1) {
        this.xing1 = xing1;
    }

    public int getXing2() {
        return xing2;
    }

    public void setXing2(int xing2) {
        this.xing2 = xing2;
    }

    public int getXing3() {
        return xing3;
    }

    public void setXing3(int xing3) {
        this.xing3 = xing3;
    }

    public int getXing4() {
        return xing4;
    }

    public void setXing4(int xing4) {
        this.xing4 = xing4;
    }

    public int getXing5() {
        return xing5;
    }

    public void setXing5(int xing5) {
        this.xing5 = xing5;
    }

    public String getErrcode() {
        return errcode;
    }

    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public String getMainspeak() {
        return mainspeak;
    }

    public void setMainspeak(String mainspeak) {
        this.mainspeak = mainspeak;
    }

    public String getTeacherDetail() {
        return teacherDetail;
    }

    public void setTeacherDetail(String teacherDetail) {
        this.teacherDetail = teacherDetail;
    }

    public String getTeacherIcon() {
        return teacherIcon;
    }

    public void setTeacherIcon(String teacherIcon) {
        this.teacherIcon = teacherIcon;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getTeacherid() {
        return teacherid;
    }

    public void setTeacherid(String teacherid) {
        this.teacherid = teacherid;
    }
}
