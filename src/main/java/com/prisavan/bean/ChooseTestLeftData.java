/*
 * Pairs a title with a selection flag that starts false; it has plain accessors only.
 */
package com.prisavan.bean;

public class ChooseTestLeftData {
    private String title;
    private boolean isChoose;
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    public boolean isChoose() {
        return isChoose;
    }

    public void setChoose(boolean choose) {
        isChoose = choose;
    }
}
