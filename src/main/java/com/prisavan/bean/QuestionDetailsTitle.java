/*
 * Holds the opening post of a question thread: title, description, attachment, author, time, state
 * and rating. Only the description getter does more than return a field, passing its text through
 * a UTF-8 round trip.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class QuestionDetailsTitle implements Serializable {
    //发布时间
    private String addtime;
    //状态判断是否已评价
    private String judge;
    //学生提问问题的附件
    private String problem_attachment;
    // 学生发布的问题描述[题目]
    private String problem_description;
    // 学生发布的标题
    private String problem_title;
    //星级
    private int starrank;
    //问题的状态码
    private int state;
    //发布问题的学员id
    private String userid;
    //发布问题的学员昵称
    private String username;

    /**
     * Encodes s to UTF-8 bytes and decodes them again; for well-formed text the result equals the
     * input. It returns null only if the charset lookup fails, which cannot happen for UTF-8
     * because every Java platform must support it. s must not be null.
     */
    private String toUtf8(String s){
        String result = null;
        try {
            result = new String(s.getBytes("UTF-8"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    public String getAddtime() {
        return addtime;
    }
    public String getJudge() {
        return judge;
    }
    public String getProblem_attachment() {
        return problem_attachment;
    }
    public String getProblem_description() {
        // A null description is returned as null without calling toUtf8.
        return problem_description == null ? null : toUtf8(problem_description);
    }
    public String getProblem_title() {
        return problem_title;
    }
    /**
     * starrank and state are ints, so they read 0 until set, while judge, a string, reads null.
     */
    public int getStarrank() {
        return starrank;
    }
    public int getState() {
        return state;
    }
    public String getUserid() {
        return userid;
    }
    public String getUsername() {
        return username;
    }
    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }
    public void setJudge(String judge) {
        this.judge = judge;
    }
    public void setProblem_attachment(String problem_attachment) {
        this.problem_attachment = problem_attachment;
    }
    public void setProblem_description(String problem_description) {
        this.problem_description = problem_description;
    }
    public void setProblem_title(String problem_title) {
        this.problem_title = problem_title;
    }
    public void setStarrank(int starrank) {
        this.starrank = starrank;
    }
    public void setState(int state) {
        this.state = state;
    }
    public void setUserid(String userid) {
        this.userid = userid;
    }
    public void setUsername(String username) {
        this.username = username;
    }
}
