/*
 * Stand-in for the app's backend, area "video": my courses (study tab, class homes) and their video modules, chapters
 * and lessons, micro classes, daily short videos, exam encyclopedia and news articles, the morning and evening audio papers, Zhuoyou study notes and reflections, the
 * course-power check (a course the user has not bought stays locked), lesson play addresses, the last play position
 * of each lesson (play records), lesson ratings and the study statistics and learning analysis computed from the play
 * records, the live area's replay positions (livePositions) and the question-bank area's papers (qbPapers), read only.
 * Tables: videoModules, classQbModules (a class home's question modules), videoLessons, playRecords, videoRatings,
 * morningPapers, eveningPapers, zyConfigures, zyNotes,
 * zyPerceptions, zyStudyRecords, microClasses, microClassTypes, articleLevels, articles, headlines, shortVideos; "members" (uid, courseId) and the paid orders of the
 * shop area ("orders", "commodities") are the bought courses.
 * Lesson play addresses point at the MediaHost (the stand-in for the video CDN).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.Store.str;

public final class VideoHandler implements BackendServer.Area {
    /** errcode the player screens read as "not bought" (ViewVideoAct.sendErrorMessage). */
    static final int NOT_BOUGHT = 40036;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private MediaHost media;
    private BackendServer server;

    @Override
    public void register(BackendServer s) {
        server = s;
        try {
            media = new MediaHost(s.store);
        } catch (java.io.IOException e) {
            throw new IllegalStateException("media host did not start", e);
        }
        s.route("/myStudyCenter/checkUserPower", this::checkUserPower);
        s.route("/myStudyCenter/findMyCourseLists", this::myCourseLists);
        s.route("/myStudyCenter/findMyCourseDetailNew", this::myCourseDetail);
        s.route("/index/getModuleListNew", this::moduleList);
        s.route("/video/getModuleVideoSource", this::moduleVideoSource);
        s.route("/video/getvideolist", this::videoList);
        s.route("/video/getvideolist_v3", this::videoList);
        s.route("/video/getvideocode", this::videoCode);
        s.route("/video/setLastPlayPosition", this::setLastPlayPosition);
        s.route("/study/setremainder", this::setRemainder);
        s.route("/knowPoint/getEvaluationDetail", this::evaluationDetail);
        s.route("/knowPoint/evaluationKnowPointVideo", this::evaluate);
        s.route("/study/getVod3Date", this::vodTopStats);
        s.route("/study/getVodOrliveRecord", this::vodRecords);
        s.route("/learning/getVod3Date", this::vodTopStats);
        s.route("/learning/getVodOrliveRecord", this::vodRecords);
        s.route("/learning/getLearningAnalysis", this::learningAnalysis);
        s.route("/class/getMyCourseList", this::studyCourseList);
        s.route("/class/getSupperMyCategoryList", this::studyCategories);
        s.route("/class/addCoursetTop", this::pinCourse);
        s.route("/userInfo/checkcourse_v9", this::classHome);
        s.route("/myStudyCenter/findMyTeacher", this::myTeacher);
        s.route("/zy/getZyMorningPaperList", this::morningPapers);
        s.route("/zy/getZyMorningPaperDetail", this::morningPaper);
        s.route("/zy/getZyMorningPaperAudioList", this::morningAudios);
        s.route("/zy/getZyEveningPaperList", this::eveningPapers);
        s.route("/zy/getZyEveningPaperDetail", this::eveningPaper);
        s.route("/zy/getZyDailyPaper", this::dailyPapers);
        s.route("/zyMyCourse/addOrUpdateNote", this::saveNote);
        s.route("/zy/getNoteByconfigureId", this::note);
        s.route("/zy/getNoteList", this::notes);
        s.route("/zy/addPerception", this::savePerception);
        s.route("/zy/getPerceptionBycatelogId", this::perception);
        s.route("/zy/getCatalogList", this::zyCatalog);
        s.route("/zy/addRecentStudyRecord", this::addRecentStudy);
        s.route("/zyMyCourse/getConfigureChildList", this::zyItemDetail);
        s.route("/zyMyCourse/getVideoDetailByConfigureId", this::zyVideo);
        s.route("/zy/addEvaluate", this::zyEvaluate);
        s.route("/study/studyhistory", this::practiceHistory);
        s.route("/index/getMicroClassroomList", this::microClasses);
        s.route("/index/getMicroDetail", this::microClass);
        s.route("/index/addLike", this::likeMicroClass);
        s.route("/video/getKnowPointVideoModuleList", this::chapterModules);
        s.route("/video/getvideoAndTermLiveModulelistbycid", this::courseModules);
        s.route("/knowPoint/getlist", this::knowPoints);
        s.route("/knowPoint/getdetail", this::knowPoint);
        s.route("/ytkVideo/findVideoGoodsDetail", this::videoGoods);
        s.route("/ytkVideo/findChildVideo", this::videoGoodsChapter);
        s.route("/video/getFreeVideoTermListByCategoryid", this::freeLessons);
        s.route("/video/getFreeVideoList", this::freeLesson);
        s.route("/userInfo/changeExamId", this::examColumn);
        s.route("/typeLevel/getThreeSortLevel", this::articleLevels);
        s.route("/article/selectArticleListSmall", this::articles);
        s.route("/referral/findReferralList", this::relatedArticles);
        s.route("/index/getTouTiaoDetail", this::headline);
        s.route("/class/getMyCategoryList", this::boughtExams);
        s.route("/class/getClassPageData", this::classPage);
        s.route("/index/getUnitByCategory", this::examSubjects);
        s.route("/fanli/getMemberModuleList", this::memberModules);
        s.route("/video/queryShortVideoList", this::dailyShortVideos);
        s.route("/video/devaluation", this::shortVideos);
        s.route("/video/info", this::shortVideo);
        s.route("/video/videoEsList", this::relatedShortVideos);
        s.route("/myStudyCenter/findUnitLearningReport", this::unitReport);
        s.route("/index/getIndexData", this::examHome);
        s.route("/study/getHighFrequencyList", this::highFrequency);
    }

    /** Whether the user bought the course: a row of "members", or a paid order ("orders", state 1) of a commodity of it. */
    static boolean bought(Store store, JsonObject user, String courseId) {
        String uid = str(user, "uid");
        if (!store.where("members", m -> str(m, "uid").equals(uid) && str(m, "courseId").equals(courseId)).isEmpty()) {
            return true;
        }
        for (JsonObject order : store.where("orders", o -> str(o, "uid").equals(uid) && "1".equals(str(o, "state")))) {
            if (!order.has("commodityIds")) continue;
            for (var id : order.getAsJsonArray("commodityIds")) {
                JsonObject c = store.find("commodities", "id", id.getAsString());
                if (c != null && str(c, "courseId").equals(courseId)) return true;
            }
        }
        return false;
    }

    /** state "2" = may study, "0" = not bought. */
    JsonObject checkUserPower(Request req, Store store) {
        JsonObject user = req.user(store);
        String courseId = req.param("courseid", req.param("courseId"));
        if (courseId.isEmpty()) throw new Request.Invalid("缺少参数 courseid");
        if (course(store, courseId) == null) return Reply.error(40004, "课程不存在");
        JsonObject o = new JsonObject();
        boolean has = bought(store, user, courseId);
        o.addProperty("state", has ? "2" : "0");
        o.addProperty("ytkState", has ? "1" : "0");
        o.addProperty("id", has ? str(user, "uid") + courseId : "");
        o.addProperty("CXMark", "");
        o.addProperty("banxing", "");
        o.addProperty("modules", store.where("members", m -> str(m, "uid").equals(str(user, "uid")) && str(m, "courseId").equals(courseId)).stream().map(m -> str(m, "modules")).findFirst().orElse(""));
        return Reply.ok(o);
    }

    /** The user's bought courses; state 1 = valid (the only state bought courses have here), 2 = expired, 3 = frozen. */
    JsonObject myCourseLists(Request req, Store store) {
        JsonObject user = req.user(store);
        int state = req.intParam("state", 1);
        int pageSize = Math.max(1, req.intParam("pagesize", 15));
        int pageIndex = Math.max(1, req.intParam("pageindex", 1));
        List<JsonObject> rows = new ArrayList<>();
        if (state == 1 || state == 2) {
            for (JsonObject m : store.where("members", x -> str(x, "uid").equals(str(user, "uid")))) {
                JsonObject c = course(store, str(m, "courseId"));
                if (c == null) continue;
                long days = daysLeft(str(m, "endTime"));
                boolean valid = str(m, "endTime").isEmpty() || LocalDateTime.parse(str(m, "endTime"), TIME).isAfter(LocalDateTime.now());
                if ((state == 1) != valid) continue;
                JsonObject r = new JsonObject();
                r.addProperty("id", str(user, "uid") + str(c, "id"));
                r.addProperty("courseid", str(c, "id"));
                r.addProperty("coursename", str(c, "title"));
                JsonObject goods = store.where("commodities", x -> str(x, "courseId").equals(str(c, "id"))).stream().findFirst().orElse(null);
                r.addProperty("coursetype", goods == null ? "" : str(goods, "title"));
                r.addProperty("subtitle", goods == null ? "" : str(goods, "subtitle"));
                r.addProperty("cover", "");
                r.addProperty("categoryId", str(c, "categoryId"));
                r.addProperty("commodityId", goods == null ? "" : str(goods, "id"));
                r.addProperty("agreementid", str(ShopHandler.signed(store, user, str(c, "id")), "agreementid")); // the course's signed agreement (shop)
                r.addProperty("agreestate", "1");
                r.addProperty("buyDate", str(m, "buyDate"));
                r.addProperty("curState", valid ? "学习中" : "已过期"); // the course's state as its pages show it
                r.addProperty("state", state == 1 ? "1" : "过期");
                r.addProperty("showType", m.has("showType") ? str(m, "showType") : "1"); // 2 实战, 3 双师, 4 VIP, else 1 精讲
                r.addProperty("validity", str(m, "endTime"));
                r.addProperty("validityDay", String.valueOf(Math.max(0, days)));
                r.addProperty("remaindertime", Math.max(0, days));
                r.addProperty("LearningTime", String.valueOf(watchedSeconds(store, str(user, "uid"), str(c, "id"), null)));
                r.addProperty("videotime", String.valueOf(watchedSeconds(store, str(user, "uid"), str(c, "id"), null)));
                r.addProperty("CXMark", 0);
                // an open restudy application of the course (shop) is awaiting review
                r.addProperty("CXState", store.where("restudyApplications", a -> str(a, "uid").equals(str(user, "uid"))
                        && str(a, "courseid").equals(str(c, "id")) && "0".equals(str(a, "curstate"))).isEmpty() ? "" : "等待审核");
                rows.add(r);
            }
        }
        JsonArray page = new JsonArray();
        for (int i = (pageIndex - 1) * pageSize; i < Math.min(rows.size(), pageIndex * pageSize); i++) page.add(rows.get(i));
        JsonObject o = new JsonObject();
        o.add("myCourseList", page);
        o.addProperty("total", rows.size());
        o.addProperty("pagecount", (rows.size() + pageSize - 1) / pageSize);
        o.addProperty("firstTitle", "实战课程");
        o.addProperty("secondTitle", "精讲课程");
        // the valid courses' public classes: the next not ended (the list's live header) and the last ended (its replay)
        Set<String> courses = new LinkedHashSet<>();
        if (state == 1) for (JsonObject r : rows) courses.add(str(r, "courseid"));
        JsonObject recent = null, replay = null;
        for (JsonObject l : store.where("publicLives", x -> courses.contains(str(x, "courseId")))) {
            int s = LiveHandler.stateNum(l);
            if (s != 1 && (recent == null || LiveHandler.start(l).isBefore(LiveHandler.start(recent)))) recent = l;
            if (s == 1 && (replay == null || LiveHandler.end(l).isAfter(LiveHandler.end(replay)))) replay = l;
        }
        if (recent != null) o.add("recentLive", headerLive(recent));
        if (replay != null) o.add("playBackLive", headerLive(replay));
        return Reply.ok(o);
    }

    /** A public class as the bought-course list's header reads it: stateNum -1 to come, 0 on, 1 ended. */
    private static JsonObject headerLive(JsonObject l) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"courseId", "title", "cover", "livesource", "zyTrainingId", "zyTrainingTitle"}) {
            o.addProperty(k, str(l, k));
        }
        o.addProperty("id", str(l, "liveId"));
        o.addProperty("starttime", LiveHandler.start(l).format(TIME));
        o.addProperty("endtime", LiveHandler.end(l).format(TIME));
        o.addProperty("stateNum", LiveHandler.stateNum(l));
        JsonObject t = new JsonObject();
        t.addProperty("teachername", str(l, "teacher"));
        t.addProperty("teacher_photo", str(l, "teachericon"));
        o.add("teacherInfo", t);
        return o;
    }

    /**
     * A course's high-frequency banks: the knowledge-point bank (module 20: its chapters, each a set to practise) and
     * the error-prone bank (module 21: the user's wrong questions of the course). Each is open ("1") to a member whose
     * modules name it, "-1" once the membership has ended (renew), else "0" (buy).
     */
    JsonObject highFrequency(Request req, Store store) {
        JsonObject user = req.user(store);
        String uid = str(user, "uid");
        String courseId = req.required("courseid");
        if (course(store, courseId) == null) return Reply.error(40004, "课程不存在");
        JsonObject member = store.where("members", m -> str(m, "uid").equals(uid) && str(m, "courseId").equals(courseId))
                .stream().findFirst().orElse(null);
        List<String> modules = member == null ? List.of() : List.of(str(member, "modules").split(","));
        boolean ended = member != null && !str(member, "endTime").isEmpty()
                && LocalDateTime.parse(str(member, "endTime"), TIME).isBefore(LocalDateTime.now());
        String validity = member == null ? "" : str(member, "endTime");
        JsonArray points = new JsonArray();
        for (JsonObject u : store.where("qbUnits", x -> str(x, "courseId").equals(courseId) && "1".equals(str(x, "type")))) {
            JsonObject p = new JsonObject();
            p.addProperty("title", str(u, "title"));
            p.addProperty("courseid", courseId);
            p.addProperty("knowPointType", str(u, "unitid"));
            p.addProperty("questionNum", String.valueOf(store.where("qbQuestions", q -> str(q, "unitid").equals(str(u, "unitid"))).size()));
            p.addProperty("studyNum", String.valueOf(store.where("qbPapers", q -> str(q, "uid").equals(uid) && str(q, "unitid").equals(str(u, "unitid"))).size()));
            points.add(p);
        }
        JsonArray errors = new JsonArray();
        JsonObject wrong = new JsonObject();
        wrong.addProperty("title", "我的错题");
        wrong.addProperty("courseid", courseId);
        wrong.addProperty("errType", "7");
        wrong.addProperty("questionNum", String.valueOf(store.where("qbWrong", m -> str(m, "uid").equals(uid) && str(m, "courseId").equals(courseId)).size()));
        wrong.addProperty("studyNum", "0");
        errors.add(wrong);
        JsonArray banks = new JsonArray();
        String[][] kinds = {{"高频考点", "1", "20"}, {"高频易错", "2", "21"}};
        JsonObject o = new JsonObject();
        for (String[] k : kinds) {
            JsonObject b = new JsonObject();
            b.addProperty("title", k[0]);
            b.addProperty("buy", "购买");
            b.addProperty("state", Integer.parseInt(k[1]));
            banks.add(b);
            String state = !modules.contains(k[2]) ? "0" : ended ? "-1" : "1";
            o.addProperty("1".equals(k[1]) ? "isbuyKnowPointList" : "isbuyErrList", state);
        }
        o.addProperty("KnowPointListValidity", validity);
        o.addProperty("errListValidity", validity);
        o.add("KnowPointList", points);
        o.add("errList", errors);
        o.add("adList", new JsonArray());
        o.add("bankList", banks);
        return Reply.ok(o);
    }

    /** Whole days from now until a "yyyy-MM-dd HH:mm:ss" end time (0 or less once it has passed; 0 without one). */
    static long daysLeft(String endTime) {
        if (endTime.isEmpty()) return 0;
        return java.time.Duration.between(LocalDateTime.now(), LocalDateTime.parse(endTime, TIME)).toDays();
    }

    /** One course of the study centre: its video modules with the user's access, and the user's study time. */
    JsonObject myCourseDetail(Request req, Store store) {
        JsonObject user = req.user(store);
        String courseId = req.required("courseId");
        boolean has = bought(store, user, courseId);
        JsonArray vod = new JsonArray();
        for (JsonObject m : store.where("videoModules", x -> str(x, "courseId").equals(courseId))) {
            JsonObject v = new JsonObject();
            v.addProperty("title", str(m, "title"));
            v.addProperty("cover", str(m, "cover"));
            v.addProperty("module", str(m, "module"));
            v.addProperty("grade", str(m, "grade"));
            v.addProperty("memberSystemId", str(m, "memberSysId"));
            v.addProperty("isBuy", has ? "1" : "0");
            // a module sold as intensive-lecture video goods says so in its row ("videogoods"); the rest are memberships
            v.addProperty("type", m.has("type") ? str(m, "type") : "member");
            v.addProperty("endTime", "");
            v.addProperty("restDay", "");
            v.addProperty("rate", progressPercent(store, str(user, "uid"), courseId, str(m, "module")));
            vod.add(v);
        }
        String uid = str(user, "uid");
        JsonObject o = new JsonObject();
        o.add("courseList", new JsonArray());
        o.add("jsonVodArray", vod);
        o.add("jsonLiveArray", new JsonArray());
        o.addProperty("todayStudyTime", watchedSeconds(store, uid, null, LocalDate.now().toString()));
        o.addProperty("totalTime", watchedSeconds(store, uid, null, null));
        o.addProperty("studytime", String.valueOf(continuousDays(store, uid)));
        return Reply.ok(o);
    }

    /** The video modules of an exam (type 4 = video modules). */
    JsonObject moduleList(Request req, Store store) {
        String categoryId = req.required("categoryId");
        JsonArray list = new JsonArray();
        if ("4".equals(req.param("type", "4"))) {
            for (JsonObject m : store.where("videoModules", x -> str(x, "categoryId").equals(categoryId))) {
                JsonObject v = m.deepCopy();
                v.remove("categoryId");
                v.remove("videosource");
                list.add(v);
            }
        }
        return Reply.ok("moduleList", list);
    }

    JsonObject moduleVideoSource(Request req, Store store) {
        JsonObject m = module(store, req.param("courseid"), req.required("module"));
        if (m == null) return Reply.error(40004, "视频模块不存在");
        JsonObject o = new JsonObject();
        o.addProperty("videosource", m.get("videosource").getAsInt());
        return Reply.ok(o);
    }

    /**
     * The lesson tree of a module (grade 2: chapters with their lessons; grade 3: chapters with their sections, each
     * with its lessons in {@code twolist}), with the user's access to each lesson.
     */
    JsonObject videoList(Request req, Store store) {
        JsonObject user = req.user(store);
        String courseId = req.required("courseid");
        JsonObject m = module(store, courseId, req.required("type"));
        if (m == null) return Reply.error(40004, "视频模块不存在");
        boolean has = bought(store, user, courseId);
        Map<String, JsonArray> chapters = new LinkedHashMap<>();
        Map<String, Map<String, JsonArray>> sections = new LinkedHashMap<>();
        List<JsonObject> lessons = lessons(store, courseId, str(m, "module"));
        int totalTime = 0, watchedTime = 0;
        for (JsonObject l : lessons) {
            // the module's length and the user's watched seconds of it (ChapterLessonActivity's times and ring)
            totalTime += l.get("timelength").getAsInt();
            JsonObject r = record(store, str(user, "uid"), str(l, "vid"));
            if (r != null) for (var d : r.getAsJsonObject("days").entrySet()) watchedTime += d.getValue().getAsInt();
            JsonObject v = new JsonObject();
            v.addProperty("vid", str(l, "vid"));
            v.addProperty("title", str(l, "title"));
            v.addProperty("two", str(l, "title"));
            v.addProperty("cover", str(l, "cover"));
            v.addProperty("isbuy", has ? 1 : 0);
            v.addProperty("isfree", l.get("isfree").getAsInt());
            v.addProperty("video_size", "");
            chapters.computeIfAbsent(str(l, "chapter"), k -> new JsonArray()).add(v);
            sections.computeIfAbsent(str(l, "chapter"), k -> new LinkedHashMap<>()).computeIfAbsent(str(l, "section"), k -> new JsonArray()).add(v);
        }
        int grade = m.get("grade").getAsInt();
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonArray> e : chapters.entrySet()) {
            JsonObject c = new JsonObject();
            c.addProperty("one", e.getKey());
            c.addProperty("jindu", chapterProgress(store, str(user, "uid"), courseId, e.getValue()));
            JsonArray ones = new JsonArray();
            for (Map.Entry<String, JsonArray> section : sections.get(e.getKey()).entrySet()) {
                JsonObject one = new JsonObject();
                one.addProperty("two", section.getKey());
                one.addProperty("title", section.getKey());
                one.add("twolist", section.getValue());
                ones.add(one);
            }
            c.add("onelist", grade == 3 ? ones : e.getValue());
            list.add(c);
        }
        JsonObject o = new JsonObject();
        o.addProperty("moduleName", str(m, "title"));
        o.addProperty("grade", grade);
        o.addProperty("isshare", "0");
        o.addProperty("isBuy", has ? 1 : 0);
        o.addProperty("isShowFreeCard", 0);
        o.addProperty("freeWatchLength", 0);
        o.addProperty("restWatchTimeLength", 0);
        o.addProperty("videoCount", lessons.size());
        o.addProperty("totalTimeLength", String.valueOf(totalTime));
        o.addProperty("totalWatchTimeLength", String.valueOf(watchedTime));
        o.addProperty("validay", "");
        o.addProperty("memberSysId", str(m, "memberSysId"));
        o.add("list", list);
        return Reply.ok(o);
    }

    /** A lesson's play address; a lesson that is not free stays locked until the course is bought. */
    JsonObject videoCode(Request req, Store store) {
        JsonObject user = req.user(store);
        String courseId = req.required("courseid");
        JsonObject l = lesson(store, courseId, req.required("vid"));
        if (l == null) return Reply.error(40004, "视频不存在");
        if (l.get("isfree").getAsInt() != 1 && !bought(store, user, courseId)) {
            return Reply.error(NOT_BOUGHT, "您尚未购买，无法学习本视频内容");
        }
        JsonObject record = record(store, str(user, "uid"), str(l, "vid"));
        JsonObject rating = rating(store, str(user, "uid"), str(l, "vid"));
        JsonObject o = new JsonObject();
        o.addProperty("videocode", media.url(str(l, "vid")));
        o.addProperty("title", str(l, "title"));
        o.addProperty("cover", str(l, "cover"));
        o.addProperty("lastposition", record == null ? "0" : str(record, "lastposition"));
        o.addProperty("isfree", str(l, "isfree"));
        o.addProperty("kejianurl", str(l, "kejianurl"));
        o.addProperty("videosource", "1");
        o.addProperty("isEvaluation", rating == null ? "0" : "1");
        o.addProperty("channelnumber", str(l, "vid"));
        o.add("parameters", com.google.gson.JsonParser.parseString(BjyHandler.playParameters(user, str(l, "vid"))));
        o.addProperty("timelength", str(l, "timelength"));
        o.addProperty("VideoListsId", str(l, "vid"));
        JsonObject detail = new JsonObject();
        detail.addProperty("teacherName", str(l, "teacherName"));
        detail.addProperty("teacherid", str(l, "teacherid"));
        detail.addProperty("teacherIcon", "");
        detail.addProperty("teacherDetail", "");
        detail.addProperty("mainspeak", "");
        detail.add("evaluation", teacherStars(store, str(l, "teacherid")));
        o.add("evaluationDetail", detail);
        return Reply.ok(o);
    }

    /**
     * Saves where the user is in a lesson (seconds). A position ahead of the last one counts as watched time (at
     * most the time between two reports, 60 s); jumping back or a seek forward adds nothing.
     */
    JsonObject setLastPlayPosition(Request req, Store store) {
        JsonObject user = req.user(store);
        String courseId = req.required("courseid");
        JsonObject l = lesson(store, courseId, req.required("code"));
        if (l == null) return Reply.error(40004, "视频不存在");
        int position = req.intParam("lastposition", -1);
        if (position < 0) throw new Request.Invalid("lastposition 无效");
        if (l.get("isfree").getAsInt() != 1 && !bought(store, user, courseId)) {
            return Reply.error(NOT_BOUGHT, "您尚未购买，无法学习本视频内容");
        }
        position = Math.min(position, l.get("timelength").getAsInt());
        synchronized (store) {
            JsonObject r = record(store, str(user, "uid"), str(l, "vid"));
            if (r == null) {
                r = new JsonObject();
                r.addProperty("uid", str(user, "uid"));
                r.addProperty("courseId", courseId);
                r.addProperty("module", str(l, "module"));
                r.addProperty("vid", str(l, "vid"));
                r.addProperty("lastposition", 0);
                r.add("days", new JsonObject());
                store.add("playRecords", r);
            }
            int delta = position - r.get("lastposition").getAsInt();
            if (delta > 0 && delta <= 60) {
                JsonObject days = r.getAsJsonObject("days");
                String today = LocalDate.now().toString();
                days.addProperty(today, (days.has(today) ? days.get(today).getAsInt() : 0) + delta);
            }
            r.addProperty("lastposition", position);
            r.addProperty("addtime", LocalDateTime.now().format(TIME));
        }
        return Reply.ok();
    }

    /**
     * A live or replay room's study time (CountdownTimer, every 30 s): added to the user's seconds in the course and
     * module (studyTimes). 20004 when the session has lapsed or is a guest's (the room asks the user to log in); 10004
     * when the course is not the user's and has no free class (live or public) that let the user in (the buy window).
     */
    JsonObject setRemainder(Request req, Store store) {
        JsonObject user = store.userOfSession(req.param("sessionid"));
        if (user == null || "true".equals(str(user, "guest"))) return Reply.error(20004, "请登录后学习");
        String courseId = req.required("courseid");
        int seconds = req.intParam("times", -1);
        if (seconds < 0) throw new Request.Invalid("times 无效");
        boolean free = !store.where("publicLives", l -> str(l, "courseId").equals(courseId)).isEmpty()
                || !store.where("lives", l -> str(l, "courseId").equals(courseId) && "1".equals(str(l, "isfree_live"))).isEmpty();
        if (!bought(store, user, courseId) && !free) return Reply.error(10004, "您还未购买该课程，购买后即可学习");
        String uid = str(user, "uid"), type = req.param("type");
        synchronized (store) {
            JsonObject t = store.where("studyTimes", x -> str(x, "uid").equals(uid) && str(x, "courseId").equals(courseId)
                    && str(x, "type").equals(type)).stream().findFirst().orElse(null);
            if (t == null) {
                t = new JsonObject();
                t.addProperty("uid", uid);
                t.addProperty("courseId", courseId);
                t.addProperty("type", type);
                t.addProperty("seconds", 0);
                store.add("studyTimes", t);
            }
            t.addProperty("seconds", t.get("seconds").getAsInt() + seconds);
            t.addProperty("addtime", LocalDateTime.now().format(TIME));
        }
        return Reply.ok();
    }

    JsonObject evaluationDetail(Request req, Store store) {
        JsonObject user = req.user(store);
        JsonObject rating = rating(store, str(user, "uid"), req.required("vid"));
        JsonObject o = new JsonObject();
        o.addProperty("isEvaluation", rating == null ? "0" : "1");
        if (rating != null) o.add("evaluation", rating.deepCopy());
        return Reply.ok(o);
    }

    /**
     * Rates a lesson: xing is five star values (the screen sends four bars and a fixed 5); a comment with characters
     * outside words, digits and common punctuation is refused with 40003. Rating again replaces the rating.
     */
    JsonObject evaluate(Request req, Store store) {
        JsonObject user = req.user(store);
        String courseId = req.required("courseid");
        JsonObject l = lesson(store, courseId, req.required("vod_id"));
        if (l == null) return Reply.error(40004, "视频不存在");
        String[] parts = req.required("xing").split(",");
        if (parts.length != 5) throw new Request.Invalid("评分无效");
        float[] stars = new float[5];
        for (int i = 0; i < 5; i++) {
            try {
                stars[i] = Float.parseFloat(parts[i].trim());
            } catch (NumberFormatException e) {
                throw new Request.Invalid("评分无效");
            }
            if (stars[i] < 1 || stars[i] > 5) throw new Request.Invalid("评分无效");
        }
        String advise = req.param("advise");
        if (!advise.matches("[\\p{L}\\p{N}\\s，。！？、,.!?~～：:；;（）()“”\"'-]*")) {
            return Reply.error(40003, "评价语不能包含特殊字符");
        }
        synchronized (store) {
            String uid = str(user, "uid");
            store.remove("videoRatings", r -> str(r, "uid").equals(uid) && str(r, "vid").equals(str(l, "vid")));
            JsonObject r = new JsonObject();
            r.addProperty("uid", uid);
            r.addProperty("courseId", courseId);
            r.addProperty("module", req.param("module"));
            r.addProperty("vid", str(l, "vid"));
            r.addProperty("teacherid", str(l, "teacherid"));
            for (int i = 0; i < 5; i++) r.addProperty("xing" + (i + 1), stars[i]);
            r.addProperty("advise", advise);
            r.addProperty("addtime", LocalDateTime.now().format(TIME));
            store.add("videoRatings", r);
        }
        return Reply.ok();
    }

    /**
     * The learning analysis of a course over the asked days (begintime..endtime, "yyyy-MM-dd HH:mm:ss"): per day the
     * seconds of video watched, the questions answered and their accuracy; with the course's video length and the
     * time watched, the replay time the user stands at in its lives, and the questions answered of the course's bank.
     * Days without records count 0; live time has no day in the store, so the live trend stays 0.
     */
    JsonObject learningAnalysis(Request req, Store store) {
        JsonObject user = req.user(store);
        String uid = str(user, "uid");
        String courseId = req.required("courseid");
        LocalDate from;
        LocalDate to;
        try {
            from = LocalDate.parse(req.required("begintime").substring(0, 10));
            to = LocalDate.parse(req.required("endtime").substring(0, 10));
        } catch (RuntimeException e) {
            throw new Request.Invalid("begintime/endtime 无效");
        }
        if (to.isBefore(from) || from.plusDays(366).isBefore(to)) throw new Request.Invalid("时间范围无效");
        Map<String, int[]> answersByDay = new LinkedHashMap<>();
        int answered = 0;
        for (JsonObject p : store.where("qbPapers", x -> str(x, "uid").equals(uid) && str(x, "courseId").equals(courseId))) {
            if (!p.has("answers")) continue;
            String created = str(p, "createtime");
            int[] d = answersByDay.computeIfAbsent(created.length() >= 10 ? created.substring(0, 10) : created, k -> new int[2]);
            d[0] += p.getAsJsonObject("answers").size();
            d[1] += rightAnswers(p);
            answered += p.getAsJsonObject("answers").size();
        }
        JsonArray vodTrend = new JsonArray();
        JsonArray liveTrend = new JsonArray();
        JsonArray answerTrend = new JsonArray();
        JsonArray accuracyTrend = new JsonArray();
        int right = 0;
        int asked = 0;
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
            int[] a = answersByDay.getOrDefault(d.toString(), new int[2]);
            asked += a[0];
            right += a[1];
            // The day as yyyy-MM-dd, as the report's histograms read it.
            vodTrend.add(trend(d.toString(), "score", watchedSeconds(store, uid, courseId, d.toString())));
            liveTrend.add(trend(d.toString(), "score", 0));
            answerTrend.add(trend(d.toString(), "times", a[0]));
            accuracyTrend.add(trend(d.toString(), "accuracy", a[0] == 0 ? 0 : a[1] * 100 / a[0]));
        }
        int length = 0;
        for (JsonObject l : store.where("videoLessons", x -> str(x, "courseId").equals(courseId))) length += l.get("timelength").getAsInt();
        int liveSeconds = 0;
        for (JsonObject r : store.where("livePositions", x -> str(x, "uid").equals(uid) && str(x, "courseid").equals(courseId))) {
            liveSeconds += r.get("lastposition").getAsInt();
        }
        int questions = 0;
        for (JsonObject u : store.where("qbUnits", x -> str(x, "courseId").equals(courseId))) {
            questions += store.where("qbQuestions", q -> str(q, "unitid").equals(str(u, "unitid"))).size();
        }
        JsonObject vod = new JsonObject();
        vod.addProperty("timelength", String.valueOf(length));
        vod.addProperty("totalduration", String.valueOf(watchedSeconds(store, uid, courseId, null)));
        vod.add("trend", vodTrend);
        JsonObject live = new JsonObject();
        live.addProperty("timelength", "0"); // the store holds no lengths of a course's lives
        live.addProperty("totalduration", String.valueOf(liveSeconds));
        live.add("trend", liveTrend);
        JsonObject answer = new JsonObject();
        answer.addProperty("answertimes", String.valueOf(answered));
        answer.addProperty("total", String.valueOf(questions));
        answer.add("trend", answerTrend);
        JsonObject accuracy = new JsonObject();
        accuracy.addProperty("accuracy", String.valueOf(asked == 0 ? 0 : right * 100 / asked));
        accuracy.add("trend", accuracyTrend);
        JsonObject o = new JsonObject();
        o.add("vod", vod);
        o.add("live", live);
        o.add("answer", answer);
        o.add("accuracy", accuracy);
        return Reply.ok(o);
    }

    private static JsonObject trend(String pt, String key, int value) {
        JsonObject t = new JsonObject();
        t.addProperty("pt", pt);
        t.addProperty(key, String.valueOf(value));
        return t;
    }

    /**
     * Top of the video study record (type live: of the live one): today's watched time, lessons watched, time watched
     * and their total length.
     */
    JsonObject vodTopStats(Request req, Store store) {
        JsonObject user = req.user(store);
        String uid = str(user, "uid");
        String courseId = req.param("courseid");
        String course = courseId.isEmpty() ? null : courseId;
        if ("live".equals(req.param("type"))) {
            // the lives (and replays) the user watched (livePositions), the time watched and the lives' length
            int watched = 0;
            int length = 0;
            List<JsonObject> seen = livesWatched(store, uid, course);
            for (JsonObject r : seen) {
                watched += r.get("lastposition").getAsInt();
                JsonObject live = store.find("lives", "channelNumber", str(r, "code"));
                if (live != null) length += live.get("durationMin").getAsInt() * 60;
            }
            JsonObject o = new JsonObject();
            o.addProperty("watch_live_number", String.valueOf(seen.size()));
            o.addProperty("watch_live_timelength", String.valueOf(watched));
            o.addProperty("total_timelength", String.valueOf(length));
            return Reply.ok(o);
        }
        int lessons = 0;
        int length = 0;
        for (JsonObject r : records(store, uid, course)) {
            lessons++;
            JsonObject l = lesson(store, str(r, "courseId"), str(r, "vid"));
            if (l != null) length += l.get("timelength").getAsInt();
        }
        JsonObject o = new JsonObject();
        o.addProperty("todayTimeLength", String.valueOf(watchedSeconds(store, uid, course, LocalDate.now().toString())));
        o.addProperty("watch_video_timelength", String.valueOf(watchedSeconds(store, uid, course, null)));
        o.addProperty("watch_video_number", String.valueOf(lessons));
        o.addProperty("total_timelength", String.valueOf(length));
        return Reply.ok(o);
    }

    /** The lessons the user watched, latest first, a page at a time (type vod). */
    JsonObject vodRecords(Request req, Store store) {
        JsonObject user = req.user(store);
        String courseId = req.param("courseid");
        int pageSize = Math.max(1, req.intParam("pagesize", 10));
        int pageIndex = Math.max(1, req.intParam("pageindex", 1));
        List<JsonObject> rows = new ArrayList<>();
        boolean live = "live".equals(req.param("type", "vod"));
        if (live) {
            rows = livesWatched(store, str(user, "uid"), courseId.isEmpty() ? null : courseId);
        } else {
            rows = records(store, str(user, "uid"), courseId.isEmpty() ? null : courseId);
            rows.sort((a, b) -> str(b, "addtime").compareTo(str(a, "addtime")));
        }
        JsonArray list = new JsonArray();
        for (int i = (pageIndex - 1) * pageSize; i < Math.min(rows.size(), pageIndex * pageSize); i++) {
            JsonObject r = rows.get(i);
            if (live) {
                JsonObject l = store.find("lives", "channelNumber", str(r, "code"));
                JsonObject v = new JsonObject();
                v.addProperty("title", l == null ? "" : str(l, "title"));
                v.addProperty("module", str(r, "type"));
                v.addProperty("channelnumber", str(r, "code"));
                v.addProperty("coverurl", "");
                v.addProperty("duration", str(r, "lastposition"));
                v.addProperty("addtime", "");
                list.add(v);
                continue;
            }
            JsonObject l = lesson(store, str(r, "courseId"), str(r, "vid"));
            JsonObject v = new JsonObject();
            v.addProperty("title", l == null ? "" : str(l, "title"));
            v.addProperty("module", str(r, "module"));
            v.addProperty("channelnumber", str(r, "vid"));
            v.addProperty("coverurl", l == null ? "" : str(l, "cover"));
            v.addProperty("duration", str(r, "lastposition"));
            // as a database timestamp reads, with its tenths (WatchRecordAdapter drops the last two characters)
            v.addProperty("addtime", str(r, "addtime").isEmpty() ? "" : str(r, "addtime") + ".0");
            list.add(v);
        }
        JsonObject o = new JsonObject();
        o.add("list", list);
        o.addProperty("total", rows.size());
        o.addProperty("recordcount", String.valueOf(rows.size()));
        o.addProperty("pagecount", String.valueOf(Math.max(1, (rows.size() + pageSize - 1) / pageSize)));
        return Reply.ok(o);
    }

    /** The user's positions in lives and replays (livePositions), of a course or all. */
    static List<JsonObject> livesWatched(Store store, String uid, String courseId) {
        return store.where("livePositions", r -> str(r, "uid").equals(uid)
                && (courseId == null || str(r, "courseid").equals(courseId)) && r.has("lastposition"));
    }

    /**
     * The study tab's course list: the user's bought courses, pinned ones first, filtered by exam (categoryId) and
     * state (1 all, 2 ongoing, 3 expired, 4 frozen; bought courses here are all ongoing), a page at a time.
     */
    JsonObject studyCourseList(Request req, Store store) {
        JsonObject user = req.user(store);
        String uid = str(user, "uid");
        String category = req.param("categoryId");
        String state = req.param("state", "1");
        int pageSize = Math.max(1, req.intParam("pageSize", 10));
        int pageIndex = Math.max(1, req.intParam("pageIndex", 1));
        List<JsonObject> rows = new ArrayList<>();
        if ("1".equals(state) || "2".equals(state)) {
            for (JsonObject m : store.where("members", x -> str(x, "uid").equals(uid))) {
                JsonObject c = course(store, str(m, "courseId"));
                if (c == null || (!category.isEmpty() && !str(c, "categoryId").equals(category))) continue;
                JsonObject exam = store.find("exams", "categoryId", str(c, "categoryId"));
                List<JsonObject> mods = store.where("videoModules", x -> str(x, "courseId").equals(str(c, "id")));
                JsonObject r = new JsonObject();
                r.addProperty("id", uid + str(c, "id"));
                r.addProperty("courseId", str(c, "id"));
                r.addProperty("courseName", str(c, "title"));
                r.addProperty("title", mods.isEmpty() ? str(c, "title") : str(mods.get(0), "title"));
                r.addProperty("commodityId", mods.isEmpty() ? "" : str(mods.get(0), "memberSysId"));
                r.addProperty("categoryId", c.get("categoryId").getAsInt());
                r.addProperty("categoryTitle", str(exam, "examTitle"));
                r.addProperty("categoryStudyType", 0);
                r.addProperty("type", 1);
                r.addProperty("showType", "1");
                r.addProperty("isBuy", "1");
                r.addProperty("courseState", "正常");
                r.addProperty("teachType", "0");
                r.addProperty("CXState", "");
                r.addProperty("orderGuid", "");
                // the course's study agreement (shop): "1" signed or none to sign (a lesson opens), "2" still to sign
                r.addProperty("agreeState", store.find("agreements", "courseid", str(c, "id")) != null
                        && ShopHandler.signed(store, user, str(c, "id")) == null ? "2" : "1");
                // the membership's term (members row): the study tab shows and checks it
                r.addProperty("buyDate", str(m, "buyDate"));
                r.addProperty("endTime", str(m, "endTime"));
                r.addProperty("validay", str(m, "endTime"));
                r.addProperty("isTop", m.has("isTop") ? m.get("isTop").getAsInt() : 0);
                r.addProperty("vodTimeLength", watchedSeconds(store, uid, str(c, "id"), null));
                r.addProperty("liveTimeLength", 0);
                rows.add(r);
            }
            rows.sort((a, b) -> b.get("isTop").getAsInt() - a.get("isTop").getAsInt());
        }
        JsonArray page = new JsonArray();
        for (int i = (pageIndex - 1) * pageSize; i < Math.min(rows.size(), pageIndex * pageSize); i++) page.add(rows.get(i));
        JsonObject o = new JsonObject();
        o.add("list", page);
        o.addProperty("count", rows.size());
        o.addProperty("totalPage", (rows.size() + pageSize - 1) / pageSize);
        o.addProperty("isTodaySignIn", 1);
        o.addProperty("queNum", 0);
        return Reply.ok(o);
    }

    /** The screening choices of the study tab: the exams the user bought courses of, course types and states. */
    JsonObject studyCategories(Request req, Store store) {
        JsonObject user = req.user(store);
        Set<String> ids = new LinkedHashSet<>();
        for (JsonObject m : store.where("members", x -> str(x, "uid").equals(str(user, "uid")))) {
            JsonObject c = course(store, str(m, "courseId"));
            if (c != null) ids.add(str(c, "categoryId"));
        }
        JsonArray list = new JsonArray();
        for (String id : ids) {
            JsonObject exam = store.find("exams", "categoryId", id);
            JsonObject e = new JsonObject();
            e.addProperty("id", id);
            e.addProperty("title", str(exam, "examTitle"));
            e.addProperty("shortTitle", str(exam, "shortTitle"));
            list.add(e);
        }
        JsonObject o = new JsonObject();
        o.add("list", list);
        o.add("typeList", choices("1", "全部", "2", "套餐课程", "3", "模块课程"));
        o.add("stateList", choices("1", "全部", "2", "进行中", "3", "已过期", "4", "已冻结"));
        return Reply.ok(o);
    }

    /** Pins one of the user's courses (id as in the study list) to the top of the study tab, or unpins a pinned one. */
    JsonObject pinCourse(Request req, Store store) {
        JsonObject user = req.user(store);
        String uid = str(user, "uid");
        String id = req.required("id");
        List<JsonObject> rows = store.where("members", x -> str(x, "uid").equals(uid) && (uid + str(x, "courseId")).equals(id));
        if (rows.isEmpty()) return Reply.error(40004, "课程未购买");
        synchronized (store) {
            JsonObject m = rows.get(0);
            m.addProperty("isTop", m.has("isTop") && m.get("isTop").getAsInt() == 1 ? 0 : 1);
        }
        return Reply.ok();
    }

    /** A VIP class home: the exam's courses as tabs, the course's video and question modules and the user's study of it. */
    JsonObject classHome(Request req, Store store) {
        JsonObject user = req.user(store);
        String courseId = req.required("courseid");
        JsonObject c = course(store, courseId);
        if (c == null) return Reply.error(40004, "课程不存在");
        boolean has = bought(store, user, courseId);
        JsonArray courses = new JsonArray();
        JsonObject exam = store.find("exams", "categoryId", str(c, "categoryId"));
        for (var e : exam.getAsJsonArray("courses")) {
            JsonObject cl = new JsonObject();
            cl.addProperty("courseId", str(e.getAsJsonObject(), "id"));
            cl.addProperty("courseName", str(e.getAsJsonObject(), "title"));
            courses.add(cl);
        }
        JsonArray vod = new JsonArray();
        for (JsonObject m : store.where("videoModules", x -> str(x, "courseId").equals(courseId))) {
            JsonObject v = new JsonObject();
            v.addProperty("action", "");
            v.addProperty("icon", str(m, "icon"));
            v.addProperty("module", str(m, "module"));
            v.addProperty("title", str(m, "title"));
            v.addProperty("state", has ? "1" : "0");
            v.addProperty("termid", "");
            vod.add(v);
        }
        JsonObject o = new JsonObject();
        o.add("courseList", courses);
        o.add("vod_module", vod);
        o.add("live_module", new JsonArray());
        // the course's live terms (its lives' termId), each a module of the term's classes
        JsonArray terms = new JsonArray();
        Set<String> termIds = new java.util.HashSet<>();
        for (JsonObject l : store.where("lives", x -> str(x, "courseId").equals(courseId) && !str(x, "termId").isEmpty())) {
            if (!termIds.add(str(l, "termId"))) continue;
            JsonObject item = new JsonObject();
            item.addProperty("termId", str(l, "termId"));
            item.addProperty("termTitle", str(l, "termTitle"));
            item.addProperty("title", str(l, "termTitle"));
            item.addProperty("teacher", str(l, "teacher"));
            JsonObject t = item.deepCopy();
            t.addProperty("teacherNames", str(l, "teacher"));
            JsonArray items = new JsonArray();
            items.add(item);
            t.add("list", items);
            terms.add(t);
        }
        o.add("liveModuleNew", terms);
        // the class's question modules (classQbModules: module, title, icon, sort), which a tap opens as the module's entry
        JsonArray tiku = new JsonArray();
        for (JsonObject m : store.where("classQbModules", x -> str(x, "courseId").equals(courseId))) tiku.add(m.deepCopy());
        o.add("tikuModuleList", tiku);
        o.addProperty("m22", "0");
        o.addProperty("m74", "0");
        o.addProperty("shuatiCount", "0");
        o.addProperty("accuracy", "0");
        o.addProperty("vodTimeLength", String.valueOf(watchedSeconds(store, str(user, "uid"), courseId, null)));
        o.addProperty("liveTimeLength", "0");
        o.addProperty("banxing", "");
        o.addProperty("examDay", examDay(store));
        return Reply.ok(o);
    }

    /** The user's head teacher; none is assigned here, so the screen hides the entry. */
    JsonObject myTeacher(Request req, Store store) {
        req.user(store);
        return Reply.ok();
    }

    /** The chapter-course modules of a course (term 1 = first half of the study period). */
    JsonObject chapterModules(Request req, Store store) {
        String courseId = req.required("courseid");
        JsonArray list = new JsonArray();
        for (JsonObject m : store.where("videoModules", x -> str(x, "courseId").equals(courseId))) {
            JsonObject v = new JsonObject();
            v.addProperty("title", str(m, "title"));
            v.addProperty("module", str(m, "module"));
            v.addProperty("grade", str(m, "grade"));
            v.addProperty("term", "1");
            list.add(v);
        }
        return Reply.ok("list", list);
    }

    /** A course's video modules (with their lesson counts) and live terms, and the user's access and watch time. */
    JsonObject courseModules(Request req, Store store) {
        JsonObject user = req.user(store);
        String courseId = req.required("courseid");
        JsonObject c = course(store, courseId);
        if (c == null) return Reply.error(40004, "课程不存在");
        JsonArray videos = new JsonArray();
        for (JsonObject m : store.where("videoModules", x -> str(x, "courseId").equals(courseId))) {
            JsonObject v = new JsonObject();
            v.addProperty("title", str(m, "title"));
            v.addProperty("cover", str(m, "cover"));
            v.addProperty("module", str(m, "module"));
            v.addProperty("termid", "");
            v.addProperty("videocount", String.valueOf(lessons(store, courseId, str(m, "module")).size()));
            v.addProperty("moduleType", "vod");
            v.addProperty("descriptions", str(m, "shortTitle"));
            v.addProperty("isLearning", "0");
            videos.add(v);
        }
        // a Zhuoyou course's study plan: one "learn" module per module of its items (zyConfigures)
        JsonObject recent = recentStudy(store, str(user, "uid"), courseId);
        Map<String, String> plans = new LinkedHashMap<>();
        for (JsonObject item : zyItems(store, courseId, null)) plans.putIfAbsent(str(item, "moduleId"), str(item, "moduleName"));
        for (Map.Entry<String, String> plan : plans.entrySet()) {
            JsonObject v = new JsonObject();
            v.addProperty("title", plan.getValue());
            v.addProperty("cover", "");
            v.addProperty("module", plan.getKey());
            v.addProperty("termid", "");
            v.addProperty("videocount", String.valueOf(zyItems(store, courseId, plan.getKey()).size()));
            v.addProperty("moduleType", "learn");
            v.addProperty("descriptions", "学习计划");
            v.addProperty("isLearning", recent != null && str(recent, "module").equals(plan.getKey()) ? "1" : "0");
            videos.add(v);
        }
        JsonObject o = new JsonObject();
        o.add("videomodulelist", videos);
        o.add("liveTermList", new JsonArray());
        o.addProperty("isBuy", bought(store, user, courseId) ? "1" : "0");
        o.addProperty("courseName", str(c, "title"));
        o.addProperty("watchTimeLength", String.valueOf(watchedSeconds(store, str(user, "uid"), courseId, null)));
        o.addProperty("restWatchTimeLength", "0");
        o.addProperty("freeWatchLength", "0");
        o.addProperty("banxing", "");
        o.addProperty("subtitle", "");
        o.addProperty("queNum", 0);
        return Reply.ok(o);
    }

    /** The knowledge-point lessons of a course (module 14): chapters, sections and points, with the user's access. */
    JsonObject knowPoints(Request req, Store store) {
        JsonObject user = req.user(store);
        String courseId = req.required("courseid");
        boolean has = bought(store, user, courseId);
        Map<String, Map<String, JsonArray>> tree = new LinkedHashMap<>();
        List<JsonObject> lessons = lessons(store, courseId, "14");
        for (JsonObject l : lessons) {
            JsonObject p = new JsonObject();
            p.addProperty("id", str(l, "vid"));
            p.addProperty("name", str(l, "title"));
            p.addProperty("isbuy", has ? "1" : "0");
            p.addProperty("isfree", l.get("isfree").getAsInt());
            p.addProperty("video_size", "");
            p.addProperty("kejian_size", "");
            tree.computeIfAbsent(str(l, "chapter"), k -> new LinkedHashMap<>())
                    .computeIfAbsent(str(l, "section"), k -> new JsonArray()).add(p);
        }
        JsonArray fst = new JsonArray();
        for (Map.Entry<String, Map<String, JsonArray>> c : tree.entrySet()) {
            JsonArray snd = new JsonArray();
            for (Map.Entry<String, JsonArray> sec : c.getValue().entrySet()) {
                JsonObject so = new JsonObject();
                so.addProperty("name", sec.getKey());
                so.add("trd", sec.getValue());
                snd.add(so);
            }
            JsonObject co = new JsonObject();
            co.addProperty("name", c.getKey());
            co.add("snd", snd);
            fst.add(co);
        }
        JsonObject o = new JsonObject();
        o.add("fst", fst);
        o.addProperty("videoCount", lessons.size());
        o.addProperty("validay", "");
        o.addProperty("isBuy", has ? "1" : "0");
        return Reply.ok(o);
    }

    /** A knowledge point's lesson to play (locked like any lesson until the course is bought, unless free). */
    JsonObject knowPoint(Request req, Store store) {
        JsonObject user = req.user(store);
        String courseId = req.required("courseid");
        JsonObject l = lesson(store, courseId, req.required("kpid"));
        if (l == null) return Reply.error(40004, "考点不存在");
        if (l.get("isfree").getAsInt() != 1 && !bought(store, user, courseId)) {
            // the other version's point player (through the gateway) reads "not bought" as 40002
            return Reply.error(req.gateway ? 40002 : NOT_BOUGHT, "您尚未购买，无法学习本视频内容");
        }
        JsonObject o = new JsonObject();
        o.addProperty("name", str(l, "title"));
        o.addProperty("cover", str(l, "cover"));
        o.addProperty("videocode", media.url(str(l, "vid")));
        o.addProperty("videosource", "1");
        o.addProperty("timelength", str(l, "timelength"));
        o.addProperty("isfree", str(l, "isfree"));
        o.addProperty("lecturenotes", str(l, "kejianurl"));
        // the other version's lecture screen reads the point's example question as JSON text (none kept here)
        o.addProperty("example", "{}");
        o.add("parameters", com.google.gson.JsonParser.parseString(BjyHandler.playParameters(user, str(l, "vid"))));
        o.addProperty("lastposition", lastPosition(store, str(user, "uid"), str(l, "vid")));
        o.addProperty("isEvaluation", rating(store, str(user, "uid"), str(l, "vid")) == null ? "0" : "1");
        JsonObject detail = new JsonObject();
        detail.addProperty("teacherName", str(l, "teacherName"));
        detail.addProperty("teacherid", str(l, "teacherid"));
        detail.add("evaluation", teacherStars(store, str(l, "teacherid")));
        o.add("evaluationDetail", detail);
        return Reply.ok(o);
    }

    // ---- intensive-lecture video goods (a video module sold as one commodity, memberSysId) ----

    /**
     * The video goods' chapters, their lessons left to /ytkVideo/findChildVideo (the screens add its lessons to each
     * chapter's snd, so snd is empty here).
     */
    JsonObject videoGoods(Request req, Store store) {
        JsonObject user = req.user(store);
        JsonObject m = store.find("videoModules", "memberSysId", req.required("id"));
        if (m == null) return Reply.error(40004, "视频商品不存在");
        boolean has = bought(store, user, str(m, "courseId"));
        Map<String, JsonArray> chapters = new LinkedHashMap<>();
        for (JsonObject l : lessons(store, str(m, "courseId"), str(m, "module"))) {
            chapters.computeIfAbsent(str(l, "chapter"), k -> new JsonArray());
        }
        JsonArray fst = new JsonArray();
        int i = 0;
        for (Map.Entry<String, JsonArray> e : chapters.entrySet()) {
            JsonObject c = new JsonObject();
            c.addProperty("id", str(m, "memberSysId") + "-" + (++i));
            c.addProperty("name", e.getKey());
            c.addProperty("parentId", str(m, "memberSysId"));
            c.addProperty("lastposition", "0");
            c.add("snd", e.getValue());
            fst.add(c);
        }
        String uid = str(user, "uid");
        JsonObject o = new JsonObject();
        o.addProperty("module", str(m, "module"));
        o.addProperty("courseId", str(m, "courseId"));
        o.addProperty("videoMemberId", str(m, "memberSysId"));
        o.addProperty("grade", "2");
        o.addProperty("isBuy", has ? 1 : 0);
        o.addProperty("isfree", 0);
        o.addProperty("price", 0);
        o.addProperty("costPrice", 0);
        o.addProperty("expirationDate", 0);
        o.addProperty("freeWatchLength", 0);
        o.addProperty("restWatchTimeLength", 0);
        o.addProperty("isShowFreeCard", 0);
        o.addProperty("isCollect", store.where("collects", x -> str(x, "uid").equals(uid)
                && str(x, "commodityid").equals(str(m, "memberSysId"))).isEmpty() ? "0" : "1");
        o.add("fst", fst);
        return Reply.ok(o);
    }

    /**
     * The lessons of one chapter of the video goods (id as in fst); a lesson's address (videosource) is withheld while
     * it is locked.
     */
    JsonObject videoGoodsChapter(Request req, Store store) {
        JsonObject user = req.user(store);
        String id = req.required("id");
        int dash = id.lastIndexOf('-');
        JsonObject m = dash < 0 ? null : store.find("videoModules", "memberSysId", id.substring(0, dash));
        if (m == null) return Reply.error(40004, "章节不存在");
        boolean has = bought(store, user, str(m, "courseId"));
        List<String> names = new ArrayList<>();
        JsonArray snd = new JsonArray();
        for (JsonObject l : lessons(store, str(m, "courseId"), str(m, "module"))) {
            if (!names.contains(str(l, "chapter"))) names.add(str(l, "chapter"));
            if (names.size() == Integer.parseInt(id.substring(dash + 1)) && names.get(names.size() - 1).equals(str(l, "chapter"))) {
                snd.add(goodsLesson(store, str(user, "uid"), l, has));
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.add("snd", snd);
        return Reply.ok(o);
    }

    JsonObject goodsLesson(Store store, String uid, JsonObject l, boolean has) {
        boolean open = has || l.get("isfree").getAsInt() == 1;
        JsonObject v = new JsonObject();
        v.addProperty("id", str(l, "vid"));
        v.addProperty("name", str(l, "title"));
        v.addProperty("cover", str(l, "cover"));
        // the lesson's handout, as the downloads area serves it
        v.addProperty("kejianUrl", open ? server.baseUrl() + "/files/handout/" + str(l, "vid") + ".pdf" : "");
        v.addProperty("isfree", str(l, "isfree"));
        v.addProperty("videosource", open ? media.url(str(l, "vid")) : "");
        v.addProperty("lastposition", lastPosition(store, uid, str(l, "vid")));
        v.addProperty("isEvaluation", rating(store, uid, str(l, "vid")) == null ? "0" : "1");
        v.addProperty("video_size", "");
        v.addProperty("parentId", "");
        return v;
    }

    // ---- free trial lessons: the free lessons of an exam's courses ----

    JsonObject freeLessons(Request req, Store store) {
        String category = req.param("categoryid");
        JsonArray list = new JsonArray();
        int sort = 0;
        for (JsonObject l : store.where("videoLessons", x -> x.get("isfree").getAsInt() == 1)) {
            JsonObject c = course(store, str(l, "courseId"));
            if (c == null || (!category.isEmpty() && !str(c, "categoryId").equals(category))) continue;
            JsonObject v = new JsonObject();
            v.addProperty("Id", str(l, "vid"));
            v.addProperty("CourseId", str(l, "courseId"));
            v.addProperty("Title", str(l, "title"));
            v.addProperty("cover", str(l, "cover"));
            v.addProperty("teacherName", str(l, "teacherName"));
            v.addProperty("sort", String.valueOf(++sort));
            v.addProperty("isliveclass", "0");
            v.addProperty("watchedTimes", String.valueOf(store.where("playRecords", r -> str(r, "vid").equals(str(l, "vid"))).size()));
            list.add(v);
        }
        return Reply.ok("list", list);
    }

    /** A free trial lesson's address (termid = the lesson); a lesson that is not free is not a trial. */
    JsonObject freeLesson(Request req, Store store) {
        JsonObject l = lesson(store, null, req.required("termid"));
        if (l == null || l.get("isfree").getAsInt() != 1) return Reply.error(40004, "试听课不存在");
        JsonObject v = new JsonObject();
        v.addProperty("livesource", "1");
        v.addProperty("VideoCode", media.url(str(l, "vid")));
        v.addProperty("cover", str(l, "cover"));
        v.addProperty("title", str(l, "title"));
        JsonArray list = new JsonArray();
        list.add(v);
        return Reply.ok("list", list);
    }

    // ---- exam encyclopedia and news (article columns of an exam) ----

    /** The article column of an exam (MasterId) and, for a course of it, that course's article category (CourseId). */
    JsonObject examColumn(Request req, Store store) {
        String category = req.required("categoryId");
        String courseId = req.param("courseId");
        List<JsonObject> levels = store.where("articleLevels", x -> str(x, "categoryId").equals(category));
        if (levels.isEmpty()) return Reply.error(40004, "该考试暂无资讯栏目");
        String level = "";
        for (JsonObject l : levels) {
            if (!courseId.isEmpty() && str(l, "courseId").equals(courseId)) level = str(l, "id");
        }
        JsonObject o = new JsonObject();
        o.addProperty("MasterId", str(levels.get(0), "columnid2"));
        o.addProperty("CourseId", level);
        return Reply.ok(o);
    }

    /** The third-level article categories of a column (id = MasterId), in their order. */
    JsonObject articleLevels(Request req, Store store) {
        String column = req.required("id");
        List<JsonObject> levels = store.where("articleLevels", x -> str(x, "columnid2").equals(column));
        levels.sort((a, b) -> Integer.parseInt(str(a, "sort")) - Integer.parseInt(str(b, "sort")));
        JsonArray list = new JsonArray();
        for (JsonObject l : levels) {
            JsonObject v = l.deepCopy();
            v.remove("categoryId");
            v.remove("courseId");
            list.add(v);
        }
        JsonObject o = new JsonObject();
        o.add("list", list);
        o.addProperty("count", list.size());
        return Reply.ok(o);
    }

    /** Articles of a column (and category, and hot ones when hot=1), newest first unless value/orderValue is asc. */
    JsonObject articles(Request req, Store store) {
        String column = req.param("columnid2");
        String level = req.param("typelevel3id");
        boolean hot = "1".equals(req.param("hot"));
        List<JsonObject> rows = store.where("articles", a -> (column.isEmpty() || str(a, "columnid2").equals(column))
                && (level.isEmpty() || str(a, "typelevel3id").equals(level)) && (!hot || "1".equals(str(a, "hot"))));
        boolean asc = "asc".equals(req.param("value", req.param("orderValue", "desc")));
        rows.sort((a, b) -> asc ? str(a, "insertdate").compareTo(str(b, "insertdate")) : str(b, "insertdate").compareTo(str(a, "insertdate")));
        JsonArray list = new JsonArray();
        for (JsonObject a : page(rows, req.intParam("pageindex", 1), req.intParam("pagesize", 10))) {
            JsonObject v = a.deepCopy();
            JsonObject lv = store.find("articleLevels", "id", str(a, "typelevel3id"));
            v.addProperty("typelevel3name", str(lv, "typelevelname"));
            v.addProperty("typelevel3urlname", str(lv, "typelevelurlname"));
            v.addProperty("typelevel4id", "");
            v.addProperty("typelevel4name", "");
            v.addProperty("typelevel4urlname", "");
            v.addProperty("columnurlname2", "");
            list.add(v);
        }
        JsonObject o = new JsonObject();
        o.add("list", list);
        o.addProperty("count", rows.size());
        return Reply.ok(o);
    }

    /** The articles related to one (id): the others of its column, newest first, as the article page reads them. */
    JsonObject relatedArticles(Request req, Store store) {
        JsonObject article = store.find("articles", "id", req.required("id"));
        if (article == null) return Reply.error(40004, "资讯不存在");
        List<JsonObject> rows = store.where("articles", a -> str(a, "columnid2").equals(str(article, "columnid2"))
                && !str(a, "id").equals(str(article, "id")));
        rows.sort((a, b) -> str(b, "insertdate").compareTo(str(a, "insertdate")));
        JsonArray list = new JsonArray();
        for (JsonObject a : rows) {
            JsonObject v = a.deepCopy();
            v.addProperty("urlname", str(store.find("articleLevels", "id", str(a, "typelevel3id")), "typelevelurlname"));
            list.add(v);
        }
        JsonObject data = new JsonObject();
        data.add("referralArticle", list);
        return Reply.ok("data", data);
    }

    /** A headline's detail (the news the find page shows). */
    JsonObject headline(Request req, Store store) {
        JsonObject h = store.find("headlines", "id", req.required("id"));
        if (h == null) return Reply.error(40004, "资讯不存在");
        JsonObject d = h.deepCopy();
        d.remove("categoryId");
        return Reply.ok("detail", new com.google.gson.JsonPrimitive(d.toString()));
    }

    // ---- my class tab ----

    /** The exams the user bought courses of, each with its bought courses. */
    JsonObject boughtExams(Request req, Store store) {
        JsonObject user = req.user(store);
        Map<String, JsonArray> exams = new LinkedHashMap<>();
        for (JsonObject m : store.where("members", x -> str(x, "uid").equals(str(user, "uid")))) {
            JsonObject c = course(store, str(m, "courseId"));
            if (c == null) continue;
            JsonObject cl = new JsonObject();
            cl.addProperty("consumeId", str(user, "uid") + str(c, "id"));
            cl.addProperty("courseId", str(c, "id"));
            cl.addProperty("courseName", str(c, "title"));
            cl.addProperty("courseType", "1");
            cl.addProperty("state", "2");
            exams.computeIfAbsent(str(c, "categoryId"), k -> new JsonArray()).add(cl);
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonArray> e : exams.entrySet()) {
            JsonObject exam = store.find("exams", "categoryId", e.getKey());
            JsonObject o = new JsonObject();
            o.addProperty("categoryId", e.getKey());
            o.addProperty("title", str(exam, "examTitle"));
            o.addProperty("vipCourseId", "");
            o.add("courseList", e.getValue());
            list.add(o);
        }
        return Reply.ok("list", list);
    }

    /**
     * The class page of a course: whether it is bought, the user's watch time of it; agreements are signed on buying.
     * Daily practice shows when the course has daily units, the check-in to a user who bought it (checked in today).
     */
    JsonObject classPage(Request req, Store store) {
        JsonObject user = req.user(store);
        String courseId = req.required("courseId");
        if (course(store, courseId) == null) return Reply.error(40004, "课程不存在");
        JsonObject o = new JsonObject();
        o.addProperty("isBuy", bought(store, user, courseId) ? "1" : "0");
        o.addProperty("shuatiCount", "0");
        o.addProperty("accuracy", "0");
        o.addProperty("examDay", examDay(store));
        o.addProperty("liveTimeLength", "0");
        o.addProperty("vodTimeLength", String.valueOf(watchedSeconds(store, str(user, "uid"), courseId, null)));
        o.addProperty("isSignAgreetment", "0");
        o.addProperty("isShowDayExam", QuestionBankHandler.units(store, courseId, "133").isEmpty() ? "0" : "1");
        o.addProperty("isStudyDayExam", "0");
        o.addProperty("isShowLiveYx", store.where("documents", d -> "3".equals(str(d, "type")) && courseId.equals(str(d, "courseId"))).isEmpty() ? "0" : "1");
        o.addProperty("isStudyLiveYx", "0");
        o.addProperty("isShowSignIn", bought(store, user, courseId) ? "1" : "0");
        o.addProperty("isSignIn", store.where("signIns", x -> str(x, "uid").equals(str(user, "uid"))
                && str(x, "day").equals(LocalDate.now().toString())).isEmpty() ? "0" : "1");
        return Reply.ok(o);
    }

    /** The subjects of an exam with the user's chapter-lesson progress in each (lessons played to the end). */
    JsonObject examSubjects(Request req, Store store) {
        JsonObject user = req.userIfAny(store);
        JsonObject exam = store.find("exams", "categoryId", req.required("categoryId"));
        if (exam == null) return Reply.error(40004, "考试不存在");
        JsonArray list = new JsonArray();
        for (var e : exam.getAsJsonArray("courses")) {
            JsonObject c = e.getAsJsonObject();
            int units = 0;
            int done = 0;
            for (JsonObject m : store.where("videoModules", x -> str(x, "courseId").equals(str(c, "id")))) {
                List<JsonObject> ls = lessons(store, str(c, "id"), str(m, "module"));
                units += ls.size();
                done += user == null ? 0 : progressPercent(store, str(user, "uid"), str(c, "id"), str(m, "module")) * ls.size() / 100;
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", str(c, "id"));
            o.addProperty("title", str(c, "title"));
            o.addProperty("shortTitle", str(c, "shortTitle"));
            o.addProperty("iconUrl", "");
            o.addProperty("totalUnit", units);
            o.addProperty("studyRate", units == 0 ? 0 : done * 100 / units);
            o.addProperty("queNum", "0");
            o.addProperty("isLive", "0");
            o.addProperty("unReadNum", "0");
            list.add(o);
        }
        return Reply.ok("list", list);
    }

    /** A membership commodity's class page (memberSysId): its video modules and the user's study of its course. */
    JsonObject memberModules(Request req, Store store) {
        JsonObject user = req.user(store);
        JsonObject first = store.find("videoModules", "memberSysId", req.required("memberSysId"));
        if (first == null) return Reply.error(40004, "商品不存在");
        String courseId = str(first, "courseId");
        JsonObject c = course(store, courseId);
        JsonObject exam = store.find("exams", "categoryId", str(c, "categoryId"));
        JsonArray vod = new JsonArray();
        for (JsonObject m : store.where("videoModules", x -> str(x, "courseId").equals(courseId))) {
            JsonObject v = new JsonObject();
            v.addProperty("moduleid", str(m, "module"));
            v.addProperty("title", str(m, "title"));
            v.addProperty("icon", str(m, "icon"));
            vod.add(v);
        }
        JsonObject o = new JsonObject();
        o.addProperty("memberSysTitle", str(first, "title"));
        o.addProperty("categoryTitle", str(exam, "examTitle"));
        o.addProperty("shuatiCount", "0");
        o.addProperty("accuracy", "0");
        o.addProperty("liveTimeLength", "0");
        o.addProperty("vodTimeLength", String.valueOf(watchedSeconds(store, str(user, "uid"), courseId, null)));
        o.add("vodModuleList", vod);
        o.add("liveModuleList", new JsonArray());
        o.add("tikuModuleList", new JsonArray());
        return Reply.ok(o);
    }

    // ---- daily short videos (of an exam's article column, masterId) ----

    /** One short video a day: the column's videos, newest first. */
    JsonObject dailyShortVideos(Request req, Store store) {
        String column = req.param("masterId");
        JsonArray data = new JsonArray();
        for (JsonObject v : shortVideosOf(store, column)) {
            JsonObject d = new JsonObject();
            d.addProperty("keyId", str(v, "keyId"));
            d.addProperty("title", str(v, "title"));
            d.addProperty("photo", "");
            d.addProperty("folw", str(v, "flow"));
            d.addProperty("time", v.get("duration").getAsInt());
            data.add(d);
        }
        return Reply.ok("data", data);
    }

    /** The column's short videos (popular=1: popular ones first), a page at a time. */
    JsonObject shortVideos(Request req, Store store) {
        List<JsonObject> rows = shortVideosOf(store, req.param("twoLevel"));
        if ("1".equals(req.param("popular"))) rows.sort((a, b) -> b.get("popular").getAsInt() - a.get("popular").getAsInt());
        JsonArray data = new JsonArray();
        for (JsonObject v : page(rows, req.intParam("pageIndex", 1), req.intParam("pageSize", 10))) data.add(shortView(v));
        JsonObject o = new JsonObject();
        o.add("data", data);
        o.addProperty("count", rows.size());
        return Reply.ok(o);
    }

    /** One short video to play; each opening counts a play. */
    JsonObject shortVideo(Request req, Store store) {
        JsonObject v = store.find("shortVideos", "keyId", req.required("id"));
        if (v == null) return Reply.error(40004, "视频不存在");
        synchronized (store) {
            v.addProperty("flow", v.get("flow").getAsInt() + 1);
        }
        return Reply.ok("data", shortView(v));
    }

    /** The other short videos of the same column. */
    JsonObject relatedShortVideos(Request req, Store store) {
        JsonObject v = store.find("shortVideos", "keyId", req.required("id"));
        JsonArray list = new JsonArray();
        if (v != null) {
            for (JsonObject o : shortVideosOf(store, str(v, "columnid2"))) {
                if (!str(o, "keyId").equals(str(v, "keyId"))) list.add(shortView(o));
            }
        }
        return Reply.ok("videoList", list);
    }

    static List<JsonObject> shortVideosOf(Store store, String column) {
        List<JsonObject> rows = store.where("shortVideos", x -> column.isEmpty() || str(x, "columnid2").equals(column));
        rows.sort((a, b) -> str(b, "date").compareTo(str(a, "date")));
        return rows;
    }

    JsonObject shortView(JsonObject v) {
        JsonObject o = new JsonObject();
        o.addProperty("advoKeyid", str(v, "keyId"));
        o.addProperty("advoId", Integer.parseInt(str(v, "keyId")));
        o.addProperty("advoTitle", str(v, "title"));
        o.addProperty("advoSummary", str(v, "summary"));
        o.addProperty("advoKeywords", str(v, "keywords"));
        o.addProperty("advoDuration", v.get("duration").getAsInt());
        o.addProperty("timelength", str(v, "duration"));
        o.addProperty("advoFlow", v.get("flow").getAsInt());
        o.addProperty("advoPopular", v.get("popular").getAsInt());
        o.addProperty("advoCaTime", str(v, "date"));
        o.addProperty("advoGraphic", "");
        o.addProperty("advoUrl", media.httpsUrl(str(v, "keyId"))); // the player plays https only (http is made https)
        o.addProperty("advoColumnid2", Integer.parseInt(str(v, "columnid2")));
        o.addProperty("twoLevelName", "");
        o.addProperty("typelevelname", str(v, "typelevelname"));
        return o;
    }

    // ---- micro classes ----

    /** Micro classes of an exam (and type), a page at a time, with the types to filter by. */
    JsonObject microClasses(Request req, Store store) {
        JsonObject user = req.userIfAny(store);
        String category = req.param("categoryId");
        String type = req.param("type");
        List<JsonObject> rows = store.where("microClasses", m -> (category.isEmpty() || str(m, "categoryId").equals(category))
                && (type.isEmpty() || str(m, "type").equals(type)));
        JsonArray list = new JsonArray();
        for (JsonObject m : page(rows, req.intParam("pageIndex", 1), req.intParam("pageSize", 10))) list.add(microView(m, user));
        JsonArray types = new JsonArray();
        store.all("microClassTypes").forEach(t -> types.add(t.deepCopy()));
        JsonObject o = new JsonObject();
        o.add("list", list);
        o.add("typeList", types);
        o.addProperty("totalCount", rows.size());
        return Reply.ok(o);
    }

    /** One micro class to play; each opening counts a play. */
    JsonObject microClass(Request req, Store store) {
        JsonObject user = req.userIfAny(store);
        JsonObject m = store.find("microClasses", "id", req.required("id"));
        if (m == null) return Reply.error(40004, "微课不存在");
        synchronized (store) {
            m.addProperty("playNum", m.get("playNum").getAsInt() + 1);
        }
        return Reply.ok(microView(m, user));
    }

    /** type 0: the user likes the micro class, or takes the like back; type 1: a share, counted. */
    JsonObject likeMicroClass(Request req, Store store) {
        JsonObject user = req.user(store);
        JsonObject m = store.find("microClasses", "id", req.required("id"));
        if (m == null) return Reply.error(40004, "微课不存在");
        String uid = str(user, "uid");
        synchronized (store) {
            if ("1".equals(req.param("type"))) {
                m.addProperty("shareNum", m.get("shareNum").getAsInt() + 1);
            } else {
                JsonArray likes = m.getAsJsonArray("likes");
                boolean removed = false;
                for (int i = likes.size() - 1; i >= 0; i--) {
                    if (likes.get(i).getAsString().equals(uid)) {
                        likes.remove(i);
                        removed = true;
                    }
                }
                if (!removed) likes.add(uid);
            }
        }
        return Reply.ok();
    }

    JsonObject microView(JsonObject m, JsonObject user) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "title", "moduleId", "typetitle", "timelength", "type", "cover", "verticalCover", "shareImg", "shareTitle"}) {
            o.addProperty(k, str(m, k));
        }
        JsonArray likes = m.getAsJsonArray("likes");
        boolean liked = false;
        for (var e : likes) liked |= user != null && e.getAsString().equals(str(user, "uid"));
        o.addProperty("videocode", media.url(str(m, "id")));
        o.addProperty("livesource", 1);
        o.addProperty("isLike", liked ? 1 : 0);
        o.addProperty("likeNum", likes.size());
        o.addProperty("fictStarNum", m.get("fictStarNum").getAsInt() + likes.size());
        o.addProperty("fictLearnNum", m.get("fictLearnNum").getAsInt() + m.get("playNum").getAsInt());
        o.addProperty("shareNum", m.get("shareNum").getAsInt());
        o.addProperty("playNum", m.get("playNum").getAsInt());
        return o;
    }

    // ---- practice records (the question-bank area's papers, "qbPapers") ----

    /** The user's papers in a course: state 1 = handed in, 2 = not finished; latest first, a page at a time. */
    JsonObject practiceHistory(Request req, Store store) {
        JsonObject user = req.user(store);
        String courseId = req.required("courseid");
        boolean done = "1".equals(req.param("state", "2"));
        List<JsonObject> rows = store.where("qbPapers", p -> str(p, "uid").equals(str(user, "uid"))
                && str(p, "courseId").equals(courseId) && "1".equals(str(p, "state")) == done);
        rows.sort((a, b) -> str(b, "createtime").compareTo(str(a, "createtime")));
        int pageSize = Math.max(1, req.intParam("pagesize", 10));
        JsonArray list = new JsonArray();
        for (JsonObject p : page(rows, req.intParam("pageindex", 1), pageSize)) {
            int total = p.has("qids") ? p.getAsJsonArray("qids").size() : 0;
            int right = rightAnswers(p);
            JsonObject v = new JsonObject();
            v.addProperty("paperid", str(p, "paperid"));
            v.addProperty("courseid", courseId);
            v.addProperty("unitid", str(p, "unitid"));
            v.addProperty("title", str(p, "title"));
            v.addProperty("type", str(p, "type"));
            v.addProperty("typename", str(p, "title"));
            v.addProperty("state", done ? "1" : "2");
            v.addProperty("rightnum", String.valueOf(right));
            v.addProperty("total", String.valueOf(total));
            v.addProperty("accuracy", total == 0 ? "0" : String.valueOf(right * 100 / total));
            v.addProperty("wastetime", p.has("wastetime") ? p.get("wastetime").getAsInt() : 0);
            v.addProperty("createtime", str(p, "createtime"));
            list.add(v);
        }
        JsonObject o = new JsonObject();
        o.add("list", list);
        o.addProperty("count", rows.size());
        o.addProperty("pagecount", Math.max(1, (rows.size() + pageSize - 1) / pageSize));
        return Reply.ok(o);
    }

    /**
     * The chapter study report of a course, from the user's answers in the question bank's papers: each knowledge
     * point is mastered (at least 80 % right), weak (answered, under 60 % right) or still to break through (the rest,
     * unanswered ones too); per chapter and overall, with the daily accuracy, newest day first.
     */
    JsonObject unitReport(Request req, Store store) {
        JsonObject user = req.user(store);
        String courseId = req.required("courseId");
        Map<String, int[]> byQid = new LinkedHashMap<>();
        Map<String, int[]> byDay = new LinkedHashMap<>();
        for (JsonObject p : store.where("qbPapers", x -> str(x, "uid").equals(str(user, "uid")) && str(x, "courseId").equals(courseId))) {
            if (!p.has("answers")) continue;
            String day = str(p, "createtime").length() >= 10 ? str(p, "createtime").substring(0, 10) : str(p, "createtime");
            for (String qid : p.getAsJsonObject("answers").keySet()) {
                JsonObject a = p.getAsJsonObject("answers").getAsJsonObject(qid);
                int right = a.has("isright") && a.get("isright").getAsInt() == 1 ? 1 : 0;
                int[] q = byQid.computeIfAbsent(qid, k -> new int[2]);
                q[0]++;
                q[1] += right;
                int[] d = byDay.computeIfAbsent(day, k -> new int[2]);
                d[0]++;
                d[1] += right;
            }
        }
        int answered = 0;
        int right = 0;
        for (int[] q : byQid.values()) {
            answered += q[0];
            right += q[1];
        }
        int[] total = new int[3];
        JsonArray units = new JsonArray();
        for (JsonObject unit : store.where("qbUnits", x -> str(x, "courseId").equals(courseId))) {
            JsonArray mastered = new JsonArray();
            JsonArray weak = new JsonArray();
            JsonArray open = new JsonArray();
            if (unit.has("knowPoints")) {
                for (var e : unit.getAsJsonArray("knowPoints")) {
                    JsonObject kp = e.getAsJsonObject();
                    int n = 0;
                    int r = 0;
                    for (JsonObject q : store.where("qbQuestions", x -> str(x, "kp").equals(str(kp, "id")))) {
                        int[] a = byQid.get(str(q, "qid"));
                        if (a != null) {
                            n += a[0];
                            r += a[1];
                        }
                    }
                    JsonObject point = new JsonObject();
                    point.addProperty("id", str(kp, "id"));
                    point.addProperty("title", str(kp, "title"));
                    point.addProperty("unitId", Integer.parseInt(str(unit, "unitid")));
                    (n > 0 && r * 5 >= n * 4 ? mastered : n > 0 && r * 5 < n * 3 ? weak : open).add(point);
                }
            }
            int points = mastered.size() + weak.size() + open.size();
            total[0] += mastered.size();
            total[1] += open.size();
            total[2] += weak.size();
            JsonObject u = new JsonObject();
            u.addProperty("id", Integer.parseInt(str(unit, "unitid")));
            u.addProperty("title", str(unit, "title"));
            u.addProperty("unitMasteredPecent", percentText(mastered.size(), points));
            u.addProperty("unitUnMasteredPercent", percentText(open.size(), points));
            u.addProperty("unitWeakPecent", percentText(weak.size(), points));
            u.add("mknowPointArray", mastered);
            u.add("uknowPointArray", open);
            u.add("wknowPointArray", weak);
            units.add(u);
        }
        int points = total[0] + total[1] + total[2];
        List<String> days = new ArrayList<>(byDay.keySet());
        days.sort((a, b) -> b.compareTo(a));
        JsonArray daily = new JsonArray();
        for (String day : days) {
            int[] d = byDay.get(day);
            JsonObject o = new JsonObject();
            o.addProperty("date", day);
            o.addProperty("preSorce", d[1] * 100 / d[0]);
            o.addProperty("pt", "");
            daily.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("masteredPecent", percentText(total[0], points));
        o.addProperty("unMasteredPercent", percentText(total[1], points));
        o.addProperty("weakPecent", percentText(total[2], points));
        o.addProperty("preScore", answered == 0 ? 0 : right * 100 / answered);
        o.addProperty("shuatiNum", String.valueOf(answered));
        // a fraction, as the report reads it (it shows it times 100 with a "%")
        o.addProperty("accuracy", answered == 0 ? "0" : String.format(java.util.Locale.ROOT, "%.4f", right / (double) answered));
        o.addProperty("shuatiDays", byDay.size());
        o.addProperty("registerDays", Math.max(1, byDay.size()));
        o.addProperty("totalKnowPointCount", points);
        o.add("unitList", units);
        o.add("dayPreSorceList", daily);
        return Reply.ok(o);
    }

    static String percentText(int part, int whole) {
        return whole == 0 ? "0%" : part * 100 / whole + "%";
    }

    static int rightAnswers(JsonObject paper) {
        int right = 0;
        if (paper.has("answers")) {
            for (String qid : paper.getAsJsonObject("answers").keySet()) {
                JsonObject a = paper.getAsJsonObject("answers").getAsJsonObject(qid);
                if (a.has("isright") && a.get("isright").getAsInt() == 1) right++;
            }
        }
        return right;
    }

    // ---- morning / evening audio papers ----

    /** Morning papers, newest first, grouped by month, a page at a time. */
    JsonObject morningPapers(Request req, Store store) {
        req.user(store);
        List<JsonObject> rows = store.all("morningPapers");
        rows.sort((a, b) -> str(b, "date").compareTo(str(a, "date")));
        Map<String, JsonArray> months = new LinkedHashMap<>();
        for (JsonObject p : page(rows, req.intParam("pageIndex", 1), req.intParam("pageSize", 10))) {
            LocalDate d = LocalDate.parse(str(p, "date"));
            JsonObject item = new JsonObject();
            item.addProperty("id", str(p, "id"));
            item.addProperty("title", str(p, "title"));
            item.addProperty("type", str(p, "type"));
            item.addProperty("onlineDate", str(p, "date"));
            item.addProperty("onlineDateTemp", d.getMonthValue() + "月" + d.getDayOfMonth() + "日");
            item.addProperty("weekPhoto", str(p, "weekPhoto"));
            months.computeIfAbsent(d.getYear() + "年" + d.getMonthValue() + "月", k -> new JsonArray()).add(item);
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonArray> e : months.entrySet()) {
            JsonObject g = new JsonObject();
            g.addProperty("title", e.getKey());
            g.add("list", e.getValue());
            list.add(g);
        }
        return Reply.ok("list", list);
    }

    JsonObject morningPaper(Request req, Store store) {
        JsonObject user = req.user(store);
        JsonObject p = store.find("morningPapers", "id", req.required("id"));
        if (p == null) return Reply.error(40004, "早报不存在");
        JsonObject o = new JsonObject();
        o.addProperty("id", str(p, "id"));
        o.addProperty("title", str(p, "title"));
        o.addProperty("date", str(p, "date"));
        o.addProperty("audioMaterial", media.url(str(p, "id")));
        o.addProperty("audioTime", str(p, "audioTime"));
        o.addProperty("isUploadAudio", "1");
        o.addProperty("lastposition", lastPosition(store, str(user, "uid"), str(p, "id")));
        o.add("morningList", p.get("sections").deepCopy());
        return Reply.ok(o);
    }

    /** The morning papers' audio, newest first (sortType 1: oldest first), a page at a time. */
    JsonObject morningAudios(Request req, Store store) {
        JsonObject user = req.user(store);
        List<JsonObject> rows = store.all("morningPapers");
        boolean oldestFirst = "1".equals(req.param("sortType"));
        rows.sort((a, b) -> oldestFirst ? str(a, "date").compareTo(str(b, "date")) : str(b, "date").compareTo(str(a, "date")));
        int pageSize = Math.max(1, req.intParam("pageSize", 10));
        JsonArray list = new JsonArray();
        for (JsonObject p : page(rows, req.intParam("pageIndex", 1), pageSize)) {
            JsonObject a = new JsonObject();
            a.addProperty("id", str(p, "id"));
            a.addProperty("title", str(p, "title"));
            a.addProperty("type", str(p, "type"));
            a.addProperty("onlineDate", str(p, "date"));
            a.addProperty("audioMaterial", media.url(str(p, "id")));
            a.addProperty("audioTime", str(p, "audioTime"));
            a.addProperty("lastposition", lastPosition(store, str(user, "uid"), str(p, "id")));
            list.add(a);
        }
        JsonObject o = new JsonObject();
        o.add("list", list);
        o.addProperty("totalCount", rows.size());
        o.addProperty("totalPage", (rows.size() + pageSize - 1) / pageSize);
        o.addProperty("pageIndex", String.valueOf(req.intParam("pageIndex", 1)));
        return Reply.ok(o);
    }

    /** Evening papers of a kind (type 1 general, 2 hot subjects) and label, by date (sortType 1: oldest first); the kind's labels. */
    JsonObject eveningPapers(Request req, Store store) {
        JsonObject user = req.user(store);
        String type = req.param("type");
        String label = req.param("label");
        List<JsonObject> rows = store.where("eveningPapers", p -> (type.isEmpty() || str(p, "type").equals(type))
                && (label.isEmpty() || str(p, "label").equals(label)));
        boolean oldestFirst = "1".equals(req.param("sortType"));
        rows.sort((a, b) -> oldestFirst ? str(a, "date").compareTo(str(b, "date")) : str(b, "date").compareTo(str(a, "date")));
        int pageSize = Math.max(1, req.intParam("pageSize", 10));
        JsonArray list = new JsonArray();
        for (JsonObject p : page(rows, req.intParam("pageIndex", 1), pageSize)) list.add(eveningView(store, str(user, "uid"), p));
        Set<String> labels = new LinkedHashSet<>();
        int maxPeriod = 0;
        for (JsonObject p : store.all("eveningPapers")) {
            if (type.isEmpty() || str(p, "type").equals(type)) labels.add(str(p, "label"));
            maxPeriod = Math.max(maxPeriod, Integer.parseInt(str(p, "period")));
        }
        JsonArray labelList = new JsonArray();
        labels.forEach(labelList::add);
        JsonObject o = new JsonObject();
        o.add("list", list);
        o.add("labelList", labelList);
        o.addProperty("totalCount", rows.size());
        o.addProperty("totalPage", (rows.size() + pageSize - 1) / pageSize);
        o.addProperty("maxPeriod", maxPeriod);
        return Reply.ok(o);
    }

    /** The home tab's papers: the newest morning paper (month and day apart, as its date card shows them) and the evening papers of the newest day. */
    JsonObject dailyPapers(Request req, Store store) {
        JsonObject user = req.user(store);
        JsonObject o = Reply.ok();
        List<JsonObject> mornings = store.all("morningPapers");
        mornings.sort((a, b) -> str(b, "date").compareTo(str(a, "date")));
        if (!mornings.isEmpty()) {
            JsonObject p = mornings.get(0);
            LocalDate d = LocalDate.parse(str(p, "date"));
            JsonObject m = new JsonObject();
            m.addProperty("id", str(p, "id"));
            m.addProperty("title", str(p, "title"));
            m.addProperty("month", String.valueOf(d.getMonthValue()));
            m.addProperty("date", String.valueOf(d.getDayOfMonth()));
            m.add("morningList", p.get("sections").deepCopy());
            o.add("morningPaper", m);
        }
        String newest = store.all("eveningPapers").stream().map(p -> str(p, "date")).max(String::compareTo).orElse("");
        JsonArray evenings = new JsonArray();
        for (JsonObject p : store.where("eveningPapers", p -> str(p, "date").equals(newest))) evenings.add(eveningView(store, str(user, "uid"), p));
        o.add("eveningPaper", evenings);
        return o;
    }

    /** One evening paper; each read counts a visit. */
    JsonObject eveningPaper(Request req, Store store) {
        JsonObject user = req.user(store);
        JsonObject p = store.find("eveningPapers", "id", req.required("id"));
        if (p == null) return Reply.error(40004, "晚报不存在");
        synchronized (store) {
            p.addProperty("visits", p.get("visits").getAsInt() + 1);
        }
        return Reply.ok(eveningView(store, str(user, "uid"), p));
    }

    JsonObject eveningView(Store store, String uid, JsonObject p) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "title", "date", "label", "period", "audioTime"}) o.addProperty(k, str(p, k));
        o.addProperty("onlineDate", str(p, "date"));
        o.addProperty("content", str(p, "content"));
        o.addProperty("countent", str(p, "content"));
        o.addProperty("visits", str(p, "visits"));
        o.addProperty("isUploadAudio", "1");
        o.addProperty("audioMaterial", media.url(str(p, "id")));
        o.addProperty("lastposition", lastPosition(store, uid, str(p, "id")));
        for (String k : new String[]{"h5Title", "h5Subtitle", "h5SubThumbnail", "appletsTitle", "appletsSubThumbnail"}) {
            o.addProperty(k, k.endsWith("Title") ? str(p, "title") : "");
        }
        return o;
    }

    // ---- Zhuoyou study notes and reflections ----

    /** Saves the user's note on a lesson item (configureId); an empty note is refused, saving again replaces it. */
    JsonObject saveNote(Request req, Store store) {
        JsonObject user = req.user(store);
        JsonObject item = store.find("zyConfigures", "id", req.required("configureId"));
        if (item == null) return Reply.error(40004, "学习内容不存在");
        String text = req.param("note").trim();
        if (text.isEmpty()) throw new Request.Invalid("笔记内容不能为空");
        if (!bought(store, user, str(item, "courseId"))) return Reply.error(NOT_BOUGHT, "课程未购买");
        String uid = str(user, "uid");
        synchronized (store) {
            List<JsonObject> old = store.where("zyNotes", n -> str(n, "uid").equals(uid) && str(n, "configureId").equals(str(item, "id")));
            JsonObject n = old.isEmpty() ? new JsonObject() : old.get(0);
            if (old.isEmpty()) {
                n.addProperty("id", store.newId());
                n.addProperty("uid", uid);
                n.addProperty("configureId", str(item, "id"));
                store.add("zyNotes", n);
            }
            n.addProperty("content", text);
            n.addProperty("updateTime", LocalDateTime.now().format(TIME));
        }
        return Reply.ok();
    }

    JsonObject note(Request req, Store store) {
        JsonObject user = req.user(store);
        String configureId = req.required("configureId");
        List<JsonObject> n = store.where("zyNotes", x -> str(x, "uid").equals(str(user, "uid")) && str(x, "configureId").equals(configureId));
        JsonObject o = new JsonObject();
        o.addProperty("content", n.isEmpty() ? "" : str(n.get(0), "content"));
        return Reply.ok(o);
    }

    /** The user's notes in a course, latest first. */
    JsonObject notes(Request req, Store store) {
        JsonObject user = req.user(store);
        String courseId = req.required("courseId");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject n : store.where("zyNotes", x -> str(x, "uid").equals(str(user, "uid")))) {
            JsonObject item = store.find("zyConfigures", "id", str(n, "configureId"));
            if (item == null || !str(item, "courseId").equals(courseId)) continue;
            JsonObject v = new JsonObject();
            v.addProperty("id", str(n, "id"));
            v.addProperty("configureId", str(item, "id"));
            v.addProperty("configureChildId", str(item, "configureChildId"));
            v.addProperty("moduleId", str(item, "moduleId"));
            v.addProperty("moduleName", str(item, "moduleName"));
            v.addProperty("catalogTitle", str(item, "catalogTitle"));
            v.addProperty("childTitle", str(item, "childTitle"));
            v.addProperty("descriptions", str(item, "descriptions"));
            v.addProperty("type", item.get("type").getAsInt());
            v.addProperty("content", str(n, "content"));
            v.addProperty("updateTime", str(n, "updateTime"));
            rows.add(v);
        }
        rows.sort((a, b) -> str(b, "updateTime").compareTo(str(a, "updateTime")));
        JsonArray list = new JsonArray();
        for (JsonObject r : page(rows, req.intParam("pageIndex", 1), req.intParam("pageSize", 1000))) list.add(r);
        JsonObject o = new JsonObject();
        o.add("list", list);
        o.addProperty("total", rows.size());
        return Reply.ok(o);
    }

    /** Saves the user's reflection on a lesson (catalogId) of a course; empty text is refused. */
    JsonObject savePerception(Request req, Store store) {
        JsonObject user = req.user(store);
        String catalogId = req.required("catalogId");
        if (store.where("zyConfigures", x -> str(x, "catalogId").equals(catalogId)).isEmpty()) {
            return Reply.error(40004, "课时不存在");
        }
        String text = req.param("content").trim();
        if (text.isEmpty()) throw new Request.Invalid("感悟内容不能为空");
        String uid = str(user, "uid");
        synchronized (store) {
            store.remove("zyPerceptions", p -> str(p, "uid").equals(uid) && str(p, "catalogId").equals(catalogId));
            JsonObject p = new JsonObject();
            p.addProperty("uid", uid);
            p.addProperty("catalogId", catalogId);
            p.addProperty("courseId", req.param("courseId"));
            p.addProperty("content", text);
            p.addProperty("updateTime", LocalDateTime.now().format(TIME));
            store.add("zyPerceptions", p);
        }
        return Reply.ok();
    }

    JsonObject perception(Request req, Store store) {
        JsonObject user = req.user(store);
        String catalogId = req.required("catalogId");
        List<JsonObject> p = store.where("zyPerceptions", x -> str(x, "uid").equals(str(user, "uid")) && str(x, "catalogId").equals(catalogId));
        JsonObject o = new JsonObject();
        o.addProperty("content", p.isEmpty() ? "" : str(p.get(0), "content"));
        return Reply.ok(o);
    }

    // ---- Zhuoyou study plan: its catalogue and the recent study record ----

    /** A Zhuoyou course's items (of one module, or all), in catalogue order (chapter, then item). */
    static List<JsonObject> zyItems(Store store, String courseId, String module) {
        List<JsonObject> items = store.where("zyConfigures", x -> str(x, "courseId").equals(courseId)
                && (module == null || str(x, "moduleId").equals(module)));
        items.sort((a, b) -> {
            int c = str(a, "catalogId").compareTo(str(b, "catalogId"));
            return c != 0 ? c : str(a, "id").compareTo(str(b, "id"));
        });
        return items;
    }

    /** The user's latest study record in a course (zyStudyRecords), or null. */
    static JsonObject recentStudy(Store store, String uid, String courseId) {
        List<JsonObject> rows = store.where("zyStudyRecords", x -> str(x, "uid").equals(uid) && str(x, "courseId").equals(courseId));
        return rows.isEmpty() ? null : rows.get(rows.size() - 1);
    }

    /**
     * An item of the study plan as the catalogue lists it, with the user's progress: an article (type 0) is done once
     * opened, a video (1) by the share of its lesson watched (rate), homework (3) once a paper of it is handed in
     * (homeworkId), a reflection (5) once written.
     */
    static JsonObject zyItem(Store store, String uid, JsonObject item) {
        int type = item.get("type").getAsInt();
        JsonObject v = new JsonObject();
        v.addProperty("id", str(item, "id"));
        v.addProperty("title", str(item, "childTitle"));
        v.addProperty("childId", str(item, "configureChildId"));
        v.addProperty("moduleid", str(item, "moduleId"));
        v.addProperty("type", type);
        v.addProperty("designation", str(item, "descriptions"));
        boolean opened = !store.where("zyStudyRecords", r -> str(r, "uid").equals(uid)
                && str(r, "configureId").equals(str(item, "id"))).isEmpty();
        v.addProperty("isComplete", type == 0 && opened ? 1 : 0);
        int rate = 0;
        if (type == 1 && !str(item, "vid").isEmpty()) {
            JsonObject l = lesson(store, str(item, "courseId"), str(item, "vid"));
            JsonObject r = record(store, uid, str(item, "vid"));
            if (l != null && r != null) rate = r.get("lastposition").getAsInt() * 100 / Math.max(1, l.get("timelength").getAsInt());
        }
        v.addProperty("rate", rate);
        int homeworkId = 0;
        if (type == 3) {
            JsonObject unit = store.find("qbUnits", "configureId", str(item, "id"));
            for (JsonObject p : store.where("qbPapers", p -> unit != null && str(p, "uid").equals(uid)
                    && str(p, "unitid").equals(str(unit, "unitid")) && "1".equals(str(p, "state")))) {
                homeworkId = Integer.parseInt(str(p, "paperid").replaceAll("\\D", "")); // "P" and the store's id
            }
            v.addProperty("isComplete", homeworkId != 0 ? 1 : 0);
        }
        v.addProperty("homeworkId", homeworkId);
        v.addProperty("isShowTask", "0");
        v.addProperty("practiseId", 0);
        v.addProperty("isAddPerception", type == 5 && !store.where("zyPerceptions", p -> str(p, "uid").equals(uid)
                && str(p, "catalogId").equals(str(item, "catalogId"))).isEmpty() ? 1 : 0);
        return v;
    }

    /** Whether an item counts as learned, by its type (as the class home reads the catalogue). */
    static boolean zyDone(JsonObject v) {
        switch (v.get("type").getAsInt()) {
            case 0: return v.get("isComplete").getAsInt() == 1;
            case 1: return v.get("rate").getAsInt() > 79;
            case 3: return v.get("homeworkId").getAsInt() != 0;
            case 5: return v.get("isAddPerception").getAsInt() == 1;
            default: return false;
        }
    }

    /**
     * The study plan of a Zhuoyou module: its chapters and their items with the user's progress. An item unlocks
     * ("0"; "1" = locked) once the one before it is learned; the chapters unlock on the first day of the user's term,
     * which runs from the purchase to the end of the membership (startDate, endDate). type 1 lists each chapter's
     * homework, type 2 its reflection.
     */
    JsonObject zyCatalog(Request req, Store store) {
        JsonObject user = req.user(store);
        String uid = str(user, "uid");
        String courseId = req.required("courseId");
        String module = req.required("module");
        if (course(store, courseId) == null) return Reply.error(40004, "课程不存在");
        if (!bought(store, user, courseId)) return Reply.error(NOT_BOUGHT, "课程未购买");
        String only = req.param("type");
        JsonObject member = store.where("members", m -> str(m, "uid").equals(uid) && str(m, "courseId").equals(courseId))
                .stream().findFirst().orElse(null);
        String start = member == null ? "" : str(member, "buyDate").split(" ")[0];
        String end = member == null ? "" : str(member, "endTime").split(" ")[0];
        JsonObject recent = recentStudy(store, uid, courseId);
        Map<String, JsonObject> chapters = new LinkedHashMap<>();
        boolean previousDone = true;
        for (JsonObject item : zyItems(store, courseId, module)) {
            JsonObject v = zyItem(store, uid, item);
            v.addProperty("isUnlock", previousDone ? "0" : "1");
            previousDone = zyDone(v);
            boolean learning = recent != null && str(recent, "catalogId").equals(str(item, "catalogId"))
                    && ("1".equals(str(recent, "type")) ? item.get("type").getAsInt() == 5 : str(recent, "configureId").equals(str(item, "id")));
            v.addProperty("isLearning", learning ? 1 : 0);
            JsonObject chapter = chapters.computeIfAbsent(str(item, "catalogId"), id -> {
                JsonObject c = new JsonObject();
                c.addProperty("id", id);
                c.addProperty("title", str(item, "catalogTitle"));
                c.addProperty("isUnlock", "1".equals(str(v, "isUnlock")) ? "1" : "0");
                c.addProperty("unlockDays", 0);
                c.addProperty("unLockDate", start);
                c.add("list", new JsonArray());
                return c;
            });
            int type = item.get("type").getAsInt();
            if (only.isEmpty() || ("1".equals(only) && type == 3) || ("2".equals(only) && type == 5)) {
                chapter.getAsJsonArray("list").add(v);
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject c : chapters.values()) if (c.getAsJsonArray("list").size() > 0) list.add(c);
        JsonObject o = new JsonObject();
        o.add("list", list);
        o.addProperty("startDate", start);
        o.addProperty("endDate", end);
        return Reply.ok(o);
    }

    /**
     * A study-plan item's detail (configureId): its type, title and description, whether it is locked (as the
     * catalogue has it) and the user's note on it; no practice task is set to items here (isShowTask "0").
     */
    JsonObject zyItemDetail(Request req, Store store) {
        JsonObject user = req.user(store);
        String uid = str(user, "uid");
        JsonObject item = store.find("zyConfigures", "id", req.required("configureId"));
        if (item == null) return Reply.error(40004, "学习内容不存在");
        if (!bought(store, user, str(item, "courseId"))) return Reply.error(NOT_BOUGHT, "课程未购买");
        boolean unlocked = zyUnlocked(store, uid, item);
        // the item's practice: a question-bank unit set to it (a homework item's unit is its homework, not a practice)
        JsonObject task = item.get("type").getAsInt() == 3 ? null : store.find("qbUnits", "configureId", str(item, "id"));
        JsonObject handedIn = null;
        for (JsonObject p : store.where("qbPapers", p -> str(p, "uid").equals(uid) && "1".equals(str(p, "state")))) {
            if (task != null && str(p, "unitid").equals(str(task, "unitid"))) handedIn = p;
        }
        List<JsonObject> star = store.where("zyEvaluations", e -> str(e, "uid").equals(uid) && str(e, "configureId").equals(str(item, "id")));
        List<JsonObject> note = store.where("zyNotes", n -> str(n, "uid").equals(uid) && str(n, "configureId").equals(str(item, "id")));
        JsonObject o = new JsonObject();
        o.addProperty("configureId", str(item, "id"));
        o.addProperty("configureChildId", str(item, "configureChildId"));
        o.addProperty("configureType", String.valueOf(item.get("type").getAsInt()));
        o.addProperty("configureLock", unlocked ? "0" : "1");
        o.addProperty("configureFinish", zyDone(zyItem(store, uid, item)) ? "1" : "0");
        o.addProperty("title", str(item, "childTitle"));
        o.addProperty("sub_title", str(item, "descriptions"));
        o.addProperty("courseid", str(item, "courseId"));
        o.addProperty("moduleid", str(item, "moduleId"));
        o.addProperty("cover", "");
        o.addProperty("is_pay", "1");
        o.addProperty("noteLock", unlocked ? "0" : "1");
        o.addProperty("note", note.isEmpty() ? "" : str(note.get(0), "content"));
        o.addProperty("isShowTask", task == null ? "0" : "1");
        o.addProperty("taskLock", unlocked ? "0" : "1");
        o.addProperty("taskFinish", handedIn == null ? 0 : 1);
        o.addProperty("isShowScore", handedIn == null ? "0" : "1");
        // the score of the practice handed in last, which the page shows as "分"
        o.addProperty("accuracy", handedIn == null ? "0" : QuestionBankHandler.fmt(QuestionBankHandler.report(store, handedIn).score));
        o.addProperty("evaluateStar", star.isEmpty() ? "0" : str(star.get(0), "star"));
        return Reply.ok(o);
    }

    /** Whether a study-plan item is open to the user: the item before it in its module is learned. */
    boolean zyUnlocked(Store store, String uid, JsonObject item) {
        boolean previousDone = true;
        boolean unlocked = false;
        for (JsonObject x : zyItems(store, str(item, "courseId"), str(item, "moduleId"))) {
            if (str(x, "id").equals(str(item, "id"))) unlocked = previousDone;
            previousDone = zyDone(zyItem(store, uid, x));
        }
        return unlocked;
    }

    /**
     * A study-plan video item's address (configureId): its lesson (vid) as the video area plays it, named by
     * channelnumber — on the Baijiayun player (livesource 3, parameters) for a module of videosource 3, else the media
     * host's stream (livesource 1, videocode). A locked item has none.
     */
    JsonObject zyVideo(Request req, Store store) {
        JsonObject user = req.user(store);
        JsonObject item = store.find("zyConfigures", "id", req.required("configureId"));
        JsonObject l = item == null ? null : lesson(store, str(item, "courseId"), str(item, "vid"));
        if (l == null) return Reply.error(40004, "视频不存在");
        if (!bought(store, user, str(item, "courseId"))) return Reply.error(NOT_BOUGHT, "课程未购买");
        if (!zyUnlocked(store, str(user, "uid"), item)) return Reply.error(40005, "本节课尚未解锁");
        JsonObject m = module(store, str(l, "courseId"), str(l, "module"));
        boolean baijiayun = m != null && BjyHandler.BAIJIAYUN.equals(str(m, "videosource"));
        JsonObject o = new JsonObject();
        o.addProperty("channelnumber", str(l, "vid"));
        o.addProperty("livesource", baijiayun ? 3 : 1);
        o.addProperty("title", str(l, "title"));
        if (baijiayun) o.addProperty("parameters", BjyHandler.playParameters(user, str(l, "vid")));
        else o.addProperty("videocode", media.url(str(l, "vid")));
        return Reply.ok(o);
    }

    /** The user's rating of a study-plan item (star 1-5), given once; the item's detail reads it back (evaluateStar). */
    JsonObject zyEvaluate(Request req, Store store) {
        JsonObject user = req.user(store);
        String uid = str(user, "uid");
        JsonObject item = store.find("zyConfigures", "id", req.required("configureId"));
        if (item == null) return Reply.error(40004, "学习内容不存在");
        if (!bought(store, user, str(item, "courseId"))) return Reply.error(NOT_BOUGHT, "课程未购买");
        String star = req.required("star");
        if (!star.matches("[1-5]")) throw new Request.Invalid("评分应为1到5星");
        synchronized (store) {
            if (!store.where("zyEvaluations", e -> str(e, "uid").equals(uid) && str(e, "configureId").equals(str(item, "id"))).isEmpty()) {
                return Reply.error(40006, "您已评价过了");
            }
            JsonObject e = new JsonObject();
            e.addProperty("uid", uid);
            e.addProperty("configureId", str(item, "id"));
            e.addProperty("catalogId", str(item, "catalogId"));
            e.addProperty("star", star);
            e.addProperty("addtime", LocalDateTime.now().format(TIME));
            store.add("zyEvaluations", e);
        }
        return Reply.ok();
    }

    /** Keeps the item (type 0, configureId) or the chapter's reflection (type 1) the user opened last in a course. */
    JsonObject addRecentStudy(Request req, Store store) {
        JsonObject user = req.user(store);
        String courseId = req.required("courseId");
        String catalogId = req.required("catalogId");
        String type = req.param("type", "0");
        String configureId = req.param("configureId");
        if (!bought(store, user, courseId)) return Reply.error(NOT_BOUGHT, "课程未购买");
        if (store.where("zyConfigures", x -> str(x, "courseId").equals(courseId) && str(x, "catalogId").equals(catalogId)
                && ("1".equals(type) || str(x, "id").equals(configureId))).isEmpty()) {
            return Reply.error(40004, "学习内容不存在");
        }
        JsonObject r = new JsonObject();
        r.addProperty("id", store.newId());
        r.addProperty("uid", str(user, "uid"));
        r.addProperty("courseId", courseId);
        r.addProperty("module", req.param("module"));
        r.addProperty("catalogId", catalogId);
        r.addProperty("configureId", "1".equals(type) ? "" : configureId);
        r.addProperty("type", type);
        r.addProperty("addtime", LocalDateTime.now().format(TIME));
        store.add("zyStudyRecords", r);
        return Reply.ok();
    }

    static String lastPosition(Store store, String uid, String id) {
        JsonObject r = record(store, uid, id);
        return r == null ? "0" : str(r, "lastposition");
    }

    static List<JsonObject> page(List<JsonObject> rows, int pageIndex, int pageSize) {
        pageIndex = Math.max(1, pageIndex);
        pageSize = Math.max(1, pageSize);
        int from = Math.min(rows.size(), (pageIndex - 1) * pageSize);
        return rows.subList(from, Math.min(rows.size(), from + pageSize));
    }

    /** The exam home's countdown: days to the next exam date. */
    JsonObject examHome(Request req, Store store) {
        req.user(store);
        JsonObject o = new JsonObject();
        o.addProperty("examDay", examDay(store));
        return Reply.ok(o);
    }

    /** Days from today to the next exam date ("examDates"), or "" when none is ahead. */
    static String examDay(Store store) {
        LocalDate today = LocalDate.now();
        long best = -1;
        for (JsonObject d : store.all("examDates")) {
            LocalDate date = LocalDate.parse(str(d, "startTime"));
            long days = java.time.temporal.ChronoUnit.DAYS.between(today, date);
            if (days >= 0 && (best < 0 || days < best)) best = days;
        }
        return best < 0 ? "" : String.valueOf(best);
    }

    static JsonArray choices(String... idTitle) {
        JsonArray a = new JsonArray();
        for (int i = 0; i + 1 < idTitle.length; i += 2) {
            JsonObject o = new JsonObject();
            o.addProperty("id", idTitle[i]);
            o.addProperty("title", idTitle[i + 1]);
            a.add(o);
        }
        return a;
    }

    // ---- store helpers ----

    static JsonObject course(Store store, String courseId) {
        for (JsonObject exam : store.all("exams")) {
            if (!exam.has("courses")) continue;
            for (var e : exam.getAsJsonArray("courses")) {
                JsonObject c = e.getAsJsonObject();
                if (str(c, "id").equals(courseId)) {
                    JsonObject out = c.deepCopy();
                    out.addProperty("categoryId", str(exam, "categoryId"));
                    return out;
                }
            }
        }
        return null;
    }

    static JsonObject module(Store store, String courseId, String module) {
        for (JsonObject m : store.where("videoModules", x -> str(x, "module").equals(module))) {
            if (courseId == null || courseId.isEmpty() || str(m, "courseId").equals(courseId)) return m;
        }
        return null;
    }

    static List<JsonObject> lessons(Store store, String courseId, String module) {
        return store.where("videoLessons", x -> str(x, "courseId").equals(courseId) && str(x, "module").equals(module));
    }

    static JsonObject lesson(Store store, String courseId, String vid) {
        JsonObject l = store.find("videoLessons", "vid", vid);
        return l != null && (courseId == null || courseId.isEmpty() || str(l, "courseId").equals(courseId)) ? l : null;
    }

    static JsonObject record(Store store, String uid, String vid) {
        List<JsonObject> r = store.where("playRecords", x -> str(x, "uid").equals(uid) && str(x, "vid").equals(vid));
        return r.isEmpty() ? null : r.get(0);
    }

    static List<JsonObject> records(Store store, String uid, String courseId) {
        return store.where("playRecords", x -> str(x, "uid").equals(uid)
                && (courseId == null || str(x, "courseId").equals(courseId)));
    }

    static JsonObject rating(Store store, String uid, String vid) {
        List<JsonObject> r = store.where("videoRatings", x -> str(x, "uid").equals(uid) && str(x, "vid").equals(vid));
        return r.isEmpty() ? null : r.get(0);
    }

    /** Seconds watched by the user (in a course, on a day, when given). */
    static int watchedSeconds(Store store, String uid, String courseId, String day) {
        int sum = 0;
        for (JsonObject r : records(store, uid, courseId)) {
            JsonObject days = r.getAsJsonObject("days");
            for (String d : days.keySet()) {
                if (day == null || day.equals(d)) sum += days.get(d).getAsInt();
            }
        }
        return sum;
    }

    /** Days in a row, up to today, on which the user watched something. */
    static int continuousDays(Store store, String uid) {
        Set<String> days = new LinkedHashSet<>();
        for (JsonObject r : records(store, uid, null)) days.addAll(r.getAsJsonObject("days").keySet());
        int n = 0;
        for (LocalDate d = LocalDate.now(); days.contains(d.toString()); d = d.minusDays(1)) n++;
        return n;
    }

    /** Percent of the module's lessons the user has played to the end (within 5 s). */
    static int progressPercent(Store store, String uid, String courseId, String module) {
        List<JsonObject> lessons = lessons(store, courseId, module);
        if (lessons.isEmpty()) return 0;
        int done = 0;
        for (JsonObject l : lessons) {
            JsonObject r = record(store, uid, str(l, "vid"));
            if (r != null && r.get("lastposition").getAsInt() + 5 >= l.get("timelength").getAsInt()) done++;
        }
        return done * 100 / lessons.size();
    }

    static String chapterProgress(Store store, String uid, String courseId, JsonArray chapterLessons) {
        int watched = 0;
        for (var e : chapterLessons) {
            if (record(store, uid, str(e.getAsJsonObject(), "vid")) != null) watched++;
        }
        // The lists read it as the fraction watched ("0.5"), as they multiply it by 100.
        return chapterLessons.size() == 0 ? "0" : String.valueOf((double) watched / chapterLessons.size());
    }

    /** A teacher's star averages over all ratings of the teacher's lessons. */
    static JsonObject teacherStars(Store store, String teacherid) {
        List<JsonObject> rs = store.where("videoRatings", x -> str(x, "teacherid").equals(teacherid));
        JsonObject o = new JsonObject();
        float all = 0;
        for (int i = 1; i <= 5; i++) {
            float sum = 0;
            for (JsonObject r : rs) sum += r.get("xing" + i).getAsFloat();
            int avg = rs.isEmpty() ? 0 : Math.round(sum / rs.size());
            o.addProperty("xing" + i, avg);
            all += avg;
        }
        o.addProperty("avgXing", Math.round(all / 5));
        o.addProperty("xing", rs.size());
        o.addProperty("teacherid", teacherid);
        return o;
    }
}
