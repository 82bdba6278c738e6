/*
 * Same shape as ChooseTestLeftData: a title and a selection flag, here stored in a field named
 * choose that starts false.
 */
package com.prisavan.bean;

public class ChooseTestRightData {
    private boolean choose;
    private String title;

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
