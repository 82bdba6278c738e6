/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.replay.pojo;

import java.util.List;
import java.util.ArrayList;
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

    /** The practices of the replay's meta-data files. */
    public static ArrayList<ReplayPracticeInfo> toReplayPracticeList(List<ReplayStaticPracticeMsg> staticMsgs) {
        ArrayList<ReplayPracticeInfo> list = new ArrayList<>();
        for (ReplayStaticPracticeMsg msg : staticMsgs) {
            JSONObject base = new JSONObject();
            try {
                base.put("id", msg.getId());
                base.put("type", msg.getType());
                base.put("time", msg.getTime());
            } catch (org.json.JSONException ignored) {
            }
            ReplayPracticeInfo info = new ReplayPracticeInfo();
            info.setReplayPracticeInfoBase(new ReplayPracticeInfoBase(base));
            list.add(info);
        }
        return list;
    }
}
