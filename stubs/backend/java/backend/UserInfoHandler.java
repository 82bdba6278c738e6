/*
 * Stand-in for the app's backend, area "userInfo" (start and session): client info, guest (uuid) login, password
 * login, session refresh, the user's profile, and the carrier one-tap login's number lookup.
 */
package backend;

import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import static backend.Store.str;

public final class UserInfoHandler implements BackendServer.Area {
    /** The account fields the app parses into com.prisavan.bean.Account. */
    private static final String[] ACCOUNT_FIELDS = {"uid", "username", "nickname", "icon", "tel", "sex", "level",
            "validay", "address", "newAddress", "cardType", "isRegister", "isNewRegister", "newRegister", "balance",
            "bkgold", "noticecount", "ordercount", "rebatecount", "coursecount"};

    @Override
    public void register(BackendServer s) {
        s.route("/userInfo/getClientInfo", this::clientInfo);
        s.route("/userInfo/uuidlogin", this::uuidLogin);
        s.route("/userInfo/applogin", this::appLogin);
        s.route("/userInfo/refreshSession", this::refreshSession);
        s.route("/userInfo/findUserInfo", this::findUserInfo);
        s.route("/userInfo/checkUserOnline", this::checkOnline);
        s.route("/userInfo/getLocalMobileAndRegister", this::localMobileLogin);
        s.route("/userInfo/getLocalMobileAndRegisterByUuid", this::localMobileLoginByUuid);
    }

    JsonObject clientInfo(Request req, Store store) {
        JsonObject cfg = store.config();
        JsonObject o = Reply.ok();
        o.addProperty("clientip", "127.0.0.1");
        o.addProperty("isuploadlog", cfg.has("isuploadlog") && cfg.get("isuploadlog").getAsBoolean());
        o.addProperty("uploadlog_timespan_second", cfg.has("uploadlog_timespan_second")
                ? cfg.get("uploadlog_timespan_second").getAsInt() : 30);
        // the gateway route is not stood in for: the app stays on plain HTTP to this server
        o.addProperty("useapigateway", false);
        o.addProperty("uploadlogurl", str(cfg, "uploadlogurl"));
        return o;
    }

    /** Guest trial: the device's uuid names a guest account, made on its first login. */
    JsonObject uuidLogin(Request req, Store store) {
        String uuid = req.required("uuid");
        JsonObject user = store.find("users", "uuid", uuid);
        if (user == null) {
            user = new JsonObject();
            String uid = store.newId();
            user.addProperty("uid", uid);
            user.addProperty("uuid", uuid);
            user.addProperty("username", "guest" + uid);
            user.addProperty("guest", true);
            user.addProperty("isRegister", "0");
            store.add("users", user);
        }
        return login(store, user);
    }

    /** Password login: user is the user name or phone number, pwd the password's MD5. */
    JsonObject appLogin(Request req, Store store) {
        String name = req.required("user");
        JsonObject user = store.find("users", "username", name);
        if (user == null) user = store.find("users", "tel", name);
        if (user == null || str(user, "password").isEmpty() && str(user, "pwdMd5").isEmpty()
                || !(user.has("pwdMd5") ? str(user, "pwdMd5") : md5(str(user, "password"))).equalsIgnoreCase(req.param("pwd"))) {
            return Reply.error(40003, "用户名或密码错误");
        }
        return login(store, user);
    }

    JsonObject refreshSession(Request req, Store store) {
        req.user(store);
        return Reply.ok();
    }

    /** 10005 when the user has logged in again elsewhere since this session was opened. */
    JsonObject checkOnline(Request req, Store store) {
        req.user(store);
        if (store.sessionSuperseded(req.param("sessionid"))) return Reply.error(10005, "您的账号已在其他设备登录");
        return Reply.ok();
    }

    JsonObject findUserInfo(Request req, Store store) {
        JsonObject user = req.user(store);
        JsonObject info = new JsonObject();
        info.addProperty("nickName", str(user, "nickname"));
        for (String f : new String[]{"sex", "icon", "level", "validay", "address", "newAddress", "cardType"}) {
            info.addProperty(f, str(user, f));
        }
        return Reply.ok("userInfo", info);
    }

    /** One-tap login: the carrier's token stands for the phone number it was issued for (table carrierTokens). */
    JsonObject localMobileLogin(Request req, Store store) {
        JsonObject token = store.find("carrierTokens", "token", req.param("AccessToken"));
        if (token == null) return Reply.error(40003, "本机号码校验失败");
        JsonObject user = userOfMobile(store, str(token, "mobile"));
        if (!req.param("uuid").isEmpty()) user.addProperty("uuid", req.param("uuid"));
        return login(store, user);
    }

    /** One-tap login by the device's uuid: the phone number a one-tap login on this device registered. */
    JsonObject localMobileLoginByUuid(Request req, Store store) {
        JsonObject user = store.find("users", "uuid", req.required("uuid"));
        if (user == null || str(user, "tel").isEmpty()) return Reply.error(30001, "该设备未绑定手机号"); // the app then signs in by the carrier token
        return login(store, user);
    }

    private JsonObject userOfMobile(Store store, String mobile) {
        JsonObject user = store.find("users", "tel", mobile);
        if (user == null) {
            user = new JsonObject();
            user.addProperty("uid", store.newId());
            user.addProperty("username", mobile);
            user.addProperty("tel", mobile);
            user.addProperty("isRegister", "1");
            user.addProperty("isNewRegister", "1");
            user.addProperty("newRegister", "1");
            store.add("users", user);
        }
        return user;
    }

    static JsonObject login(Store store, JsonObject user) {
        JsonObject o = Reply.ok();
        for (String f : ACCOUNT_FIELDS) {
            if (user.has(f)) o.add(f, user.get(f));
        }
        o.addProperty("sessionid", store.openSession(user));
        o.addProperty("isBindWx", user.has("wxOpenId") ? 1 : 0);
        return o;
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
