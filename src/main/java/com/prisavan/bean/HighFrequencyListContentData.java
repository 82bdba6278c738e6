/*
 * Holds one list row built through its four-argument constructor; setters can change any field
 * later, and there is no no-argument constructor or Serializable support.
 */
package com.prisavan.bean;

public class HighFrequencyListContentData {
    private String title;//科目名称
    /**
     * pro is the only numeric field; the constructor and setPro store any int unchanged, e.g. -1
     * or 150, while number stays text.
     */
    private int pro;//进度
    private String number;//剩余数量
    private boolean lock;//是否锁住

    public HighFrequencyListContentData(String title, int pro, String number,boolean lock) {
        this.title = title;
        this.pro = pro;
        this.number = number;
        this.lock=lock;
    }

    public String getNumber() {
        return number;
    }

    public int getPro() {
        return pro;
    }

    public String getTitle() {
        return title;
    }

    public boolean isLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setPro(int pro) {
        this.pro = pro;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
