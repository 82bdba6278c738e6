/*
 * Stand-in for the app's backend: one form request (query and url-encoded body merged).
 */
package backend;

import com.google.gson.JsonObject;

import java.util.Map;

public final class Request {
    public final String path;
    public final Map<String, String> params;
    /** Sent through the API gateway (signed with its x-ca-* headers), as the other version's screens send. */
    public final boolean gateway;

    Request(String path, Map<String, String> params) {
        this(path, params, false);
    }

    Request(String path, Map<String, String> params, boolean gateway) {
        this.path = path;
        this.params = params;
        this.gateway = gateway;
    }

    /** The parameter, or "" when absent. */
    public String param(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    public String param(String name, String def) {
        String v = params.get(name);
        return v == null || v.isEmpty() ? def : v;
    }

    public int intParam(String name, int def) {
        try {
            return Integer.parseInt(param(name).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** A parameter the endpoint cannot answer without. */
    public String required(String name) {
        String v = param(name);
        if (v.isEmpty()) throw new Invalid("缺少参数 " + name);
        return v;
    }

    /** The user of the request's sessionid; an unknown session ends the request with errcode 40051. */
    public JsonObject user(Store store) {
        JsonObject user = store.userOfSession(param("sessionid"));
        if (user == null) throw new SessionExpired();
        return user;
    }

    /** The user of the session when there is one, else the user named by uid, else null. */
    public JsonObject userIfAny(Store store) {
        JsonObject user = store.userOfSession(param("sessionid"));
        return user != null ? user : store.find("users", "uid", param("uid"));
    }

    static final class SessionExpired extends RuntimeException {
    }

    static final class Invalid extends RuntimeException {
        Invalid(String message) {
            super(message);
        }
    }
}
