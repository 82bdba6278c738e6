package com.prisavan.cclive.activity;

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
 * Job 29 on the CC platform: a public class that has ended opens (as LiveRoomLoader opens it) in the appointment
 * room on its record: the record plays and the room shows the class's chat.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CCAppointmentLiveTest {
    @Test
    public void anEndedPublicClassPlaysItsRecordWithItsChat() {
        Device device = PasswordLoginTest.loggedIn("cc-appointment", "13800000005", "123456");
        device.step("open:com.prisavan.cclive.activity.CCAppointmentLiveActivity?courseId=1101&roomid=CC0A1B2C3D4E5F60"
                + "&pwd=&ccid=CCACCOUNT01&recordId=CCREC030101&liveType=0&username=签到测&isLive:bool=false"
                + "&livesource=4&channelnumber=PC6602&title=初级会计 真题串讲&starttime=2026-12-01 19:00"
                + "&talkroomid=6602&liveId=6602");
        device.step("wait:5000");
        assertEquals("com.prisavan.cclive.activity.CCAppointmentLiveActivity", device.top().getClass().getName());
        String text = device.screenText();
        assertTrue(text.contains("初级会计 真题串讲"));
        assertTrue(text.contains("老师好"));
        assertTrue(text.contains("运杂费计入成本吗"));
    }
}
