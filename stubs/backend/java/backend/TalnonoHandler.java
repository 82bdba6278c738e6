/*
 * Stand-in for the app's backend, area "talnono" (the other version's screens): password login with the
 * DES-sealed password those screens send, the session refresh, the user's course lists (open, expired, and by exam
 * with each course's state), the restudy applications of expired courses (the shop's), an exam's courses, and what
 * the main screen loads first (whether an exam is picked, the account's details, the practice settings). Courses are
 * the exams' subjects; a member row (uid, courseId, endTime) opens a course until its end time, as does a paid shop
 * order of one of its commodities (its valid days).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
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
        AccountHandler account = new AccountHandler();
        s.route("/applogin", this::appLogin);
        s.route("/refreshsession", this::refreshSession);
        s.route("/mycourse_v3.1", this::openCourses);
        s.route("/mycourse_expired", this::expiredCourses);
        // the expired courses' restudy: the shop's applications, their form's exam sessions and submission
        s.route("/restudylist", this::restudyList);
        s.route("/getkqlist", account::examSessions);
        s.route("/pc/myStudyCenter/relearn", new ShopHandler()::restudy);
        s.route("/mycourse_simple", this::coursesByExam);
        s.route("/getcoursebycategory_v3", this::examCourses);
        s.route("/checkproject", this::hasExam);
        s.route("/setproject", this::pickExam);
        s.route("/myaccount_v3", this::accountInfo);
        s.route("/myset", this::practiceSettings);
        s.route("/course/selectioncenter", this::examCatalogue);
        s.route("/course/getclasspagedata", this::classPage);
        s.route("/mcinfo", this::centreInfo);
        s.route("/mybalance", this::learnCoins);
        s.route("/mymembertype", this::memberType);
        s.route("/editaccount", this::editAccount);
        s.route("/editpwd", this::changePassword);
        s.route("/feedback", this::feedback);
        s.route("/myadvisor", this::adviser);
        // one path, two readers: the T live list reads LiveHandler's vip_list, the class tab recent_list
        s.route("/live/getlivelistByCategoryid_v3", (req, store) -> {
            // my lives (pc.MyLiveAct) name no exam: the lives of the user's courses in every exam
            if (req.param("categoryid").isEmpty()) return TalnonoCentreHandler.myLives(req, store, this::examLiveLists);
            return examLiveLists(req, store);
        });
        s.route("/shuati/getMyCourseStudyData", this::courseStudyData);
        s.route("/user/getUser3Data", this::todayFlags);
        s.route("/usersignin", this::signIn);
        s.route("/learning/usersignininfo_v3", this::signInfo);
        s.route("/studyhistory_v3", this::paperHistory);
        s.route("/checksupplement_v2", this::supplement);
        s.route("/appad/bkwappindexadlist", this::homeBanners);
        s.route("/noreadnumber", (req, store) -> {
            JsonObject o = Reply.ok();
            o.addProperty("noreadnumber", account.unreadNotices(req, store).get("unRead").getAsInt());
            return o;
        });
        // the other version's paths of the account closing and WeChat binding the account area answers
        s.route("/user/logoffGetRandom", account::logoffRandom);
        s.route("/user/logoffSendsms", account::sendLogoffSms);
        s.route("/user/logoffChecksms", account::checkLogoffSms);
        s.route("/bindinguser_step1", account::bindStep1);
        s.route("/bindinguser_step2", account::bindStep2);
        s.route("/bindinguser_step3", account::bindStep3);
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

    /** search_state 正常 the open courses, 过期 the expired ones (冻结: none is kept frozen here). */
    JsonObject openCourses(Request req, Store store) {
        if ("冻结".equals(req.param("search_state"))) return page(req, new ArrayList<>());
        return page(req, memberCourses(req.user(store), store, "过期".equals(req.param("search_state"))));
    }

    JsonObject expiredCourses(Request req, Store store) {
        return page(req, memberCourses(req.user(store), store, true));
    }

    /** The user's restudy applications (the shop's, curstate 0 under review) as the expired courses' tab reads them. */
    JsonObject restudyList(Request req, Store store) {
        String uid = str(req.user(store), "uid");
        String[] states = {"审核中", "已通过", "拒绝"};
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : store.where("restudyApplications", a -> uid.equals(str(a, "uid")))) {
            JsonObject o = new JsonObject();
            o.addProperty("courseid", str(a, "courseid"));
            o.addProperty("curstate", states[Integer.parseInt(str(a, "curstate"))]);
            o.addProperty("addtime", str(a, "addtime"));
            o.addProperty("remark", str(a, "remark"));
            o.addProperty("advise", str(a, "Advise"));
            rows.add(o);
        }
        return page(req, rows);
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

    // ---- personal centre and account (jobs 51, 52) ----

    /** The personal centre's counts: balance, the picked exam, open courses, notices, orders and referral orders. */
    JsonObject centreInfo(Request req, Store store) {
        JsonObject user = req.user(store);
        String uid = str(user, "uid");
        JsonObject o = Reply.ok();
        o.addProperty("balance", str(user, "balance").isEmpty() ? 0 : Double.parseDouble(str(user, "balance")));
        JsonObject exam = user.has("interest")
                ? store.find("exams", "categoryId", str(user.getAsJsonObject("interest"), "categoryId")) : null;
        o.addProperty("examination", exam == null ? "" : str(exam, "examTitle"));
        o.addProperty("coursecount", String.valueOf(memberCourses(user, store, false).size()));
        o.addProperty("noticecount", String.valueOf(store.where("notices", n -> str(n, "uid").isEmpty() || uid.equals(str(n, "uid"))).size()));
        o.addProperty("ordercount", String.valueOf(store.where("orders", x -> uid.equals(str(x, "uid"))).size()));
        o.addProperty("rebatecount", String.valueOf(store.where("referrals", x -> uid.equals(str(x, "referrerUid"))).size()));
        return o;
    }

    /** The balance and the learn coins (bkgold) of the account. */
    JsonObject learnCoins(Request req, Store store) {
        JsonObject user = req.user(store);
        JsonObject o = Reply.ok();
        o.addProperty("balance", ShopHandler.money(str(user, "balance")).doubleValue());
        o.addProperty("bkgold", str(user, "bkgold").isEmpty() ? "0" : str(user, "bkgold"));
        return o;
    }

    /** The kind of member the account is: a student while it holds an open course, else a registered user. */
    JsonObject memberType(Request req, Store store) {
        JsonObject user = req.user(store);
        JsonObject o = Reply.ok();
        o.addProperty("title", memberCourses(user, store, false).isEmpty() ? "注册用户" : "正式学员");
        // no member discount is held here: every account buys at the ordinary price
        o.addProperty("membertype", "ordinary");
        o.addProperty("discount", 1);
        return o;
    }

    /** The account's contact details as the account screen sends them all after one was edited. */
    JsonObject editAccount(Request req, Store store) {
        JsonObject user = req.user(store);
        String tel = req.param("tel").trim();
        if (!tel.isEmpty() && !tel.matches("1\\d{10}")) return Reply.error(40003, "手机号格式不正确");
        String idcard = req.param("idcard").trim();
        if (!idcard.isEmpty() && !idcard.matches("\\d{17}[\\dXx]|\\d{15}")) return Reply.error(40003, "身份证号格式不正确");
        synchronized (store) {
            for (String f : new String[]{"linkman", "tel", "qq", "email", "idcard", "address"}) {
                if (req.params.containsKey(f)) user.addProperty(f, req.param(f).trim());
            }
        }
        return Reply.ok();
    }

    /** A new password: the old one (DES-sealed as the login sends it) must be the account's. */
    JsonObject changePassword(Request req, Store store) {
        JsonObject user = req.user(store);
        String key = str(store.config(), "pwdKey");
        String old = open(req.param("oldpwd"), key);
        String fresh = open(req.param("newpwd"), key);
        boolean match = old != null && (user.has("pwdMd5") ? str(user, "pwdMd5").equalsIgnoreCase(UserInfoHandler.md5(old))
                : !str(user, "password").isEmpty() && str(user, "password").equals(old));
        if (!match) return Reply.error(40002, "原密码错误");
        if (fresh == null || fresh.length() < 6) return Reply.error(40003, "新密码不能少于6位");
        synchronized (store) {
            user.remove("password");
            user.addProperty("pwdMd5", UserInfoHandler.md5(fresh));
        }
        return Reply.ok();
    }

    /** Feedback: the text is required; a contact number, if given, is kept with it. */
    JsonObject feedback(Request req, Store store) {
        String content = req.param("content").trim();
        if (content.isEmpty()) return Reply.error(40003, "请输入反馈内容");
        JsonObject f = new JsonObject();
        f.addProperty("uid", req.param("uid"));
        f.addProperty("content", content);
        f.addProperty("tel", req.param("tel").trim());
        f.addProperty("time", LocalDateTime.now().format(TIME));
        store.add("feedbacks", f);
        return Reply.ok();
    }

    // ---- the class tab (job 18) and study records (jobs 49, 50) ----

    /** The class teachers (banzhuren) of the user's advisers: their WeChat id and QR code. */
    JsonObject adviser(Request req, Store store) {
        req.user(store);
        JsonArray list = new JsonArray();
        for (JsonObject a : store.all("advisers")) {
            if (str(a, "weixin").isEmpty()) continue;
            JsonObject o = new JsonObject();
            o.addProperty("name", str(a, "teachername"));
            o.addProperty("weixin", str(a, "weixin"));
            o.addProperty("weixinimg", str(a, "weixinimg").isEmpty() ? str(a, "qrcode") : str(a, "weixinimg"));
            list.add(o);
        }
        return Reply.ok("banzhuren", list);
    }

    /** The exam's live classes that have not ended, soonest first (recent_list), as the class tab lists them. */
    JsonObject examLiveLists(Request req, Store store) {
        JsonObject o = LiveHandler.examLivePreviews(req, store);
        if (o.get("errcode").getAsInt() == 0) o.add("recent_list", examLives(req, store).get("recent_list"));
        return o;
    }

    JsonObject examLives(Request req, Store store) {
        String categoryId = req.required("categoryid");
        List<JsonObject> lives = new ArrayList<>(store.where("lives", l -> str(l, "categoryId").equals(categoryId)));
        lives.removeIf(l -> LiveHandler.end(l).isBefore(LocalDateTime.now()));
        lives.sort((a, b) -> LiveHandler.start(a).compareTo(LiveHandler.start(b)));
        JsonArray list = new JsonArray();
        for (JsonObject l : lives) {
            JsonObject o = new JsonObject();
            for (String f : new String[]{"title", "teacher", "teachericon", "channelNumber", "roomid", "courseName", "termId"}) {
                o.addProperty(f, str(l, f));
            }
            o.addProperty("courseId", Integer.parseInt(str(l, "courseId")));
            o.addProperty("type", str(l, "type").isEmpty() ? 1 : Integer.parseInt(str(l, "type")));
            o.addProperty("isfree_live", "1".equals(str(l, "isfree_live")) ? 1 : 0);
            o.addProperty("isfree_replay", "1".equals(str(l, "isfree_replay")) ? 1 : 0);
            o.addProperty("liveday", LiveHandler.start(l).toLocalDate().toString());
            o.addProperty("startTime", LiveHandler.start(l).format(TIME));
            o.addProperty("endTime", LiveHandler.end(l).format(TIME));
            list.add(o);
        }
        return Reply.ok("recent_list", list);
    }

    /** A course's study data: questions answered, and seconds of lessons watched (recorded) and of live classes. */
    JsonObject courseStudyData(Request req, Store store) {
        JsonObject user = req.user(store);
        String courseId = req.required("courseid");
        JsonObject o = Reply.ok();
        o.addProperty("shuaticount", QuestionBankHandler.answered(store, str(user, "uid"),
                QuestionBankHandler.questionsOfCourse(store, courseId))[0]);
        o.addProperty("watchvod_timelength", watched(store, str(user, "uid"), courseId, null));
        o.addProperty("watchlive_timelength", 0);
        return o;
    }

    /** Today's red points of the class tab: signed in today, daily practice handed in today, live classes today. */
    JsonObject todayFlags(Request req, Store store) {
        JsonObject user = req.user(store);
        String uid = str(user, "uid");
        String today = LocalDate.now().toString();
        JsonObject o = Reply.ok();
        o.addProperty("isSignIn", store.where("signIns", x -> uid.equals(str(x, "uid")) && today.equals(str(x, "day"))).isEmpty() ? 0 : 1);
        o.addProperty("isStudyDayExam", store.where("qbPapers", p -> uid.equals(str(p, "uid")) && "1".equals(str(p, "state"))
                && "133".equals(str(p, "type")) && str(p, "handintime").startsWith(today)).isEmpty() ? 0 : 1);
        o.addProperty("isStudyLiveYx", 0);
        return o;
    }

    /** Today's check-in on a course: only a course the user holds and has not let expire; once a day. */
    JsonObject signIn(Request req, Store store) {
        JsonObject user = req.user(store);
        String uid = str(user, "uid");
        JsonObject m = member(store, uid, req.required("courseid"));
        if (m == null) return Reply.error(40001, "签到功能仅对已购课学员开放，购买课程后即可签到");
        if (expired(m)) return Reply.error(40001, "您的课程已过期，无法签到");
        String today = LocalDate.now().toString();
        synchronized (store) {
            if (store.where("signIns", x -> uid.equals(str(x, "uid")) && today.equals(str(x, "day"))).isEmpty()) {
                JsonObject s = new JsonObject();
                s.addProperty("uid", uid);
                s.addProperty("day", today);
                store.add("signIns", s);
            }
        }
        return Reply.ok();
    }

    /** The check-in card: signed in today, days in a row, today's and all answers, today's and all seconds watched. */
    JsonObject signInfo(Request req, Store store) {
        JsonObject user = req.user(store);
        String uid = str(user, "uid");
        String courseId = req.required("courseid");
        java.util.Set<String> days = new java.util.HashSet<>();
        for (JsonObject x : store.where("signIns", x -> uid.equals(str(x, "uid")))) days.add(str(x, "day"));
        int run = 0;
        for (LocalDate d = LocalDate.now(); days.contains(d.toString()); d = d.minusDays(1)) run++;
        String today = LocalDate.now().toString();
        java.util.Set<String> qids = new java.util.HashSet<>();
        for (JsonObject q : QuestionBankHandler.questionsOfCourse(store, courseId)) qids.add(str(q, "qid"));
        int todayAnswers = 0, allAnswers = 0;
        for (JsonObject p : store.where("qbPapers", p -> uid.equals(str(p, "uid")))) {
            JsonObject answers = p.getAsJsonObject("answers");
            if (answers == null) continue;
            for (String qid : answers.keySet()) {
                if (!qids.contains(qid)) continue;
                allAnswers++;
                if (str(answers.getAsJsonObject(qid), "time").startsWith(today)) todayAnswers++;
            }
        }
        JsonObject o = Reply.ok();
        o.addProperty("issignin", days.contains(today) ? 1 : 0);
        o.addProperty("signindays", run);
        o.addProperty("shuatinum", todayAnswers);
        o.addProperty("total_shuati", allAnswers);
        o.addProperty("watchvideotime", watched(store, uid, courseId, today));
        o.addProperty("total_studytime", watched(store, uid, courseId, null));
        o.addProperty("wisdomimage", "");
        return o;
    }

    /** The user's papers of a course, newest first: state 1 the handed-in ones with their results, 2 the unfinished. */
    JsonObject paperHistory(Request req, Store store) {
        JsonObject user = req.user(store);
        String uid = str(user, "uid");
        String courseId = req.required("courseid");
        boolean done = "1".equals(req.param("state", "1"));
        List<JsonObject> papers = new ArrayList<>(store.where("qbPapers", p -> uid.equals(str(p, "uid"))
                && courseId.equals(str(p, "courseId")) && "1".equals(str(p, "state")) == done));
        papers.sort((a, b) -> str(b, "createtime").compareTo(str(a, "createtime")));
        int size = Math.max(1, req.intParam("pagesize", 10));
        int index = Math.max(1, req.intParam("pageindex", 1));
        JsonArray val = new JsonArray();
        for (int i = (index - 1) * size; i < Math.min(papers.size(), index * size); i++) {
            JsonObject p = papers.get(i);
            QuestionBankHandler.Report r = QuestionBankHandler.report(store, p);
            JsonObject o = new JsonObject();
            o.addProperty("paperid", str(p, "paperid"));
            o.addProperty("courseid", courseId);
            o.addProperty("unitid", str(p, "unitid"));
            o.addProperty("title", str(p, "title"));
            o.addProperty("type", str(p, "type"));
            o.addProperty("typename", PAPER_KINDS.getOrDefault(str(p, "type"), "练习"));
            o.addProperty("state", done ? "1" : "2");
            o.addProperty("accuracy", QuestionBankHandler.percent(r.right, r.count));
            o.addProperty("rightnum", String.valueOf(r.right));
            o.addProperty("total", String.valueOf(r.count));
            o.addProperty("wastetime", p.has("wastetime") ? p.get("wastetime").getAsInt() : 0);
            o.addProperty("createtime", str(p, "createtime"));
            val.add(o);
        }
        JsonObject o = Reply.ok("val", val);
        o.addProperty("count", papers.size());
        return o;
    }

    private static final java.util.Map<String, String> PAPER_KINDS = java.util.Map.of("1", "章节练习", "3", "模拟试题",
            "4", "历年真题", "7", "热门试卷", "6", "考前预测", "2", "考前预测", "8", "月考", "133", "每日一练");

    /**
     * The supplementary agreement of a course the user holds that is still to be signed (errcode 0 with its id: the
     * app opens the signing screen); 10004 when there is none to sign.
     */
    JsonObject supplement(Request req, Store store) {
        JsonObject user = req.user(store);
        String courseId = req.required("courseid");
        JsonObject a = store.find("agreements", "courseid", courseId);
        if (a == null || member(store, str(user, "uid"), courseId) == null) return Reply.error(10004, "无需签署协议");
        if (!store.where("signedAgreements", x -> str(x, "uid").equals(str(user, "uid"))
                && courseId.equals(str(x, "courseid"))).isEmpty()) {
            return Reply.error(10004, "无需签署协议");
        }
        JsonObject o = Reply.ok();
        o.addProperty("supplementid", courseId);
        o.addProperty("courseid", courseId);
        o.addProperty("coursename", str(a, "coursename"));
        return o;
    }

    /** The home page's banners: the exam's open-screen banners (ads of type openBanner), by position. */
    JsonObject homeBanners(Request req, Store store) {
        String categoryId = req.required("categoryid");
        List<JsonObject> ads = new ArrayList<>(store.where("ads", a -> "openBanner".equals(str(a, "type"))
                && categoryId.equals(str(a, "categoryid"))));
        ads.sort((a, b) -> str(a, "position").compareTo(str(b, "position")));
        JsonArray list = new JsonArray();
        for (JsonObject ad : ads) {
            JsonObject o = new JsonObject();
            o.addProperty("id", str(ad, "id"));
            o.addProperty("title", str(ad, "title"));
            o.addProperty("imglink", str(ad, "img"));
            // a link to a page of this site (a path) is answered as its address
            String link = str(ad, "link");
            o.addProperty("urllink", link.startsWith("/") ? BackendServer.get().baseUrl() + link : link);
            o.addProperty("urlType", str(ad, "urlType"));
            o.addProperty("courseid", str(ad, "courseid"));
            o.addProperty("position", str(ad, "position"));
            list.add(o);
        }
        return Reply.ok("list", list);
    }

    /** Seconds of a course's lessons the user watched, on one day or (day null) in all. */
    private static long watched(Store store, String uid, String courseId, String day) {
        long seconds = 0;
        for (JsonObject r : store.where("playRecords", x -> uid.equals(str(x, "uid")) && courseId.equals(str(x, "courseId")))) {
            if (!r.has("days")) continue;
            for (String d : r.getAsJsonObject("days").keySet()) {
                if (day == null || day.equals(d)) seconds += r.getAsJsonObject("days").get(d).getAsLong();
            }
        }
        return seconds;
    }

    /** The user's member courses, open ones or expired ones, as the course list rows read them. */
    private static List<JsonObject> memberCourses(JsonObject user, Store store, boolean expired) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : memberRows(store, str(user, "uid"))) {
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
        return memberRows(store, uid).stream().filter(x -> str(x, "courseId").equals(courseId)).findFirst().orElse(null);
    }

    /**
     * The user's member rows, and for a course bought by a paid shop order of one of its commodities (as VideoHandler
     * counts it bought) a row of its own: bought on the order's finish time, ending the commodity's valid days later.
     */
    private static List<JsonObject> memberRows(Store store, String uid) {
        List<JsonObject> rows = store.where("members", x -> str(x, "uid").equals(uid));
        for (JsonObject order : store.where("orders", o -> uid.equals(str(o, "uid")) && ShopHandler.PAID.equals(str(o, "state")) && o.has("commodityIds"))) {
            for (JsonElement id : order.getAsJsonArray("commodityIds")) {
                JsonObject c = store.find("commodities", "id", id.getAsString());
                if (c == null || rows.stream().anyMatch(x -> str(x, "courseId").equals(str(c, "courseId")))) continue;
                JsonObject m = new JsonObject();
                m.addProperty("uid", uid);
                m.addProperty("courseId", str(c, "courseId"));
                m.addProperty("buyDate", str(order, "finishtime"));
                m.addProperty("endTime", LocalDateTime.parse(str(order, "finishtime"), TIME)
                        .plusDays(ShopHandler.money(str(c, "validday")).longValue()).format(TIME));
                rows.add(m);
            }
        }
        return rows;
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
