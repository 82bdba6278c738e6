/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.pojo;

/** One field a lottery winner sends back (name, phone ...). */
public class LotteryCommitInfo {
    private int index;
    private String value;

    public LotteryCommitInfo() {
    }

    public int getIndex() {
        return index;
    }

    public String getValue() {
        return value;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
