/*
 * Stand-in for the app's backend, area "account" (login, onboarding, account and settings): SMS-code login and
 * registration, WeChat binding (the WeChat side is not here: its openid/unionid arrive as the app sends them),
 * password reset and change, phone and e-mail binding, logout and account closing, profile edits, the address book,
 * daily check-in, exam-date change, notices and the app's agreements.
 *
 * Every SMS code this server "sends" is kept in the table smsCodes (mobile, purpose, code, time) and nowhere else;
 * a test reads it with smsCode(store, mobile), a try with -Dbackend.log=true sees it printed. A code is good for one
 * use within ten minutes. A logout or a closed account ends its sessions, so the next request answers 40051.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import static backend.Store.str;

/**
 * Serves the account routes from the tables of one shared Store. smsCodes and smsTokens carry the
 * code steps from one request to the next. users holds account rows, which the handlers change in
 * place. addresses, signIns, noticeReads and the other tables are linked to an account by its uid.
 * An errand that needs a code runs in order: a token call, then a send, then a check that uses the
 * code up.
 */
public final class AccountHandler implements BackendServer.Area {
    /**
     * Ten minutes, or 600000 ms. This is how long a sent code stays good, and also how long a
     * checked reset code lets resetPassword run.
     */
    private static final long CODE_LIFETIME_MS = 10 * 60 * 1000L;
    /**
     * The format of closedTime on a closed account, to the second.
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /**
     * Draws the SMS codes and the six-digit random numbers handed out with tokens.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Maps each path to a handler; every handler takes the request and the store and returns the
     * reply object. The two agreement routes share agreement(), each with its own key of
     * accountTexts.
     */
    @Override
    public void register(BackendServer s) {
        // SMS-code login / registration
        s.route("/userInfo/getrandom", this::random);
        s.route("/userInfo/sendsms", this::sendLoginSms);
        s.route("/userInfo/checksms", this::checkLoginSms);
        // WeChat login and binding
        s.route("/bindThird/thirdauth", this::wechatLogin);
        s.route("/bindThird/bindinguser_step1", this::bindStep1);
        s.route("/bindThird/bindinguser_step2", this::bindStep2);
        s.route("/bindThird/bindinguser_step3", this::bindStep3);
        s.route("/bindThird/bindingWXnuser", this::bindWechat);
        s.route("/setting/unBinding", this::unbindWechat);
        // forgotten password
        s.route("/finduser", this::findUser);
        s.route("/sendinfo", this::sendResetCode);
        s.route("/checkcode", this::checkResetCode);
        s.route("/resetpwd", this::resetPassword);
        // settings
        s.route("/setting/getSettingInfo", this::settingInfo);
        s.route("/setting/logout", this::logout);
        s.route("/setting/changePassword", this::changePassword);
        s.route("/setting/getRandom", this::phoneRandom);
        s.route("/setting/sendsms", this::sendPhoneSms);
        s.route("/setting/checksms", this::checkPhoneSms);
        s.route("/setting/sendEmailCode", this::sendEmailCode);
        s.route("/setting/bindEmail", this::bindEmail);
        s.route("/study/getBrushQuestionNum", this::questionNumber);
        s.route("/study/SaveSetBrushQuenum", this::saveQuestionNumber);
        // closing the account
        s.route("/setting/isBindingMobile", this::boundMobile);
        s.route("/setting/getLogoffAgreement", this::logoffAgreement);
        s.route("/setting/logoffGetRandom", this::logoffRandom);
        s.route("/setting/logoffSendsms", this::sendLogoffSms);
        s.route("/setting/logoffChecksms", this::checkLogoffSms);
        // profile and onboarding
        s.route("/userInfo/updateSex", this::updateSex);
        s.route("/userInfo/updateNickName", this::updateNickName);
        s.route("/userInfo/updateUserSaleInfo", this::updateSaleInfo);
        // address book
        s.route("/userInfo/getUserReceiveinfoList", this::addresses);
        s.route("/userInfo/addUserReceiveinfo", this::addAddress);
        s.route("/userInfo/updateUserReceiveinfo", this::updateAddress);
        s.route("/userInfo/checkUserReceiveinfo", this::chooseAddress);
        // check-in, exam date, notices, agreements
        s.route("/signIn/getUserSignInfo", this::signIn);
        s.route("/setting/getkqlist", this::examSessions);
        s.route("/study/getChangekaoqiToken", this::examSessionToken);
        s.route("/study/changekaoqiSendyzm", this::sendExamSessionSms);
        s.route("/study/changekaoqiCheckyzm", this::checkExamSessionSms);
        s.route("/notice/getUnreadNum", this::unreadNotices);
        s.route("/notice/getNoticeList", this::notices);
        s.route("/notice/getNoticeDetail", this::noticeDetail);
        s.route("/userInfo/getYTKRegistrationAgreement", (req, store) -> agreement(store, "registrationAgreement"));
        s.route("/userInfo/getYTKPrivacyAgreement", (req, store) -> agreement(store, "privacyAgreement"));
    }

    // ------------------------------------------------------------------ SMS codes and tokens

    /** The last code sent to the mobile (any purpose), or "" — for a test to type what the user would read. */
    public static String smsCode(Store store, String mobile) {
        // Takes every code sent to that mobile, whatever its purpose, and returns the last one the
        // store lists. After a login code and then a phone code, the phone code comes back.
        List<JsonObject> sent = store.where("smsCodes", c -> mobile.equals(str(c, "mobile")));
        return sent.isEmpty() ? "" : str(sent.get(sent.size() - 1), "code");
    }

