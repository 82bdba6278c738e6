package cn.talnono.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.talnono.account.LoginActTest;
import cn.talnono.vitamio.VitamioVideoView;
import harness.AppRunner;
import harness.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 27 in the other version: from its home page's live entry the user sees the chosen course's live classes by
 * time; a class on its own chat room that is on now opens in the chat-room player and plays its stream, one that
 * starts tomorrow opens on the countdown to its start (the room reads the day and the time of day apart). Job 30 there:
 * in a Baijiayun class's room the chat dialog sends a line, which the live keeps.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveListTest {
    private static final String ROOM = "cn.talnono.questionnew.LiveChatRoomAct";

    private static VitamioVideoView player(Device device) {
        return (VitamioVideoView) device.top().findViewById(cn.talnono.R.id.act_chat_room_alivc_video_view);
    }

    /** Logged in on the other version's login screen, the exam picked, and its live list opened from the home page. */
    private static Device liveList(String name) {
        Device device = LoginActTest.loginScreen(name);
        LoginActTest.logIn(device, "13800000315", "talnono5");
        device.step("tap:text=初级会计职称");
        assertEquals("cn.talnono.main.MainAct", device.top().getClass().getName());
        if (device.find("id/dialog_button_confirm") != null) device.step("tap:id/dialog_button_confirm");
        device.step("tap:id/txt_live_broadcast");
        assertEquals("cn.talnono.main.LiveListAct", device.top().getClass().getName());
        return device;
    }

    @Test
    public void aClassOnNowPlaysAndOneToComeCountsDown() {
        Device device = liveList("t-live-list");
        String list = device.screenText();
        assertTrue(list, list.contains("第一章 会计概述 直播") && list.contains("第四章 负债 直播（聊天室）")
                && list.contains("第五章 所有者权益 直播（聊天室）"));
        assertFalse(list, list.contains("经济法 总论 直播"));

        device.step("tap:text=第四章 负债 直播（聊天室）");
        assertEquals(ROOM, device.top().getClass().getName());
        device.step("wait:3000");
        assertTrue(player(device).isPlaying());
        assertTrue(String.valueOf(player(device).getCurrentPosition()), player(device).getCurrentPosition() > 0);
        // leaving a live under way asks for a rating first; the user leaves without one
        device.step("back");
        device.step("tap:id/sevaluate_leave");
        assertEquals("cn.talnono.main.LiveListAct", device.top().getClass().getName());

        device.step("tap:text=第五章 所有者权益 直播（聊天室）");
        assertEquals(ROOM, device.top().getClass().getName());
        device.step("wait:1000");
        String room = device.screenText();
        assertTrue(room, room.contains("1天") && room.contains("2时"));
        assertFalse(player(device).isPlaying());
        device.step("back");
    }

    @Test
    public void theBaijiayunRoomsChatDialogSendsALine() throws org.json.JSONException {
        Device device = liveList("t-live-bjy-chat");
        device.step("tap:text=第一章 会计概述 直播");
        device.step("wait:2000");
        assertEquals("cn.talnono.baijiayun.activity.BaiJiaYunLiveChatRoomActivity", device.top().getClass().getName());
        assertTrue(device.onScreen("id/text_act_chat_room"));
        device.step("tap:id/text_act_chat_room");
        assertEquals("cn.talnono.baijiayun.activity.BaiJiaYunChatDialogActivity", device.top().getClass().getName());
        device.step("type:id/etContent_act_chat_room=老师，讲义在哪下载？");
        device.step("tap:id/zhanshi_send_msg");
        // the line the server took shows in the room's chat
        assertTrue(device.screenText(), device.screenText().contains("老师，讲义在哪下载？"));
        int kept = 0;
        for (Object row : (java.util.List<?>) backend.BackendServer.get().store.all("liveChatLogs")) {
            org.json.JSONObject r = new org.json.JSONObject(row.toString());
            if ("100315".equals(r.optString("uid")) && "老师，讲义在哪下载？".equals(r.optString("content"))) kept++;
        }
        assertEquals(1, kept);
    }
}
