/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.pojo;

import org.json.JSONObject;

/** The room as the platform describes it at login. */
public class RoomInfo {
    private String id;
    private String name;
    private String desc;
    private String encryptId;
    private int openMarquee;
    private BaseRecordInfo baseRecordInfo;
    private RecordInfo recordInfo;

    public RoomInfo() {
    }

    public RoomInfo(JSONObject json) {
        id = json.optString("id");
        name = json.optString("name");
        desc = json.optString("desc");
        encryptId = json.optString("encryptId");
        openMarquee = json.optInt("openMarquee");
        JSONObject record = json.optJSONObject("baseRecordInfo");
        if (record != null) {
            baseRecordInfo = new BaseRecordInfo(record);
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getEncryptId() {
        return encryptId;
    }

    public int getOpenMarquee() {
        return openMarquee;
    }

    public BaseRecordInfo getBaseRecordInfo() {
        return baseRecordInfo;
    }

    public RecordInfo getRecordInfo() {
        return recordInfo;
    }

    public void setReCordInfo(RecordInfo recordInfo) {
        this.recordInfo = recordInfo;
    }
}
