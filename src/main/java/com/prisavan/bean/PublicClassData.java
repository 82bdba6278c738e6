/*
 * Holds an error code and message with a list of ListBean entries, each a flat set of String
 * properties. Every field, including the error code, is a String, so this class does no parsing or
 * checking, and each getter returns the value last set or null. Neither class is Serializable.
 */
package com.prisavan.bean;

import java.util.List;

public class PublicClassData {

    /**
     * errcode is a String here, whereas PoseExam and PromotionCenterData keep it as an int, so
     * comparisons against it must use string equality.
     */
    private String errcode;
    private String errmsg;
    /**
     * Null until setList runs; getList returns this same reference rather than a copy.
     */
    private List<ListBean> list;

    public String getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * All twenty-four properties are Strings with one getter and one setter each; no accessor adds
     * logic, so empty and null values pass through unchanged.
     */
    public static class ListBean {

        private String channelNumber;
        private String courseId;
        /**
         * endTime and startTime are unparsed Strings; unlike Preview, this class builds no Date
         * from them.
         */
        private String endTime;
        /**
         * haveKejian and isBook are Strings, not booleans; no conversion happens here.
         */
        private String haveKejian;
        private String isBook;
        /**
         * isfree_live and isfree_replay keep their underscore names in both fields and accessors,
         * so the accessors are getIsfree_live and setIsfree_live rather than camel case.
         */
        private String isfree_live;
        private String isfree_replay;
        /**
         * liveDate, liveWeek, liveYear and liveday are four independent Strings; nothing here
         * keeps them consistent with each other.
         */
        private String liveDate;
        /**
         * Stored as given; no unit or format is checked here.
         */
        private String liveDuration;
        private String liveWeek;
        private String liveYear;
        private String liveday;
        private String livemodule_title;
        private String livesource;
        /**
         * roomid and channelNumber are separate Strings that are read back unchanged.
         */
        private String roomid;
        private String startTime;
        private String state;
        /**
         * teacher and teachericon are plain Strings with no link to the teacher fields of
         * PlayChapters.
         */
        private String teacher;
        private String teachericon;
        private String termId;
        private String title;
        private String type;
        /**
         * watchtimelength_live and watchtimelength_vod are Strings, so any arithmetic on them
         * needs a parse first.
         */
        private String watchtimelength_live;
        private String watchtimelength_vod;

        public String getChannelNumber() {
            return channelNumber;
        }

        public String getCourseId() {
            return courseId;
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

        /**
         * The underscore name is kept from the field, so the bean property is livemodule_title.
         */
        public String getLivemodule_title() {
            return livemodule_title;
        }

        public String getLivesource() {
            return livesource;
        }

        public String getRoomid() {
            return roomid;
        }

        public String getStartTime() {
            return startTime;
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

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public void setHaveKejian(String haveKejian) {
            this.haveKejian = haveKejian;
        }

        public void setIsBook(String isBook) {
            this.isBook = isBook;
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
}
