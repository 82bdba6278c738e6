package com.prisavan.loginandregister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import backend.AccountHandler;
import backend.BackendServer;
import harness.AppRunner;
import harness.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 4, log in with account and password, and job 6, recover a forgotten password: from the SMS screen the user
 * switches to the password screen; the seed user logs in with its password and lands on the main screen of its
 * chosen exam; a wrong password is refused with the backend's message. A forgotten password is reset with the code
 * texted to the account's phone, after which only the new password logs in.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PasswordLoginTest {

    /** A device on which the user has logged in with the password, as on the password screen. */
    public static Device loggedIn(String name, String user, String password) {
        Device device = toPasswordScreen(name);
        logIn(device, user, password);
        assertTrue(device.started.contains("com.prisavan.activities.MainActivity"));
        return device;
    }

    static Device toPasswordScreen(String name) {
        Device device = new Device(name);
        device.launch();
        device.step("tap:id/okuse_tv");
        device.step("tap:id/btn_layout");
        device.step("tap:id/btn_2");
        assertEquals("com.prisavan.loginandregister.PassWordLoginActivity", device.top().getClass().getName());
        device.step("tap:id/center_check");
        return device;
    }

    static void logIn(Device device, String user, String password) {
        device.step("type:id/enterusername_et=" + user);
        device.step("type:id/enterpwd_et=" + password);
        device.step("tap:id/loginok_btn");
    }

    /** The text of the last toast (the app's toasts carry their text in their own view). */
    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return "";
        if (toast.getView() == null) return String.valueOf(ShadowToast.getTextOfLatestToast());
        StringBuilder sb = new StringBuilder();
        collect(toast.getView(), sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v instanceof TextView) sb.append(((TextView) v).getText());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    @Test
    public void seedUserLogsInWithItsPasswordAndAWrongOneIsRefused() {
        Device device = toPasswordScreen("password-login");
        logIn(device, "13800000001", "wrong-password");
        assertEquals("com.prisavan.loginandregister.PassWordLoginActivity", device.top().getClass().getName());
        assertEquals("用户名或密码错误", lastToast());
        // each field's images stand at its end: the name's clear, the password's clear and show
        assertTrue(SmsLoginTest.beside(device.find("id/enterusername_et"), device.find("id/clearusername_iv")));
        assertTrue(SmsLoginTest.beside(device.find("id/enterpwd_et"), device.find("id/clearpwd_iv"))
                && SmsLoginTest.beside(device.find("id/clearpwd_iv"), device.find("id/closepwd_iv")));

        logIn(device, "13800000001", "123456");
        assertTrue(device.started.contains("com.prisavan.activities.MainActivity"));
    }

    @Test
    public void forgottenPasswordIsResetWithTheTextedCode() {
        Device device = toPasswordScreen("forgot-password");
        device.step("type:id/enterusername_et=13800000002");
        device.step("tap:id/forgetpwd_tv");
        assertEquals("com.prisavan.loginandregister.ForgetPwdUernameActivity", device.top().getClass().getName());
        device.step("tap:id/forget_send_code_tv");
        String code = AccountHandler.smsCode(BackendServer.get().store, "13800000002");
        assertEquals(6, code.length());

        device.step("type:id/forget_code_et=" + code);
        device.step("type:id/forget_new_pwd_et=abcdef");
        device.step("type:id/forget_confirm_pwd_et=abcdeg");
        device.step("tap:id/forget_submit_tv");
        assertEquals("两次输入密码不一致", lastToast());

        device.step("type:id/forget_confirm_pwd_et=abcdef");
        // a wrong code is refused; the texted one still serves
        device.step("type:id/forget_code_et=" + (code.equals("000000") ? "111111" : "000000"));
        device.step("tap:id/forget_submit_tv");
        assertEquals("com.prisavan.loginandregister.ForgetPwdUernameActivity", device.top().getClass().getName());
        String shown = device.screenText() + lastToast();
        assertTrue(shown, shown.contains("验证码错误"));
        device.step("tap:id/dialog_button_confirm");

        device.step("type:id/forget_code_et=" + code);
        device.step("tap:id/forget_submit_tv");
        assertEquals("com.prisavan.loginandregister.PassWordLoginActivity", device.top().getClass().getName());

        logIn(device, "13800000002", "123456");
        assertEquals("用户名或密码错误", lastToast());
        logIn(device, "13800000002", "abcdef");
        assertTrue(device.started.contains("com.prisavan.activities.MainActivity"));
    }
}
