/*
 * Walks the account screen through the device harness. Each row opens a field editor, and the test
 * checks both the screen text and the backend store row for uid 100431, whose tel matches the
 * login phone. Nickname, QQ and id card entries go through rule checks before anything reaches the
 * store; a refusal leaves the editor or a dialog on top. Each test logs in again under its own
 * device name, so no screen state carries over between tests.
 */
package cn.talnono.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import backend.BackendServer;
import backend.Store;
import harness.AppRunner;
import harness.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 51 in the other version: from the personal centre the user opens the account screen and edits the nickname
 * (saved by the server at once) and the real name (sent with the other details when the editor closes); an empty
 * entry is refused by the editor, as are a QQ number and an id card out of their rules; a set id card is not edited again.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountInfoTest {

    @Test
    public void nicknameAndNameAreEditedFromThePersonalCentre() {
        // The arguments are device name, phone and password; the phone belongs to store row uid
        // 100431, whose tel is checked below.
        Device device = LoginActTest.onMainScreen("t-account-info", "13800000431", "talnono31");
        device.step("tap:id/main_personal_centerbar");
        device.step("tap:id/lyt_account");
        assertEquals("cn.talnono.account.AccountInfoAct", device.top().getClass().getName());
        // The account screen shows the seeded nickname before any edit is made.
        assertTrue(device.screenText().contains("小林"));

        device.step("tap:id/lyt_nickname");
        assertEquals("cn.talnono.account.EditorEditAct", device.top().getClass().getName());
        device.step("type:id/user_information_edit=林同学");
        device.step("tap:id/act_over");
        assertEquals("cn.talnono.account.AccountInfoAct", device.top().getClass().getName());
        assertTrue(device.screenText().contains("林同学"));
        Store store = BackendServer.get().store;
        // The store is read directly, so this proves the server saved the nickname when the editor
        // closed, not only that the local view changed.
        assertEquals("林同学", Store.str(store.find("users", "uid", "100431"), "nickname"));

        device.step("tap:id/lyt_name");
        device.step("type:id/user_information_edit=林一");
        device.step("tap:id/act_over");
        assertEquals("cn.talnono.account.AccountInfoAct", device.top().getClass().getName());
        // The real name lands in the linkman column. The tel check shows the other details sent
        // along with it were not blanked.
        assertEquals("林一", Store.str(store.find("users", "uid", "100431"), "linkman"));
        assertEquals("13800000431", Store.str(store.find("users", "uid", "100431"), "tel"));
    }

    @Test
    public void anEmptyNicknameIsRefusedByTheEditor() {
        Device device = LoginActTest.onMainScreen("t-account-empty", "13800000431", "talnono31");
        device.step("tap:id/main_personal_centerbar");
        device.step("tap:id/lyt_account");
        device.step("tap:id/lyt_nickname");
        String before = Store.str(BackendServer.get().store.find("users", "uid", "100431"), "nickname");
        // Only spaces are typed: the editor treats whitespace as empty, so it stays on top and
        // shows its hint.
        device.step("type:id/user_information_edit=   ");
        device.step("tap:id/act_over");
        assertEquals("cn.talnono.account.EditorEditAct", device.top().getClass().getName());
        assertTrue(device.screenText().contains("请输入内容"));
        // Compared with the value read before the tap rather than a literal, so the check holds
        // whatever the seeded nickname is.
        assertEquals(before, Store.str(BackendServer.get().store.find("users", "uid", "100431"), "nickname"));
    }

    @Test
    public void theIdCardAndQqEditorsCheckWhatIsEntered() {
        Device device = LoginActTest.onMainScreen("t-account-rules", "13800000431", "talnono31");
        device.step("tap:id/main_personal_centerbar");
        device.step("tap:id/lyt_account");
        device.step("tap:id/lyt_qq");
        assertEquals("cn.talnono.account.QQEditAct", device.top().getClass().getName());
        device.step("type:id/user_information_edit=12ab");
        device.step("tap:id/act_over");
        // "12ab" contains letters, so the QQ rule fails and a dialog shows. Confirm closes the
        // dialog and back leaves the editor without saving.
        assertTrue(device.screenText().contains("QQ号不符合规则"));
        device.step("tap:id/dialog_button_confirm");
        device.step("back");

        device.step("tap:id/lyt_idcard");
        assertEquals("cn.talnono.account.IdNumEditAct", device.top().getClass().getName());
        // Fourteen digits are refused, while the 18-character entry ending in X typed next is
        // accepted and stored.
        device.step("type:id/user_information_edit=11010119900101");
        device.step("tap:id/act_over");
        assertTrue(device.screenText().contains("身份证号不符合规则"));
        device.step("tap:id/dialog_button_confirm");
        device.step("type:id/user_information_edit=11010119900101123X");
        device.step("tap:id/act_over");
        assertEquals("cn.talnono.account.AccountInfoAct", device.top().getClass().getName());
        assertEquals("11010119900101123X", Store.str(BackendServer.get().store.find("users", "uid", "100431"), "idcard"));

        // once set, the id card is changed by the class teacher only
        device.step("tap:id/lyt_idcard");
        // Tapping the row again opens no editor; the account screen stays on top and shows a
        // notice instead.
        assertEquals("cn.talnono.account.AccountInfoAct", device.top().getClass().getName());
        assertTrue(device.screenText().contains("如需更改请联系班主任"));
    }
}
