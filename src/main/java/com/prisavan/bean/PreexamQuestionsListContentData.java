/*
 * Holds one list item's values with getters, setters and a no-argument constructor; unlike several
 * neighbouring beans it is not Serializable.
 */
package com.prisavan.bean;

public class PreexamQuestionsListContentData {

    private String title;
    private String unitid;
    /**
     * isbuy and pro are ints that default to 0, while studyPeople stays a String even though
     * unitQuestionNum and unitStudyNum beside it are ints.
     */
    private int isbuy;
    private int pro;
    private String studyPeople;
    private int unitQuestionNum;
    private int unitStudyNum;

    public PreexamQuestionsListContentData() {

    }

    public int getIsbuy() {
        return isbuy;
    }

    public int getPro() {
        return pro;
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

    public int getUnitStudyNum() {
        return unitStudyNum;
    }

    public String getUnitid() {
        return unitid;
    }

    public void setIsbuy(int isbuy) {
        this.isbuy = isbuy;
    }

    public void setPro(int pro) {
        this.pro = pro;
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

    public void setUnitStudyNum(int unitStudyNum) {
        this.unitStudyNum = unitStudyNum;
    }

    public void setUnitid(String unitid) {
        this.unitid = unitid;
    }

    @Override
    public String toString() {
        return "PreexamQuestionsListContentData{" +
                "pro=" + pro +
                ", isBuy=" + isbuy +
                ", unitid='" + unitid + '\'' +
                ", studyPeople=" + studyPeople +
                ", unitQuestionNum=" + unitQuestionNum +
                ", unitStudyNum=" + unitStudyNum +
                ", title='" + title + '\'' +
                '}';
    }
}
