/*
 * Parses the points array of a JSON object into a list of replay dots in array order, each dot
 * holding a time and a description.
 */
package com.bokecc.sdk.mobile.live.parse.info;

import com.bokecc.sdk.mobile.live.replay.pojo.ReplayDot;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplayDotList {
    private List<ReplayDot> dots;

    public ReplayDotList(JSONObject jsonObject) throws JSONException{
        // A null object leaves dots null; getDots then returns a fresh empty list instead of null.
        if (jsonObject == null){
            return;
        }

        // replayDot
        dots = new ArrayList<ReplayDot>();
        // The getters here are strict: a missing points array, or a point without time or desc,
        // throws and aborts the whole list.
        JSONArray points = jsonObject.getJSONArray("points");
        for (int j = 0; j < points.length(); j++) {
            ReplayDot replayDot = new ReplayDot();
            JSONObject dotJson = points.getJSONObject(j);
            replayDot.setTime(dotJson.getInt("time"));
            replayDot.setDesc(dotJson.getString("desc"));
            dots.add(replayDot);
        }
    }

    public List<ReplayDot> getDots() {
        return dots == null ? new ArrayList<ReplayDot>() : dots;
    }

    @Override
    public String toString() {
        return "CCReplayDotListData{" +
                "list=" + dots +
                '}';
    }
}
