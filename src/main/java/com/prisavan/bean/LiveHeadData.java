/*
 * Holds head-section figures for live viewing: an error code, an error message, a total time
 * length, a live-watch count, a live-watch time length and today's time length. Every value, the
 * count included, is kept as a string with a plain getter and setter. Any arithmetic therefore
 * needs the caller to parse the values first, and each field stays null until set.
 */
package com.prisavan.bean;

import java.io.Serializable;

/**
 * @Description 直播头部数据
 */
public class LiveHeadData implements Serializable {

    private String errcode;
    private String errmsg;
    private String total_timelength;
    /**
     * A count held as text. Comparing two such strings orders them by characters, so "10" sorts
     * before "9".
     */
    private String watch_live_number;
    private String watch_live_timelength;
    //今日累计学习时长
    private String todayTimeLength;

    public String getErrcode() {
        return errcode;
    }

    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public String getTotal_timelength() {
        return total_timelength;
    }

    public void setTotal_timelength(String total_timelength) {
        this.total_timelength = total_timelength;
    }

    public String getWatch_live_number() {
        return watch_live_number;
    }

    public void setWatch_live_number(String watch_live_number) {
        this.watch_live_number = watch_live_number;
    }

    public String getWatch_live_timelength() {
        return watch_live_timelength;
    }

    public void setWatch_live_timelength(String watch_live_timelength) {
        this.watch_live_timelength = watch_live_timelength;
    }

    public String getTodayTimeLength() {
        return todayTimeLength;
    }

    public void setTodayTimeLength(String todayTimeLength) {
        this.todayTimeLength = todayTimeLength;
    }
}
