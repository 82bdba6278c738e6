/*
 * Holds one live course read from JSON by parseJson and derives a playback address and a timing
 * status from it. getStartDate and getEndDate join the shared date with starttime or endtime, and
 * both timer-hint methods compare those against one clock reading to give a countdown, "1" or "0".
 */
package cn.talnono.domain;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.util.TimeUtils;

public class LiveCourse implements Serializable{
	/**
	 * A fixed serialization id keeps earlier serialized instances readable after fields change, as
	 * long as this value stays the same.
	 */
	private static final long serialVersionUID = -8540544931008641682L;

	private String aly_domain;
	private String aly_appname;
	private String aly_streamname;
	//聊天室id
	private String chatroomid;
	private String chatroomtitle;
	
	private String title;
	private String remark;
	private String starttime;
	private String endtime;
	private String date;
	private String channelnumber;
	private int isfree_live;
	private int isfree_replay;
	private String livestream_flv;
	private String videocover;
	private String kejian;

	public String getKejian() {
		return kejian;
	}

	public void setKejian(String kejian) {
		this.kejian = kejian;
	}

	/**
	 * Gson matches JSON keys to field names exactly, so keys such as aly_domain must be spelled as
	 * the fields are; missing keys leave null or 0, null input returns null and malformed JSON
	 * throws JsonSyntaxException.
	 */
	public static LiveCourse parseJson(String str){
		Gson gson=new Gson();
		return gson.fromJson(str, LiveCourse.class);
	}

	public String getAly_domain() {
		return aly_domain;
	}

	public void setAly_domain(String aly_domain) {
		this.aly_domain = aly_domain;
	}

	public String getAly_appname() {
		return aly_appname;
	}

	public void setAly_appname(String aly_appname) {
		this.aly_appname = aly_appname;
	}

	public String getAly_streamname() {
		return aly_streamname;
	}

	public void setAly_streamname(String aly_streamname) {
		this.aly_streamname = aly_streamname;
	}

	public String getChatroomid() {
		return chatroomid;
	}

	public void setChatroomid(String chatroomid) {
		this.chatroomid = chatroomid;
	}

	public String getChatroomtitle() {
		return chatroomtitle;
	}

	public void setChatroomtitle(String chatroomtitle) {
		this.chatroomtitle = chatroomtitle;
	}
	
	/**
	 * A non-empty livestream_flv wins; otherwise domain "d", app "a" and stream "s" give
	 * "d/a/s_lud.flv", and a null part appears as the text "null".
	 */
	public String getLiveAddress() {
		if(!TextUtils.isEmpty(livestream_flv)) {
			return livestream_flv;
		}
		
		return aly_domain + "/" + aly_appname + "/" + aly_streamname + "_lud.flv";
	}
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getChannelnumber() {
		return channelnumber;
	}

	public void setChannelnumber(String channelnumber) {
		this.channelnumber = channelnumber;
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

	public String getLivestream_flv() {
		return livestream_flv;
	}

	public void setLivestream_flv(String livestream_flv) {
		this.livestream_flv = livestream_flv;
	}

	public String getVideocover() {
		return videocover;
	}

	public void setVideocover(String videocover) {
		this.videocover = videocover;
	}
	
	public Date getStartDate() throws ParseException {
		// A fresh formatter per call avoids sharing a SimpleDateFormat across threads; ":00" is
		// appended because starttime holds only hours and minutes, e.g. "19:30" becomes
		// "19:30:00", parsed in the default time zone.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sf.parse(date + " " + starttime + ":00");
	}
	
	public Date getEndDate() throws ParseException {
		// End shares the start's date, so an endtime earlier than starttime gives an end before
		// the start rather than on the next day.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sf.parse(date + " " + endtime + ":00");
	}
	
	
	public String getTimerHintDateToday() {
		String timeStr = null;
		// now is read once so both comparisons use the same instant; any parse failure, such as
		// from a null date field, is swallowed and null is returned.
		long now = System.currentTimeMillis();
		try {
			long startTime = getStartDate().getTime();
			long endTime = getEndDate().getTime();
			if (startTime >= now) {// 1.在开始之前(计时)
				// Milliseconds to start, e.g. 600000 for ten minutes, go to formatDuration;
				// getTimerHintDateLately differs only in passing this value to formatCountdown.
				long time = startTime - now;
				timeStr = TimeUtils.formatDuration(time);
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

}
