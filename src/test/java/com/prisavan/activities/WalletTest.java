package com.prisavan.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import backend.AccountHandler;
import backend.BackendServer;
import backend.ShopHandler;
import com.prisavan.loginandregister.PasswordLoginTest;
import harness.AppRunner;
import harness.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 13, recharge the learn-coin wallet and view spending: from the my tab the wallet shows the balance and the
 * recharge options; a recharge of one of them leaves an unpaid order with the pay service (nothing is paid here),
 * and only once the pay service reports it paid do its coins reach the balance and the spending details. A typed
 * amount of 0 is refused on the wallet; a typed amount is recharged as that many coins.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WalletTest {
    @Test
    public void rechargedCoinsReachTheBalanceOnlyWhenPaid() {
        Device device = PasswordLoginTest.loggedIn("wallet", "13800000301", "123456");
        device.step("tap:text=我的");
        assertTrue(device.onScreen("id/wallet_ll"));
        device.step("tap:id/wallet_ll");
        assertEquals("com.prisavan.activities.MyWalletActivity", device.top().getClass().getName());
        assertTrue(device.screenText().contains("20.00"));
        assertTrue(device.onScreen("id/detailed_ll") && device.onScreen("id/immediate_recharge_tv"));
        // the back image (the code's white goback_white) is drawn dark enough to show on the near-white page
        android.view.View back = device.find("id/gobcak_iv");
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(back.getWidth(), back.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        back.draw(new android.graphics.Canvas(drawn));
        assertTrue(android.graphics.Color.luminance(drawn.getPixel(back.getWidth() / 2, back.getHeight() / 2)) < 0.3);

        device.step("tap:text=100学币");
        device.step("tap:id/immediate_recharge_tv");
        assertEquals("com.prisavan.activities.SafePaymentActivity", device.top().getClass().getName());
        device.step("tap:id/pay_safe_cb_alipay_container");
        device.step("tap:id/pay_safe_ll_sure_pay");
        device.step("wait:3000"); // the pay library answers from its own thread
        String[] order = ShopHandler.lastOrder(BackendServer.get().store, "100301", "recharge");
        assertEquals("0", order[1]);
        assertEquals("100.00", order[2]);
        assertEquals("20", AccountHandler.field(BackendServer.get().store, "users", "uid", "100301", "balance").replace(".0", ""));

        // the pay service answers unpaid: the screen says so
        assertTrue(device.screenText().contains("支付失败"));
        device.step("tap:id/dialog_button_confirm");

        ShopHandler.payNotify(BackendServer.get().store, order[0]);
        for (int i = 0; i < 3 && !device.top().getClass().getName().endsWith(".MainActivity"); i++) device.step("back");
        device.step("tap:id/wallet_ll");
        assertTrue(device.screenText().contains("120.00"));
        device.step("tap:id/detailed_ll");
        assertEquals("com.prisavan.activities.ConsumptionDetailsActivity", device.top().getClass().getName());
        assertTrue(device.screenText().contains("100学币"));
        assertTrue(device.screenText().contains("100.00"));
    }

    @Test
    public void aTypedAmountMustBeAboveZero() {
        Device device = PasswordLoginTest.loggedIn("wallet-typed", "13800000306", "123456");
        device.step("tap:text=我的");
        device.step("tap:id/wallet_ll");
        device.step("type:id/id_txt_number=0");
        device.step("tap:id/immediate_recharge_tv");
        assertEquals("com.prisavan.activities.MyWalletActivity", device.top().getClass().getName());
        assertEquals("请输入或选择正确的金额", PasswordLoginTest.lastToast());
        assertNull(ShopHandler.lastOrder(BackendServer.get().store, "100306", "recharge"));

        device.step("type:id/id_txt_number=30");
        device.step("tap:id/immediate_recharge_tv");
        assertEquals("com.prisavan.activities.SafePaymentActivity", device.top().getClass().getName());
        device.step("tap:id/pay_safe_cb_alipay_container");
        device.step("tap:id/pay_safe_ll_sure_pay");
        String[] order = ShopHandler.lastOrder(BackendServer.get().store, "100306", "recharge");
        assertEquals("30.00", order[2]);
        ShopHandler.payNotify(BackendServer.get().store, order[0]);
        assertEquals("30", AccountHandler.field(BackendServer.get().store, "users", "uid", "100306", "balance").replace(".0", ""));
    }
}
