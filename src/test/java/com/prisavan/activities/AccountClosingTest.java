package com.prisavan.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import backend.AccountHandler;
import backend.BackendServer;
import backend.Reply;
import com.google.gson.JsonObject;
import com.prisavan.loginandregister.PasswordLoginTest;
import harness.AppRunner;
import harness.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 53, close the account: after reading the risks for a minute the user confirms, a code is texted to the
 * account's phone; a wrong code leaves the account, the right one closes it and the success screen follows. Closing
 * ends the session, so a screen behind it that sends the old session is answered 40051 and the app returns to the
 * login choice.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountClosingTest {
    @Test
    public void accountIsClosedWithTheCodeTextedToItsPhone() {
        Device device = PasswordLoginTest.loggedIn("close-account", "13800000004", "123456");
        device.step("tap:text=我的");
        device.step("tap:id/iv_my_setting");
        device.step("tap:id/rl_user_message");
        device.step("tap:id/destroyAccount_rl");
        device.step("wait:61000");
        device.step("tap:id/tv_readRisk2");
        assertTrue(device.onScreen("id/sevaluate_leave") && device.onScreen("text=确认注销"));
        device.step("tap:id/sevaluate_leave");
        assertEquals("com.prisavan.activities.GetSettingCodeActivity", device.top().getClass().getName());

        String code = AccountHandler.smsCode(BackendServer.get().store, "13800000004");
        device.step("type:id/telphone_num_et=" + (code.equals("000000") ? "111111" : "000000"));
        device.step("tap:id/finsh_ok_btn");
        assertEquals("com.prisavan.activities.GetSettingCodeActivity", device.top().getClass().getName());
        assertEquals("100104", AccountHandler.field(BackendServer.get().store, "users", "tel", "13800000004", "uid"));
        device.step("tap:id/dialog_button_confirm");

        device.step("type:id/telphone_num_et=" + code);
        device.step("tap:id/finsh_ok_btn");
        assertEquals("com.prisavan.activities.DestroyAccountSuccessActivity", device.top().getClass().getName());
        assertNull(AccountHandler.field(BackendServer.get().store, "users", "tel", "13800000004", "uid"));

        // the screens left behind still hold the closed account's session: the backend no longer knows it
        int before = device.started.size();
        device.step("back");
        device.step("back");
        assertTrue(device.started.subList(before, device.started.size())
                .contains("com.prisavan.loginandregister.ChooseLoginModeActivity"));
        assertEquals("登录已过期，请重新登录", PasswordLoginTest.lastToast());
    }

    @Test
    public void bindingAPhoneToCloseTheAccountDoesNotShowTheTextedCode() {
        Device device = PasswordLoginTest.loggedIn("close-account-bind", "13800000006", "123456");
        BackendServer.get().store.find("users", "uid", "100106").addProperty("tel", "");
        // a send answer that carries the code itself
        BackendServer.get().route("/setting/logoffSendsms", (req, store) -> {
            JsonObject o = Reply.ok();
            o.addProperty("message", "验证码已发送");
            o.addProperty("code", "246810");
            return o;
        });
        try {
            device.step("tap:text=我的");
            device.step("tap:id/iv_my_setting");
            device.step("tap:id/rl_user_message");
            device.step("tap:id/destroyAccount_rl");
            device.step("wait:61000");
            device.step("tap:id/tv_readRisk2");
            device.step("tap:id/evaluate_evaluate");
            device.step("type:id/telphone_num_et=13912345678");
            device.step("tap:id/getshortokenter_btn");
            assertEquals("com.prisavan.activities.GetSettingCodeActivity", device.top().getClass().getName());
            assertEquals("验证码已发送", PasswordLoginTest.lastToast());
        } finally {
            new AccountHandler().register(BackendServer.get());
        }
    }
}
