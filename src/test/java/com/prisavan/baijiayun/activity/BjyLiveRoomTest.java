package com.prisavan.baijiayun.activity;

import static org.junit.Assert.assertFalse;

import com.prisavan.loginandregister.PasswordLoginTest;
import harness.AppRunner;
import harness.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 27 on Baijiayun: a room gets its sign only for a Baijiayun room a live class holds; a class whose room number is
 * no Baijiayun room's gets none, and the room is not entered (the room entered and its chat: LiveScheduleTest).
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BjyLiveRoomTest {
    @Test
    public void aRoomNoClassHoldsIsNotEntered() {
        Device device = PasswordLoginTest.loggedIn("bjy-live-unknown", "13800000000", "123456");
        com.google.gson.JsonObject live = backend.BackendServer.get().store.find("lives", "channelNumber", "CH5501");
        live.addProperty("roomid", "closed");
        try {
            device.step("tap:text=第一章 会计概述 直播");
            device.step("wait:2000");
            assertFalse(device.screenText(), device.screenText().contains("第一章 会计概述 直播"));
            assertFalse(device.screenText(), device.screenText().contains("正在初始化聊天室"));
            device.step("back");
        } finally {
            live.addProperty("roomid", "18120551");
        }
    }
}
