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
 * Job 45: the evening paper's list opens a paper, whose audio the background player service plays; the
 * morning paper's list opens a day's paper.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AudioPaperTest {

    @Test
    public void anEveningPapersAudioPlaysInThePlayerService() {
        Device device = PasswordLoginTest.loggedIn("evening-paper", "13800000075", "123456");
        device.step("open:com.prisavan.activities.EveningPaperActivity");
        assertTrue(device.screenText().contains("晚报第11期：经济法答疑"));
        device.step("tap:text=晚报第12期：实务答疑");
        assertEquals("com.prisavan.activities.EveningPaperDetailsActivity", device.top().getClass().getName());
        assertTrue(device.screenText().contains("今天讲解资产的确认条件。"));
        assertTrue(device.screenText().contains("00:00"));
        device.step("tap:id/iv_media_play_top");
        device.step("wait:3000");
        assertEquals(null, device.crash);
        String screen = device.screenText();
        assertTrue(screen.contains("05:00"));
        assertTrue(screen.contains("00:01") || screen.contains("00:02") || screen.contains("00:03"));
    }

    @Test
    public void aMorningPaperOpens() {
        Device device = PasswordLoginTest.loggedIn("morning-paper", "13800000075", "123456");
        device.step("open:com.prisavan.activities.MorningPaperActivity");
        device.step("tap:text=12月14日早报：初级会计报名提醒");
        assertEquals("com.prisavan.activities.MorningDetailsActivity", device.top().getClass().getName());
        device.step("wait:3000");
        System.out.println(device.screenText());
        assertEquals(null, device.crash);
    }
}
