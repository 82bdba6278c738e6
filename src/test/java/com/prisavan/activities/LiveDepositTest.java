package com.prisavan.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import backend.BackendServer;
import backend.ShopHandler;
import com.baijiayun.livecore.context.LocalLiveRoom;
import com.baijiayun.livecore.models.LPMessageRefrenceModel;
import com.baijiayun.livecore.models.LPUserModel;
import com.prisavan.baijiayun.activity.BJYLiveAct;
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
 * Job 31, a presale deposit in a live class: the room of a class on now shows the deposit activity on its bar; the
 * activity's page lists its goods at their price after the offer, one is picked and its deposit ordered; the deposit
 * is paid first (the rest stays due), then the rest. Alipay is not stood in for: what goes to it stays unpaid until
 * the test's own billing notice; learn coins pay at once.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveDepositTest {
    private static final String ROOM = "com.prisavan.baijiayun.activity.BJYLiveAct";

    /** Logged in (the user's exam is the one with the deposit class) and in the room of the class on now. */
    private static Device inRoom(String name, String user) {
        Device device = PasswordLoginTest.loggedIn(name, user, "123456");
        device.step("tap:text=中级会计实务 第一章 直播（定金场）");
        device.step("wait:2000");
        assertEquals(ROOM, device.top().getClass().getName());
        return device;
    }

    private static List<JSONObject> depositOrders(String uid) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (Object row : (List<?>) BackendServer.get().store.all("orders")) {
            JSONObject r = new JSONObject(row.toString());
            if (uid.equals(r.optString("uid")) && "DJ941".equals(r.optString("zyActivityId"))) found.add(r);
        }
        return found;
    }

    private static void pickAndOrder(Device device, String goods) {
        device.step("tap:id/dj_layout");
        assertEquals(DepositActActActivity.class.getName(), device.top().getClass().getName());
        device.step("tap:text=" + goods);
        device.step("tap:id/deposit_act_now_pay_deposit");
        assertEquals(DepositOrderPayActivity.class.getName(), device.top().getClass().getName());
    }

    @Test
    public void aDepositOrderedInTheRoomStaysDueAtThePayService() throws JSONException {
        Device device = inRoom("live-deposit", "13800000760");
        assertTrue(device.screenText(), device.screenText().contains("立减 300元"));

        device.step("tap:id/dj_layout");
        assertEquals(DepositActActActivity.class.getName(), device.top().getClass().getName());
        String page = device.screenText();
        assertTrue(page, page.contains("预付100元定金") && page.contains("私教班定金预售"));
        assertTrue(page, page.contains("中级会计实务-中级会计实务私教班") && page.contains("2680.00") && page.contains("2980.00"));
        assertTrue(page, page.contains("财务管理-财务管理私教班") && page.contains("1680.00"));

        device.step("tap:text=中级会计实务-中级会计实务私教班");
        device.step("tap:id/deposit_act_now_pay_deposit");
        assertEquals(DepositOrderPayActivity.class.getName(), device.top().getClass().getName());
        assertTrue(device.screenText(), device.screenText().contains("中级会计实务私教班") && device.screenText().contains("￥100.00"));
        List<JSONObject> orders = depositOrders("200760");
        assertEquals(1, orders.size());
        JSONObject order = orders.get(0);
        assertEquals("7041", order.getJSONArray("commodityIds").getString(0));
        assertEquals("2680.00", order.getString("totalprice"));
        assertEquals("2580.00", order.getString("zyRest"));

        device.step("tap:id/pay_btn");
        assertEquals(SafePaymentActivity.class.getName(), device.top().getClass().getName());
        assertTrue(device.screenText(), device.screenText().contains("100.00"));
        device.step("tap:id/pay_safe_cb_alipay_container");
        device.step("tap:id/pay_safe_ll_sure_pay");
        order = depositOrders("200760").get(0);
        assertEquals("0", order.getString("zyState"));
        assertEquals("0", order.getString("state"));

        // back in the room, the bar leads to the same order's deposit, not to a second order
        while (!ROOM.equals(device.top().getClass().getName())) device.step("back");
        device.step("tap:id/dj_layout");
        assertEquals(DepositOrderPayActivity.class.getName(), device.top().getClass().getName());
        assertTrue(device.screenText(), device.screenText().contains("￥100.00"));
        assertEquals(1, depositOrders("200760").size());
    }

    @Test
    public void theDepositPaidWithLearnCoinsLeavesTheRestDueUntilItIsPaid() throws JSONException {
        Device device = inRoom("live-deposit-stages", "13800000761");
        pickAndOrder(device, "财务管理-财务管理私教班");
        device.step("tap:id/pay_btn");
        device.step("tap:id/pay_safe_cb_balance_container");
        device.step("tap:id/pay_safe_ll_sure_pay");
        device.step("tap:id/id_commit");
        assertEquals(DepositOrderPayResultActivity.class.getName(), device.top().getClass().getName());
        assertTrue(device.screenText(), device.screenText().contains("定金支付成功"));
        JSONObject order = depositOrders("200761").get(0);
        assertEquals("1", order.getString("zyState"));
        assertEquals("0", order.getString("state"));
        assertEquals(400.0, Double.parseDouble(backend.AccountHandler.field(BackendServer.get().store, "users", "uid", "200761", "balance")), 0.001);

        // the rest (1680 - 100) goes to Alipay and stays due until the billing notice
        device.step("tap:id/now_pay_end_money");
        assertEquals(SafePaymentActivity.class.getName(), device.top().getClass().getName());
        assertTrue(device.screenText(), device.screenText().contains("1580.00"));
        device.step("tap:id/pay_safe_cb_alipay_container");
        device.step("tap:id/pay_safe_ll_sure_pay");
        assertEquals("1", depositOrders("200761").get(0).getString("zyState"));
        ShopHandler.payNotify(BackendServer.get().store, order.getString("orderid"));
        order = depositOrders("200761").get(0);
        assertEquals("2", order.getString("zyState"));
        assertEquals("1", order.getString("state"));

        while (!ROOM.equals(device.top().getClass().getName())) device.step("back");
        device.step("tap:id/dj_layout");
        assertEquals(DepositOrderPayResultActivity.class.getName(), device.top().getClass().getName());
        assertTrue(device.screenText(), device.screenText().contains("尾款支付成功") && device.screenText().contains("1680.00"));
    }

    @Test
    public void noDepositIsTakenOnceThePlacesAreGone() throws JSONException {
        Device device = inRoom("live-deposit-full", "13800000763");
        com.google.gson.JsonObject activity = BackendServer.get().store.find("depositActivities", "id", "DJ941");
        int places = activity.get("number").getAsInt();
        // the places left are taken (by the orders already made in this run)
        activity.addProperty("number", BackendServer.get().store.where("orders", o -> "DJ941".equals(backend.Store.str(o, "zyActivityId"))).size());
        try {
            device.step("tap:id/dj_layout");
            device.step("tap:text=财务管理-财务管理私教班");
            device.step("tap:id/deposit_act_now_pay_deposit");
            assertEquals(DepositActActActivity.class.getName(), device.top().getClass().getName());
            assertEquals("活动名额已满", PasswordLoginTest.lastToast());
            assertEquals(0, depositOrders("200763").size());
        } finally {
            activity.addProperty("number", places);
        }
    }

    /** Lets the app's time pass until the screen shows the text, for at most 45 s of real time (the room's timer runs in it). */
    private static String waitFor(Device device, String text) {
        long end = System.currentTimeMillis() + 45000;
        while (!device.screenText().contains(text) && System.currentTimeMillis() < end) device.pass(500);
        return device.screenText();
    }

    /**
     * The room reports the study time every 30 s (扣除学时): it is added to the user's time in the course; once the course
     * is no longer the user's, the report brings the buy window.
     */
    @Test
    public void theRoomReportsItsStudyTimeUntilTheCourseIsNoLongerTheUsers() {
        Device device = inRoom("live-study-time", "13800000767");
        backend.Store store = BackendServer.get().store;
        long end = System.currentTimeMillis() + 45000;
        while (store.find("studyTimes", "uid", "200767") == null && System.currentTimeMillis() < end) device.pass(500);
        assertEquals("30", backend.Store.str(store.find("studyTimes", "uid", "200767"), "seconds"));
        store.remove("members", m -> "200767".equals(backend.Store.str(m, "uid")));
        String screen = waitFor(device, "您还未购买该课程");
        assertTrue(screen, screen.contains("购买课程") && screen.contains("取消"));
    }

    @Test
    public void aDepositPushedIntoTheRoomPopsUpAndLeadsToTheActivity() throws Exception {
        Device device = inRoom("live-deposit-push", "13800000762");
        LPUserModel platform = new LPUserModel();
        platform.userId = "6";
        LPMessageRefrenceModel message = new LPMessageRefrenceModel();
        message.from = platform;
        message.content = new JSONObject().put("type", "3").put("content", "DJ941")
                .put("timestamp", System.currentTimeMillis()).toString();
        ((LocalLiveRoom) ((BJYLiveAct) device.top()).liveRoom).relay(message);
        device.step("wait:1000");
        assertEquals(SingleDepositActivity.class.getName(), device.top().getClass().getName());
        assertTrue(device.screenText(), device.screenText().contains("定金100 立减300"));
        device.step("tap:id/dj_pay_img");
        assertEquals(DepositActActActivity.class.getName(), device.top().getClass().getName());
        assertFalse(device.screenText(), depositOrders("200762").size() > 0);
    }
}
