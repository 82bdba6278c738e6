package com.prisavan.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import backend.BackendServer;
import com.prisavan.loginandregister.PasswordLoginTest;
import harness.AppRunner;
import harness.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Jobs 18, 19 and 21: a bought course on the study tab opens its class home, whose video modules open the lesson
 * players (the textbook lectures play their knowledge points). My courses keep valid and expired courses apart. The class
 * tab shows the exam's classes; the class's high-frequency bank lists the course's chapters, to be bought first.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClassHomeTest {

    @Test
    public void aBoughtCourseOpensItsClassHomeAndALectureVideoPlays() {
        Device device = PasswordLoginTest.loggedIn("class-home", "13800000071", "123456");
        device.step("tap:text=初级会计实务实务章节精讲");
        assertEquals("com.prisavan.activities.BkVipClassActivity", device.top().getClass().getName());
        assertTrue(device.screenText().contains("国家教材精讲"));

        device.step("wait:2500"); // the class home takes one module tap per two seconds
        device.step("tap:text=国家教材精讲");
        assertEquals("com.prisavan.activities.TvActivity", device.top().getClass().getName());
        assertTrue(device.screenText().contains("考点1 会计的职能"));
        assertTrue(device.screenText().contains("07:00"));
        assertTrue(device.onScreen("id/exo_position") && device.onScreen("text=第一节 会计概念"));
        device.step("wait:3000");
        // playing: the position has moved on (the source prepares within the first second)
        String played = device.screenText();
        assertTrue(played.contains("00:01") || played.contains("00:02") || played.contains("00:03"));
    }

    @Test
    public void myCoursesListValidAndExpiredCoursesApart() {
        Device device = PasswordLoginTest.loggedIn("my-courses", "13800000071", "123456");
        device.step("tap:text=我的");
        device.step("tap:id/my_vip");
        device.step("tap:id/lbl_MyCourseExpired");
        String screen = device.screenText();
        // each course once, on its own tab: the valid one asks for its agreement, the expired one offers a restudy
        int valid = screen.indexOf("初级会计实务-初级会计实务精讲班");
        int expired = screen.indexOf("经济法基础-经济法基础精讲班");
        assertTrue(valid >= 0 && expired > valid);
        assertEquals(valid, screen.lastIndexOf("初级会计实务-初级会计实务精讲班"));
        assertEquals(expired, screen.lastIndexOf("经济法基础-经济法基础精讲班"));
        assertTrue(screen.indexOf("签署协议", valid) < expired);
        assertTrue(screen.indexOf("申请重学", expired) > expired);
        assertEquals(-1, screen.lastIndexOf("申请重学", expired));
    }

    @Test
    public void theClassTabShowsTheClassesAndTheHighFrequencyBankIsToBeBought() {
        Device device = PasswordLoginTest.loggedIn("class-tab", "13800000071", "123456");
        device.step("tap:text=班级");
        String screen = device.screenText();
        assertTrue(screen.contains("第一章 会计概述 直播"));
        assertTrue(screen.contains("直播中"));

        // the class home's question module 20 opens it (CourseEntry)
        device.step("tap:text=学习");
        device.step("tap:text=初级会计实务实务章节精讲");
        device.step("wait:2500");
        device.step("tap:text=高频题库");
        assertEquals("com.prisavan.activities.HighFrequencyQuestionBankActivity", device.top().getClass().getName());
        screen = device.screenText();
        assertTrue(screen.contains("第一章 会计概述"));
        assertTrue(screen.contains("0 / 6"));
        // the membership does not name module 20 or 21: both banks are offered to buy
        assertEquals(2, screen.split("购买", -1).length - 1);
    }

    @Test
    public void theClassTabsLiveLearningListsTheCoursesLiveTerms() {
        Device device = PasswordLoginTest.loggedIn("class-tab-live", "13800000071", "123456");
        device.step("tap:text=班级");
        device.step("tap:id/class_study_live");
        app.adapter.ModuleAdapter modules = LiveLearningActivity.getModuleAdapter((LiveLearningActivity) device.top());
        assertEquals(1, modules.getCount());
        assertEquals("实务直播班", ((com.prisavan.bean.LiveModule) modules.getItem(0)).getShorttitle());
    }

    @Test
    public void myCoursesListEachCourseOnceWhenTheUserComesBackAfterLoadingMore() throws ReflectiveOperationException {
        // 16 valid courses, one more than a page: 13800000074 (uid 100174) has none in the seed
        for (int i = 1; i <= 16; i++) {
            BackendServer.get().store.add("members", com.google.gson.JsonParser.parseString("{\"uid\": \"100174\", "
                    + "\"courseId\": \"1101\", \"buyDate\": \"2026-09-01 10:00:00\", \"endTime\": \"2027-09-"
                    + (i < 10 ? "0" : "") + i + " 10:00:00\"}").getAsJsonObject());
        }
        Device device = PasswordLoginTest.loggedIn("my-courses-more", "13800000074", "123456");
        device.step("tap:text=我的");
        device.step("tap:id/my_vip");
        device.step("scroll:id/list_expired_course=16");
        device.step("tap:text=查看更多");
        Object courses = device.top();
        courses = LearningAnalysisTest.field(courses.getClass(), courses, "myCoursesFragment");
        assertEquals(16, ((java.util.List<?>) LearningAnalysisTest.field(courses.getClass(), courses, "courseList")).size());

        device.step("wait:2500");
        device.step("scroll:id/list_expired_course=0");
        device.step("tap:text=签署协议");
        device.step("back");
        assertEquals("com.prisavan.activities.MyVIPCourseActivity", device.top().getClass().getName());
        // the list starts again from its first page: no course a second time
        assertEquals(15, ((java.util.List<?>) LearningAnalysisTest.field(courses.getClass(), courses, "courseList")).size());
    }

    @Test
    public void myCoursesLoadMoreAgainAfterAFullSecondPage() throws ReflectiveOperationException {
        // 31 valid courses, two full pages and one more: 13800000001 (uid 100101) has none in the seed
        try {
            for (int i = 1; i <= 31; i++) {
                BackendServer.get().store.add("members", com.google.gson.JsonParser.parseString("{\"uid\": \"100101\", "
                        + "\"courseId\": \"1101\", \"buyDate\": \"2026-09-01 10:00:00\", \"endTime\": \"2027-09-15 10:00:00\"}")
                        .getAsJsonObject());
            }
            Device device = PasswordLoginTest.loggedIn("my-courses-pages", "13800000001", "123456");
            device.step("tap:text=我的");
            device.step("tap:id/my_vip");
            device.step("scroll:id/list_expired_course=16");
            device.step("tap:text=查看更多");
            device.step("scroll:id/list_expired_course=31");
            device.step("tap:text=查看更多");
            Object courses = device.top();
            courses = LearningAnalysisTest.field(courses.getClass(), courses, "myCoursesFragment");
            assertEquals(31, ((java.util.List<?>) LearningAnalysisTest.field(courses.getClass(), courses, "courseList")).size());
        } finally {
            BackendServer.get().store.remove("members", m -> "100101".equals(backend.Store.str(m, "uid")));
        }
    }
}
