/*
 * Holds a course listing: course name, cover, term title, teacher, a list of dates, a list of
 * sessions, an error code and message, and paging counts. The outer class and its three nested
 * static classes are plain mutable beans. They are filled through setters and read through
 * getters, with no validation or copying. The only logic is in VipListBean. There, the start and
 * end time strings are parsed into Date values and compared with the system clock to give one
 * session a status hint.
 */
package com.prisavan.bean;

import app.util.TimeUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Setters store the references they receive, so a list passed in stays shared with the caller and
 * later changes to it show through the getters.
 */
public class NewLiveCourseData {
	private String courseName;
	private String cover;
	/**
	 * Each entry carries one date string, and no format is checked for it here.
	 */
	private List<DateListBean> dateList;
	/**
	 * errcode and errmsg are stored as received, and nothing in this class reads them.
	 */
	private int errcode;
	private String errmsg;
	/**
	 * pageCount and total are independent ints; neither is derived from or checked against the
	 * size of vip_list.
	 */
	private int pageCount;
	private TeacherBean teacher;
	private String termTitle;
	private int total;
	/**
	 * Session entries; each one computes its own timing status through getTimerHintDateLately.
	 */
	private List<VipListBean> vip_list;

	public String getCourseName() {
		return courseName;
	}

	public String getCover() {
		return cover;
	}

	public List<DateListBean> getDateList() {
		return dateList;
	}

	public int getErrcode() {
		return errcode;
	}

	public String getErrmsg() {
		return errmsg;
	}

	public int getPageCount() {
		return pageCount;
	}

	public TeacherBean getTeacher() {
		return teacher;
	}

	public String getTermTitle() {
		return termTitle;
	}

	public int getTotal() {
		return total;
	}

