/*
 * Holds progress figures for one practice unit, with counts kept as ints and accuracy and unit id
 * as text; no value is computed here.
 */
package com.prisavan.bean;

import java.io.Serializable;

/**
 * 模拟试卷与历年试题
 */
public class SimulationPastExam implements Serializable {

    /**
     * Text rather than a number, so any percent formatting travels with the value.
     */
    private String accuracy;// 正确率
    private int studyPeople;// 学习人数
    private String title;// 标题
    /**
     * Progress such as 12 of 40 is not stored; a caller derives it from unitStudyNum and
     * unitQuestionNum, and a total of 0 must be handled before dividing.
     */
    private int unitQuestionNum;// 模拟卷总题数
    private int unitStudyNum;// 已练习题数
    private String unitid;// 单元Id;
    public String getAccuracy() {
        return accuracy;
    }

    public int getStudyPeople() {
        return studyPeople;
    }

    public String getTitle() {
        return title;
    }

    public int getUnitQuestionNum() {
        return unitQuestionNum;
    }

    public int getUnitStudyNum() {
        return unitStudyNum;
    }

    public String getUnitid() {
        return unitid;
    }

    public void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
    }

    public void setStudyPeople(int studyPeople) {
        this.studyPeople = studyPeople;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUnitQuestionNum(int unitQuestionNum) {
        this.unitQuestionNum = unitQuestionNum;
    }

    public void setUnitStudyNum(int unitStudyNum) {
        this.unitStudyNum = unitStudyNum;
    }

    public void setUnitid(String unitid) {
        this.unitid = unitid;
    }


}
