/*
 * First level of a two-level list. Each entry holds a vid, title and cover, a list of TvTwolist
 * children, and two mutable flags, expland and ischeck. The two flags, the two field and the child
 * list can be changed after the object is built.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class TvOnelist implements Serializable {

    private String vid;
    private String title;
    private String cover;
    /**
     * two has a setter while vid, title and cover do not, so it can be filled in after the rest.
     */
    private String two;
    private boolean expland;
    private boolean ischeck;
    /**
     * setTwolist stores the given list itself, so later changes the caller makes to that list also
     * show here.
     */
    private ArrayList<TvTwolist> twolist;

    public String getVid() {
        return vid;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getTwo() {
        return two;
    }

    public void setTwo(String two) {
        this.two = two;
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

    public ArrayList<TvTwolist> getTwolist() {
        return twolist;
    }

    public void setTwolist(ArrayList<TvTwolist> twolist) {
        this.twolist = twolist;
    }
}
