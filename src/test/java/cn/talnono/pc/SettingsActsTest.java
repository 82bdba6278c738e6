package cn.talnono.pc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import backend.BackendServer;
import backend.Store;
import cn.talnono.account.LoginActTest;
import harness.AppRunner;
import harness.Device;

import java.util.List;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 52 in the other version: its settings screens (password change, feedback, about), which the program opens by
 * their intents (the older main screen's "more" menu that listed them is not part of it). A new password must be
 * confirmed and the old one must be right; afterwards only the new one logs in. Feedback needs its text and a mobile
 * number and is kept by the server.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsActsTest {

    @Test
    public void passwordIsChangedOnceTheOldOneIsRightAndTheNewOneConfirmed() {
        Device device = LoginActTest.loginScreen("t-modify-pwd");
        LoginActTest.logIn(device, "13800000432", "talnono32");
        device.step("open:cn.talnono.pc.ModifyPwdAct");
        device.step("type:id/old_pwd=talnono32");
        device.step("type:id/new_pwd=changed12");
        device.step("type:id/confirm_pwd=changed13");
        device.step("tap:id/btn_submit");
        assertTrue(device.screenText().contains("两次输入的密码不一致"));
        device.step("tap:id/dialog_button_confirm");

        device.step("type:id/old_pwd=talnono99");
        device.step("type:id/confirm_pwd=changed12");
        device.step("tap:id/btn_submit");
        assertTrue(device.screenText().contains("原密码错误"));
        device.step("tap:id/dialog_button_confirm");

        device.step("type:id/old_pwd=talnono32");
        device.step("tap:id/btn_submit");
        assertTrue(device.screenText().contains("修改密码成功"));
        device.step("tap:id/dialog_button_confirm");

        device.step("open:cn.talnono.account.LoginAct");
        LoginActTest.logIn(device, "13800000432", "talnono32");
        assertEquals("cn.talnono.account.LoginAct", device.top().getClass().getName());
        LoginActTest.logIn(device, "13800000432", "changed12");
        assertEquals("cn.talnono.pc.SwitchTestAct", device.top().getClass().getName());
    }

    @Test
    public void aNewPasswordEndingInASpaceIsRememberedAsSet() {
        Device device = LoginActTest.loginScreen("t-modify-pwd-space");
        LoginActTest.logIn(device, "13800000401", "talnono1");
        device.step("open:cn.talnono.pc.ModifyPwdAct");
        device.step("type:id/old_pwd=talnono1");
        device.step("type:id/new_pwd=changed12 ");
        device.step("type:id/confirm_pwd=changed12 ");
        device.step("tap:id/btn_submit");
        assertTrue(device.screenText().contains("修改密码成功"));
        device.step("tap:id/dialog_button_confirm");

        // the login screen fills in the remembered account and password, which log in
        device.step("open:cn.talnono.account.LoginAct");
        device.step("tap:id/btn_login");
        assertEquals("cn.talnono.pc.SwitchTestAct", device.top().getClass().getName());
    }

    @Test
    public void feedbackNeedsItsTextAndANumberAndIsKept() {
        Device device = LoginActTest.loginScreen("t-feedback");
        LoginActTest.logIn(device, "13800000432", currentPassword());
        device.step("open:cn.talnono.pc.FeedbackAct");
        device.step("type:id/feedback_contact=13800000432");
        device.step("tap:id/btn_submit");
        assertTrue(device.screenText().contains("反馈内容为空"));
        device.step("tap:id/dialog_button_confirm");

        device.step("type:id/feedback_content=视频播放时偶尔卡顿");
        device.step("type:id/feedback_contact=1380000");
        device.step("tap:id/btn_submit");
        assertTrue(device.screenText().contains("请输入正确的手机号"));
        device.step("tap:id/dialog_button_confirm");

        device.step("type:id/feedback_contact=13800000432");
        device.step("tap:id/btn_submit");
        assertTrue(device.screenText().contains("意见反馈成功"));
        List<JsonObject> kept = BackendServer.get().store.where("feedbacks", f -> "100432".equals(Store.str(f, "uid")));
        assertEquals(1, kept.size());
        assertEquals("视频播放时偶尔卡顿", Store.str(kept.get(0), "content"));

        device.step("open:cn.talnono.pc.AbountAct");
        assertEquals("cn.talnono.pc.AbountAct", device.top().getClass().getName());
    }

    /** The password of 13800000432 in this JVM's store (the other test of this class may have changed it). */
    private static String currentPassword() {
        JsonObject u = BackendServer.get().store.find("users", "uid", "100432");
        return u.has("pwdMd5") ? "changed12" : "talnono32";
    }
}
