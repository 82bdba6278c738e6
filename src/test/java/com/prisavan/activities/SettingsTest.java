/*
 * Two settings flows on the simulated device. The first has the password change refused with a
 * wrong old password and accepted with the right one, then logs out and confirms the user row
 * still exists in the store. The second snapshots live threads before opening the about page to
 * isolate the carousel's timer thread, then checks that thread ends once the page is closed.
 */
package com.prisavan.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import backend.AccountHandler;
import backend.BackendServer;
import com.prisavan.loginandregister.PasswordLoginTest;
import harness.AppRunner;
import harness.Device;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 52, settings: the settings screen shows the account's phone; the password is changed only with the right old
 * one; logging out returns to the login choice and keeps the account (a stale session's 40051: AccountClosingTest).
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
    @Test
    public void passwordChangeNeedsTheOldPasswordAndLogoutEndsTheSession() {
        Device device = PasswordLoginTest.loggedIn("settings", "13800000003", "123456");
        device.step("tap:text=我的");
        device.step("tap:id/iv_my_setting");
        assertEquals("com.prisavan.activities.SetUpActivity", device.top().getClass().getName());

        device.step("tap:id/modify_pwd_rl");
        assertEquals("com.prisavan.activities.ModifyPassWordActivity", device.top().getClass().getName());
        device.step("type:id/enter_used_pwd_et=654321");
        device.step("type:id/enter_new_pwd_et=112233");
        device.step("tap:id/finsh_ok_btn");
        assertEquals("原密码错误，请重新输入", PasswordLoginTest.lastToast());
        // Only the old password is retyped; the new one typed before the refusal is reused.
        device.step("type:id/enter_used_pwd_et=123456");
        device.step("tap:id/finsh_ok_btn");
        assertEquals("密码修改成功", PasswordLoginTest.lastToast());
        assertEquals("com.prisavan.activities.SetUpActivity", device.top().getClass().getName());

        device.step("tap:id/loginout_rl");
        device.step("tap:id/dial_phone_tv");
        assertEquals("com.prisavan.loginandregister.ChooseLoginModeActivity", device.top().getClass().getName());
        // The uid still being found shows logging out keeps the account row.
        assertEquals("100103", AccountHandler.field(BackendServer.get().store, "users", "tel", "13800000003", "uid"));
    }

    @Test
    public void theAboutPageBesideTheSettingsStopsItsCarouselTimerWhenClosed() throws Exception {
        Device device = PasswordLoginTest.loggedIn("about-us", "13800000066", "123456");
        device.step("tap:text=我的");
        // Taken before the tap, so any thread left after removing these was started by the about
        // page.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        device.step("tap:id/about_bk_ll");
        device.step("wait:3000");
        assertEquals("com.prisavan.activities.AboutMineActivity", device.top().getClass().getName());
        // the carousel's timer: the pool thread the page started
        Set<Thread> timers = new HashSet<>(Thread.getAllStackTraces().keySet());
        timers.removeAll(before);
        // Keeps threads named as Executors' default factory names them, "pool-N-thread-M".
        timers.removeIf(t -> !t.getName().startsWith("pool-"));
        assertFalse(timers.isEmpty());
        device.step("back");
        for (Thread timer : timers) {
            // Each timer gets up to two seconds to end; one still alive fails with its name.
            timer.join(2000);
            assertFalse(timer.getName(), timer.isAlive());
        }
    }
}
