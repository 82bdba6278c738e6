/*
 * Three referral flows, each logging in its own account and checking screens against the shared
 * backend store. The first goes from the referral page's commission and friend count to the
 * friends list, then withdraws on the account screen and checks the withdrawals table, the
 * withdrawal list and the updated totals. The second starts at an order's invite button, goes to
 * the promotion centre, then backs out to the share page and checks its poster. The third adds 25
 * referral rows before logging in and pages the friends list; rows and text read the list's data
 * row count and a TextView's text by id.
 */
package com.prisavan.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import backend.BackendServer;
import com.google.gson.JsonObject;
import com.prisavan.loginandregister.PasswordLoginTest;
import harness.AppRunner;
import harness.Device;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 58, the referral programme: from the me tab's 推荐有礼 the user sees what two referred friends' orders
 * earned (69.60) and who they are, withdraws it to the bound WeChat account, and the withdrawal list shows it
 * waiting for review; what may be withdrawn is then 0.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReferralTest {
    @Test
    public void commissionsOfReferredFriendsAreWithdrawn() {
        Device device = PasswordLoginTest.loggedIn("referral", "13800000900", "123456");
        device.step("tap:text=我的");
        device.step("tap:id/iv_my_recommend_gift");
        assertEquals("com.prisavan.activities.MyRecommendGiftActivity", device.top().getClass().getName());
        assertEquals("69.60", text(device, "id/tv_withdraw_num"));
        assertEquals("2", text(device, "id/tv_register_num"));
        assertTrue(device.onScreen("id/layout_register_num") && device.onScreen("id/layout_go_withdraw"));

        device.step("tap:id/layout_register_num");
        assertEquals("com.prisavan.activities.RecommendListActivity", device.top().getClass().getName());
        String friends = device.screenText();
        assertTrue(friends, friends.contains("小王") && friends.contains("小赵"));
        device.step("back");

        device.step("tap:id/layout_go_withdraw");
        assertEquals("com.prisavan.activities.MyAccountActivity", device.top().getClass().getName());
        String account = device.screenText();
        // \\s+ tolerates spaces or line breaks between label, amount and 元; the available amount
        // is matched as 69.6 here while other screens show 69.60.
        assertTrue(account, account.matches("(?s).*可提现金额：\\s+69\\.6\\s+元.*累计提现：\\s+0\\.00\\s+元.*"));
        device.step("type:id/id_et_name=张三");
        device.step("type:id/id_et_card=110101199001010900");
        device.step("tap:id/id_ll_four");
        device.step("tap:id/tv_commit_select");
        assertEquals("提现成功，待审核...", PasswordLoginTest.lastToast());
        // 200900 is the store's uid for this account; exactly one row must exist, carrying the
        // full 69.60.
        List<JsonObject> rows = BackendServer.get().store.where("withdrawals", w -> "200900".equals(w.get("uid").getAsString()));
        assertEquals(1, rows.size());
        assertEquals("69.60", rows.get(0).get("amount").getAsString());

        device.step("tap:id/tv_account_details");
        assertEquals("com.prisavan.activities.WithdrawListActivity", device.top().getClass().getName());
        String list = device.screenText();
        assertTrue(list, list.contains("69.60") && list.contains("审核中") && list.contains("当前共计1条"));
        device.step("back");
        // Back on the account screen, the whole amount has moved from available to withdrawn.
        assertEquals("0.0", text(device, "id/id_withdrawal_money"));
        assertTrue(device.screenText(), device.screenText().matches("(?s).*累计提现：\\s+69\\.60\\s+元.*"));
    }

    @Test
    public void orderConfirmationInvitesFriendsForTheCommissionShareWithThePoster() {
        Device device = PasswordLoginTest.loggedIn("referral-invite", "13800001020", "123456");
        device.step("tap:text=选课");
        device.step("tap:text=财管");
        device.step("tap:text=财务管理推广班");
        device.step("tap:id/btn_go");
        assertEquals("com.prisavan.activities.ConfirmationOrdersActivity", device.top().getClass().getName());

        device.step("tap:id/invita_buy");
        assertEquals("com.prisavan.activities.InvitationFriend", device.top().getClass().getName());
        // The trailing ">" is part of the text as the view holds it.
        assertEquals("50.00>", text(device, "id/cumulativePrice_tv"));
        String share = device.step("tap:id/xiangqing_ll");
        assertTrue(share, share.contains("10%"));
        device.step("tap:id/gototuiguang_tv");
        assertEquals("com.prisavan.activities.PromotionCenterActivity", device.top().getClass().getName());

        // Four back presses unwind the screens opened since the course list so the tab bar can be
        // tapped again.
        for (int i = 0; i < 4; i++) device.step("back");
        device.step("tap:text=我的");
        device.step("tap:id/iv_my_recommend_gift");
        device.step("tap:id/rl_my_share");
        device.step("wait:2000");
        assertEquals("com.prisavan.activities.MyShareCourtesyActivity", device.top().getClass().getName());
        // The poster is read through the activity's static field after the wait; portrait shape
        // means height greater than width.
        android.graphics.drawable.Drawable poster = MyShareCourtesyActivity.sharePosterImage.getDrawable();
        assertTrue(String.valueOf(poster), poster != null && poster.getIntrinsicHeight() > poster.getIntrinsicWidth());
    }

    @Test
    public void moreRegisteredFriendsAreShownBelowTheFirstPage() {
        // Friends get uids 300601 to 300625, all referred by uid 100106, five more than the first
        // page holds.
        for (int i = 1; i <= 25; i++) {
            JsonObject friend = new JsonObject();
            friend.addProperty("uid", String.valueOf(300600 + i));
            friend.addProperty("referrerUid", "100106");
            friend.addProperty("nickname", "好友" + i);
            friend.addProperty("tel", "138****" + (1600 + i));
            friend.addProperty("icon", "");
            friend.addProperty("addTime", "2026-11-06 10:00:00");
            BackendServer.get().store.add("referrals", friend);
        }
        Device device = PasswordLoginTest.loggedIn("referral-pages", "13800000006", "123456");
        device.step("tap:text=我的");
        device.step("tap:id/iv_my_recommend_gift");
        device.step("tap:id/layout_register_num");
        assertEquals("com.prisavan.activities.RecommendListActivity", device.top().getClass().getName());
        // The first page shows 20 rows; after 查看更多 the other 5 are appended to make 25.
        assertEquals(20, rows(device));
        device.step("scroll:id/list_follow=21");
        device.step("tap:text=查看更多");
        assertEquals(25, rows(device));
    }

    /**
     * Unwraps the HeaderViewListAdapter so the footer is not counted among the data rows.
     */
    static int rows(Device device) {
        return ((android.widget.HeaderViewListAdapter) ((android.widget.ListView) device.find("id/list_follow")).getAdapter())
                .getWrappedAdapter().getCount();
    }

    /**
     * The cast throws ClassCastException if the id names a view that is not a TextView.
     */
    static String text(Device device, String id) {
        return ((TextView) device.find(id)).getText().toString();
    }
}
