package com.prisavan.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
 * Job 54, my orders: the my tab's order list holds the user's paid and unpaid orders, the 待付款 tab only the unpaid
 * one; an unpaid order's detail shows what is due and opens the pay screen for it; once the pay service reports it
 * paid, the list shows it paid.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyOrdersTest {
    @Test
    public void anUnpaidOrderIsOpenedAndPaidFromItsDetail() {
        Device device = PasswordLoginTest.loggedIn("my-orders", "13800000302", "123456");
        device.step("tap:text=我的");
        device.step("tap:id/order_ll");
        assertEquals("com.prisavan.activities.MyOrderActivity", device.top().getClass().getName());
        String all = device.screenText();
        assertTrue(all, all.matches("(?s).*D930202\\s+待付款.*"));
        assertTrue(all, all.matches("(?s).*D930201\\s+已付款.*"));

        device.step("tap:id/payment_to_be_made_ll");
        String unpaid = device.screenText();
        assertTrue(unpaid.contains("D930202"));
        assertFalse(unpaid.contains("D930201"));

        device.step("tap:text=经济法基础精讲班-经济法基础精讲班");
        assertEquals("com.prisavan.activities.OrderDetailsActivity", device.top().getClass().getName());
        String detail = device.screenText();
        assertTrue(detail, detail.matches("(?s).*需付款\\s+：\\s+￥298\\.00.*订单编号：\\s+D930202.*"));
        device.step("tap:id/immediate_payment_tv");
        assertEquals("com.prisavan.activities.SafePaymentActivity", device.top().getClass().getName());
        assertTrue(device.screenText().contains("298.00"));

        ShopHandler.payNotify(BackendServer.get().store, "D930202");
        device.step("back");
        device.step("back");
        device.step("tap:id/id_ll_payment_all");
        String after = device.screenText();
        assertTrue(after, after.matches("(?s).*D930202\\s+已付款.*") && !after.matches("(?s).*D9302\\d\\d\\s+待付款.*"));
        // paid today, its goods last the commodity's 365 days
        assertTrue(after, after.matches("(?s).*D930202\\s+已付款.*?有效期至：\\s+" + java.time.LocalDate.now().plusDays(365) + ".*"));
        device.step("tap:id/payment_to_be_made_ll");
        assertFalse(device.screenText().contains("D930202"));
    }
}
