/*
 * Holds one unit's title, id, counts and its KnowPoint list. The two String counters fall back to
 * "0" when read empty; every other accessor just stores or returns its field.
 */
package com.prisavan.bean;

import android.text.TextUtils;

import java.util.ArrayList;

public class ChapterUnti {
    private String title;
    private String accuracy;
    private String unitStudyNum;
    /**
     * unitQuestionNum is an int that reads as 0 when unset, unlike the two String counters, which
     * need the getter defaults.
     */
    private int unitQuestionNum;
    private String unitid;
    /**
     * 是否有知识点
     */
    private boolean isHas = false;
    /**
     * isHas is set only through setHas and is never derived from this list, so the flag and the
     * list can disagree. knowPoints stays null until set.
     */
    private ArrayList<KnowPoint> knowPoints;

    public String getAccuracy() {
        // Null or "" becomes "0" and is stored back, so later reads also return "0". A value such
        // as " " is not empty and is returned as it stands.
        if (TextUtils.isEmpty(accuracy)){
            accuracy="0";
        }
        return accuracy;
    }

    public String getUnitStudyNum() {
        // Same defaulting as getAccuracy: an unset or empty unitStudyNum reads as "0" and is
        // stored that way.
        if (TextUtils.isEmpty(unitStudyNum)){
            unitStudyNum="0";
        }
        return unitStudyNum;
    }

    public ArrayList<KnowPoint> getKnowPoints() {
        return knowPoints;
    }

    public String getTitle() {
        return title;
    }

    public int getUnitQuestionNum() {
        return unitQuestionNum;
    }

    public String getUnitid() {
        return unitid;
    }

    public boolean isHas() {
        return isHas;
    }

    public void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
    }

    public void setHas(boolean has) {
        isHas = has;
    }

    public void setKnowPoints(ArrayList<KnowPoint> knowPoints) {
        this.knowPoints = knowPoints;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUnitQuestionNum(int unitQuestionNum) {
        this.unitQuestionNum = unitQuestionNum;
    }

    public void setUnitStudyNum(String unitStudyNum) {
        this.unitStudyNum = unitStudyNum;
    }

    public void setUnitid(String unitid) {
        this.unitid = unitid;
    }
}