	public List<VipListBean> getVip_list() {
		return vip_list;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public void setDateList(List<DateListBean> dateList) {
		this.dateList = dateList;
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

	public void setTeacher(TeacherBean teacher) {
		this.teacher = teacher;
	}

	public void setTermTitle(String termTitle) {
		this.termTitle = termTitle;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setVip_list(List<VipListBean> vip_list) {
		this.vip_list = vip_list;
	}


	/**
	 * Wraps a single date string without parsing it.
	 */
	public static class DateListBean {
		private String date;

		public String getDate() {
			return date;
		}

		public void setDate(String date) {
			this.date = date;
		}
	}


	/**
	 * Course-level teacher details as three strings, kept apart from the per-session teacher
	 * strings in VipListBean.
	 */
	public static class TeacherBean {
		private String icon;
		private String jieshao;
		private String truename;

		public String getIcon() {
			return icon;
		}

		public String getJieshao() {
			return jieshao;
		}

		public String getTruename() {
			return truename;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}

		public void setJieshao(String jieshao) {
			this.jieshao = jieshao;
		}

		public void setTruename(String truename) {
			this.truename = truename;
		}
	}


	/**
	 * One session row, with most values held as strings exactly as set. The int fields read 0
	 * until set and the String fields read null. startTime and endTime feed the date and status
	 * methods below.
	 */
	public static class VipListBean {
		private String categoryId;
		private String categoryName;
		private String channelNumber;
		private String courseId;
		private String courseName;
		private String endTime;
		private String haveKejian;
		private String isBook;
		private int isEvaluation;
		private int isLastStudy;
		private int isPublic;
		private int isShowUnWactch;
		private String isSubscribe;
		private String isfree_live;
		private String isfree_replay;
		private String kejiancover;
		private String liveDate;
		private String liveDuration;
		private String liveWeek;
		private String liveYear;
		private String liveday;
		private String livemoduleId;
		private String livemodule_title;
		private String livesource;
		private int practiseState;
		private String roomid;
		private String shortCourseName;
		/**
		 * Must begin with the pattern yyyy-MM-dd HH:mm:ss, optionally followed by .0, for
		 * getStartDate to parse it.
		 */
		private String startTime;
		private String state;
		private String studyTime;
		private String taskId;
		private String teacher;
		private String teacherdetail;
		private String teachericon;
		private String termId;
		private String title;
		private String totalScore;
		private String type;
		private String watchtimelength_live;
		private String watchtimelength_vod;

		/**
		 * Parses endTime with the pattern yyyy-MM-dd HH:mm:ss in the default time zone, after
		 * deleting every ".0" in the string, so a value ending in 20:00:00.0 is read as 20:00:00.
		 * A null endTime raises NullPointerException, and text that cannot be parsed from its
		 * start raises ParseException; both reach the caller. A new formatter is built on each
		 * call, so no formatter state is shared between calls.
		 */
		public Date getEndDate() throws ParseException {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			return formatter.parse(getEndTime().replace(".0", ""));
		}

		/**
		 * Same parsing as getEndDate, applied to startTime, with the same exceptions on null or
		 * unparseable text.
		 */
		public Date getStartDate() throws ParseException {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			return formatter.parse(getStartTime().replace(".0", ""));
		}

		/**
		 * Returns a status hint from the system clock. It gives TimeUtil.formatRemain of the
		 * milliseconds left before the start, "1" while the session runs, "0" once it has ended,
		 * or null when either time cannot be read. Example: a start 90000 ms after now gives
		 * formatRemain(90000), while a current time between start and end gives "1".
		 */
		public String getTimerHintDateLately() {
			// 获取当前系统时间
			long currentTime = System.currentTimeMillis();
			// Stays null unless one of the branches below assigns it.
			String status = null;

			// Any exception from parsing, including a missing start or end time, is caught here
			// and leaves status null, so callers must handle a null hint.
			try {
				long start = getStartDate().getTime();// 开始时间

				long end = getEndDate().getTime();// 结束时间

				// A start exactly equal to the current time still counts as not started and yields
				// formatRemain(0).
				if (start >= currentTime) {// 是否开始
					status = TimeUtil.formatRemain(start - currentTime);
				} else if (end >= currentTime) {// 是否结束
					status = "1";//正在直播
				} else if (currentTime > end) {
					status = "0";//已经结束
				}
			} catch (Exception e) {
			}

			return status;
		}


		public String getCategoryId() {
			return categoryId;
		}

		public String getCategoryName() {
			return categoryName;
		}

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

		public String getIsBook() {
			return isBook;
		}

		public int getIsEvaluation() {
			return isEvaluation;
		}

		public int getIsLastStudy() {
			return isLastStudy;
		}

		public int getIsPublic() {
			return isPublic;
		}

		public int getIsShowUnWactch() {
			return isShowUnWactch;
		}

		public String getIsSubscribe() {
			return isSubscribe;
		}

		public String getIsfree_live() {
			return isfree_live;
		}

		public String getIsfree_replay() {
			return isfree_replay;
		}

		public String getKejiancover() {
			return kejiancover;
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

		public String getLivemoduleId() {
			return livemoduleId;
		}

		public String getLivemodule_title() {
			return livemodule_title;
		}

		public String getLivesource() {
			return livesource;
		}

		public int getPractiseState() {
			return practiseState;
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

		public String getState() {
			return state;
		}

		public String getStudyTime() {
			return studyTime;
		}

		public String getTaskId() {
			return taskId;
		}

		public String getTeacher() {
			return teacher;
		}

		public String getTeacherdetail() {
			return teacherdetail;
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

		public String getTotalScore() {
			return totalScore;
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

		public void setCategoryId(String categoryId) {
			this.categoryId = categoryId;
		}

		public void setCategoryName(String categoryName) {
			this.categoryName = categoryName;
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

		public void setHaveKejian(String haveKejian) {
			this.haveKejian = haveKejian;
		}

		public void setIsBook(String isBook) {
			this.isBook = isBook;
		}

		public void setIsEvaluation(int isEvaluation) {
			this.isEvaluation = isEvaluation;
		}

		public void setIsLastStudy(int isLastStudy) {
			this.isLastStudy = isLastStudy;
		}

		public void setIsPublic(int isPublic) {
			this.isPublic = isPublic;
		}

		public void setIsShowUnWactch(int isShowUnWactch) {
			this.isShowUnWactch = isShowUnWactch;
		}

		public void setIsSubscribe(String isSubscribe) {
			this.isSubscribe = isSubscribe;
		}

		public void setIsfree_live(String isfree_live) {
			this.isfree_live = isfree_live;
		}

		public void setIsfree_replay(String isfree_replay) {
			this.isfree_replay = isfree_replay;
		}

		public void setKejiancover(String kejiancover) {
			this.kejiancover = kejiancover;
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

		public void setLivemoduleId(String livemoduleId) {
			this.livemoduleId = livemoduleId;
		}

		public void setLivemodule_title(String livemodule_title) {
			this.livemodule_title = livemodule_title;
		}

		public void setLivesource(String livesource) {
			this.livesource = livesource;
		}

		public void setPractiseState(int practiseState) {
			this.practiseState = practiseState;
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

		public void setStudyTime(String studyTime) {
			this.studyTime = studyTime;
		}

		public void setTaskId(String taskId) {
			this.taskId = taskId;
		}

		public void setTeacher(String teacher) {
			this.teacher = teacher;
		}

		public void setTeacherdetail(String teacherdetail) {
			this.teacherdetail = teacherdetail;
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

		public void setTotalScore(String totalScore) {
			this.totalScore = totalScore;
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
	}
}
