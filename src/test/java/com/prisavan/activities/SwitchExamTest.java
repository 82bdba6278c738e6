package com.prisavan.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import backend.AccountHandler;
import backend.BackendServer;
import com.prisavan.loginandregister.PasswordLoginTest;
import harness.AppRunner;
import harness.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 7, switch the exam: from the exam picker the logged-in student picks another exam; the backend keeps it as the
 * student's exam and the main screen comes back for it.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SwitchExamTest {
    @Test
    public void anotherExamIsChosenAndKept() {
        Device device = PasswordLoginTest.loggedIn("switch-exam", "13800000007", "123456");
        device.step("open:com.prisavan.activities.SelectExaminActivity");
        int before = device.started.size();
        device.step("tap:text=中级会计");
        assertTrue(device.started.subList(before, device.started.size()).contains("com.prisavan.activities.MainActivity"));
        assertTrue(AccountHandler.field(BackendServer.get().store, "users", "tel", "13800000007", "interest")
                .contains("\"categoryId\":\"12\""));
    }

    @Test
    public void theCategoryPickerOpensTheTappedExam() {
        Device device = PasswordLoginTest.loggedIn("switch-exam-two", "13800000007", "123456");
        device.step("open:com.prisavan.activities.SelectExaminTwoActivity");
        device.step("tap:text=二建");
        assertEquals("com.prisavan.activities.MainActivity", device.top().getClass().getName());
        assertEquals("21", device.top().getIntent().getStringExtra("examinid"));
    }
}
