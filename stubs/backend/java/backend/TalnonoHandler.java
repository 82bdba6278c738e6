/*
 * Stand-in for the app's backend, area "talnono" (the other version's screens): password login with the
 * DES-sealed password those screens send, the session refresh, the user's course lists (open, expired, and by exam
 * with each course's state), an exam's courses, and what the main screen loads first (whether an exam is picked, the
 * account's details, the practice settings). Courses are the exams' subjects; a member row (uid, courseId,
 * endTime) opens a course until its end time.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import static backend.Store.str;

public final class TalnonoHandler implements BackendServer.Area {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    @Override
    public void register(BackendServer s) {
        s.route("/applogin", this::appLogin);
        s.route("/refreshsession", this::refreshSession);
        s.route("/mycourse_v3.1", this::openCourses);
        s.route("/mycourse_expired", this::expiredCourses);
        s.route("/mycourse_simple", this::coursesByExam);
        s.route("/getcoursebycategory_v3", this::examCourses);
        s.route("/checkproject", this::hasExam);
        s.route("/setproject", this::pickExam);
        s.route("/myaccount_v3", this::accountInfo);
        s.route("/myset", this::practiceSettings);
        s.route("/course/selectioncenter", this::examCatalogue);
        s.route("/course/getclasspagedata", this::classPage);
    }

    /**
     * user is the user name or phone number; pwd the password DES-sealed with the app's password key (hex). A closed
     * account answers 40003 (the screen tells the user it was closed), a wrong or empty password 40002.
     */
    JsonObject appLogin(Request req, Store store) {
        String name = req.param("user").trim();
        if (name.isEmpty() || req.param("pwd").isEmpty()) return Reply.error(40002, "请输入用户名和密码");
        JsonObject user = store.find("users", "username", name);
        if (user == null) user = store.find("users", "tel", name);
        if (user == null && (store.find("closedUsers", "username", name) != null || store.find("closedUsers", "tel", name) != null)) {
            return Reply.error(40003, "该账户已注销");
        }
        String password = open(req.param("pwd"), str(store.config(), "pwdKey"));
        boolean match = user != null && password != null && (user.has("pwdMd5")
                ? str(user, "pwdMd5").equalsIgnoreCase(UserInfoHandler.md5(password))
                : !str(user, "password").isEmpty() && str(user, "password").equals(password));
        if (!match) return Reply.error(40002, "用户名或密码错误");
        return UserInfoHandler.login(store, user);
    }

    JsonObject refreshSession(Request req, Store store) {
        req.user(store);
        return Reply.ok();
    }

    JsonObject openCourses(Request req, Store store) {
        return page(req, memberCourses(req.user(store), store, false));
    }

    JsonObject expiredCourses(Request req, Store store) {
        return page(req, memberCourses(req.user(store), store, true));
    }

    /** Every exam the user holds a course of, with all its courses and their state (正常, 过期 or 未购买). */
    JsonObject coursesByExam(Request req, Store store) {
        JsonObject user = req.user(store);
        JsonArray list = new JsonArray();
        for (JsonObject exam : store.all("exams")) {
            JsonArray courses = new JsonArray();
            boolean held = false;
            for (JsonObject c : subjects(exam)) {
                JsonObject m = member(store, str(user, "uid"), str(c, "id"));
                held |= m != null;
                JsonObject o = new JsonObject();
                o.addProperty("courseid", Integer.parseInt(str(c, "id")));
                o.addProperty("coursename", str(c, "title"));
                o.addProperty("state", m == null ? "未购买" : expired(m) ? "过期" : "正常");
                courses.add(o);
            }
            if (!held) continue;
            JsonObject o = new JsonObject();
            o.addProperty("categoryid", str(exam, "categoryId"));
            o.addProperty("category", str(exam, "examTitle"));
            o.add("courselist", courses);
            list.add(o);
        }
        return Reply.ok("list", list);
    }

    JsonObject examCourses(Request req, Store store) {
        JsonObject exam = store.find("exams", "categoryId", req.required("categoryid"));
        if (exam == null) return Reply.error(40004, "考试不存在");
        JsonArray list = new JsonArray();
        for (JsonObject c : subjects(exam)) {
            JsonObject o = new JsonObject();
            o.addProperty("id", Integer.parseInt(str(c, "id")));
            o.addProperty("title", str(c, "title"));
            o.addProperty("shorttitle", str(c, "shortTitle"));
            o.addProperty("categoryid", str(exam, "categoryId"));
            list.add(o);
        }
        return Reply.ok("courselist", list);
    }

    /** The exams by industry, as the exam pickers list them: {list: [{bigclass, categorylist: [{id, title}]}]}. */
    JsonObject examCatalogue(Request req, Store store) {
        JsonArray list = new JsonArray();
        for (JsonObject ind : store.all("industries")) {
            JsonArray exams = new JsonArray();
            for (JsonObject e : store.where("exams", x -> str(x, "industry").equals(str(ind, "id")))) {
                JsonObject o = new JsonObject();
                o.addProperty("id", str(e, "categoryId"));
                o.addProperty("title", str(e, "examTitle"));
                exams.add(o);
            }
            if (exams.size() == 0) continue;
            JsonObject o = new JsonObject();
            o.addProperty("bigclass", str(ind, "title"));
            o.add("categorylist", exams);
            list.add(o);
        }
        return Reply.ok("list", list);
    }

    /**
     * The class page of an exam's course: its pictures (the exam's banners: pagelist [{img}]), whether the exam has
     * public classes (havegkk 1/0) and, when the exam's courses have free lessons, the category to list them by
     * (freetryvideocategoryid, the exam's id; empty without).
     */
    JsonObject classPage(Request req, Store store) {
        String categoryId = req.required("categoryid");
        JsonObject exam = store.find("exams", "categoryId", categoryId);
        if (exam == null) return Reply.error(40004, "考试不存在");
        JsonArray pages = new JsonArray();
        for (JsonObject ad : store.where("ads", a -> str(a, "categoryid").equals(categoryId))) {
            JsonObject o = new JsonObject();
            o.addProperty("img", str(ad, "img"));
            pages.add(o);
        }
        List<String> courseIds = new ArrayList<>();
        for (JsonObject c : subjects(exam)) courseIds.add(str(c, "id"));
        boolean freeLessons = !store.where("videoLessons", v -> courseIds.contains(str(v, "courseId"))
                && "1".equals(str(v, "isfree"))).isEmpty();
        JsonObject o = Reply.ok("pagelist", pages);
        o.addProperty("havegkk", store.where("publicLives", l -> str(l, "categoryId").equals(categoryId)).isEmpty() ? "0" : "1");
        o.addProperty("freetryvideocategoryid", freeLessons ? categoryId : "");
        return o;
    }

    /** isexist 1 when the user has picked an exam (the main screen otherwise sends a first-time user to pick one). */
    JsonObject hasExam(Request req, Store store) {
        JsonObject user = req.user(store);
        JsonObject o = Reply.ok();
        o.addProperty("isexist", user.has("interest") ? 1 : 0);
        return o;
    }

    /** The exam the user picked in the other version's exam picker (project = the exam's title); its subjects follow. */
    JsonObject pickExam(Request req, Store store) {
        JsonObject user = req.user(store);
        JsonObject exam = store.find("exams", "examTitle", req.required("project"));
        if (exam == null) return Reply.error(40004, "考试不存在");
        JsonObject interest = new JsonObject();
        interest.addProperty("categoryId", str(exam, "categoryId"));
        JsonArray courses = new JsonArray();
        for (JsonObject c : subjects(exam)) courses.add(str(c, "id"));
        interest.add("courses", courses);
        synchronized (store) {
            user.add("interest", interest);
        }
        return Reply.ok();
    }

    /** The account's contact details as the main screen stores them. */
    JsonObject accountInfo(Request req, Store store) {
        JsonObject user = req.user(store);
        JsonObject o = Reply.ok();
        for (String f : new String[]{"linkman", "tel", "email", "qq", "weixin", "idcard", "address", "icon", "nickname"}) {
            o.addProperty(f, str(user, f));
        }
        return o;
    }

    /** Practice settings: questions per round (the number the question settings save, 10 unless set) and the mode. */
    JsonObject practiceSettings(Request req, Store store) {
        JsonObject user = req.user(store);
        JsonObject o = Reply.ok();
        o.addProperty("brushquestion_number", str(user, "questionnumber").isEmpty() ? 10 : Integer.parseInt(str(user, "questionnumber")));
        o.addProperty("brushquestion_mode", str(user, "brushquestionmode").isEmpty() ? 1 : Integer.parseInt(str(user, "brushquestionmode")));
        return o;
    }

    /**
     * A course's modules in its class configuration (/checkcourse_v9), as the other version's home and class tabs
     * read them: bigmodule lists live (直播), video (视频) and practice (刷题) with state 1 where the course has live
     * classes, video modules or question units, else 0; showmoduletohome lists the open ones.
     */
    static void addClassModules(JsonObject config, Store store, String courseId) {
        JsonArray big = new JsonArray();
        JsonArray shown = new JsonArray();
        String[][] modules = {{"直播", "lives"}, {"视频", "videoModules"}, {"刷题", "qbUnits"}};
        for (String[] m : modules) {
            boolean open = !store.where(m[1], x -> str(x, "courseId").equals(courseId)).isEmpty();
            JsonObject o = new JsonObject();
            o.addProperty("type", m[0]);
            o.addProperty("state", open ? "1" : "0");
            big.add(o);
            if (open) {
                JsonObject show = new JsonObject();
                show.addProperty("module", m[0]);
                show.addProperty("title", m[0]);
                shown.add(show);
            }
        }
        config.add("bigmodule", big);
        config.add("showmoduletohome", shown);
    }

    /** The user's member courses, open ones or expired ones, as the course list rows read them. */
    private static List<JsonObject> memberCourses(JsonObject user, Store store, boolean expired) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : store.where("members", x -> str(x, "uid").equals(str(user, "uid")))) {
            if (expired(m) != expired) continue;
            JsonObject exam = null;
            JsonObject course = null;
            for (JsonObject e : store.all("exams")) {
                for (JsonObject c : subjects(e)) {
                    if (str(c, "id").equals(str(m, "courseId"))) {
                        exam = e;
                        course = c;
                    }
                }
            }
            if (course == null) continue;
            JsonObject o = new JsonObject();
            o.addProperty("courseid", Integer.parseInt(str(course, "id")));
            o.addProperty("coursename", str(course, "title"));
            o.addProperty("categoryid", str(exam, "categoryId"));
            o.addProperty("coursetype", "0");
            o.addProperty("endtime", str(m, "endTime"));
            o.addProperty("curstate", expired ? "过期" : "正常");
            o.addProperty("remaindertime", String.valueOf(Math.max(0,
                    ChronoUnit.DAYS.between(LocalDateTime.now(), LocalDateTime.parse(str(m, "endTime"), TIME)))));
            o.addProperty("studytime", str(m, "buyDate"));
            o.addProperty("agreementid", str(m, "agreementId"));
            rows.add(o);
        }
        return rows;
    }

    /** {"val":[{"total":n,"data":[one page of rows]}]}, paged by pagesize and pagecurrent (from 1). */
    private static JsonObject page(Request req, List<JsonObject> rows) {
        int size = Math.max(1, req.intParam("pagesize", 100));
        int current = Math.max(1, req.intParam("pagecurrent", 1));
        JsonArray data = new JsonArray();
        for (int i = (current - 1) * size; i < Math.min(rows.size(), current * size); i++) {
            data.add(rows.get(i));
        }
        JsonObject pageObject = new JsonObject();
        pageObject.addProperty("total", rows.size());
        pageObject.add("data", data);
        JsonArray val = new JsonArray();
        val.add(pageObject);
        return Reply.ok("val", val);
    }

    private static List<JsonObject> subjects(JsonObject exam) {
        List<JsonObject> list = new ArrayList<>();
        if (exam.has("courses")) exam.getAsJsonArray("courses").forEach(c -> list.add(c.getAsJsonObject()));
        return list;
    }

    private static JsonObject member(Store store, String uid, String courseId) {
        List<JsonObject> rows = store.where("members", x -> str(x, "uid").equals(uid) && str(x, "courseId").equals(courseId));
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static boolean expired(JsonObject member) {
        return !str(member, "endTime").isEmpty() && LocalDateTime.parse(str(member, "endTime"), TIME).isBefore(LocalDateTime.now());
    }

    /** The password the app sealed with DES/CBC (key and IV the key's bytes), or null if it does not open. */
    private static String open(String hex, String key) {
        try {
            byte[] sealed = new byte[hex.length() / 2];
            for (int i = 0; i < sealed.length; i++) sealed[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            byte[] k = key.getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(k)),
                    new IvParameterSpec(k));
            return new String(cipher.doFinal(sealed), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
