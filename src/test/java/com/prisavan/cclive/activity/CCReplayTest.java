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
 * Job 28 on the CC platform: a live class's replay room (opened as LiveRoomLoader opens it for a CC class whose
 * state is vod) logs in to the live platform and shows the record's chat in record order; a record that is not the
 * room's is refused and the room says so.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CCReplayTest {
    private static String replayRoom(String recordId) {
        return "open:com.prisavan.cclive.activity.CCReplayChatRoomActivity?channelnumber=CH5501&courseId=1101"
                + "&courseName=初级会计实务&module=1&liveParameters={\"livesource\":\"4\",\"state\":\"vod\","
                + "\"title\":\"第3章 存货（上）\",\"livetype\":\"1\",\"talkroomid\":\"5501\",\"parameters\":{"
                + "\"roomid\":\"CC0A1B2C3D4E5F60\",\"cc_userid\":\"CCACCOUNT01\",\"recordId\":\"" + recordId + "\"}}";
    }

    @Test
    public void replayRoomShowsTheRecordsChat() {
        Device device = PasswordLoginTest.loggedIn("cc-replay", "13800000005", "123456");
        device.step(replayRoom("CCREC030101"));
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
        device.step(replayRoom("CCREC020101"));
        device.step("wait:2000");
        assertTrue(device.screenText().contains("进入直播回放失败"));
    }
}
