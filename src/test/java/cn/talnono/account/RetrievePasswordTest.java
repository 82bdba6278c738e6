/*
 * Runs the forgotten-password path from the login screen. The texted code is read straight from
 * the backend store through AccountHandler.smsCode, so the test can type both a wrong code and the
 * right one. Each step asserts which activity is on top to show whether the screen moved on or
 * refused. The final pair of logins checks that only the new password works.
 */
package cn.talnono.account;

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
 * Job 6 in the other version: from its login screen the user who forgot the password names the account, slides the
 * check, receives the code on the account's phone, sets a new password and logs in with it (the old one no longer
 * works); a wrong code and a short password are refused on the way.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RetrievePasswordTest {

    @Test
    public void forgottenPasswordIsResetWithTheCodeSentToThePhone() {
        // Starts from the login screen, which the shared helper reaches after the terms are
        // accepted.
        Device device = LoginActTest.loginScreen("t-retrieve");
        device.step("tap:id/lbl_find_password");
        assertEquals("cn.talnono.account.RetrievePasswordAct", device.top().getClass().getName());
        device.step("type:id/tvAccount_activity_retrieve_password=13800000435");
        device.step("tap:id/btnGetCode_activity_retrieve_password");
        // The slider check must be swiped right before the code is sent; the wait gives the
        // request time to reach the backend.
        device.step("swipe:id/sb_progress=right");
        device.step("wait:1000");
        // Read after the wait, because the code exists only once the backend has handled the send.
        String code = AccountHandler.smsCode(BackendServer.get().store, "13800000435");
        assertEquals(6, code.length());

        // Picks a six-digit value that is sure to differ from the real code, so the refusal cannot
        // pass by chance.
        String wrong = code.equals("000000") ? "111111" : "000000";
        device.step("type:id/tvAuthCode_activity_retrieve_password=" + wrong);
        device.step("tap:id/btnNext_activity_retrieve_password");
        // A wrong code keeps the retrieve screen on top.
        assertEquals("cn.talnono.account.RetrievePasswordAct", device.top().getClass().getName());

        device.step("type:id/tvAuthCode_activity_retrieve_password=" + code);
        device.step("tap:id/btnNext_activity_retrieve_password");
        assertEquals("cn.talnono.account.ResetPasswordAct", device.top().getClass().getName());
        device.step("type:id/etPassword_act_reset_password=new1");
        device.step("type:id/etRepeat_act_reset_password=new1");
        device.step("tap:id/btnDone_act_reset_password");
        // "new1" is refused as too short, so the reset screen stays; the exact length limit is not
        // pinned here.
        assertEquals("cn.talnono.account.ResetPasswordAct", device.top().getClass().getName());

        device.step("type:id/etPassword_act_reset_password=newpass15");
        device.step("type:id/etRepeat_act_reset_password=newpass15");
        device.step("tap:id/btnDone_act_reset_password");
        // The toast is read through a helper from another test class that returns the last toast
        // shown.
        assertEquals("重置密码成功", PasswordLoginTest.lastToast());
        assertEquals("cn.talnono.account.LoginAct", device.top().getClass().getName());

        // The old password now fails and the login screen stays on top.
        LoginActTest.logIn(device, "13800000435", "talnono35");
        assertEquals("cn.talnono.account.LoginAct", device.top().getClass().getName());
        LoginActTest.logIn(device, "13800000435", "newpass15");
        // started records each activity launched, so this passes even if other screens opened
        // after the main screen.
        assertTrue(device.started.contains("cn.talnono.main.MainAct"));
    }

    @Test
    public void aNumberOf147IsTakenAndOneWithALetterIsNot() {
        Device device = LoginActTest.loginScreen("t-retrieve-number");
        device.step("tap:id/lbl_find_password");
        device.step("type:id/tvAccount_activity_retrieve_password=15a00000435");
        // step returns text describing what the tap produced; it serves as the assertion message
        // and is checked for the hint.
        String refused = device.step("tap:id/btnGetCode_activity_retrieve_password");
        assertTrue(refused, refused.contains("请输入正确的手机号码"));
        device.step("type:id/tvAccount_activity_retrieve_password=14700000435");
        // A number starting with 147 passes the format check, so the slider prompt appears instead
        // of the refusal.
        String taken = device.step("tap:id/btnGetCode_activity_retrieve_password");
        assertTrue(taken, taken.contains("请按住滑块"));
    }
}
