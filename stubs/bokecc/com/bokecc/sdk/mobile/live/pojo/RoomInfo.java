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
    private int documentDisplayMode;
    private int isBan;
    private String privateChat = "0";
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
        privateChat = json.optString("privateChat", "0");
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

    public void setName(String name) {
        this.name = name;
    }

    public void setBaseRecordInfo(BaseRecordInfo baseRecordInfo) {
        this.baseRecordInfo = baseRecordInfo;
    }

    public int getDocumentDisplayMode() {
        return documentDisplayMode;
    }

    public void setDocumentDisplayMode(int documentDisplayMode) {
        this.documentDisplayMode = documentDisplayMode;
    }

    public int getIsBan() {
        return isBan;
    }

    public void setIsBan(int isBan) {
        this.isBan = isBan;
    }

    /** One name/value of a downloaded record's room file. */
    public void parse(String name, Object value) {
        String text = String.valueOf(value);
        switch (name) {
            case "id": id = text; break;
            case "name": this.name = text; break;
            case "desc": desc = text; break;
            case "encryptId": encryptId = text; break;
            case "openMarquee": openMarquee = toInt(text); break;
            case "documentDisplayMode": documentDisplayMode = toInt(text); break;
            default: break;
        }
    }

    private static int toInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** "1" when the room lets viewers chat privately with teachers. */
    public String getPrivateChat() {
        return privateChat;
    }
}
