/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.replay.pojo;

import com.bokecc.sdk.mobile.live.pojo.PracticeRankInfo;
import com.bokecc.sdk.mobile.live.pojo.PracticeStatisInfo;
import org.json.JSONObject;

/** A practice of a recorded class with its statistics and ranking. */
public class ReplayPracticeInfo {
    private PracticeStatisInfo statisInfo;
    private PracticeRankInfo rankInfo;
    private ReplayPracticeInfoBase replayPracticeInfoBase;

    public ReplayPracticeInfo() {
    }

    public PracticeStatisInfo getStatisInfo() {
        return statisInfo;
    }

    public PracticeRankInfo getRankInfo() {
        return rankInfo;
    }

    public ReplayPracticeInfoBase getReplayPracticeInfoBase() {
        return replayPracticeInfoBase;
    }

    public void setStatisInfo(PracticeStatisInfo statisInfo) {
        this.statisInfo = statisInfo;
    }

    public void setRankInfo(PracticeRankInfo rankInfo) {
        this.rankInfo = rankInfo;
    }

    public void setReplayPracticeInfoBase(ReplayPracticeInfoBase replayPracticeInfoBase) {
        this.replayPracticeInfoBase = replayPracticeInfoBase;
    }

    /** The practice's own fields (id, type, time in the record). */
    public static class ReplayPracticeInfoBase {
        private final String id;
        private final int type;
        private final int time;

        public ReplayPracticeInfoBase(JSONObject json) {
            id = json.optString("id");
            type = json.optInt("type");
            time = json.optInt("time");
        }

        public String getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        public int getTime() {
            return time;
        }
    }
}
