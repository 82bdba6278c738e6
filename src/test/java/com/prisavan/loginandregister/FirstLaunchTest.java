package com.prisavan.loginandregister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import backend.BackendServer;
import harness.AppRunner;
import harness.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 1, first launch: the splash and the launch-ad screen pass, the login choice asks for the agreement, a guest
 * trial logs in with the device's uuid, and a guest who has chosen no exam is asked to pick one from the backend's
 * catalogue; the chosen exam opens the main screen. One who declines the agreement is offered it again or the guest
 * trial. (Classes are named by string: the start chain compiles only once
 * its closure is in the build.)
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FirstLaunchTest {
    @Test
    public void newUserAgreesTriesAsGuestAndIsAskedForAnExam() {
        Device device = new Device("first-launch");
        device.launch();
        assertEquals("com.prisavan.loginandregister.ChooseLoginModeActivity", device.top().getClass().getName());
        assertTrue(device.screenText().contains("《用户协议》"));

        device.step("tap:id/okuse_tv");
        assertFalse(device.screenText().contains("《用户协议》"));

        int guestsBefore = BackendServer.get().store.countWith("users", "guest");
        device.step("tap:id/have_try");
        assertEquals(guestsBefore + 1, BackendServer.get().store.countWith("users", "guest"));
        assertEquals("com.prisavan.activities.SelectExaminActivity", device.top().getClass().getName());
        assertTrue(device.screenText().contains("财会类"));

        // the exam chosen, the study tab shows its entries over the tab bar
        device.step("tap:text=初级会计");
        assertEquals("com.prisavan.activities.MainActivity", device.top().getClass().getName());
        assertTrue(device.onScreen("id/id_tv_to_question") && device.onScreen("id/mainbar_rv"));
    }

    @Test
    public void aUserWhoDeclinesTheAgreementMayStillTryAsGuest() {
        Device device = new Device("first-launch-declined");
        device.launch();
        device.step("tap:id/notuse_tv");
        assertTrue(device.onScreen("text=查看协议") && device.onScreen("text=仍不同意"));
        int guestsBefore = BackendServer.get().store.countWith("users", "guest");
        device.step("tap:id/tv_agree_try");
        assertEquals(guestsBefore + 1, BackendServer.get().store.countWith("users", "guest"));
        assertEquals("com.prisavan.activities.SelectExaminActivity", device.top().getClass().getName());
    }

    @Test
    public void eachAgreementLinkOpensItsOwnAgreement() {
        Device device = new Device("agreement-links");
        device.launch();
        device.step("tap:text=《用户协议》");
        assertTrue(device.screenText(), device.screenText().contains("用户注册协议"));
        device.step("back");
        device.step("tap:text=《隐私政策》");
        String privacy = device.screenText();
        assertTrue(privacy, privacy.contains("隐私政策") && !privacy.contains("《用户协议》"));
        device.step("back");

        // the WeChat login's links, after the agreement
        device.steps("tap:id/okuse_tv;tap:id/btn_layout;tap:id/center_check;tap:id/btn_1");
        device.step("tap:text=《用户协议》");
        assertTrue(device.screenText(), device.screenText().contains("用户注册协议"));
    }
}
