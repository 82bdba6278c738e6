package cn.talnono.pc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import backend.BackendServer;
import backend.ShopHandler;
import backend.Store;
import cn.talnono.account.LoginActTest;
import com.prisavan.App;
import harness.AppRunner;
import harness.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Checkout in the other version's form: the home banner opens the exam's default commodity
 * (PurchaseOfCourseDetailsAct), 立即购买 makes the order and its confirmation (BuyCourseActNew) pays it from the
 * balance: the order is paid and the balance lowered, less the user's coupon, which is used, and its course is the
 * user's; a balance spent elsewhere since the screen read it is refused.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CheckoutTTest {

    private static Device confirmation(String name, String user, String password) {
        Device device = LoginActTest.onMainScreen(name, user, password);
        device.step("tap:id/imageView");
        assertEquals("cn.talnono.pc.PurchaseOfCourseDetailsAct", device.top().getClass().getName());
        String screen = device.screenText();
        assertTrue(screen, screen.contains("初级会计实务精讲班") && screen.contains("398.00"));
        device.step("tap:id/buy_now");
        assertEquals("cn.talnono.pc.BuyCourseActNew", device.top().getClass().getName());
        return device;
    }

    private static double balance(String uid) {
        return Double.parseDouble(Store.str(BackendServer.get().store.find("users", "uid", uid), "balance"));
    }

    @Test
    public void theDefaultCourseIsBoughtWithTheBalance() {
        Device device = confirmation("t-checkout", "13800000920", "tcheck20");
        assertTrue(device.screenText(), device.screenText().contains("应付金额： ¥0.00"));
        device.step("tap:id/btnPay_act_buy_course");
        String[] order = ShopHandler.lastOrder(BackendServer.get().store, "200920", "buy");
        assertEquals("1", order[1]);
        assertEquals("398.00", order[2]);
        assertEquals(102.0, balance("200920"), 0.001);
    }

    @Test
    public void aBalanceSpentSinceTheScreenReadItIsRefused() {
        Device device = confirmation("t-checkout-short", "13800000921", "tcheck21");
        Store store = BackendServer.get().store;
        synchronized (store) {
            store.find("users", "uid", "200921").addProperty("balance", 100);
        }
        device.step("tap:id/btnPay_act_buy_course");
        assertEquals("cn.talnono.pc.BuyCourseActNew", device.top().getClass().getName());
        assertTrue(device.screenText(), device.screenText().contains("余额不足"));
        assertEquals("0", ShopHandler.lastOrder(store, "200921", "buy")[1]);
        assertEquals(100.0, balance("200921"), 0.001);
    }

    @Test
    public void theUsersCouponIsTakenOffAndUsed() {
        Device device = confirmation("t-checkout-coupon", "13800000922", "tcheck22");
        assertTrue(device.screenText(), device.screenText().contains("满300减50") && device.screenText().contains("-348.00元"));
        device.step("tap:id/btnPay_act_buy_course");
        Store store = BackendServer.get().store;
        assertEquals("1", ShopHandler.lastOrder(store, "200922", "buy")[1]);
        assertEquals(152.0, balance("200922"), 0.001);
        assertEquals("1", Store.str(store.find("coupons", "couponId", "8920"), "status"));
        // the paid order's course is the user's: the course list holds it and its agreement is to be signed
        assertEquals(1101, App.getAccount(device.top()).getAvailableCourses().get(0).getCourseId());
        assertEquals("com.prisavan.activities.SignAgreementAct", device.top().getClass().getName());
    }
}
