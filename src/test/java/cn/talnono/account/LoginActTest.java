package cn.talnono.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.prisavan.App;
import harness.AppRunner;
import harness.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 4 in the other version: log in with account and password on its login screen (opened by its intent once the
 * user has agreed to the terms; the first 登录 asks for the storage and phone permissions). The seed user lands on
 * that version's main screen, logged in under its account; a wrong password is refused with the screen's hint; a
 * closed account is told so.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginActTest {

    public static Device loginScreen(String name) {
        Device device = new Device(name);
        device.launch();
        device.step("tap:id/okuse_tv");
        device.step("open:cn.talnono.account.LoginAct");
        assertEquals("cn.talnono.account.LoginAct", device.top().getClass().getName());
        return device;
    }

    public static void logIn(Device device, String user, String password) {
        device.step("type:id/txt_account=" + user);
        device.step("type:id/txt_password=" + password);
        boolean asks = RuntimeEnvironment.getApplication().checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED;
        device.step("tap:id/btn_login");
        // the first 登录 asks for storage and phone state: the user allows them and taps 登录 again
        if (asks) {
            device.step("allow");
            device.step("tap:id/btn_login");
        }
    }

    /** A user logged in on this version's login screen who has picked 初级会计职称 and stands on its main screen. */
    public static Device onMainScreen(String name, String user, String password) {
        Device device = loginScreen(name);
        logIn(device, user, password);
        assertEquals("cn.talnono.pc.SwitchTestAct", device.top().getClass().getName());
        device.step("tap:text=初级会计职称");
        assertEquals("cn.talnono.main.MainAct", device.top().getClass().getName());
        return device;
    }

    @Test
    public void seedUserLogsInToTheMainScreenWithItsCourses() {
        Device device = loginScreen("t-login");
        logIn(device, "13800000401", "talnono1");
        assertTrue(device.started.contains("cn.talnono.main.MainAct"));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        assertTrue(prefs.getBoolean("login_state", false));
        assertEquals("13800000401", prefs.getString("account_user", ""));
    }

    @Test
    public void screensClosedOnTheWayInAreNotKept() {
        onMainScreen("t-login-closed-screens", "13800000401", "talnono1");
        for (Activity activity : App.activityStack) {
            assertFalse(activity.getClass().getName(), activity.isDestroyed());
        }
    }

    @Test
    public void wrongPasswordIsRefusedOnTheLoginScreen() {
        Device device = loginScreen("t-login-wrong");
        logIn(device, "13800000401", "talnono2");
        assertEquals("cn.talnono.account.LoginAct", device.top().getClass().getName());
        assertEquals("账号密码输入错误，请重新输入", ((TextView) device.find("id/text_hint")).getText().toString());
    }

    @Test
    public void closedAccountIsToldItWasClosed() {
        Device device = loginScreen("t-login-closed");
        logIn(device, "13800000409", "talnono9");
        assertEquals("cn.talnono.account.LoginAct", device.top().getClass().getName());
        assertTrue(device.screenText().contains("您的账户已注销"));
        assertTrue(device.onScreen("id/dialog_button_cancel") && device.onScreen("id/dialog_button_confirm"));
    }
}
