/*
 * Serializable list-item bean for the video learning center, holding a title, cover, module, term
 * id and video count. All fields are Strings, stored and returned unchanged with no validation, so
 * any numeric use of videocount needs parsing by the caller.
 */
package com.prisavan.bean;

import java.io.Serializable;

/**
 * 	视频学习中心列表实体类
 */
public class VideoLearningListBean implements Serializable{
	private String title;
	private String cover;
	private String module;
	private String termid;
	private String videocount;// 视频量的个数，可能是集数

	public String getCover() {
		return cover;
	}

	public String getModule() {
		return module;
	}

	public String getTermid() {
		return termid;
	}

	public String getTitle() {
		return title;
	}

	public String getVideocount() {
		return videocount;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public void setTermid(String termid) {
		this.termid = termid;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setVideocount(String videocount) {
		this.videocount = videocount;
	}
}
