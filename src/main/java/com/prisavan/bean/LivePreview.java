/*
 * Describes one live or upcoming class: course, category, room, teacher and timing fields, most
 * kept as strings exactly as set. getStartDate and getEndDate parse the start and end strings into
 * Date objects. getTimerHintDateLately and getTimerHintDateToday compare those dates with the
 * current clock to give a countdown, "1" while the class is live, or "0" once it has ended.
 * getTeacher removes a fixed substring from the stored name on every read.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.util.TimeUtil;

/**
 * 直播以及预告的实体类
 */
public class LivePreview implements Serializable {
    private String categoryId;
    private String categoryName;
    private String channelNumber;
    private String courseId;
    private String courseName;
    /**
     * Expected as yyyy-MM-dd HH:mm:ss, optionally followed by ".0", which getEndDate removes
     * before parsing.
     */
    private String endTime;
    /**
     * Flags such as haveKejian, isBook and isPublic are strings, not booleans; this class never
     * interprets them.
     */
    private String haveKejian;
    private String isBook;
    private String isPublic;
    private String isfree_live;
    private String isfree_replay;
    private String kejiancover;
    private String liveDate;
    private String liveDuration;
    private String liveId;
    private String liveWeek;
    private String liveYear;
    private String liveday;
    private String livemoduleId;
    private String livemodule_title;
    private String livesource;
    private String roomid;
    private String shortCourseName;
    /**
     * Same format as endTime; getStartDate parses it.
     */
    private String startTime;
    private String state;
    private String teacher;
    private String teacherdetail;
    private String teachericon;
    private String termId;
    private String title;
    private String type;
    /**
     * Watch lengths are strings with no unit handling in this class.
     */
    private String watchtimelength_live;
    private String watchtimelength_vod;

    private String isEvaluation;
    private String isSubscribe;
    private String studyTime;
    private String isLastStudy;

    private String practiseState;

    /**
     * The only int field; it reads 0 when never set.
     */
    private int isShowUnWactch;

    public int getIsShowUnWactch() {
        return isShowUnWactch;
    }

    public void setIsShowUnWactch(int isShowUnWactch) {
        this.isShowUnWactch = isShowUnWactch;
    }

    /**
     * 未开始时返回距开始的倒计时，进行中返回 "1"，已结束返回 "0"，时间无法解析时返回 null
     */
    public String getTimerHintDateLately() {
        // One clock reading is used for every comparison, so all branches judge the same instant.
        long time = System.currentTimeMillis();
        String timeHint = null;
        try {
            // A null startTime or endTime makes replace throw NullPointerException, and a
            // malformed one throws ParseException. The empty catch absorbs both, leaving timeHint
            // null.
            long start = getStartDate().getTime();
            long end = getEndDate().getTime();
            if (start >= time) {
                // For a start 90000 ms after now, formatCountdown receives 90000. A start equal to
                // now still counts as not started and passes 0.
                timeHint = TimeUtil.formatCountdown(start - time);
            } else if (end >= time) {
                // The class has started and end has not passed, with end equal to now included.
                timeHint = "1";
            } else if (time > end) {
                // Reached only when end is before now, so this test holds whenever it runs and "0"
                // is returned.
                timeHint = "0";
            }
        } catch (Exception e) {
        }
        return timeHint;
    }

    /**
     * 未开始时返回距开始的倒计时，进行中返回 "1"，已结束返回 "0"，时间无法解析时返回 null
     */
    public String getTimerHintDateToday() {
        // Repeats getTimerHintDateLately step for step, so a change to one must be made to both or
        // they will disagree.
        long time = System.currentTimeMillis();
        String timeHint = null;
        try {
            long start = getStartDate().getTime();
            long end = getEndDate().getTime();
            if (start >= time) {
                timeHint = TimeUtil.formatCountdown(start - time);
            } else if (end >= time) {
                timeHint = "1";
            } else if (time > end) {
                timeHint = "0";
            }
        } catch (Exception e) {
        }
        return timeHint;
    }

    public Date getEndDate() throws ParseException {
        // Builds a new SimpleDateFormat on each call and parses in the device's default time zone.
        // replace removes every ".0" in the string, so "…12:30:00.0" becomes "…12:30:00". A null
        // endTime throws NullPointerException.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(getEndTime().replace(".0", ""));
    }

    public Date getStartDate() throws ParseException {
        // Same parsing as getEndDate, applied to startTime.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(getStartTime().replace(".0", ""));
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

    public String getIsEvaluation() {
        return isEvaluation;
    }

    public String getIsLastStudy() {
        return isLastStudy;
    }

    public String getIsPublic() {
        return isPublic;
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

    public String getLiveId() {
        return liveId;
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

    public String getPractiseState() {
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

    public String getTeacher() {
        // Removes every occurrence of 老师 from the name; a null teacher makes replace throw
        // NullPointerException.
        return teacher.replace("老师", "");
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

    public void setIsEvaluation(String isEvaluation) {
        this.isEvaluation = isEvaluation;
    }

    public void setIsLastStudy(String isLastStudy) {
        this.isLastStudy = isLastStudy;
    }

    public void setIsPublic(String isPublic) {
        this.isPublic = isPublic;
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

    public void setLiveId(String liveId) {
        this.liveId = liveId;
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

    public void setPractiseState(String practiseState) {
        this.practiseState = practiseState;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }

    public void setShortCourseName(String shortCourseName) {
        this.shortCourseName = shortCourseName;
    }

    /**
     * Must match the format in getStartDate for the timer hints to return anything other than
     * null.
     */
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setStudyTime(String studyTime) {
        this.studyTime = studyTime;
    }

    /**
     * Stored as given; the substring is removed in getTeacher on each read, not here.
     */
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
