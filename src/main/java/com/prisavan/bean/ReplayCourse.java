/*
 * Holds session data as strings, two int free flags and a playing flag, filled from JSON by
 * parseJson through Gson, which matches JSON keys to the field names as written. getStartDate
 * combines the date and starttime strings into a Date; endtime is only stored, never parsed.
 */
package com.prisavan.bean;

import com.google.gson.Gson;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ReplayCourse implements Serializable {

    /**
     * These names are the keys Gson matches by default, so renaming a field stops that JSON key
     * from being read.
     */
    private String chatroomtitle,date,starttime,endtime, title,state;

    private String videocover,videocode,channelnumber,chatroomid,kejian,remark;

    /**
     * Set from JSON only if a key named isPlaying is present; otherwise it stays false.
     */
    private boolean isPlaying;

    /**
     * Ints that read 0 when the JSON omits them.
     */
    private int isfree_live,isfree_replay;

    /**
     * Creates a new Gson on each call; malformed JSON surfaces as an unchecked exception from
     * fromJson.
     */
    public static ReplayCourse parseJson(String json){
        Gson gson = new Gson();
        return gson.fromJson(json, ReplayCourse.class);
    }
    public Date getStartDate() throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Expects starttime without seconds: a starttime of 19:30 becomes the text ending in
        // 19:30:00 after the date and a space. A null date or starttime is joined as the text null
        // and fails with ParseException.
        return sdf.parse(getDate()+" "+getStarttime()+":00");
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

    public int getIsfree_live() {
        return isfree_live;
    }

    public int getIsfree_replay() {
        return isfree_replay;
    }

    public String getStarttime() {
        return starttime;
    }

    public String getTitle() {
        return title;
    }

    public String getState() {
        return state;
    }

    public boolean isPlaying() {
        return isPlaying;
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

    public void setIsfree_live(int isfree_live) {
        this.isfree_live = isfree_live;
    }

    public void setIsfree_replay(int isfree_replay) {
        this.isfree_replay = isfree_replay;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getVideocover() {
        return videocover;
    }

    public String getVideocode() {
        return videocode;
    }

    public String getChannelnumber() {
        return channelnumber;
    }

    public String getChatroomid() {
        return chatroomid;
    }

    public String getKejian() {
        return kejian;
    }

    public void setVideocover(String videocover) {
        this.videocover = videocover;
    }

    public void setVideocode(String videocode) {
        this.videocode = videocode;
    }

    public void setChannelnumber(String channelnumber) {
        this.channelnumber = channelnumber;
    }

    public void setChatroomid(String chatroomid) {
        this.chatroomid = chatroomid;
    }

    public void setKejian(String kejian) {
        this.kejian = kejian;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
