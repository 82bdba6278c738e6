/*
 * Stand-in for the app's backend, area "mini-program": the WeChat mini-program ids the app opens (from the seed's
 * config.miniProgram); where no article mini-program is set, the app shows the mini-program's pages itself: an
 * official-account article's address (wxArticles) and the user's course adviser's WeChat code (salers).
 */
package backend;

import com.google.gson.JsonObject;

import static backend.Store.str;

public final class MiniProgramHandler implements BackendServer.Area {
    @Override
    public void register(BackendServer s) {
        s.route("/mini-program/getChangeMiniprogramWechatid", this::wechatIds);
        s.route("/mini-program/getWxminiArticleUrl", this::articleUrl);
        s.route("/mini-program/getWxminiSalerInfo", this::salerInfo);
    }

    /** The backend's operator sets (or, with "", removes) the article mini-program: for a test to call. */
    public static void setArticleProgram(Store store, String wechatId) {
        synchronized (store) {
            store.config().getAsJsonObject("miniProgram").addProperty("articleWechatid", wechatId);
        }
    }

    /** The address of an official-account article (URL-encoded, as the page decodes it). */
    JsonObject articleUrl(Request req, Store store) {
        JsonObject article = store.find("wxArticles", "id", req.required("id"));
        if (article == null) return Reply.error(40004, "文章不存在");
        JsonObject o = Reply.ok();
        o.addProperty("articleUrl", java.net.URLEncoder.encode(str(article, "url"), java.nio.charset.StandardCharsets.UTF_8));
        o.addProperty("title", str(article, "title"));
        return o;
    }

    /** The WeChat code of the course adviser of the user (the one named, else the first on duty). */
    JsonObject salerInfo(Request req, Store store) {
        JsonObject user = req.user(store);
        JsonObject saler = store.find("salers", "saler_uid", str(user, "salerUid"));
        if (saler == null && !store.all("salers").isEmpty()) saler = store.all("salers").get(0);
        if (saler == null) return Reply.error(40023, "暂无课程顾问");
        JsonObject o = Reply.ok();
        o.addProperty("emp_weixinimg", str(saler, "weixinimg"));
        o.addProperty("emp_nickname", str(saler, "saler_nickname"));
        o.addProperty("wxMiniBackgroundImg", str(store.config().getAsJsonObject("miniProgram"), "backgroundImg"));
        return o;
    }

    JsonObject wechatIds(Request req, Store store) {
        JsonObject ids = store.config().getAsJsonObject("miniProgram");
        JsonObject o = Reply.ok();
        o.addProperty("otherWechatid", str(ids, "otherWechatid"));
        o.addProperty("articleWechatid", str(ids, "articleWechatid"));
        return o;
    }
}
