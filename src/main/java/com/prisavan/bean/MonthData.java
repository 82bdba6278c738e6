/*
 * Holds a status code, a message and a list of per-paper entries; ListBean.getAccuracy rewrites
 * the stored score text before returning it instead of simply returning the accuracy field.
 */
package com.prisavan.bean;

import java.util.List;

public class MonthData {

	private int errcode;
	private String errmsg;
	private List<ListBean> list;

	public int getErrcode() {
		return errcode;
	}

	public void setErrcode(int errcode) {
		this.errcode = errcode;
	}

	public String getErrmsg() {
		return errmsg;
	}

	public void setErrmsg(String errmsg) {
		this.errmsg = errmsg;
	}

	public List<ListBean> getList() {
		return list;
	}

	public void setList(List<ListBean> list) {
		this.list = list;
	}

	public static class ListBean {
		/**
		 * Returned by getAccuracy only when myscore is null or empty; otherwise the score takes
		 * its place.
		 */
		private String accuracy;
		private String cover;
		private String endtime;
		private String myscore;
		private String paperid;
		private String starttime;
		/**
		 * No link between state and statename is enforced; both are stored exactly as set.
		 */
		private int state;
		private String statename;
		private String title;

		/** Returns the score with a decimal part of zeros (".0", ".00") or a trailing "." stripped, otherwise the accuracy. */
		public String getAccuracy() {

			// A null or empty score falls back to the accuracy field; a whitespace-only score is
			// not empty and goes down the score path.
			if (myscore != null && !myscore.isEmpty())  {
				if (myscore.contains(".")) {
					// Only the first dot counts. For "85.00" the text after it is "00", which
					// matches 0+ as a whole, so "85" is returned; "85.50" and "1.0.0" fail the
					// match and are returned unchanged.
					if (myscore.length() != myscore.indexOf(".") + 1) {
						if (myscore.substring(myscore.indexOf(".") + 1).matches("0+")) {
							return myscore.substring(0, myscore.indexOf("."));
						}
					} else {
						// The dot is the last character, as in "85.", so the text before it, "85",
						// is returned.
						return myscore.substring(0, myscore.indexOf("."));
					}
				}

				// Reached for a score with no dot, or with anything other than zeros after the
				// first dot; the score is returned unchanged.
				return getMyscore();
			} else {
				return accuracy;
			}

		}

		public void setAccuracy(String accuracy) {
			this.accuracy = accuracy;
		}

		public String getCover() {
			return cover;
		}

		public void setCover(String cover) {
			this.cover = cover;
		}

		public String getEndtime() {
			return endtime;
		}

		public void setEndtime(String endtime) {
			this.endtime = endtime;
		}

		public String getMyscore() {
			return myscore;
		}

		public void setMyscore(String myscore) {

			this.myscore = myscore;
		}

		public String getPaperid() {
			return paperid;
		}

		public void setPaperid(String paperid) {
			this.paperid = paperid;
		}

		public String getStarttime() {
			return starttime;
		}

		public void setStarttime(String starttime) {
			this.starttime = starttime;
		}

		public int getState() {
			return state;
		}

		public void setState(int state) {
			this.state = state;
		}

		public String getStatename() {
			return statename;
		}

		public void setStatename(String statename) {
			this.statename = statename;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}
	}
}
