/*
 * Holds one live-course item as a Serializable object: course and live ids, titles, date, teacher
 * name and icon, and price as strings, plus int purchase and free flags and a sales count. Nothing
 * here parses or checks values; the ints read 0 and the strings null until set.
 */
package com.prisavan.bean;

import java.io.Serializable;

public class LiveModule implements Serializable {
	private String courseId;
	private String courseName;
	private String date;
	/**
	 * Kept as an int, not a boolean; which numbers mean bought is decided by whoever sets it.
	 */
	private int isBuy;//是否购买
	private int isfree;
	private String liveid;//直播ID
	private String livestate;//直播状态code
	private String memberSysId;
	/**
	 * Stored as text, so no numeric conversion or rounding happens in this class.
	 */
	private String price;//单价
	/**
	 * Defaults to 0 when the setter is never called.
	 */
	private int salesVolume;
	private String shorttitle;
	private String teacher;
	private String teachericon;
	private String title;
	public String getCourseId() {
		return courseId;
	}
	public String getCourseName() {
		return courseName;
	}
	public String getDate() {
		return date;
	}
	public int getIsBuy() {
		return isBuy;
	}
	public int getIsfree() {
		return isfree;
	}
	public String getLiveid() {
		return liveid;
	}
	public String getLivestate() {
		return livestate;
	}
	public String getMemberSysId() {
		return memberSysId;
	}
	public String getPrice() {
		return price;
	}
	public int getSalesVolume() {
		return salesVolume;
	}
	public String getShorttitle() {
		return shorttitle;
	}
	public String getTeacher() {
		return teacher;
	}
	public String getTeachericon() {
		return teachericon;
	}
	public String getTitle() {
		return title;
	}
	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}
	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public void setIsBuy(int isBuy) {
		this.isBuy = isBuy;
	}
	public void setIsfree(int isfree) {
		this.isfree = isfree;
	}
	public void setLiveid(String liveid) {
		this.liveid = liveid;
	}
	public void setLivestate(String livestate) {
		this.livestate = livestate;
	}
	public void setMemberSysId(String memberSysId) {
		this.memberSysId = memberSysId;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public void setSalesVolume(int salesVolume) {
		this.salesVolume = salesVolume;
	}
	public void setShorttitle(String shorttitle) {
		this.shorttitle = shorttitle;
	}
	public void setTeacher(String teacher) {
		this.teacher = teacher;
	}
	public void setTeachericon(String teachericon) {
		this.teachericon = teachericon;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	


}
