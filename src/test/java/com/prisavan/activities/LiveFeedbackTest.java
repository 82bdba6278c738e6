package com.prisavan.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import backend.BackendServer;
import backend.AccountHandler;
import backend.LiveHandler;
import com.prisavan.loginandregister.PasswordLoginTest;
import harness.AppRunner;
import harness.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 32, complain about a live class from its room's menu: with a kind chosen, a text and a phone the complaint is
 * sent and the success page shows in place of the form; without a kind nothing is sent.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveFeedbackTest {
    private static int complaints(String uid) {
        return LiveHandler.count(BackendServer.get().store, "liveAdvice", "uid", uid);
    }

    @Test
    public void complaintIsSentWithItsKindTextAndPhone() {
        Device device = PasswordLoginTest.loggedIn("live-feedback", "13800000063", "123456");
        // in the room of the class on now, the menu beside the chat input offers 投诉反馈
        device.step("tap:text=第一章 会计概述 直播");
        device.step("wait:2000");
        device.step("tap:id/id_ll_to_advise");
        device.step("tap:id/report_tv");
        // the add-picture cell asks consent for the camera first
        device.step("tap:text=添加图片");
        assertTrue(device.screenText(), device.screenText().contains("《隐私政策》") && device.onScreen("id/id_tv_next"));
        device.step("tap:id/id_ima_close");
        device.step("type:id/id_advise_content=老师声音断断续续");
        device.step("type:id/id_user_phone=13800000063");
        device.step("tap:id/id_tv_commit");
        assertEquals("请完善必填信息", PasswordLoginTest.lastToast());
        assertEquals(0, complaints("100163"));

        device.step("tap:id/id_check_two");
        device.step("tap:id/id_tv_commit");
        assertTrue(device.screenText().contains("投诉成功") && !device.onScreen("id/id_tv_commit"));
        assertEquals(1, complaints("100163"));
        assertEquals("2", AccountHandler.field(BackendServer.get().store, "liveAdvice", "uid", "100163", "type"));
    }
}
