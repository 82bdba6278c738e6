/*
 * Stand-in for the app's backend: the answer envelope the app reads (errcode 0 = ok, errmsg, data fields at the top).
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class Reply {
    private Reply() {
    }

    /**
     * errcode 0 with the message in the app's language (screens toast it after an action: 修改昵称, 纠错). The few
     * answers whose screens take errmsg "ok" as the mark of success set that word themselves.
     */
    public static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("errcode", 0);
        o.addProperty("errmsg", "操作成功");
        return o;
    }

    /** ok() with every field of data copied to the top level, as the app's parsers read them. */
    public static JsonObject ok(JsonObject data) {
        JsonObject o = ok();
        for (String k : data.keySet()) {
            o.add(k, data.get(k));
        }
        return o;
    }

    public static JsonObject ok(String key, JsonElement value) {
        JsonObject o = ok();
        o.add(key, value);
        return o;
    }

    /** The field that makes the server answer its text as it stands instead of JSON (endpoints answering a bare "0"). */
    static final String PLAIN = "__plain";

    public static JsonObject plain(String text) {
        JsonObject o = new JsonObject();
        o.addProperty(PLAIN, text);
        return o;
    }

    public static JsonObject error(int errcode, String errmsg) {
        JsonObject o = new JsonObject();
        o.addProperty("errcode", errcode);
        o.addProperty("errmsg", errmsg);
        return o;
    }
}
