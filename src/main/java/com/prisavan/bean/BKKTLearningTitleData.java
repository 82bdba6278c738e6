/*
 * Pairs a title with a checked flag that starts false and changes only through setCheck; isCheck()
 * reads it.
 */
package com.prisavan.bean;

public class BKKTLearningTitleData {
    private boolean isCheck;
    private String title;

    public String getTitle() {
        return title;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
