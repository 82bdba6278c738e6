/*
 * Describes one group holding ChildEntity items: a name, a color int, question counts and a
 * correct flag, plus the ArrayList of children. Accessors only store and return values.
 */
package com.prisavan.bean;

import java.util.ArrayList;

public class ParentEntity {

    //判断对错，是不是做对了
    //作对：true 错：false
    private String correct;
    //总共的题目数
    private Integer subjectNum;
    //已完成的题数
    private Integer finshSubject;
    //组名字
    private String groupName;
    //设置组颜色
    private int groupColor;
    //当前组下的二级项目
    private ArrayList<ChildEntity> childs;

    /**
     * childs has no initializer, so this returns null until setChilds runs; subjectNum and
     * finshSubject are boxed and likewise null, while groupColor defaults to 0.
     */
    public ArrayList<ChildEntity> getChilds() {
        return childs;
    }

    public void setChilds(ArrayList<ChildEntity> childs) {
        this.childs = childs;
    }

    public String getCorrect() {
        return correct;
    }

    public void setCorrect(String correct) {
        this.correct = correct;
    }

    public Integer getSubjectNum() {
        return subjectNum;
    }

    public void setSubjectNum(Integer subjectNum) {
        this.subjectNum = subjectNum;
    }

    public Integer getFinshSubject() {
        return finshSubject;
    }

    public void setFinshSubject(Integer finshSubject) {
        this.finshSubject = finshSubject;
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
}
