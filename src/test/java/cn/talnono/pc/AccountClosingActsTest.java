package cn.talnono.pc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import backend.AccountHandler;
import backend.BackendServer;
import backend.Store;
import cn.talnono.account.LoginActTest;
import com.prisavan.loginandregister.PasswordLoginTest;
import harness.AppRunner;
import harness.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 53 in the other version (its closing screens open by their intents: the account-security screen that led to
 * them is started by nothing in the program): the risk notice must be read for its minute before closing can be
 * confirmed; the code texted to the account's phone closes the account, a wrong one does not, and a closed account
 * can no longer log in.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountClosingActsTest {

    @Test
    public void accountIsClosedWithTheTextedCodeAfterTheRiskNotice() {
        Device device = LoginActTest.loginScreen("t-closing");
        LoginActTest.logIn(device, "13800000433", "talnono33");
        device.step("open:cn.talnono.pc.RiskWarningAct");
        device.step("tap:id/confirm_the_cancellation");
        assertEquals("请先阅读风险提示", PasswordLoginTest.lastToast());
        device.step("wait:61000");
        device.step("tap:id/confirm_the_cancellation");
        device.step("tap:id/go_on_cancle");
        assertEquals("cn.talnono.pc.CancleSendYZMAct", device.top().getClass().getName());
        Store store = BackendServer.get().store;
        String code = AccountHandler.smsCode(store, "13800000433");
        assertEquals(6, code.length());

        device.step("type:id/item_edittext=" + (code.equals("000000") ? "111111" : "000000"));
        assertEquals("cn.talnono.pc.CancleSendYZMAct", device.top().getClass().getName());
        assertNotNull(store.find("users", "uid", "100433"));

        device.step("type:id/item_edittext=" + code);
        assertEquals("cn.talnono.pc.Cancellation0fSuccessAct", device.top().getClass().getName());
        assertNull(store.find("users", "uid", "100433"));

        device.step("open:cn.talnono.account.LoginAct");
        LoginActTest.logIn(device, "13800000433", "talnono33");
        assertTrue(device.screenText().contains("您的账户已注销"));
    }

    @Test
    public void anAccountTheServerSendsNoCodeForSaysSoAndOffersTheResend() {
        Device device = LoginActTest.loginScreen("t-closing-wx");
        LoginActTest.logIn(device, "13800000900", "123456");
        device.steps("open:cn.talnono.pc.RiskWarningAct;wait:61000;tap:id/confirm_the_cancellation;tap:id/go_on_cancle");
        String screen = device.screenText();
        assertTrue(screen, screen.contains("短信验证码发送失败") && screen.contains("重新获取验证码") && !screen.contains("s后重新获取验证码"));
    }
}
