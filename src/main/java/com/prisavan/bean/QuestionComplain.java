/*
 * Holds a rating left on an answer: its time, reply text, a judged flag and a star rank kept as a
 * string, with null-tolerant getters and an evaluated check built on them.
 */
package com.prisavan.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class QuestionComplain implements Serializable{

	//评论时间
	private String complainttime;
	// 回复内容
	private String content;
	//状态判断是否已评价
	private String judge;
	//星级
	private String starrank;
	
	public String getComplainttime() {
		if(complainttime==null) complainttime="";
		return complainttime;
	}
	public String getContent() {
		if(content==null) content="";
		return content;
	}
	/**
	 * Returns 0, after printing the stack trace, when starrank is null or not an integer, because
	 * Integer.valueOf throws and the catch keeps the default.
	 */
	public int getStarrank() {
		int star=0;
		try {
			star=Integer.valueOf(starrank);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return star;
	}
	public String getJudge() {
		return judge;
	}
	/**
	 * starrank是否为空
	 */
	public boolean isEmptyStarRank(){
		return TextUtils.isEmpty(starrank);
	}

	/**
	 * 是否已评价，starrank>0才算评价过
	 */
	public boolean isEvaluated(){
		// Needs both a non-empty judge and a parsed rank of at least 1, so a rank of "0" or
		// unparsable text counts as not evaluated.
		if( !TextUtils.isEmpty(judge) && getStarrank() > 0 ){
			return true;
		}else{
			return  false;
		}
	}

	public void setComplainttime(String complainttime) {
		this.complainttime = complainttime;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setJudge(String judge) {
		this.judge = judge;
	}
	public void setStarrank(String starrank) {
		this.starrank = starrank;
	}
	
}
