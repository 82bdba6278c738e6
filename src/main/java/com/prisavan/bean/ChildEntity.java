/*
 * Holds one group's name, color, correct-rate text, two counts and a list of SecondChild entries,
 * with plain accessors only.
 */
package com.prisavan.bean;

import java.util.ArrayList;

public class ChildEntity {
    /**
     * childCorrect is a String; no rate is computed from the two counts here.
     */
    private String childCorrect;//二级分组   正确率
    /**
     * Both counts are boxed Integers that start as null, so assigning an unset one to an int
     * throws NullPointerException.
     */
    private Integer childSubjectNum;//二级分组   题数
    private Integer childFinshSubject;//二级分组   做题数
    private String groupName;
    private int groupColor;//默认为零不读颜色，
    /**
     * Null until set, so callers must check before iterating.
     */
    private ArrayList<SecondChild> secondChildren;//三级分组

    public String getChildCorrect() {
        return childCorrect;
    }

    public void setChildCorrect(String childCorrect) {
        this.childCorrect = childCorrect;
    }

    public Integer getChildSubjectNum() {
        return childSubjectNum;
    }

    public void setChildSubjectNum(Integer childSubjectNum) {
        this.childSubjectNum = childSubjectNum;
    }

    public Integer getChildFinshSubject() {
        return childFinshSubject;
    }

    public void setChildFinshSubject(Integer childFinshSubject) {
        this.childFinshSubject = childFinshSubject;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getGroupColor() {
        return groupColor;
    }

    public void setGroupColor(int groupColor) {
        this.groupColor = groupColor;
    }


    public ArrayList<SecondChild> getSecondChildren() {
        return secondChildren;
    }

    public void setSecondChildren(ArrayList<SecondChild> secondChildren) {
        this.secondChildren = secondChildren;
    }
}
