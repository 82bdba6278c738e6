/*
 * Walks a logged-in user through the order list on the simulated device and reads the backend
 * store to check the result. The first test finds paid and unpaid rows in the screen text. It
 * opens the unpaid order's detail and pay screen, marks that order paid straight in the store,
 * then checks the list and tabs again. The second test copies an existing order into sixteen
 * unpaid ones for another user before logging in, loads the list's second page, and leaves a
 * detail screen. It then checks that the list's rows hold each order id once.
 */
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
        // (?s) lets .* cross line breaks, and \\s+ accepts any spacing between an order number and
        // its state in the joined screen text.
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

        // payNotify marks D930202 paid in the store as the pay service's notice would. The two
        // backs then leave the pay screen and the detail screen.
        ShopHandler.payNotify(BackendServer.get().store, "D930202");
        device.step("back");
        device.step("back");
        device.step("tap:id/id_ll_payment_all");
        String after = device.screenText();
        // The second pattern fails if any D9302xx order is still shown as 待付款.
        assertTrue(after, after.matches("(?s).*D930202\\s+已付款.*") && !after.matches("(?s).*D9302\\d\\d\\s+待付款.*"));
        // paid today, its goods last the commodity's 365 days
        assertTrue(after, after.matches("(?s).*D930202\\s+已付款.*?有效期至：\\s+" + java.time.LocalDate.now().plusDays(365) + ".*"));
        device.step("tap:id/payment_to_be_made_ll");
        assertFalse(device.screenText().contains("D930202"));
    }

    @Test
    public void anOrderOnTheSecondPageIsListedOnceAfterItsDetail() {
        // sixteen unpaid orders: fifteen on the first page, the oldest on the second
        com.google.gson.JsonObject seed = BackendServer.get().store.find("orders", "orderid", "D930202");
        // n runs 1 to 16, giving ids D930411 to D930426 and createtimes 2026-11-01 to 2026-11-16,
        // so 第1单 is the oldest. Setting state 0 and dropping finishtime and paidprice leave each
        // copy unpaid. uid 100304 is the user logged in below.
        for (int n = 1; n <= 16; n++) {
            com.google.gson.JsonObject o = seed.deepCopy();
            o.addProperty("orderid", "D9304" + (10 + n));
            o.addProperty("orderguid", "7c0e2f52-0304-4001-9a00-0000009304" + (10 + n));
            o.addProperty("uid", "100304");
            o.addProperty("state", "0");
            o.remove("finishtime");
            o.remove("paidprice");
            o.addProperty("createtime", String.format("2026-11-%02d 09:00:00", n));
            o.addProperty("title", "第" + n + "单");
            BackendServer.get().store.add("orders", o);
        }
        Device device = PasswordLoginTest.loggedIn("order-pages", "13800000304", "123456");
        device.step("tap:text=我的");
        device.step("tap:id/order_ll");
        // Scrolls to position 15, past the first page's fifteen rows, where 查看更多 is tapped to load
        // the second page.
        device.step("scroll:id/payment_to_bemade_lv=15");
        device.step("tap:text=查看更多");
        device.step("tap:text=第1单-第1单");
        assertEquals("com.prisavan.activities.OrderDetailsActivity", device.top().getClass().getName());
        device.step("back");
        android.widget.ListView list = (android.widget.ListView) device.find("id/payment_to_bemade_lv");
        // getWrappedAdapter gives the order rows alone, leaving out the views that
        // HeaderViewListAdapter adds around them.
        android.widget.ListAdapter rows = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // each order is listed once
        java.util.Set<String> ids = new java.util.HashSet<>();
        for (int i = 0; i < rows.getCount(); i++) {
            // HashSet.add returns false for an id already seen, so an order listed twice after the
            // return from its detail fails here.
            assertTrue(ids.add(((com.prisavan.bean.Order) rows.getItem(i)).getOrderid()));
        }
    }
}
