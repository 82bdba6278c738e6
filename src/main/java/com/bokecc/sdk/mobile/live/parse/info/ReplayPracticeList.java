/*
 * Parses the practiceInfo array of a JSON object into replay practice entries. Each entry combines
 * statistics, rank and base data, read from the element's statistic, rank and base objects.
 */
package com.bokecc.sdk.mobile.live.parse.info;

import com.bokecc.sdk.mobile.live.pojo.PracticeRankInfo;
import com.bokecc.sdk.mobile.live.pojo.PracticeStatisInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayPracticeInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplayPracticeList {
    /**
     * Starts empty, so a JSON object without practiceInfo yields an empty list, not null.
     */
    private List<ReplayPracticeInfo> practices = new ArrayList<ReplayPracticeInfo>();

    /**
     * jsonObject must be non-null because has is called on it first. A practiceInfo value that is
     * not an array, or an element that is not an object, throws.
     */
    public ReplayPracticeList(JSONObject jsonObject) throws JSONException{
        if (jsonObject.has("practiceInfo")){
            JSONArray jsonArray = jsonObject.getJSONArray("practiceInfo");
            for (int i = 0; i < jsonArray.length(); i++) {
                ReplayPracticeInfo info = new ReplayPracticeInfo();
                JSONObject object = jsonArray.getJSONObject(i);
                // optJSONObject yields null when a key is absent or is not an object, and that
                // null is passed straight to the matching constructor.
                JSONObject statisticJson = object.optJSONObject("statistic");
                info.setStatisInfo(new PracticeStatisInfo(statisticJson));
                JSONObject rankJson = object.optJSONObject("rank");
                info.setRankInfo(new PracticeRankInfo(rankJson));
                JSONObject baseJson = object.optJSONObject("base");
                info.setReplayPracticeInfoBase(new ReplayPracticeInfo.ReplayPracticeInfoBase(baseJson));
                practices.add(info);
            }
        }
    }

    public List<ReplayPracticeInfo> getPractices() {
        return practices;
    }

    public void setPractices(List<ReplayPracticeInfo> practices) {
        this.practices = practices;
    }
}
