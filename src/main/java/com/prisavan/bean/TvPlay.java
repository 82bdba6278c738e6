/*
 * Fully mutable item with an id, name, cover, two int codes (isfree, state) and a check flag;
 * every field has both a getter and a setter.
 */
package com.prisavan.bean;

import java.io.Serializable;

public class TvPlay implements Serializable {

    private String id;
    private String name;
    private String cover;
    /**
     * isfree and state are ints whose values this class does not interpret; both are 0 until set.
     */
    private int isfree;
    private int state;
    /**
     * Read through ischeck() and written through setIscheck; false until set.
     */
    private boolean ischeck;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getIsfree() {
        return isfree;
    }

    public void setIsfree(int isfree) {
        this.isfree = isfree;
    }

    public int getState() {
        return state;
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
}
