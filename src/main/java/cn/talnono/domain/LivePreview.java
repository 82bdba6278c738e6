/*
 * Holds one live-session preview whose startTime and endTime are full timestamps, parses them into
 * Dates and reports a countdown, "1" while running or "0" once over. getTeacher returns a trimmed
 * display form of the stored name rather than the raw value. With no serialVersionUID, the JVM
 * derives one from the class shape, so changing fields breaks reading earlier serialized
 * instances.
 */
package cn.talnono.domain;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.util.TimeUtils;

public class LivePreview implements Serializable {
	private String title;
	private String liveday;
	private String teacher;
	private String teachericon;
	private String channelNumber;
	private String roomid;
	private String courseName;
	private String startTime;
	private String endTime;
	private String livemodule_title;
	private int courseId;
	private int type;
	private String termId;
	private int isfree_live;
	private int isfree_replay;
	
	public String getChannelNumber() {
		return channelNumber;
	}

	public void setChannelNumber(String channelNumber) {
		this.channelNumber = channelNumber;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLiveday() {
		return liveday;
	}

	public void setLiveday(String liveday) {
		this.liveday = liveday;
	}

	public String getTeachericon() {
		return teachericon;
	}

	public void setTeachericon(String teachericon) {
		this.teachericon = teachericon;
	}

	public String getTermId() {
		return termId;
	}

	public void setTermId(String termId) {
		this.termId = termId;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public String getTeacher() {
		// replace removes every occurrence of "老师" anywhere in the name, not just at the end;
		// teacher must be non-null, as replace is called on it directly.
		return teacher.replace("老师", "");
	}

	public void setTeacher(String teacher) {
		this.teacher = teacher;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public int getCourseId() {
		return courseId;
	}

	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}

	public String getLivemodule_title() {
		return livemodule_title;
	}

	public void setLivemodule_title(String livemodule_title) {
		this.livemodule_title = livemodule_title;
	}
	
	public Date getStartDate() throws ParseException {
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Drops every ".0" so a value ending in "19:30:00.0" matches the pattern; a timestamp
		// already without the fraction passes unchanged.
		return sf.parse(getStartTime().replace(".0", ""));
	}
	
	public Date getEndDate() throws ParseException {
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The same stripping applies to endTime, and both formatters parse in the device's default
		// time zone.
		return sf.parse(getEndTime().replace(".0", ""));
	}
	
	public String getTimerHintDateToday() {
		String timeStr = null;
		// Both timer methods here call formatCountdown, so they return identical results; any
		// exception, including one from a null startTime, is swallowed and gives null.
		long now = System.currentTimeMillis();
		try {
			long startTime = getStartDate().getTime();
			long endTime = getEndDate().getTime();
			if (startTime >= now) {// 1.在开始之前(计时)
				// Milliseconds until start; a start equal to now still takes this branch with a
				// value of 0.
				long time = startTime - now;
				timeStr = TimeUtils.formatCountdown(time);
			} else if (endTime >= now) {// 3.在开始之后(直播中)
				timeStr = "1";
			} else if (now > endTime) {// 2.在结束之后(已结束)
				timeStr = "0";
			}
		} catch (Exception e) {
		}
		return timeStr;
	}
	
	public String getTimerHintDateLately() {
		String timeStr = null;
		long now = System.currentTimeMillis();
		try {
			long startTime = getStartDate().getTime();
			long endTime = getEndDate().getTime();
			if (startTime >= now) {// 1.在开始之前(计时)
				long time = startTime - now;
				timeStr = TimeUtils.formatCountdown(time);
			} else if (endTime >= now) {// 3.在开始之后(直播中)
				timeStr = "1";
			} else if (now > endTime) {// 2.在结束之后(已结束)
				timeStr = "0";
			}
		} catch (Exception e) {
		}
		return timeStr;
	}

	public int getIsfree_live() {
		return isfree_live;
	}

	public void setIsfree_live(int isfree_live) {
		this.isfree_live = isfree_live;
	}

	public int getIsfree_replay() {
		return isfree_replay;
	}

	public void setIsfree_replay(int isfree_replay) {
		this.isfree_replay = isfree_replay;
	}

	public String getRoomid() {
		return roomid;
	}

	public void setRoomid(String roomid) {
		this.roomid = roomid;
	}

	
}
