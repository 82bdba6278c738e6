/*
 * Describes one scheduled session by a date plus hour-and-minute start and end times, turns them
 * into Dates and orders sessions by start. getStartDate and getEndDate feed the timer hint, while
 * compareTo relies on getWatchTime, which catches its parse error and falls back to the current
 * time. Sorting a list of Preview by natural order therefore puts them in ascending start order.
 */
package cn.talnono.domain;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.util.TimeUtils;

public class Preview implements Serializable,Comparable<Preview>{

	private String date;
	private String starttime;
	private String endtime;
	private String title;
	/**
	 * state is a String and no method here reads it; the timer hint is computed from the times,
	 * not from this field.
	 */
	private String state;
	private String chatroomtitle;
	private String chatroomid;
	private String channelnumber;
	private String truename;
	private String icon;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getChatroomtitle() {
		return chatroomtitle;
	}

	public void setChatroomtitle(String chatroomtitle) {
		this.chatroomtitle = chatroomtitle;
	}

	public String getChatroomid() {
		return chatroomid;
	}

	public void setChatroomid(String chatroomid) {
		this.chatroomid = chatroomid;
	}

	public String getChannelnumber() {
		return channelnumber;
	}

	public void setChannelnumber(String channelnumber) {
		this.channelnumber = channelnumber;
	}

	public String getTruename() {
		return truename;
	}

	public void setTruename(String truename) {
		this.truename = truename;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
	/**
	 *
	 * @return 开始之前返回倒计时, 直播中返回"1", 已结束返回"0", 时间无法解析时返回null
     */
	public String getTimerHintDateLately() {
		String timeStr = null;
		long now = System.currentTimeMillis();
		try {
			long startTime = getStartDate().getTime();
			long endTime = getEndDate().getTime();
			// A start equal to now still counts as upcoming, giving a countdown of 0 ms rather
			// than "1".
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

	public Date getStartDate() throws ParseException {
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Seconds are appended because starttime holds only hours and minutes; a new formatter per
		// call avoids sharing a SimpleDateFormat across threads.
		return sf.parse(getDate() + " " + getStarttime() + ":00");
	}

	public Date getEndDate() throws ParseException {
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// End shares the start's date, so an endtime earlier than starttime yields an end before
		// the start.
		return sf.parse(getDate() + " " + getEndtime() + ":00");
	}

	@Override
	public int compareTo(@NonNull Preview another) {
		// Sorts ascending by start time; e.g. a 09:00 and a 14:00 session on the same date compare
		// as negative, placing 09:00 first. An unparseable entry compares as the current instant
		// when compareTo runs, so its position can change between sorts.
		if(another.getWatchTime() == null) return 1;
		Date date = another.getWatchTime();
		if(getWatchTime() == null) {
			return -1;
		} else {
			return getWatchTime().compareTo(date);
		}
	}

	/**
	 * Appends ":00" because starttime carries only hours and minutes. If parsing fails, the fallback
	 * is the current time, so such entries sort as if starting now.
	 */
	public Date getWatchTime() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d = null;
		try {
			d = f.parse(getDate() + " " + getStarttime() + ":00");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if(d == null) {
			d = new Date();
		}
		return d;
	}
}
