/*
 * Groups a replay's broadcast messages, page infos and draw entries into three lists that start
 * empty. The getters return non-null lists until a setter replaces one.
 */
package com.bokecc.sdk.mobile.live.parse.info;

import com.bokecc.sdk.mobile.live.replay.pojo.ReplayBroadCastMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayDrawInterface;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayPageInfo;

import java.util.ArrayList;

public class ReplayPageSet {
    private ArrayList<ReplayBroadCastMsg> broadcastMsgs = new ArrayList<ReplayBroadCastMsg>();
    private ArrayList<ReplayPageInfo> pages = new ArrayList<ReplayPageInfo>();
    private ArrayList<ReplayDrawInterface> draws = new ArrayList<ReplayDrawInterface>();

    public ReplayPageSet() {
    }

    public ArrayList<ReplayBroadCastMsg> getBroadcastMsgs() {
        return broadcastMsgs;
    }

    public ArrayList<ReplayPageInfo> getPages() {
        return pages;
    }

    public ArrayList<ReplayDrawInterface> getDraws() {
        return draws;
    }

    /**
     * Each setter stores the caller's list reference itself. Later changes to that list show
     * through the getter, and null is stored as given.
     */
    public void setBroadcastMsgs(ArrayList<ReplayBroadCastMsg> broadcastMsgs) {
        this.broadcastMsgs = broadcastMsgs;
    }

    public void setPages(ArrayList<ReplayPageInfo> pages) {
        this.pages = pages;
    }

    public void setDraws(ArrayList<ReplayDrawInterface> draws) {
        this.draws = draws;
    }
}
