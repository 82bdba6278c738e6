/*
 * Holds one titled entry with its content text, a chosen flag that callers toggle through
 * setChoose, and an index. Being Serializable, it can travel in an Intent extra or Bundle.
 */
package com.prisavan.bean;

import java.io.Serializable;

public class AboutMineData implements Serializable {

    private String title;
    private String content;
    /**
     * Defaults to false until setChoose marks the entry.
     */
    private boolean choose;
    private int index;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
