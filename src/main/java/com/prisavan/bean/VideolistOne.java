/*
 * Describes one first-level entry in a video list, holding its own title, video id, progress and
 * flags plus an ArrayList of VideolistTwo children. The int flags isbuy, isfree, isshare and state
 * are set from outside, while ischeck and isDown start false. Every member is a plain accessor,
 * and the child list is returned and stored by reference without copying.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class VideolistOne implements Serializable {

    private String title;// 课程标题

    private int isbuy;// 是否已经购买

    private int isfree;// 是否免费

    private int isshare;// 是否共享视频（回播视频）

    private String time;// 时间

    private String vid;// 视频id

    private int state;// 是否有更新

    private String one;

    private String cover;

    /**
     * Progress kept as a String exactly as set; no format is parsed here.
     */
    private String jindu;// 观看进度

    private boolean ischeck = false;

    private boolean isDown = false;// 是否已下载

    /**
     * Null until setOnelist is called, so callers must check it before iterating.
     */
    private ArrayList<VideolistTwo> onelist;

    public String getCover() {
        return cover;
    }

    public int getIsbuy() {
        return isbuy;
    }

    public int getIsfree() {
        return isfree;
    }

    public int getIsshare() {
        return isshare;
    }

    public String getJindu() {
        return jindu;
    }

    public String getOne() {
        return one;
    }

    public ArrayList<VideolistTwo> getOnelist() {
        return onelist;
    }

    public int getState() {
        return state;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getVid() {
        return vid;
    }

    public boolean isDown() {
        return isDown;
    }

    /**
     * Paired with setIscheck, while the download flag uses a different accessor pattern: isDown()
     * and setDown().
     */
    public boolean ischeck() {
        return ischeck;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setDown(boolean isDown) {
        this.isDown = isDown;
    }

    public void setIsbuy(int isbuy) {
        this.isbuy = isbuy;
    }

    public void setIscheck(boolean ischeck) {
        this.ischeck = ischeck;
    }

    public void setIsfree(int isfree) {
        this.isfree = isfree;
    }

    public void setIsshare(int isshare) {
        this.isshare = isshare;
    }

    public void setJindu(String jindu) {
        this.jindu = jindu;
    }

    public void setOne(String one) {
        this.one = one;
    }

    public void setOnelist(ArrayList<VideolistTwo> onelist) {
        this.onelist = onelist;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }


}
