/*
 * Holds one question-bank unit: its id, title and question count, its answer statistics kept as
 * strings, and a list of per-knowledge-point entries built from the nested class. Both classes
 * only store and return values through getter and setter pairs, with no parsing or checks. Both
 * implement Serializable, so a unit can travel with its list as one serialized object, as long as
 * the list implementation it holds is serializable too.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 题库接口 - 专业知识点合集
 *
 */
public class QuesBankSpecialPractice implements Serializable {

    private String accuracy;//平均正确率

    /**
     * Stored and returned as the same reference, so changes a caller makes to the returned list
     * show up here; it is null until set.
     */
    private List<KnowPointListBean> knowPointList;

    private String studyPeople;//累计答题人数

    private String title;

    /**
     * The only numeric field in the unit; it reads 0 until set, while the string figures read
     * null.
     */
    private int unitQuestionNum;

    private String unitStudyNum;//累计答题次数

    private String unitid;



    public String getAccuracy() {
        return accuracy;
    }

    public List<KnowPointListBean> getKnowPointList() {
        return knowPointList;
    }

    public String getStudyPeople() {
        return studyPeople;
    }

    public String getTitle() {
        return title;
    }

    public int getUnitQuestionNum() {
        return unitQuestionNum;
    }

    public String getUnitStudyNum() {
        return unitStudyNum;
    }

    public String getUnitid() {
        return unitid;
    }

    public void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
    }

    public void setKnowPointList(List<KnowPointListBean> knowPointList) {
        this.knowPointList = knowPointList;
    }

    public void setStudyPeople(String studyPeople) {
        this.studyPeople = studyPeople;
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

    /**
     * Static nested, so entries can be built without a unit instance; their accuracy and counts
     * are strings that nothing here parses.
     */
    public static class KnowPointListBean implements Serializable {

        private String accuracy;

        private String knowPointId;

        private String knowPointQuestionNum;

        private String knowPointStudyNum;

        private String title;

        public String getAccuracy() {
            return accuracy;
        }

        public String getKnowPointId() {
            return knowPointId;
        }

        public String getKnowPointQuestionNum() {
            return knowPointQuestionNum;
        }

        public String getKnowPointStudyNum() {
            return knowPointStudyNum;
        }

        public String getTitle() {
            return title;
        }

        public void setAccuracy(String accuracy) {
            this.accuracy = accuracy;
        }

        public void setKnowPointId(String knowPointId) {
            this.knowPointId = knowPointId;
        }

        public void setKnowPointQuestionNum(String knowPointQuestionNum) {
            this.knowPointQuestionNum = knowPointQuestionNum;
        }

        public void setKnowPointStudyNum(String knowPointStudyNum) {
            this.knowPointStudyNum = knowPointStudyNum;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
