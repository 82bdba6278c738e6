package com.prisavan.activities;

import static org.junit.Assert.assertEquals;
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
 * Job 14, the VIP centre: opened from its push (page 30), the course's VIP centre lists its areas and benefits;
 * a benefit opens its page, whose join button offers the member commodity for a year at its price per month; the
 * membership bought with learn coins is paid at once and the coins are spent.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VipCentreTest {
    @Test
    public void aMembershipIsBoughtFromTheVipCentre() {
        Device device = PasswordLoginTest.loggedIn("vip-centre", "13800000701", "123456");
        // the pushed VIP page (30) of the course: the commodity's member banner shows only to the course's members
        device.step("push:{\"title\":\"会员中心\",\"body\":\"初级会计实务\",\"isUrl\":\"0\",\"type\":\"0\","
                + "\"SpecifiedPageId\":\"30\",\"categoryId\":\"11\",\"courseId\":\"1101\"}");
        String centre = device.step("tap:notification=会员中心");
        assertEquals(VipCentreActivity.class.getName(), device.top().getClass().getName());
        assertTrue(centre, centre.contains("视频专区") && centre.contains("全程精讲") && centre.contains("题库练习"));

        String benefit = device.step("tap:text=全程精讲");
        assertEquals(VipCentreDetailsActivity.class.getName(), device.top().getClass().getName());
        assertTrue(benefit, benefit.contains("会员期内全部精讲视频免费看"));
        String offer = device.step("tap:id/id_tv_to_buy");
        assertTrue(offer, offer.contains("1年") && offer.contains("折合33.17元/月") && offer.contains("确认支付398.00学币"));
        device.step("back");
        device.step("back");

        device.step("tap:id/id_to_buy");
        String confirm = device.step("tap:text=确认支付398.00学币");
        assertTrue(confirm, confirm.contains("您将花费398.00学币，确认购买？"));
        String member = device.step("tap:id/id_commit");
        assertTrue(member, member.contains("立即续费") && member.contains("会员至：" + java.time.LocalDate.now().plusDays(365) + "到期"));
        String[] order = ShopHandler.lastOrder(BackendServer.get().store, "200701", "buy");
        assertEquals("1", order[1]);
        assertEquals("398.00", order[2]);
        assertEquals(102.0, BackendServer.get().store.find("users", "uid", "200701").get("balance").getAsDouble(), 0.001);
    }

    @Test
    public void learnCoinsEqualToThePricePayForTheMembership() {
        BackendServer.get().store.find("users", "uid", "200703").addProperty("balance", 398);
        Device device = PasswordLoginTest.loggedIn("vip-centre-even", "13800000703", "123456");
        device.step("push:{\"title\":\"会员中心\",\"body\":\"初级会计实务\",\"isUrl\":\"0\",\"type\":\"0\","
                + "\"SpecifiedPageId\":\"30\",\"categoryId\":\"11\",\"courseId\":\"1101\"}");
        device.step("tap:notification=会员中心");
        device.step("tap:id/id_to_buy");
        String confirm = device.step("tap:text=确认支付398.00学币");
        assertEquals(VipCentreActivity.class.getName(), device.top().getClass().getName());
        assertTrue(confirm, confirm.contains("您将花费398.00学币，确认购买？"));
        device.step("tap:id/id_commit");
        assertEquals("1", ShopHandler.lastOrder(BackendServer.get().store, "200703", "buy")[1]);
        assertEquals(0.0, BackendServer.get().store.find("users", "uid", "200703").get("balance").getAsDouble(), 0.001);
    }
}
