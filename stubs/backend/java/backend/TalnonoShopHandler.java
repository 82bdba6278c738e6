/*
 * Stand-in for the app's backend, area "talnono shop": the other version's checkout on the shop's store — an exam's
 * default commodity (/course/getdefaultcommodity: its first commodity), a commodity's detail with the exam's courses
 * and their class types (/course/commoditydetail), the order (/buycourse_v2) and its check (/checkorder_v2.1), both
 * ShopHandler's own, so an order made here is the order My orders lists; the pay screen's settings, pay order,
 * recharge, signer details and UnionPay instalments are the shop's too. The pay services stay unpaid (ShopHandler.payNotify).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Store.str;

public final class TalnonoShopHandler implements BackendServer.Area {
    private final ShopHandler shop = new ShopHandler();

    @Override
    public void register(BackendServer s) {
        s.route("/course/getdefaultcommodity", this::defaultCommodity);
        s.route("/course/commoditydetail", this::commodityDetail);
        s.route("/buycourse_v2", (r, st) -> shop.createOrder(r, st, "commodityid"));
        s.route("/checkorder_v2.1", this::checkOrder);
        s.route("/user/getrechargeinfo", (r, st) -> {
            r.user(st);
            // sealed with the key these screens open them with (their DES key, the login's pwdKey)
            return Reply.ok("list", ShopPayArea.payParameters(str(st.config(), "pwdKey"), "android_"));
        });
        s.route("/createpayorder", shop::createPayOrder);
        s.route("/getxieyiparameter", shop::signerInfo);
        s.route("/accountrecharge", this::recharge);
        // UnionPay instalments (pay.CreditCardAct, UnionpaySureAct): the shop's, under these screens' paths
        s.route("/user/getYinlianList", shop::unionPlans);
        s.route("/user/get_yinlianfenqi_info", shop::unionCards);
        s.route("/user/Token_OpenCard", shop::unionOpenCard);
        s.route("/user/getShopYzm", shop::unionSmsCode);
        s.route("/user/shopping_yinlian", shop::unionPay);
        s.route("/getinfobyorderid", shop::orderDetail);
    }

    /** The exam's default commodity: the first of its commodities. */
    JsonObject defaultCommodity(Request req, Store store) {
        String category = req.required("categoryid");
        List<JsonObject> goods = store.where("commodities", c -> category.equals(str(c, "categoryId")));
        if (goods.isEmpty()) return Reply.error(40004, "暂无课程");
        JsonObject o = Reply.ok();
        o.addProperty("commodityid", str(goods.get(0), "id"));
        return o;
    }

    /** A commodity as PurchaseCourseDetails reads it; courselist: the exam's courses, each with its commodities as class types. */
    JsonObject commodityDetail(Request req, Store store) {
        JsonObject c = ShopHandler.commodity(store, req.required("id"));
        JsonObject o = Reply.ok();
        o.addProperty("id", str(c, "id"));
        o.addProperty("courseid", Integer.parseInt(str(c, "courseId")));
        o.addProperty("title", str(c, "title"));
        o.addProperty("subtitle", str(c, "subtitle"));
        o.addProperty("banxing", "");
        o.addProperty("price", ShopHandler.money(str(c, "price")).doubleValue());
        o.addProperty("costprice", ShopHandler.money(str(c, "costPrice")).doubleValue());
        o.addProperty("validity", str(c, "validday"));
        o.addProperty("cover", str(c, "coverUrl"));
        o.addProperty("categoryid", str(c, "categoryId"));
        o.addProperty("coursecontent", str(c, "courseDetail"));
        o.addProperty("wap_coursedetail", "");
        Map<String, JsonObject> courses = new LinkedHashMap<>();
        for (JsonObject g : store.where("commodities", g -> str(c, "categoryId").equals(str(g, "categoryId")))) {
            JsonObject course = courses.computeIfAbsent(str(g, "courseId"), id -> {
                JsonObject x = new JsonObject();
                x.addProperty("title", str(g, "courseName"));
                x.addProperty("courseid", Integer.parseInt(id));
                x.addProperty("selected", id.equals(str(c, "courseId")) ? "1" : "0");
                x.add("banxinglist", new JsonArray());
                return x;
            });
            JsonObject b = new JsonObject();
            b.addProperty("id", str(g, "id"));
            b.addProperty("title", str(g, "title"));
            b.addProperty("price", str(g, "price"));
            b.addProperty("selected", str(g, "id").equals(str(c, "id")) ? "1" : "0");
            course.getAsJsonArray("banxinglist").add(b);
        }
        JsonArray list = new JsonArray();
        courses.values().forEach(list::add);
        o.add("courselist", list);
        return o;
    }

    /** The shop's order check, its coupon named as these screens name it (couponid). */
    JsonObject checkOrder(Request req, Store store) {
        Map<String, String> params = new HashMap<>(req.params);
        params.put("couponId", req.param("couponid"));
        return shop.checkOrder(new Request(req.path, params, req.gateway), store);
    }

    /** The shop's recharge of a typed amount (no option), as these screens send it (price). */
    JsonObject recharge(Request req, Store store) {
        Map<String, String> params = new HashMap<>(req.params);
        params.put("orderprice", req.param("price"));
        params.remove("rechargeid");
        return shop.accountRecharge(new Request(req.path, params, req.gateway), store);
    }
}
