package com.prisavan.activities;

import static org.junit.Assert.assertTrue;

import com.prisavan.loginandregister.PasswordLoginTest;
import harness.AppRunner;
import harness.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 27, today's live classes: the study tab lists the bought course's class that is on now (and not the one of a
 * course not bought); a tap on it opens its live room.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveScheduleTest {
    @Test
    public void classOnNowIsListedAndJoined() {
        Device device = PasswordLoginTest.loggedIn("live-schedule", "13800000065", "123456");
        String home = device.screenText();
        assertTrue(home.contains("第一章 会计概述 直播"));
        assertTrue(!home.contains("经济法 总论 直播"));
        device.step("tap:text=第一章 会计概述 直播");
        assertTrue(String.valueOf(device.started), device.started.stream().anyMatch(c -> c.contains("BJYLive")));
    }
}
