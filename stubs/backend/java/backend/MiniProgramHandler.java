/*
 * Stand-in for the app's backend, area "mini-program": the WeChat mini-program ids the app opens (from the seed's
 * config.miniProgram).
 */
package backend;

import com.google.gson.JsonObject;

import static backend.Store.str;

public final class MiniProgramHandler implements BackendServer.Area {
    @Override
    public void register(BackendServer s) {
        s.route("/mini-program/getChangeMiniprogramWechatid", this::wechatIds);
    }

    JsonObject wechatIds(Request req, Store store) {
        JsonObject ids = store.config().getAsJsonObject("miniProgram");
        JsonObject o = Reply.ok();
        o.addProperty("otherWechatid", str(ids, "otherWechatid"));
        o.addProperty("articleWechatid", str(ids, "articleWechatid"));
        return o;
    }
}
