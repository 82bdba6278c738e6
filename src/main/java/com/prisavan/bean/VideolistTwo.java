/*
 * Middle level of a nested video list. Each entry has a vid, title, two, cover, int codes isbuy
 * and isfree, three flags (expland, ischeck, down) and a twolist of VideolistThree items. Only
 * two, the three flags and the list have setters; vid, title, cover, isbuy and isfree are
 * read-only.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class VideolistTwo implements Serializable {

    private String vid;
    private String title;
    private String two;
    private String cover;
    private int isbuy;
    private int isfree;
    private boolean expland;
    private boolean ischeck;
    private boolean down;
    /**
     * Null unless set; setTwolist stores the given list itself, so the caller and this object
     * share it.
     */
    private ArrayList<VideolistThree> twolist;

    public String getVid() {
        return vid;
    }

    public String getTitle() {
        return title;
    }

    public String getTwo() {
        return two;
    }

    public void setTwo(String two) {
        this.two = two;
    }

    public String getCover() {
        return cover;
    }

    public int getIsbuy() {
        return isbuy;
    }

    public int getIsfree() {
        return isfree;
    }

    public boolean isExpland() {
        return expland;
    }

    public void setExpland(boolean expland) {
        this.expland = expland;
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

    public ArrayList<VideolistThree> getTwolist() {
        return twolist;
    }

    public void setTwolist(ArrayList<VideolistThree> twolist) {
        this.twolist = twolist;
    }
}
