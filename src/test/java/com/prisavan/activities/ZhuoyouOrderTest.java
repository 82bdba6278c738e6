/*
 * Buys the Zhuoyou course through the app's screens, then checks the backend store to see that the
 * learn coins were taken. The first test pays the full price from the balance and checks the last
 * order's state and the balance left. The second test adds a buyer and coupons to the store before
 * logging in, so the order screen loads them, and checks which coupon is applied by default and
 * the reduced charge.
 */
package com.prisavan.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import backend.BackendServer;
import backend.Store;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prisavan.loginandregister.PasswordLoginTest;
import harness.AppRunner;
import harness.Device;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 16, buy a Zhuoyou course and add the teacher: the course's page (the home tab's 训练营 of exam 1424 opens it)
 * orders it, the order screen shows its price and that the learn coins cover it; confirmed, the coins pay it at once
 * and the add-your-teacher screen reports the sign-up.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZhuoyouOrderTest {
    @Test
    public void courseIsBoughtWithLearnCoinsAndTheTeacherScreenFollows() {
        Device device = PasswordLoginTest.loggedIn("zhuoyou-order", "13800000606", "123456");
        String page = device.step("tap:text=训练营");
        assertEquals("com.prisavan.activities.CommodityDetailActivity", device.top().getClass().getName());
        // The screen text is passed as the assertion message, so a failure prints what was shown.
        assertTrue(page, page.contains("基金从业训练营") && page.contains("398.00") && page.contains("598.00"));

        String order = device.step("tap:id/buy");
        assertEquals("com.prisavan.activities.SureOrderNewActivity", device.top().getClass().getName());
        // The 500.00 fits the balance check at the end, which expects 102 left, or 500 minus 398.
        assertTrue(order, order.contains("￥398.00") && order.contains("500.00") && order.contains("余额充足，可直接支付"));
        assertTrue(order, order.contains("  09\n  59\n")); // the countdown runs from its 10 minutes

        // Picks paying from the balance; the confirm dialog only appears after this and the pay
        // button.
        device.step("tap:id/pay_balance_box");
        String confirm = device.step("tap:id/pay_btn");
        assertTrue(confirm, confirm.contains("确认后将扣除￥398.00"));
        String done = device.step("tap:id/dialog_button_confirm");
        assertEquals("com.prisavan.activities.ZyAddTeachActivity", device.top().getClass().getName());
        assertTrue(done, done.contains("报名成功"));

        // No pay notice is sent here: confirming the dialog must already have taken the coins.
        Store store = BackendServer.get().store;
        List<JsonObject> orders = store.where("orders", o -> "100606".equals(Store.str(o, "uid")));
        // Orders are matched by uid, and the last one is taken as this purchase.
        assertEquals("1", Store.str(orders.get(orders.size() - 1), "state"));
        assertEquals(102.0, store.find("users", "uid", "100606").get("balance").getAsDouble(), 0.001);
    }

    @Test
    public void theDefaultCouponIsOneThePriceCanUse() {
        // a buyer like 606 holding three coupons: 500 off (more than the 398 price), 100 off from 500 spent, and 30 off
        Store store = BackendServer.get().store;
        // Uses a deep copy, so changing its uid and phone leaves user 606's stored record as it
        // is.
        JsonObject buyer = store.find("users", "uid", "100606").deepCopy();
        buyer.addProperty("uid", "100690");
        buyer.addProperty("username", "13800000690");
        buyer.addProperty("tel", "13800000690");
        store.add("users", buyer);
        // Each row holds couponId, needMoney and discountMoney; the discount also goes into the
        // title.
        String[][] coupons = {{"8690", "0", "500"}, {"8691", "500", "100"}, {"8692", "0", "30"}};
        for (String[] c : coupons) {
            store.add("coupons", JsonParser.parseString("{\"couponId\": \"" + c[0] + "\", \"uid\": \"100690\", \"title\": \"立减"
                    + c[2] + "\", \"needMoney\": \"" + c[1] + "\", \"discountMoney\": \"" + c[2] + "\", \"starttime\": \"2020-01-01 00:00:00\","
                    + " \"endtime\": \"2099-12-31 23:59:59\", \"commodityScope\": \"all\", \"couponType\": \"2\", \"cType\": \"1\", \"status\": \"0\"}").getAsJsonObject());
        }
        Device device = PasswordLoginTest.loggedIn("zhuoyou-order-coupon", "13800000690", "123456");
        device.step("tap:text=训练营");
        String order = device.step("tap:id/buy");
        assertEquals("com.prisavan.activities.SureOrderNewActivity", device.top().getClass().getName());
        assertTrue(order, order.contains("30.00") && !order.contains("购买金额小于优惠金额"));

        device.step("tap:id/pay_balance_box");
        String confirm = device.step("tap:id/pay_btn");
        // 398 minus the 30 off gives 368.
        assertTrue(confirm, confirm.contains("确认后将扣除￥368.00"));
        device.step("tap:id/dialog_button_confirm");
        assertEquals("com.prisavan.activities.ZyAddTeachActivity", device.top().getClass().getName());
        // 132 left after 368 is taken means the copied balance started at 500.
        assertEquals(132.0, store.find("users", "uid", "100690").get("balance").getAsDouble(), 0.001);
    }
}
