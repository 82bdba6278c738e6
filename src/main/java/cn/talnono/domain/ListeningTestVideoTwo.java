/*
 * Holder of one video's id, title and cover, all read-only, plus a check flag.
 */
package cn.talnono.domain;

import java.io.Serializable;

/**
 * One trial-listening video; ischeck marks the one playing.
 */
public class ListeningTestVideoTwo implements Serializable {

    private String id;
    private String title;
    private String cover;
    /**
     * The only field that can be changed after filling; it is false until setIscheck(true).
     */
    private boolean ischeck;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public boolean isIscheck() {
        return ischeck;
    }

    public void setIscheck(boolean ischeck) {
        this.ischeck = ischeck;
    }
}
