package com.prisavan.activities;

import static org.junit.Assert.assertEquals;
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
 * Job 56, my coupons: the coupon screen counts the user's unused, used and expired coupons from the store; a
 * combination coupon opens the list of the goods it is for, and the goods picked there are ordered together, at
 * the sum of their prices, and paid for less the coupon: Alipay takes the pay order, which stays unpaid.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyCouponTest {
    @Test
    public void couponsAreCountedAndACombinationCouponOrdersItsGoods() {
        Device device = PasswordLoginTest.loggedIn("my-coupons", "13800000303", "123456");
        device.step("tap:text=我的");
        device.step("tap:id/coupon_ll");
        assertEquals("com.prisavan.activities.MyCouponActivity", device.top().getClass().getName());
        String text = device.screenText();
        assertTrue(text.contains("未使用(2)") && text.contains("已使用(1)") && text.contains("已过期(1)"));
        assertTrue(text.contains("组合立减60") && text.contains("满100减10"));
        // the combination coupon is for two commodities only, 满100减10 for all
        assertTrue(text, text.matches("(?s).*组合立减60\\s+\\(部分商品可用\\).*满100减10\\s+\\(全部商品可用\\).*"));

        // the amount reads beside its ￥; 去使用 is offered on the coupons not used only
        int[] yuan = new int[2], amount = new int[2];
        device.find("id/money_tv").getLocationOnScreen(yuan);
        device.find("id/discount_money_tv").getLocationOnScreen(amount);
        assertTrue(yuan[0] + device.find("id/money_tv").getWidth() <= amount[0]
                && Math.abs(yuan[1] + device.find("id/money_tv").getHeight() - amount[1] - device.find("id/discount_money_tv").getHeight()) < 8);
        assertTrue(text.contains("去使用"));
        device.step("tap:text=已使用(1)");
        assertTrue(device.find("id/coupon_iv") != null && device.find("id/used_tv") == null);
        device.step("tap:text=未使用(2)");

        device.step("tap:id/used_tv");
        assertEquals("com.prisavan.activities.CombinationOfCouponsGoodsListAct", device.top().getClass().getName());
        String goods = device.screenText();
        assertTrue(goods.contains("初级会计实务精讲班") && goods.contains("经济法基础精讲班"));
        device.step("tap:text=初级会计实务精讲班");
        device.step("tap:text=经济法基础精讲班");
        String pay = device.step("tap:id/much_pay_tv");
        // the coupon is the user's, unused and in time: the goods are paid for with it (696.00 - 60)
        assertEquals("com.prisavan.activities.PopupWindowPayActivity", device.top().getClass().getName());
        assertTrue(pay, pay.contains("636.00") && pay.contains("支付宝支付"));
        assertTrue(device.onScreen("id/pay_button"));
        String[] order = ShopHandler.lastOrder(BackendServer.get().store, "100303", "buy");
        assertEquals("696.00", order[2]);

        // Alipay: the sheet reads the pay settings, the pay order goes to its gateway; the pay service leaves it unpaid
        device.step("tap:id/zhifubao_layout");
        String failed = device.step("tap:id/pay_button");
        assertTrue(failed, failed.contains("支付失败"));
        assertEquals("A5", AccountHandler.field(BackendServer.get().store, "orders", "orderid", order[0], "gateway"));
        assertEquals("0", ShopHandler.lastOrder(BackendServer.get().store, "100303", "buy")[1]);
    }
}
