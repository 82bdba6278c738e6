/*
 * Holds one page of list results as a Serializable object: error code, message, page count and
 * record count, all kept as strings. It also holds a list of Details entries, each with add time,
 * channel number, cover URL, duration, module, title and token strings. Details is an inner class,
 * so its instances belong to an enclosing LiveOrVodListData.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LiveOrVodListData implements Serializable {

	private String errcode;
	private String errmsg;
	/**
	 * Counts are strings, so a caller must parse them before arithmetic; Integer.parseInt on a
	 * non-numeric value throws NumberFormatException.
	 */
	private String pagecount;
	private String recordcount;
	private List<Details> list;

	/**
	 * Starting with an empty ArrayList means getList on a fresh object returns an empty list
	 * rather than null, until setList replaces it.
	 */
	public LiveOrVodListData() {
		list = new ArrayList<Details>();
	}

	public String getErrcode() {
		return errcode;
	}

	public void setErrcode(String errcode) {
		this.errcode = errcode;
	}

	public String getErrmsg() {
		return errmsg;
	}

	public void setErrmsg(String errmsg) {
		this.errmsg = errmsg;
	}

	public List<Details> getList() {
		return list;
	}

	public void setList(List<Details> list) {
		this.list = list;
	}

	public String getPagecount() {
		return pagecount;
	}

	public void setPagecount(String pagecount) {
		this.pagecount = pagecount;
	}

	public String getRecordcount() {
		return recordcount;
	}

	public void setRecordcount(String recordcount) {
		this.recordcount = recordcount;
	}

	/**
	 * Created only through an existing LiveOrVodListData and holds a hidden reference to it, which
	 * is written out when a Details is serialized.
	 */
	public class Details implements Serializable {
		private String addtime;
		private String channelnumber;
		private String coverurl;
		private String duration;
		private String module;
		private String title;
		private String token;

		public String getAddtime() {
			return addtime;
		}

		public void setAddtime(String addtime) {
			this.addtime = addtime;
		}

		public String getChannelnumber() {
			return channelnumber;
		}

		public void setChannelnumber(String channelnumber) {
			this.channelnumber = channelnumber;
		}

		public String getCoverurl() {
			return coverurl;
		}

		public void setCoverurl(String coverurl) {
			this.coverurl = coverurl;
		}

		public String getDuration() {
			return duration;
		}

		public void setDuration(String duration) {
			this.duration = duration;
		}

		public String getModule() {
			return module;
		}

		public void setModule(String module) {
			this.module = module;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getToken() {
			return token;
		}

		public void setToken(String token) {
			this.token = token;
		}

	}
}
