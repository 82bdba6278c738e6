/*
 * Item held in VideolistTwo's twolist: vid, title, cover, three int codes (isbuy, isfree, state)
 * and two flags (ischeck, down). Every field has a setter.
 */
package com.prisavan.bean;

import java.io.Serializable;

public class VideolistThree implements Serializable {

    private String vid;
    private String title;
    private String cover;
    /**
     * isbuy, isfree and state are ints whose values are not interpreted here; each is 0 until set.
     */
    private int isbuy;
    private int isfree;
    private int state;
    private boolean ischeck;
    /**
     * Read with isDown and written with setDown; false until set.
     */
    private boolean down;

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getIsbuy() {
        return isbuy;
    }

    public void setIsbuy(int isbuy) {
        this.isbuy = isbuy;
    }

    public int getIsfree() {
        return isfree;
    }

    public void setIsfree(int isfree) {
        this.isfree = isfree;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean ischeck() {
        return ischeck;
    }

    public void setIscheck(boolean ischeck) {
        this.ischeck = ischeck;
    }

    public boolean isDown() {
        return down;
    }

    public void setDown(boolean down) {
        this.down = down;
    }
}
