/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.pojo;

import org.json.JSONObject;

/** A lottery the teacher starts or ends. */
public class LotteryAction {
    private String lotteryId;
    private int lotteryType;
    private boolean lotteryStart;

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
}
