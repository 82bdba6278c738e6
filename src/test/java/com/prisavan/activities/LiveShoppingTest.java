package com.prisavan.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import backend.BackendServer;
import com.prisavan.loginandregister.PasswordLoginTest;
import harness.AppRunner;
import harness.Device;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 31, in-live shopping: in the Baijiayun room of a class that is on now, the bar under the chat shows the live's
 * red envelope and lucky draw. The envelope is opened once (its coupon is the user's), the coupon's merchandise is
 * listed at the price after it, one is bought and left to the pay service, which pays nothing here. The draw turns
 * once for the user and gives the prize the backend drew; 立即使用 shows the user's prizes.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveShoppingTest {
    private static final String ROOM = "com.prisavan.baijiayun.activity.BJYLiveAct";

    /** Logged in, the study tab's day list opened out, and the room of the class with the envelope entered. */
    private static Device inRoom(String name, String user) {
        Device device = PasswordLoginTest.loggedIn(name, user, "123456");
        device.step("tap:id/id_tv_look_more");
        device.step("tap:text=第三章 资产 直播（红包场）");
        device.step("wait:2000");
        assertEquals(ROOM, device.top().getClass().getName());
        return device;
    }

    private static List<JSONObject> rows(String table, String field, String value) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (Object row : (List<?>) BackendServer.get().store.all(table)) {
            JSONObject r = new JSONObject(row.toString());
            if (value.equals(r.optString(field))) found.add(r);
        }
        return found;
    }

    @Test
    public void envelopeCouponBuysLiveMerchandiseThatStaysUnpaid() throws JSONException {
        Device device = inRoom("live-red-envelope", "13800000311");
        device.step("tap:id/unclaimed_layout");
        assertEquals(RedEnvelopeActivity.class.getName(), device.top().getClass().getName());
        device.step("tap:id/open_red_envelope_layout_openiv");
        assertTrue(device.screenText(), device.screenText().contains("¥50"));
        List<JSONObject> coupons = rows("coupons", "uid", "100311");
        assertEquals(1, coupons.size());
        assertEquals("R931", coupons.get(0).getString("envelopeId"));

        // the coupon covers two commodities: each at its price less the coupon (398 - 50, 298 - 50)
        device.step("tap:id/red_envelope_useiv");
        assertEquals(MerchandiseActivity.class.getName(), device.top().getClass().getName());
        String list = device.screenText();
        assertTrue(list, list.contains("初级会计实务精讲班（含真题）") && list.contains("348"));
        assertTrue(list, list.contains("经济法基础精讲班") && list.contains("248"));

        device.step("tap:text=经济法基础精讲班");
        assertEquals(LiveMerchandiseDetailActivity.class.getName(), device.top().getClass().getName());
        assertTrue(device.screenText(), device.screenText().contains("满200减50") && device.screenText().contains("¥248"));

        device.step("tap:id/pay_suretv");
        assertEquals(SafePaymentActivity.class.getName(), device.top().getClass().getName());
        assertTrue(device.screenText(), device.screenText().contains("精讲班红包") && device.screenText().contains("248.00"));
        device.step("tap:id/pay_safe_cb_alipay_container");
        device.step("tap:id/pay_safe_ll_sure_pay");
        List<JSONObject> orders = rows("orders", "uid", "100311");
        assertEquals(1, orders.size());
        assertEquals("7002", orders.get(0).getJSONArray("commodityIds").getString(0));
        assertEquals("0", orders.get(0).getString("state"));
        assertEquals("0", rows("coupons", "uid", "100311").get(0).getString("status"));
    }

    @Test
    public void anEnvelopeGivesOneCouponPerUser() throws JSONException {
        Device device = inRoom("live-red-envelope-again", "13800000312");
        device.step("tap:id/unclaimed_layout");
        device.step("tap:id/open_red_envelope_layout_openiv");
        device.step("tap:id/red_envelope_come_againiv");
        assertEquals(ROOM, device.top().getClass().getName());
        // the bar now shows the coupon as drawn; tapped again it leads to the coupon's merchandise, no second coupon
        assertTrue(device.screenText(), device.screenText().contains("¥50"));
        device.step("tap:id/tv_red_envelope_detail");
        assertEquals(MerchandiseActivity.class.getName(), device.top().getClass().getName());
        assertEquals(1, rows("coupons", "uid", "100312").size());
        device.step("back");
    }

    @Test
    public void theRoomsOnlyEnvelopeRunningOutLeavesTheRoomOpen() throws Exception {
        Device device = PasswordLoginTest.loggedIn("live-envelope-ends", "13800000316", "123456");
        // the class on now gives out one red envelope; the user's coupon of it runs out while they watch
        java.time.LocalDateTime end = java.time.LocalDateTime.now().plusSeconds(20);
        BackendServer.get().store.add("redCoupons", com.google.gson.JsonParser.parseString("{\"couponId\": \"R951\", "
                + "\"channelNumber\": \"CH5501\", \"title\": \"直播红包\", \"amount\": \"10\", \"count\": 5, \"needMoney\": \"0\", "
                + "\"commodityScope\": \"all\", \"days\": 7}").getAsJsonObject());
        BackendServer.get().store.add("coupons", com.google.gson.JsonParser.parseString("{\"couponId\": \"C951\", "
                + "\"envelopeId\": \"R951\", \"uid\": \"100316\", \"title\": \"直播红包\", \"discountMoney\": \"10\", "
                + "\"needMoney\": \"0\", \"commodityScope\": \"all\", \"starttime\": \"2026-12-01 10:00:00\", \"endtime\": \""
                + end.format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")) + "\", \"couponType\": \"2\", "
                + "\"couponGetType\": \"1\", \"cType\": \"1\", \"status\": \"0\"}").getAsJsonObject());
        device.step("tap:text=第一章 会计概述 直播");
        device.step("wait:2000");
        assertEquals(ROOM, device.top().getClass().getName());
        assertTrue(device.screenText(), device.onScreen("id/tv_red_envelope_detail"));
        // the countdown reaches 00:00:00 (the coupon's end is read by the real clock)
        while (java.time.LocalDateTime.now().isBefore(end.plusSeconds(3)) && device.crash == null) {
            device.pass(1000);
            Thread.sleep(200);
        }
        device.pass(2000);
        assertEquals(null, device.crash);
        assertEquals(ROOM, device.top().getClass().getName());
        assertTrue(device.screenText(), !device.screenText().contains("¥10"));
        device.step("back");
    }

    @Test
    public void theLuckyDrawTurnsOnceAndGivesTheDrawnPrize() throws JSONException {
        Device device = inRoom("live-lucky-draw", "13800000314");
        device.step("tap:id/draw_iv");
        device.step("wait:4000");
        assertEquals(DrawActivity.class.getName(), device.top().getClass().getName());
        device.step("tap:id/go_draw_iv");
        // a second tap while the wheel turns is ignored: the turn ends on its prize
        device.step("tap:id/go_draw_iv");
        device.step("wait:8000");
        List<JSONObject> draws = rows("luckDrawRecords", "luckId", "7831");
        assertEquals(1, draws.size());
        assertEquals("100314", draws.get(0).getString("uid"));
        assertEquals(DrawToastActivity.class.getName(), device.top().getClass().getName());
        String prize = draws.get(0).getString("title");
        assertTrue(device.screenText(), device.screenText().contains("0".equals(draws.get(0).getString("prizeId")) ? "很遗憾" : prize));

        // an earlier draw (of a draw no room holds now) also gave the user a 7.8折 coupon
        com.google.gson.JsonObject rateDraw = com.google.gson.JsonParser.parseString("{\"id\": \"7899\", \"title\": \"打折抽奖\", "
                + "\"prizes\": [{\"id\": \"P9\", \"title\": \"折扣券\", \"img\": \"\", \"couponType\": \"1\", \"discountMoney\": \"0.78\", "
                + "\"needMoney\": \"0\", \"days\": 7}]}").getAsJsonObject();
        BackendServer.get().store.add("luckDraws", rateDraw);
        BackendServer.get().store.add("luckDrawRecords", com.google.gson.JsonParser.parseString("{\"uid\": \"100314\", \"luckId\": \"7899\", "
                + "\"prizeId\": \"P9\", \"title\": \"折扣券\", \"index\": 0, \"addtime\": \"2026-12-02 20:30:00\"}").getAsJsonObject());

        // 立即使用 goes back to the room, which opens the user's prizes: this one, an earlier draw's 讲义一本 and the 7.8折 coupon
        device.step("tap:id/use_now_btn");
        assertEquals(ROOM, device.top().getClass().getName());
        String prizes = device.screenText();
        assertTrue(prizes, prizes.contains(prize) && prizes.contains("无门槛使用") && prizes.contains("讲义一本"));
        int won = 0;
        for (JSONObject r : rows("luckDrawRecords", "uid", "100314")) if (!"0".equals(r.getString("prizeId"))) won++;
        device.step("scroll:id/listview=" + (won - 1)); // the coupon's row is the last
        prizes = device.screenText();
        assertTrue(prizes, prizes.contains("折扣券") && prizes.contains("7.8折"));
        assertTrue(device.onScreen("id/listview"));
        device.step("tap:id/close_popup_iv");
        assertTrue(!device.onScreen("id/listview"));

        // the draw allows one turn: the wheel opens again but sends the user to "no draws left"
        device.step("tap:id/draw_iv");
        device.step("wait:4000");
        device.step("tap:id/go_draw_iv");
        assertEquals(DrawNoTimesActivity.class.getName(), device.top().getClass().getName());
        assertEquals(1, rows("luckDrawRecords", "luckId", "7831").size());
    }
}
