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
 * Job 5, log in with WeChat and bind a phone: WeChat is not installed here, so the WeChat login screen says so and
 * the user stays on it. A WeChat identity that WeChat reports as not yet bound (the bind screen, as the app opens it
 * then) is bound to a phone number with the code texted to it, which logs the user in.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WechatLoginTest {
    @Test
    public void withoutWechatTheUserIsToldAndAnUnboundIdentityIsBoundToAPhone() {
        Device device = new Device("wechat-login");
        device.launch();
        device.step("tap:id/okuse_tv");
        device.step("tap:id/btn_layout");
        device.step("tap:id/center_check");
        device.step("tap:id/btn_1");
        assertEquals("com.prisavan.loginandregister.WxLoginActivity", device.top().getClass().getName());
        device.step("tap:id/login_xieyi_check");
        device.step("tap:id/wxlogin_tv");
        assertTrue(PasswordLoginTest.lastToast().startsWith("您的设备未安装微信"));
        assertEquals("com.prisavan.loginandregister.WxLoginActivity", device.top().getClass().getName());

        device.step("open:com.prisavan.loginandregister.BindingWxActivity?openid=o-wx-1&unionid=u-wx-1&nick=wx&headimgurl=");
        device.step("type:id/bind_phone_et=1373333");
        device.step("tap:id/bind_next_tv");
        assertEquals("com.prisavan.loginandregister.BindingWxActivity", device.top().getClass().getName());

        device.step("type:id/bind_phone_et=13733334444");
        device.step("tap:id/bind_next_tv");
        assertEquals("com.prisavan.loginandregister.VerificationCodeBindWXActivity", device.top().getClass().getName());
        device.step("type:id/item_edittext=" + AccountHandler.smsCode(BackendServer.get().store, "13733334444"));
        assertEquals("13733334444", AccountHandler.field(BackendServer.get().store, "users", "wxUnionId", "u-wx-1", "tel"));
        assertTrue(device.started.contains("com.prisavan.activities.ChooseUserMessageActivity"));
    }

    @Test
    public void anExistingUserBindingWechatIsNotAskedTheNewUsersProfile() {
        Device device = new Device("wechat-bind-existing");
        device.launch();
        device.step("tap:id/okuse_tv");
        device.step("tap:id/btn_layout");
        device.step("tap:id/center_check");
        device.step("tap:id/btn_1");
        device.step("open:com.prisavan.loginandregister.BindingWxActivity?openid=o-wx-2&unionid=u-wx-2&nick=wx&headimgurl=");
        device.step("type:id/bind_phone_et=13800000006");
        device.step("tap:id/bind_next_tv");
        device.step("type:id/item_edittext=" + AccountHandler.smsCode(BackendServer.get().store, "13800000006"));
        assertEquals("13800000006", AccountHandler.field(BackendServer.get().store, "users", "wxUnionId", "u-wx-2", "tel"));
        // the number's account answered the profile questions when it was new (isNewRegister 0)
        assertEquals("com.prisavan.activities.MainActivity", device.top().getClass().getName());
        assertFalse(device.started.contains("com.prisavan.activities.ChooseUserMessageActivity"));
    }
}
