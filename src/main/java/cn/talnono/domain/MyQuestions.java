/*
 * Holds one question record as plain strings and an int state, with getters and setters that store
 * and return values unchanged. No method derives or checks anything, so any rules on these values
 * live in calling code. Implementing Serializable without a serialVersionUID lets the JVM compute
 * one from the class shape, so adding or removing a field breaks reading previously serialized
 * instances.
 */
package cn.talnono.domain;

import java.io.Serializable;

public class MyQuestions implements Serializable{

	private String categoryid;
	private String addtime;
	private String problem_description;
	private String replytime;
	private String orderid;
	private String workername;
	/**
	 * courseid is kept as a String here, while PurchaseCourseDetails and LivePreview hold course
	 * ids as int, so comparisons across these types need a conversion.
	 */
	private String courseid;
	private String courseName;
	private String userid;
	/**
	 * state defaults to 0 when never set; this class gives its values no meaning.
	 */
	private int state;
	private String masterid;
	private String masterName;
	private String problem_title;
	
	
	public String getProblem_title() {
		return problem_title;
	}

	public void setProblem_title(String problem_title) {
		this.problem_title = problem_title;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getMasterid() {
		return masterid;
	}

	public void setMasterid(String masterid) {
		this.masterid = masterid;
	}

	public String getMasterName() {
		return masterName;
	}

	public void setMasterName(String masterName) {
		this.masterName = masterName;
	}

	public String getCategoryid() {
		return categoryid;
	}

	public void setCategoryid(String categoryid) {
		this.categoryid = categoryid;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getProblem_description() {
		return problem_description;
	}

	public void setProblem_description(String problem_description) {
		this.problem_description = problem_description;
	}

	public String getReplytime() {
		return replytime;
	}

	public void setReplytime(String replytime) {
		this.replytime = replytime;
	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getWorkername() {
		return workername;
	}

	public void setWorkername(String workername) {
		this.workername = workername;
	}

	public String getCourseid() {
		return courseid;
	}

	public void setCourseid(String courseid) {
		this.courseid = courseid;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}
}
