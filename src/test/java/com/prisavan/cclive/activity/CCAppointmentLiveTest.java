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
 * Job 29 on the CC platform: a public class the user booked that has ended stands in the study tab's classes of the
 * day; its detail page takes the user (as LiveRoomLoader opens it) into the appointment room on its record: the record
 * plays and the room shows the class's chat.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CCAppointmentLiveTest {
    @Test
    public void anEndedPublicClassPlaysItsRecordWithItsChat() {
        Device device = PasswordLoginTest.loggedIn("cc-appointment", "13800000850", "123456");
        assertTrue(device.screenText(), device.screenText().contains("初级会计 存货公开课"));
        device.step("tap:text=初级会计 存货公开课");
        assertTrue(String.valueOf(device.started), device.started.contains("com.prisavan.activities.LiveDetailsActivity"));
        device.step("wait:5000");
        assertEquals("com.prisavan.cclive.activity.CCAppointmentLiveActivity", device.top().getClass().getName());
        assertTrue(device.onScreen("id/tv_title") && device.onScreen("id/tvChat"));
        assertEquals("说点什么吧", String.valueOf(((android.widget.TextView) device.find("id/tvChat")).getHint()));
        String text = device.screenText();
        assertTrue(text.contains("初级会计 存货公开课"));
        assertTrue(text.contains("老师好"));
        assertTrue(text.contains("运杂费计入成本吗"));
    }
}
