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
        assertTrue(page, page.contains("基金从业训练营") && page.contains("398.00") && page.contains("598.00"));

        String order = device.step("tap:id/buy");
        assertEquals("com.prisavan.activities.SureOrderNewActivity", device.top().getClass().getName());
        assertTrue(order, order.contains("￥398.00") && order.contains("500.00") && order.contains("余额充足，可直接支付"));
        assertTrue(order, order.contains("  09\n  59\n")); // the countdown runs from its 10 minutes

        device.step("tap:id/pay_balance_box");
        String confirm = device.step("tap:id/pay_btn");
        assertTrue(confirm, confirm.contains("确认后将扣除￥398.00"));
        String done = device.step("tap:id/dialog_button_confirm");
        assertEquals("com.prisavan.activities.ZyAddTeachActivity", device.top().getClass().getName());
        assertTrue(done, done.contains("报名成功"));

        Store store = BackendServer.get().store;
        List<JsonObject> orders = store.where("orders", o -> "100606".equals(Store.str(o, "uid")));
        assertEquals("1", Store.str(orders.get(orders.size() - 1), "state"));
        assertEquals(102.0, store.find("users", "uid", "100606").get("balance").getAsDouble(), 0.001);
    }
}
