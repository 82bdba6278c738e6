/*
 * Holds one knowledge point: its title, id, study count, question count, accuracy and answer
 * count. accuracy and knowPointStudyNum are text, and their getters turn null or empty into "0"
 * and store it, so they return "0" rather than empty. The int counts start at 0.
 */
package com.prisavan.bean;

import android.text.TextUtils;

/**
 * 知识点实体类
 */
public class KnowPoint {

    private String title; // 知识点名称
    private String knowPointId; // 知识点ID
    private String knowPointStudyNum; // 该知识点领取学习人数
    private int knowPointQuestionNum; // 该知识点题目数量
    private String accuracy;//准确率
    /**
     * The explicit 0 matches the int default, so a KnowPoint whose answer count was never set
     * reports zero answers.
     */
    private int answerNum  = 0; // 答题数量


    public String getAccuracy() {
        if(TextUtils.isEmpty(accuracy)){
            accuracy = "0";
        }
        return accuracy;
    }

    public String getKnowPointStudyNum() {
        if(TextUtils.isEmpty(knowPointStudyNum)){
            knowPointStudyNum = "0";
        }
        return knowPointStudyNum;
    }

    public int getAnswerNum() {
        return answerNum;
    }

    public String getKnowPointId() {
        return knowPointId;
    }

    public int getKnowPointQuestionNum() {
        return knowPointQuestionNum;
    }

    public String getTitle() {
        return title;
    }

    public void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
    }

    public void setAnswerNum(int answerNum) {
        this.answerNum = answerNum;
    }

    public void setKnowPointId(String knowPointId) {
        this.knowPointId = knowPointId;
    }

    public void setKnowPointQuestionNum(int knowPointQuestionNum) {
        this.knowPointQuestionNum = knowPointQuestionNum;
    }
    public void setKnowPointStudyNum(String knowPointStudyNum) {
        this.knowPointStudyNum = knowPointStudyNum;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
