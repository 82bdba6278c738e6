/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.replay.pojo;

import com.bokecc.sdk.mobile.live.pojo.Marquee;

import org.json.JSONObject;

/** The logged-in viewer of a replay. */
public class Viewer {
    private String id;
    private String name;
    private String key;
    private String groupId;
    private Marquee marquee;

    public Viewer() {
    }

    public Viewer(JSONObject json) {
        id = json.optString("id");
        name = json.optString("name");
        key = json.optString("key");
        groupId = json.optString("groupId");
        if (json.has("marquee")) {
            marquee = new Marquee(json.optString("marquee"));
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public String getGroupId() {
        return groupId;
    }

    public Marquee getMarquee() {
        return marquee;
    }

    public void setMarquee(Marquee marquee) {
        this.marquee = marquee;
    }
}
