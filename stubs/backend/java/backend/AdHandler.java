/*
 * Stand-in for the app's backend, area "ads": the launch/home ad lists and the ad event records, and the web pages
 * an ad may link to on this site (GET /h5/..., "h5Pages": path, title, body; 404 for a path without one).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import static backend.Store.str;

public final class AdHandler implements BackendServer.Area {
    private BackendServer server;

    @Override
    public void register(BackendServer s) {
        server = s;
        s.route("/userInfo/getAdList", this::adList);
        s.route("/userInfo/addAdRecord", this::addRecord);
        s.routeFiles("/h5/", ex -> page(ex, s.store));
        s.routeFiles("/images/ad/", this::image);
    }

    /** GET /images/ad/<id>.png: the ad's picture, a plain PNG in the ad's colour. */
    private void image(HttpExchange ex) throws IOException {
        JsonObject ad = server.store.find("ads", "imgUrl", ex.getRequestURI().getPath());
        if (ad == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ShopHandler.plainPng(ex, 360, 640, str(ad, "color"));
    }

    /** An ad's web page on this site, as HTML. */
    private static void page(HttpExchange ex, Store store) throws IOException {
        JsonObject p = store.find("h5Pages", "path", ex.getRequestURI().getPath());
        byte[] html = p == null ? new byte[0] : ("<html><head><meta charset=\"utf-8\"><title>" + str(p, "title")
                + "</title></head><body>" + str(p, "body") + "</body></html>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(p == null ? 404 : 200, p == null ? -1 : html.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(html);
        }
    }

    /** The ads of a placement (type, e.g. openBanner) for the exam (categoryid) and page, newest position first. */
    JsonObject adList(Request req, Store store) {
        String type = req.required("type");
        String category = req.param("categoryid");
        String pageType = req.param("pageType");
        JsonArray list = new JsonArray();
        for (JsonObject ad : store.where("ads", a -> type.equals(str(a, "type"))
                && (str(a, "categoryid").isEmpty() || str(a, "categoryid").equals(category))
                && (str(a, "pageType").isEmpty() || str(a, "pageType").equals(pageType)))) {
            JsonObject copy = ad.deepCopy();
            if (str(ad, "imgUrl").startsWith("/")) copy.addProperty("imgUrl", server.baseUrl() + str(ad, "imgUrl"));
            list.add(copy);
        }
        JsonObject o = Reply.ok("list", list);
        o.addProperty("adType", type);
        o.addProperty("isShowTryLogin", store.config().has("isShowTryLogin")
                ? str(store.config(), "isShowTryLogin") : "1");
        return o;
    }

    /** event: 1 shown, 2 clicked, 3 skipped. */
    JsonObject addRecord(Request req, Store store) {
        String id = req.required("id");
        if (store.find("ads", "id", id) == null) return Reply.error(40004, "广告不存在");
        JsonObject rec = new JsonObject();
        rec.addProperty("id", id);
        rec.addProperty("uid", req.param("uid"));
        rec.addProperty("event", req.param("event"));
        rec.addProperty("pageType", req.param("pageType"));
        store.add("adRecords", rec);
        return Reply.ok();
    }
}
