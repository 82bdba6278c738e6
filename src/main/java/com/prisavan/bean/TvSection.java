/*
 * Groups TvPlay items under an id and a name, with an expand flag; every field is settable.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class TvSection implements Serializable {

    private String id;
    private String name;
    private boolean expland;
    /**
     * Has no initializer, so it is null unless set; setTvPlays stores the given list itself, not a
     * copy.
     */
    private ArrayList<TvPlay> tvPlays;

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

    public boolean isExpland() {
        return expland;
    }

    public void setExpland(boolean expland) {
        this.expland = expland;
    }

    public ArrayList<TvPlay> getTvPlays() {
        return tvPlays;
    }

    public void setTvPlays(ArrayList<TvPlay> tvPlays) {
        this.tvPlays = tvPlays;
    }
}
