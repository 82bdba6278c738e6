/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.replay.pojo;

/** A mark on a record's time line. */
public class ReplayDot {
    private int time;
    private String desc;

    public ReplayDot() {
    }

    public int getTime() {
        return time;
    }

    public String getDesc() {
        return desc;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
