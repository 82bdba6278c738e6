/*
 * Stand-in for the app's backend, the pay services' settings that the pay screen loads (/order/getrechargeinfo):
 * per pay service its gateway and its parameters, DES-sealed with the key the app opens them with (the seed's
 * config.payParamKey). No merchant keys are handed out: the pay services are not stood in for, so a payment they
 * are handed stays unpaid (see ShopHandler.payNotify).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import static backend.Store.str;

public final class ShopPayArea {
    /** The gateways a pay order names (ShopHandler.createPayOrder keeps it on the order). */
    static final String ALIPAY_GATEWAY = "A5";
    static final String WXPAY_GATEWAY = "B16";

    private ShopPayArea() {
    }

    /**
     * What a coupon takes off a total: a cash coupon (couponType 2) its amount, at most the total; a discount
     * coupon (couponType 1) the part its rate leaves off (rate 0.8 takes 20%), to the fen.
     */
    static BigDecimal discount(JsonObject coupon, BigDecimal total) {
        BigDecimal amount = ShopHandler.money(str(coupon, "discountMoney"));
        if ("1".equals(str(coupon, "couponType"))) {
            return total.subtract(total.multiply(amount).setScale(2, RoundingMode.HALF_UP));
        }
        return amount.min(total);
    }

    /**
     * What the course catalogue reads of a commodity besides its own fields: its teachers, the course name under
     * the catalogue's key, and its sale state (1 on sale, the only state it may be bought in).
     */
    static void catalogueFields(Store store, JsonObject commodity, JsonObject answer) {
        answer.add("teachers", teachersOf(store, commodity));
        answer.addProperty("coursename", str(commodity, "courseName"));
        if (!answer.has("state")) answer.addProperty("state", "1");
    }

    /** The teachers of a commodity (its teacherIds), as the catalogue's teacher tab reads them. */
    static JsonArray teachersOf(Store store, JsonObject commodity) {
        JsonArray list = new JsonArray();
        if (!commodity.has("teacherIds")) return list;
        for (var id : commodity.getAsJsonArray("teacherIds")) {
            JsonObject t = store.find("teachers", "teacherid", id.getAsString());
            if (t == null) continue;
            JsonObject v = t.deepCopy();
            v.addProperty("avgXing", avgXing(store, id.getAsString()));
            list.add(v);
        }
        return list;
    }

    /** A teacher's average rating in whole stars (the screens read it as an integer), "0" before any rating. */
    static String avgXing(Store store, String teacherId) {
        int sum = 0;
        List<JsonObject> evals = store.where("teacherEvaluations", e -> teacherId.equals(str(e, "teacherid")));
        for (JsonObject e : evals) sum += Math.max(1, Math.min(5, Integer.parseInt(str(e, "xing"))));
        return evals.isEmpty() ? "0" : new BigDecimal(sum).divide(new BigDecimal(evals.size()), 0, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * UnionPay's card-opening page for an order, which the app shows as it is answered: the form that would
     * take the user to the bank's own page. The bank is not stood in for, so no card is opened from it.
     */
    static JsonObject openCardPage(Request req, Store store) {
        JsonObject order = store.find("orders", "orderid", req.required("orderid"));
        JsonObject user = store.find("users", "uid", req.param("uid"));
        if (order == null || user == null || !str(user, "uid").equals(str(order, "uid"))) {
            return Reply.error(40003, "订单不存在");
        }
        return Reply.plain("<html><head><meta charset=\"utf-8\"><title>银联开卡</title></head><body>"
                + "<form id=\"pay_form\" method=\"post\">"
                + "<input type=\"hidden\" name=\"orderId\" value=\"" + str(order, "orderid") + "\"/>"
                + "<input type=\"hidden\" name=\"txnTime\" value=\"" + req.param("txnTime") + "\"/>"
                + "<input type=\"hidden\" name=\"txnAmt\" value=\"" + str(order, "totalprice") + "\"/>"
                + "<p>开通银联信用卡分期：订单 " + str(order, "orderid") + "</p></form></body></html>");
    }

    /** The pay services' rows: type, gateway and the sealed parameters. */
    static JsonArray payParameters(Store store) {
        return payParameters(str(store.config(), "payParamKey"), "android_bkktsuper_");
    }

    /** The rows under the type names and key of one version (the other version: "android_", its pwdKey). */
    static JsonArray payParameters(String key, String typePrefix) {
        String base = BackendServer.get() == null ? "" : BackendServer.get().baseUrl();
        JsonObject alipay = new JsonObject();
        alipay.addProperty("PRIVATE", "");
        alipay.addProperty("PUBLIC", "");
        alipay.addProperty("android_notifyurl", base + "/order/alipaynotify");
        alipay.addProperty("DEFAULT_PARTNER", "");
        alipay.addProperty("DEFAULT_SELLER", "");
        JsonObject wx = new JsonObject();
        wx.addProperty("WX_APP_ID", "");
        wx.addProperty("WX_SECRET", "");
        wx.addProperty("app_wx_parent_key", "");
        wx.addProperty("app_tx_parent_key", "");
        wx.addProperty("unifiedorderurl", base + "/wxpay/unifiedOrder");
        JsonArray list = new JsonArray();
        list.add(row(typePrefix + "alipay", ALIPAY_GATEWAY, seal(alipay.toString(), key)));
        list.add(row(typePrefix + "weixinpay", WXPAY_GATEWAY, seal(wx.toString(), key)));
        return list;
    }

    private static JsonObject row(String type, String gateway, String parameter) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("gateway", gateway);
        o.addProperty("parameter", parameter);
        return o;
    }

    /** DES/CBC with the key as IV, upper-case hex: what the app's CipherUtil.decrypt opens. */
    static String seal(String text, String key) {
        try {
            byte[] k = key.getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(k)),
                    new IvParameterSpec(k));
            StringBuilder sb = new StringBuilder();
            for (byte b : cipher.doFinal(text.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02X", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException("pay parameters not sealed", e);
        }
    }
}
