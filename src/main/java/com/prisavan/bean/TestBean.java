/*
 * Plain serializable record for one test entry: every field is a string read and written through a
 * getter and setter pair, with no checks and no logic linking the fields.
 */
package com.prisavan.bean;

import java.io.Serializable;

/**
 * 试卷实体
 */
public class TestBean implements Serializable {

	private String id;
	private String title; // 标题
	private String type; // 类型
	private String level; // 等级
	private String times;
	private String unitid;
	private String questionNum; // 试题数量
	private String paperid;
	private String addTime;

	/**
	 * State starts as an empty string rather than null, so getState returns "" on an entry whose
	 * state was never set.
	 */
	private String state = ""; // 考试状态

	public String getAddTime() {
		return addTime;
	}

	public String getId() {
		return id;
	}

	public String getLevel() {
		return level;
	}

	public String getPaperid() {
		return paperid;
	}

	public String getQuestionNum() {
		return questionNum;
	}

	public String getState() {

		return state;
	}

	public String getTimes() {
		return times;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public String getUnitid() {
		return unitid;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public void setPaperid(String paperid) {
		this.paperid = paperid;
	}

	public void setQuestionNum(String questionNum) {
		this.questionNum = questionNum;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setTimes(String times) {
		this.times = times;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUnitid(String unitid) {
		this.unitid = unitid;
	}

}
