/*
 * Serializable holder for one complaint's time and content strings, each stored and returned
 * unchanged by plain getters and setters.
 */
package cn.talnono.domain;

import java.io.Serializable;

/**
 * 问题反馈实体
 */
public class QuestionComplain implements Serializable{

	
	private String complainttime;
	private String content;
	public String getComplainttime() {
		return complainttime;
	}
	public void setComplainttime(String complainttime) {
		this.complainttime = complainttime;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	
	
}
