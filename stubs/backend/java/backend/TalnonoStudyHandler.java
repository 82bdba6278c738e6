/*
 * Stand-in for the app's backend, area "talnono study" (the other version's question-bank and video screens): the
 * practice home's totals, each practice kind's state in a course's class configuration, a course's video modules and
 * an exam's free trial lessons (their addresses on a video host like VideoHandler's). Papers, units and
 * answers are QuestionBankHandler's (the same tables); lessons and play records are VideoHandler's.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import static backend.Store.str;

public final class TalnonoStudyHandler implements BackendServer.Area {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * The other version's practice kinds (its learnType codes) and the unit list type of qbUnits each is made of:
     * 31 smart practice and 17 knowledge points from the chapters, 5 mock tests, 11 past papers, 6/293 pre-exam
     * predictions, 46 monthly exams.
     */
    static final String[][] LEARN_TYPES = {{"31", "1"}, {"17", "1"}, {"5", "3"}, {"11", "4"}, {"6", "6"},
            {"293", "2"}, {"46", "8"}};

    private MediaHost media;

    @Override
    public void register(BackendServer s) {
        try {
            media = new MediaHost(s.store);
        } catch (java.io.IOException e) {
            throw new IllegalStateException("media host did not start", e);
        }
        s.route("/getsonnodelist", this::knowledgeNodes);
        s.route("/getknowpointlist", this::knowledgePoints);
        s.route("/markknowpoint_v2", this::markKnowledgePoint);
        s.route("/course/getfreetryvideolist", this::trialLessons);
        s.route("/course/getfreetryvideodetail", this::trialLesson);
        s.route("/shuati/getShuatiDataTotal", this::practiceTotals);
        s.route("/course/getvideomodulelistbycid", this::videoModules);
    }

    /** A course's video modules with their lesson counts (videomodulelist); live terms have their own list. */
    JsonObject videoModules(Request req, Store store) {
        req.user(store);
        String courseId = req.required("courseid");
        JsonArray list = new JsonArray();
        for (JsonObject m : store.where("videoModules", x -> str(x, "courseId").equals(courseId))) {
            JsonObject o = new JsonObject();
            o.addProperty("module", str(m, "module"));
            o.addProperty("title", str(m, "title"));
            o.addProperty("termid", "");
            o.addProperty("cover", str(m, "cover"));
            o.addProperty("videocount", String.valueOf(store.where("videoLessons",
                    l -> str(l, "courseId").equals(courseId) && str(l, "module").equals(str(m, "module"))).size()));
            list.add(o);
        }
        JsonObject o = Reply.ok("videomodulelist", list);
        o.add("liveTermList", new JsonArray());
        return o;
    }

    /**
     * The free trial lessons of an exam (categoryid), by course: type 1 the recorded ones (free lessons of its
     * courses); type 2 the live ones (none are kept as trials here).
     */
    JsonObject trialLessons(Request req, Store store) {
        JsonObject exam = store.find("exams", "categoryId", req.required("categoryid"));
        if (exam == null) return Reply.error(40004, "考试不存在");
        JsonArray courses = new JsonArray();
        if ("1".equals(req.param("type", "1")) && exam.has("courses")) {
            for (var e : exam.getAsJsonArray("courses")) {
                String courseId = str(e.getAsJsonObject(), "id");
                JsonArray lessons = new JsonArray();
                for (JsonObject l : store.where("videoLessons", x -> str(x, "courseId").equals(courseId) && "1".equals(str(x, "isfree")))) {
                    JsonObject v = new JsonObject();
                    v.addProperty("id", str(l, "vid"));
                    v.addProperty("title", str(l, "title"));
                    v.addProperty("cover", str(l, "cover"));
                    lessons.add(v);
                }
                if (lessons.size() == 0) continue;
                JsonObject c = new JsonObject();
                c.addProperty("courseid", courseId);
                c.addProperty("coursename", str(e.getAsJsonObject(), "title"));
                c.add("list", lessons);
                courses.add(c);
            }
        }
        return Reply.ok("courselist", courses);
    }

    /**
     * A trial lesson's player (videosource 1: the lesson's address on the video host; 2: a lesson recorded on the
     * Gensee site, genseeVod, plays on the ZhanShi player: the recording's number, id and password, and the site's
     * guest viewer id); only a free lesson is a trial.
     */
    JsonObject trialLesson(Request req, Store store) {
        String vid = req.required("id");
        JsonObject l = store.find("videoLessons", "vid", vid);
        if (l == null || !"1".equals(str(l, "isfree"))) return Reply.error(40004, "试听课不存在");
        JsonObject o = Reply.ok();
        JsonObject gs = store.find("genseeVods", "id", str(l, "genseeVod"));
        if (gs != null) {
            JsonObject p = new JsonObject();
            p.addProperty("number", str(gs, "number"));
            p.addProperty("sdkid", str(gs, "id"));
            p.addProperty("token", str(gs, "password"));
            o.addProperty("videosource", 2);
            o.addProperty("uid", str(gs, "guestUid"));
            o.addProperty("parameter", p.toString());
        } else {
            o.addProperty("videosource", 1);
            o.addProperty("videocode", media.url(vid));
        }
        o.addProperty("title", str(l, "title"));
        return o;
    }

    /**
     * The knowledge-point practice's nodes (the course's chapters that have knowledge points): each with its points
     * and how many of them the user has mastered (answered, every answer right).
     */
    JsonObject knowledgeNodes(Request req, Store store) {
        JsonObject user = req.user(store);
        JsonArray list = new JsonArray();
        for (JsonObject u : QuestionBankHandler.units(store, req.required("courseid"), "1")) {
            if (!u.has("knowPoints")) continue;
            int mastered = 0;
            for (var kp : u.getAsJsonArray("knowPoints")) {
                String id = str(kp.getAsJsonObject(), "id");
                List<JsonObject> qs = QuestionBankHandler.questionsOfUnit(store, str(u, "unitid"), id);
                int[] mine = QuestionBankHandler.answered(store, str(user, "uid"), qs);
                if (!qs.isEmpty() && mine[0] == qs.size() && mine[1] == mine[0]) mastered++;
            }
            JsonObject o = new JsonObject();
            o.addProperty("nodeId", str(u, "unitid"));
            o.addProperty("nodeName", str(u, "title"));
            o.addProperty("unitid", str(u, "unitid"));
            o.addProperty("kpcount", String.valueOf(u.getAsJsonArray("knowPoints").size()));
            o.addProperty("masterkpcount", String.valueOf(mastered));
            // each knowledge point is a node of its own under its chapter (the seed holds no sections between them)
            JsonArray children = new JsonArray();
            for (var kp : u.getAsJsonArray("knowPoints")) {
                JsonObject p = point(store, str(user, "uid"), u, kp.getAsJsonObject());
                JsonObject c = new JsonObject();
                c.addProperty("nodeId", str(p, "kpid"));
                c.addProperty("nodeName", str(p, "desc"));
                c.addProperty("unitid", str(u, "unitid"));
                c.addProperty("kpcount", "1");
                c.addProperty("masterkpcount", str(p, "master"));
                c.addProperty("chlidcount", "0");
                c.add("childlist", new JsonArray());
                children.add(c);
            }
            o.addProperty("chlidcount", String.valueOf(children.size()));
            o.add("childlist", children);
            list.add(o);
        }
        return Reply.ok("list", list);
    }

    /** The knowledge points of a node (a chapter, or one point): text, how often answered, mastered, the user's mark. */
    JsonObject knowledgePoints(Request req, Store store) {
        JsonObject user = req.user(store);
        String node = req.required("nodeid");
        JsonArray list = new JsonArray();
        for (JsonObject u : QuestionBankHandler.units(store, req.required("courseid"), "1")) {
            if (!u.has("knowPoints")) continue;
            for (var kp : u.getAsJsonArray("knowPoints")) {
                if (node.equals(str(u, "unitid")) || node.equals(str(kp.getAsJsonObject(), "id"))) {
                    list.add(point(store, str(user, "uid"), u, kp.getAsJsonObject()));
                }
            }
        }
        if (list.isEmpty()) return Reply.error(40004, "考点不存在");
        return Reply.ok("list", list);
    }

    static JsonObject point(Store store, String uid, JsonObject unit, JsonObject kp) {
        String id = str(kp, "id");
        List<JsonObject> qs = QuestionBankHandler.questionsOfUnit(store, str(unit, "unitid"), id);
        int[] mine = QuestionBankHandler.answered(store, uid, qs);
        List<JsonObject> mark = store.where("qbKpMarks", m -> str(m, "uid").equals(uid) && str(m, "kpid").equals(id));
        JsonObject p = new JsonObject();
        p.addProperty("kpid", id);
        p.addProperty("desc", str(kp, "title"));
        p.addProperty("intro", str(kp, "intro"));
        p.addProperty("content", str(kp, "content"));
        p.addProperty("learningtimes", String.valueOf(mine[0]));
        p.addProperty("master", !qs.isEmpty() && mine[0] == qs.size() && mine[1] == mine[0] ? "1" : "0");
        p.addProperty("sign", mark.isEmpty() ? "0" : str(mark.get(0), "typevalue"));
        return p;
    }

    /** The user's mark of a knowledge point (typevalue 1 key, 2 hard, 3 not understood; 0 takes it off). */
    JsonObject markKnowledgePoint(Request req, Store store) {
        JsonObject user = req.user(store);
        String uid = str(user, "uid"), kpid = req.required("kpid"), value = req.required("typevalue");
        if (!value.matches("[0-3]")) return Reply.error(40003, "标记类型不正确");
        boolean known = false;
        for (JsonObject u : QuestionBankHandler.units(store, req.required("courseid"), "1")) {
            if (u.has("knowPoints") && u.getAsJsonArray("knowPoints").toString().contains("\"" + kpid + "\"")) known = true;
        }
        if (!known) return Reply.error(40004, "考点不存在");
        store.remove("qbKpMarks", m -> str(m, "uid").equals(uid) && str(m, "kpid").equals(kpid));
        if (!"0".equals(value)) {
            JsonObject m = new JsonObject();
            m.addProperty("uid", uid);
            m.addProperty("kpid", kpid);
            m.addProperty("typevalue", value);
            m.addProperty("time", LocalDateTime.now().format(TIME));
            store.add("qbKpMarks", m);
        }
        return Reply.ok();
    }

    /** The unit list type of qbUnits a learnType code lists; a code that is no such kind lists itself. */
    static String unitType(String learnType) {
        for (String[] t : LEARN_TYPES) {
            if (t[0].equals(learnType)) return t[1];
        }
        return learnType;
    }

    /** How many of the course's questions the user has answered, and the share answered right ("85%"). */
    JsonObject practiceTotals(Request req, Store store) {
        JsonObject user = req.user(store);
        List<JsonObject> qs = QuestionBankHandler.questionsOfCourse(store, req.required("courseid"));
        int[] mine = QuestionBankHandler.answered(store, str(user, "uid"), qs);
        JsonObject o = Reply.ok();
        o.addProperty("shuaticount", mine[0]);
        o.addProperty("accuracy", QuestionBankHandler.percent(mine[1], mine[0]));
        o.addProperty("totalquestionnumber", qs.size()); // the practice records screen shows the course's questions too
        return o;
    }

    /**
     * Each practice kind's state as the practice home reads it ("m" + learnType): 1 open, -1 the course has expired,
     * 2 not bought; a kind the course has no units of is 0 (not listed). Wrong questions (7), favourites (12),
     * notes (13) and the course's video modules follow the course.
     */
    static void addPracticeModes(JsonObject config, Store store, JsonObject user, String courseId) {
        String state = "2";
        for (JsonObject m : store.where("members", x -> str(x, "uid").equals(str(user, "uid")) && str(x, "courseId").equals(courseId))) {
            boolean expired = !str(m, "endTime").isEmpty() && LocalDateTime.parse(str(m, "endTime"), TIME).isBefore(LocalDateTime.now());
            state = expired ? "-1" : "1";
        }
        if ("2".equals(state) && VideoHandler.bought(store, user, courseId)) state = "1";
        for (String[] t : LEARN_TYPES) {
            boolean has = !QuestionBankHandler.units(store, courseId, t[1]).isEmpty();
            if ("17".equals(t[0])) {
                has = false;
                for (JsonObject u : QuestionBankHandler.units(store, courseId, "1")) has |= u.has("knowPoints");
            }
            config.addProperty("m" + t[0], has ? state : "0");
        }
        for (String t : new String[]{"7", "12", "13"}) config.addProperty("m" + t, state);
        for (JsonObject m : store.where("videoModules", x -> str(x, "courseId").equals(courseId))) {
            config.addProperty("m" + str(m, "module"), state);
        }
    }
}
