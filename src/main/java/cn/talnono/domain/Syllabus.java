/*
 * Syllabus holds one timetable entry as strings and derives display values from its start and end
 * times. Both times are stored in the form yyyy-MM-dd HH:mm:ss. getStarttime and getEndtime
 * reformat them to HH:mm, while getStartDate and getEndDate parse them to Date and throw
 * ParseException. The three getTimerHint methods share one pattern: they compare the current clock
 * with both dates. Before the start they return a TimeUtils-formatted remaining time, between
 * start and end "1", after the end "0", and null if parsing either date throws.
 */
package cn.talnono.domain;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.util.TimeUtils;

/**
 * 课程表信息
 */
public class Syllabus implements Serializable {
    private String id;
    private String title;
    private String termid;
    private String starttime;
    private String endtime;
    private String courseid;
    private String coursename;
    private String channelnumber;
    private String iswatch;
    private String teachericon;// 老师头像
    private String teacher;// 老师姓名
    private String cover;// 课程封面
    private String categoryid;
    private String categoryname;

    public String getCategoryname() {
        return categoryname;
    }

    public void setCategoryname(String categoryname) {
        this.categoryname = categoryname;
    }

    /**
     * Returns only the HH:mm part of endtime, so a stored time part of 18:45:00 gives 18:45. If
     * parsing throws, the stack trace is printed and the raw stored string is returned, so callers
     * may get either form.
     */
    public String getEndtime() {
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(endtime);
            return new SimpleDateFormat("HH:mm").format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return endtime;
    }

    /**
     * Unlike getEndtime, this does not catch parse failures; they reach the caller as
     * ParseException.
     */
    public Date getEndDate() throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(endtime);
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getCategoryid() {
        return categoryid;
    }

    public void setCategoryid(String categoryid) {
        this.categoryid = categoryid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Same HH:mm conversion and raw-string fallback as getEndtime, applied to starttime.
     */
    public String getStarttime() {
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(starttime);
            return new SimpleDateFormat("HH:mm").format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return starttime;
    }

    /**
     * A start equal to now still counts as upcoming, because the first test is >=. For example, a
     * start 90 seconds ahead passes 90000 milliseconds to TimeUtils.formatDurationWithDays. The
     * last branch always holds when reached, so once both dates parse the result is never null.
     */
    public String getTimerHintDate() {
        long time1 = System.currentTimeMillis();
        long timer = 0;
        long timer2 = 0;
        String changeTimerTimeStr = null;
        try {
            timer = getStartDate().getTime();
            timer2 = getEndDate().getTime();
            if (timer >= time1) {
                changeTimerTimeStr = TimeUtils.formatDurationWithDays(timer - time1);
            } else if (timer2 >= time1) {
                changeTimerTimeStr = "1";
            } else if (time1 > timer2) {
                changeTimerTimeStr = "0";
            }
        } catch (Exception e) {

        }
        return changeTimerTimeStr;
    }

    /**
     * Same three-way decision as getTimerHintDate, but the upcoming case is formatted with
     * TimeUtils.formatDuration.
     */
    public String getTimerHintDateToday() {
        long time1 = System.currentTimeMillis();
        long timer = 0;
        long timer2 = 0;
        String changeTimerTimeStr = null;
        try {
            timer = getStartDate().getTime();
            timer2 = getEndDate().getTime();
            if (timer >= time1) {
                changeTimerTimeStr = TimeUtils.formatDuration(timer - time1);
            } else if (timer2 >= time1) {
                changeTimerTimeStr = "1";
            } else if (time1 > timer2) {
                changeTimerTimeStr = "0";
            }
        } catch (Exception e) {

        }
        return changeTimerTimeStr;
    }

    /**
     * Same three-way decision again, with TimeUtils.formatCountdown for the upcoming case.
     */
    public String getTimerHintDateLately() {
        long time1 = System.currentTimeMillis();
        long timer = 0;
        long timer2 = 0;
        String changeTimerTimeStr = null;
        try {
            timer = getStartDate().getTime();
            timer2 = getEndDate().getTime();
            if (timer >= time1) {
                changeTimerTimeStr = TimeUtils.formatCountdown(timer - time1);
            } else if (timer2 >= time1) {
                changeTimerTimeStr = "1";
            } else if (time1 > timer2) {
                changeTimerTimeStr = "0";
            }
        } catch (Exception e) {

        }
        return changeTimerTimeStr;
    }

    /**
     * Parses starttime with the full date-time pattern. A fresh SimpleDateFormat is built on every
     * call, so no formatter state is shared between calls or threads.
     */
    public Date getStartDate() throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(starttime);
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getTermid() {
        return termid;
    }

    public void setTermid(String termid) {
        this.termid = termid;
    }

    public String getCourseid() {
        return courseid;
    }

    public void setCourseid(String courseid) {
        this.courseid = courseid;
    }

    public String getChannelnumber() {
        return channelnumber;
    }

    public void setChannelnumber(String channelnumber) {
        this.channelnumber = channelnumber;
    }

    public String getCoursename() {
        return coursename;
    }

    public void setCoursename(String coursename) {
        this.coursename = coursename;
    }

    public String getIswatch() {
        return iswatch;
    }

    public void setIswatch(String iswatch) {
        this.iswatch = iswatch;
    }

    public String getTeachericon() {
        return teachericon;
    }

    public void setTeachericon(String teachericon) {
        this.teachericon = teachericon;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }
}
