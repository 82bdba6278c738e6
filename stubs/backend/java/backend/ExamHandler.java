/*
 * Stand-in for the app's backend, area "exam": the exam catalogue by industry, an exam's subjects and bottom-bar
 * tabs (appTabbarList), the user's chosen exam and subjects, and whether an exam has a class.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.Store.str;

public final class ExamHandler implements BackendServer.Area {
    private BackendServer server;

    @Override
    public void register(BackendServer s) {
        server = s;
        s.routeFiles("/images/tabbar/", this::tabbarIcon);
        s.route("/exam/findExamByCategory", this::examsByIndustry);
        s.route("/exam/findCourceByExamId", this::examCourses);
        s.route("/exam/addUserInterestCourse", this::addInterest);
        s.route("/exam/findUserInterestCourse", this::userInterest);
        s.route("/exam/findClassTabbar", this::classTabbar);
    }

    JsonObject examsByIndustry(Request req, Store store) {
        JsonArray industries = new JsonArray();
        for (JsonObject ind : store.all("industries")) {
            JsonArray exams = new JsonArray();
            for (JsonObject e : store.where("exams", x -> str(x, "industry").equals(str(ind, "id")))) {
                JsonObject item = new JsonObject();
                item.addProperty("id", str(e, "categoryId"));
                item.addProperty("title", str(e, "examTitle"));
                item.addProperty("shorttitle", str(e, "shortTitle"));
                item.addProperty("iconurl", str(e, "icon"));
                item.addProperty("industryId", str(ind, "id"));
                item.addProperty("categoryStudyType", e.has("categoryStudyType") ? e.get("categoryStudyType").getAsInt() : 0);
                item.addProperty("isShowUnit", e.has("isShowUnit") ? e.get("isShowUnit").getAsInt() : 0);
                exams.add(item);
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", str(ind, "id"));
            o.addProperty("title", str(ind, "title"));
            o.add("examList", exams);
            industries.add(o);
        }
        return Reply.ok("industryList", industries);
    }

    JsonObject examCourses(Request req, Store store) {
        JsonObject exam = store.find("exams", "categoryId", req.required("examId"));
        if (exam == null) return Reply.error(40004, "考试不存在");
        return Reply.ok(examView(exam, null));
    }

    /** Saves the exam and subjects the user picked; every subject must belong to the exam. */
    JsonObject addInterest(Request req, Store store) {
        JsonObject user = req.user(store);
        JsonObject exam = store.find("exams", "categoryId", req.required("categoryId"));
        if (exam == null) return Reply.error(40004, "考试不存在");
        JsonArray ids = new JsonArray();
        for (String id : req.required("courseIdList").split(",")) {
            if (id.trim().isEmpty()) continue;
            if (course(exam, id.trim()) == null) return Reply.error(40004, "科目不属于该考试: " + id);
            ids.add(id.trim());
        }
        if (ids.size() == 0) return Reply.error(40003, "请选择科目");
        JsonObject interest = new JsonObject();
        interest.addProperty("categoryId", str(exam, "categoryId"));
        interest.add("courses", ids);
        synchronized (store) {
            user.add("interest", interest);
        }
        return Reply.ok();
    }

    /**
     * The user's exam and subjects (interestExam), the user's subjects with membership (courseList) and the exam's
     * bottom-bar tabs; a user who has picked nothing gets empty lists.
     */
    JsonObject userInterest(Request req, Store store) {
        JsonObject user = req.user(store);
        JsonObject interest = user.getAsJsonObject("interest");
        JsonObject exam = interest == null ? null : store.find("exams", "categoryId", str(interest, "categoryId"));
        JsonObject o = Reply.ok();
        JsonArray mine = new JsonArray();
        if (exam == null) {
            JsonObject none = new JsonObject();
            none.add("courseList", new JsonArray());
            o.add("interestExam", none);
            o.add("courseList", mine);
            o.add("appTabbarList", new JsonArray());
            return o;
        }
        List<String> picked = new ArrayList<>();
        for (JsonElement id : interest.getAsJsonArray("courses")) picked.add(id.getAsString());
        JsonObject view = examView(exam, picked);
        for (JsonElement c : view.getAsJsonArray("courseList")) {
            JsonObject item = c.getAsJsonObject().deepCopy();
            String uid = str(user, "uid");
            item.addProperty("isMember", store.where("members", m -> str(m, "uid").equals(uid)
                    && str(m, "courseId").equals(str(item, "id"))).isEmpty() ? "0" : "1");
            mine.add(item);
        }
        o.add("interestExam", view);
        o.add("courseList", mine);
        o.add("appTabbarList", view.get("appTabbarList"));
        o.add("isShowUnit", view.get("isShowUnit"));
        o.add("templateId", view.get("templateId"));
        return o;
    }

    /** isShow "1" when the exam has a class; with a type and a user, redDot "1" when that user has unread items of the type. */
    JsonObject classTabbar(Request req, Store store) {
        JsonObject exam = store.find("exams", "categoryId", req.required("categoryId"));
        JsonObject o = Reply.ok();
        o.addProperty("isShow", exam != null && exam.has("hasClass") && exam.get("hasClass").getAsBoolean() ? "1" : "0");
        if (!req.param("type").isEmpty()) {
            JsonObject user = req.user(store);
            boolean unread = !store.where("unread", u -> str(u, "uid").equals(str(user, "uid"))
                    && str(u, "type").equals(req.param("type"))).isEmpty();
            o.addProperty("redDot", unread ? "1" : "0");
        }
        return o;
    }

    /** The exam as HomeSelectCourse reads it; picked limits the subjects (null: all). */
    JsonObject examView(JsonObject exam, List<String> picked) {
        JsonObject o = new JsonObject();
        o.addProperty("categoryId", exam.get("categoryId").getAsInt());
        o.addProperty("examTitle", str(exam, "examTitle"));
        o.addProperty("shortTitle", str(exam, "shortTitle"));
        o.addProperty("examShortTitle", str(exam, "shortTitle"));
        o.addProperty("categoryStudyType", exam.has("categoryStudyType") ? exam.get("categoryStudyType").getAsInt() : 0);
        o.addProperty("isShowUnit", exam.has("isShowUnit") ? exam.get("isShowUnit").getAsInt() : 0);
        o.addProperty("templateId", exam.has("templateId") ? exam.get("templateId").getAsInt() : 0);
        JsonArray courses = new JsonArray();
        for (JsonElement c : exam.getAsJsonArray("courses")) {
            if (picked == null || picked.contains(str(c.getAsJsonObject(), "id"))) courses.add(c.deepCopy());
        }
        o.add("courseList", courses);
        JsonArray tabs = exam.has("tabbar") ? exam.get("tabbar").deepCopy().getAsJsonArray() : new JsonArray();
        for (JsonElement t : tabs) {
            for (String key : new String[] {"icon", "selectionIcon"}) {
                // a tab's icon named by a path is the image this server serves there
                if (str(t.getAsJsonObject(), key).startsWith("/")) {
                    t.getAsJsonObject().addProperty(key, server.baseUrl() + str(t.getAsJsonObject(), key));
                }
            }
        }
        o.add("appTabbarList", tabs);
        return o;
    }

    /**
     * GET /images/tabbar/<name>.png: the icon an exam's tab names, a plain PNG in the colours of the app's own bar
     * icons (grey, their border's, as a plain fill of their lighter grey hardly shows on the bar; the chosen one blue:
     * the selectionIcon, whose name ends in _on).
     */
    void tabbarIcon(com.sun.net.httpserver.HttpExchange ex) throws java.io.IOException {
        String path = ex.getRequestURI().getPath();
        boolean named = false;
        for (JsonObject e : server.store.all("exams")) {
            for (JsonElement t : e.has("tabbar") ? e.getAsJsonArray("tabbar") : new JsonArray()) {
                named |= path.equals(str(t.getAsJsonObject(), "icon")) || path.equals(str(t.getAsJsonObject(), "selectionIcon"));
            }
        }
        if (!named) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ShopHandler.plainPng(ex, 48, 48, path.endsWith("_on.png") ? "64B5F6" : "BDBDBD");
    }

    static JsonObject course(JsonObject exam, String id) {
        for (JsonElement c : exam.getAsJsonArray("courses")) {
            if (id.equals(str(c.getAsJsonObject(), "id"))) return c.getAsJsonObject();
        }
        return null;
    }
}
