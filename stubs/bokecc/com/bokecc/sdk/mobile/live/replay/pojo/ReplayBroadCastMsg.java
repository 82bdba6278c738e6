/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.replay.pojo;

import java.util.List;
import java.util.ArrayList;
import org.json.JSONObject;

/** A broadcast (notice) at its second of a record. */
public class ReplayBroadCastMsg {
    private String content;
    private int time;

    public ReplayBroadCastMsg(JSONObject json) {
        content = json.optString("content");
        time = json.optInt("time");
    }

    public String getContent() {
        return content;
    }

    public int getTime() {
        return time;
    }

    public static ArrayList<ReplayBroadCastMsg> toReplayBroadCastMsgList(List<ReplayStaticBroadCastMsg> staticMsgs) {
        ArrayList<ReplayBroadCastMsg> list = new ArrayList<>();
        for (ReplayStaticBroadCastMsg msg : staticMsgs) {
            list.add(new ReplayBroadCastMsg(msg.toJson()));
        }
        return list;
    }
}
