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
 * record reaches it (the Baijiayun replay: BjyReplayTest); an ended class on the app's own chat room opens its replay
 * with the chat's lines and the handouts on two tabs.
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

    @Test
    public void anEndedClassOnItsOwnChatRoomShowsItsChatBesideTheHandouts() {
        Device device = PasswordLoginTest.loggedIn("class-tab-own-replay", "13800000065", "123456");
        device.step("tap:text=班级");
        device.step("tap:text=存货的计价 直播（聊天室）");
        device.step("wait:2000");
        assertEquals("com.prisavan.activities.LiveChatRoomActivity", device.top().getClass().getName());
        // 聊天 and 讲义 stand side by side; the chat's lines show, without its empty note or its list's pull header
        int[] chat = new int[2], handouts = new int[2];
        device.find("id/chat_text").getLocationOnScreen(chat);
        device.find("id/handouts_text").getLocationOnScreen(handouts);
        assertTrue(chat[1] == handouts[1] && chat[0] < handouts[0]);
        String room = device.screenText();
        assertTrue(room, room.contains("小周：老师好") && !room.contains("聊天室暂无消息"));
        assertEquals(0, ((android.view.View) device.find("text=下拉刷新").getParent()).getHeight());
        // the room's timers stop with it
        device.step("back");
        device.step("wait:3000");
    }
}
