/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.pojo;

import org.json.JSONObject;

/** A lottery the teacher starts or ends. */
public class LotteryAction {
    private String lotteryId;
    private int lotteryType;
    private boolean lotteryStart;
    private int lotteryStatus;
    private boolean haveLottery;
    private LotteryWinInfo lotteryWinInfo;

    public LotteryAction() {
    }

    public LotteryAction(JSONObject json) {
        lotteryId = json.optString("lotteryId");
        lotteryType = json.optInt("lotteryType");
        lotteryStart = json.optBoolean("isLotteryStart");
    }

    public String getLotteryId() {
        return lotteryId;
    }

    public int getLotteryType() {
        return lotteryType;
    }

    public boolean isLotteryStart() {
        return lotteryStart;
    }

    /** 0 started, 1 cancelled, 2 finished (as the room's lottery events set it). */
    public int getLotteryStatus() {
        return lotteryStatus;
    }

    public void setLotteryStatus(int lotteryStatus) {
        this.lotteryStatus = lotteryStatus;
    }

    public boolean isHaveLottery() {
        return haveLottery;
    }

    public void setHaveLottery(boolean haveLottery) {
        this.haveLottery = haveLottery;
    }

    public LotteryWinInfo getLotteryWinInfo() {
        return lotteryWinInfo;
    }

    public void setLotteryWinInfo(LotteryWinInfo lotteryWinInfo) {
        this.lotteryWinInfo = lotteryWinInfo;
    }

    /** The same lottery in the same state. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LotteryAction)) {
            return false;
        }
        LotteryAction other = (LotteryAction) o;
        return String.valueOf(lotteryId).equals(String.valueOf(other.lotteryId)) && lotteryStatus == other.lotteryStatus;
    }

    @Override
    public int hashCode() {
        return String.valueOf(lotteryId).hashCode() * 31 + lotteryStatus;
    }
}
