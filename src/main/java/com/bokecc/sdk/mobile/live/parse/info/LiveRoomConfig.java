/*
 * Builds a live room's configuration from a room JSON response in one constructor pass, then
 * exposes the parsed parts only through getters. Each nested section (room, template, live,
 * viewer, publishInfo) is parsed only when it is present, so a missing section leaves its field
 * null. The pusher URLs rely on the room and viewer parsed before them. The default marquee step
 * runs last because it needs both the room and the viewer.
 */
package com.bokecc.sdk.mobile.live.parse.info;

import com.bokecc.sdk.mobile.live.parse.util.PusherUrlHelper;
import com.bokecc.sdk.mobile.live.pojo.LiveInfo;
import com.bokecc.sdk.mobile.live.pojo.Marquee;
import com.bokecc.sdk.mobile.live.pojo.PublishInfo;
import com.bokecc.sdk.mobile.live.pojo.RoomInfo;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;
import com.bokecc.sdk.mobile.live.pojo.Viewer;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveRoomConfig {
    private String primaryPusherUrl;
    private String backupPusherUrl;
    private Viewer viewer;
    private RoomInfo roomInfo;
    private LiveInfo liveInfo;
    private TemplateInfo template;
    private int watermark;
    private String fileProcess;
    private PublishInfo publishInfo;
    private String announcement;

    /**
     * A JSONException from a strict get call, such as a pusher object without nsp, propagates out
     * of the constructor, so no config is produced.
     */
    public LiveRoomConfig(JSONObject jsonObject) throws JSONException {
        JSONObject jsonRoom = jsonObject.optJSONObject("room");
        if (jsonRoom != null) {
            roomInfo = new RoomInfo(jsonRoom);
            // Watermark stays 0 when there is no room section or no watermark key; optInt also
            // yields 0 for a non-numeric value.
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
            liveInfo = new LiveInfo(jsonLive);
        }

        JSONObject jsonViewer = jsonObject.optJSONObject("viewer");
        if (jsonViewer != null) {
            viewer = new Viewer(jsonViewer);
        }

        JSONObject jsonPusher = jsonObject.optJSONObject("pusherNode");
        if (jsonPusher != null) {
            // 推流地址
            String encryptId = "";
            // The nsp of a top-level pusher object takes precedence over the room's encrypt id:
            // room id R plus pusher nsp N gives N. With no room and no pusher, the empty string is
            // passed on.
            if(roomInfo != null){
                encryptId = roomInfo.getEncryptId();
            }
            if (jsonObject.has("pusher")) {
                encryptId = jsonObject.getJSONObject("pusher").getString("nsp");
            }
            // Both URLs come from the same pusherNode object and differ only in the node key; both
            // stay null when pusherNode is absent.
            primaryPusherUrl = PusherUrlHelper.buildLivePusherUrl(jsonPusher, viewer, true, "primary", encryptId);
            backupPusherUrl = PusherUrlHelper.buildLivePusherUrl(jsonPusher, viewer, true, "backup", encryptId);
        }
        if (jsonObject.has("fileProcess")) {
            fileProcess = jsonObject.optString("fileProcess");
        }
        if (jsonObject.has("publishInfo")) {
            // getJSONObject throws when publishInfo is present but is not an object.
            publishInfo = new PublishInfo(jsonObject.getJSONObject("publishInfo"));
        }

        if (jsonObject.has("announcement")) {
            announcement = jsonObject.optString("announcement");
        }

        // 跑马灯
        if (roomInfo != null && viewer != null && roomInfo.getOpenMarquee() == 1 && viewer.getMarquee() == null) {
            String defaultMarquee = Marquee.getDefault(viewer.getName());
            viewer.setMarquee(new Marquee(defaultMarquee));
        }
    }

    public String getAnnouncement() {
        return announcement;
    }

    public String getBackupPusherUrl() {
        return backupPusherUrl;
    }

    public String getFileProcess() {
        return fileProcess;
    }

    public LiveInfo getLiveInfo() {
        return liveInfo;
    }

    public PublishInfo getPublishInfo() {
        return publishInfo;
    }

    public String getPrimaryPusherUrl() {
        return primaryPusherUrl;
    }

    public RoomInfo getRoomInfo() {
        return roomInfo;
    }

    public TemplateInfo getTemplate() {
        return template;
    }

    public Viewer getViewer() {
        return viewer;
    }

    public int getWatermark() {
        return watermark;
    }
}