    /** The field of the table's row whose key is value, as plain text or JSON (null: no such row) — for a test to read. */
    public static String field(Store store, String table, String key, String value, String field) {
        // Gives null only when no row matches. An existing row with no such field, or with a JSON
        // null in it, gives "".
        JsonObject row = store.find(table, key, value);
        if (row == null) return null;
        JsonElement e = row.get(field);
        // Strings and numbers come back as their text, and objects and arrays as JSON text, so
        // saleInfo reads as an object starting {"province":.
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static void sendCode(Store store, String purpose, String mobile) {
        // nextInt(1_000_000) gives 0..999999 and %06d pads the result to six digits, so 4217
        // becomes "004217".
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        JsonObject c = new JsonObject();
        c.addProperty("mobile", mobile);
        c.addProperty("purpose", purpose);
        c.addProperty("code", code);
        c.addProperty("time", System.currentTimeMillis());
        // The older code for the same mobile and purpose is removed before the new one is added.
        // This keeps one row per pair, which useCode relies on when it reads the first match. The
        // lock keeps both steps together for other code that locks on the store.
        synchronized (store) {
            store.remove("smsCodes", o -> mobile.equals(str(o, "mobile")) && purpose.equals(str(o, "purpose")));
            store.add("smsCodes", c);
        }
        if (Boolean.getBoolean("backend.log")) {
            System.out.println("[backend] SMS to " + mobile + " (" + purpose + "): " + code);
        }
    }

    /** True when the code is the one last sent to the mobile for the purpose and still fresh; it is used up. */
    private static boolean useCode(Store store, String purpose, String mobile, String code) {
        synchronized (store) {
            List<JsonObject> sent = store.where("smsCodes", o -> mobile.equals(str(o, "mobile"))
                    && purpose.equals(str(o, "purpose")));
            // A wrong or empty code fails without removing the stored one, so the user can try
            // again; only a matching code goes on.
            if (sent.isEmpty() || code.isEmpty() || !code.equals(str(sent.get(0), "code"))) return false;
            // A matching code is removed before its age is checked, so a right but stale code is
            // used up and still fails. For a code sent at t, a check at t+600000 ms passes; at
            // t+600001 it fails and the row is gone.
            store.remove("smsCodes", o -> mobile.equals(str(o, "mobile")) && purpose.equals(str(o, "purpose")));
            return System.currentTimeMillis() - sent.get(0).get("time").getAsLong() <= CODE_LIFETIME_MS;
        }
    }

    private static JsonObject newToken(Store store, String purpose, JsonObject user) {
        JsonObject t = new JsonObject();
        // A random UUID with its dashes dropped, 32 hex characters.
        t.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        t.addProperty("purpose", purpose);
        // Login and WeChat-bind tokens carry no uid. Phone, logoff and kaoqi tokens record the
        // user, so later steps can compare owners.
        if (user != null) t.addProperty("uid", str(user, "uid"));
        // In this class only bindStep3 and checkExamSessionSms remove a token again.
        store.add("smsTokens", t);
        return t;
    }

    private static JsonObject token(Store store, String token, String... purposes) {
        // Gives null when the token is unknown or its purpose is not among those given.
        // checkPhoneSms passes two purposes, so one resend route serves both errands.
        JsonObject t = store.find("smsTokens", "token", token);
        if (t == null) return null;
        for (String p : purposes) {
            if (p.equals(str(t, "purpose"))) return t;
        }
        return null;
    }

    private static boolean isMobile(String mobile) {
        // A 1 followed by ten more digits, eleven in all. "13800000000" passes; "23800000000", a
        // twelve-digit number and any number with spaces fail.
        return mobile.matches("1\\d{10}");
    }

    private static JsonObject userOfTel(Store store, String mobile) {
        return store.find("users", "tel", mobile);
    }

    private static String md5Password(JsonObject user) {
        // A stored MD5 wins; otherwise a plain password is hashed. An account with neither gives
        // "", which changePassword treats as a mismatch.
        if (!str(user, "pwdMd5").isEmpty()) return str(user, "pwdMd5");
        return str(user, "password").isEmpty() ? "" : UserInfoHandler.md5(str(user, "password"));
    }

    private static String maskMobile(String m) {
        // Keeps the first three characters and those from index 7 on, so "13800000000" becomes
        // "138****0000". Shorter strings come back unmasked.
        return m.length() < 11 ? m : m.substring(0, 3) + "****" + m.substring(7);
    }

    // ------------------------------------------------------------------ SMS-code login / registration

    JsonObject random(Request req, Store store) {
        // The token has no user. Only the sendsms_token is checked later, by sendLoginSms.
        JsonObject t = newToken(store, "login", null);
        JsonObject o = Reply.ok();
        // 100000 plus nextInt(900000) lies in 100000..999999, so the number always has six digits.
        o.addProperty("random", String.valueOf(100000 + RANDOM.nextInt(900000)));
        o.addProperty("sendsms_token", str(t, "token"));
        return o;
    }

    JsonObject sendLoginSms(Request req, Store store) {
        // Only a token from random() passes. It is not used up here, so one token can send several
        // codes.
        if (token(store, req.param("sendsms_token"), "login") == null) return Reply.error(40002, "请重新获取验证码");
        // Spaces the user typed are dropped, so "138 0000 0000" is sent to as "13800000000".
        String mobile = req.param("mobile").replace(" ", "");
        if (!isMobile(mobile)) return Reply.error(40003, "手机号格式不正确");
        sendCode(store, "login", mobile);
        return Reply.ok();
    }

    /**
     * A right code logs the number in; a number not seen before is registered. The answer's isRegister is "1" only
     * for a number this login registered; its isNewRegister (which the app reads as "new user": its profile questions
     * follow) stays "1" until the profile questions are answered.
     */
    JsonObject checkLoginSms(Request req, Store store) {
        String mobile = req.required("mobile");
        // The code is checked before any account lookup, so no account is made without a valid
        // code.
        if (!useCode(store, "login", mobile, req.param("yzm"))) return Reply.error(40002, "验证码错误");
        JsonObject user = userOfTel(store, mobile);
        // Recorded before register() runs, so isRegister in the reply tells a fresh account ("1")
        // from an existing one ("0").
        boolean registered = user == null;
        if (user == null) user = register(store, mobile);
        // The login reply comes from UserInfoHandler; this method adds only isRegister to it.
        JsonObject o = UserInfoHandler.login(store, user);
        o.addProperty("isRegister", registered ? "1" : "0");
        return o;
    }

    private static JsonObject register(Store store, String mobile) {
        JsonObject user = new JsonObject();
        user.addProperty("uid", store.newId());
        // A new account's user name is its mobile. checkPhoneSms later moves the name along with
        // the number for as long as the two stay equal.
        user.addProperty("username", mobile);
        user.addProperty("tel", mobile);
        user.addProperty("nickname", "");
        user.addProperty("isRegister", "1");
        user.addProperty("isNewRegister", "1");
        user.addProperty("newRegister", "1");
        store.add("users", user);
        return user;
    }

    // ------------------------------------------------------------------ WeChat

    private static JsonObject userOfWechat(Store store, String unionid, String openid) {
        // The unionid is looked up first, then the openid, so an account bound by either is found.
        JsonObject u = store.find("users", "wxUnionId", unionid);
        return u != null ? u : store.find("users", "wxOpenId", openid);
    }

    /** A WeChat identity bound to an account logs it in; an unbound one answers errcode -1 (go and bind a phone). */
    JsonObject wechatLogin(Request req, Store store) {
        JsonObject user = userOfWechat(store, req.param("unionid"), req.param("openid"));
        if (user == null) return Reply.error(-1, "微信未绑定账号");
        JsonObject o = UserInfoHandler.login(store, user);
        if (o.get("errcode").getAsInt() == 0) o.addProperty("errmsg", "ok"); // the WeChat login screens' mark of a bound account
        return o;
    }

    JsonObject bindStep1(Request req, Store store) {
        String mobile = req.required("mobile");
        if (!isMobile(mobile)) return Reply.error(40003, "手机号格式不正确");
        // At least one of the two WeChat ids must be present.
        if (req.param("openid").isEmpty() && req.param("unionid").isEmpty()) return Reply.error(40003, "微信授权信息缺失");
        // The token keeps the WeChat data and the number. Steps 2 and 3 read them from the token,
        // never from their own request.
        JsonObject t = newToken(store, "bindwx", null);
        for (String f : new String[]{"openid", "unionid", "headimage", "wx_nickname", "mobile"}) {
            t.addProperty(f, req.param(f));
        }
        JsonObject o = Reply.ok();
        o.addProperty("token", str(t, "token"));
        // Tells the app whether the number already has an account (1) or whether step 3 will make
        // one (0).
        o.addProperty("isregister", userOfTel(store, mobile) != null ? 1 : 0);
        return o;
    }

    JsonObject bindStep2(Request req, Store store) {
        JsonObject t = token(store, req.param("token"), "bindwx");
        if (t == null) return Reply.error(40002, "绑定凭证无效，请重新操作");
        // The code goes to the number stored in step 1.
        sendCode(store, "bindwx", str(t, "mobile"));
        return Reply.ok();
    }

    /** The code sent to the step-1 number binds the WeChat identity to that number's account (made if new). */
    JsonObject bindStep3(Request req, Store store) {
        JsonObject t = token(store, req.param("token"), "bindwx");
        if (t == null) return Reply.error(40002, "绑定凭证无效，请重新操作");
        String mobile = str(t, "mobile");
        // A failed code keeps the token, so the user can ask for another code and try again.
        if (!useCode(store, "bindwx", mobile, req.param("yzm"))) return Reply.error(40002, "验证码输入错误，请重新输入~");
        JsonObject other = userOfWechat(store, str(t, "unionid"), str(t, "openid"));
        JsonObject user = userOfTel(store, mobile);
        // Rows are compared by reference. If another account holds this WeChat id, the bind stops
        // here, before any account is made for a new number.
        if (other != null && other != user) return Reply.error(40003, "该微信已绑定其他账号");
        if (user == null) user = register(store, mobile);
        setWechat(user, str(t, "openid"), str(t, "unionid"), str(t, "headimage"));
        // The token is removed only after a successful bind, so it cannot bind twice.
        store.remove("smsTokens", o -> str(o, "token").equals(str(t, "token")));
        return UserInfoHandler.login(store, user);
    }

    private static void setWechat(JsonObject user, String openid, String unionid, String headImage) {
        user.addProperty("wxOpenId", openid);
        user.addProperty("wxUnionId", unionid);
        // The WeChat picture becomes the icon only when the account has none.
        if (str(user, "icon").isEmpty() && !headImage.isEmpty()) user.addProperty("icon", headImage);
    }

    JsonObject bindWechat(Request req, Store store) {
        JsonObject user = req.user(store);
        JsonObject other = userOfWechat(store, req.param("unionid"), req.param("openid"));
        // Like bindStep3, this refuses an identity already on another account. The same account
        // may bind again, which just rewrites its ids.
        if (other != null && other != user) return Reply.error(40003, "该微信已绑定其他账号");
        if (req.param("openid").isEmpty() && req.param("unionid").isEmpty()) return Reply.error(40003, "微信授权信息缺失");
        setWechat(user, req.param("openid"), req.param("unionid"), req.param("headimage"));
        return Reply.ok();
    }

    JsonObject unbindWechat(Request req, Store store) {
        JsonObject user = req.user(store);
        if (!user.has("wxUnionId") && !user.has("wxOpenId")) return Reply.error(40003, "未绑定微信");
        // Both keys are removed rather than blanked, because settingInfo and logoffRandom only
        // test whether they are present.
        user.remove("wxUnionId");
        user.remove("wxOpenId");
        return Reply.ok();
    }

    // ------------------------------------------------------------------ forgotten password

    /** infoid names the account found by user name or phone number; its number gets the code. */
    JsonObject findUser(Request req, Store store) {
        String name = req.required("username");
        // The user name is tried first, then the phone number. For an account made by SMS login,
        // both are the same number.
        JsonObject user = store.find("users", "username", name);
        if (user == null) user = userOfTel(store, name);
        if (user == null) return Reply.error(40004, "账号不存在");
        JsonObject o = Reply.ok();
        // infoid is the uid that sendResetCode, checkResetCode and resetPassword use to look the
        // account up.
        o.addProperty("infoid", str(user, "uid"));
        o.addProperty("mobile", maskMobile(str(user, "tel")));
        o.addProperty("email", str(user, "email"));
        return o;
    }

    JsonObject sendResetCode(Request req, Store store) {
        JsonObject user = store.find("users", "uid", req.required("infoid"));
        if (user == null) return Reply.error(40004, "账号不存在");
        // The reset code can only go to the account's own number.
        if (str(user, "tel").isEmpty()) return Reply.error(40004, "该账号未绑定手机号");
        sendCode(store, "reset", str(user, "tel"));
        return Reply.ok();
    }

    JsonObject checkResetCode(Request req, Store store) {
        JsonObject user = store.find("users", "uid", req.required("infoid"));
        if (user == null) return Reply.error(40004, "账号不存在");
        // The code is checked against the account's number, so a code sent to any other number
        // fails.
        if (!useCode(store, "reset", str(user, "tel"), req.param("code"))) return Reply.error(40002, "验证码错误");
        // A right code opens a ten-minute window, which resetPassword checks and then closes.
        user.addProperty("resetAllowedUntil", System.currentTimeMillis() + CODE_LIFETIME_MS);
        return Reply.ok();
    }

    /** Sets the new password (its MD5, as the app sends it) once the account's code was checked. */
    JsonObject resetPassword(Request req, Store store) {
        JsonObject user = store.find("users", "uid", req.required("infoid"));
        if (user == null) return Reply.error(40004, "账号不存在");
        // Without a checked code, or once its window has run out, the reset is refused with 40002.
        if (!user.has("resetAllowedUntil") || user.get("resetAllowedUntil").getAsLong() < System.currentTimeMillis()) {
            return Reply.error(40002, "请先验证手机号");
        }
        String newpwd = req.required("newpwd");
        // the running version sends the new password's MD5, the other version's ResetPasswordAct the password itself
        user.addProperty("pwdMd5", newpwd.matches("[0-9a-fA-F]{32}") ? newpwd : UserInfoHandler.md5(newpwd));
        // Clearing the window makes one checked code good for one reset.
        user.remove("resetAllowedUntil");
        return Reply.ok();
    }

    // ------------------------------------------------------------------ settings

    JsonObject settingInfo(Request req, Store store) {
        JsonObject user = req.user(store);
        JsonObject info = new JsonObject();
        info.addProperty("telNum", str(user, "tel"));
        // True when either WeChat id is present, whatever its value.
        info.addProperty("isBind", user.has("wxUnionId") || user.has("wxOpenId"));
        info.addProperty("nickName", str(user, "nickname"));
        info.addProperty("email", str(user, "email"));
        return Reply.ok("info", info);
    }

    JsonObject logout(Request req, Store store) {
        req.user(store);
        // Ends the session named by the sessionid parameter.
        store.closeSession(req.param("sessionid"));
        return Reply.ok();
    }

    /** pwd and newPwd are MD5s; the old one must match. */
    JsonObject changePassword(Request req, Store store) {
        JsonObject user = req.user(store);
        String now = md5Password(user);
        // The old password is compared ignoring case, so an upper-case MD5 from the app matches a
        // lower-case stored one. An account without any password always fails here.
        if (now.isEmpty() || !now.equalsIgnoreCase(req.param("pwd"))) return Reply.error(40003, "原密码错误");
        // newPwd is stored as it was sent, with no MD5 conversion.
        user.addProperty("pwdMd5", req.required("newPwd"));
        return Reply.ok();
    }

    JsonObject phoneRandom(Request req, Store store) {
        // The token records the user, but sendPhoneSms checks only its purpose.
        JsonObject t = newToken(store, "phone", req.user(store));
        JsonObject o = Reply.ok();
        o.addProperty("random", String.valueOf(100000 + RANDOM.nextInt(900000)));
        o.addProperty("sendsms_token", str(t, "token"));
        return o;
    }

    JsonObject sendPhoneSms(Request req, Store store) {
        JsonObject user = req.user(store);
        if (token(store, req.param("sendsms_token"), "phone") == null) return Reply.error(40002, "请重新获取验证码");
        // Unlike sendLoginSms, spaces are not removed here, so "138 0000 0000" fails isMobile.
        String mobile = req.param("mobile");
        if (!isMobile(mobile)) return Reply.error(40003, "手机号格式不正确");
        JsonObject owner = userOfTel(store, mobile);
        // A number held by another account is refused; the user's own current number is allowed.
        if (owner != null && owner != user) return Reply.error(40003, "该手机号已绑定其他账号");
        sendCode(store, "phone", mobile);
        return Reply.ok();
    }

    /**
     * With yzm: the code sent to the new number changes the account's number. Without: sends the code of the
     * token's errand again (the code screen's "resend" comes here for a phone change and for closing alike).
     */
    JsonObject checkPhoneSms(Request req, Store store) {
        JsonObject user = req.user(store);
        String mobile = req.required("mobile");
        if (req.param("yzm").isEmpty()) {
            // The resend takes the token's purpose, so the new code is filed under "phone" or
            // "logoff" and only the matching check accepts it.
            JsonObject t = token(store, req.param("sendsms_token"), "phone", "logoff");
            if (t == null) return Reply.error(40002, "请重新获取验证码");
            sendCode(store, str(t, "purpose"), mobile);
            return Reply.ok();
        }
        if (!useCode(store, "phone", mobile, req.param("yzm"))) return Reply.error(40002, "验证码错误");
        // The user name follows the number only while it equals the old number, which keeps
        // findUser working by name. A user name the user chose stays as it is.
        if (str(user, "username").equals(str(user, "tel"))) user.addProperty("username", mobile);
        user.addProperty("tel", mobile);
        return Reply.ok();
    }

    JsonObject sendEmailCode(Request req, Store store) {
        req.user(store);
        String email = req.required("email");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return Reply.error(40003, "邮箱格式不正确");
        // The address takes the place of the mobile in smsCodes, so smsCode(store, email) finds
        // its code.
        sendCode(store, "email", email);
        return Reply.ok();
    }

    JsonObject bindEmail(Request req, Store store) {
        JsonObject user = req.user(store);
        String email = req.required("email");
        if (!useCode(store, "email", email, req.param("yzm"))) return Reply.error(40002, "验证码错误");
        user.addProperty("email", email);
        // the shop's agreement screen asks /setting/checkemail (ShopHandler), which reads verifiedEmails
        JsonObject v = new JsonObject();
        v.addProperty("uid", str(user, "uid"));
        v.addProperty("email", email);
        // Each binding adds a new row, even for an address bound before.
        store.add("verifiedEmails", v);
        return Reply.ok();
    }

    JsonObject questionNumber(Request req, Store store) {
        JsonObject user = req.user(store);
        JsonObject o = Reply.ok();
        // An account that never saved a number gets "10".
        o.addProperty("num", str(user, "questionnumber").isEmpty() ? "10" : str(user, "questionnumber"));
        return o;
    }

    JsonObject saveQuestionNumber(Request req, Store store) {
        JsonObject user = req.user(store);
        // 0 is the fallback given to intParam and lies outside 1..100, so it is refused. 100 is
        // accepted; 101 is not.
        int n = req.intParam("questionnumber", 0);
        if (n <= 0 || n > 100) return Reply.error(40003, "刷题数量无效");
        user.addProperty("questionnumber", String.valueOf(n));
        return Reply.ok();
    }

    // ------------------------------------------------------------------ closing the account

    JsonObject boundMobile(Request req, Store store) {
        JsonObject user = req.user(store);
        JsonObject o = Reply.ok();
        // Gives "" for an account without a number; sendLogoffSms then lets the user supply one.
        o.addProperty("mobile", str(user, "tel"));
        return o;
    }

    JsonObject logoffAgreement(Request req, Store store) {
        req.user(store);
        JsonObject o = Reply.ok();
        o.addProperty("errmsg", "ok"); // DestroyAccountActivity shows the agreement on errmsg "ok" alone
        o.addProperty("agreement", text(store, "logoffAgreement"));
        return o;
    }

    /** An account still bound to WeChat must unbind it first. */
    JsonObject logoffRandom(Request req, Store store) {
        JsonObject user = req.user(store);
        // Either WeChat id being present stops the closing before any token is made.
        if (user.has("wxUnionId") || user.has("wxOpenId")) return Reply.error(40003, "该账号已经绑定其他账号，请先解绑");
        // The token records the account. checkPhoneSms also accepts it for a resend.
        JsonObject t = newToken(store, "logoff", user);
        JsonObject o = Reply.ok();
        o.addProperty("random", String.valueOf(100000 + RANDOM.nextInt(900000)));
        o.addProperty("sendsms_token", str(t, "token"));
        return o;
    }

    /** The code goes to the account's own number; an account without one may name a number no one else has. */
    JsonObject sendLogoffSms(Request req, Store store) {
        JsonObject user = req.user(store);
        if (token(store, req.param("sendsms_token"), "logoff") == null) return Reply.error(40002, "请重新获取验证码");
        String mobile = req.param("mobile");
        if (!isMobile(mobile)) return Reply.error(40003, "手机号格式不正确");
        // An account on 13800000000 that asks for 13900000000 is refused. An account with no
        // number passes this check and meets the owner check below.
        if (!str(user, "tel").isEmpty() && !str(user, "tel").equals(mobile)) return Reply.error(40003, "手机号不匹配");
        JsonObject owner = userOfTel(store, mobile);
        if (owner != null && owner != user) return Reply.error(40003, "该手机号已绑定其他账号");
        sendCode(store, "logoff", mobile);
        JsonObject o = Reply.ok();
        o.addProperty("message", "验证码已发送");
        return o;
    }

    /**
     * The code sent for closing: an account with that number is closed (its row leaves users for closedUsers, its
     * sessions end); an account without a number gets it bound instead.
     */
    JsonObject checkLogoffSms(Request req, Store store) {
        JsonObject user = req.user(store);
        String mobile = req.required("mobile");
        if (!useCode(store, "logoff", mobile, req.param("yzm"))) return Reply.error(40002, "验证码有误，请重新输入");
        // An account without a number is not closed: the checked number is bound to it, and the
        // reply is the same plain ok.
        if (str(user, "tel").isEmpty()) {
            user.addProperty("tel", mobile);
            return Reply.ok();
        }
        String uid = str(user, "uid");
        // Removal, the move to closedUsers and the end of the sessions happen under one lock.
        // Other code that locks on the store therefore never sees the account in both tables or
        // half closed.
        synchronized (store) {
            store.remove("users", u -> uid.equals(str(u, "uid")));
            // The same row object moves to closedUsers with closedTime added, keeping all its
            // fields.
            user.addProperty("closedTime", LocalDateTime.now().format(TIME));
            store.add("closedUsers", user);
            store.closeSessionsOf(uid);
        }
        return Reply.ok();
    }

    // ------------------------------------------------------------------ profile and onboarding

    JsonObject updateSex(Request req, Store store) {
        JsonObject user = req.user(store);
        String sex = req.required("sex");
        // Only "1" and "2" are accepted.
        if (!sex.equals("1") && !sex.equals("2")) return Reply.error(40003, "性别无效");
        user.addProperty("sex", sex);
        return Reply.ok();
    }

    JsonObject updateNickName(Request req, Store store) {
        JsonObject user = req.user(store);
        // Spaces around the nickname are dropped before the checks, so "  Tom  " is stored as
        // "Tom".
        String nick = req.param("nickName").trim();
        if (nick.isEmpty()) return Reply.error(40003, "昵称不能为空");
        // length() counts UTF-16 units, so twelve Chinese characters fit and a thirteenth is
        // refused.
        if (nick.length() > 12) return Reply.error(40003, "昵称不能超过12个字");
        user.addProperty("nickname", nick);
        return Reply.ok();
    }

    /** The new user's answers to the profile questions; after them the user is no longer new. */
    JsonObject updateSaleInfo(Request req, Store store) {
        JsonObject user = req.user(store);
        JsonObject info = new JsonObject();
        // Each of the four answers is stored as the request gives it. The new saleInfo object
        // replaces any earlier one as a whole.
        for (String f : new String[]{"province", "age", "education", "workingstate"}) {
            info.addProperty(f, req.param(f));
        }
        user.add("saleInfo", info);
        // Setting isNewRegister to "0" ends the new-user flow that checkLoginSms's reply reports.
        user.addProperty("isNewRegister", "0");
        return Reply.ok();
    }

    // ------------------------------------------------------------------ address book

    private static final String[] ADDRESS_FIELDS = {"linkman", "mobile", "province", "city", "county", "address", "zipcode"};

    JsonObject addresses(Request req, Store store) {
        JsonObject user = req.user(store);
        JsonArray list = new JsonArray();
        for (JsonObject a : store.where("addresses", a -> str(a, "uid").equals(str(user, "uid")))) {
            // A deep copy, so removing uid from the reply leaves the stored row intact.
            JsonObject o = a.deepCopy();
            o.remove("uid");
            list.add(o);
        }
        return Reply.ok("list", list);
    }

    private static String checkAddress(Request req) {
        // The first failing check decides the message. county and zipcode may be empty.
        if (req.param("linkman").trim().isEmpty()) return "请输入收货人";
        if (!isMobile(req.param("mobile"))) return "请输入正确的手机号";
        if (req.param("province").isEmpty() || req.param("city").isEmpty()) return "请选择所在地区";
        if (req.param("address").trim().isEmpty()) return "请输入详细地址";
        // null means the address passed every check.
        return null;
    }

    /** The first address of a user becomes the default one. */
    JsonObject addAddress(Request req, Store store) {
        JsonObject user = req.user(store);
        String wrong = checkAddress(req);
        if (wrong != null) return Reply.error(40003, wrong);
        JsonObject a = new JsonObject();
        // The id is the store's next id with an "A" in front.
        a.addProperty("id", "A" + store.newId());
        a.addProperty("uid", str(user, "uid"));
        for (String f : ADDRESS_FIELDS) a.addProperty(f, req.param(f).trim());
        // Counted before the new row is added, so first is true only when the user had no address
        // yet.
        boolean first = store.where("addresses", x -> str(x, "uid").equals(str(user, "uid"))).isEmpty();
        a.addProperty("isdefault", first ? "1" : "0");
        store.add("addresses", a);
        // Only the first address fills the account's address fields; later ones wait for
        // chooseAddress.
        if (first) setUserAddress(user, a);
        return Reply.ok("id", a.get("id"));
    }

    private static JsonObject ownAddress(Request req, Store store, JsonObject user) {
        JsonObject a = store.find("addresses", "id", req.required("id"));
        // Another user's address gives null just like a missing id, so both answer 40004.
        return a != null && str(a, "uid").equals(str(user, "uid")) ? a : null;
    }

    JsonObject updateAddress(Request req, Store store) {
        JsonObject user = req.user(store);
        JsonObject a = ownAddress(req, store, user);
        if (a == null) return Reply.error(40004, "地址不存在");
        String wrong = checkAddress(req);
        if (wrong != null) return Reply.error(40003, wrong);
        for (String f : ADDRESS_FIELDS) a.addProperty(f, req.param(f).trim());
        // Editing the default address refreshes the account's copy of it; editing any other leaves
        // the copy alone.
        if ("1".equals(str(a, "isdefault"))) setUserAddress(user, a);
        return Reply.ok();
    }

    /** The chosen address becomes the default one and the account's mailing address. */
    JsonObject chooseAddress(Request req, Store store) {
        JsonObject user = req.user(store);
        JsonObject a = ownAddress(req, store, user);
        if (a == null) return Reply.error(40004, "地址不存在");
        for (JsonObject x : store.where("addresses", x -> str(x, "uid").equals(str(user, "uid")))) {
            // Rows are compared by reference, so exactly the chosen row ends as "1" and every
            // other row of the user as "0".
            x.addProperty("isdefault", x == a ? "1" : "0");
        }
        setUserAddress(user, a);
        return Reply.ok();
    }

    private static void setUserAddress(JsonObject user, JsonObject a) {
        // The parts are joined with no separator: "P", "C", "D" and "No. 1" give "PCDNo. 1".
        user.addProperty("address", str(a, "province") + str(a, "city") + str(a, "county") + str(a, "address"));
        user.addProperty("newAddress", str(a, "linkman") + " " + str(a, "mobile"));
    }

    // ------------------------------------------------------------------ daily check-in

    /**
     * Checks the user in for today (once a day) and answers the run of days checked in without a gap, today's and
     * all-time answered questions (the question bank's papers) and video seconds (the play records). Only a user
     * with a bought course may check in (40001).
     */
    JsonObject signIn(Request req, Store store) {
        JsonObject user = req.user(store);
        String uid = str(user, "uid");
        // A member row, or an order with state "1", counts as a bought course.
        boolean bought = !store.where("members", m -> uid.equals(str(m, "uid"))).isEmpty()
                || !store.where("orders", o -> uid.equals(str(o, "uid")) && "1".equals(str(o, "state"))).isEmpty();
        if (!bought) return Reply.error(40001, "签到功能仅对已购课学员开放，购买课程后即可签到");
        // ISO date text, yyyy-MM-dd. signIns days and play-record day keys use the same form, and
        // answer times start with it.
        String today = LocalDate.now().toString();
        Set<String> days = new HashSet<>();
        // Reading and adding under one lock keeps two check-ins on the same day to a single row,
        // for callers that lock on the store.
        synchronized (store) {
            for (JsonObject s : store.where("signIns", s -> uid.equals(str(s, "uid")))) days.add(str(s, "day"));
            if (!days.contains(today)) {
                JsonObject s = new JsonObject();
                s.addProperty("uid", uid);
                s.addProperty("day", today);
                store.add("signIns", s);
                days.add(today);
            }
        }
        int run = 0;
        // Counts back from today while each day is present, and today always is. With today,
        // yesterday and the day before present and a gap three days ago, the run is 3.
        for (LocalDate d = LocalDate.now(); days.contains(d.toString()); d = d.minusDays(1)) run++;
        int todayAnswers = 0, allAnswers = 0;
        for (JsonObject p : store.where("qbPapers", p -> uid.equals(str(p, "uid")))) {
            if (!p.has("answers")) continue;
            // Each answered question counts once in the total. It counts for today when its time
            // text starts with today's date.
            for (String qid : p.getAsJsonObject("answers").keySet()) {
                allAnswers++;
                if (str(p.getAsJsonObject("answers").getAsJsonObject(qid), "time").startsWith(today)) todayAnswers++;
            }
        }
        long todaySeconds = 0, allSeconds = 0;
        for (JsonObject r : store.where("playRecords", r -> uid.equals(str(r, "uid")))) {
            if (!r.has("days")) continue;
            for (String day : r.getAsJsonObject("days").keySet()) {
                // Each day key holds the seconds watched on that day. Every key adds to the total;
                // only today's key adds to today's figure.
                long s = r.getAsJsonObject("days").get(day).getAsLong();
                allSeconds += s;
                if (day.equals(today)) todaySeconds += s;
            }
        }
        JsonObject o = Reply.ok();
        o.addProperty("issignin", "1");
        o.addProperty("signindays", String.valueOf(run));
        o.addProperty("shuatinum", String.valueOf(todayAnswers));
        o.addProperty("watchvideotime", String.valueOf(todaySeconds));
        o.addProperty("totalStudyTime", String.valueOf(allSeconds));
        o.addProperty("totalShuati", String.valueOf(allAnswers));
        o.addProperty("wisdomimage", text(store, "signInImage"));
        o.addProperty("qrcode", text(store, "signInQrCode"));
        return o;
    }

    // ------------------------------------------------------------------ exam date (kaoqi)

    private static JsonArray sessionsOf(Store store, String courseId) {
        JsonObject c = store.find("examSessions", "courseId", courseId);
        // An unknown course, or a row without list, gives an empty array.
        return c == null || !c.has("list") ? new JsonArray() : c.getAsJsonArray("list");
    }

    JsonObject examSessions(Request req, Store store) {
        req.user(store);
        // The stored list is copied, so nothing done to the reply changes it.
        return Reply.ok("list", sessionsOf(store, req.required("courseid")).deepCopy());
    }

    /** A session of the course's list (not the "-1" placeholder) gets a token; the code then goes to the user's phone. */
    JsonObject examSessionToken(Request req, Store store) {
        JsonObject user = req.user(store);
        String courseId = req.required("courseid");
        String kaoqi = req.required("kaoqi");
        boolean known = false;
        for (JsonElement e : sessionsOf(store, courseId)) {
            // "-1" is never accepted, even when the list holds it.
            if (kaoqi.equals(str(e.getAsJsonObject(), "kaoqi")) && !"-1".equals(kaoqi)) known = true;
        }
        if (!known) return Reply.error(40003, "考期无效");
        // The code goes to the account's number, so an account without one cannot change its exam
        // session.
        if (str(user, "tel").isEmpty()) return Reply.error(40004, "请先绑定手机号");
        JsonObject t = newToken(store, "kaoqi", user);
        // The course and session ride on the token, so the check step applies these values and not
        // any from its own request.
        t.addProperty("courseId", courseId);
        t.addProperty("kaoqi", kaoqi);
        return Reply.ok("token", t.get("token"));
    }

    /** Answers a plain "0" when the code went out, as the screen reads it. */
    JsonObject sendExamSessionSms(Request req, Store store) {
        JsonObject user = req.user(store);
        JsonObject t = token(store, req.param("token"), "kaoqi");
        // A missing token, or one made for another account, answers "1" and sends nothing.
        if (t == null || !str(t, "uid").equals(str(user, "uid"))) return Reply.plain("1");
        sendCode(store, "kaoqi", str(user, "tel"));
        return Reply.plain("0");
    }

    JsonObject checkExamSessionSms(Request req, Store store) {
        JsonObject user = req.user(store);
        JsonObject t = token(store, req.param("token"), "kaoqi");
        if (t == null || !str(t, "uid").equals(str(user, "uid"))) return Reply.error(40002, "请重新提交更换考期");
        // The code is tied to the account's current number.
        if (!useCode(store, "kaoqi", str(user, "tel"), req.param("yzm"))) return Reply.error(40002, "验证码错误");
        String uid = str(user, "uid");
        String courseId = str(t, "courseId");
        synchronized (store) {
            // One row per user and course: the old choice goes, the new one comes in, and the
            // token is used up, all under one lock.
            store.remove("userExamSessions", x -> uid.equals(str(x, "uid")) && courseId.equals(str(x, "courseId")));
            JsonObject x = new JsonObject();
            x.addProperty("uid", uid);
            x.addProperty("courseId", courseId);
            x.addProperty("kaoqi", str(t, "kaoqi"));
            store.add("userExamSessions", x);
            store.remove("smsTokens", o -> str(o, "token").equals(str(t, "token")));
        }
        return Reply.ok();
    }

    // ------------------------------------------------------------------ notices

    /** The notices a user sees: those addressed to everyone (no uid) and those to the user, newest first. */
    private static List<JsonObject> noticesOf(Store store, String uid) {
        List<JsonObject> list = store.where("notices", n -> str(n, "uid").isEmpty() || uid.equals(str(n, "uid")));
        // Sorts by addTime as text, newest first. This gives time order only while every addTime
        // has the same fixed-width form, such as yyyy-MM-dd HH:mm:ss.
        list.sort((a, b) -> str(b, "addTime").compareTo(str(a, "addTime")));
        return list;
    }

    private static boolean read(Store store, String uid, String id) {
        // A notice counts as read when a noticeReads row pairs the user with its id.
        return !store.where("noticeReads", r -> uid.equals(str(r, "uid")) && id.equals(str(r, "id"))).isEmpty();
    }

    JsonObject unreadNotices(Request req, Store store) {
        String uid = str(req.user(store), "uid");
        int n = 0;
        for (JsonObject x : noticesOf(store, uid)) {
            // Counts each visible notice that has no read row.
            if (!read(store, uid, str(x, "id"))) n++;
        }
        JsonObject o = Reply.ok();
        o.addProperty("unRead", n);
        return o;
    }

    JsonObject notices(Request req, Store store) {
        String uid = str(req.user(store), "uid");
        JsonArray list = new JsonArray();
        for (JsonObject x : noticesOf(store, uid)) {
            JsonObject o = new JsonObject();
            o.addProperty("id", str(x, "id"));
            o.addProperty("title", str(x, "title"));
            o.addProperty("addTime", str(x, "addTime"));
            o.addProperty("read", read(store, uid, str(x, "id")));
            list.add(o);
        }
        return Reply.ok("list", list);
    }

    /** Opening a notice marks it read. */
    JsonObject noticeDetail(Request req, Store store) {
        String uid = str(req.user(store), "uid");
        String id = req.required("noticeId");
        JsonObject x = store.find("notices", "id", id);
        // Applies the same visibility rule as noticesOf, so a notice meant for another user
        // answers 40004 as if it did not exist.
        if (x == null || !(str(x, "uid").isEmpty() || uid.equals(str(x, "uid")))) return Reply.error(40004, "消息不存在");
        synchronized (store) {
            // Checking and adding under the lock keeps one read row per user and notice, even when
            // the notice is opened twice.
            if (!read(store, uid, id)) {
                JsonObject r = new JsonObject();
                r.addProperty("uid", uid);
                r.addProperty("id", id);
                store.add("noticeReads", r);
            }
        }
        JsonObject info = new JsonObject();
        info.addProperty("title", str(x, "title"));
        info.addProperty("addTime", str(x, "addTime"));
        info.addProperty("body", str(x, "body"));
        return Reply.ok("noticeInfo", info);
    }

    // ------------------------------------------------------------------ agreements

    private static JsonObject agreement(Store store, String key) {
        JsonObject o = Reply.ok();
        o.addProperty("content", text(store, key));
        return o;
    }

    /** The account area's texts and pictures (seed table accountTexts, one row). */
    private static String text(Store store, String key) {
        // Only the first row counts; an empty table gives "" for every key.
        List<JsonObject> rows = store.all("accountTexts");
        return rows.isEmpty() ? "" : str(rows.get(0), key);
    }
}
