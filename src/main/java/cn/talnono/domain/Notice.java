/*
 * Serializable holder of a notice's id, title and read flag, each with a plain getter and setter.
 */
package cn.talnono.domain;

import java.io.Serializable;

/**
 * One notice of the message list; ifread "0" while unread.
 */
public class Notice implements Serializable {

    private String id;
    private String title;
    /**
     * Kept as a string, and setIfread lets the flag be changed after the notice is filled.
     */
    private String ifread;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIfread() {
        return ifread;
    }

    public void setIfread(String ifread) {
        this.ifread = ifread;
    }
}
