package com.prisavan.activities.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import backend.BackendServer;
import backend.ShopHandler;
import backend.Store;
import cn.talnono.account.LoginActTest;
import cn.talnono.pay.CreditCardAct;
import com.google.gson.JsonObject;
import com.prisavan.loginandregister.PasswordLoginTest;
import harness.AppRunner;
import harness.Device;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 12, pay in UnionPay credit-card instalments: from the pay screen the buyer picks the bank and the number of
 * instalments (a plan whose minimum the order does not reach is refused). Without an opened card the bank's
 * card-opening page for the order is shown; with one, the code texted to the card's phone confirms the payment
 * (a wrong code is refused), and the order counts as paid once the bank reports it: the screen then goes on to
 * the course's study agreement.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreditCardInstalmentTest {
    private static Device toInstalments(String name, String user) {
        Device device = PasswordLoginTest.loggedIn(name, user, "123456");
        device.step("tap:text=选课");
        device.step("tap:text=初级会计实务精讲班（含真题）");
        device.step("tap:id/btn_go");
        device.step("tap:id/pay_safe_cb_credit_card_container");
        String banks = device.step("tap:id/pay_safe_ll_sure_pay");
        assertEquals("com.prisavan.activities.pay.CreditCardInstallmentActivity", device.top().getClass().getName());
        assertTrue(banks, banks.contains("招商银行"));
        return device;
    }

    private static JsonObject lastOrder(String uid) {
        List<JsonObject> orders = BackendServer.get().store.where("orders", o -> uid.equals(Store.str(o, "uid")));
        return orders.get(orders.size() - 1);
    }

    @Test
    public void withoutACardTheBanksCardOpeningPageIsShown() {
        Device device = toInstalments("instalments-open-card", "13800000605");
        String plans = device.step("tap:text=招商银行");
        assertTrue(plans, plans.contains("银联3期免息分期") && plans.contains("银联6期免息分期"));
        device.step("tap:text=银联6期免息分期");
        String refused = device.step("tap:id/surebtn");
        assertTrue(refused, refused.contains("订单金额低于该分期的最低金额"));
        device.step("tap:id/dialog_button_confirm");

        device.step("tap:text=招商银行");
        device.step("tap:text=银联3期免息分期");
        device.step("tap:id/surebtn");
        assertEquals("com.prisavan.activities.pay.UnionPayH5Activity", device.top().getClass().getName());
        WebView web = device.top().findViewById(cn.talnono.R.id.web);
        String page = shadowOf(web).getLastLoadData().data;
        assertTrue(page, page.contains(Store.str(lastOrder("100605"), "orderid")) && page.contains("开通银联信用卡分期"));
    }

    @Test
    public void eachBankIsListedOnceWithItsPlans() {
        // a second bank offers a single plan, after the first bank's two
        BackendServer.get().store.add("unionPayPlans", com.google.gson.JsonParser.parseString("{\"bankname\": \"工商银行\", "
                + "\"bankcode\": \"ICBC\", \"FeeSubsidy\": \"0\", \"installmentsnumber\": \"12\", \"icon\": \"\", "
                + "\"MinimumLimit\": \"300\"}").getAsJsonObject());
        Device device = toInstalments("instalments-banks", "13800000607");
        String banks = device.screenText();
        assertTrue(banks, banks.contains("工商银行"));
        assertEquals(banks, banks.indexOf("招商银行"), banks.lastIndexOf("招商银行"));
        String plans = device.step("tap:text=工商银行");
        assertTrue(plans, plans.contains("银联12期免息分期") && !plans.contains("银联3期免息分期"));
    }

    @Test
    public void theTextedCodeConfirmsAndTheBanksNoticePays() {
        Device device = toInstalments("instalments-card", "13800000608");
        device.step("tap:text=招商银行");
        device.step("tap:text=银联3期免息分期");
        String sure = device.step("tap:id/surebtn");
        assertEquals("com.prisavan.activities.pay.UnionpaySureActivity", device.top().getClass().getName());
        assertTrue(sure, sure.contains("尾数******5678") && sure.contains("398.00元"));

        device.step("tap:id/emaili_yzm_get");
        Store store = BackendServer.get().store;
        String orderid = Store.str(lastOrder("100608"), "orderid");
        String code = Store.str(store.find("unionSmsCodes", "orderid", orderid), "code");
        assertEquals(6, code.length());
        device.step("type:id/content_edit=" + (code.equals("000000") ? "111111" : "000000"));
        device.step("tap:id/surebtn");
        assertEquals("验证码错误", PasswordLoginTest.lastToast());
        assertEquals("0", Store.str(lastOrder("100608"), "state"));

        device.step("type:id/content_edit=" + code);
        device.step("tap:id/surebtn");
        assertEquals("0", Store.str(lastOrder("100608"), "state"));
        ShopHandler.payNotify(store, orderid);
        device.step("wait:3000");
        assertEquals("1", Store.str(lastOrder("100608"), "state"));
        // paid, the course's study agreement is to be signed next
        assertTrue(String.valueOf(device.started), device.started.contains("com.prisavan.activities.SignAgreementAct"));
        // its form comes filled with the buyer's phone (the signer's details are asked for the course paid)
        assertTrue(device.screenText(), device.screenText().contains("13800000608"));
    }

    @Test
    public void theCardBanksPayRequestIsSignedWithItsMerchantKey() throws Exception {
        // the other version's wallet recharge, paid through the card bank's one-net pay page
        Device device = LoginActTest.onMainScreen("t-cmb-sign", "13800000401", "talnono1");
        device.step("tap:id/main_personal_centerbar");
        device.step("tap:id/tvWallet_fragment_personal_center");
        device.step("tap:id/tvCharge_act_my_wallet");
        device.step("type:id/txt_amount=50");
        device.step("tap:id/btn_submit");
        device.step("tap:id/lbl_credit_card");
        device.step("tap:id/one_pay");
        assertEquals("cn.talnono.pay.CMBCCH5Act", device.top().getClass().getName());
        JSONObject request = new JSONObject(device.top().getIntent().getStringExtra("url"));
        String key = device.top().getString(cn.talnono.R.string.CMBkey);
        assertEquals(CreditCardAct.signParams(request.getJSONObject("reqData").toString(), key, "UTF-8"), request.getString("sign"));
    }
}
