package com.prisavan.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.prisavan.loginandregister.PasswordLoginTest;
import harness.AppRunner;
import harness.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 49, study progress: the class tab's watched-lessons count opens the lessons watched (the lesson goes on where it
 * was left), its learning analysis rates the time watched against the course's length, and its practice count opens
 * the practice history; the class home's time blocks open the records of the course; the me tab's study analysis
 * reports the course's exam points.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StudyStatisticsTest {

    @Test
    public void theClassTabLeadsToTheLessonsWatchedAndTheLearningAnalysis() throws ReflectiveOperationException {
        // seed: 348 s of lesson 1.2 (12 min) watched, of the course's 3,480 s of lessons
        Device device = PasswordLoginTest.loggedIn("study-stats", "13800000722", "123456");
        device.step("tap:text=班级");
        device.step("tap:id/vod_count_tv");
        assertEquals("com.prisavan.activities.LiveOrVideoCountActivity", device.top().getClass().getName());
        String screen = device.screenText();
        assertTrue(screen, screen.contains("1.2 会计基本假设") && screen.contains("12分0秒") && screen.contains("5分48秒"));

        device.step("tap:text=1.2 会计基本假设");
        assertEquals("com.prisavan.activities.PlayHistoryVodCountActivity", device.top().getClass().getName());
        device.step("wait:2000");
        screen = device.screenText();
        // it goes on from where it was left (5:48)
        assertTrue(screen, screen.contains("12:00") && screen.matches("(?s).*05:[45]\\d.*"));
        device.step("back");
        device.step("back");

        device.step("tap:id/class_student_analysis");
        Activity report = device.top();
        assertEquals("com.prisavan.activities.PerformanceReportAct", report.getClass().getName());
        // watched share of the course: 348 of 3,480 seconds
        assertEquals(10f, (float) LearningAnalysisTest.field(report.getClass(), report, "vodPercent"), 0.01f);
        device.step("back");

        device.step("tap:id/go_shuatinum");
        assertEquals("com.prisavan.activities.StudyHistoryActivity", device.top().getClass().getName());
        assertTrue(shown(device, "id/correct_num").endsWith("%"));
        device.step("back");

        // no live watched yet: the live count opens an empty record
        device.step("tap:id/live_count_tv");
        assertEquals("com.prisavan.activities.LiveOrVideoCountActivity", device.top().getClass().getName());
        screen = device.screenText();
        assertTrue(screen, screen.contains("观看直播数") && screen.contains("0秒") && !screen.contains("1.2 会计基本假设"));
    }

    @Test
    public void theLessonsWatchedOfTheOtherCourseLoadWhenItIsChosen() {
        Device device = PasswordLoginTest.loggedIn("study-stats-course", "13800000722", "123456");
        device.step("tap:text=班级");
        device.step("tap:text=经济法");
        device.step("tap:id/vod_count_tv");
        assertEquals("com.prisavan.activities.LiveOrVideoCountActivity", device.top().getClass().getName());
        assertTrue(device.screenText(), !device.screenText().contains("1.2 会计基本假设"));
        // the course list marks the course opened (the second); the first, chosen, brings its lessons
        device.step("tap:id/tetle_tv");
        device.step("tap:text=初级会计实务");
        String screen = device.screenText();
        assertTrue(screen, screen.contains("1.2 会计基本假设") && screen.contains("5分48秒"));
    }

    @Test
    public void theMeTabsStudyAnalysisCountsTheCoursesPoints() {
        Device device = PasswordLoginTest.loggedIn("me-analysis", "13800000722", "123456");
        device.step("tap:text=我的");
        device.step("tap:id/iv_my_study_analysis");
        assertEquals("com.prisavan.activities.BKKTLearningAnalysisActivity", device.top().getClass().getName());
        String screen = device.screenText();
        // the course's three exam points, none practised yet: all of them not yet mastered
        assertTrue(screen, screen.contains("共3个考点") && screen.contains("100%"));
    }

    @Test
    public void exactlyAnHourWatchedReadsOneHourOnTheClassHome() {
        backend.Store store = backend.BackendServer.get().store;
        store.add("playRecords", com.google.gson.JsonParser.parseString("{\"uid\": \"100171\", \"courseId\": \"1101\", "
                + "\"module\": \"101\", \"vid\": \"900102\", \"lastposition\": 3600, \"days\": {\"2026-12-10\": 3600}, "
                + "\"addtime\": \"2026-12-10 20:00:00\"}").getAsJsonObject());
        try {
            Device device = PasswordLoginTest.loggedIn("class-home-hour", "13800000071", "123456");
            device.step("tap:text=初级会计实务实务章节精讲");
            assertEquals("1", shown(device, "id/id_watchvod_timelength"));
            assertEquals("时", shown(device, "id/id_watchvod_tv"));
        } finally {
            store.remove("playRecords", r -> "100171".equals(backend.Store.str(r, "uid")));
        }
    }

    /** The text of a view of the screen. */
    static String shown(Device device, String id) {
        return ((TextView) device.find(id)).getText().toString();
    }

    @Test
    public void anExamPointIsMasteredAtFourInFiveRightAndWeakBelowThreeInFive() {
        // seed: 会计的职能 2 of 2 right, 会计要素 4 of 4, 货币资金 0 of 2
        Device device = PasswordLoginTest.loggedIn("me-analysis-rules", "13800000724", "123456");
        device.step("tap:text=我的");
        device.step("tap:id/iv_my_study_analysis");
        assertEquals("8", shown(device, "id/id_do_question_num"));
        assertEquals("75.00%", shown(device, "id/id_tv_accuracy"));
        assertEquals("66%", shown(device, "id/tv_percent"));
        assertEquals("0%", shown(device, "id/tv_percent1"));
        assertEquals("33%", shown(device, "id/tv_percent2"));
        device.step("back");
        // the class tab's practice history: 8 answers on the course's papers, in 4 minutes (180 s and 60 s)
        device.step("tap:text=班级");
        device.step("tap:id/go_shuatinum");
        assertEquals("8", shown(device, "id/question_num"));
        assertEquals("4", shown(device, "id/shuati_time"));
        assertEquals("75%", shown(device, "id/correct_num")); // sent plain: the screen's decode fails on it and keeps it
    }

    @Test
    public void theClassHomesVideoTimeOpensTheCoursesRecords() {
        Device device = PasswordLoginTest.loggedIn("class-records", "13800000722", "123456");
        device.step("tap:text=初级会计实务实务章节精讲");
        assertEquals("com.prisavan.activities.BkVipClassActivity", device.top().getClass().getName());
        device.step("tap:id/id_videolengthtime");
        assertEquals("com.prisavan.activities.TakeClassDetailsActivity", device.top().getClass().getName());
        String screen = device.screenText();
        assertTrue(screen, screen.contains("1.2 会计基本假设") && screen.contains("5分48秒"));
    }

    @Test
    public void anHourOfLessonsWatchedReadsInHoursMinutesAndSeconds() {
        // 3,725 s of lesson 1.2 watched, added for a user of the course with none yet
        backend.BackendServer.get().store.add("playRecords", com.google.gson.JsonParser.parseString("{\"uid\": \"200724\", "
                + "\"courseId\": \"1101\", \"module\": \"101\", \"vid\": \"900102\", \"lastposition\": 3725, "
                + "\"days\": {\"2026-12-10\": 3725}, \"addtime\": \"2026-12-10 20:00:00\"}").getAsJsonObject());
        Device device = PasswordLoginTest.loggedIn("class-records-hour", "13800000724", "123456");
        device.step("tap:text=初级会计实务实务章节精讲");
        device.step("tap:id/id_videolengthtime");
        assertEquals("com.prisavan.activities.TakeClassDetailsActivity", device.top().getClass().getName());
        String screen = device.screenText();
        assertTrue(screen, screen.contains("1时2分5秒"));
    }
}
