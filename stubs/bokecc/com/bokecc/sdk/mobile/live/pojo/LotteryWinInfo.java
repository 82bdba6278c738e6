/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.pojo;

import org.json.JSONObject;

/** The outcome of a lottery for this viewer. */
public class LotteryWinInfo {
    private String lotteryId;
    private boolean win;
    private String prizeName;

    public LotteryWinInfo(JSONObject json) {
        lotteryId = json.optString("lotteryId");
        win = json.optBoolean("isWin");
        prizeName = json.optString("prizeName");
    }

    public String getLotteryId() {
        return lotteryId;
    }

    public boolean isWin() {
        return win;
    }

    public String getPrizeName() {
        return prizeName;
    }
}
