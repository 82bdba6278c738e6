package com.prisavan.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bokecc.sdk.mobile.live.DWLive;
import com.prisavan.loginandregister.PasswordLoginTest;
import harness.AppRunner;
import harness.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Jobs 27 and 28 from the class tab (as LiveRoomLoader opens a listed class by its channel): a CC class of tomorrow
 * opens the CC live room, which logs in to the live platform's room and counts down to the start; an ended CC class
 * opens its replay room, which logs in to the class's record (with the room's viewer token) and shows its chat as the
 * record reaches it (the Baijiayun replay: BjyReplayTest).
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClassTabLiveRoomsTest {
    @Test
    public void aCCClassOfTomorrowOpensTheLiveRoomOnItsCountdown() {
        Device device = PasswordLoginTest.loggedIn("class-tab-cc-live", "13800000812", "123456");
        device.step("tap:text=班级");
        device.step("tap:text=第二章 会计要素 直播");
        device.step("wait:3000");
        assertEquals("com.prisavan.cclive.activity.CCLiveChatRoomActivity", device.top().getClass().getName());
        String room = device.screenText();
        assertTrue(room, room.contains("0天") && room.contains("23时"));
        assertNotNull(DWLive.getInstance().getRoomConfig());
        assertEquals("初级会计实务 直播课", DWLive.getInstance().getRoomInfo().getName());
        assertFalse(DWLive.getInstance().getRoomConfig().getPublishInfo().isPublishing());
    }

    @Test
    public void anEndedCCClassOpensItsRecordWithItsChat() {
        Device device = PasswordLoginTest.loggedIn("class-tab-cc-replay", "13800000813", "123456");
        device.step("tap:text=班级");
        device.step("tap:text=第二章 会计法律制度 直播");
        assertEquals("com.prisavan.cclive.activity.CCReplayChatRoomActivity", device.top().getClass().getName());
        device.step("wait:10000");
        assertFalse(device.screenText(), device.screenText().contains("会计法什么时候施行"));
        device.step("wait:25000");
        assertTrue(device.screenText(), device.screenText().contains("会计法什么时候施行"));
    }
}
