package com.prisavan.activities;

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
 * Job 50, daily check-in: a student with a bought course is checked in for today (a run of one day) and may share the
 * card (WeChat is not installed here); one without a course is asked to buy one first.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignInTest {
    @Test
    public void studentWithACourseIsCheckedInForToday() {
        Device device = PasswordLoginTest.loggedIn("sign-in", "13800000005", "123456");
        device.step("tap:id/id_tv_go_to_card");
        assertEquals("com.prisavan.activities.SignInActivity", device.top().getClass().getName());
        assertTrue(device.screenText().contains("1天"));
        // the card is shared through WeChat, which is not installed here
        device.step("tap:text=分享");
        device.step("tap:text=微信好友");
        assertEquals("安装微信可分享", PasswordLoginTest.lastToast());
    }

    @Test
    public void userWithoutACourseIsAskedToBuyOne() {
        Device device = PasswordLoginTest.loggedIn("sign-in-no-course", "13800000006", "123456");
        device.step("tap:id/id_tv_go_to_card");
        assertTrue(device.screenText().contains("购买课程后即可签到"));
    }
}
