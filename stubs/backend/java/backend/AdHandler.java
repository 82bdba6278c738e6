/*
 * Stand-in for the app's backend, area "ads": the launch/home ad lists and the ad event records.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static backend.Store.str;

public final class AdHandler implements BackendServer.Area {
    @Override
    public void register(BackendServer s) {
        s.route("/userInfo/getAdList", this::adList);
        s.route("/userInfo/addAdRecord", this::addRecord);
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
            list.add(ad.deepCopy());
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
