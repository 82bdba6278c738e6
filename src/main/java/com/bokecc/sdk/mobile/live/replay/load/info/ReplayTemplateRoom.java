/*
 * Pairs the template and room info so both load strategies can hand them to the callback as one
 * object. Either field may be null, because the V1 strategy builds it from whatever casts
 * succeeded.
 */
package com.bokecc.sdk.mobile.live.replay.load.info;

import com.bokecc.sdk.mobile.live.pojo.RoomInfo;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;

/**
 * 文件描述：回放模板和房间信息模型
 */
public class ReplayTemplateRoom {

    private TemplateInfo template;
    private RoomInfo room;

    public ReplayTemplateRoom(TemplateInfo template, RoomInfo room) {
        this.template = template;
        this.room = room;
    }

    public void setTemplate(TemplateInfo template) {
        this.template = template;
    }

    public RoomInfo getRoom() {
        return room;
    }

    public void setRoom(RoomInfo room) {
        this.room = room;
    }

    public TemplateInfo getTemplate() {
        return template;
    }
}
