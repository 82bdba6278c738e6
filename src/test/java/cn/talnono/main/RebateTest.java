/*
 * Drives the rebate screens through Device steps against the shared backend store. The first test
 * follows a 120.00 rebate from the detail list into a 100 withdrawal, then checks the stored row,
 * the remaining balance and the record. The second adds ten rows under the same uid so that the
 * 120.00 rebate is only found after paging, and removes them in a finally block because the store
 * outlives each test. money reads the balance field of the withdrawal screen.
 */
package cn.talnono.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import backend.BackendServer;
import com.google.gson.JsonObject;
import harness.AppRunner;
import harness.Device;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 58 in the other version: from the personal centre's 推荐返利 the user sees the rebate a friend's order earned
 * (120.00), withdraws 100 of it to a bank card (the title switches the way of withdrawal), and the withdrawal
 * records show it waiting for review; 20 is left.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RebateTest {
    @Test
    public void aRebateIsWithdrawnToABankCard() {
        Device device = cn.talnono.account.LoginActTest.onMainScreen("t-rebate", "13800000910", "talnono10");
        device.step("tap:id/main_personal_centerbar");
        device.step("tap:id/lbl_recommender_rebate");
        assertEquals("cn.talnono.main.RecommendedRebate", device.top().getClass().getName());
        device.step("tap:id/recommender_rebate_detail");
        String rebates = device.screenText();
        assertTrue(rebates, rebates.contains("小钱购买初级会计实务精讲班") && rebates.contains("￥ 120.00"));
        device.step("back");

        device.step("tap:id/recommender_rebate_apply_withdrawal");
        assertEquals("cn.talnono.main.WithDrawal", device.top().getClass().getName());
        // The withdrawal screen shows the balance without decimals, while the detail list shows it
        // as ￥ 120.00.
        assertEquals("120", money(device));
        device.step("tap:id/title_bar_name");
        device.step("tap:text=银行卡提现");
        device.step("type:id/rebate_withdrawal_gold=100");
        device.step("type:id/rebate_withdrawal_name=钱同学");
        device.step("type:id/rebate_withdrawal_alipaynumber=6222020200112233445");
        device.step("type:id/rebate_withdrawal_accounttype=中国工商银行河北保定大学支行");
        // A dialog is on screen once the form is filled; it is confirmed before the submit button
        // is tapped.
        device.step("tap:id/dialog_button_confirm");
        device.step("tap:id/rebate_withdrawal_button");
        assertTrue(device.screenText().contains("提现申请已提交"));
        // The typed 100 is kept as the string 100.00, and exactly one row exists for the uid, so a
        // double submit would fail here.
        List<JsonObject> rows = BackendServer.get().store.where("withdrawals", w -> "200910".equals(w.get("uid").getAsString()));
        assertEquals(1, rows.size());
        assertEquals("100.00", rows.get(0).get("amount").getAsString());
        device.step("tap:id/dialog_button_confirm");

        // Reopening the screen rereads the balance: 120 minus 100 leaves 20.
        device.step("tap:id/recommender_rebate_apply_withdrawal");
        assertEquals("20", money(device));
        device.step("tap:id/rebate_withdrawal_detail");
        String records = device.screenText();
        // The record masks the name's first character, so 钱同学 shows as *同学.
        assertTrue(records, records.contains("银行卡提现到*同学的中国工商银行卡") && records.contains("￥ 100.00")
                && records.contains("待审核"));
    }

    @Test
    public void theRebateListLoadsItsSecondPage() {
        Device device = cn.talnono.account.LoginActTest.onMainScreen("t-rebate-pages", "13800000910", "talnono10");
        // Ids 5920 to 5929 keep the added rows distinct, and together they fill the first page so
        // that the 120.00 rebate is absent from it.
        for (int i = 0; i < 10; i++) {
            BackendServer.get().store.add("commissions", com.google.gson.JsonParser.parseString("{\"id\": \"" + (5920 + i)
                    + "\", \"uid\": \"200910\", \"title\": \"经济法基础精讲班\", \"money\": \"10.00\", \"nickname\": \"小李\","
                    + " \"addTime\": \"2026-11-20 09:30:00\"}").getAsJsonObject());
        }
        try {
            device.step("tap:id/main_personal_centerbar");
            device.step("tap:id/lbl_recommender_rebate");
            device.step("tap:id/recommender_rebate_detail");
            assertTrue(!device.screenText().contains("小钱购买初级会计实务精讲班"));
            // Scrolls to position 11, past the ten added rows, to bring the 查看更多 footer on screen.
            device.step("scroll:id/rebatedetail_listview=11");
            device.step("tap:text=查看更多");
            String rebates = device.screenText();
            assertTrue(rebates, rebates.contains("小钱购买初级会计实务精讲班") && rebates.contains("￥ 120.00"));
        } finally {
            // Matching on the uid and the 10.00 amount removes only the added rows and keeps the
            // 120.00 one. Running in finally means a failed assertion still leaves the store as it
            // was.
            BackendServer.get().store.remove("commissions",
                    c -> "200910".equals(backend.Store.str(c, "uid")) && "10.00".equals(backend.Store.str(c, "money")));
        }
    }

    /**
     * Only valid while the withdrawal screen is on top, since it casts the found view to a
     * TextView.
     */
    static String money(Device device) {
        return ((TextView) device.find("id/rebate_withdrawal_money")).getText().toString();
    }
}
