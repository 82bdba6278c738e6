package com.prisavan.baijiayun.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import backend.BackendServer;
import com.prisavan.loginandregister.PasswordLoginTest;
import harness.AppRunner;
import harness.Device;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Jobs 27 and 30 on Baijiayun: a live class's room (opened as LiveRoomLoader opens it for a Baijiayun class that is
 * live) gets its sign for the class's room, enters it, and a chat line the user sends through the chat input is kept
 * and shown in the room; a room no live class holds gets no sign, and the room is not entered.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BjyLiveRoomTest {
    private static String liveRoom(String roomId) {
        return "open:com.prisavan.baijiayun.activity.BJYLiveAct?channelnumber=CH5501&courseId=1101"
                + "&courseName=初级会计实务&module=1&liveParameters={\"livesource\":\"3\",\"state\":\"live\","
                + "\"title\":\"第一章 会计概述 直播\",\"livetype\":\"1\",\"starttime\":\"2026-01-01 09:00:00\","
                + "\"endtime\":\"2099-01-01 09:00:00\",\"kejian\":\"\",\"parameters\":{\"roomid\":\"" + roomId + "\","
                + "\"room_id\":\"" + roomId + "\",\"uid\":\"100001\",\"bjy_uid\":\"bjy100001\"}}";
    }

    private static int chatLines(String uid, String channel, String content) throws JSONException {
        int n = 0;
        for (Object row : (List<?>) BackendServer.get().store.all("liveChatLogs")) {
            JSONObject r = new JSONObject(row.toString());
            if (uid.equals(r.optString("uid")) && channel.equals(r.optString("channelnumber"))
                    && content.equals(r.optString("content"))) n++;
        }
        return n;
    }

    @Test
    public void roomIsEnteredWithItsSignAndASentLineIsShown() throws JSONException {
        Device device = PasswordLoginTest.loggedIn("bjy-live", "13800000000", "123456");
        device.step(liveRoom("18120551"));
        device.step("wait:2000");
        assertEquals("com.prisavan.baijiayun.activity.BJYLiveAct", device.top().getClass().getName());
        assertTrue(device.screenText(), device.screenText().contains("第一章 会计概述 直播"));
        assertFalse(device.screenText(), device.screenText().contains("正在初始化聊天室"));

        device.step("tap:id/tvChat");
        device.step("type:id/etContent_act_chat_room=老师好");
        device.step("tap:id/content_send_msg");
        device.step("tap:id/tv_send");
        assertTrue(device.screenText(), device.screenText().contains("老师好"));
        assertEquals(1, chatLines("100001", "CH5501", "老师好"));
        device.step("back");
    }

    @Test
    public void aRoomNoClassHoldsIsNotEntered() {
        Device device = PasswordLoginTest.loggedIn("bjy-live-unknown", "13800000000", "123456");
        device.step(liveRoom("99999999"));
        device.step("wait:2000");
        assertFalse(device.screenText(), device.screenText().contains("第一章 会计概述 直播"));
        assertFalse(device.screenText(), device.screenText().contains("正在初始化聊天室"));
        device.step("back");
    }
}
