/*
 * Stand-in for the app's backend, area "talnono rebate": the other version's referral rebate screens on the shop's
 * referral tables — the rebate account (/myfanlijin: earned in all, what may still be withdrawn), the exchange points
 * (/fanliexchange/myjifen), the rebates earned (/fanliresult), the users invited (/recommendresult), the withdrawals
 * (/tixianresult) and a withdrawal to a bank card or WeChat (/tixian: at most what may be withdrawn, kept in the
 * shop's `withdrawals`, so both versions' accounts go down by it).
 */
package backend;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import static backend.Store.str;

public final class TalnonoRebateHandler implements BackendServer.Area {

    @Override
    public void register(BackendServer s) {
        s.route("/myfanlijin", this::account);
        s.route("/fanliexchange/myjifen", this::points);
        s.route("/fanliresult", this::rebates);
        s.route("/recommendresult", this::invitations);
        s.route("/tixianresult", this::withdrawals);
        s.route("/tixian", this::withdraw);
    }

    JsonObject account(Request req, Store store) {
        String uid = str(req.user(store), "uid");
        JsonObject o = Reply.ok();
        o.addProperty("total", ShopHandler.fmt(ShopHandler.earned(store, uid)));
        o.addProperty("balance", ShopHandler.fmt(ShopHandler.withdrawable(store, uid)));
        return o;
    }

    JsonObject points(Request req, Store store) {
        JsonObject user = req.user(store);
        JsonObject o = Reply.ok();
        o.addProperty("jifen", str(user, "jifen").isEmpty() ? 0 : Integer.parseInt(str(user, "jifen")));
        return o;
    }

    /** The commissions earned, newest first; addtime is the day, as the list adds 日 to it. */
    JsonObject rebates(Request req, Store store) {
        String uid = str(req.user(store), "uid");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : store.where("commissions", c -> uid.equals(str(c, "uid")))) {
            JsonObject v = new JsonObject();
            v.addProperty("amount", str(c, "money"));
            v.addProperty("events", str(c, "nickname") + "购买" + str(c, "title"));
            v.addProperty("addtime", day(str(c, "addTime")));
            rows.add(0, v);
        }
        return ShopHandler.page(rows, req.intParam("pageindex", 1), req.intParam("pagesize", 10), "list");
    }

    JsonObject invitations(Request req, Store store) {
        String uid = str(req.user(store), "uid");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : store.where("referrals", r -> uid.equals(str(r, "referrerUid")))) {
            JsonObject v = new JsonObject();
            v.addProperty("recommenduser", str(r, "nickname"));
            v.addProperty("addtime", day(str(r, "addTime")));
            rows.add(0, v);
        }
        return ShopHandler.page(rows, req.intParam("pageindex", 1), req.intParam("pagesize", 10), "list");
    }

    /** The user's withdrawals, newest first (the withdrawal screen also picks its past payees from them). */
    JsonObject withdrawals(Request req, Store store) {
        String uid = str(req.user(store), "uid");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject w : store.where("withdrawals", w -> uid.equals(str(w, "uid")))) {
            boolean bank = !str(w, "bankcardnumber").isEmpty();
            JsonObject v = new JsonObject();
            v.addProperty("exchangeamount", str(w, "amount"));
            v.addProperty("addtime", str(w, "applicationTime"));
            v.addProperty("exchangetype", bank ? "银行卡提现" : "微信提现");
            v.addProperty("bankname", bank ? bankName(str(w, "bankaddress")) : "微信");
            v.addProperty("bankaddress", str(w, "bankaddress"));
            v.addProperty("bankcardnumber", str(w, "bankcardnumber"));
            v.addProperty("truename", str(w, "trueName"));
            v.addProperty("state", new String[] {"待审核", "提现成功", "拒绝兑换"}[Integer.parseInt(str(w, "state"))]);
            v.addProperty("remark", str(w, "reason"));
            rows.add(0, v);
        }
        return ShopHandler.page(rows, req.intParam("pageindex", 1), req.intParam("pagesize", 10), "list");
    }

    /** paytype 1 to a bank card (card number and bank required), 2 to WeChat (its openid required). */
    JsonObject withdraw(Request req, Store store) {
        String uid = str(req.user(store), "uid");
        BigDecimal amount = ShopHandler.money(req.param("exchangeamount", "0"));
        boolean bank = "1".equals(req.param("paytype"));
        if (req.param("truename").isEmpty() || req.param("idcard").isEmpty()) return Reply.error(40003, "请填写姓名和身份证号");
        if (bank && (req.param("bankcardnumber").isEmpty() || req.param("bankaddress").isEmpty())) {
            return Reply.error(40003, "请填写卡号和开户行");
        }
        if (!bank && req.param("wx_openid").isEmpty()) return Reply.error(40020, "请先绑定微信");
        if (amount.signum() <= 0) return Reply.error(40003, "请输入提现金额");
        if (amount.compareTo(ShopHandler.withdrawable(store, uid)) > 0) return Reply.error(40021, "提现金额超过可提现金额");
        ShopHandler.addWithdrawal(store, uid, amount, req.param("truename"), req.param("idcard"),
                bank ? "" : req.param("wx_openid"), req.param("wx_nickname"),
                bank ? req.param("bankcardnumber") : "", bank ? req.param("bankaddress") : "");
        JsonObject o = Reply.ok();
        o.addProperty("errmsg", "提现申请已提交，请等待审核");
        return o;
    }

    static String day(String time) {
        return time.length() >= 10 ? time.substring(0, 10) : time;
    }

    /** The bank of a branch written as the screen asks (××银行××支行). */
    static String bankName(String address) {
        int i = address.indexOf("银行");
        return i < 0 ? address : address.substring(0, i + 2);
    }
}
