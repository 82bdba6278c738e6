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
 * Job 10, choose a service package and buy: from my courses, a lesson of the course not bought asks to buy it in
 * its window; a module's locked lesson opens the picker, which shows the package of the course with its price;
 * confirming makes an unpaid order of that package at its price and opens the pay screen for it.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServicePackageTest {
    @Test
    public void packageOfTheCourseIsOrderedAndGoesToPay() {
        Device device = PasswordLoginTest.loggedIn("service-package", "13800000603", "123456");
        device.step("tap:text=我的");
        device.step("tap:id/my_course_tv");
        device.step("tap:text=实务章节精讲");
        // a lesson of the course not bought asks, in its window, to buy the course
        String window = device.step("tap:text=1.1 会计概念与目标");
        assertTrue(window, window.contains("购买课程后即可观看本节视频") && device.onScreen("id/id_to_buy"));
        device.step("tap:id/id_tv_cancel");
        device.step("back");
        String picker = device.step("tap:text=1.2 会计基本假设");
        assertEquals("com.prisavan.activities.SelectServicesActivity", device.top().getClass().getName());
        assertTrue(device.onScreen("id/id_commit"));
        assertTrue(picker, picker.contains("《初级会计实务》初级会计实务精讲班") && picker.contains("￥398.00"));
        // valid for its 365 days from the day it is bought
        assertTrue(picker, picker.contains("有效期至: " + java.time.LocalDate.now().plusDays(365)));

        String pay = device.step("tap:id/id_commit");
        assertEquals("com.prisavan.activities.SafePaymentActivity", device.top().getClass().getName());
        List<JsonObject> orders = BackendServer.get().store.where("orders", o -> "100603".equals(Store.str(o, "uid")));
        JsonObject order = orders.get(orders.size() - 1);
        assertEquals("0", Store.str(order, "state"));
        assertEquals("398.00", Store.str(order, "totalprice"));
        assertEquals("7001", order.getAsJsonArray("commodityIds").get(0).getAsString());
        assertTrue(pay, pay.contains("订单编号：" + Store.str(order, "orderid")) && pay.contains("确认支付 ¥398.00"));
    }
}
