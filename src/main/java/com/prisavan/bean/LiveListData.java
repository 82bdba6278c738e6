/*
 * Carries the same paged response shape as LiveList, minus the cover string, with entries held in
 * a static nested VipListBean. VipListBean parses startTime and endTime like LiveList's entries
 * and classifies a session as upcoming, running or finished. Its countdown text adds a "starting
 * soon" prefix when less than one day remains. Neither class implements Serializable.
 */
package com.prisavan.bean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import app.util.TimeUtil;

public class LiveListData {
	private int errcode;

	private String errmsg;

	private int pageCount;

	private int total;

	/**
	 * Null until setVip_list is called; the getter returns the stored reference itself.
	 */
	private List<VipListBean> vip_list;

	public int getErrcode() {
		return errcode;
	}

	public String getErrmsg() {
		return errmsg;
	}

	public int getPageCount() {
		return pageCount;
	}

	public int getTotal() {
		return total;
	}

	public List<VipListBean> getVip_list() {
		return vip_list;
	}

	public void setErrcode(int errcode) {
		this.errcode = errcode;
	}

	public void setErrmsg(String errmsg) {
		this.errmsg = errmsg;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setVip_list(List<VipListBean> vip_list) {
		this.vip_list = vip_list;
	}

	/**
	 * Static nested, so it can be created with new LiveListData.VipListBean() without any
	 * LiveListData instance and holds no hidden outer reference.
	 */
	public static class VipListBean {

		private String channelNumber;
		private String courseId;
		private String courseName;
		private String endTime;
		private String haveKejian;
		private String isfree_live;
		private String isfree_replay;
		private String liveDate;
		private String liveDuration;
		private String liveWeek;
		private String liveYear;
		private String liveday;
		private String livemodule_title;
		private String livesource;
		private String roomid;
		private String shortCourseName;
		private String startTime;
		private String state;
		private String teacher;
		private String teachericon;
		private String termId;
		private String title;
		private String type;
		private String watchtimelength_live;
		private String watchtimelength_vod;

		public String getChannelNumber() {
			return channelNumber;
		}

		public String getCourseId() {
			return courseId;
		}

		public String getCourseName() {
			return courseName;
		}

		public String getEndTime() {
			return endTime;
		}

		public String getHaveKejian() {
			return haveKejian;
		}

		public String getIsfree_live() {
			return isfree_live;
		}

		public String getIsfree_replay() {
			return isfree_replay;
		}

		public String getLiveDate() {
			return liveDate;
		}

		public String getLiveDuration() {
			return liveDuration;
		}

		public String getLiveWeek() {
			return liveWeek;
		}

		public String getLiveYear() {
			return liveYear;
		}

		public String getLiveday() {
			return liveday;
		}

		public String getLivemodule_title() {
			return livemodule_title;
		}

		public String getLivesource() {
			return livesource;
		}

		public String getRoomid() {
			return roomid;
		}

		public String getShortCourseName() {
			return shortCourseName;
		}

		public String getStartTime() {
			return startTime;
		}
		public Date getStartDate() throws ParseException {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Every ".0" substring is removed before parsing with "yyyy-MM-dd HH:mm:ss" in the
			// default time zone; a null startTime throws NullPointerException, a non-matching one
			// ParseException.
			return simpleDateFormat.parse(getStartTime().replace(".0",""));
		}

		public String getState() {
			return state;
		}

		public String getTeacher() {
			return teacher;
		}

		public String getTeachericon() {
			return teachericon;
		}

		public String getTermId() {
			return termId;
		}

		public String getTitle() {
			return title;
		}

		public String getType() {
			return type;
		}

		public String getWatchtimelength_live() {
			return watchtimelength_live;
		}

		public String getWatchtimelength_vod() {
			return watchtimelength_vod;
		}

		public void setChannelNumber(String channelNumber) {
			this.channelNumber = channelNumber;
		}

		public void setCourseId(String courseId) {
			this.courseId = courseId;
		}

		public void setCourseName(String courseName) {
			this.courseName = courseName;
		}

		public void setEndTime(String endTime) {
			this.endTime = endTime;
		}
		/**
		 * Mirrors getStartDate for endTime, with the same formatter-per-call and exception
		 * behaviour.
		 */
		public Date getEndDate() throws ParseException {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			return simpleDateFormat.parse(getEndTime().replace(".0",""));
		}
		public void setHaveKejian(String haveKejian) {
			this.haveKejian = haveKejian;
		}

		public void setIsfree_live(String isfree_live) {
			this.isfree_live = isfree_live;
		}

		public void setIsfree_replay(String isfree_replay) {
			this.isfree_replay = isfree_replay;
		}

		public void setLiveDate(String liveDate) {
			this.liveDate = liveDate;
		}

		public void setLiveDuration(String liveDuration) {
			this.liveDuration = liveDuration;
		}

		public void setLiveWeek(String liveWeek) {
			this.liveWeek = liveWeek;
		}

		public void setLiveYear(String liveYear) {
			this.liveYear = liveYear;
		}

		public void setLiveday(String liveday) {
			this.liveday = liveday;
		}

		public void setLivemodule_title(String livemodule_title) {
			this.livemodule_title = livemodule_title;
		}

		public void setLivesource(String livesource) {
			this.livesource = livesource;
		}

		public void setRoomid(String roomid) {
			this.roomid = roomid;
		}

		public void setShortCourseName(String shortCourseName) {
			this.shortCourseName = shortCourseName;
		}

		public void setStartTime(String startTime) {
			this.startTime = startTime;
		}

		public void setState(String state) {
			this.state = state;
		}

		public void setTeacher(String teacher) {
			this.teacher = teacher;
		}

		public void setTeachericon(String teachericon) {
			this.teachericon = teachericon;
		}

		public void setTermId(String termId) {
			this.termId = termId;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setType(String type) {
			this.type = type;
		}

		public void setWatchtimelength_live(String watchtimelength_live) {
			this.watchtimelength_live = watchtimelength_live;
		}

		public void setWatchtimelength_vod(String watchtimelength_vod) {
			this.watchtimelength_vod = watchtimelength_vod;
		}

		//返回倒计时时间
		public String getTimerHintDateLately(){
			// Null is returned only when parsing throws, because the catch below is empty.
			String result = null;
			long now = System.currentTimeMillis();
			long start = 0;
			long end = 0;
			long countDown = 0;
			try {
				// Both dates are parsed first, so a bad endTime makes the whole result null even
				// before the session starts.
				start = getStartDate().getTime();
				end = getEndDate().getTime();
				if(start>=now){
					countDown = start-now;
					// 1000*3600*24 is 86,400,000 ms, one day, and fits in an int. A 2-hour gap
					// (7,200,000) gets the prefix; a 2-day gap (172,800,000) or exactly 86,400,000
					// does not.
					if (countDown<1000*3600*24){
						result = "即将开始"+TimeUtil.formatCountdown(countDown);
					}else {
						result = TimeUtil.formatCountdown(countDown);
					}
				}else if(end>=now){
					// Start already passed but end not yet: the session is running, reported as
					// "1".
					result = "1";

				}else if(now>end){
					// end < now is certain once the branches above fail, so this always sets "0"
					// when reached.
					result = "0";
				}
			} catch (Exception e) {
			}
			return result;
		}
	}
}
