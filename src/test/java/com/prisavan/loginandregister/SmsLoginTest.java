package com.prisavan.loginandregister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import backend.AccountHandler;
import backend.BackendServer;
import harness.AppRunner;
import harness.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 3, log in / register with a phone number and the SMS code: from the login choice (the one-tap login is not
 * available here, so the app falls back to the SMS screen) a new number asks for a code, the code the backend
 * "texted" logs it in as a new account, which answers the profile questions and is then asked for its exam. A wrong
 * code is refused on the code screen and the number stays unregistered. A number already registered logs in to the
 * main screen, without the new user's questions.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmsLoginTest {

    private static Device toCodeScreen(String name, String mobile) {
        Device device = new Device(name);
        device.launch();
        device.step("tap:id/okuse_tv");
        device.step("tap:id/btn_layout");
        assertEquals("com.prisavan.loginandregister.ShortMessageLoginActivity", device.top().getClass().getName());
        device.step("tap:id/center_check");
        device.step("type:id/enterNum_et=" + mobile);
        // the number's clear image stands at the field's end; the WeChat image over its word, as the other two logins'
        assertTrue(beside(device.find("id/enterNum_et"), device.find("id/clear_iv")));
        int[] wx = new int[2], word = new int[2];
        device.find("id/wxlogin_iv").getLocationOnScreen(wx);
        device.find("text=微信登录").getLocationOnScreen(word);
        assertTrue(wx[1] < word[1] && wx[0] > word[0] && wx[0] < word[0] + device.find("text=微信登录").getWidth());
        device.step("tap:id/getshortokenter_btn");
        assertEquals("com.prisavan.loginandregister.VerificationCodeLoginActivity", device.top().getClass().getName());
        return device;
    }

    /** Whether b is shown to the right of a, in its row (an image at a field's end, a value beside its word). */
    public static boolean beside(android.view.View a, android.view.View b) {
        if (a == null || b == null) return false;
        int[] at = new int[2], bt = new int[2];
        a.getLocationOnScreen(at);
        b.getLocationOnScreen(bt);
        return bt[0] >= at[0] + a.getWidth() && bt[1] < at[1] + a.getHeight() && bt[1] + b.getHeight() > at[1];
    }

    @Test
    public void newNumberRegistersWithTheTextedCodeAndAnswersTheProfile() {
        Device device = toCodeScreen("sms-login", "13711112222");
        device.step("type:id/item_edittext=" + AccountHandler.smsCode(BackendServer.get().store, "13711112222"));
        assertEquals("com.prisavan.activities.ChooseUserMessageActivity", device.top().getClass().getName());

        String picker = device.step("tap:id/id_choose_city");
        assertTrue(picker, picker.contains("选择所在省份") && device.onScreen("id/id_commit") && device.onScreen("id/id_tv_back"));
        device.step("tap:id/id_commit");
        device.step("tap:text=25-40岁");
        device.step("tap:text=在职");
        device.step("tap:text=本科");
        device.step("tap:id/id_to_study");
        // a new account has no exam yet: it is asked for one next
        assertEquals("com.prisavan.activities.SelectExaminActivity", device.top().getClass().getName());
        assertEquals("0", AccountHandler.field(BackendServer.get().store, "users", "tel", "13711112222", "isNewRegister"));
    }

    @Test
    public void anExistingUserLogsInWithTheTextedCodeToTheMainScreen() {
        Device device = toCodeScreen("sms-login-existing", "13800000005");
        device.step("type:id/item_edittext=" + AccountHandler.smsCode(BackendServer.get().store, "13800000005"));
        assertEquals("com.prisavan.activities.MainActivity", device.top().getClass().getName());
        assertFalse(device.started.contains("com.prisavan.activities.ChooseUserMessageActivity"));
    }

    @Test
    public void aWrongCodeIsRefusedOnTheCodeScreenWhereItsCellsReadIt() {
        Device device = toCodeScreen("sms-login-wrong", "13722223333");
        String code = AccountHandler.smsCode(BackendServer.get().store, "13722223333");
        String wrong = code.equals("000000") ? "111111" : "000000";
        device.step("type:id/item_edittext=" + wrong);
        assertEquals("com.prisavan.loginandregister.VerificationCodeLoginActivity", device.top().getClass().getName());
        assertTrue(device.screenText().contains("验证码输入错误"));
        // the six cells read the code typed side by side in one row; the wait to send again has its number
        android.view.View cell = null;
        for (int i = 0; i < 6; i++) {
            android.widget.TextView next = (android.widget.TextView) device.find("id/item_code_iv" + i);
            assertEquals(String.valueOf(wrong.charAt(i)), next.getText().toString());
            assertTrue(device.onScreen("id/item_code_iv" + i));
            if (cell != null) assertTrue(next.getTop() == cell.getTop() && next.getLeft() >= cell.getRight());
            cell = next;
        }
        assertTrue(device.screenText(), device.screenText().matches("(?s).*\\b[1-6]?[0-9]\\s+秒后可重新发送.*"));
        assertEquals(null, AccountHandler.field(BackendServer.get().store, "users", "tel", "13722223333", "uid"));
    }

    @Test
    public void aSpaceTypedAfterTheThirdDigitLeavesTheScreenWorking() {
        Device device = new Device("sms-login-space");
        device.launch();
        device.step("tap:id/okuse_tv");
        device.step("tap:id/btn_layout");
        device.step("tap:id/center_check");
        device.step("type:id/enterNum_et=138");
        // the keyboard's space right after the third digit
        android.widget.EditText number = (android.widget.EditText) device.find("id/enterNum_et");
        number.getText().append(" ");
        device.settle();
        assertEquals("com.prisavan.loginandregister.ShortMessageLoginActivity", device.top().getClass().getName());
        assertEquals("138 ", number.getText().toString());
    }
}
