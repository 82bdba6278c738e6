/*
 * Stand-in for the app's backend, area "question bank": units (chapters, past/mock/hot/prediction/monthly papers) and
 * their questions (single, multiple, judgement, subjective, grouped) from the seed; papers made per request and kept
 * per user with each answer recorded and graded against the question's key; the report (score, right/wrong counts,
 * accuracy, time spent) computed at hand-in; wrong questions, favourites, notes, error reports, complaints and smart
 * papers are kept as state. Live-class / coaching homework (/zy, /zyMyCourse, /zypublicclass) uses the same papers.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import static backend.Store.str;

public final class QuestionBankHandler implements BackendServer.Area {
    @Override
    public void register(BackendServer s) {
        s.route("/index/getModuleList", this::moduleList);
        s.route("/study/getBrushProblemModule", this::brushModules);
        s.route("/study/getStudyRecord", this::studyRecord);
        s.route("/index/yaTiIsOpen", this::preExamOpen);
        s.route("/study/getUnitlist", this::unitList);
        s.route("/study/getUserUnitShuatiAnalysis", this::unitAnalysis);
        s.route("/study/getKnowPointList", this::knowPointList);
        s.route("/study/getUserKnowpointShuatiAnalysis", this::knowPointAnalysis);
        s.route("/study/getLastPaper", this::lastPaper);
        s.route("/study/loadnewpaper", this::newPaper);
        s.route("/study/loadrecordpaper", this::recordPaper);
        s.route("/study/GetyuePaperInfo", this::attemptPaper);
        s.route("/question/loadQuestion", this::loadQuestion);
        s.route("/study/saveanswerinfo", this::saveAnswer);
        s.route("/study/handinpaper", this::handIn);
        s.route("/study/collectQuestion", this::collect);
        s.route("/study/savenote", this::saveNote);
        s.route("/study/findNotesLists", this::notes);
        s.route("/myStudyCenter/findWrongQuestionList", (r, st) -> markedCourses(r, st, "qbWrong", "wrongList", "错题"));
        s.route("/myStudyCenter/findCollectList", (r, st) -> markedCourses(r, st, "qbCollects", "collectList", "收藏"));
        s.route("/myStudyCenter/findWrongUnitList", (r, st) -> markedUnits(r, st, "qbWrong"));
        s.route("/myStudyCenter/findCollectUnitList", (r, st) -> markedUnits(r, st, "qbCollects"));
        s.route("/question/getcorrectiontypeandrange", this::correctionTypes);
        s.route("/question/questioncorrection", this::correction);
        s.route("/getcorrectiontypeandrange", this::correctionTypes);
        s.route("/study/addcomplaint", this::complaint);
        s.route("/study/loadIntelnewpaper", this::smartPaper);
        s.route("/study/getPaperList", this::smartPaperList);
        s.route("/dayExam/getDayExamList", this::dayExamList);
        s.route("/userInfo/getDayExamDateList", this::dayExamList);
        s.route("/userInfo/getDayExamDetail", this::dayExamDetail);
        s.route("/dayExam/getDayExamPaper", this::attemptPaper);
        for (String p : new String[]{"/zy", "/zyMyCourse", "/zypublicclass"}) {
            s.route(p + "/loadnewpaper", this::homeworkNewPaper);
            s.route(p + "/loadrecordpaper", this::homeworkPaper);
            s.route(p + "/saveanswerinfo", this::homeworkAnswer);
            s.route(p + "/handinpaper", this::homeworkHandIn);
        }
        for (String p : new String[]{"/zy", "/zyMyCourse", "/zypublicclass"}) {
            s.route(p + "/getLastPaper", this::homeworkLastPaper);
        }
        s.route("/zy/getTaskInfo", this::taskInfo);
        s.route("/zyMyCourse/getArticleDetailByConfigureId", this::article);
        // the other version's paper screens (cn.talnono.questionnew) reach the same papers under their older paths
        s.route("/getunit_v2", this::unitListV2);
        s.route("/getunitlist", this::smartBrushUnits);
        s.route("/getlastpaper", this::lastPaper);
        s.route("/loadnewpaper", this::newPaper);
        s.route("/loadrecordpaper", this::recordPaper);
        s.route("/loadquestion_v2.3", this::loadQuestionWithBranches);
        s.route("/saveanswerinfo", this::saveAnswer);
        s.route("/handinpaper", this::handIn);
        s.route("/collect", this::collect);
        s.route("/savenotes", this::saveNote);
        s.route("/removeincorrect", this::removeIncorrect);
        s.route("/quitlearningpc", this::quitLearning);
        s.route("/rating", this::rating);
        s.route("/monthexam/getpaperlist", this::monthExamList);
        s.route("/monthexam/getpaperdetail", this::attemptPaper);
        s.route("/dayexam/getpaperdetail", this::attemptPaper);
        s.route("/shuati/getDayExamDateList", this::dayExamList);
        s.route("/shuati/getDayExamDetail", this::dayExamDetail);
    }

    // ---------------------------------------------------------------- modules and the user's totals

    /** The question-bank modules of a course (qbModules) with the user's totals for it. */
    JsonObject moduleList(Request req, Store store) {
        JsonObject user = req.user(store);
        String course = courseOf(req);
        JsonArray list = new JsonArray();
        for (JsonObject m : store.where("qbModules", m -> str(m, "courseId").equals(course))) {
            JsonObject o = m.deepCopy();
            o.addProperty("id", str(m, "module"));
            list.add(o);
        }
        int[] mine = answered(store, str(user, "uid"), questionsOfCourse(store, course));
        JsonObject o = Reply.ok("moduleList", list);
        o.addProperty("shuatiCount", String.valueOf(mine[0]));
        // its screens URL-decode the whole answer (BaseApiActivity.handleResponse, BaseFragmentNew): the "%" comes encoded
        o.addProperty("accury", java.net.URLEncoder.encode(percent(mine[1], mine[0]), java.nio.charset.StandardCharsets.UTF_8));
        o.addProperty("studyDay", String.valueOf(studyDays(store, str(user, "uid"))));
        return o;
    }

    /** The brush modules of a course as TestBaseData reads them (id = learnType, Module = name). */
    JsonObject brushModules(Request req, Store store) {
        req.user(store);
        JsonArray list = new JsonArray();
        for (JsonObject m : store.where("qbModules", m -> str(m, "courseId").equals(courseOf(req)))) {
            JsonObject o = new JsonObject();
            o.addProperty("id", str(m, "module"));
            o.addProperty("Module", str(m, "title"));
            o.addProperty("descriptions", str(m, "descriptions"));
            o.addProperty("icon", "");
            list.add(o);
        }
        return Reply.ok("moduleLists", list);
    }

    JsonObject studyRecord(Request req, Store store) {
        JsonObject user = req.user(store);
        int[] mine = answered(store, str(user, "uid"), questionsOfCourse(store, courseOf(req)));
        JsonObject o = Reply.ok();
        o.addProperty("totalShuatiNum", mine[0]);
        // plain, as TestBaseManagementActivity reads it undecoded (an encoded "%" showed as 025); StudyHistoryActivity's
        // decode of the whole answer fails on it and, as its catch does, parses the answer as sent
        o.addProperty("totalAccuracy", percent(mine[1], mine[0]));
        // StudyHistoryActivity: qusetionTotal the answers given on the course's papers, questionTotal their minutes
        int answers = 0;
        long seconds = 0;
        for (JsonObject p : store.where("qbPapers", p -> str(p, "uid").equals(str(user, "uid")) && str(p, "courseId").equals(courseOf(req)))) {
            for (String qid : p.getAsJsonObject("answers").keySet()) {
                if (p.getAsJsonObject("answers").getAsJsonObject(qid).get("isright").getAsInt() != 0) answers++;
            }
            seconds += p.get("wastetime").getAsLong();
        }
        o.addProperty("qusetionTotal", String.valueOf(answers));
        o.addProperty("questionTotal", String.valueOf(seconds / 60));
        return o;
    }

    /**
     * Whether a course's pre-exam papers (module 6/293) are open to the user: state 0 the course has no such module,
     * 2 not bought, 4 the course has expired, 3 before the 20 days ahead of the user's exam date (or none chosen),
     * 5 that date has passed, else 1; examtime/EndTimeId the exam date and its id, changekaoqitimes how often the
     * user changed the course's exam date (a "userExamSessions" row).
     */
    JsonObject preExamOpen(Request req, Store store) {
        JsonObject user = req.user(store);
        String uid = str(user, "uid");
        String course = courseOf(req);
        String module = req.param("moduleId");
        List<JsonObject> member = store.where("members", m -> uid.equals(str(m, "uid")) && course.equals(str(m, "courseId")));
        List<JsonObject> chosen = store.where("userExamSessions", x -> uid.equals(str(x, "uid")) && course.equals(str(x, "courseId")));
        List<JsonObject> signed = store.where("signedAgreements", a -> uid.equals(str(a, "uid")) && course.equals(str(a, "courseid")));
        String kaoqi = chosen.isEmpty() ? "" : str(chosen.get(0), "kaoqi");
        JsonObject exam = null;
        for (JsonObject d : store.all("examDates")) {
            if (kaoqi.isEmpty() ? !signed.isEmpty() && str(d, "id").equals(str(signed.get(0), "kaoqi"))
                    : str(d, "startTime").replace("-", "").startsWith(kaoqi)) exam = d;
        }
        String state;
        if (store.where("qbModules", m -> course.equals(str(m, "courseId")) && module.equals(str(m, "module"))).isEmpty()) {
            state = "0";
        } else if (!VideoHandler.bought(store, user, course)) {
            state = "2";
        } else if (!member.isEmpty() && !str(member.get(0), "endTime").isEmpty() && str(member.get(0), "endTime").compareTo(now()) < 0) {
            state = "4";
        } else if (exam == null) {
            state = "3";
        } else {
            long days = java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.now(), java.time.LocalDate.parse(str(exam, "startTime")));
            state = days < 0 ? "5" : days > 20 ? "3" : "1";
        }
        JsonObject o = Reply.ok();
        o.addProperty("state", state);
        o.addProperty("examtime", exam == null ? "" : str(exam, "startTime"));
        o.addProperty("EndTimeId", exam == null ? "" : str(exam, "id"));
        o.addProperty("changekaoqitimes", String.valueOf(chosen.size()));
        return o;
    }

    static List<JsonObject> questionsOfCourse(Store store, String course) {
        List<JsonObject> qs = new ArrayList<>();
        for (JsonObject u : store.where("qbUnits", u -> str(u, "courseId").equals(course))) {
            qs.addAll(questionsOfUnit(store, str(u, "unitid"), null));
        }
        return qs;
    }

    // ---------------------------------------------------------------- units

    /**
     * Units of a course of one list type: 1 chapters, 3 mock tests, 4 past papers, 7 hot papers, 6 and 2 pre-exam
     * predictions, 8 monthly exams (133 daily practice and zy homework have their own lists).
     */
    JsonObject unitList(Request req, Store store) {
        JsonObject user = req.user(store);
        String course = courseOf(req);
        String type = req.param("type", "1");
        JsonArray list = new JsonArray();
        for (JsonObject u : units(store, course, "2".equals(type) ? "6" : type)) {
            list.add(unitView(store, user, u));
        }
        JsonObject o = Reply.ok("unitlist", list);
        o.addProperty("validity", "");
        return o;
    }

    static List<JsonObject> units(Store store, String course, String type) {
        return store.where("qbUnits", u -> str(u, "courseId").equals(course) && str(u, "type").equals(type));
    }

    JsonObject unitView(Store store, JsonObject user, JsonObject unit) {
        String unitid = str(unit, "unitid");
        List<JsonObject> qs = questionsOfUnit(store, unitid, null);
        int[] mine = answered(store, str(user, "uid"), qs);
        JsonObject o = new JsonObject();
        o.addProperty("unitid", unitid);
        o.addProperty("title", str(unit, "title"));
        o.addProperty("unitQuestionNum", qs.size());
        o.addProperty("unitStudyNum", mine[0]);
        // chapters: the user's accuracy in percent; papers: the score of the user's latest handed-in attempt
        o.addProperty("accuracy", "1".equals(str(unit, "type")) ? percent(mine[1], mine[0]).replace("%", "")
                : latestScore(store, str(user, "uid"), unitid));
        o.addProperty("studyPeople", studyPeople(store, qs));
        JsonArray kps = new JsonArray();
        if (unit.has("knowPoints")) {
            for (JsonElement e : unit.getAsJsonArray("knowPoints")) {
                JsonObject kp = e.getAsJsonObject();
                List<JsonObject> kq = questionsOfUnit(store, unitid, str(kp, "id"));
                int[] km = answered(store, str(user, "uid"), kq);
                JsonObject k = new JsonObject();
                k.addProperty("knowPointId", str(kp, "id"));
                k.addProperty("title", str(kp, "title"));
                k.addProperty("knowPointQuestionNum", kq.size());
                k.addProperty("knowPointStudyNum", String.valueOf(km[0]));
                k.addProperty("accuracy", percent(km[1], km[0]).replace("%", ""));
                kps.add(k);
            }
        }
        o.add("knowPointList", kps);
        return o;
    }

    /**
     * The user's answered count and accuracy (percent, no sign) for each unit asked for, in the order asked (list),
     * and the totals over them.
     */
    JsonObject unitAnalysis(Request req, Store store) {
        JsonObject user = req.user(store);
        List<String> ids = new ArrayList<>(Arrays.asList(req.param("unitids").split(",")));
        ids.removeIf(String::isEmpty);
        if (ids.isEmpty()) {
            for (JsonObject u : units(store, courseOf(req), "1")) ids.add(str(u, "unitid"));
        }
        JsonArray list = new JsonArray();
        List<JsonObject> all = new ArrayList<>();
        for (String id : ids) {
            List<JsonObject> qs = questionsOfUnit(store, id, null);
            all.addAll(qs);
            list.add(analysisItem(store, user, qs));
        }
        int[] mine = answered(store, str(user, "uid"), all);
        JsonObject o = Reply.ok("list", list);
        o.addProperty("totalShuatiNum", String.valueOf(mine[0]));
        // read by screens that URL-decode the whole answer, as getModuleList's: the "%" comes encoded
        o.addProperty("accuracy", java.net.URLEncoder.encode(percent(mine[1], mine[0]), java.nio.charset.StandardCharsets.UTF_8));
        o.addProperty("totalDays", String.valueOf(studyDays(store, str(user, "uid"))));
        return o;
    }

    /** The same for knowledge points (kpids). */
    JsonObject knowPointAnalysis(Request req, Store store) {
        JsonObject user = req.user(store);
        JsonArray list = new JsonArray();
        for (String kp : req.param("kpids").split(",")) {
            if (kp.isEmpty()) continue;
            list.add(analysisItem(store, user, store.where("qbQuestions", q -> str(q, "kp").equals(kp))));
        }
        return Reply.ok("list", list);
    }

    static JsonObject analysisItem(Store store, JsonObject user, List<JsonObject> qs) {
        int[] mine = answered(store, str(user, "uid"), qs);
        JsonObject o = new JsonObject();
        o.addProperty("answerNum", mine[0]);
        o.addProperty("accuracy", percent(mine[1], mine[0]).replace("%", ""));
        return o;
    }

    JsonObject knowPointList(Request req, Store store) {
        JsonObject user = req.user(store);
        JsonObject unit = store.find("qbUnits", "unitid", req.param("unitid"));
        JsonArray list = new JsonArray();
        List<JsonObject> chapters = unit != null ? List.of(unit) : units(store, courseOf(req), "1");
        for (JsonObject u : chapters) {
            list.addAll(unitView(store, user, u).getAsJsonArray("knowPointList"));
        }
        return Reply.ok("knowPointList", list);
    }

    /** Units as the older unit list reads them ("val", one Unit each; units without questions are left out). */
    JsonObject unitListV2(Request req, Store store) {
        JsonObject user = req.user(store);
        JsonArray list = new JsonArray();
        for (JsonObject u : units(store, courseOf(req), TalnonoStudyHandler.unitType(req.param("type", "1")))) {
            String unitid = str(u, "unitid");
            List<JsonObject> qs = questionsOfUnit(store, unitid, null);
            if (qs.isEmpty()) continue;
            int[] mine = answered(store, str(user, "uid"), qs);
            JsonObject o = new JsonObject();
            o.addProperty("unitid", Integer.parseInt(unitid));
            o.addProperty("title", str(u, "title"));
            o.addProperty("quecount", qs.size());
            o.addProperty("questionnumber", String.valueOf(qs.size()));
            o.addProperty("accuracy", mine[0] == 0 ? 0 : Math.round(mine[1] * 100f / mine[0]));
            o.addProperty("score", latestScore(store, str(user, "uid"), unitid));
            o.addProperty("unittime", u.has("timing") ? String.valueOf(u.get("timing").getAsLong()) : "");
            list.add(o);
        }
        return Reply.ok("val", list);
    }

    /** The other version's 智能刷题 list: the course's chapters with the user's accuracy in each ("unitlist"). */
    JsonObject smartBrushUnits(Request req, Store store) {
        JsonObject o = unitListV2(withParam(req, "type", "31"), store);
        o.add("unitlist", o.remove("val"));
        return o;
    }

    // ---------------------------------------------------------------- papers

    /** paperid "0" when the user has no paper of this unit and type; else the latest and its CurState. */
    JsonObject lastPaper(Request req, Store store) {
        JsonObject user = req.user(store);
        String unitid = req.param("unitid");
        String type = req.param("type");
        JsonObject last = null;
        for (JsonObject p : store.where("qbPapers", p -> str(p, "uid").equals(str(user, "uid"))
                && str(p, "unitid").equals(unitid) && str(p, "type").equals(type))) {
            last = p;
        }
        JsonObject o = Reply.ok();
        o.addProperty("paperid", last == null ? "0" : str(last, "paperid"));
        o.addProperty("CurState", last == null ? "" : str(last, "state"));
        return o;
    }

    /** A fresh paper of the unit's questions for the learnType (wrong/favourite/note types: the user's marked ones). */
    JsonObject newPaper(Request req, Store store) {
        JsonObject user = req.user(store);
        String course = courseOf(req);
        String type = req.param("type", "1");
        String unitid = req.param("unitid");
        String uid = str(user, "uid");
        List<JsonObject> qs;
        if ("7".equals(type) || "12".equals(type) || "13".equals(type)) {
            String table = "7".equals(type) ? "qbWrong" : "12".equals(type) ? "qbCollects" : "qbNotes";
            qs = new ArrayList<>();
            // unit "-3" (the other version's knowledge-point screen): the user's marked questions of the whole course
            for (JsonObject m : store.where(table, m -> str(m, "uid").equals(uid) && (str(m, "unitid").equals(unitid)
                    || "-3".equals(unitid) && str(m, "courseId").equals(course)))) {
                JsonObject q = store.find("qbQuestions", "qid", str(m, "qid"));
                if (q != null) qs.addAll(withSubs(store, q));
            }
        } else if ("-3".equals(unitid) && !req.param("kpid").isEmpty()) {
            // a knowledge point's own questions, in whichever chapter of the course they stand
            qs = new ArrayList<>();
            for (JsonObject u : units(store, course, "1")) qs.addAll(questionsOfUnit(store, str(u, "unitid"), req.param("kpid")));
        } else if ("30".equals(type)) {
            // 针对性练习: the user's wrong questions of the course, else the course's first chapter
            qs = new ArrayList<>();
            for (JsonObject m : store.where("qbWrong", m -> str(m, "uid").equals(uid) && str(m, "courseId").equals(course))) {
                JsonObject q = store.find("qbQuestions", "qid", str(m, "qid"));
                if (q != null) qs.addAll(withSubs(store, q));
            }
            if (qs.isEmpty()) {
                List<JsonObject> chapters = units(store, course, "1");
                if (!chapters.isEmpty()) qs = questionsOfUnit(store, str(chapters.get(0), "unitid"), null);
            }
        } else {
            JsonObject unit = store.find("qbUnits", "unitid", unitid);
            if (unit == null) return Reply.error(40004, "章节不存在");
            qs = questionsOfUnit(store, unitid, req.param("kpid").isEmpty() ? null : req.param("kpid"));
        }
        if (qs.isEmpty()) return Reply.error(40005, "暂无试题");
        JsonObject unit = store.find("qbUnits", "unitid", unitid);
        JsonObject paper = makePaper(store, uid, course, unitid, type, unit == null ? "" : str(unit, "title"), qs,
                unit != null && unit.has("timing") ? unit.get("timing").getAsLong() : 0);
        return paperView(store, paper);
    }

    JsonObject makePaper(Store store, String uid, String course, String unitid, String type, String title,
                         List<JsonObject> qs, long timing) {
        JsonObject paper = new JsonObject();
        paper.addProperty("paperid", "P" + store.newId());
        paper.addProperty("uid", uid);
        paper.addProperty("courseId", course);
        paper.addProperty("unitid", unitid);
        paper.addProperty("type", type);
        paper.addProperty("title", title);
        paper.addProperty("state", "0");
        paper.addProperty("wastetime", 0);
        paper.addProperty("timing", timing);
        paper.addProperty("lastqid", 0);
        paper.addProperty("createtime", now());
        JsonArray qids = new JsonArray();
        for (JsonObject q : qs) qids.add(str(q, "qid"));
        paper.add("qids", qids);
        paper.add("answers", new JsonObject());
        store.add("qbPapers", paper);
        return paper;
    }

    /** The user's own paper again, with answers and grades (the report screen and "continue" read it). */
    JsonObject recordPaper(Request req, Store store) {
        JsonObject user = req.user(store);
        JsonObject paper = ownPaper(store, user, req.required("paperid"));
        if (paper == null) return Reply.error(40004, "试卷不存在");
        return paperView(store, paper);
    }

    JsonObject ownPaper(Store store, JsonObject user, String paperid) {
        JsonObject paper = store.find("qbPapers", "paperid", paperid);
        return paper != null && str(paper, "uid").equals(str(user, "uid")) ? paper : null;
    }

    /** The paper as TestPaperNew.parse reads it. */
    JsonObject paperView(Store store, JsonObject paper) {
        JsonObject o = Reply.ok();
        JsonObject course = null;
        for (JsonObject e : store.all("exams")) {
            JsonObject c = ExamHandler.course(e, str(paper, "courseId"));
            if (c != null) course = c;
        }
        o.addProperty("paperid", str(paper, "paperid"));
        o.addProperty("coursename", course == null ? "" : str(course, "title"));
        o.addProperty("unitname", str(paper, "title"));
        o.addProperty("state", str(paper, "state"));
        o.addProperty("timing", paper.get("timing").getAsLong());
        o.addProperty("wastetime", paper.get("wastetime").getAsLong());
        o.addProperty("lastqid", paper.get("lastqid").getAsInt());
        o.addProperty("handintime", str(paper, "handintime"));
        o.addProperty("suff", "");
        o.addProperty("kaoqi", "");
        Report r = report(store, paper);
        o.addProperty("totalscoreofpaper", fmt(r.total));
        o.addProperty("myscore", "1".equals(str(paper, "state")) ? fmt(r.score) : "");
        o.addProperty("currentaccuracy", fmt(r.accuracy()));
        o.addProperty("rightnum", r.right);
        o.addProperty("wrongnum", r.wrong);
        JsonArray list = new JsonArray();
        JsonObject answers = paper.getAsJsonObject("answers");
        for (JsonElement e : paper.getAsJsonArray("qids")) {
            JsonObject q = store.find("qbQuestions", "qid", e.getAsString());
            if (q == null) continue;
            JsonObject a = answers.getAsJsonObject(str(q, "qid"));
            JsonObject item = new JsonObject();
            item.addProperty("qid", str(q, "qid"));
            item.addProperty("parentqid", str(q, "parentqid"));
            item.addProperty("struct", q.has("struct") ? q.get("struct").getAsInt() : 1);
            item.addProperty("enginemode", q.get("enginemode").getAsInt());
            item.addProperty("quetypename", str(q, "quetypename"));
            item.addProperty("answer", str(q, "answer"));
            item.addProperty("useranswer", a == null ? "" : str(a, "useranswer"));
            item.addProperty("isright", a == null ? 0 : a.get("isright").getAsInt());
            // the user's own score of a rated subjective answer (the points a question is worth are its fenzhi)
            item.addProperty("score", a != null && a.has("rating") ? a.get("rating").getAsDouble() : 0);
            list.add(item);
        }
        o.add("list", list);
        return o;
    }

    // ---------------------------------------------------------------- questions and answers

    JsonObject loadQuestion(Request req, Store store) {
        JsonObject user = req.user(store);
        JsonObject q = store.find("qbQuestions", "qid", req.required("qid"));
        if (q == null) return Reply.error(40004, "试题不存在");
        String uid = str(user, "uid");
        JsonObject m = new JsonObject();
        m.addProperty("qid", str(q, "qid"));
        m.addProperty("collectstate", marked(store, "qbCollects", uid, str(q, "qid")) ? "1" : "0");
        m.addProperty("enginemode", q.get("enginemode").getAsInt());
        m.addProperty("struct", q.has("struct") ? q.get("struct").getAsInt() : 1);
        m.addProperty("fenzhi", fenzhi(q));
        m.addProperty("quetypename", str(q, "quetypename"));
        JsonObject note = note(store, uid, str(q, "qid"));
        m.addProperty("notecontent", note == null ? "" : str(note, "content"));
        m.addProperty("statistics", statistics(store, str(q, "qid")));
        JsonArray kps = new JsonArray();
        if (q.has("knowpoint")) {
            JsonObject kp = new JsonObject();
            kp.addProperty("knowpoint", str(q, "knowpoint"));
            kp.addProperty("knowpointcode", str(q, "kp"));
            kp.addProperty("lastposition", "0");
            kp.addProperty("vid", "");
            kp.addProperty("videocode", "");
            kps.add(kp);
        }
        m.add("zhishidian", kps);
        // the question's text as the screens' content parser reads it: an XML document, one element per field, the
        // options "|b#k*w|"-separated with their ids in the Option element's ID attribute; a group's material is the
        // Stem of its questions
        JsonObject group = str(q, "parentqid").isEmpty() ? q : store.find("qbQuestions", "qid", str(q, "parentqid"));
        boolean inGroup = group != null && group.has("struct") && group.get("struct").getAsInt() == 2;
        String content = "<Question>"
                + xml("Title", str(q, "stem"))
                + xml("UnitId", str(q, "unitid"))
                + xml("QGuid", str(q, "qid"))
                + xml("Stem", inGroup ? str(group, "material") : "")
                + xml("Extent", q.has("extent") ? str(q, "extent") : "0")
                + xml("ThisType", str(q, "quetypename"))
                + xml("PageCode", "")
                + xml("Explanation", str(q, "explanation"))
                + "<Option ID=\"" + esc(join(q, "optionIds", "|")) + "\">" + esc(join(q, "options", "|b#k*w|")) + "</Option>"
                + xml("OptionList", join(q, "optionIds", "|"))
                + "</Question>";
        m.addProperty("content", content);
        JsonArray mainque = new JsonArray();
        mainque.add(m);
        return Reply.ok("mainque", mainque);
    }

    /** The question as loadQuestion gives it and, for a group, its other sub-questions as "branchque". */
    JsonObject loadQuestionWithBranches(Request req, Store store) {
        JsonObject o = loadQuestion(req, store);
        if (o.get("errcode").getAsInt() != 0) return o;
        JsonObject q = store.find("qbQuestions", "qid", req.param("qid"));
        JsonArray branches = new JsonArray();
        for (JsonObject sub : withSubs(store, q)) {
            if (sub == q) continue;
            branches.add(loadQuestion(withParam(req, "qid", str(sub, "qid")), store).getAsJsonArray("mainque").get(0));
        }
        o.add("branchque", branches);
        return o;
    }

    /**
     * The user's own score for an answered subjective question of a handed-in paper (0 to the question's points);
     * the paper's score counts it.
     */
    JsonObject rating(Request req, Store store) {
        JsonObject user = req.user(store);
        JsonObject paper = ownPaper(store, user, req.required("paperid"));
        if (paper == null) return Reply.error(40004, "试卷不存在");
        String qid = req.required("qid");
        JsonObject a = paper.getAsJsonObject("answers").getAsJsonObject(qid);
        if (a == null || a.get("isright").getAsInt() != 3) return Reply.error(40004, "该题不是已作答的主观题");
        double score;
        try {
            score = Double.parseDouble(req.required("score").trim());
        } catch (NumberFormatException e) {
            return Reply.error(40003, "分值无效");
        }
        double max = fenzhi(store.find("qbQuestions", "qid", qid));
        if (score < 0 || score > max) return Reply.error(40003, "分值应在0到" + fmt(max) + "之间");
        synchronized (store) {
            a.addProperty("rating", score);
        }
        JsonObject o = Reply.ok();
        o.addProperty("myscore", fmt(report(store, paper).score));
        return o;
    }

    /**
     * Monthly exams of a course (units of type 8) with the user's state: 1 not yet open, 2 open to answer, 3 handed in
     * (its score), 4 closed. An exam is open from its starttime to its endtime, else for the current month.
     */
    JsonObject monthExamList(Request req, Store store) {
        JsonObject user = req.user(store);
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.set(java.util.Calendar.DAY_OF_MONTH, 1);
        String monthStart = new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(c.getTime()) + " 00:00:00";
        c.set(java.util.Calendar.DAY_OF_MONTH, c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH));
        String monthEnd = new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(c.getTime()) + " 23:59:59";
        String now = now();
        JsonArray list = new JsonArray();
        for (JsonObject u : units(store, courseOf(req), "8")) {
            String start = u.has("starttime") ? str(u, "starttime") : monthStart;
            String end = u.has("endtime") ? str(u, "endtime") : monthEnd;
            JsonObject done = null;
            for (JsonObject p : store.where("qbPapers", p -> str(p, "uid").equals(str(user, "uid"))
                    && str(p, "unitid").equals(str(u, "unitid")) && "1".equals(str(p, "state")))) {
                done = p;
            }
            int state;
            String name;
            if (done != null) {
                state = 3;
                name = "查看报告";
            } else if (now.compareTo(start) < 0) {
                state = 1;
                name = "未开始";
            } else if (now.compareTo(end) <= 0) {
                state = 2;
                name = "去答题";
            } else {
                state = 4;
                name = "已结束";
            }
            JsonObject o = new JsonObject();
            o.addProperty("paperid", done != null ? str(done, "paperid") : str(u, "unitid"));
            o.addProperty("title", str(u, "title"));
            o.addProperty("starttime", start);
            o.addProperty("endtime", end);
            o.addProperty("state", state);
            o.addProperty("statename", name);
            o.addProperty("accuracy", done != null ? fmt(report(store, done).score) : "");
            list.add(o);
        }
        return Reply.ok("list", list);
    }

    /** Takes a question off the user's wrong questions. */
    JsonObject removeIncorrect(Request req, Store store) {
        JsonObject user = req.user(store);
        String uid = str(user, "uid");
        String qid = req.required("qid");
        if (!marked(store, "qbWrong", uid, qid)) return Reply.error(40004, "该题不在错题中");
        store.remove("qbWrong", m -> str(m, "uid").equals(uid) && str(m, "qid").equals(qid));
        return Reply.ok();
    }

    /** The user leaves a unit's practice: the seconds spent are added to the user's time on that unit. */
    JsonObject quitLearning(Request req, Store store) {
        JsonObject user = req.user(store);
        String uid = str(user, "uid");
        String unitid = req.param("unitid");
        synchronized (store) {
            List<JsonObject> rows = store.where("qbStudyTime", t -> str(t, "uid").equals(uid) && str(t, "unitid").equals(unitid));
            JsonObject t = rows.isEmpty() ? null : rows.get(0);
            if (t == null) {
                t = new JsonObject();
                t.addProperty("uid", uid);
                t.addProperty("unitid", unitid);
                t.addProperty("courseId", courseOf(req));
                t.addProperty("seconds", 0L);
                store.add("qbStudyTime", t);
            }
            t.addProperty("seconds", t.get("seconds").getAsLong() + Math.max(0, req.intParam("times", 0)));
        }
        return Reply.ok();
    }

    /** Records one answer on the user's paper; objective answers are graded against the key, wrong ones kept. */
    JsonObject saveAnswer(Request req, Store store) {
        return saveAnswer(req, store, true);
    }

    /**
     * restart: an answer to a handed-in paper starts it over (the report's 重新练习); else (homework, whose screens
     * send the last answer and the hand-in side by side) it is recorded on the handed-in paper.
     */
    JsonObject saveAnswer(Request req, Store store, boolean restart) {
        JsonObject user = req.user(store);
        JsonObject paper = ownPaper(store, user, req.required("paperid"));
        if (paper == null) return Reply.error(40004, "试卷不存在");
        String qid = req.required("qid");
        if (!containsQid(paper, qid)) return Reply.error(40004, "试题不在该试卷中");
        JsonObject q = store.find("qbQuestions", "qid", qid);
        String answer = req.param("useranswer");
        int isright = grade(q, restart ? answer : places(q, answer, false));
        synchronized (store) {
            boolean handedIn = "1".equals(str(paper, "state"));
            if (handedIn && restart) {
                // 重新练习: answering a handed-in paper again clears its record and starts it over
                paper.add("answers", new JsonObject());
                paper.addProperty("handintime", "");
                paper.addProperty("wastetime", 0);
            }
            JsonObject a = new JsonObject();
            a.addProperty("useranswer", answer);
            a.addProperty("isright", isright);
            a.addProperty("wastetime", req.intParam("wastetime", 0));
            a.addProperty("time", now());
            paper.getAsJsonObject("answers").add(qid, a);
            paper.addProperty("lastqid", req.intParam("lastqid", 0));
            paper.addProperty("wastetime", Math.max(paper.get("wastetime").getAsLong(), req.intParam("totalwastetime", 0)));
            if (!handedIn || restart) paper.addProperty("state", "2");
        }
        String uid = str(user, "uid");
        if (isright == 2 && !marked(store, "qbWrong", uid, qid)) {
            store.add("qbWrong", mark(uid, q, str(paper, "courseId")));
        }
        JsonObject o = Reply.ok();
        o.addProperty("isright", isright);
        return o;
    }

    /**
     * 1 right, 2 wrong, 3 answered but not gradable (subjective), 0 not answered. A multiple-choice answer is right
     * when it names exactly the key's options, in any order.
     */
    static int grade(JsonObject q, String answer) {
        if (answer == null || answer.trim().isEmpty()) return 0;
        int mode = q.get("enginemode").getAsInt();
        String key = str(q, "answer");
        if (mode == 4 || key.isEmpty()) return 3;
        if (mode == 2) return options(answer).equals(options(key)) ? 1 : 2;
        return answer.trim().equals(key.trim()) ? 1 : 2;
    }

    /** Homework screens name an option by its place (1-based), the store by its id: "w" of ["r", "w"] is "2". */
    static String places(JsonObject q, String answer, boolean toPlace) {
        List<String> ids = new ArrayList<>();
        if (q.has("optionIds")) for (JsonElement e : q.getAsJsonArray("optionIds")) ids.add(e.getAsString());
        List<String> out = new ArrayList<>();
        for (String p : options(answer)) {
            int i = toPlace ? ids.indexOf(p) : (p.matches("\\d+") ? Integer.parseInt(p) - 1 : -1);
            out.add(i < 0 || i >= ids.size() ? p : toPlace ? String.valueOf(i + 1) : ids.get(i));
        }
        return String.join(",", out);
    }

    static Set<String> options(String s) {
        Set<String> set = new TreeSet<>();
        for (String p : s.replace("%2c", ",").split(",")) {
            if (!p.trim().isEmpty()) set.add(p.trim());
        }
        return set;
    }

    /** state 1 completes the paper (its report is computed from the recorded answers), 2 keeps it to go on. */
    JsonObject handIn(Request req, Store store) {
        JsonObject user = req.user(store);
        JsonObject paper = ownPaper(store, user, req.required("paperid"));
        if (paper == null) return Reply.error(40004, "试卷不存在");
        String state = req.param("state", "1");
        if (!"1".equals(state) && !"2".equals(state)) return Reply.error(40003, "state 无效");
        if ("1".equals(str(paper, "state"))) return Reply.error(40006, "试卷已交卷");
        Report r;
        synchronized (store) {
            paper.addProperty("state", state);
            paper.addProperty("wastetime", Math.max(paper.get("wastetime").getAsLong(), req.intParam("wastetime", 0)));
            paper.addProperty("lastqid", req.intParam("lastqid", paper.get("lastqid").getAsInt()));
            if ("1".equals(state)) paper.addProperty("handintime", now());
            r = report(store, paper);
        }
        JsonObject o = Reply.ok();
        o.addProperty("paperid", str(paper, "paperid"));
        o.addProperty("myscore", fmt(r.score));
        o.addProperty("totalscoreofpaper", fmt(r.total));
        o.addProperty("currentaccuracy", fmt(r.accuracy()));
        o.addProperty("rightnum", r.right);
        o.addProperty("wrongnum", r.wrong);
        o.addProperty("wastetime", paper.get("wastetime").getAsLong());
        return o;
    }

    /** Score, right/wrong/undone/ungraded counts over every question of the paper (sub-questions one by one). */
    static Report report(Store store, JsonObject paper) {
        Report r = new Report();
        JsonObject answers = paper.getAsJsonObject("answers");
        for (JsonElement e : paper.getAsJsonArray("qids")) {
            JsonObject q = store.find("qbQuestions", "qid", e.getAsString());
            if (q == null) continue;
            double f = fenzhi(q);
            r.total += f;
            r.count++;
            JsonObject a = answers.getAsJsonObject(e.getAsString());
            int ir = a == null ? 0 : a.get("isright").getAsInt();
            if (ir == 1) {
                r.right++;
                r.score += f;
            } else if (ir == 2) {
                r.wrong++;
            } else if (ir == 3) {
                r.ungraded++;
                if (a.has("rating")) r.score += a.get("rating").getAsDouble();
            } else {
                r.undone++;
            }
        }
        return r;
    }

    static final class Report {
        double total;
        double score;
        int count;
        int right;
        int wrong;
        int ungraded;
        int undone;

        /** 正确率 = 做对试题量 / 总试题量, in percent. */
        double accuracy() {
            return count == 0 ? 0 : Math.round(right * 1000.0 / count) / 10.0;
        }
    }

    // ---------------------------------------------------------------- favourites, notes, wrong questions

    JsonObject collect(Request req, Store store) {
        JsonObject user = req.user(store);
        JsonObject q = store.find("qbQuestions", "qid", req.required("qid"));
        if (q == null) return Reply.error(40004, "试题不存在");
        String uid = str(user, "uid");
        String state = req.required("state");
        if ("1".equals(state)) {
            if (!marked(store, "qbCollects", uid, str(q, "qid"))) {
                store.add("qbCollects", mark(uid, q, req.param("courseid", str(unitOf(store, q), "courseId"))));
            }
        } else if ("0".equals(state)) {
            store.remove("qbCollects", m -> str(m, "uid").equals(uid) && str(m, "qid").equals(str(q, "qid")));
        } else {
            return Reply.error(40003, "state 无效");
        }
        JsonObject o = Reply.ok();
        o.addProperty("collectstate", state);
        return o;
    }

    JsonObject saveNote(Request req, Store store) {
        JsonObject user = req.user(store);
        JsonObject q = store.find("qbQuestions", "qid", req.required("qid"));
        if (q == null) return Reply.error(40004, "试题不存在");
        String content = req.param("content").trim();
        if (content.isEmpty()) return Reply.error(40003, "笔记内容不能为空");
        String uid = str(user, "uid");
        store.remove("qbNotes", n -> str(n, "uid").equals(uid) && str(n, "qid").equals(str(q, "qid")));
        JsonObject n = mark(uid, q, req.param("courseId", str(unitOf(store, q), "courseId")));
        n.addProperty("content", content);
        n.addProperty("type", req.param("type"));
        store.add("qbNotes", n);
        return Reply.ok();
    }

    /** The user's notes grouped by unit, a page at a time (MyNotesData). */
    JsonObject notes(Request req, Store store) {
        JsonObject user = req.user(store);
        String uid = str(user, "uid");
        String course = courseOf(req);
        List<JsonObject> groups = new ArrayList<>();
        for (JsonObject n : store.where("qbNotes", n -> str(n, "uid").equals(uid)
                && (course.isEmpty() || str(n, "courseId").equals(course)))) {
            JsonObject g = null;
            for (JsonObject x : groups) {
                if (str(x, "unitid").equals(str(n, "unitid"))) g = x;
            }
            if (g == null) {
                JsonObject unit = store.find("qbUnits", "unitid", str(n, "unitid"));
                g = new JsonObject();
                g.addProperty("unitid", str(n, "unitid"));
                g.addProperty("Title", unit == null ? "" : str(unit, "title"));
                g.addProperty("num", "0");
                g.addProperty("studytype", 13);
                groups.add(g);
            }
            g.addProperty("num", String.valueOf(Integer.parseInt(str(g, "num")) + 1));
        }
        int size = req.intParam("pagesize", 10);
        int index = Math.max(1, req.intParam("pageindex", 1));
        JsonArray list = new JsonArray();
        for (int i = (index - 1) * size; i < Math.min(groups.size(), index * size); i++) list.add(groups.get(i));
        return Reply.ok("notesList", list);
    }

    /** The exam's courses (courseIds) with the user's wrong (or favourite) question counts (WrongTopics, Collectiontips). */
    JsonObject markedCourses(Request req, Store store, String table, String listName, String what) {
        JsonObject user = req.user(store);
        String uid = str(user, "uid");
        JsonObject exam = store.find("exams", "categoryId", req.param("categoryId"));
        JsonArray list = new JsonArray();
        int total = 0;
        for (String id : req.param("courseIds").split(",")) {
            if (id.trim().isEmpty()) continue;
            JsonObject course = exam == null ? null : ExamHandler.course(exam, id.trim());
            int n = store.where(table, m -> str(m, "uid").equals(uid) && str(m, "courseId").equals(id.trim())).size();
            total += n;
            JsonObject o = new JsonObject();
            o.addProperty("courseId", id.trim());
            o.addProperty("title", course == null ? id.trim() : str(course, "title"));
            o.addProperty("num", n);
            list.add(o);
        }
        JsonObject o = Reply.ok(listName, list);
        o.addProperty("examTitle", exam == null ? "" : str(exam, "examTitle"));
        o.addProperty("tip", "共" + total + "道" + what);
        return o;
    }

    /** Units holding the user's wrong (or favourite) questions, with their counts (WrongOrCollectListData). */
    JsonObject markedUnits(Request req, Store store, String table) {
        JsonObject user = req.user(store);
        String uid = str(user, "uid");
        String course = courseOf(req);
        JsonArray list = new JsonArray();
        for (JsonObject u : units(store, course, "1")) {
            int n = store.where(table, m -> str(m, "uid").equals(uid) && str(m, "unitid").equals(str(u, "unitid"))).size();
            if (n == 0) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", str(u, "unitid"));
            o.addProperty("title", str(u, "title"));
            o.addProperty("quecount", String.valueOf(n));
            list.add(o);
        }
        return Reply.ok("list", list);
    }

    // ---------------------------------------------------------------- error reports and complaints

    JsonObject correctionTypes(Request req, Store store) {
        List<JsonObject> settings = store.all("qbSettings");
        JsonObject cfg = settings.isEmpty() ? new JsonObject() : settings.get(0);
        JsonObject o = Reply.ok();
        o.add("type", cfg.has("correctionTypes") ? cfg.get("correctionTypes").deepCopy() : new JsonArray());
        o.add("range", cfg.has("correctionRanges") ? cfg.get("correctionRanges").deepCopy() : new JsonArray());
        return o;
    }

    JsonObject correction(Request req, Store store) {
        JsonObject user = req.user(store);
        JsonObject q = store.find("qbQuestions", "qid", req.required("qid"));
        if (q == null) return Reply.error(40004, "试题不存在");
        String content = req.param("content").trim();
        if (content.isEmpty() && req.param("type").isEmpty()) return Reply.error(40003, "请选择纠错类型或填写内容");
        JsonObject c = mark(str(user, "uid"), q, str(unitOf(store, q), "courseId"));
        c.addProperty("type", req.param("type"));
        c.addProperty("range", req.param("range"));
        c.addProperty("content", content);
        store.add("qbCorrections", c);
        return Reply.ok();
    }

    JsonObject complaint(Request req, Store store) {
        JsonObject user = req.user(store);
        String content = req.param("content").trim();
        if (content.isEmpty()) return Reply.error(40003, "投诉内容不能为空");
        // a complaint about an answer names the user's own question (the Q&A area's qaQuestions)
        if (!req.param("orderid").isEmpty()) {
            JsonObject q = store.find("qaQuestions", "orderid", req.param("orderid"));
            if (q == null || !str(q, "uid").equals(str(user, "uid"))) return Reply.error(40004, "问题不存在");
        }
        JsonObject c = new JsonObject();
        c.addProperty("uid", str(user, "uid"));
        for (String k : req.params.keySet()) {
            if (!k.equals("sessionid") && !k.equals("uid")) c.addProperty(k, req.param(k));
        }
        c.addProperty("time", now());
        store.add("qbComplaints", c);
        return Reply.ok();
    }

    // ---------------------------------------------------------------- smart papers, daily practice

    /**
     * 智能组卷: up to questionNum questions of the chosen chapters; type 1 any (shuffled), 2 only ones the user has
     * not answered, 3 only the user's wrong ones; level 0 any, 1 hard (extent 3+), 2 medium (2), 3 easy (0-1).
     * The paper is kept in the user's smart-paper history.
     */
    JsonObject smartPaper(Request req, Store store) {
        JsonObject user = req.user(store);
        String uid = str(user, "uid");
        String course = req.param("courseId", req.param("courseid"));
        int num = req.intParam("questionNum", 0);
        if (num <= 0) return Reply.error(40003, "请选择题量");
        String type = req.param("type", "1");
        int level = req.intParam("level", 0);
        List<String> unitIds = new ArrayList<>(Arrays.asList(req.param("unitid").split(",")));
        // "0" (the screen's default) or nothing: all chapters
        unitIds.removeIf(u -> u.isEmpty() || "0".equals(u));
        Set<String> answeredIds = new HashSet<>();
        for (JsonObject p : store.where("qbPapers", p -> str(p, "uid").equals(uid))) {
            answeredIds.addAll(p.getAsJsonObject("answers").keySet());
        }
        List<JsonObject> pool = new ArrayList<>();
        for (JsonObject u : units(store, course, "1")) {
            if (!unitIds.isEmpty() && !unitIds.contains(str(u, "unitid"))) continue;
            for (JsonObject q : questionsOfUnit(store, str(u, "unitid"), null)) {
                if (!str(q, "parentqid").isEmpty()) continue;
                String qid = str(q, "qid");
                if ("2".equals(type) && answeredIds.contains(qid)) continue;
                if ("3".equals(type) && !marked(store, "qbWrong", uid, qid)) continue;
                int extent = q.has("extent") ? Integer.parseInt(str(q, "extent")) : 0;
                if (level == 1 && extent < 3 || level == 2 && extent != 2 || level == 3 && extent > 1) continue;
                pool.add(q);
            }
        }
        if (pool.isEmpty()) return Reply.error(40005, "所选范围暂无符合条件的试题");
        if ("1".equals(type)) java.util.Collections.shuffle(pool);
        List<JsonObject> qs = new ArrayList<>();
        for (JsonObject q : pool.subList(0, Math.min(num, pool.size()))) qs.addAll(withSubs(store, q));
        JsonObject paper = makePaper(store, uid, course, String.join(",", unitIds), "333",
                req.param("title", "智能组卷"), qs, req.intParam("time", 0) * 60L);
        paper.addProperty("smart", true);
        paper.addProperty("level", String.valueOf(level));
        JsonObject o = paperView(store, paper);
        o.addProperty("id", str(paper, "paperid"));
        return o;
    }

    /** The user's smart papers, newest first. */
    JsonObject smartPaperList(Request req, Store store) {
        JsonObject user = req.user(store);
        JsonArray list = new JsonArray();
        List<JsonObject> mine = store.where("qbPapers", p -> str(p, "uid").equals(str(user, "uid"))
                && p.has("smart"));
        int size = req.intParam("pageSize", 10);
        int index = Math.max(1, req.intParam("pageIndex", 1));
        for (int i = mine.size() - 1 - (index - 1) * size; i >= 0 && i > mine.size() - 1 - index * size; i--) {
            JsonObject p = mine.get(i);
            Report r = report(store, p);
            JsonObject o = new JsonObject();
            o.addProperty("paperid", str(p, "paperid"));
            o.addProperty("title", str(p, "title"));
            o.addProperty("type", str(p, "type"));
            o.addProperty("typename", "智能组卷");
            o.addProperty("state", str(p, "state"));
            o.addProperty("unitid", str(p, "unitid"));
            o.addProperty("courseid", str(p, "courseId"));
            o.addProperty("accuracy", fmt(r.accuracy()));
            o.addProperty("createtime", str(p, "createtime"));
            o.addProperty("questionNum", r.count);
            list.add(o);
        }
        return Reply.ok("list", list);
    }

    JsonObject dayExamList(Request req, Store store) {
        JsonObject user = req.user(store);
        JsonArray list = new JsonArray();
        for (JsonObject u : units(store, courseOf(req), "133")) {
            JsonObject o = new JsonObject();
            o.addProperty("paperid", str(u, "unitid"));
            o.addProperty("courseTitle", str(u, "title"));
            java.util.Calendar day = java.util.Calendar.getInstance();
            day.add(java.util.Calendar.DATE, -(u.has("daysAgo") ? u.get("daysAgo").getAsInt() : 0));
            o.addProperty("date", new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(day.getTime()));
            List<JsonObject> attempts = store.where("qbPapers", p -> str(p, "uid").equals(str(user, "uid"))
                    && str(p, "unitid").equals(str(u, "unitid")));
            o.addProperty("isStudy", attempts.isEmpty() ? 0 : 1);
            o.addProperty("studyNum", studyPeople(store, questionsOfUnit(store, str(u, "unitid"), null)));
            list.add(o);
        }
        return Reply.ok("list", list);
    }

    /** One day's practice: its question count and how many of them the user has answered. */
    JsonObject dayExamDetail(Request req, Store store) {
        JsonObject user = req.user(store);
        JsonObject unit = store.find("qbUnits", "unitid", req.required("paperid"));
        if (unit == null || !"133".equals(str(unit, "type"))) return Reply.error(40004, "练习不存在");
        List<JsonObject> qs = questionsOfUnit(store, str(unit, "unitid"), null);
        JsonObject day = new JsonObject();
        day.addProperty("paperid", str(unit, "unitid"));
        day.addProperty("totalnumber", qs.size());
        day.addProperty("studynumber", answered(store, str(user, "uid"), qs)[0]);
        java.util.Calendar d = java.util.Calendar.getInstance();
        d.add(java.util.Calendar.DATE, -(unit.has("daysAgo") ? unit.get("daysAgo").getAsInt() : 0));
        day.addProperty("date", new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(d.getTime()));
        // the day's PDF material: a document of the unit, served as the documents are
        JsonObject doc = store.find("documents", "unitid", str(unit, "unitid"));
        day.addProperty("kejianurl", doc == null ? "" : BackendServer.get().baseUrl() + "/files/doc/" + str(doc, "id") + ".pdf");
        return Reply.ok("dayexam", day);
    }

    /**
     * A paper that is one fixed unit (daily practice, monthly exam): paperid names either the user's attempt or the
     * unit; the user's latest attempt of the unit is returned (its record once handed in), else a new attempt.
     */
    JsonObject attemptPaper(Request req, Store store) {
        JsonObject user = req.user(store);
        JsonObject paper = attempt(store, user, req.required("paperid"), req.param("type"));
        if (paper == null) return Reply.error(40004, "试卷不存在");
        return paperView(store, paper);
    }

    JsonObject attempt(Store store, JsonObject user, String id, String type) {
        JsonObject paper = ownPaper(store, user, id);
        if (paper != null) return paper;
        JsonObject unit = store.find("qbUnits", "unitid", id);
        if (unit == null) return null;
        for (JsonObject p : store.where("qbPapers", p -> str(p, "uid").equals(str(user, "uid"))
                && str(p, "unitid").equals(id))) {
            paper = p;
        }
        if (paper != null) return paper;
        return makePaper(store, str(user, "uid"), str(unit, "courseId"), id, type.isEmpty() ? str(unit, "type") : type,
                str(unit, "title"), questionsOfUnit(store, id, null), unit.has("timing") ? unit.get("timing").getAsLong() : 0);
    }

    // ---------------------------------------------------------------- homework (live class / coaching)

    JsonObject taskInfo(Request req, Store store) {
        req.user(store);
        JsonObject unit = store.find("qbUnits", "unitid", req.required("id"));
        if (unit == null) return Reply.error(40004, "练习不存在");
        JsonObject o = Reply.ok();
        o.addProperty("title", str(unit, "title"));
        o.addProperty("taskTitle", str(unit, "title"));
        JsonObject exam = null;
        for (JsonObject e : store.all("exams")) {
            if (ExamHandler.course(e, str(unit, "courseId")) != null) exam = e;
        }
        o.addProperty("categoryTitle", exam == null ? "" : str(exam, "examTitle"));
        o.addProperty("joinNum", String.valueOf(store.where("qbPapers", p -> str(p, "unitid").equals(str(unit, "unitid"))).size()));
        o.addProperty("paperid", str(unit, "unitid"));
        return o;
    }

    /** A Zhuoyou course item's article (zyArticles by configureId), its fields at the top as the article page reads them. */
    JsonObject article(Request req, Store store) {
        req.user(store);
        JsonObject item = store.find("zyConfigures", "id", req.required("configureId"));
        JsonObject a = item == null ? null : store.find("zyArticles", "configureId", str(item, "id"));
        if (a == null) return Reply.error(40004, "文章不存在");
        JsonObject o = Reply.ok();
        for (String k : a.keySet()) o.add(k, a.get(k).deepCopy());
        o.addProperty("id", str(item, "id"));
        o.addProperty("ios_issue_date", str(a, "issue_date"));
        return o;
    }

    /** The user's attempt of a homework unit (HomeworkResult), made on first request. */
    JsonObject homeworkPaper(Request req, Store store) {
        JsonObject user = req.user(store);
        JsonObject paper = ownPaper(store, user, req.param("paperid"));
        if (paper == null) {
            JsonObject unit = homeworkUnit(req, store);
            paper = attempt(store, user, unit != null ? str(unit, "unitid") : req.param("paperid"), "zy");
        }
        if (paper == null) return Reply.error(40004, "作业不存在");
        return homeworkView(store, paper);
    }

    /**
     * The homework unit a request names: "id" (live-class homework), "configureId" (a Zhuoyou course's item) or
     * "uuid" (a public class's).
     */
    static JsonObject homeworkUnit(Request req, Store store) {
        if (!req.param("id").isEmpty()) return store.find("qbUnits", "unitid", req.param("id"));
        if (!req.param("configureId").isEmpty()) return store.find("qbUnits", "configureId", req.param("configureId"));
        // a public-class course's item names its homework by its uuid, the Zhuoyou item's id (LiveHandler.publicCourse)
        if (!req.param("uuid").isEmpty()) {
            JsonObject u = store.find("qbUnits", "uuid", req.param("uuid"));
            return u != null ? u : store.find("qbUnits", "configureId", req.param("uuid"));
        }
        return null;
    }

    /** The user's latest attempt of the homework unit: paperid "0" before any, CurState 1 once handed in. */
    JsonObject homeworkLastPaper(Request req, Store store) {
        JsonObject user = req.user(store);
        JsonObject unit = homeworkUnit(req, store);
        if (unit == null) return Reply.error(40004, "作业不存在");
        JsonObject last = null;
        for (JsonObject p : store.where("qbPapers", p -> str(p, "uid").equals(str(user, "uid"))
                && str(p, "unitid").equals(str(unit, "unitid")))) {
            last = p;
        }
        JsonObject o = Reply.ok();
        o.addProperty("paperid", last == null ? "0" : str(last, "paperid"));
        o.addProperty("CurState", last == null ? "" : str(last, "state"));
        return o;
    }

    /** A new attempt of the homework unit the request names. */
    JsonObject homeworkNewPaper(Request req, Store store) {
        JsonObject user = req.user(store);
        JsonObject unit = homeworkUnit(req, store);
        if (unit == null) return Reply.error(40004, "作业不存在");
        JsonObject paper = makePaper(store, str(user, "uid"), str(unit, "courseId"), str(unit, "unitid"), "zy",
                str(unit, "title"), questionsOfUnit(store, str(unit, "unitid"), null), 0);
        return homeworkView(store, paper);
    }

    JsonObject homeworkView(Store store, JsonObject paper) {
        Report r = report(store, paper);
        JsonObject o = Reply.ok();
        o.addProperty("paperid", str(paper, "paperid"));
        o.addProperty("title", str(paper, "title"));
        o.addProperty("curState", str(paper, "state"));
        o.addProperty("lastQid", String.valueOf(paper.get("lastqid").getAsInt()));
        o.addProperty("yes", String.valueOf(r.right));
        o.addProperty("no", String.valueOf(r.wrong));
        o.addProperty("totalNum", String.valueOf(r.count));
        o.addProperty("totalscore", fmt(r.score));
        o.addProperty("accuracy", fmt(r.accuracy()));
        o.addProperty("wasteTime", String.valueOf(paper.get("wastetime").getAsLong()));
        o.addProperty("createTime", str(paper, "createtime"));
        o.addProperty("qrcode", "");
        JsonArray list = new JsonArray();
        JsonObject answers = paper.getAsJsonObject("answers");
        for (JsonElement e : paper.getAsJsonArray("qids")) {
            JsonObject q = store.find("qbQuestions", "qid", e.getAsString());
            if (q == null) continue;
            JsonObject a = answers.getAsJsonObject(e.getAsString());
            JsonObject h = new JsonObject();
            h.addProperty("qid", str(q, "qid"));
            // homework types: 1 single, 2 multiple, 3 judgement
            h.addProperty("type", String.valueOf(q.get("enginemode").getAsInt()));
            h.addProperty("title", str(q, "stem"));
            h.addProperty("options", join(q, "options", "^*@*^"));
            h.addProperty("answer", places(q, str(q, "answer"), true));
            h.addProperty("explanation", str(q, "explanation"));
            h.addProperty("userAnswer", a == null ? "" : str(a, "useranswer"));
            // homework marks "1" right and "0" otherwise
            h.addProperty("isRight", a != null && a.get("isright").getAsInt() == 1 ? "1" : "0");
            h.addProperty("wasteTime", a == null ? "0" : String.valueOf(a.get("wastetime").getAsInt()));
            h.addProperty("score", fmt(fenzhi(q)));
            list.add(h);
        }
        o.add("list", list);
        return o;
    }

    JsonObject homeworkAnswer(Request req, Store store) {
        return saveAnswer(req, store, false);
    }

    JsonObject homeworkHandIn(Request req, Store store) {
        JsonObject o = handIn(req, store);
        if (o.get("errcode").getAsInt() != 0) return o;
        return homeworkView(store, store.find("qbPapers", "paperid", req.param("paperid")));
    }

    // ---------------------------------------------------------------- helpers

    /** How many rows of the table have value under key — for a test to read (its JSON classes stay out here). */
    public static int count(Store store, String table, String key, String value) {
        return store.where(table, r -> value.equals(str(r, key))).size();
    }

    static Request withParam(Request req, String name, String value) {
        java.util.Map<String, String> params = new java.util.HashMap<>(req.params);
        params.put(name, value);
        return new Request(req.path, params);
    }

    static String courseOf(Request req) {
        return req.param("courseid", req.param("courseId"));
    }

    /** The questions of a unit (optionally one knowledge point) in seed order, sub-questions after their group. */
    static List<JsonObject> questionsOfUnit(Store store, String unitid, String kp) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject q : store.where("qbQuestions", q -> str(q, "unitid").equals(unitid)
                && (kp == null || str(q, "kp").equals(kp)))) {
            if (!str(q, "parentqid").isEmpty()) continue;
            out.addAll(withSubs(store, q));
        }
        return out;
    }

    static List<JsonObject> withSubs(Store store, JsonObject q) {
        List<JsonObject> out = new ArrayList<>();
        out.add(q);
        if (q.has("struct") && q.get("struct").getAsInt() == 2) {
            out.addAll(store.where("qbQuestions", s -> str(s, "parentqid").equals(str(q, "qid"))
                    && !str(s, "qid").equals(str(q, "qid"))));
        }
        return out;
    }

    static JsonObject unitOf(Store store, JsonObject q) {
        return store.find("qbUnits", "unitid", str(q, "unitid"));
    }

    static boolean containsQid(JsonObject paper, String qid) {
        for (JsonElement e : paper.getAsJsonArray("qids")) {
            if (e.getAsString().equals(qid)) return true;
        }
        return false;
    }

    static boolean marked(Store store, String table, String uid, String qid) {
        return !store.where(table, m -> str(m, "uid").equals(uid) && str(m, "qid").equals(qid)).isEmpty();
    }

    static JsonObject note(Store store, String uid, String qid) {
        List<JsonObject> n = store.where("qbNotes", m -> str(m, "uid").equals(uid) && str(m, "qid").equals(qid));
        return n.isEmpty() ? null : n.get(0);
    }

    static JsonObject mark(String uid, JsonObject q, String course) {
        JsonObject m = new JsonObject();
        m.addProperty("uid", uid);
        m.addProperty("qid", str(q, "qid"));
        m.addProperty("unitid", str(q, "unitid"));
        m.addProperty("courseId", course);
        m.addProperty("time", now());
        return m;
    }

    /** [answered, right] over the user's latest answer to each question. */
    static int[] answered(Store store, String uid, List<JsonObject> qs) {
        Set<String> ids = new HashSet<>();
        for (JsonObject q : qs) ids.add(str(q, "qid"));
        java.util.Map<String, Integer> latest = new java.util.HashMap<>();
        for (JsonObject p : store.where("qbPapers", p -> str(p, "uid").equals(uid))) {
            JsonObject answers = p.getAsJsonObject("answers");
            for (String qid : answers.keySet()) {
                if (ids.contains(qid)) latest.put(qid, answers.getAsJsonObject(qid).get("isright").getAsInt());
            }
        }
        int right = 0;
        for (int v : latest.values()) {
            if (v == 1) right++;
        }
        return new int[]{latest.size(), right};
    }

    /** The score of the user's latest handed-in paper of the unit, "" before any. */
    static String latestScore(Store store, String uid, String unitid) {
        String score = "";
        for (JsonObject p : store.where("qbPapers", p -> str(p, "uid").equals(uid) && str(p, "unitid").equals(unitid)
                && "1".equals(str(p, "state")))) {
            score = fmt(report(store, p).score);
        }
        return score;
    }

    static int studyPeople(Store store, List<JsonObject> qs) {
        Set<String> ids = new HashSet<>();
        for (JsonObject q : qs) ids.add(str(q, "qid"));
        Set<String> people = new HashSet<>();
        for (JsonObject p : store.all("qbPapers")) {
            for (String qid : p.getAsJsonObject("answers").keySet()) {
                if (ids.contains(qid)) people.add(str(p, "uid"));
            }
        }
        return people.size();
    }

    static int studyDays(Store store, String uid) {
        Set<String> days = new HashSet<>();
        for (JsonObject p : store.where("qbPapers", p -> str(p, "uid").equals(uid))) {
            JsonObject answers = p.getAsJsonObject("answers");
            for (String qid : answers.keySet()) days.add(str(answers.getAsJsonObject(qid), "time").substring(0, 10));
        }
        return days.size();
    }

    /** "作答N次，正确率x%" over every user's answers to the question. */
    static String statistics(Store store, String qid) {
        int n = 0;
        int right = 0;
        for (JsonObject p : store.all("qbPapers")) {
            JsonObject a = p.getAsJsonObject("answers").getAsJsonObject(qid);
            if (a == null || a.get("isright").getAsInt() == 0) continue;
            n++;
            if (a.get("isright").getAsInt() == 1) right++;
        }
        return "作答" + n + "次，正确率" + percent(right, n);
    }

    static double fenzhi(JsonObject q) {
        return q.has("fenzhi") ? q.get("fenzhi").getAsDouble() : 1;
    }

    static String percent(int part, int whole) {
        return whole == 0 ? "0%" : fmt(Math.round(part * 1000.0 / whole) / 10.0) + "%";
    }

    static String fmt(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.format(Locale.ROOT, "%.1f", d);
    }

    static String join(JsonObject q, String field, String sep) {
        List<String> parts = new ArrayList<>();
        if (q.has(field)) {
            for (JsonElement e : q.getAsJsonArray(field)) parts.add(e.getAsString());
        }
        return String.join(sep, parts);
    }

    static String xml(String name, String text) {
        return "<" + name + ">" + esc(text) + "</" + name + ">";
    }

    static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new java.util.Date());
    }
}
