package com.prisavan.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prisavan.loginandregister.PasswordLoginTest;
import harness.AppRunner;
import harness.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 27, today's live classes: the study tab lists the bought course's class that is on now (and not the one of a
 * course not bought); a tap on it opens its Baijiayun room, entered with its sign, where a line sent through the chat
 * input is kept and shown (job 30).
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveScheduleTest {
    @Test
    public void classOnNowIsListedAndJoined() {
        Device device = PasswordLoginTest.loggedIn("live-schedule", "13800000065", "123456");
        String home = device.screenText();
        assertTrue(home.contains("第一章 会计概述 直播"));
        assertTrue(!home.contains("经济法 总论 直播"));
        device.step("tap:text=第一章 会计概述 直播");
        assertTrue(String.valueOf(device.started), device.started.stream().anyMatch(c -> c.contains("BJYLive")));

        // the room is entered with its sign, and a line sent through the chat input is kept and shown
        device.step("wait:2000");
        assertEquals("com.prisavan.baijiayun.activity.BJYLiveAct", device.top().getClass().getName());
        assertTrue(device.screenText(), device.screenText().contains("第一章 会计概述 直播"));
        assertFalse(device.screenText(), device.screenText().contains("正在初始化聊天室"));
        // the player's switch and the one beside the small window say what they swap
        assertTrue(device.screenText(), device.screenText().contains("视频/课件") && device.screenText().contains("大小窗互换"));
        device.step("tap:id/tvChat");
        device.step("type:id/etContent_act_chat_room=老师好");
        device.step("tap:id/content_send_msg");
        device.step("tap:id/tv_send");
        assertTrue(device.screenText(), device.screenText().contains("老师好"));
        assertEquals(1, backend.BackendServer.get().store.where("liveChatLogs", r -> "100165".equals(backend.Store.str(r, "uid"))
                && "CH5501".equals(backend.Store.str(r, "channelnumber")) && "老师好".equals(backend.Store.str(r, "content"))).size());
        device.step("back");
    }
}
