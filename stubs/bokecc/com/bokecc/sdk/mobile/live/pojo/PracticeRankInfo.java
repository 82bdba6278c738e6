/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.pojo;

import org.json.JSONObject;

/** The ranking of a practice. */
public class PracticeRankInfo {
    private String id;
    private int rank;
    private int total;

    public PracticeRankInfo(JSONObject json) {
        id = json.optString("id");
        rank = json.optInt("rank");
        total = json.optInt("total");
    }

    public String getId() {
        return id;
    }

    public int getRank() {
        return rank;
    }

    public int getTotal() {
        return total;
    }
}
