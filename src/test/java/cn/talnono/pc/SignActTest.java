package cn.talnono.pc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;

import backend.BackendServer;
import backend.Store;
import cn.talnono.account.LoginActTest;
import harness.AppRunner;
import harness.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 50 in the other version: on the class tab a student of the course checks in for the day and the check-in card
 * counts the day; a user who has not bought the course is offered it instead and is not checked in.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignActTest {

    private static int checkInsToday(String uid) {
        String today = LocalDate.now().toString();
        return BackendServer.get().store.where("signIns", s -> uid.equals(Store.str(s, "uid"))
                && today.equals(Store.str(s, "day"))).size();
    }

    @Test
    public void aStudentChecksInFromTheClassTab() {
        Device device = LoginActTest.onMainScreen("t-sign", "13800000434", "talnono34");
        device.step("tap:id/main_classbar");
        device.step("tap:id/sign_in_text");
        assertEquals("cn.talnono.pc.SignAct", device.top().getClass().getName());
        assertEquals(1, checkInsToday("100434"));
        String screen = device.screenText();
        assertTrue(screen, screen.contains("小孙") && screen.contains("1天"));
    }

    @Test
    public void aUserWithoutTheCourseIsNotCheckedIn() {
        Device device = LoginActTest.onMainScreen("t-sign-none", "13800000439", "talnono39");
        device.step("tap:id/main_classbar");
        device.step("tap:id/sign_in_text");
        assertEquals("cn.talnono.main.MainAct", device.top().getClass().getName());
        assertEquals(0, checkInsToday("100439"));
    }
}
