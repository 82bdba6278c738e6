/*
 * Holds the figures for one row of a second-level list: an accuracy string, the done and total
 * question counts, and a bar color and label.
 */
package com.prisavan.bean;

/**
 * 二级列表列数数据
 */
public class SecondChild {
//    childCorrect  正确率
//            childFinshSubject   已做题目
//            childSubjectNum 题目总数
//            groupColor  字体条颜色
//            groupName   条状字体显示

    private String childCorrect;
    /**
     * These are Integer wrappers, not int, so unset counts are null, and unboxing them in int
     * arithmetic throws NullPointerException.
     */
    private Integer childFinshSubject, childSubjectNum;
    private int groupColor;
    private String groupName;


    /**
     * Returned exactly as stored; nothing here derives it from the finished and total counts.
     */
    public String getChildCorrect() {
        return childCorrect;
    }

    public Integer getChildFinshSubject() {
        return childFinshSubject;
    }

    public Integer getChildSubjectNum() {
        return childSubjectNum;
    }

    public int getGroupColor() {
        return groupColor;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setChildCorrect(String childCorrect) {
        this.childCorrect = childCorrect;
    }

    public void setChildFinshSubject(Integer childFinshSubject) {
        this.childFinshSubject = childFinshSubject;
    }

    public void setChildSubjectNum(Integer childSubjectNum) {
        this.childSubjectNum = childSubjectNum;
    }

    public void setGroupColor(int groupColor) {
        this.groupColor = groupColor;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
