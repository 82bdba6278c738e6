/*
 * Stand-in for the app's backend, area "shop": commodities, orders and their price checks, the learn-coin balance
 * and recharges, coupons, study agreements and invoices. The pay services (Alipay, WeChat pay) are not stood in
 * for here: a pay order they are handed stays unpaid; only a test's own call (payNotify) marks it paid, as the
 * billing service's notice would.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static backend.Store.str;

public final class ShopHandler implements BackendServer.Area {
    static final String UNPAID = "0";
    static final String PAID = "1";
    static final String CANCELLED = "2";

    private BackendServer server;

    @Override
    public void register(BackendServer s) {
        server = s;
        s.routeFiles("/images/poster/", this::posterImage);
        s.route("/commodity/commoditylist", this::commodityList);
        s.route("/commodity/commoditydetail", this::commodityDetail);
        s.route("/fanli/getCommodityDetail", this::memberCommodityDetail);
        s.route("/fanli/getCommodityList", this::promotedCommodities);
        s.route("/index/getIndexDataTwo", this::timeLimited);
        s.route("/commodity/getMembersByChildid", this::memberGoods);
        s.route("/commodity/getMembersByModule", this::memberGoods);
        s.route("/commodity/getUpgradeMembersByCourse", this::memberGoods);
        s.route("/commodity/getMemberEquity", this::memberEquity);
        s.route("/commodity/getMemberGoods", this::vipCentre);
        s.route("/userInfo/getAppGZHInfo", this::gzhInfo);
        s.route("/fanli/datacount", this::referralCounts);
        s.route("/fanli/getCertificationInfo", this::certification);
        s.route("/fanli/withdrawals", this::withdraw);
        s.route("/fanli/myBillRecord", this::bill);
        s.route("/fanli/withdrawDetail", this::withdrawDetail);
        s.route("/fanli/recommendUser", this::referredUsers);
        s.route("/fanli/recommendOrder", this::referralOrders);
        s.route("/zy/addInsurance", this::addInsurance);
        s.route("/myStudyCenter/getSaleOrCustomer", this::adviser);
        s.route("/setting/getExamDay", this::signerInfo);
        s.route("/Api/getxieyiparameter.ashx", this::signerInfo);
        s.route("/setting/checkemail", this::checkEmail);
        s.route("/unionFenqiPay/getYinlianList", this::unionPlans);
        s.route("/unionFenqiPay/get_yinlianfenqi_info", this::unionCards);
        s.route("/unionFenqiPay/Token_OpenCard", this::unionOpenCard);
        s.route("/unionFenqiPay/getShopYzm", this::unionSmsCode);
        s.route("/unionFenqiPay/shopping_yinlian", this::unionPay);
        s.route("/myStudyCenter/userinforelearn", this::restudyForm);
        s.route("/myStudyCenter/relearn", this::restudy);
        s.route("/myStudyCenter/fasterRelearn", this::restudy);
        s.route("/myStudyCenter/restudyDetails", this::restudyDetails);
        s.route("/myStudyCenter/freezeOrThawCourse", this::freezeOrThaw);
        s.route("/myStudyCenter/addRemainderLists", this::hourPackages);
        s.route("/order/buyAdded", this::buyHours);
        s.route("/commodity/getCommodityList", this::promotedCommodities);
        s.route("/coupon/useableGoods", this::couponGoods);
        s.route("/commodity/commodityCollect", (r, st) -> collect(r, st, true));
        s.route("/commodity/deleteCommodityCollect", (r, st) -> collect(r, st, false));
        s.route("/commodity/getTeacherEvaluation", this::teacher);
        s.route("/knowPoint/getEvaluationList", this::teacherEvaluations);
        s.route("/pc/recommend/checkwechatbind", this::wechatBind);
        s.route("/fanli/getCommonProblem", this::referralRules);
        s.route("/fanli/getMyPoster", this::posters);
        s.route("/fanli/getRecommendPoster", this::posters);
        s.route("/fanli/getBusinessCard", this::businessCard);
        s.route("/order/buycourse", (r, st) -> createOrder(r, st, "commodityid"));
        s.route("/order/buymember", (r, st) -> createOrder(r, st, "memberSystemid"));
        s.route("/order/buyAllUnit", (r, st) -> createOrder(r, st, "memberSystemId"));
        s.route("/order/buyVideoGoods", (r, st) -> createOrder(r, st, "id"));
        s.route("/order/getOrderDetail", this::orderDetail);
        s.route("/order/getinfobyorderid", this::orderDetail);
        s.route("/order/checkorder", this::checkOrder);
        s.route("/order/createpayorder", this::createPayOrder);
        s.route("/wxpay/unifiedOrder", this::wxUnifiedOrder);
        s.route("/order/myOrderList", this::myOrders);
        s.route("/order/getrechargeinfo", this::rechargeInfo);
        s.route("/order/rechargeNumList", this::rechargeOptions);
        s.route("/order/accountRecharge", this::accountRecharge);
        s.route("/order/buyAndRechargeList", this::ledger);
        s.route("/userInfo/myBalance", this::balance);
        s.route("/coupon/useableCoupon", this::usableCoupons);
        s.route("/coupon/myCoupon", this::myCoupons);
        s.route("/coupon/getBKWCouponList", this::codeCoupons);
        s.route("/coupon/findConponById", this::couponById);
        s.route("/order/getDiscountPrice", this::discountPrice);
        s.route("/setting/findAgreement", this::findAgreement);
        s.route("/setting/myAgreement", this::myAgreements);
        s.route("/setting/signAgreement", this::signAgreement);
        s.route("/setting/findSignedAgreement", this::signedAgreement);
        s.route("/userInfo/findInvoiceSurplus", this::invoiceSurplus);
        s.route("/userInfo/AddInvoice", this::addInvoice);
        s.route("/userInfo/findInvoiceinfo", this::invoices);
        s.route("/userInfo/findInvoiceDetail", this::invoiceDetail);
    }

    // ---- commodities ----

    /** The commodities of an exam (categoryid) and course (courseid; "-1c" or empty = all courses), paged. */
    JsonObject commodityList(Request req, Store store) {
        String category = req.param("categoryid", req.param("categoryId"));
        String course = req.param("courseid", req.param("courseId"));
        List<JsonObject> rows = store.where("commodities", c ->
                (category.isEmpty() || category.equals(str(c, "categoryId")))
                        && (course.isEmpty() || "-1c".equals(course) || course.equals(str(c, "courseId"))));
        JsonObject o = page(rows, req.intParam("pageindex", req.intParam("pageIndex", 1)),
                req.intParam("pagesize", req.intParam("pageSize", 10)), "list");
        for (JsonElement e : o.getAsJsonArray("list")) e.getAsJsonObject().add("coursename", e.getAsJsonObject().get("courseName"));
        return o;
    }

    JsonObject commodityDetail(Request req, Store store) {
        JsonObject c = commodity(store, req.required("id"));
        JsonObject o = Reply.ok(c.deepCopy());
        o.addProperty("errmsg", "ok"); // CourseCatalogueActivity shows the catalogue on errmsg "ok" alone
        o.addProperty("studyState", bought(store, req.userIfAny(store), c) ? "1" : "0");
        ShopPayArea.catalogueFields(store, c, o);
        return o;
    }

    /**
     * Member commodity detail: the commodity under commodityDetail, isBuy from the user's paid orders; a sale's
     * (isActivity 1) state by its times (0 to come, 1 on, 2 bought, 3 ended) and the places left of its limit.
     */
    JsonObject memberCommodityDetail(Request req, Store store) {
        JsonObject c = commodity(store, req.required("id")).deepCopy();
        c.addProperty("isBuy", bought(store, req.userIfAny(store), c) ? "1" : "0");
        JsonObject user = req.userIfAny(store);
        c.addProperty("isBuyMember", user != null && VideoHandler.bought(store, user, str(c, "courseId")) ? "1" : "0");
        if ("1".equals(str(c, "isActivity"))) {
            String t = now();
            c.addProperty("state", t.compareTo(str(c, "starttime")) < 0 ? "0" : t.compareTo(str(c, "endtime")) >= 0 ? "3"
                    : "1".equals(str(c, "isBuy")) ? "2" : "1");
            int limit = money(str(c, "limitedNum")).intValue();
            int sold = store.where("orders", o -> PAID.equals(str(o, "state")) && o.get("commodityIds") instanceof JsonArray
                    && o.getAsJsonArray("commodityIds").contains(new JsonPrimitive(str(c, "id")))).size();
            c.addProperty("isLimited", limit > 0 ? "1" : "2");
            c.addProperty("rest", Math.max(limit - sold, 0));
        }
        return Reply.ok("commodityDetail", c);
    }

    static JsonObject commodity(Store store, String id) {
        JsonObject c = store.find("commodities", "id", id);
        if (c == null) throw new Request.Invalid("商品不存在");
        return c;
    }

    static boolean bought(Store store, JsonObject user, JsonObject commodity) {
        if (user == null) return false;
        String uid = str(user, "uid");
        String id = str(commodity, "id");
        for (JsonObject order : store.where("orders", o -> uid.equals(str(o, "uid")) && PAID.equals(str(o, "state")))) {
            for (JsonElement e : order.getAsJsonArray("commodityIds")) {
                if (id.equals(e.getAsString())) return true;
            }
        }
        return false;
    }

    // ---- orders ----

    /** A new unpaid order of the commodities named by the id parameter ("a|b" for several); its price is their sum. */
    JsonObject createOrder(Request req, Store store, String idParam) {
        if (!req.param("zyActivityId").isEmpty()) return LiveHandler.depositOrder(req, store);
        JsonObject user = req.user(store);
        String ids = req.required(idParam);
        JsonArray commodityIds = new JsonArray();
        JsonArray items = new JsonArray();
        BigDecimal total = BigDecimal.ZERO;
        String categoryId = "";
        for (String id : ids.split("\\|")) {
            if (id.isEmpty()) continue;
            JsonObject c = commodity(store, id);
            if (bought(store, user, c)) return Reply.error(40010, "您已购买过该商品");
            commodityIds.add(id);
            items.add(item(c));
            total = total.add(money(str(c, "price")));
            categoryId = str(c, "categoryId");
        }
        if (items.size() == 0) throw new Request.Invalid("缺少参数 " + idParam);
        JsonObject order = newOrder(store, user, "buy");
        order.add("commodityIds", commodityIds);
        order.add("courselist", items);
        order.addProperty("categoryId", categoryId);
        order.addProperty("title", items.get(0).getAsJsonObject().get("commodity_title").getAsString());
        order.addProperty("cover", items.get(0).getAsJsonObject().get("commodity_cover").getAsString());
        order.addProperty("totalprice", fmt(total));
        store.add("orders", order);
        JsonObject o = Reply.ok();
        o.addProperty("orderguid", str(order, "orderguid"));
        o.addProperty("orderid", str(order, "orderid"));
        o.addProperty("orderprice", fmt(total));
        return o;
    }

    static JsonObject item(JsonObject c) {
        JsonObject i = new JsonObject();
        i.addProperty("courseid", str(c, "courseId"));
        i.addProperty("coursename", str(c, "courseName"));
        i.addProperty("type", str(c, "type").isEmpty() ? "buymembers" : str(c, "type"));
        i.addProperty("price", str(c, "price"));
        i.addProperty("commodity_title", str(c, "title"));
        i.addProperty("commodity_cover", str(c, "coverUrl"));
        i.addProperty("commodity_validday", str(c, "validday"));
        i.addProperty("commodityId", str(c, "id"));
        return i;
    }

    static JsonObject newOrder(Store store, JsonObject user, String kind) {
        JsonObject order = new JsonObject();
        String n = store.newId();
        order.addProperty("orderid", "D" + n);
        order.addProperty("orderguid", java.util.UUID.randomUUID().toString());
        order.addProperty("uid", str(user, "uid"));
        order.addProperty("kind", kind);
        order.addProperty("state", UNPAID);
        order.addProperty("createtime", now());
        order.add("commodityIds", new JsonArray());
        order.add("courselist", new JsonArray());
        return order;
    }

    static JsonObject ownOrder(Request req, Store store) {
        JsonObject user = req.user(store);
        String guid = req.param("orderguid");
        JsonObject order = guid.isEmpty() ? store.find("orders", "orderid", req.required("orderid"))
                : store.find("orders", "orderguid", guid);
        if (order == null || !str(user, "uid").equals(str(order, "uid"))) throw new Request.Invalid("订单不存在");
        return order;
    }

    JsonObject orderDetail(Request req, Store store) {
        JsonObject o = Reply.ok(orderView(ownOrder(req, store)));
        o.add("orderstate", o.get("state"));
        return o;
    }

    /** The order as the app's Order / OrderDetail beans read it. */
    static JsonObject orderView(JsonObject order) {
        JsonObject o = order.deepCopy();
        o.remove("uid");
        String total = str(order, "totalprice");
        o.addProperty("amountdue", total);
        o.addProperty("realprice", str(order, "paidprice").isEmpty() ? total : str(order, "paidprice"));
        o.addProperty("price", total);
        o.addProperty("realPrice", o.get("realprice").getAsString());
        o.addProperty("orderdate", str(order, "createtime"));
        o.addProperty("coursename", str(order, "title"));
        o.addProperty("CommodityTitle", str(order, "title"));
        o.addProperty("goodsNum", String.valueOf(order.getAsJsonArray("courselist").size()));
        o.addProperty("statename", stateName(str(order, "state")));
        o.addProperty("delState", "0");
        // the beans read the commodities as one string, "a|b" as the order was made
        List<String> ids = new ArrayList<>();
        for (JsonElement e : order.getAsJsonArray("commodityIds")) ids.add(e.getAsString());
        o.addProperty("commodityIds", String.join("|", ids));
        // a shop order (not a live deposit order, type 12), of the kind its first item is
        o.addProperty("ytkOrderType", "1");
        JsonArray items = order.getAsJsonArray("courselist");
        o.addProperty("orderType", items.size() == 0 ? "" : str(items.get(0).getAsJsonObject(), "type"));
        o.addProperty("CommodityId", ids.isEmpty() ? "" : ids.get(0));
        o.addProperty("costprice", total);
        // a paid order's goods last their first item's valid days from the day it was paid
        String days = items.size() == 0 ? "" : str(items.get(0).getAsJsonObject(), "commodity_validday");
        if (PAID.equals(str(order, "state")) && str(order, "finishtime").length() >= 10 && !days.isEmpty())
            o.addProperty("validTime", java.time.LocalDate.parse(str(order, "finishtime").substring(0, 10)).plusDays(money(days).longValue()).toString());
        // a member commodity's item is shown under its member-system names
        for (JsonElement e : o.getAsJsonArray("courselist")) {
            JsonObject i = e.getAsJsonObject();
            if (!i.has("memberSystemTitle")) i.addProperty("memberSystemTitle", str(i, "commodity_title"));
            if (!i.has("memberSystemCover")) i.addProperty("memberSystemCover", str(i, "commodity_cover"));
            if (!i.has("memberSystemPrice")) i.addProperty("memberSystemPrice", str(i, "price"));
            if (!i.has("memberSystemValidity")) i.addProperty("memberSystemValidity", str(i, "commodity_validday"));
        }
        LiveHandler.depositView(order, o);
        return o;
    }

    static String stateName(String state) {
        switch (state) {
            case PAID:
                return "已付款";
            case CANCELLED:
                return "已取消";
            default:
                return "待付款";
        }
    }

    /**
     * Checks the price the app shows against the order: totalprice must be the order's price; the coupon (if any)
     * must be the user's, unused, in time, for this commodity and reached by the price; balance + amountdue must be
     * the price less the coupon; the balance part must be covered by the user's learn coins. A balance-only payment
     * is taken at once; a part left for a pay service answers step "zhifu" and the order stays unpaid.
     */
    JsonObject checkOrder(Request req, Store store) {
        JsonObject user = req.user(store);
        JsonObject order = ownOrder(req, store);
        if (!UNPAID.equals(str(order, "state"))) return Reply.error(40011, "订单状态已变更，请刷新");
        BigDecimal total = money(LiveHandler.amountDue(order));
        if (money(req.required("totalprice")).compareTo(total) != 0) return Reply.error(40012, "订单金额有误");
        BigDecimal discount = BigDecimal.ZERO;
        JsonObject coupon = null;
        String couponId = req.param("couponId");
        if (!couponId.isEmpty()) {
            coupon = usableCoupon(store, user, couponId, order, total);
            if (coupon == null) return Reply.error(40013, "优惠券不可用");
            discount = ShopPayArea.discount(coupon, total);
        }
        BigDecimal payable = total.subtract(discount);
        BigDecimal balance = money(req.param("balance", "0"));
        BigDecimal due = money(req.param("amountdue", "0"));
        if (balance.signum() < 0 || due.signum() < 0 || balance.add(due).compareTo(payable) != 0) {
            return Reply.error(40014, "支付金额有误");
        }
        if (balance.compareTo(money(str(user, "balance"))) > 0) return Reply.error(40015, "学币余额不足");
        order.addProperty("couponId", couponId);
        order.addProperty("couponprice", fmt(discount));
        order.addProperty("payBalance", fmt(balance));
        order.addProperty("payDue", fmt(due));
        JsonObject o = Reply.ok();
        if (due.signum() > 0) {
            o.addProperty("step", "zhifu");
            return o;
        }
        settle(store, order, "balance");
        o.addProperty("step", needsAgreement(store, user, order) ? "qianyue" : "donothing");
        return o;
    }

    /** The pay service's order: the amount left after checkorder, handed to the gateway (A5 Alipay, B16 WeChat). */
    JsonObject createPayOrder(Request req, Store store) {
        JsonObject order = ownOrder(req, store);
        if (!UNPAID.equals(str(order, "state"))) return Reply.error(40011, "订单状态已变更，请刷新");
        String gateway = req.required("gateway");
        // a recharge, or an order handed to instalments without the balance check, is due whole
        BigDecimal due = "recharge".equals(str(order, "kind")) || !order.has("payDue") ? money(str(order, "totalprice"))
                : money(str(order, "payDue"));
        if (due.signum() <= 0 || money(req.required("orderprice")).compareTo(due) != 0) {
            return Reply.error(40014, "支付金额有误");
        }
        order.addProperty("gateway", gateway);
        JsonObject o = Reply.ok();
        o.addProperty("out_trade_no", str(order, "orderid"));
        o.addProperty("total_fee", fmt(due));
        o.addProperty("body", str(order, "title"));
        o.addProperty("subject", str(order, "title"));
        o.addProperty("payment_type", "1");
        // partner and alipayseller stay empty, and alipay_orderinfo carries only the trade number
        // and fee, with no signature. An Alipay app payment string names the merchant's partner
        // and seller and is signed by the merchant. So this answer cannot start a real Alipay
        // payment.
        o.addProperty("partner", "");
        o.addProperty("alipayseller", "");
        o.addProperty("alipay_orderinfo", "out_trade_no=" + str(order, "orderid") + "&total_fee=" + fmt(due));
        return o;
    }

    /** WeChat pay's prepay for an order; the payment itself is the pay service's, not answered here. */
    JsonObject wxUnifiedOrder(Request req, Store store) {
        JsonObject order = ownOrder(req, store);
        if (!UNPAID.equals(str(order, "state"))) return Reply.error(40011, "订单状态已变更，请刷新");
        JsonObject data = new JsonObject();
        // appid, partnerid and sign stay empty, and prepayid is built from the order id here. A
        // WeChat Pay app payment needs the merchant's app and partner ids, a prepay id issued by
        // WeChat's unified-order API, and a signature over these fields. So the WeChat SDK cannot
        // complete a payment from this answer.
        data.addProperty("appid", "");
        data.addProperty("partnerid", "");
        data.addProperty("prepayid", "wx" + str(order, "orderid"));
        data.addProperty("package", "Sign=WXPay");
        data.addProperty("pack", "Sign=WXPay");
        data.addProperty("noncestr", str(order, "orderguid").replace("-", ""));
        data.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        data.addProperty("sign", "");
        return Reply.ok("data", data);
    }

    /**
     * The pay service's notice that an order was paid (only a test calls this): the order is settled as
     * checkorder left it (coupon, balance part), or a recharge adds its coins.
     */
    public static void payNotify(Store store, String orderid) {
        JsonObject order = store.find("orders", "orderid", orderid);
        if (order == null || !UNPAID.equals(str(order, "state"))) throw new IllegalStateException("no unpaid order " + orderid);
        settle(store, order, str(order, "gateway").isEmpty() ? "notify" : str(order, "gateway"));
    }

    /** The user's newest order of a kind ("buy", "recharge"), as a test reads it: its orderid, state and price. */
    public static String[] lastOrder(Store store, String uid, String kind) {
        List<JsonObject> mine = store.where("orders", o -> uid.equals(str(o, "uid")) && kind.equals(str(o, "kind")));
        if (mine.isEmpty()) return null;
        JsonObject o = mine.get(mine.size() - 1);
        return new String[]{str(o, "orderid"), str(o, "state"), str(o, "totalprice")};
    }

    static void settle(Store store, JsonObject order, String how) {
        synchronized (store) {
            JsonObject user = store.find("users", "uid", str(order, "uid"));
            if ("recharge".equals(str(order, "kind"))) {
                BigDecimal coins = money(str(order, "coins"));
                user.addProperty("balance", money(str(user, "balance")).add(coins).doubleValue());
                ledgerEntry(store, order, str(order, "title"), coins);
            } else {
                BigDecimal fromBalance = money(str(order, "payBalance"));
                if (fromBalance.signum() > 0) {
                    BigDecimal left = money(str(user, "balance")).subtract(fromBalance);
                    if (left.signum() < 0) throw new Request.Invalid("学币余额不足");
                    user.addProperty("balance", left.doubleValue());
                    ledgerEntry(store, order, str(order, "title"), fromBalance.negate());
                }
                String couponId = str(order, "couponId");
                if (!couponId.isEmpty()) {
                    JsonObject coupon = store.find("coupons", "couponId", couponId);
                    if (coupon != null) coupon.addProperty("status", "1");
                }
                if (LiveHandler.depositStagePaid(order)) return;
                order.addProperty("paidprice", fmt(money(str(order, "totalprice")).subtract(money(str(order, "couponprice")))));
                commission(store, order);
            }
            order.addProperty("state", PAID);
            order.addProperty("paidBy", how);
            order.addProperty("finishtime", now());
        }
    }

    static void ledgerEntry(Store store, JsonObject order, String title, BigDecimal amount) {
        JsonObject e = new JsonObject();
        e.addProperty("uid", str(order, "uid"));
        e.addProperty("orderid", str(order, "orderid"));
        e.addProperty("title", title);
        e.addProperty("amount", (amount.signum() > 0 ? "+" : "") + fmt(amount));
        e.addProperty("addtime", now());
        store.add("ledger", e);
    }

    /** The user's orders, newest first; state -1 all, 0 unpaid, 1 paid. */
    JsonObject myOrders(Request req, Store store) {
        JsonObject user = req.user(store);
        String state = req.param("state", "-1");
        String uid = str(user, "uid");
        List<JsonObject> rows = new ArrayList<>();
        List<JsonObject> mine = store.where("orders", o -> uid.equals(str(o, "uid")) && !"recharge".equals(str(o, "kind"))
                && ("-1".equals(state) || state.equals(str(o, "state"))));
        for (int i = mine.size() - 1; i >= 0; i--) rows.add(orderView(mine.get(i)));
        return page(rows, req.intParam("pagecurrent", 1), req.intParam("pagesize", 10), "data");
    }

    // ---- balance and recharge ----

    JsonObject balance(Request req, Store store) {
        JsonObject user = req.user(store);
        JsonObject o = Reply.ok();
        o.addProperty("balance", money(str(user, "balance")).doubleValue());
        o.addProperty("group", str(user, "level"));
        return o;
    }

    JsonObject rechargeOptions(Request req, Store store) {
        JsonArray list = new JsonArray();
        for (JsonObject r : store.all("rechargeOptions")) list.add(r.deepCopy());
        return Reply.ok("list", list);
    }

    /** A recharge order for one of the recharge options; its coins are added when the pay service reports it paid. */
    JsonObject accountRecharge(Request req, Store store) {
        JsonObject user = req.user(store);
        JsonObject option = store.find("rechargeOptions", "id", req.param("rechargeid"));
        if (option == null && req.param("rechargeid").isEmpty() && money(req.param("orderprice", "0")).signum() > 0) {
            // an amount the user typed (the wallet sends no option): as many coins as yuan
            option = new JsonObject();
            option.addProperty("title", fmt(money(req.param("orderprice"))) + "学币");
            option.addProperty("price", req.param("orderprice"));
        }
        if (option == null) return Reply.error(40016, "请选择充值金额");
        if (money(req.required("orderprice")).compareTo(money(str(option, "price"))) != 0) {
            return Reply.error(40014, "支付金额有误");
        }
        JsonObject order = newOrder(store, user, "recharge");
        order.addProperty("title", str(option, "title"));
        order.addProperty("totalprice", fmt(money(str(option, "price"))));
        order.addProperty("coins", str(option, "coins").isEmpty() ? str(option, "price") : str(option, "coins"));
        store.add("orders", order);
        JsonObject o = Reply.ok();
        o.addProperty("orderguid", str(order, "orderguid"));
        o.addProperty("orderid", str(order, "orderid"));
        o.addProperty("orderprice", str(order, "totalprice"));
        // the wallet hands this answer to the pay service as it is (no /order/createpayorder for a recharge)
        order.addProperty("gateway", req.param("gateway"));
        o.addProperty("out_trade_no", str(order, "orderid"));
        o.addProperty("alipay_orderinfo", "out_trade_no=" + str(order, "orderid") + "&total_fee=" + str(order, "totalprice"));
        return o;
    }

    /** The pay channels' parameters: not stood in for (the pay services are not reachable here), so none. */
    JsonObject rechargeInfo(Request req, Store store) {
        req.user(store);
        return Reply.ok("list", ShopPayArea.payParameters(store));
    }

    /** Spending and recharges of the user's learn coins, newest first. */
    JsonObject ledger(Request req, Store store) {
        String uid = str(req.user(store), "uid");
        List<JsonObject> all = store.where("ledger", e -> uid.equals(str(e, "uid")));
        List<JsonObject> rows = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0; i--) rows.add(all.get(i));
        return page(rows, req.intParam("pagecurrent", 1), req.intParam("pagesize", 10), "list");
    }

    // ---- coupons ----

    /** A coupon the user may use on this order now, or null. */
    static JsonObject usableCoupon(Store store, JsonObject user, String couponId, JsonObject order, BigDecimal price) {
        JsonObject c = store.find("coupons", "couponId", couponId);
        if (c == null || !str(user, "uid").equals(str(c, "uid")) || !"0".equals(str(c, "status"))) return null;
        if (!inTime(c)) return null;
        if (money(str(c, "needMoney")).compareTo(price) > 0) return null;
        return coversAny(c, order.getAsJsonArray("commodityIds")) ? c : null;
    }

    static boolean inTime(JsonObject c) {
        String t = now();
        return str(c, "starttime").compareTo(t) <= 0 && str(c, "endtime").compareTo(t) >= 0;
    }

    /** A coupon's scope as the coupon lists read it: "all", else "notAll" (the store names its goods by id). */
    static String scope(JsonObject coupon) {
        String scope = str(coupon, "commodityScope");
        return scope.isEmpty() || "all".equals(scope) ? "all" : "notAll";
    }

    static boolean coversAny(JsonObject coupon, JsonArray commodityIds) {
        String scope = str(coupon, "commodityScope");
        if (scope.isEmpty() || "all".equals(scope)) return true;
        for (JsonElement e : commodityIds) {
            for (String id : scope.split("\\|")) {
                if (id.equals(e.getAsString())) return true;
            }
        }
        return false;
    }

    /** The user's unused, current coupons that cover the commodities named by id ("a|b"). */
    JsonObject usableCoupons(Request req, Store store) {
        JsonObject user = req.user(store);
        JsonArray ids = new JsonArray();
        for (String id : req.param("id").split("\\|")) {
            if (!id.isEmpty()) ids.add(id);
        }
        String uid = str(user, "uid");
        List<JsonObject> rows = store.where("coupons", c -> uid.equals(str(c, "uid")) && "0".equals(str(c, "status"))
                && inTime(c) && (ids.size() == 0 || coversAny(c, ids)));
        JsonObject o = page(rows, req.intParam("pageIndex", 1), req.intParam("pageSize", 10), "couponList");
        for (JsonElement e : o.getAsJsonArray("couponList")) e.getAsJsonObject().addProperty("commodityScope", scope(e.getAsJsonObject()));
        o.addProperty("count", rows.size());
        return o;
    }

    /** My coupons: state 0 unused, 1 used, 2 expired. */
    JsonObject myCoupons(Request req, Store store) {
        String uid = str(req.user(store), "uid");
        String state = req.param("state", "0");
        List<JsonObject> rows = new ArrayList<>();
        int[] counts = new int[3];
        for (JsonObject c : store.where("coupons", c -> uid.equals(str(c, "uid")))) {
            String s = "1".equals(str(c, "status")) ? "1" : inTime(c) || now().compareTo(str(c, "starttime")) < 0 ? "0" : "2";
            counts[Integer.parseInt(s)]++;
            if (s.equals(state)) {
                JsonObject v = c.deepCopy();
                v.addProperty("status", s);
                v.addProperty("id", str(c, "couponId"));
                v.addProperty("commodityScope", scope(c));
                rows.add(v);
            }
        }
        JsonObject o = page(rows, req.intParam("pageIndex", 1), req.intParam("pageSize", 10), "couponList");
        // the tab titles' counts (未使用 / 已使用 / 已过期)
        o.addProperty("unUseCount", counts[0]);
        o.addProperty("useCount", counts[1]);
        o.addProperty("expireCount", counts[2]);
        return o;
    }

    /** The older "code" coupons (优惠码): none are issued by this stand-in's store unless seeded. */
    JsonObject codeCoupons(Request req, Store store) {
        String uid = str(req.user(store), "uid");
        List<JsonObject> rows = store.where("codeCoupons", c -> uid.equals(str(c, "uid")));
        return page(rows, req.intParam("pageIndex", 1), req.intParam("pageSize", 10), "list");
    }

    /** What commodities ("a|b") bought together cost with the user's coupon taken off (the combined pay screen). */
    JsonObject discountPrice(Request req, Store store) {
        JsonObject user = req.user(store);
        JsonObject goods = new JsonObject();
        goods.add("commodityIds", new JsonArray());
        BigDecimal total = BigDecimal.ZERO;
        for (String id : req.required("commodityId").split("\\|")) {
            if (id.isEmpty()) continue;
            goods.getAsJsonArray("commodityIds").add(id);
            total = total.add(money(str(commodity(store, id), "price")));
        }
        JsonObject coupon = usableCoupon(store, user, req.param("couponId"), goods, total);
        if (coupon == null) return Reply.error(40013, "优惠券不可用");
        return Reply.ok("totalPrice", new JsonPrimitive(fmt(total.subtract(ShopPayArea.discount(coupon, total)))));
    }

    JsonObject couponById(Request req, Store store) {
        JsonObject user = req.user(store);
        JsonObject c = store.find("coupons", "couponId", req.required("couponId"));
        JsonObject envelope = c == null ? store.find("redCoupons", "couponId", req.param("couponId")) : null;
        if (envelope != null) c = LiveHandler.envelopeInfo(store, user, envelope);
        else if (c == null || !str(user, "uid").equals(str(c, "uid"))) return Reply.error(40013, "优惠券不存在");
        JsonObject o = Reply.ok();
        JsonObject info = c.deepCopy();
        o.add("couponInfo", info);
        JsonArray goods = new JsonArray();
        // the goods the coupon is for, as the combination list shows them (bought ones cannot be picked)
        JsonArray rows = new JsonArray();
        for (JsonObject g : store.all("commodities")) {
            JsonArray one = new JsonArray();
            one.add(str(g, "id"));
            if (coversAny(c, one)) {
                goods.add(g.deepCopy());
                JsonObject r = new JsonObject();
                r.addProperty("id", str(g, "id"));
                r.addProperty("commodityTitle", str(g, "title"));
                r.addProperty("price", str(g, "price"));
                r.addProperty("favorablePrice", str(g, "price"));
                r.addProperty("costPrice", str(g, "costPrice"));
                r.addProperty("cover", str(g, "coverUrl"));
                r.addProperty("courseId", str(g, "courseId"));
                r.addProperty("courseName", str(g, "courseName"));
                r.addProperty("isBuy", bought(store, user, g) ? 1 : 0);
                rows.add(r);
            }
        }
        info.add("list", rows);
        // a coupon's state is its status; an envelope's (envelopeInfo) is already its drawn coupon's
        if (envelope == null) info.addProperty("mystate", str(c, "status"));
        if (envelope == null) info.addProperty("myCouponId", str(c, "couponId"));
        o.add("goodsList", goods);
        return o;
    }

    // ---- agreements ----

    static boolean needsAgreement(Store store, JsonObject user, JsonObject order) {
        for (JsonElement e : order.getAsJsonArray("courselist")) {
            String courseId = str(e.getAsJsonObject(), "courseid");
            if (store.find("agreements", "courseid", courseId) != null && signed(store, user, courseId) == null) return true;
        }
        return false;
    }

    static JsonObject signed(Store store, JsonObject user, String courseId) {
        String uid = str(user, "uid");
        List<JsonObject> s = store.where("signedAgreements", a -> uid.equals(str(a, "uid")) && courseId.equals(str(a, "courseid")));
        return s.isEmpty() ? null : s.get(0);
    }

    /** errcode 0 with the text when the course's agreement is still to be signed; 10004 when there is none to sign. */
    JsonObject findAgreement(Request req, Store store) {
        JsonObject user = req.user(store);
        String courseId = req.required("supplementid");
        JsonObject a = store.find("agreements", "courseid", courseId);
        if (a == null) return Reply.error(10004, "无需签署协议");
        if (signed(store, user, courseId) != null) return Reply.error(10005, "协议已签署");
        JsonObject o = Reply.ok();
        o.addProperty("content", str(a, "content"));
        JsonArray names = new JsonArray();
        names.add(str(a, "coursename"));
        o.add("courseList", names);
        return o;
    }

    /** The agreements of the user's bought courses: state 1 signed, 2 to sign; paged under val. */
    JsonObject myAgreements(Request req, Store store) {
        JsonObject user = req.user(store);
        String state = req.param("state", "2");
        String uid = str(user, "uid");
        List<JsonObject> rows = new ArrayList<>();
        int signedNum = 0;
        int unsignedNum = 0;
        for (JsonObject a : store.all("agreements")) {
            boolean owned = !store.where("orders", o -> uid.equals(str(o, "uid")) && PAID.equals(str(o, "state"))
                    && coursesOf(o).contains(str(a, "courseid"))).isEmpty();
            if (!owned) continue;
            JsonObject s = signed(store, user, str(a, "courseid"));
            String st = s == null ? "2" : "1";
            if (s == null) unsignedNum++;
            else signedNum++;
            if (!st.equals(state)) continue;
            JsonObject v = new JsonObject();
            v.addProperty("id", str(a, "id"));
            v.addProperty("agreementid", str(a, "id"));
            v.addProperty("courseid", str(a, "courseid"));
            v.addProperty("suplementid", str(a, "courseid"));
            v.addProperty("coursename", str(a, "coursename"));
            v.addProperty("coursetype", str(a, "coursetype"));
            v.addProperty("agreestate", st);
            v.addProperty("state", st);
            v.addProperty("signTime", s == null ? "" : str(s, "signtime"));
            rows.add(v);
        }
        JsonObject paged = page(rows, req.intParam("pageCurrent", 1), req.intParam("pageSize", 10), "data");
        JsonObject val = new JsonObject();
        val.add("data", paged.get("data"));
        val.add("pagecount", paged.get("pagecount"));
        val.addProperty("total", rows.size());
        val.addProperty("signNum", signedNum);
        val.addProperty("unSignNum", unsignedNum);
        return Reply.ok("val", val);
    }

    static List<String> coursesOf(JsonObject order) {
        List<String> ids = new ArrayList<>();
        for (JsonElement e : order.getAsJsonArray("courselist")) ids.add(str(e.getAsJsonObject(), "courseid"));
        return ids;
    }

    /** Signs the course's agreement with the signer's details; name, id card and mobile are required. */
    JsonObject signAgreement(Request req, Store store) {
        JsonObject user = req.user(store);
        String courseId = req.required("supplementid");
        JsonObject a = store.find("agreements", "courseid", courseId);
        if (a == null) return Reply.error(10004, "无需签署协议");
        if (signed(store, user, courseId) != null) return Reply.error(10005, "协议已签署");
        JsonObject s = new JsonObject();
        s.addProperty("uid", str(user, "uid"));
        s.addProperty("courseid", courseId);
        s.addProperty("agreementid", str(a, "id"));
        for (String f : new String[]{"linkman", "idcard", "mobile", "email", "address", "kaoqi", "idcardtype",
                "province", "city", "county"}) {
            s.addProperty(f, req.param(f));
        }
        if (str(s, "linkman").isEmpty() || str(s, "idcard").isEmpty() || str(s, "mobile").isEmpty()) {
            return Reply.error(40003, "请完整填写签约信息");
        }
        s.addProperty("signtime", now());
        store.add("signedAgreements", s);
        JsonObject val = new JsonObject();
        val.addProperty("isNext", "0");
        val.addProperty("nextSupplementid", "");
        // the course's agreements signed / still to sign (one agreement a course: this one)
        val.addProperty("signNum", 1);
        val.addProperty("unSignNum", 0);
        return Reply.ok("val", val);
    }

    /** The signed agreement's text with the signer's details filled in. */
    JsonObject signedAgreement(Request req, Store store) {
        JsonObject user = req.user(store);
        String id = req.required("agreementid");
        String uid = str(user, "uid");
        List<JsonObject> s = store.where("signedAgreements", x -> uid.equals(str(x, "uid")) && id.equals(str(x, "agreementid")));
        JsonObject a = store.find("agreements", "id", id);
        if (s.isEmpty() || a == null) return Reply.error(40017, "协议未签署");
        String content = str(a, "content").replace("{LinkMan}", str(s.get(0), "linkman"))
                .replace("{IDCard}", str(s.get(0), "idcard")).replace("{Tel}", str(s.get(0), "mobile"))
                .replace("{Email}", str(s.get(0), "email"));
        JsonObject o = Reply.ok();
        o.addProperty("content", content);
        return o;
    }

    // ---- shop lists ----

    /** Commodities for the shop tab and the promotion centre (commodityList, count, pageCount). */
    JsonObject promotedCommodities(Request req, Store store) {
        String category = req.param("categoryId");
        String course = req.param("courseId");
        List<JsonObject> rows = store.where("commodities", c ->
                (category.isEmpty() || "0".equals(category) || category.equals(str(c, "categoryId")))
                        && (course.isEmpty() || "0".equals(course) || course.equals(str(c, "courseId"))));
        JsonObject o = page(rows, req.intParam("pageIndex", 1), req.intParam("pageSize", 10), "commodityList");
        o.add("pageCount", o.get("pagecount"));
        o.add("count", o.get("recordcount"));
        return o;
    }

    /** The exam's time-limited commodities (isActivity 1) whose sale has not ended. */
    JsonObject timeLimited(Request req, Store store) {
        String category = req.param("categoryId");
        String t = now();
        JsonArray list = new JsonArray();
        for (JsonObject c : store.where("commodities", c -> "1".equals(str(c, "isActivity"))
                && (category.isEmpty() || category.equals(str(c, "categoryId"))) && str(c, "endtime").compareTo(t) >= 0)) {
            list.add(c.deepCopy());
        }
        return Reply.ok("commodityList", list);
    }

    /** The member commodities of a course, as the service picker reads them. */
    JsonObject memberGoods(Request req, Store store) {
        String course = req.param("courseid");
        JsonArray list = new JsonArray();
        String courseName = "";
        for (JsonObject c : store.where("commodities", c -> course.isEmpty() || course.equals(str(c, "courseId")))) {
            JsonObject v = new JsonObject();
            v.addProperty("memberSystemid", str(c, "id"));
            v.addProperty("Title", str(c, "title"));
            v.addProperty("Price", str(c, "price"));
            v.addProperty("CostPrice", str(c, "costPrice"));
            v.addProperty("CoverUrl", str(c, "coverUrl"));
            v.addProperty("ExpirationDate", str(c, "validday"));
            v.addProperty("commissionProportion", str(c, "commissionProportion"));
            v.addProperty("isActivity", str(c, "isActivity"));
            BigDecimal days = money(str(c, "validday"));
            // 有效期至 on the picker: the valid days from today, the day it is bought
            v.addProperty("endtime", java.time.LocalDate.now().plusDays(days.longValue()).toString());
            v.addProperty("zfActivityId", "");
            v.addProperty("title", str(c, "title"));
            v.addProperty("price", str(c, "price"));
            // in months, as every reader shows it ("12个月", 12 as one year)
            v.addProperty("expirationDate", days.signum() > 0 ? days.divide(new BigDecimal("30.4"), 0, RoundingMode.HALF_UP).toPlainString() : "");
            v.addProperty("dayPrice", days.signum() > 0 ? fmt(money(str(c, "price")).divide(days, 2, RoundingMode.HALF_UP)) : "");
            list.add(v);
            courseName = str(c, "courseName");
        }
        JsonObject o = Reply.ok("list", list);
        o.addProperty("courseName", courseName);
        return o;
    }

    /**
     * Member benefits of a course, as the VIP centre's benefit pages read them (the VIP benefits); the service
     * page's member panel stays hidden (contains 0: no service package includes the membership here).
     */
    JsonObject memberEquity(Request req, Store store) {
        JsonObject o = Reply.ok();
        o.addProperty("memberSysId", "");
        o.addProperty("price", "0");
        o.addProperty("contains", "0");
        JsonArray benefits = new JsonArray();
        for (JsonObject b : store.all("vipBenefits")) {
            JsonObject v = b.deepCopy();
            v.addProperty("oneSentenceIntroduction", str(b, "describe"));
            v.addProperty("privilegeContent", str(b, "privilege"));
            benefits.add(v);
        }
        o.add("moduleList", benefits);
        return o;
    }

    /** The day the user's membership of a member commodity ends: its last paid order's day plus its valid days. */
    static String memberEnd(Store store, JsonObject user, JsonObject c) {
        String end = "";
        for (JsonObject order : store.where("orders", o -> str(user, "uid").equals(str(o, "uid")) && PAID.equals(str(o, "state")))) {
            if (!order.getAsJsonArray("commodityIds").contains(new JsonPrimitive(str(c, "id")))) continue;
            end = java.time.LocalDate.parse(str(order, "finishtime").substring(0, 10)).plusDays(money(str(c, "validday")).longValue()).toString();
        }
        return end;
    }

    /** The VIP centre of a course: its member commodity's price, whether the user has bought it, its areas and benefits. */
    JsonObject vipCentre(Request req, Store store) {
        JsonObject user = req.user(store);
        String course = req.param("courseId");
        List<JsonObject> goods = store.where("commodities", c -> course.equals(str(c, "courseId")));
        JsonObject o = Reply.ok();
        JsonObject c = goods.isEmpty() ? null : goods.get(0);
        o.addProperty("isBuy", c != null && bought(store, user, c) ? "1" : "0");
        o.addProperty("isActivity", c == null ? "0" : str(c, "isActivity"));
        o.addProperty("endTime", c == null ? "" : memberEnd(store, user, c));
        o.addProperty("price", c == null ? "" : str(c, "price"));
        o.addProperty("costPrice", c == null ? "" : str(c, "costPrice"));
        JsonArray areas = new JsonArray();
        for (JsonObject a : store.all("vipAreas")) {
            JsonObject v = a.deepCopy();
            for (JsonElement m : v.getAsJsonArray("moduleList")) {
                m.getAsJsonObject().addProperty("memberSysId", c == null ? "" : str(c, "id"));
            }
            areas.add(v);
        }
        o.add("list", areas);
        JsonArray benefits = new JsonArray();
        for (JsonObject b : store.all("vipBenefits")) benefits.add(b.deepCopy());
        o.add("moduleList", benefits);
        return o;
    }

    JsonObject gzhInfo(Request req, Store store) {
        JsonObject cfg = store.config();
        JsonObject o = Reply.ok();
        o.addProperty("gzhName", str(cfg, "gzhName"));
        o.addProperty("qrCode", "");
        o.addProperty("title", str(cfg, "gzhName"));
        o.addProperty("conent", "");
        o.addProperty("color", "#000000");
        return o;
    }

    // ---- referral: commissions and withdrawals ----

    /** A paid order of a referred user earns the referrer the commodities' commission share. */
    static void commission(Store store, JsonObject order) {
        JsonObject ref = store.find("referrals", "uid", str(order, "uid"));
        if (ref == null) return;
        BigDecimal rate = BigDecimal.ZERO;
        for (JsonElement e : order.getAsJsonArray("commodityIds")) {
            JsonObject c = store.find("commodities", "id", e.getAsString());
            if (c != null) rate = rate.max(money(str(c, "commissionProportion")));
        }
        BigDecimal earned = money(str(order, "paidprice")).multiply(rate).setScale(2, RoundingMode.DOWN);
        if (earned.signum() <= 0) return;
        JsonObject c = new JsonObject();
        c.addProperty("id", store.newId());
        c.addProperty("uid", str(ref, "referrerUid"));
        c.addProperty("title", str(order, "title"));
        c.addProperty("money", fmt(earned));
        c.addProperty("realPrice", str(order, "paidprice"));
        c.addProperty("nickname", str(ref, "nickname"));
        c.addProperty("tel", str(ref, "tel"));
        c.addProperty("icon", str(ref, "icon"));
        c.addProperty("addTime", now());
        store.add("commissions", c);
    }

    static BigDecimal earned(Store store, String uid) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonObject c : store.where("commissions", c -> uid.equals(str(c, "uid")))) sum = sum.add(money(str(c, "money")));
        return sum;
    }

    /** What may still be withdrawn: commissions less the withdrawals not turned down. */
    static BigDecimal withdrawable(Store store, String uid) {
        return earned(store, uid).subtract(withdrawn(store, uid)).max(BigDecimal.ZERO);
    }

    /** What was withdrawn: the withdrawals not turned down. */
    static BigDecimal withdrawn(Store store, String uid) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonObject w : store.where("withdrawals", w -> uid.equals(str(w, "uid")) && !"2".equals(str(w, "state")))) {
            sum = sum.add(money(str(w, "amount")));
        }
        return sum;
    }

    JsonObject referralCounts(Request req, Store store) {
        String uid = str(req.user(store), "uid");
        JsonObject o = Reply.ok();
        o.addProperty("withdrawalsamount", fmt(withdrawable(store, uid)));
        o.addProperty("all_income", fmt(earned(store, uid)));
        o.addProperty("recommendNum", String.valueOf(store.where("referrals", r -> uid.equals(str(r, "referrerUid"))).size()));
        o.addProperty("orderNum", String.valueOf(store.where("commissions", c -> uid.equals(str(c, "uid"))).size()));
        o.addProperty("totalGZ", "0");
        return o;
    }

    JsonObject certification(Request req, Store store) {
        JsonObject user = req.user(store);
        String uid = str(user, "uid");
        List<JsonObject> done = store.where("withdrawals", w -> uid.equals(str(w, "uid")));
        JsonObject o = Reply.ok();
        o.addProperty("withdrawalsamount", fmt(withdrawable(store, uid)));
        o.addProperty("exchangeNum", fmt(withdrawn(store, uid)));
        o.addProperty("isBind", "0");
        o.addProperty("nickName", str(user, "nickname"));
        o.addProperty("headImg", str(user, "icon"));
        o.addProperty("userName", done.isEmpty() ? "" : str(done.get(done.size() - 1), "trueName"));
        o.addProperty("idCardNo", done.isEmpty() ? "" : str(done.get(done.size() - 1), "idCardNo"));
        return o;
    }

    /** A withdrawal to the bound WeChat account: name, id card and the WeChat openId are required; at most what is withdrawable. */
    JsonObject withdraw(Request req, Store store) {
        String uid = str(req.user(store), "uid");
        BigDecimal amount = money(req.param("amount", "0"));
        if (req.param("trueName").isEmpty() || req.param("idCardNo").isEmpty()) return Reply.error(40003, "请填写姓名和身份证号");
        if (req.param("openId").isEmpty()) return Reply.error(40020, "请先绑定微信");
        if (amount.signum() <= 0) return Reply.error(40003, "请输入提现金额");
        if (amount.compareTo(withdrawable(store, uid)) > 0) return Reply.error(40021, "提现金额超过可提现金额");
        JsonObject w = addWithdrawal(store, uid, amount, req.param("trueName"), req.param("idCardNo"), req.param("openId"),
                req.param("nickName"), "", "");
        return Reply.ok("id", new JsonPrimitive(str(w, "id")));
    }

    /** Keeps a withdrawal awaiting review (state 0), to WeChat (openId) or to a bank card (card number and bank). */
    static JsonObject addWithdrawal(Store store, String uid, BigDecimal amount, String trueName, String idCardNo,
                                    String openId, String nickName, String cardNumber, String bankAddress) {
        JsonObject w = new JsonObject();
        w.addProperty("id", store.newId());
        w.addProperty("uid", uid);
        w.addProperty("amount", fmt(amount));
        w.addProperty("trueName", trueName);
        w.addProperty("idCardNo", idCardNo);
        w.addProperty("bankcardnumber", cardNumber);
        w.addProperty("bankaddress", bankAddress);
        w.addProperty("openId", openId);
        w.addProperty("nickName", nickName);
        w.addProperty("state", "0");
        w.addProperty("applicationTime", now());
        w.addProperty("completeTime", "");
        w.addProperty("reason", "");
        store.add("withdrawals", w);
        return w;
    }

    /** The referral account's entries: type 2 the withdrawals, else commissions and withdrawals, newest first. */
    JsonObject bill(Request req, Store store) {
        String uid = str(req.user(store), "uid");
        boolean onlyWithdrawals = "2".equals(req.param("type"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject w : store.where("withdrawals", w -> uid.equals(str(w, "uid")))) {
            JsonObject v = new JsonObject();
            v.addProperty("id", str(w, "id"));
            v.addProperty("title", "提现");
            v.addProperty("type", "2");
            v.addProperty("money", "-" + str(w, "amount"));
            v.addProperty("applicationAmount", str(w, "amount"));
            int state = Integer.parseInt(str(w, "state"));
            v.addProperty("state", new String[] {"待审核", "提现成功", "拒绝兑换"}[state]);
            v.addProperty("status", new String[] {"10", "20", "30"}[state]);
            v.addProperty("reason", str(w, "reason"));
            v.addProperty("addTime", str(w, "applicationTime"));
            rows.add(v);
        }
        if (!onlyWithdrawals) {
            for (JsonObject c : store.where("commissions", c -> uid.equals(str(c, "uid")))) {
                JsonObject v = c.deepCopy();
                v.remove("uid");
                v.addProperty("type", "1");
                v.addProperty("state", "1");
                v.addProperty("status", "1");
                rows.add(v);
            }
        }
        rows.sort((a, b) -> str(b, "addTime").compareTo(str(a, "addTime")));
        JsonObject o = page(rows, req.intParam("pageIndex", 1), req.intParam("pageSize", 10), "list");
        o.add("pageCount", o.get("pagecount"));
        o.add("recordCount", o.get("recordcount"));
        o.addProperty("allIncome", fmt(earned(store, uid)));
        o.addProperty("exchangeNum", fmt(withdrawn(store, uid)));
        return o;
    }

    JsonObject withdrawDetail(Request req, Store store) {
        String uid = str(req.user(store), "uid");
        JsonObject w = store.find("withdrawals", "id", req.required("id"));
        if (w == null || !uid.equals(str(w, "uid"))) return Reply.error(40022, "提现记录不存在");
        JsonObject d = w.deepCopy();
        d.remove("uid");
        d.remove("idCardNo");
        return Reply.ok("detail", d);
    }

    /** The users the user referred (jsonArray, count). */
    JsonObject referredUsers(Request req, Store store) {
        String uid = str(req.user(store), "uid");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : store.where("referrals", r -> uid.equals(str(r, "referrerUid")))) {
            JsonObject v = r.deepCopy();
            v.remove("referrerUid");
            BigDecimal deal = BigDecimal.ZERO;
            for (JsonObject c : store.where("commissions", c -> uid.equals(str(c, "uid")) && str(r, "tel").equals(str(c, "tel")))) {
                deal = deal.add(money(str(c, "realPrice")));
            }
            v.addProperty("dealPrice", fmt(deal));
            v.addProperty("day", str(r, "addTime").length() >= 10 ? str(r, "addTime").substring(0, 10) : "");
            rows.add(v);
        }
        JsonObject o = page(rows, req.intParam("pageIndex", 1), req.intParam("pageSize", 10), "jsonArray");
        o.add("count", o.get("recordcount"));
        return o;
    }

    /** The paid orders of referred users with the commission each earned. */
    JsonObject referralOrders(Request req, Store store) {
        String uid = str(req.user(store), "uid");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : store.where("commissions", c -> uid.equals(str(c, "uid")))) {
            JsonObject v = c.deepCopy();
            v.remove("uid");
            v.addProperty("fanli", str(c, "money"));
            rows.add(v);
        }
        int size = req.intParam("pageSize", req.intParam("pageSIze", 10));
        JsonObject o = page(rows, req.intParam("pageIndex", 1), size, "jsonArray");
        o.add("count", o.get("recordcount"));
        o.add("pageCount", o.get("pagecount"));
        return o;
    }

    // ---- insurance questionnaire ----

    /** Keeps the welfare questionnaire's answers and answers with the adviser who takes it up. */
    JsonObject addInsurance(Request req, Store store) {
        JsonObject user = req.user(store);
        JsonObject a = new JsonObject();
        a.addProperty("id", store.newId());
        a.addProperty("uid", str(user, "uid"));
        for (java.util.Map.Entry<String, String> e : req.params.entrySet()) {
            if (!"sessionid".equals(e.getKey())) a.addProperty(e.getKey(), e.getValue());
        }
        a.addProperty("addTime", now());
        store.add("insuranceAnswers", a);
        return Reply.ok("id", new JsonPrimitive(str(a, "id")));
    }

    /** The adviser card: the first adviser of the store, with how many questionnaires it has taken up. */
    JsonObject adviser(Request req, Store store) {
        req.user(store);
        List<JsonObject> advisers = store.all("advisers");
        if (advisers.isEmpty()) return Reply.error(40023, "暂无顾问");
        JsonObject a = advisers.get(0);
        JsonObject info = a.deepCopy();
        info.remove("match");
        JsonObject o = Reply.ok("teacherInfo", info);
        o.addProperty("match", str(a, "match"));
        o.addProperty("count", String.valueOf(store.all("insuranceAnswers").size()));
        return o;
    }

    // ---- agreement form ----

    /** The signer's details known so far (from the last signed agreement, else the account), the exam dates and the id card types. */
    JsonObject signerInfo(Request req, Store store) {
        JsonObject user = req.user(store);
        String uid = str(user, "uid");
        List<JsonObject> signed = store.where("signedAgreements", a -> uid.equals(str(a, "uid")));
        JsonObject last = signed.isEmpty() ? null : signed.get(signed.size() - 1);
        JsonObject info = new JsonObject();
        info.addProperty("linkman", last == null ? "" : str(last, "linkman"));
        info.addProperty("mobile", last == null ? str(user, "tel") : str(last, "mobile"));
        info.addProperty("email", last == null ? str(user, "email") : str(last, "email"));
        info.addProperty("idcard", last == null ? "" : str(last, "idcard"));
        info.addProperty("cardType", last == null ? "" : str(last, "idcardtype"));
        info.addProperty("province", last == null ? "" : str(last, "province"));
        info.addProperty("city", last == null ? "" : str(last, "city"));
        info.addProperty("county", last == null ? "" : str(last, "county"));
        info.addProperty("address", last == null ? "" : str(last, "address"));
        info.addProperty("detailAddress", last == null ? "" : str(last, "address")); // the agreement form's name for it
        info.addProperty("isSigned", last == null ? "0" : "1");
        JsonArray dates = new JsonArray();
        for (JsonObject d : store.all("examDates")) dates.add(d.deepCopy());
        JsonArray cardTypes = new JsonArray();
        for (JsonObject t : store.all("cardTypes")) cardTypes.add(str(t, "name"));
        JsonObject o = Reply.ok("userInfo", info);
        o.add("list", dates);
        o.add("cardTypeList", cardTypes);
        return o;
    }

    /** isvalid 1 when the email is one the user has verified. */
    JsonObject checkEmail(Request req, Store store) {
        String uid = str(req.user(store), "uid");
        String email = req.required("email");
        boolean ok = !store.where("verifiedEmails", e -> uid.equals(str(e, "uid")) && email.equalsIgnoreCase(str(e, "email"))).isEmpty();
        JsonObject o = Reply.ok();
        o.addProperty("isvalid", ok ? "1" : "0");
        return o;
    }

    // ---- UnionPay credit-card instalments (a pay service: what it is handed stays unpaid) ----

    JsonObject unionPlans(Request req, Store store) {
        JsonArray list = new JsonArray();
        for (JsonObject p : store.all("unionPayPlans")) list.add(p.deepCopy());
        return Reply.ok("list", list);
    }

    /** The credit cards the user opened for instalments. */
    JsonObject unionCards(Request req, Store store) {
        String uid = str(req.userIfAny(store), "uid");
        JsonArray list = new JsonArray();
        for (JsonObject c : store.where("unionCards", c -> uid.equals(str(c, "uid")))) {
            JsonObject v = c.deepCopy();
            v.remove("uid");
            list.add(v);
        }
        return Reply.ok("list", list);
    }

    /** Opening a card is done on UnionPay's own page: the app shows the page it is answered (ShopPayArea). */
    JsonObject unionOpenCard(Request req, Store store) {
        return ShopPayArea.openCardPage(req, store);
    }

    static JsonObject unionCard(Store store, JsonObject user, String token) {
        JsonObject card = store.find("unionCards", "token", token);
        return card != null && str(user, "uid").equals(str(card, "uid")) ? card : null;
    }

    /** Sends the card's phone a code for paying the order; the code is kept for the check (a test reads it). */
    JsonObject unionSmsCode(Request req, Store store) {
        // the app sends the card's token and the order, not the session: the card names its owner
        JsonObject card = store.find("unionCards", "token", req.required("token"));
        JsonObject user = card == null ? null : store.find("users", "uid", str(card, "uid"));
        if (user == null || unionCard(store, user, str(card, "token")) == null) return Reply.error(40025, "银行卡不可用");
        JsonObject order = store.find("orders", "orderid", req.required("orderid"));
        if (order == null || !str(user, "uid").equals(str(order, "uid"))) return Reply.error(40025, "银行卡不可用");
        if (!UNPAID.equals(str(order, "state"))) return Reply.error(40011, "订单状态已变更，请刷新");
        JsonObject code = new JsonObject();
        code.addProperty("orderid", str(order, "orderid"));
        code.addProperty("token", str(card, "token"));
        code.addProperty("code", String.format("%06d", new java.util.Random().nextInt(1000000)));
        store.remove("unionSmsCodes", c -> str(order, "orderid").equals(str(c, "orderid")));
        store.add("unionSmsCodes", code);
        return Reply.ok();
    }

    /** The bank takes the instalment payment for processing when the code is right; the order stays unpaid until the pay service reports it (payNotify). */
    JsonObject unionPay(Request req, Store store) {
        String orderid = req.required("orderid");
        List<JsonObject> codes = store.where("unionSmsCodes", c -> orderid.equals(str(c, "orderid")));
        if (codes.isEmpty() || !str(codes.get(0), "code").equals(req.param("yzm"))
                || !str(codes.get(0), "token").equals(req.param("token"))) {
            return Reply.error(40026, "验证码错误");
        }
        JsonObject order = store.find("orders", "orderid", orderid);
        if (order == null || !UNPAID.equals(str(order, "state"))) return Reply.error(40011, "订单状态已变更，请刷新");
        order.addProperty("gateway", "yinlian");
        order.addProperty("instalments", req.param("yinlian_qi"));
        return Reply.ok();
    }

    // ---- restudy, freezing and extra study hours ----

    static boolean ownsCourse(Store store, String uid, String courseId) {
        if (!store.where("members", m -> uid.equals(str(m, "uid")) && courseId.equals(str(m, "courseId"))).isEmpty()) return true;
        return !store.where("orders", o -> uid.equals(str(o, "uid")) && PAID.equals(str(o, "state"))
                && coursesOf(o).contains(courseId)).isEmpty();
    }

    /** The details a restudy application starts from: the last application's, else the account's phone. */
    JsonObject restudyForm(Request req, Store store) {
        JsonObject user = req.user(store);
        String uid = str(user, "uid");
        List<JsonObject> apps = store.where("restudyApplications", a -> uid.equals(str(a, "uid")));
        JsonObject last = apps.isEmpty() ? null : apps.get(apps.size() - 1);
        // else the signer of the user's agreement and the exam date chosen there
        List<JsonObject> signed = store.where("signedAgreements", a -> uid.equals(str(a, "uid")));
        JsonObject agreement = signed.isEmpty() ? new JsonObject() : signed.get(signed.size() - 1);
        JsonObject examDate = store.find("examDates", "id", str(agreement, "kaoqi"));
        JsonObject o = Reply.ok();
        o.addProperty("linkman", last == null ? str(agreement, "linkman") : str(last, "linkman"));
        o.addProperty("idcard", last == null ? str(agreement, "idcard") : str(last, "idcard"));
        o.addProperty("tel", last == null ? str(user, "tel") : str(last, "tel"));
        o.addProperty("oldExamTime", last != null ? str(last, "lastexamtime") : examDate == null ? "" : str(examDate, "startTime"));
        return o;
    }

    /** A restudy application for a course the user has, one open application per course; the full form needs every field. */
    JsonObject restudy(Request req, Store store) {
        JsonObject user = req.user(store);
        String uid = str(user, "uid");
        String courseId = req.required("courseid");
        if (!ownsCourse(store, uid, courseId)) return Reply.error(40027, "您未购买该课程");
        if (!store.where("restudyApplications", a -> uid.equals(str(a, "uid")) && courseId.equals(str(a, "courseid"))
                && "0".equals(str(a, "curstate"))).isEmpty()) {
            return Reply.error(40028, "您已提交过重学申请，请等待审核");
        }
        boolean faster = req.path.toLowerCase().endsWith("fasterrelearn");
        JsonObject a = new JsonObject();
        a.addProperty("id", store.newId());
        a.addProperty("uid", uid);
        a.addProperty("courseid", courseId);
        a.addProperty("coursetype", req.param("coursetype"));
        String[] fields = {"linkman", "idcard", "tel", "lastexamtime", "examarea", "ksac", "ksacpassword", "nextexamtime"};
        for (String f : fields) {
            if (!faster && req.param(f).isEmpty()) return Reply.error(40003, "请完整填写重学信息");
            a.addProperty(f, req.param(f));
        }
        a.addProperty("curstate", "0");
        a.addProperty("addtime", now());
        a.addProperty("remark", "");
        a.addProperty("Advise", "");
        store.add("restudyApplications", a);
        return Reply.error(0, "重学申请已提交，请等待审核");
    }

    JsonObject restudyDetails(Request req, Store store) {
        String uid = str(req.user(store), "uid");
        String courseId = req.required("courseId");
        List<JsonObject> apps = store.where("restudyApplications", a -> uid.equals(str(a, "uid")) && courseId.equals(str(a, "courseid")));
        if (apps.isEmpty()) return Reply.error(40029, "暂无重学申请");
        JsonObject v = apps.get(apps.size() - 1).deepCopy();
        v.remove("uid");
        return Reply.ok(v);
    }

    /** Freezes the user's course record, or thaws it when it is frozen. */
    JsonObject freezeOrThaw(Request req, Store store) {
        String uid = str(req.user(store), "uid");
        String id = req.required("id");
        boolean frozen = store.remove("frozenCourses", f -> uid.equals(str(f, "uid")) && id.equals(str(f, "id")));
        if (!frozen) {
            JsonObject f = new JsonObject();
            f.addProperty("uid", uid);
            f.addProperty("id", id);
            f.addProperty("time", now());
            store.add("frozenCourses", f);
        }
        return Reply.error(0, frozen ? "课程已解冻" : "课程已冻结");
    }

    JsonObject hourPackages(Request req, Store store) {
        req.user(store);
        JsonArray list = new JsonArray();
        for (JsonObject h : store.all("hourPackages")) list.add(h.deepCopy());
        return Reply.ok("list", list);
    }

    /** An order for extra study hours of a course: the package named by typeid, at its price. */
    JsonObject buyHours(Request req, Store store) {
        JsonObject user = req.user(store);
        String courseId = req.required("courseId");
        JsonObject pack = store.find("hourPackages", "typeid", req.required("typeid"));
        if (pack == null) return Reply.error(40030, "请选择学时");
        if (money(req.param("price")).compareTo(money(str(pack, "price"))) != 0) return Reply.error(40014, "支付金额有误");
        if (!ownsCourse(store, str(user, "uid"), courseId)) return Reply.error(40027, "您未购买该课程");
        JsonObject order = newOrder(store, user, "hours");
        JsonObject item = new JsonObject();
        item.addProperty("courseid", courseId);
        item.addProperty("type", "update");
        item.addProperty("price", str(pack, "price"));
        item.addProperty("commodity_title", str(pack, "updatetitle"));
        order.getAsJsonArray("courselist").add(item);
        order.addProperty("title", str(pack, "updatetitle"));
        order.addProperty("cover", "");
        order.addProperty("totalprice", fmt(money(str(pack, "price"))));
        store.add("orders", order);
        JsonObject o = Reply.ok();
        o.addProperty("orderguid", str(order, "orderguid"));
        o.addProperty("orderid", str(order, "orderid"));
        o.addProperty("orderprice", str(order, "totalprice"));
        return o;
    }

    // ---- coupon goods, favourites, teachers ----

    /** The commodities a coupon can be used on (goodsList, count), paged. */
    JsonObject couponGoods(Request req, Store store) {
        JsonObject user = req.user(store);
        JsonObject c = store.find("coupons", "couponId", req.required("couponId"));
        if (c == null || !str(user, "uid").equals(str(c, "uid"))) return Reply.error(40013, "优惠券不存在");
        List<JsonObject> rows = store.where("commodities", g -> {
            JsonArray one = new JsonArray();
            one.add(str(g, "id"));
            return coversAny(c, one);
        });
        JsonObject o = page(rows, req.intParam("pageIndex", 1), req.intParam("pageSize", 10), "goodsList");
        // each commodity's price once this coupon is taken off (when its price reaches the coupon's threshold)
        for (JsonElement e : o.getAsJsonArray("goodsList")) {
            JsonObject g = e.getAsJsonObject();
            BigDecimal price = money(str(g, "price"));
            BigDecimal off = money(str(c, "needMoney")).compareTo(price) > 0 ? BigDecimal.ZERO : money(str(c, "discountMoney")).min(price);
            g.addProperty("goodsPrice", price.subtract(off).toPlainString());
        }
        o.add("count", o.get("recordcount"));
        return o;
    }

    /** Collects a commodity, or the video goods of an intensive course (commodityid = its memberSysId), for the user. */
    JsonObject collect(Request req, Store store, boolean add) {
        String uid = str(req.user(store), "uid");
        String id = req.required("commodityid");
        if (store.find("videoModules", "memberSysId", id) == null) commodity(store, id);
        boolean had = store.remove("collects", f -> uid.equals(str(f, "uid")) && id.equals(str(f, "commodityid")));
        if (add) {
            JsonObject f = new JsonObject();
            f.addProperty("uid", uid);
            f.addProperty("commodityid", id);
            f.addProperty("addtime", now());
            store.add("collects", f);
            return Reply.error(0, "收藏成功");
        }
        return had ? Reply.error(0, "已取消收藏") : Reply.error(40031, "未收藏该商品");
    }

    /** The teacher's card with the count of each star rating and their average. */
    JsonObject teacher(Request req, Store store) {
        req.user(store);
        String id = req.required("teacherid");
        JsonObject t = store.find("teachers", "teacherid", id);
        if (t == null) return Reply.error(40032, "老师不存在");
        JsonObject o = Reply.ok(t.deepCopy());
        int[] stars = new int[6];
        int sum = 0;
        List<JsonObject> evals = store.where("teacherEvaluations", e -> id.equals(str(e, "teacherid")));
        for (JsonObject e : evals) {
            int x = Math.max(1, Math.min(5, Integer.parseInt(str(e, "xing"))));
            stars[x]++;
            sum += x;
        }
        for (int i = 1; i <= 5; i++) o.addProperty("xing" + i, String.valueOf(stars[i]));
        o.addProperty("xing", String.valueOf(evals.size()));
        o.addProperty("avgXing", ShopPayArea.avgXing(store, id));
        return o;
    }

    JsonObject teacherEvaluations(Request req, Store store) {
        req.user(store);
        String id = req.required("teacherid");
        List<JsonObject> evals = store.where("teacherEvaluations", e -> id.equals(str(e, "teacherid")));
        List<JsonObject> rows = new ArrayList<>();
        for (int i = evals.size() - 1; i >= 0; i--) rows.add(evals.get(i));
        return page(rows, req.intParam("pagecurrent", 1), req.intParam("pagesize", 15), "list");
    }

    // ---- referral: WeChat binding, rules, posters, card ----

    /** The WeChat account bound to the user (nickname Base64 as the app decodes it), else 40002. */
    JsonObject wechatBind(Request req, Store store) {
        JsonObject user = req.user(store);
        if (str(user, "wxOpenId").isEmpty()) {
            JsonObject o = Reply.error(40002, "未绑定微信");
            o.addProperty("wechatMiniUrl", "");
            return o;
        }
        JsonObject o = Reply.ok();
        o.addProperty("openid", str(user, "wxOpenId"));
        o.addProperty("nickname", java.util.Base64.getEncoder().encodeToString(
                str(user, "wxNickname").getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        o.addProperty("headimage", str(user, "wxIcon"));
        o.addProperty("wechatMiniUrl", "");
        return o;
    }

    JsonObject referralRules(Request req, Store store) {
        JsonArray list = new JsonArray();
        for (JsonObject r : store.all("referralRules")) list.add(r.deepCopy());
        return Reply.ok("list", list);
    }

    /** The poster images of the referral programme (their addresses). */
    JsonObject posters(Request req, Store store) {
        req.user(store);
        JsonArray list = new JsonArray();
        for (JsonObject p : store.all("posters")) list.add(server.baseUrl() + str(p, "url"));
        return Reply.ok("list", list);
    }

    /** GET /images/poster/<id>.png: the poster's image, a plain PNG of the row's size and colour. */
    void posterImage(com.sun.net.httpserver.HttpExchange ex) throws java.io.IOException {
        JsonObject p = server.store.find("posters", "url", ex.getRequestURI().getPath());
        if (p == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        plainPng(ex, p.get("width").getAsInt(), p.get("height").getAsInt(), str(p, "color"));
    }

    /** Answers with a plain PNG of that size and colour (RRGGBB): the picture of a row that has no art. */
    static void plainPng(com.sun.net.httpserver.HttpExchange ex, int width, int height, String color) throws java.io.IOException {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, Integer.parseInt(color, 16));
        }
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", png);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.size());
        try (java.io.OutputStream out = ex.getResponseBody()) {
            png.writeTo(out);
        }
    }

    /** The user's referral card: name, avatar and the days since the first referral. */
    JsonObject businessCard(Request req, Store store) {
        JsonObject user = req.user(store);
        String uid = str(user, "uid");
        List<JsonObject> refs = store.where("referrals", r -> uid.equals(str(r, "referrerUid")));
        long days = 0;
        if (!refs.isEmpty()) {
            try {
                Date first = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(str(refs.get(0), "addTime"));
                days = (System.currentTimeMillis() - first.getTime()) / 86400000L;
            } catch (java.text.ParseException e) {
                days = 0;
            }
        }
        JsonObject o = Reply.ok();
        o.addProperty("nickName", str(user, "nickname"));
        o.addProperty("icon", str(user, "icon"));
        o.addProperty("regDay", String.valueOf(days));
        o.addProperty("bgImg", "");
        o.addProperty("qrcode", "");
        return o;
    }

    // ---- invoices ----

    /** What may still be invoiced: the money paid for the user's orders less what was already invoiced. */
    static BigDecimal surplus(Store store, String uid) {
        BigDecimal paid = BigDecimal.ZERO;
        for (JsonObject o : store.where("orders", o -> uid.equals(str(o, "uid")) && PAID.equals(str(o, "state"))
                && !"recharge".equals(str(o, "kind")))) {
            paid = paid.add(money(str(o, "paidprice")));
        }
        for (JsonObject i : store.where("invoices", i -> uid.equals(str(i, "uid")))) {
            paid = paid.subtract(money(str(i, "sumPrice")));
        }
        return paid.max(BigDecimal.ZERO);
    }

    JsonObject invoiceSurplus(Request req, Store store) {
        JsonObject o = Reply.ok();
        o.addProperty("suplus", fmt(surplus(store, str(req.user(store), "uid"))));
        return o;
    }

    /** An invoice request: receipttype 1 electronic (email), else paper (address); at most the surplus. */
    JsonObject addInvoice(Request req, Store store) {
        JsonObject user = req.user(store);
        String uid = str(user, "uid");
        BigDecimal sum = money(req.param("SumPrice", "0"));
        if (sum.signum() <= 0) return Reply.error(40003, "请输入开票金额");
        if (sum.compareTo(surplus(store, uid)) > 0) return Reply.error(40018, "开票金额超过可开票金额");
        String type = req.param("receipttype", "1");
        if (req.param("ReceiptName").isEmpty()) return Reply.error(40003, "请填写发票抬头");
        if ("1".equals(type) ? req.param("email").isEmpty() : req.param("address").isEmpty()) {
            return Reply.error(40003, "1".equals(type) ? "请填写邮箱" : "请选择收件地址");
        }
        JsonObject i = new JsonObject();
        i.addProperty("id", store.newId());
        i.addProperty("uid", uid);
        i.addProperty("project", req.param("project"));
        i.addProperty("receiptName", req.param("ReceiptName"));
        i.addProperty("receiptType", type);
        i.addProperty("remark", req.param("remark"));
        i.addProperty("email", req.param("email"));
        i.addProperty("address", req.param("address"));
        i.addProperty("zipCode", req.param("zipNum"));
        i.addProperty("name", req.param("Addressee"));
        i.addProperty("tel", req.param("tel"));
        i.addProperty("taxPayerNum", req.param("taxpayernumber"));
        i.addProperty("sumPrice", fmt(sum));
        i.addProperty("state", "0");
        i.addProperty("addTime", now());
        store.add("invoices", i);
        return Reply.ok("id", new JsonPrimitive(str(i, "id")));
    }

    JsonObject invoices(Request req, Store store) {
        String uid = str(req.user(store), "uid");
        List<JsonObject> all = store.where("invoices", i -> uid.equals(str(i, "uid")));
        JsonArray list = new JsonArray();
        for (int k = all.size() - 1; k >= 0; k--) {
            JsonObject i = all.get(k);
            JsonObject v = new JsonObject();
            v.addProperty("id", str(i, "id"));
            v.addProperty("Addtime", str(i, "addTime"));
            v.addProperty("project", str(i, "project"));
            // the record row shows the kind as words (InvoiceRecordsAdapter), the detail reads it as 1 / 0
            v.addProperty("receipttype", "1".equals(str(i, "receiptType")) ? "电子发票" : "纸质发票");
            v.addProperty("Remarks", str(i, "remark"));
            v.addProperty("state", str(i, "state"));
            v.addProperty("SumPrice", str(i, "sumPrice"));
            list.add(v);
        }
        int size = Math.max(1, Math.min(100, pageSize(req)));
        int index = Math.max(1, req.intParam("pageindex", 1));
        JsonArray pageRows = new JsonArray();
        for (int k = (index - 1) * size; k < Math.min(list.size(), index * size); k++) pageRows.add(list.get(k));
        JsonObject o = Reply.ok("getReceiptlists", pageRows);
        o.addProperty("pageCount", (list.size() + size - 1) / size);
        o.addProperty("TotalNum", list.size());
        o.addProperty("suplus", fmt(surplus(store, uid)));
        return o;
    }

    static int pageSize(Request req) {
        return req.intParam("pagesize", 10);
    }

    JsonObject invoiceDetail(Request req, Store store) {
        JsonObject user = req.user(store);
        JsonObject i = store.find("invoices", "id", req.required("id"));
        if (i == null || !str(user, "uid").equals(str(i, "uid"))) return Reply.error(40019, "发票不存在");
        JsonObject v = i.deepCopy();
        v.remove("uid");
        v.addProperty("isHasExpress", "0");
        return Reply.ok(v);
    }

    // ---- helpers ----

    static JsonObject page(List<JsonObject> rows, int index, int size, String key) {
        size = Math.max(1, Math.min(100, size));
        index = Math.max(1, index);
        JsonArray list = new JsonArray();
        for (int i = (index - 1) * size; i < Math.min(rows.size(), index * size); i++) list.add(rows.get(i).deepCopy());
        JsonObject o = Reply.ok(key, list);
        o.addProperty("pagecount", (rows.size() + size - 1) / size);
        o.addProperty("recordcount", rows.size());
        o.addProperty("total", rows.size());
        return o;
    }

    static BigDecimal money(String s) {
        if (s == null || s.trim().isEmpty()) return BigDecimal.ZERO;
        try {
            return new BigDecimal(s.trim()).setScale(2, RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            throw new Request.Invalid("金额格式有误");
        }
    }

    static String fmt(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
