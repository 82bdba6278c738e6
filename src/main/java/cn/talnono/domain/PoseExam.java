/*
 * Holds one reply entry for a course as plain fields with pass-through getters and setters and no
 * derived values. isreadnum defaults to 0 when unset. Without a serialVersionUID, changing fields
 * alters the computed one and breaks reading older serialized forms.
 */
package cn.talnono.domain;

import java.io.Serializable;

public class PoseExam implements Serializable{

	private String courseName;
	private String replytime;
	private String replycontent;
	private String courseIcon;
	private int isreadnum;
	private String courseid;
	
	public String getCourseName() {
		return courseName;
	}
	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}
	public String getReplytime() {
		return replytime;
	}
	public void setReplytime(String replytime) {
		this.replytime = replytime;
	}
	public String getReplycontent() {
		return replycontent;
	}
	public void setReplycontent(String replycontent) {
		this.replycontent = replycontent;
	}
	public String getCourseIcon() {
		return courseIcon;
	}
	public void setCourseIcon(String courseIcon) {
		this.courseIcon = courseIcon;
	}
	public int getIsreadnum() {
		return isreadnum;
	}
	public void setIsreadnum(int isreadnum) {
		this.isreadnum = isreadnum;
	}
	public String getCourseid() {
		return courseid;
	}
	public void setCourseid(String courseid) {
		this.courseid = courseid;
	}

	
}
