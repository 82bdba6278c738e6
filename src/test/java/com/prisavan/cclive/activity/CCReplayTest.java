package com.prisavan.cclive.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prisavan.loginandregister.PasswordLoginTest;
import harness.AppRunner;
import harness.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 28 on the CC platform: an ended public class's replay (the public-class tab's 观看回放, as LiveRoomLoader opens a
 * CC class whose state is vod) logs in to the live platform and shows the record's chat in record order; a record
 * that is not the room's is refused and the room says so.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CCReplayTest {
    /** The public-class tab's replays: the first, 初级会计 真题串讲 (public class 6602), opened by 观看回放. */
    private static void replayRoom(Device device) {
        device.step("tap:text=公开课");
        device.step("tap:text=观看回放");
        assertEquals("com.prisavan.cclive.activity.CCReplayChatRoomActivity", device.top().getClass().getName());
    }

    @Test
    public void replayRoomShowsTheRecordsChat() {
        Device device = PasswordLoginTest.loggedIn("cc-replay", "13800000005", "123456");
        replayRoom(device);
        device.step("wait:14000");
        assertEquals("com.prisavan.cclive.activity.CCReplayChatRoomActivity", device.top().getClass().getName());
        assertTrue(device.onScreen("id/videocontroller") && device.onScreen("id/text_act_chat_room"));
        String text = device.screenText();
        // the chat shows as the record reaches it: the line at 12 s, not yet the one at 340 s
        assertTrue(text.contains("老师好"));
        assertTrue(!text.contains("运杂费计入成本吗"));
    }

    @Test
    public void aRecordOfAnotherRoomIsRefused() {
        Device device = PasswordLoginTest.loggedIn("cc-replay-wrong", "13800000005", "123456");
        // the class's record is one of another room
        com.google.gson.JsonObject live = backend.BackendServer.get().store.find("publicLives", "liveId", "6602");
        live.addProperty("recordId", "CCREC020101");
        try {
            replayRoom(device);
            device.step("wait:2000");
            assertTrue(device.screenText().contains("进入直播回放失败"));
        } finally {
            live.addProperty("recordId", "CCREC030101");
        }
    }
}
