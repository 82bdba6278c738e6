/*
 * Child entry held in TvOnelist's list: vid, title and cover are read-only, and only the check
 * flag can be changed.
 */
package com.prisavan.bean;

import java.io.Serializable;

public class TvTwolist implements Serializable {

    private String vid;
    private String title;
    private String cover;
    private boolean ischeck;

    public String getVid() {
        return vid;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public boolean ischeck() {
        return ischeck;
    }

    public void setIscheck(boolean ischeck) {
        this.ischeck = ischeck;
    }
}
