package cn.talnono.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import backend.AccountHandler;
import backend.BackendServer;
import backend.Store;
import com.prisavan.loginandregister.PasswordLoginTest;
import harness.AppRunner;
import harness.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 5 in the other version: WeChat login on its login screen. The WeChat app is not on this device, so the screen
 * says so and stays. The phone-binding screen that a WeChat sign-in leads to (opened as the WeChat answer opens it,
 * with the WeChat identity) binds that identity to the account of the number whose texted code is entered; a wrong
 * code binds nothing.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WechatBindingTest {

    @Test
    public void withoutWechatTheLoginScreenSaysSoAndStays() {
        Device device = LoginActTest.loginScreen("t-wechat");
        device.steps("tap:id/weixin_login_third;allow;tap:id/weixin_login_third");
        assertEquals("cn.talnono.account.LoginAct", device.top().getClass().getName());
        assertTrue(PasswordLoginTest.lastToast().contains("您的设备未安装微信"));
    }

    @Test
    public void aWechatIdentityIsBoundToThePhonesAccountWithTheTextedCode() {
        Device device = LoginActTest.loginScreen("t-wechat-bind");
        device.step("open:cn.talnono.account.SMSBindingWeChatAct?openid=wx-open-420&unionid=wx-union-420&nick=6Jyh&headimgurl=");
        device.step("type:id/etMobile_act_sms_login=13800000440");
        device.step("tap:id/btnCode_act_sms_login");
        Store store = BackendServer.get().store;
        String code = AccountHandler.smsCode(store, "13800000440");
        assertEquals(6, code.length());

        device.step("type:id/etCode_act_sms_login=" + (code.equals("000000") ? "111111" : "000000"));
        device.step("tap:id/btnLogin_act_sms_login");
        assertEquals("cn.talnono.account.SMSBindingWeChatAct", device.top().getClass().getName());
        assertTrue(Store.str(store.find("users", "uid", "100440"), "wxUnionId").isEmpty());

        device.step("type:id/etCode_act_sms_login=" + code);
        device.step("tap:id/btnLogin_act_sms_login");
        assertEquals("绑定成功", PasswordLoginTest.lastToast());
        assertEquals("wx-union-420", Store.str(store.find("users", "uid", "100440"), "wxUnionId"));
        assertTrue(device.started.contains("cn.talnono.main.MainAct"));
    }
}
