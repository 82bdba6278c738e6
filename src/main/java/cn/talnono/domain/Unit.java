package cn.talnono.domain;

import java.io.Serializable;

/***
 * 单元列表对象
 *
 */
public class Unit implements  Serializable{
	
	private static final long serialVersionUID = 8449507379531782409L;
	private String time;				//课程视频文件时长
	private String watchState;		//课程视频观看情况
	/**
	 * Set only in the unit test list; other screens leave it false.
	 */
	private boolean isSelected;  // unitTest 单元列表
	private String isfree;  // Course_unit 是否是免费
	private String videoCode ;// 课时Code
	private String unittime;  //模测试卷时间
	private String score;  //最后分数
	private String questionnumber;  //试题题目数
	private String vid;
	private Integer unitid;
	private String unitIdStr;
	private int accuracy;
	private String title;
	private String content;  //课时简介
	/**
	 * -1 means the count has not been set yet, distinguishing it from a real count of 0.
	 */
	private int quecount=-1; //题目数量

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getQuestionnumber() {
		return questionnumber;
	}

	public void setQuestionnumber(String questionnumber) {
		this.questionnumber = questionnumber;
	}

	public String getVid() {
		return vid;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}

	/**
	 * @return the accuracy
	 */
	public int getAccuracy() {
		return accuracy;
	}
	/**
	 * @param accuracycode
	 *            the accuracy to set
	 */
	public void setAccuracy(int accuracycode) {
		this.accuracy = accuracycode;
	}

	/**
	 * @return the unitid
	 */
	public Integer getUnitid() {
		return unitid;
	}

	/**
	 * @param unitid
	 *            the unitid to set
	 */
	public void setUnitid(Integer unitid) {
		this.unitid = unitid;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the quecount
	 */
	public int getQuecount() {
		return quecount;
	}
	/**
	 * @param quecount
	 *            the quecount to set
	 */
	public void setQuecount(int quecount) {
		this.quecount = quecount;
	}

	/**
	 * @return the unitIdStr
	 */
	public String getUnitIdStr() {
		return unitIdStr;
	}

	/**
	 * @param unitIdStr
	 *            the unitIdStr to set
	 */
	public void setUnitIdStr(String unitIdStr) {
		this.unitIdStr = unitIdStr;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getWatchState() {
		return watchState;
	}
	public void setWatchState(String watchState) {
		this.watchState = watchState;
	}

	public String getIsfree() {
		return isfree;
	}

	public void setIsfree(String isfree) {
		this.isfree = isfree;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	/**
	 * @return the videoCode
	 */
	public String getVideoCode() {
		return videoCode;
	}

	/**
	 * @return the unittime
	 */
	public String getUnittime() {
		return unittime;
	}

	/**
	 * @param unittime
	 *            the unittime to set
	 */
	public void setUnittime(String unittime) {
		this.unittime = unittime;
	}
	/**
	 * @param videoCode
	 *            the videoCode to set
	 */
	public void setVideoCode(String videoCode) {
		this.videoCode = videoCode;
	}
}
