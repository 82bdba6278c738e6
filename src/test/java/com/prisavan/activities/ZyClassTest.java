package com.prisavan.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import backend.AccountHandler;
import backend.BackendServer;
import backend.QuestionBankHandler;
import backend.Store;
import com.prisavan.bean.Node;
import com.prisavan.loginandregister.PasswordLoginTest;
import harness.AppRunner;
import harness.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 43, Zhuoyou coaching: a bought course on the course list opens its Zhuoyou class home with its video modules and
 * their chapters; a lesson's study note is kept (an empty one is not) and shows in the study notes. The study plan (a
 * "learn" module) lists its chapter's items: each unlocks once the one before it is learned, and the item opened is
 * kept as the recent study record. The bought-course list (AlreadyBoughtActivity) opens in the start only from the
 * Zhuoyou commodity page, which exam 1424's home tab alone lists: these users have that exam and bought the commodity,
 * whose page then offers 去学习.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZyClassTest {

    @Test
    public void theClassHomeListsItsModulesAndANoteIsKept() {
        Device device = PasswordLoginTest.loggedIn("zy-class", "13800000076", "123456");
        device.steps("tap:text=训练营;tap:text=去学习");
        // the bought courses by kind, under the courses' public classes: the one on now and the last one's replay
        String bought = device.screenText();
        assertTrue(bought, bought.contains("双师课程") && bought.contains("实战课程") && bought.contains("精讲课程") && bought.contains("VIP课程"));
        assertTrue(bought, bought.contains("初级会计 考前冲刺公开课") && bought.contains("进入直播") && bought.contains("观看回放"));
        // 全部课程: the public-class course of the courses held, its reading, video and public classes by their state
        device.step("tap:text=全部课程");
        String open = device.screenText();
        assertTrue(open, open.contains("初级会计实务") && open.contains("课前导读") && open.contains("精讲视频")
                && open.contains("直播中") && open.contains("看回放") && open.contains("未开始"));
        // a class on another day is dated by its month and day (今天 for today's)
        assertTrue(open, open.matches("(?s).*\\d{2}月\\d{2}日.*"));
        device.step("back");
        device.step("tap:text=初级会计实务精讲班");
        assertEquals("com.prisavan.activities.BkZyClassActivity", device.top().getClass().getName());
        assertTrue(device.screenText().contains("精讲｜实务章节精讲"));
        assertTrue(device.screenText().contains("第一章 总论"));

        // the plan's reading: its lesson page's 记笔记 opens the note editor for the item
        tapRow(device, "学习计划｜卓优精讲");
        tapRow(device, "课前导读");
        device.step("tap:id/view_coursedetail_biji");
        device.step("tap:id/id_tv_commit");
        assertEquals(null, AccountHandler.field(BackendServer.get().store, "zyNotes", "uid", "100176", "content"));
        device.step("type:id/id_et_content=资产是企业拥有的资源");
        assertTrue(device.step("tap:id/id_tv_commit").contains("保存成功~"));
        assertEquals("资产是企业拥有的资源", AccountHandler.field(BackendServer.get().store, "zyNotes", "uid", "100176", "content"));
        device.step("tap:id/btn");
        assertEquals("com.prisavan.activities.MyBoughtCourseDetailActivity", device.top().getClass().getName());

        while (!(device.top() instanceof BkZyClassActivity)) device.step("back");
        device.step("tap:id/course_learning_notes");
        assertTrue(device.screenText().contains("资产是企业拥有的资源"));
    }

    /** Scrolls the class home's tree list (as a user does) to the row of that name; its screen. */
    static String scrollTo(Device device, String name) {
        ListView rows = (ListView) device.find("id/list_my_course_zy");
        for (int i = 0; i < rows.getCount(); i++) {
            if (name.equals(((Node<?, ?>) rows.getItemAtPosition(i)).getName())) return device.step("scroll:id/list_my_course_zy=" + i);
        }
        return device.screenText();
    }

    static void tapRow(Device device, String name) {
        scrollTo(device, name);
        device.step("tap:text=" + name);
    }

    @Test
    public void theStudyPlanUnlocksAnItemOnceThePreviousIsLearned() {
        Device device = PasswordLoginTest.loggedIn("zy-plan", "13800000720", "123456");
        device.steps("tap:text=训练营;tap:text=去学习");
        device.step("tap:text=初级会计实务精讲班");
        tapRow(device, "学习计划｜卓优精讲");
        String screen = scrollTo(device, "课前导读");
        assertTrue(screen, screen.contains("课前导读") && screen.contains("未学习 ▶"));

        // the video waits for the reading before it
        tapRow(device, "精讲视频");
        assertTrue(device.screenText().contains("本节课尚未解锁,请先学习上节课吧!"));
        device.step("tap:text=确定");
        assertEquals(null, AccountHandler.field(BackendServer.get().store, "zyStudyRecords", "uid", "200720", "configureId"));

        tapRow(device, "课前导读");
        assertTrue(String.valueOf(device.started), device.started.contains("com.prisavan.activities.MyBoughtCourseDetailActivity"));
        assertEquals("6301", AccountHandler.field(BackendServer.get().store, "zyStudyRecords", "uid", "200720", "configureId"));
        // the reading's page: its description, and a note to take
        screen = device.screenText();
        assertTrue(screen, screen.contains("阅读导读后完成笔记") && screen.contains("记笔记"));
        device.step("back");
        assertEquals("com.prisavan.activities.BkZyClassActivity", device.top().getClass().getName());
        screen = scrollTo(device, "课前导读");
        // the reading is learned, the video is open and not yet learned
        assertTrue(screen, screen.contains("已学习 ▶") && screen.contains("未学习 ▶"));

        // the class's homework list: the plan's chapter, whose homework was handed in (seed), offers it to look at
        device.step("tap:id/course_homework_after_class");
        assertEquals("com.prisavan.activities.ZyAfterHomeworkActivity", device.top().getClass().getName());
        screen = device.screenText();
        assertTrue(screen, !screen.contains("第一讲 会计概述"));
        device.step("tap:text=学习计划｜卓优精讲");
        screen = device.screenText();
        assertTrue(screen, screen.contains("第一讲 会计概述") && screen.contains("查看"));
    }

    @Test
    public void aLessonPlaysItsPracticeIsAPaperAndItsRatingIsKept() {
        Device device = PasswordLoginTest.loggedIn("zy-lesson", "13800000940", "123456");
        device.steps("tap:text=训练营;tap:text=去学习");
        device.step("tap:text=初级会计实务精讲班");
        // the plan opens at the item learned last (seed: the reading), the video after it is open
        tapRow(device, "精讲视频");
        // the item opened is recorded under its own module, the plan's (201), though its header was not tapped
        assertEquals("201", Store.str(BackendServer.get().store.where("zyStudyRecords",
                r -> "200940".equals(Store.str(r, "uid")) && !"Z940".equals(Store.str(r, "id"))).get(0), "module"));
        MyBoughtCourseDetailActivity lesson = (MyBoughtCourseDetailActivity) device.top();
        device.step("tap:id/play_video");
        device.step("wait:2000");
        assertTrue(lesson.exoVideoView.getPlayer().isPlaying());

        // the lesson's practice is a paper of its questions; opened again, the same paper
        device.step("tap:text=开始练习");
        assertEquals("com.prisavan.activities.zyquestion.ZyBrushQuestionsActivity", device.top().getClass().getName());
        device.steps("back;tap:id/post;tap:text=开始练习");
        assertEquals("com.prisavan.activities.zyquestion.ZyBrushQuestionsActivity", device.top().getClass().getName());
        assertEquals(1, QuestionBankHandler.count(BackendServer.get().store, "qbPapers", "unitid", "5941"));
        device.steps("back;tap:id/post");

        // four stars, confirmed, are kept and shown when the lesson opens again
        device.step("rate:id/evaluation_start=4");
        device.step("tap:text=确定");
        assertEquals("4", AccountHandler.field(BackendServer.get().store, "zyEvaluations", "uid", "200940", "star"));
        device.step("back");
        tapRow(device, "精讲视频");
        String screen = device.screenText();
        assertTrue(screen, !screen.contains("轻点评分"));

        // a recorded lesson of the class's video module plays in its player
        device.step("back");
        tapRow(device, "精讲｜实务章节精讲");
        tapRow(device, "1.1 会计概念与目标");
        device.step("tap:id/play_video");
        device.step("wait:2000");
        assertTrue(((BKWplayActivity) device.top()).exoVideoView.getPlayer().isPlaying());
    }

    @Test
    public void theStudyTabOpensAZhuoyouCourseWhoseLessonRuns() {
        Device device = PasswordLoginTest.loggedIn("zy-study-tab", "13800000950", "123456");
        // the study tab lists the bought Zhuoyou course of exam 1424; its class home opens after the power check
        device.step("tap:text=证券投资基金基础知识");
        assertEquals("com.prisavan.activities.BkZyClassActivity", device.top().getClass().getName());
        // no agreement to sign (agreeState 1): the item opens its lesson page
        tapRow(device, "基金导读");
        assertEquals("com.prisavan.activities.MyBoughtCourseDetailActivity", device.top().getClass().getName());
        assertTrue(device.screenText().contains("阅读导读后完成笔记"));
        device.step("tap:id/view_coursedetail_wenzhang");
        assertEquals("com.prisavan.activities.ZyArticleDetailsActivity", device.top().getClass().getName());
        assertTrue(device.screenText().contains("基金导读：什么是证券投资基金"));
        device.step("back");
        device.step("tap:id/view_coursedetail_biji");
        device.step("type:id/id_et_content=基金是集合投资");
        device.step("tap:id/id_tv_commit");
        assertEquals("基金是集合投资", AccountHandler.field(BackendServer.get().store, "zyNotes", "uid", "200950", "content"));

        // job 44: the video after the reading is open; its practice is handed in, scored and analysed
        while (!(device.top() instanceof BkZyClassActivity)) device.step("back");
        tapRow(device, "基金精讲视频");
        device.step("tap:text=开始练习");
        assertEquals("com.prisavan.activities.zyquestion.ZyBrushQuestionsActivity", device.top().getClass().getName());
        device.step("tap:id/next_questions");
        device.step("tap:text=B"); // 错误, a true/false question: its key is the option's place, as the screen sends it
        // the first question left unanswered: handing in asks first, and confirmed hands in
        device.step("tap:id/submit_work");
        assertTrue(device.screenText(), Device.dialog() != null && device.screenText().contains("还有题目未作答，确定提交吗？"));
        device.step("tap:id/post");
        assertEquals("com.prisavan.activities.zyquestion.ZyScoreReportActivity", device.top().getClass().getName());
        assertTrue(device.screenText(), device.screenText().contains("50"));
        device.step("tap:id/checkPars");
        assertEquals("com.prisavan.activities.zyquestion.ZyAnswerParsActivity", device.top().getClass().getName());
        assertTrue(device.screenText().contains("持有人是基金的投资者。"));
        assertTrue(device.screenText(), device.screenText().matches("(?s).*得分：\\s+50\\.0\\s+分.*"));
        // the analysis page's 分享 opens the score's card
        device.step("tap:id/share");
        assertEquals("com.prisavan.activities.zyquestion.ZyQuestionsShareActivity", device.top().getClass().getName());
        assertTrue(device.screenText(), device.screenText().matches("(?s).*第一讲 基金概述\\s+得分：\\s+50\\s+分.*"));
    }
}
