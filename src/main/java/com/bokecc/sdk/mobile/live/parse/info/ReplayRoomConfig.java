/*
 * Parses a replay room's configuration JSON in one constructor pass into room, template, live,
 * viewer, pusher URL, record and draw-timing data, which the getters expose. Each section is
 * parsed only when present. The primary pusher URL falls back to the backup node when the primary
 * build comes out empty. The record info is non-null after parsing, taken from the record section
 * or built from the room's base record data, and is then attached to the room.
 */
package com.bokecc.sdk.mobile.live.parse.info;

import android.text.TextUtils;

import com.bokecc.sdk.mobile.live.parse.util.PusherUrlHelper;
import com.bokecc.sdk.mobile.live.pojo.Marquee;
import com.bokecc.sdk.mobile.live.pojo.RecordInfo;
import com.bokecc.sdk.mobile.live.pojo.RoomInfo;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayLiveInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.Viewer;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplayRoomConfig {
    private String sessionId;
    private String primaryPusherUrl;
    private Viewer viewer;
    private RoomInfo roomInfo;
    private ReplayLiveInfo liveInfo;
    private String encryptRecordId;
    private TemplateInfo template;
    private int watermark;
    private String fileProcess;
    private RecordInfo recordInfo;
    private String recordVideoId;
    private int drawRequestTime;

    /**
     * Leaves every field at its default, including drawRequestTime at 0 and recordInfo null,
     * unlike the parsing constructor.
     */
    public ReplayRoomConfig() {
    }

    public int getDrawRequestTime() {
        return drawRequestTime;
    }

    public ReplayRoomConfig(JSONObject jsonObject) throws JSONException {
        // optString returns an empty string, not null, when a key is missing, so encryptRecordId
        // and sessionId are never null after parsing.
        encryptRecordId = jsonObject.optString("encryptRecordId");// 回放id
        sessionId = jsonObject.optString("sessionId");
        JSONObject jsonRoom = jsonObject.optJSONObject("room");
        if (jsonRoom != null) {
            roomInfo = new RoomInfo(jsonRoom);
            if (jsonRoom.has("watermark")){
                watermark = jsonRoom.optInt("watermark");
            }
        }

        JSONObject jsonTemplate = jsonObject.optJSONObject("template");
        if (jsonTemplate != null) {
            template = new TemplateInfo(jsonTemplate);
        }

        JSONObject jsonLive = jsonObject.optJSONObject("live");
        if (jsonLive != null) {
            // recordVideoId is read only when a live section exists; without one it stays null.
            recordVideoId = jsonLive.optString("encryptRecordvideoId");// 直播视频id
            liveInfo = new ReplayLiveInfo(jsonLive);
        }

        JSONObject jsonViewer = jsonObject.optJSONObject("viewer");
        if (jsonViewer != null) {
            viewer = new Viewer(jsonViewer);
        }
        // drawRequestTime defaults to 1 when the key is absent. A value that is present but not
        // numeric gives 0 through optInt.
        if (jsonObject.has("drawRequestTime")){
            drawRequestTime = jsonObject.optInt("drawRequestTime");
        }else{
            drawRequestTime = 1;
        }

        JSONObject jsonPusher = jsonObject.optJSONObject("pusherNode");
        if (jsonPusher != null) {
            // 回放路径中需要替换为房间encryptRoomId
            String encryptRoomId = jsonObject.optString("encryptRoomId");
            // 推流地址
            primaryPusherUrl = PusherUrlHelper.buildReplayPusherUrl(jsonPusher, sessionId, true, "primary", encryptRoomId);
            // Only one URL is kept. The backup node is used when the primary build returns null or
            // an empty string, and the URL stays null when pusherNode is missing.
            if (TextUtils.isEmpty(primaryPusherUrl)){
                primaryPusherUrl = PusherUrlHelper.buildReplayPusherUrl(jsonPusher, sessionId, true, "backup", encryptRoomId);
            }
        }

        if (jsonObject.has("fileProcess")) {
            fileProcess = jsonObject.optString("fileProcess");
        }



        // 跑马灯
        if (roomInfo != null && viewer != null && roomInfo.getOpenMarquee() == 1 && viewer.getMarquee() == null) {
            // Runs only after room and viewer are both parsed. A marquee already supplied in the
            // viewer JSON is left as it is.
            String defaultMarquee = Marquee.getDefault(viewer.getName());
            viewer.setMarquee(new Marquee(defaultMarquee));
        }

        // check record info.
        if (jsonObject.has("record")){
            // optJSONObject yields null when record is present but is not an object, and that null
            // is handed to RecordInfo.
            recordInfo = new RecordInfo(jsonObject.optJSONObject("record"));
        } else {
            // create recordInfo, make CCRecordInfo is not empty
            recordInfo = new RecordInfo();
            // With no record section, title and description are copied from the room's base record
            // info. With no room, the empty RecordInfo is kept.
            if (roomInfo != null && roomInfo.getBaseRecordInfo() != null){
                recordInfo.setTitle(roomInfo.getBaseRecordInfo().getTitle());
                recordInfo.setDescription(roomInfo.getBaseRecordInfo().getDescription());
            }
        }

        // The record info is attached back to the room. roomInfo is null here when the JSON
        // has no room object.
        if (roomInfo != null) {
            roomInfo.setReCordInfo(recordInfo);
        }
    }

    /**
     * Setters replace the parsed values without re-linking them; setRecordInfo does not attach the
     * new record to the room.
     */
    public void setRecordInfo(RecordInfo recordInfo) {
        this.recordInfo = recordInfo;
    }

    public void setRoomInfo(RoomInfo roomInfo) {
        this.roomInfo = roomInfo;
    }

    public void setTemplate(TemplateInfo template) {
        this.template = template;
    }

    public String getEncryptRecordId() {
        return encryptRecordId;
    }

    public String getFileProcess() {
        return fileProcess;
    }

    public RecordInfo getRecordInfo() {
        return recordInfo;
    }

    public ReplayLiveInfo getLiveInfo() {
        return liveInfo;
    }

    public RoomInfo getRoomInfo() {
        return roomInfo;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getPrimaryPusherUrl() {
        return primaryPusherUrl;
    }

    public TemplateInfo getTemplate() {
        return template;
    }

    public String getRecordVideoId() {
        return recordVideoId;
    }

    public Viewer getViewer() {
        return viewer;
    }

    public int getWatermark() {
        return watermark;
    }
}
