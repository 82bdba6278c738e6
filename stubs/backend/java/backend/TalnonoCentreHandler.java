/*
 * Stand-in for the app's backend, area "talnono centre": the other version's personal-centre lists on the shop's
 * store — the user's coupons (/mycoupon_v2: unused and in time, or expired), orders by state (/user/myorder_v3:
 * 1 done, 0 not done, 2 closed), an order's detail (/getorderdetail_v2) and cancelling an unpaid order (/cancelorder); my
 * lives (the exam live list asked without an exam: every exam's lives of the user's courses); the question tab's
 * courses the user asked about in an exam, with the latest teacher's answer and how many answers are unread.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;

import static backend.Store.str;

public final class TalnonoCentreHandler implements BackendServer.Area {

    @Override
    public void register(BackendServer s) {
        s.route("/mycoupon_v2", this::coupons);
        s.route("/user/myorder_v3", this::orders);
        s.route("/getorderdetail_v2", this::orderDetail);
        s.route("/cancelorder", this::cancelOrder);
        s.route("/getQuestionListGroupbyCourse", this::questionsByCourse);
    }

    /** isexpired 0: the user's unused coupons not yet ended; 1: those that ended unused. */
    JsonObject coupons(Request req, Store store) {
        String uid = str(req.user(store), "uid");
        boolean expired = "1".equals(req.param("isexpired", "0"));
        String now = ShopHandler.now();
        JsonArray list = new JsonArray();
        for (JsonObject c : store.where("coupons", c -> uid.equals(str(c, "uid")) && !"1".equals(str(c, "status")))) {
            if (expired != str(c, "endtime").compareTo(now) < 0) continue;
            JsonObject commodity = store.find("commodities", "id", str(c, "commodityScope"));
            JsonObject o = new JsonObject();
            o.addProperty("couponid", str(c, "couponId"));
            o.addProperty("title", str(c, "title"));
            // these screens' kinds: a rate (couponType 1) or a cash amount; the shop checks the commodity it is for
            o.addProperty("coupontype", "1".equals(str(c, "couponType")) ? "allcategorydiscount" : "allcategoryrebate");
            o.addProperty("price", ShopHandler.money(str(c, "discountMoney")).doubleValue());
            o.addProperty("needamount", str(c, "needMoney"));
            o.addProperty("courseid", commodity == null ? "" : str(commodity, "courseId"));
            // a class-type number where read (Coupon.getBanxingForChinese); the shop keeps none
            o.addProperty("banxing", "");
            o.addProperty("starttime", str(c, "starttime"));
            o.addProperty("validtime", str(c, "endtime"));
            list.add(o);
        }
        JsonObject o = Reply.ok("list", list);
        o.addProperty("total", list.size());
        return o;
    }

    JsonObject orders(Request req, Store store) {
        String uid = str(req.user(store), "uid");
        String state = req.param("state", "1");
        List<JsonObject> mine = store.where("orders", o -> uid.equals(str(o, "uid")) && !"recharge".equals(str(o, "kind"))
                && state.equals(str(o, "state")));
        List<JsonObject> rows = new ArrayList<>();
        for (int i = mine.size() - 1; i >= 0; i--) {
            JsonObject order = mine.get(i);
            JsonObject o = summary(new JsonObject(), order);
            o.add("courselist", courses(order, false));
            rows.add(o);
        }
        return ShopHandler.page(rows, req.intParam("pagecurrent", 1), req.intParam("pagesize", 10), "data");
    }

    JsonObject orderDetail(Request req, Store store) {
        JsonObject order = mine(req, store);
        if (order == null) return Reply.error(40013, "订单不存在");
        JsonObject o = summary(Reply.ok(), order);
        BigDecimal total = ShopHandler.money(str(order, "totalprice"));
        BigDecimal coupon = ShopHandler.money(str(order, "couponprice"));
        o.addProperty("amountdue", "1".equals(str(order, "state"))
                ? ShopHandler.money(str(order, "paidprice")).doubleValue() : total.subtract(coupon).max(BigDecimal.ZERO).doubleValue());
        o.add("courselist", courses(order, true));
        o.addProperty("hint", "");
        return o;
    }

    /** Only an unpaid order of the user's is cancelled (closed, state 2). */
    JsonObject cancelOrder(Request req, Store store) {
        JsonObject order = mine(req, store);
        if (order == null) return Reply.error(40013, "订单不存在");
        if (!"0".equals(str(order, "state"))) return Reply.error(40014, "订单不能取消");
        synchronized (store) {
            order.addProperty("state", "2");
        }
        return Reply.ok();
    }

    private static JsonObject mine(Request req, Store store) {
        String uid = str(req.user(store), "uid");
        JsonObject order = store.find("orders", "orderguid", req.required("orderguid"));
        return order == null || !uid.equals(str(order, "uid")) ? null : order;
    }

    private static JsonObject summary(JsonObject o, JsonObject order) {
        String state = str(order, "state");
        o.addProperty("orderid", str(order, "orderid"));
        o.addProperty("orderguid", str(order, "orderguid"));
        o.addProperty("createtime", str(order, "createtime"));
        o.addProperty("state", Integer.parseInt(state.isEmpty() ? "0" : state));
        o.addProperty("statename", "1".equals(state) ? "已完成" : "2".equals(state) ? "已关闭" : "未完成");
        o.addProperty("price", ShopHandler.money(str(order, "totalprice")).doubleValue());
        o.addProperty("totalprice", ShopHandler.money(str(order, "totalprice")).doubleValue());
        o.addProperty("couponprice", ShopHandler.money(str(order, "couponprice")).doubleValue());
        o.addProperty("bkgold", 0);
        return o;
    }

    /** The order's goods as the T screens read them; the list's rows are read by field name (no buy type there). */
    private static JsonArray courses(JsonObject order, boolean detail) {
        JsonArray list = new JsonArray();
        if (!order.has("courselist")) return list;
        for (var e : order.getAsJsonArray("courselist")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("coursename", str(c, "coursename"));
            o.addProperty("ctname", str(c, "commodity_title"));
            // the order confirmation (pc.BuyCourseActNew) reads it under the item's own name
            if (detail) o.addProperty("commodity_title", str(c, "commodity_title"));
            o.addProperty("courseid", str(c, "courseid"));
            o.addProperty("price", str(c, "price"));
            o.addProperty("commodity_cover", str(c, "commodity_cover"));
            if (detail) o.addProperty("type", str(c, "type"));
            list.add(o);
        }
        return list;
    }

    /** pc.MyLiveAct: the exam live lists (examLists: one exam's vip_list and recent_list) of each exam, kept to the user's courses. */
    static JsonObject myLives(Request req, Store store, BiFunction<Request, Store, JsonObject> examLists) {
        // the screen names the user by uid alone, as the exam live list's other readers may
        JsonObject user = req.userIfAny(store);
        if (user == null) return Reply.error(40004, "用户不存在");
        String uid = str(user, "uid");
        Set<String> courses = new LinkedHashSet<>();
        for (JsonObject m : store.where("members", m -> uid.equals(str(m, "uid")))) courses.add(str(m, "courseId"));
        Set<String> exams = new LinkedHashSet<>();
        for (JsonObject l : store.where("lives", l -> courses.contains(str(l, "courseId")))) exams.add(str(l, "categoryId"));
        JsonObject o = Reply.ok();
        JsonArray vip = new JsonArray(), recent = new JsonArray();
        for (String exam : exams) {
            Map<String, String> params = new HashMap<>(req.params);
            params.put("categoryid", exam);
            JsonObject one = examLists.apply(new Request(req.path, params, req.gateway), store);
            if (one.get("errcode").getAsInt() != 0) return one;
            for (var e : one.getAsJsonArray("vip_list")) if (courses.contains(str(e.getAsJsonObject(), "courseId"))) vip.add(e);
            for (var e : one.getAsJsonArray("recent_list")) if (courses.contains(str(e.getAsJsonObject(), "courseId"))) recent.add(e);
        }
        o.add("vip_list", vip);
        o.add("recent_list", recent);
        return o;
    }

    /** The user's Q&A questions (LiveHandler's qaQuestions / qaReplies) of an exam, one row per course. */
    JsonObject questionsByCourse(Request req, Store store) {
        String uid = str(req.user(store), "uid");
        String exam = req.required("categoryid");
        Map<String, JsonObject> rows = new LinkedHashMap<>();
        List<JsonObject> mine = store.where("qaQuestions", q -> uid.equals(str(q, "uid")) && exam.equals(str(q, "categoryid")));
        for (JsonObject q : mine) {
            JsonObject row = rows.computeIfAbsent(str(q, "courseid"), id -> {
                JsonObject o = new JsonObject();
                o.addProperty("courseid", id);
                o.addProperty("courseName", str(q, "courseName"));
                o.addProperty("courseIcon", "");
                o.addProperty("isreadnum", 0);
                o.addProperty("replycontent", "");
                o.addProperty("replytime", "");
                return o;
            });
            String orderid = str(q, "orderid");
            List<JsonObject> answers = store.where("qaReplies", r -> orderid.equals(str(r, "orderid")) && !"0".equals(str(r, "workerid")));
            for (JsonObject r : answers) {
                if (str(r, "addtime").compareTo(str(row, "replytime")) < 0) continue;
                row.addProperty("replycontent", str(r, "reply_content"));
                row.addProperty("replytime", str(r, "addtime"));
            }
            if (!answers.isEmpty() && "0".equals(str(q, "isRead"))) row.addProperty("isreadnum", row.get("isreadnum").getAsInt() + 1);
        }
        JsonArray list = new JsonArray();
        rows.values().forEach(list::add);
        return Reply.ok("list", list);
    }
}
