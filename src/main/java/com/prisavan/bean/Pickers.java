/*
 * Pairs a display text with an id; only the two-argument constructor sets them, as no setters
 * exist, so the empty constructor leaves both null.
 */
package com.prisavan.bean;

public class Pickers {
    
    private String showConetnt; // 显示的内容
    private String showId;      // 对应的id

    public Pickers(String showConetnt, String showId) {
        this.showConetnt = showConetnt;
        this.showId = showId;
    }
    
    public Pickers() {}

    public String getShowConetnt() {
        return showConetnt;
    }

    public String getShowId() {
        return showId;
    }
}
