package cn.talnono.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import harness.AppRunner;
import harness.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 18 in the other version: after logging in on its login screen the user picks an exam in its exam picker and
 * opens the class tab of its main screen, which shows the picked exam and its subjects.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClassTabTest {

    @Test
    public void pickedExamsClassTabShowsTheExamAndItsSubjects() {
        Device device = cn.talnono.account.LoginActTest.loginScreen("t-class-tab");
        cn.talnono.account.LoginActTest.logIn(device, "13800000402", "talnono2");
        assertEquals("cn.talnono.pc.SwitchTestAct", device.top().getClass().getName());
        device.step("tap:text=中级会计职称");
        assertEquals("cn.talnono.main.MainAct", device.top().getClass().getName());
        device.step("tap:id/main_classbar");
        assertEquals("中级会计职称", ((TextView) device.find("id/title_bar_name")).getText().toString());
        String screen = device.screenText();
        assertTrue(screen, screen.contains("实务") && screen.contains("财管"));
    }

    /**
     * A student's class tab lists the live classes of the course that have not ended, the one on now first, with
     * their state; another course's class is not listed.
     */
    @Test
    public void aStudentsClassTabListsTheExamsLiveClassesToCome() {
        Device device = cn.talnono.account.LoginActTest.onMainScreen("t-class-tab-lives", "13800000441", "talnono41");
        device.step("tap:id/main_classbar");
        String screen = device.screenText();
        assertTrue(screen, screen.contains("第一章 会计概述 直播") && screen.contains("直播中")
                && screen.contains("第二章 会计要素 直播") && screen.contains("未开始"));
        assertTrue(screen, !screen.contains("经济法 总论 直播"));
        assertTrue(screen.indexOf("第一章 会计概述 直播") < screen.indexOf("第二章 会计要素 直播"));
    }
}
