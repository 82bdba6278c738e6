package com.prisavan.baijiayun.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.talnono.account.LoginActTest;
import com.prisavan.loginandregister.PasswordLoginTest;
import harness.AppRunner;
import harness.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 28 in the other version on Baijiayun: from its home page's live entry, a student whose course is 经济法基础
 * taps that course's Baijiayun class that has ended (CH5503); it opens in the Baijiayun replay room, which enters
 * the playback, plays on the player's clock, and shows the replay's chat, where no line can be sent.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BaiJiaYunReplayChatRoomTest {
    @Test
    public void anEndedBaijiayunClassReplaysWithItsChat() {
        Device device = LoginActTest.onMainScreen("t-bjy-replay", "13800000961", "123456");
        if (device.find("id/dialog_button_confirm") != null) device.step("tap:id/dialog_button_confirm");
        device.step("tap:id/txt_live_broadcast");
        assertEquals("cn.talnono.main.LiveListAct", device.top().getClass().getName());

        device.step("tap:text=经济法 总论 直播");
        device.pass(5000);
        assertEquals("cn.talnono.baijiayun.activity.BaiJiaYunReplayChatRoomActivity", device.top().getClass().getName());
        assertTrue(device.onScreen("id/videocontroller") && device.onScreen("id/text_act_chat_room"));
        String room = device.screenText();
        assertTrue(room, room.contains("00:00:05") && !room.contains("正在加载视频"));
        assertTrue(device.onScreen("id/pauseresumeplay") && device.onScreen("id/text_act_chat_room"));

        device.step("tap:id/text_chatroom");
        assertTrue(device.screenText(), device.screenText().contains("聊天室暂无消息"));
        device.step("tap:id/text_act_chat_room");
        assertEquals("回放课程不支持留言", PasswordLoginTest.lastToast());
    }
}
