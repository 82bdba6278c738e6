/*
 * Describes one live course and derives from its fields the stream address, the start and end
 * instants and a countdown hint. The start and end instants are built by joining the date string
 * with starttime or endtime and parsing the result. Both hint methods compare those two instants
 * with the current clock to sort the course into not started, live or finished. parseJson fills an
 * instance from JSON through Gson by matching keys to field names.
 */
package com.prisavan.bean;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.util.TimeUtil;

/**
 * 直播信息实体类
 */
public class LiveCourse implements Serializable
{
	/**
	 * Kept fixed so serialized instances still load after compatible field changes; changing it
	 * makes earlier serialized data fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -8540544931008641682L;
	
	private String aly_appname;
	private String aly_domain;
	private String aly_streamname;
	private String channelnumber;
	private String chatroomid;
	private String chatroomtitle;
	private String date;
	private String endtime;
	private int isfree_live;
	private int isfree_replay;
	private String kejian;
	private String livestream_flv;
	private String remark;
	private String starttime;
	private String title;
	private String videocover;

	/**
	 * JSON转换为对象
	 */
	public static LiveCourse parseJson(String jsonString)
	{
		// Gson matches JSON keys to these field names exactly, so a key such as aly_domain must
		// keep its underscore. Malformed JSON throws the runtime JsonSyntaxException.
		return new Gson().fromJson(jsonString, LiveCourse.class);
	}

	/**
	 * 获取结束时间
	 * @throws ParseException 
	 */
	public Date getEndDate() throws ParseException
	{
		// A new SimpleDateFormat on each call, since that class is not thread-safe to share; it
		// parses in the device's default time zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Expects date as yyyy-MM-dd and endtime as HH:mm, so an endtime of 20:30 becomes
		// 20:30:00. Text that does not fit the pattern throws ParseException to the caller.
		return dateFormat.parse(this.date + " " + this.endtime + ":00");
	}

	/**
	 * 获取直播地址
	 */
	public String getLiveAddress()
	{
		// When livestream_flv is set it is returned as is. Otherwise the address is built from
		// parts: domain d, app a and stream s give d/a/s_lud.flv.
		String liveAddress;
		// TextUtils.isEmpty is true for both null and a zero-length string, so either one falls
		// through to the built address.
		if (!TextUtils.isEmpty(livestream_flv))
		{
			liveAddress = livestream_flv;
		}
		else
		{
			/** 拼接直播地址*/
			liveAddress = aly_domain + "/" + aly_appname + "/" + aly_streamname + "_lud.flv";
		}
		return liveAddress;
	}

	/**
	 * 获取开始时间
	 * @throws ParseException 
	 */
	public Date getStartDate() throws ParseException
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return dateFormat.parse(this.date + " " + this.starttime + ":00");
	}

	/**
	 * 获取倒计时提示(最近直播的课程)
	 */
	public String getTimerHintDateLately()
	{
		long currentTimeMillis = System.currentTimeMillis();
		try
		{
			// Both instants are parsed before any branch, so a bad endtime yields null even when
			// the course has not started yet.
			long startTimeMillis = getStartDate().getTime();
			long endTimeMillis = getEndDate().getTime();
			/** 一、开课时间未到*/
			if (startTimeMillis >= currentTimeMillis)
			{
				// Milliseconds left until start. A start 90,000 ms ahead passes 90000 to
				// formatRemain, and a start equal to now lands here with 0.
				long survivaltime = startTimeMillis - currentTimeMillis;
				return TimeUtil.formatRemain(survivaltime);
			}
			else if (endTimeMillis >= currentTimeMillis)
			{
				/** 二、正在直播*/
				return "1";
			}
			else if (currentTimeMillis > endTimeMillis)
			{
				/** 三、已经结束了*/
				return "0";
			}
		}
		catch (Exception e)
		{
		}
		// Reached only when parsing or formatRemain throws, because the three branches above cover
		// every ordering of now against start and end.
		return null;
	}

	/**
	 * 获取倒计时提示(今天直播的课程)
	 */
	public String getTimerHintDateToday()
	{
		// Same three-way split and the same null-on-exception rule as getTimerHintDateLately, step
		// for step.
		long currentTimeMillis = System.currentTimeMillis();
		try
		{
			long startTimeMillis = getStartDate().getTime();
			long endTimeMillis = getEndDate().getTime();
			/** 一、开课时间未到*/
			if (startTimeMillis >= currentTimeMillis)
			{
				long survivaltime = startTimeMillis - currentTimeMillis;
				return TimeUtil.formatRemain(survivaltime);
			}
			else if (endTimeMillis >= currentTimeMillis)
			{
				/** 二、正在直播*/
				return "1";
			}
			else if (currentTimeMillis > endTimeMillis)
			{
				/** 三、已经结束了*/
				return "0";
			}
		}
		catch (Exception e)
		{
		}
		return null;
	}

	public String getAly_appname()
	{
		return aly_appname;
	}

	public String getAly_domain()
	{
		return aly_domain;
	}

	public String getAly_streamname()
	{
		return aly_streamname;
	}

	public String getChannelnumber()
	{
		return channelnumber;
	}

	public String getChatroomid()
	{
		return chatroomid;
	}

	public String getChatroomtitle()
	{
		return chatroomtitle;
	}

	public String getDate()
	{
		return date;
	}

	public String getEndtime()
	{
		return endtime;
	}

	/**
	 * Primitive int, so it reads 0 when never set; the same holds for isfree_replay.
	 */
	public int getIsfree_live()
	{
		return isfree_live;
	}

	public int getIsfree_replay()
	{
		return isfree_replay;
	}

	public String getKejian()
	{
		return kejian;
	}

	public String getLivestream_flv()
	{
		return livestream_flv;
	}

	public String getRemark()
	{
		return remark;
	}

	public String getStarttime()
	{
		return starttime;
	}

	public String getTitle()
	{
		return title;
	}

	public String getVideocover()
	{
		return videocover;
	}

	public void setAly_appname(String aly_appname)
	{
		this.aly_appname = aly_appname;
	}

	public void setAly_domain(String aly_domain)
	{
		this.aly_domain = aly_domain;
	}

	public void setAly_streamname(String aly_streamname)
	{
		this.aly_streamname = aly_streamname;
	}

	public void setChannelnumber(String channelnumber)
	{
		this.channelnumber = channelnumber;
	}

	public void setChatroomid(String chatroomid)
	{
		this.chatroomid = chatroomid;
	}

	public void setChatroomtitle(String chatroomtitle)
	{
		this.chatroomtitle = chatroomtitle;
	}

	public void setDate(String date)
	{
		this.date = date;
	}

	public void setEndtime(String endtime)
	{
		this.endtime = endtime;
	}

	public void setIsfree_live(int isfree_live)
	{
		this.isfree_live = isfree_live;
	}

	public void setIsfree_replay(int isfree_replay)
	{
		this.isfree_replay = isfree_replay;
	}

	public void setKejian(String kejian)
	{
		this.kejian = kejian;
	}

	public void setLivestream_flv(String livestream_flv)
	{
		this.livestream_flv = livestream_flv;
	}

	public void setRemark(String remark)
	{
		this.remark = remark;
	}

	public void setStarttime(String starttime)
	{
		this.starttime = starttime;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setVideocover(String videocover)
	{
		this.videocover = videocover;
	}
}
