package com.prisavan.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import backend.BackendServer;
import backend.Store;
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
 * Job 11, confirm an order with a coupon and pay: a buyer holding a coupon goes from the commodity through the
 * order confirmation to the pay screen, which takes the coupon off (398 - 50); paid with learn coins the order is
 * paid at once, the coupon used and the coins spent, and the success screen follows. Paid through Alipay, which
 * answers unpaid here, the order stays unpaid and the screen says so; learn coins short of the price send the
 * buyer to recharge.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CheckoutTest {
    private static Device toPayScreen(String name, String user) {
        Device device = PasswordLoginTest.loggedIn(name, user, "123456");
        device.step("tap:text=选课");
        device.step("tap:text=初级会计实务精讲班（含真题）");
        device.step("tap:id/btn_go");
        return device;
    }

    private static JsonObject lastOrder(String uid) {
        List<JsonObject> orders = BackendServer.get().store.where("orders", o -> uid.equals(Store.str(o, "uid")));
        return orders.get(orders.size() - 1);
    }

    @Test
    public void orderWithACouponIsPaidWithLearnCoins() {
        Device device = toPayScreen("checkout-coins", "13800000604");
        assertEquals("com.prisavan.activities.ConfirmationOrdersActivity", device.top().getClass().getName());
        assertTrue(device.screenText().contains("￥398.00"));
        assertTrue(device.onScreen("id/id_pay"));

        String pay = device.step("tap:id/id_pay");
        assertEquals("com.prisavan.activities.SafePaymentActivity", device.top().getClass().getName());
        assertTrue(pay, pay.contains("满300减50") && pay.contains("348.00"));

        device.step("tap:id/pay_safe_cb_balance_container");
        String confirm = device.step("tap:id/pay_safe_ll_sure_pay");
        assertTrue(confirm, confirm.contains("您将花费348.00学币，确认购买？"));
        device.step("tap:id/id_commit");
        assertTrue(String.valueOf(device.started), device.started.contains("com.prisavan.activities.SuccessPayActivity"));

        Store store = BackendServer.get().store;
        JsonObject order = lastOrder("100604");
        assertEquals("1", Store.str(order, "state"));
        assertEquals("8601", Store.str(order, "couponId"));
        assertEquals("1", Store.str(store.find("coupons", "couponId", "8601"), "status"));
        assertEquals(52.0, store.find("users", "uid", "100604").get("balance").getAsDouble(), 0.001);
    }

    @Test
    public void alipayLeavesTheOrderUnpaidAndShortCoinsAskForARecharge() {
        Device device = toPayScreen("checkout-alipay", "13800000603");
        assertEquals("com.prisavan.activities.SafePaymentActivity", device.top().getClass().getName());

        device.step("tap:id/pay_safe_cb_alipay_container");
        device.step("tap:id/pay_safe_ll_sure_pay");
        // the pay SDK answers from a thread of its own, which a loaded machine may take seconds to run
        String unpaid = device.step("wait:3000");
        assertTrue(unpaid, unpaid.contains("未支付成功（待支付金额￥398.00）"));
        assertEquals("0", Store.str(lastOrder("100603"), "state"));
        device.step("tap:id/id_commit");

        device.step("tap:id/pay_safe_cb_balance_container");
        String shortOfCoins = device.step("tap:id/pay_safe_ll_sure_pay");
        assertTrue(shortOfCoins, shortOfCoins.contains("您将花费398.00学币，去充值学币吧！"));
        assertEquals("0", Store.str(lastOrder("100603"), "state"));
    }

    @Test
    public void weChatPayLeavesTheOrderUnpaid() {
        Device device = toPayScreen("checkout-wechat", "13800000700");
        assertEquals("com.prisavan.activities.SafePaymentActivity", device.top().getClass().getName());

        device.step("tap:id/pay_safe_cb_wxpay_container");
        String unpaid = device.step("tap:id/pay_safe_ll_sure_pay");
        assertEquals("com.prisavan.activities.SafePaymentActivity", device.top().getClass().getName());
        assertTrue(unpaid, unpaid.contains("微信支付需安装微信客户端方可支付"));
        assertEquals("0", Store.str(lastOrder("200700"), "state"));
    }
}
