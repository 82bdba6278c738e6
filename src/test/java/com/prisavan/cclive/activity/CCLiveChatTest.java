package com.prisavan.cclive.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prisavan.loginandregister.PasswordLoginTest;
import com.tencent.imsdk.TIMManager;
import harness.AppRunner;
import harness.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 30 in the CC live room: the room signs in to the chat room (IM) with the backend's token, the chat dialog
 * sends a line, which shows in the room's chat list; an empty line is not sent and the dialog stays.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CCLiveChatTest {
    @Test
    public void aLineSentFromTheChatDialogShowsInTheRoom() {
        Device device = PasswordLoginTest.loggedIn("cc-live-chat", "13800001000", "123456");
        device.step("tap:text=班级");
        device.step("tap:text=第二章 会计要素 直播");
        device.step("wait:3000");
        assertEquals(CCLiveChatRoomActivity.class.getName(), device.top().getClass().getName());
        assertTrue(device.onScreen("id/videocontroller") && device.onScreen("id/text_act_chat_room"));
        assertEquals("201000", TIMManager.getInstance().getLoginUser());
        assertFalse(device.screenText(), device.screenText().contains("聊天室初始化失败"));

        device.step("tap:id/text_act_chat_room");
        assertEquals(CCLiveChatDialogActivity.class.getName(), device.top().getClass().getName());
        device.step("tap:id/zhanshi_send_msg");
        assertEquals(CCLiveChatDialogActivity.class.getName(), device.top().getClass().getName());

        device.step("type:id/etContent_act_chat_room=老师好，第二章开始了吗");
        device.step("tap:id/zhanshi_send_msg");
        device.step("wait:1000");
        assertEquals(CCLiveChatRoomActivity.class.getName(), device.top().getClass().getName());
        assertTrue(device.screenText(), device.screenText().contains("老师好，第二章开始了吗"));
    }
}
