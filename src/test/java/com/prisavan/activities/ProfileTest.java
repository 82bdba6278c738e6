package com.prisavan.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
 * Job 51, edit the profile: the nickname is changed (a blank one cannot be confirmed), and a
 * mailing address picked through the province / city / district picker is added to the address book, where it is
 * the default one and the account's mailing address.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {
    @Test
    public void nicknameIsChangedAndAnAddressIsAdded() {
        Device device = PasswordLoginTest.loggedIn("profile", "13800000006", "123456");
        device.step("tap:text=我的");
        // the tab's title shows once its list is scrolled up, 我的 in the theme colour on white (at the top, no box)
        assertFalse(device.onScreen("id/title_tv"));
        device.find("id/id_scroll_one").scrollTo(0, 300);
        device.step("wait:300");
        android.widget.TextView title = (android.widget.TextView) device.find("id/title_tv");
        assertTrue(device.onScreen("id/title_tv") && android.graphics.Color.alpha(title.getCurrentTextColor()) == 255);
        device.find("id/id_scroll_one").scrollTo(0, 0);
        device.step("tap:text=个人资料");
        assertTrue(device.screenText().contains("资料测"));

        device.step("tap:id/nickname_rl");
        assertEquals("com.prisavan.activities.ModifyNicknameActivity", device.top().getClass().getName());
        device.step("type:id/enternickname_et= ");
        device.step("tap:id/confirm_tv");
        assertEquals("资料测", AccountHandler.field(BackendServer.get().store, "users", "tel", "13800000006", "nickname"));
        device.step("type:id/enternickname_et=小资");
        device.step("tap:id/confirm_tv");
        assertEquals("小资", AccountHandler.field(BackendServer.get().store, "users", "tel", "13800000006", "nickname"));
        assertEquals("com.prisavan.activities.ModifyMyDataActivity", device.top().getClass().getName());

        device.step("tap:id/id_rl_address");
        device.step("tap:id/add_new_list_address_tv");
        assertEquals("com.prisavan.activities.AddNewAddressActivity", device.top().getClass().getName());
        device.step("type:id/edit_username=张三");
        device.step("type:id/edit_userphone=13766667777");
        device.step("type:id/edit_useraddress=天河路1号");
        device.step("type:id/edit_userzip=510000");
        device.step("tap:id/layout_choose_city");
        device.step("tap:text=广东省");
        device.step("tap:text=广州市");
        device.step("tap:text=天河区");
        device.step("tap:id/commit_user_btn");
        device.step("tap:id/dialog_button_confirm");
        assertEquals("广东省广州市天河区天河路1号",
                AccountHandler.field(BackendServer.get().store, "users", "tel", "13800000006", "address"));
        assertEquals("1", AccountHandler.field(BackendServer.get().store, "addresses", "linkman", "张三", "isdefault"));
    }
}
