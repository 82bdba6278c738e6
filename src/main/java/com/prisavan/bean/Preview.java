/*
 * Holds a scheduled item's date, start and end time strings and display strings, and turns the
 * date plus a time string into a Date. getStartDate and getEndDate parse and throw on bad input,
 * while getWatchTime parses but falls back to the current time. getTimerHintDateLately uses the
 * first two to pick a countdown, "1" or "0". compareTo orders instances by getWatchTime, so
 * sorting a list puts them in order of start.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.util.TimeUtil;

public class Preview implements Serializable, Comparable<Preview> {

    private String chatroomid;
    private String date;
    private String endtime;
    private String icon;
    private String starttime;
    private String state;
    private String title;
    private String channelnumber;
    private String truename;
    private String chatroomtitle;

    /**
     * Returns TimeUtil.formatHms of the milliseconds left before the start when the start is now
     * or later, "1" when the start has passed but the end has not, and "0" once the end is past;
     * with start 10:00, end 11:00 on the same date and now 10:30, it returns "1". If either date
     * fails to parse, the exception is swallowed and null is returned.
     */
    public String getTimerHintDateLately() {
        long nowTime = System.currentTimeMillis();
        //以毫秒为单位
        String dayStr = null;
        try {
            long onLineTime = getStartDate().getTime();
            long endOnLineTime = getEndDate().getTime();
            if (onLineTime >= nowTime) {
                //上线时间超过当前时间，显示距离上线时间
                dayStr = TimeUtil.formatHms(onLineTime - nowTime);
            } else if (endOnLineTime >= nowTime) {
                //如果上线时间小于当前时间，并且下线时间大于等于当前时间，返回已上线
                dayStr = "1";
            } else if (nowTime > endOnLineTime) {
                //下线时间小于系统当前时间
                dayStr = "0";// 已经下线
            }
        } catch (Exception e) {

        }
        return dayStr;
    }

    /**
     * Builds date + " " + starttime + ":00", so starttime is expected as hours and minutes, and
     * "09:30" becomes "09:30:00"; a fresh formatter on each call, in the default time zone, avoids
     * sharing a SimpleDateFormat, which is not thread-safe.
     */
    public Date getStartDate() throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String sentence = this.getDate() + " " + this.getStarttime() + ":00";
        return format.parse(sentence);
    }

    public Date getEndDate() throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String sentence = this.getDate() + " " + this.getEndtime() + ":00";
        return format.parse(sentence);
    }

    /**
     * Uses the same parse as getStartDate, but a failure is printed and replaced by the current
     * time, so the result is never null.
     */
    public Date getWatchTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = getDate() + " " + getStarttime() + ":00";
        Date d1 = null;
        try {
            d1 = sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (d1 == null) {
            d1 = new Date();
        }
        return d1;
    }

    @Override
    public int compareTo(Preview preview) {
        if (preview.getWatchTime() == null) {
            return 1;
        }
        Date oldDate = preview.getWatchTime();

        return getWatchTime() == null ? -1 : getWatchTime().compareTo(oldDate);
    }

    public String getChannelnumber() {
        return channelnumber;
    }

    public String getChatroomid() {
        return chatroomid;
    }

    public String getChatroomtitle() {
        return chatroomtitle;
    }

    public String getDate() {
        return date;
    }

    public String getEndtime() {
        return endtime;
    }

    public String getIcon() {
        return icon;
    }

    public String getStarttime() {
        return starttime;
    }

    public String getState() {
        return state;
    }

    public String getTitle() {
        return title;
    }

    public String getTruename() {
        return truename;
    }

    public void setChannelnumber(String channelnumber) {
        this.channelnumber = channelnumber;
    }

    public void setChatroomid(String chatroomid) {
        this.chatroomid = chatroomid;
    }

    public void setChatroomtitle(String chatroomtitle) {
        this.chatroomtitle = chatroomtitle;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTruename(String truename) {
        this.truename = truename;
    }
}
