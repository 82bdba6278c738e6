package cn.talnono.pc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import backend.BackendServer;
import backend.Store;
import cn.talnono.account.LoginActTest;
import harness.AppRunner;
import harness.Device;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 7 in the other version: the home tab's exam switch opens the exam picker; the exam picked becomes the user's
 * (kept by the server) and the home tab shows its subjects; leaving the picker without a pick keeps the exam. A
 * catalogue that came back empty is not kept: the picker asks for it again on the next start.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SwitchTestActTest {

    private static String examOf(String uid) {
        JsonObject user = BackendServer.get().store.find("users", "uid", uid);
        return Store.str(user.getAsJsonObject("interest"), "categoryId");
    }

    @Test
    public void theHomeTabsExamSwitchPicksAnotherExam() {
        Device device = LoginActTest.onMainScreen("t-switch", "13800000437", "talnono37");
        assertEquals("11", examOf("100437"));
        assertTrue(!device.screenText().contains("财管"));

        device.step("tap:id/switch_test_text");
        assertEquals("cn.talnono.pc.SwitchTestAct", device.top().getClass().getName());
        device.step("back");
        assertEquals("cn.talnono.main.MainAct", device.top().getClass().getName());
        assertEquals("11", examOf("100437"));

        device.step("tap:id/switch_test_text");
        device.step("tap:text=中级会计职称");
        assertEquals("cn.talnono.main.MainAct", device.top().getClass().getName());
        assertEquals("12", examOf("100437"));
        String screen = device.screenText();
        assertTrue(screen, screen.contains("中级会计职称") && screen.contains("财管"));
    }

    @Test
    public void anEmptyCatalogueIsAskedForAgainOnTheNextStart() {
        Store store = BackendServer.get().store;
        List<JsonObject> industries = store.all("industries");
        store.remove("industries", i -> true);
        Device device = LoginActTest.loginScreen("t-switch-empty");
        try {
            LoginActTest.logIn(device, "13800000438", "talnono38");
            assertEquals("cn.talnono.pc.SwitchTestAct", device.top().getClass().getName());
            assertTrue(!device.screenText().contains("初级会计职称"));
        } finally {
            for (JsonObject industry : industries) store.add("industries", industry);
        }
        device.step("relaunch");
        device.step("open:cn.talnono.account.LoginAct");
        LoginActTest.logIn(device, "13800000438", "talnono38");
        assertEquals("cn.talnono.pc.SwitchTestAct", device.top().getClass().getName());
        String screen = device.screenText();
        assertTrue(screen, screen.contains("初级会计职称"));
    }
}
