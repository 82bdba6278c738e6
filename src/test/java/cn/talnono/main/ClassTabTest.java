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
}
