/*
 * Holds one paged response for a list of live sessions: a result code and message, page and total
 * counts, a cover string, and a list of Vip_list entries that carry course, teacher and timing
 * strings. Vip_list parses its raw startTime and endTime strings into Date values. It then
 * compares them with the device clock to label a session as upcoming, running or finished,
 * returning countdown text, "1" or "0". Teacher and Vip_list are inner (non-static) classes, so
 * each instance is tied to an enclosing LiveList object. No field has an initializer, so each
 * reads null, 0 or false until its setter runs.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import app.util.AppUtils;
import app.util.TimeUtil;

public class LiveList implements Serializable {
	
	  private String cover;
	  /**
	   * errcode and total read 0 when never set, so a real 0 cannot be told apart from an absent
	   * value.
	   */
	  private int errcode;
	  private String errmsg;
	  private int pageCount;
	  private int total;
	  /**
	   * Stays null until setVip_list is called; the getter returns this same list reference, so
	   * callers changing it change this object's list.
	   */
	  private List<Vip_list> vip_list;
	  
	  
	  public String getCover(){
		  return this.cover;
	  }
	  public int getErrcode(){
		  return this.errcode;
	  }
	  public String getErrmsg(){
		  return this.errmsg;
	  }
	  public int getPageCount(){
		  return this.pageCount;
	  }
	  public int getTotal(){
		  return this.total;
	  }
	  public List<Vip_list> getVip_list(){
		  return this.vip_list;
	  }
	  
	  public void setCover(String paramString){
		  this.cover =paramString; 
	  }
	  public void setErrcode(int paramInt){
		  this.errcode =paramInt;
	  }
	  
	  public void setErrmsg(String paramString){
		  this.errmsg =paramString;
	  }
	  public void setPageCount(int paramInt){
		 this.pageCount =paramInt;
	  }
	  public void setTotal(int paramInt){
		  this.total=paramInt;
	  }
	  public void setVip_list(List<Vip_list> paramList){
		  this.vip_list=paramList;
	  }
	  
	  /**
	   * As an inner class, Teacher can only be created through an existing LiveList (outer.new
	   * Teacher()) and keeps a hidden reference to it; serializing a Teacher also writes that
	   * enclosing LiveList.
	   */
	  public class Teacher implements Serializable{
	  
	    private String icon;
	    private String jieshao;
	    private String truename;
	    
	    public String getIcon(){
	    	return icon;
	    }
	   
	    public String getJieshao(){
	    	return jieshao;
	    }
	 
	    public String getTruename(){
	    	return truename;
	    }
	   
	    public void setIcon(String paramString){
	    	this.icon=paramString;
	    }
	   
	    public void setJieshao(String paramString){
	    	this.jieshao=paramString;
	    }
	   
	    public void setTruename(String paramString){
	    	this.truename=paramString;
	    }
	    
    }
	 
	  
	  /**直播结构体**/
	   public class Vip_list implements Serializable{

        /**
         * Each field stays null until its setter runs; the date helpers below read only startTime
         * and endTime.
         */
        private String channelNumber;
        private String courseId;
        private String courseName;
        /**
         * Expected as "yyyy-MM-dd HH:mm:ss", optionally followed by ".0", because getEndDate
         * parses it with that pattern.
         */
        private String endTime;
        private boolean flag;
        private String haveKejian;
        private String isfree_live;
        private String isfree_replay;
        private String liveDate;
        private String liveDuration;//时长
        private String liveWeek;
        private String liveYear;
        private String liveday;
        private String livemodule_title;
        private String livesource;
        private String roomid;
        private String shortCourseName;
        private String startTime;//开始时间
        private String state;
        private String studyTime;
        private String teacher;//老师
        private String teacherdetail;
        private String teachericon;
        private String termId;
        private String title;
        private String type;
        private String watchtimelength_live;
        private String watchtimelength_vod;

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
		   /**
		    * Builds a new formatter on each call, so no SimpleDateFormat instance is shared
		    * between threads; the text is read in the device's default time zone.
		    */
		   public Date getEndDate() throws ParseException {
			   SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			   // replace drops every ".0" substring, which strips a trailing fractional part such
			   // as "...HH:mm:ss.0"; a null endTime throws NullPointerException here, and text not
			   // matching the pattern throws ParseException.
			   return simpleDateFormat.parse(getEndTime().replace(".0",""));
		   }

		   public boolean isFlag() {
			   return flag;
		   }

		   public String getHaveKejian() {
			   return haveKejian;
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

		   public String getStartTime() {
			   return startTime;
		   }
		   /**
		    * Same parsing as getEndDate, applied to startTime, with the same NullPointerException
		    * and ParseException cases.
		    */
		   public Date getStartDate() throws ParseException {
			   SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			   return simpleDateFormat.parse(getStartTime().replace(".0",""));
		   }

		   public String getState() {
			   return state;
		   }

		   public String getStudyTime() {
			   return studyTime;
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

		   public String getType() {
			   return type;
		   }

		   public String getWatchtimelength_live() {
			   return watchtimelength_live;
		   }

		   public String getWatchtimelength_vod() {
			   return watchtimelength_vod;
		   }

		   public void setChannelNumber(String paramString) {
			   this.channelNumber = paramString;
		   }

		   public void setCourseId(String paramString) {
			   this.courseId = paramString;
		   }

		   public void setCourseName(String paramString) {
			   this.courseName = paramString;
		   }

		   public void setEndTime(String paramString) {
			   this.endTime = paramString;
		   }
			public void setFlag(boolean paramBoolean) {
				flag = paramBoolean;
			}
		   public void setHaveKejian(String paramString) {
			   this.haveKejian = paramString;
		   }

		   public void setIsfree_live(String paramString) {
			   this.isfree_live = paramString;
		   }

		   public void setIsfree_replay(String paramString) {
			   this.isfree_replay = paramString;
		   }

		   public void setLiveDate(String paramString) {
			   this.liveDate = paramString;
		   }

		   public void setLiveDuration(String paramString) {
			   this.liveDuration = paramString;
		   }

		   public void setLiveWeek(String paramString) {
			   this.liveWeek = paramString;
		   }

		   public void setLiveYear(String paramString) {
			   this.liveYear = paramString;
		   }

		   public void setLiveday(String paramString) {
			   this.liveday = paramString;
		   }

		   public void setLivemodule_title(String paramString) {
			   this.livemodule_title = paramString;
		   }

		   public void setLivesource(String paramString) {
			   this.livesource = paramString;
		   }

		   public void setRoomid(String paramString) {
			   this.roomid = paramString;
		   }

		   public void setShortCourseName(String paramString) {
			   this.shortCourseName = paramString;
		   }

		   public void setStartTime(String paramString) {
			   this.startTime = paramString;
		   }

		   public void setState(String paramString) {
			   this.state = paramString;
		   }

		   public void setStudyTime(String paramString) {
			   this.studyTime = paramString;
		   }

		   public void setTeacher(String paramString) {
			   this.teacher = paramString;
		   }

		   public void setTeacherdetail(String paramString) {
			   this.teacherdetail = paramString;
		   }

		   public void setTeachericon(String paramString) {
			   this.teachericon = paramString;
		   }

		   public void setTermId(String paramString) {
			   this.termId = paramString;
		   }

		   public void setTitle(String paramString) {
			   this.title = paramString;
		   }

		   public void setType(String paramString) {
			   this.type = paramString;
		   }

		   public void setWatchtimelength_live(String paramString) {
			   this.watchtimelength_live = paramString;
		   }

		   public void setWatchtimelength_vod(String paramString) {
			   this.watchtimelength_vod = paramString;
		   }

		   public long getTimeStamp(){
				// Hands the current time from AppUtils.nowDateTime() and the raw startTime string
				// to AppUtils.durationMillis; unlike the methods below, it does not go through
				// getStartDate or its ".0" stripping.
				return AppUtils.durationMillis(AppUtils.nowDateTime(),getStartTime());
			}

		   //返回倒计时时间
		   public String getTimerHintDateLately(){
			   // Stays null only if parsing throws, since the empty catch below swallows the
			   // exception; a null return means start or end time could not be read.
			   String result = null;
			   long now = System.currentTimeMillis();
			   long start = 0;
			   long end = 0;
			   long countDown = 0;
			   try {
				   // Both dates are parsed before any comparison, so a bad endTime yields null
				   // even for a session that has not started yet.
				   start = getStartDate().getTime();
				   end = getEndDate().getTime();
				   // A start equal to now still counts as upcoming, with a zero countdown; e.g.
				   // start = now + 90,000 gives countDown 90,000 ms handed to
				   // TimeUtil.formatCountdown.
				   if(start>=now){
					   countDown = start-now;
					   result = TimeUtil.formatCountdown(countDown);

				   }else if(end>=now){
					   // Reached only when start is before now; an end at or after now means the
					   // session is under way, reported as "1".
					   result = "1";

				   }else if(now>end){
					   // By this point end < now is already certain, so this branch always runs
					   // when reached and the result becomes "0".
					   result = "0";
				   }
			   } catch (Exception e) {

			   }

			   return result;
		   }
		   /**
		    * Same rules as getTimerHintDateLately: countdown text before start, "1" while running,
		    * "0" after end, null if either date fails to parse.
		    */
		   public String getHomeLiveModuleDateLately(){
			   String result = null;
			   long now = System.currentTimeMillis();
			   long start = 0;
			   long end = 0;
			   long countDown = 0;
			   try {
				   start = getStartDate().getTime();
				   end = getEndDate().getTime();
				   // Start at or after now is treated as upcoming; the countdown is the
				   // millisecond gap to start.
				   if(start>=now){
					   countDown = start-now;
					   result = TimeUtil.formatCountdown(countDown);
				   }else if(end>=now){
					   result = "1";
				   }
				   else if(now>end){
					   result = "0";
				   }
			   } catch (Exception e) {

			   }

			   return result;
		   }
		   /**
		    * Same three-way result as the two methods above; "Today" in the name does not limit
		    * the check to the current day.
		    */
		   public String getTimerHintDateToday(){
			   String result = null;
			   long now = System.currentTimeMillis();
			   long start = 0;
			   long end = 0;
			   long countDown = 0;
			   try {
				   start = getStartDate().getTime();
				   end = getEndDate().getTime();
				   // With start 5,000 ms ahead, countDown is 5,000 and the formatted countdown is
				   // returned; any start not before now takes this branch.
				   if(start>=now){
					   countDown = start-now;
					   result = TimeUtil.formatCountdown(countDown);
				   }
				   else if(end>=now){
					   result = "1";
				   }
				   else if(now>end){
					   result = "0";
				   }
			   } catch (Exception e) {

			   }

			   return result;
		   }

	}
}
