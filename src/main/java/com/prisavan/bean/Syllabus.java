/*
 * Holds a record of String fields and derives time values from two of them, startTime and endTime.
 * getStartDate and getEndDate parse those strings with the pattern yyyy-MM-dd HH:mm:ss and throw
 * when parsing fails; getStarttime and getEndtime reformat them to HH:mm and fall back to the raw
 * text on any error; getTimerHintDate compares both parsed dates with the current clock to choose
 * a countdown or a status code. The derived methods therefore depend on setStartTime and
 * setEndTime having been given text in that pattern.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.util.TimeUtil;

/**
 * 直播课程
 */

public class Syllabus implements Serializable {
    /**
     * Every field is a String, including ids and flag-like values, so null means never set; only
     * startTime and endTime are ever parsed.
     */
    private String attr;
    private String categoryId;
    private String channelNumber;
    private String courseId;
    private String courseName;
    /**
     * endTime is parsed again on each call of a derived method, never cached, so a change through
     * setEndTime takes effect at once; its format is checked only then.
     */
    private String endTime;
    private String haveKejian;
    private String id;

    private String isPublic;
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

    /**
     * Uses the default time zone and a fresh SimpleDateFormat per call, so no formatter state is
     * shared between threads; text that does not match throws ParseException to the caller.
     */
    public Date getEndDate() throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(endTime);
    }

    public String getEndtime() {
        try {
            // On success only hours and minutes survive: a time part of 19:30:45 becomes 19:30,
            // the seconds cut, not rounded.
            Date endCopy = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(endTime);
            return new SimpleDateFormat("HH:mm").format(endCopy);
        } catch (Exception e) {
            // Any failure, including a null or mismatched endTime, prints the stack trace and
            // falls through, so the caller gets the original text or null instead of HH:mm.
            e.printStackTrace();
        }
        return endTime;
    }

    /**
     * Mirrors getEndDate for startTime; getTimerHintDate relies on both of them throwing, rather
     * than returning null, on bad input.
     */
    public Date getStartDate() throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(startTime);
    }

    public String getStarttime() {
        try {
            Date startCopy = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(startTime);
            return new SimpleDateFormat("HH:mm").format(startCopy);
        } catch (Exception e) {
            // Same fallback as getEndtime: on failure the unformatted startTime, possibly null, is
            // returned.
            e.printStackTrace();
        }
        return startTime;
    }

    /**
     * Returns the text from TimeUtil.formatRemain while the start lies ahead, "1" after the start
     * but up to the end, "0" after the end, and null when either time fails to parse; the clock is
     * read once so every comparison uses the same instant.
     */
    public String getTimerHintDate() {
        String str = null;
        long now = System.currentTimeMillis();
        try {
            long stime = getStartDate().getTime();
            // Both dates are parsed before any comparison, so an unparsable endTime yields null
            // even while the start is still in the future.
            long etime = getEndDate().getTime();
            // A start equal to now still counts as upcoming and passes 0; a start 90000 ms ahead
            // passes 90000 to formatRemain.
            if (stime >= now) {
                str = TimeUtil.formatRemain(stime - now);
            } else if (etime >= now) {
                str = "1";//已开始
            } else if (now > etime) {
                str = "0";//已结束
            }
        } catch (Exception e) {
        }

        // The empty catch drops parse errors without a trace, so null is the only sign of bad
        // input here.
        return str;
    }

    public String getAttr() {
        return attr;
    }

    public String getCategoryId() {
        return categoryId;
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

    public String getHaveKejian() {
        return haveKejian;
    }

    public String getId() {
        return id;
    }

    public String getIsPublic() {
        return isPublic;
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

    public void setAttr(String attr) {
        this.attr = attr;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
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

    public void setId(String id) {
        this.id = id;
    }

    public void setIsPublic(String isPublic) {
        this.isPublic = isPublic;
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


}
