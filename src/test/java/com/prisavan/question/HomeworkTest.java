package com.prisavan.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import harness.AppRunner;
import harness.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Jobs 34 and 44, homework: a live class's practice (from the study tab: class home, live term, the class's page) and a Zhuoyou lesson's homework (its article page's 去学习) are papers of the
 * homework's questions, graded against the key when handed in; the score report counts the right answers and opens
 * the analysis.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeworkTest {
    @Test
    public void aLiveClassPracticeIsHandedInAndScored() {
        // from the study tab: the course's class home → its live term → a class of it → 去练习
        Device device = com.prisavan.loginandregister.PasswordLoginTest.loggedIn("qb-live-homework", "13800002237", "123456");
        device.step("tap:text=初级会计实务实务章节精讲");
        device.step("wait:2500"); // the class home and the class list take one tap per two seconds
        device.step("tap:text=实务直播班");
        device.step("wait:2500");
        device.step("tap:text=第一章 会计概述 直播");
        assertEquals("com.prisavan.activities.MyLiveCourseShowActivity", device.top().getClass().getName());
        device.step("tap:text=去练习");
        assertTrue(device.screenText().contains("直播课随堂练习：会计要素"));
        device.step("tap:id/tv_start_question");
        assertEquals("com.prisavan.activities.bkwlivequestion.LiveBrushQuestionsActivity", device.top().getClass().getName());
        assertTrue(device.onScreen("id/submit_work") && device.onScreen("id/question_vp"));
        // handing in with questions unanswered asks first; its window says so
        device.step("tap:id/submit_work");
        assertTrue(device.screenText().contains("还有题目未作答，确定交卷吗？") && device.onScreen("id/post"));
        device.step("tap:id/cancel");
        // an option is tapped by its letter (its text is a link view of its own): 负债; 主营业务成本 and 管理费用
        device.step("tap:text=A");
        device.step("swipe:id/question_vp=left");
        device.step("tap:text=A");
        device.step("tap:text=B");
        device.step("tap:id/submit_work");
        assertEquals("com.prisavan.activities.bkwlivequestion.LiveScoreReportActivity", device.top().getClass().getName());
        String report = device.screenText();
        // the single choice right (50), the multiple choice missing 销售费用 wrong
        assertTrue(report, report.contains("50"));
        assertEquals("1", ChapterPracticeTest.field("qbPapers", "102237", "state"));
        assertEquals("q1902", ChapterPracticeTest.field("qbWrong", "102237", "qid"));

        device.step("tap:id/checkPars");
        assertEquals("com.prisavan.activities.bkwlivequestion.LiveAnswerParsActivity", device.top().getClass().getName());
        assertTrue(device.screenText().contains("营业外支出属于损失。"));
    }

    @Test
    public void aLiveClassPracticeHandedInFromItsFirstPageKeepsThatPagesAnswer() {
        Device device = com.prisavan.loginandregister.PasswordLoginTest.loggedIn("qb-live-homework-first", "13800002253", "123456");
        device.step("tap:text=初级会计实务实务章节精讲");
        device.step("wait:2500");
        device.step("tap:text=实务直播班");
        device.step("wait:2500");
        device.step("tap:text=第一章 会计概述 直播");
        device.step("tap:text=去练习");
        device.step("tap:id/tv_start_question");
        assertEquals("com.prisavan.activities.bkwlivequestion.LiveBrushQuestionsActivity", device.top().getClass().getName());
        // the first question answered (负债, right) and handed in from its page, the second left unanswered
        device.step("tap:text=A");
        device.step("tap:id/submit_work");
        device.step("tap:id/post");
        assertEquals("com.prisavan.activities.bkwlivequestion.LiveScoreReportActivity", device.top().getClass().getName());
        com.google.gson.JsonObject paper = backend.BackendServer.get().store.find("qbPapers", "uid", "102253");
        assertEquals("1", paper.get("state").getAsString());
        assertTrue(paper.toString(), paper.getAsJsonObject("answers").has("q1901"));
        String report = device.screenText();
        assertTrue(report, report.contains("50"));
    }

    @Test
    public void aLiveClassPracticesAnalysisOpensForAQuestionWithoutAKey() {
        // the first question has no key (an empty answer): its analysis page still shows
        com.google.gson.JsonObject q = backend.BackendServer.get().store.find("qbQuestions", "qid", "q1901");
        String key = q.get("answer").getAsString();
        q.addProperty("answer", "");
        try {
            Device device = com.prisavan.loginandregister.PasswordLoginTest.loggedIn("qb-live-homework-nokey", "13800000815", "123456");
            device.step("tap:text=初级会计实务实务章节精讲");
            device.step("wait:2500");
            device.step("tap:text=实务直播班");
            device.step("wait:2500");
            device.steps("tap:text=第一章 会计概述 直播;tap:text=去练习;tap:id/tv_start_question;tap:text=A;tap:id/submit_work;tap:id/post");
            device.step("tap:id/checkPars");
            assertEquals("com.prisavan.activities.bkwlivequestion.LiveAnswerParsActivity", device.top().getClass().getName());
            assertTrue(device.screenText(), device.screenText().contains("所有者权益=资产-负债。"));
        } finally {
            q.addProperty("answer", key);
        }
    }

    @Test
    public void aLiveClassPracticeLeftOnItsSecondQuestionGoesOnThere() {
        Device device = com.prisavan.loginandregister.PasswordLoginTest.loggedIn("qb-live-homework-resume", "13800002254", "123456");
        device.step("tap:text=初级会计实务实务章节精讲");
        device.step("wait:2500");
        device.step("tap:text=实务直播班");
        device.step("wait:2500");
        device.step("tap:text=第一章 会计概述 直播");
        device.step("tap:text=去练习");
        device.step("tap:id/tv_start_question");
        device.step("tap:text=A");
        device.step("swipe:id/question_vp=left");
        // left on the second question, unanswered: the paper is kept to go on there
        device.steps("back;tap:id/post");
        device.step("tap:id/tv_start_question");
        assertEquals("com.prisavan.activities.bkwlivequestion.LiveBrushQuestionsActivity", device.top().getClass().getName());
        // answered there (主营业务成本, 管理费用) and left again: that answer is kept
        device.steps("tap:text=A;tap:text=B;back;tap:id/post");
        com.google.gson.JsonObject paper = backend.BackendServer.get().store.find("qbPapers", "uid", "102254");
        com.google.gson.JsonObject answer = paper.getAsJsonObject("answers").getAsJsonObject("q1902");
        assertTrue(paper.toString(), answer != null && !answer.get("useranswer").getAsString().isEmpty());
        assertEquals("2", paper.get("lastqid").getAsString());
    }

    @Test
    public void aZhuoyouHomeworkIsHandedInAndScored() {
        Device device = ChapterPracticeTest.onQuestionBank("qb-zy-homework", "13800000079");
        // nothing in the start opens a homework item's article page (its item's page offers 写作业; README)
        device.step("open:com.prisavan.activities.ZyArticleDetailsActivity?configureId=6303&type=3&isHasWork:bool=true"
                + "&courseId=1101&chapterHeadings=第一讲 会计概述");
        String article = device.screenText();
        assertTrue(article, article.contains("课后作业：会计概述") && article.contains("李老师") && article.contains("2026-12-11"));
        // the first question's text writes "not equal" as a formula does, with an empty pair of angle brackets
        backend.BackendServer.get().store.find("qbQuestions", "qid", "q1911")
                .addProperty("stem", "会计的基本假设不包括（ ）。（公式中<>表示不等于）");
        device.step("tap:id/id_to_study");
        assertEquals("com.prisavan.activities.zyquestion.ZyBrushQuestionsActivity", device.top().getClass().getName());
        assertTrue(device.screenText(), device.screenText().contains("会计的基本假设不包括") && device.screenText().contains("表示不等于"));
        device.step("tap:text=D"); // 历史成本
        device.step("tap:id/next_questions");
        device.step("tap:text=A"); // 可靠性, 相关性, 可理解性
        device.step("tap:text=B");
        device.step("tap:text=C");
        device.step("tap:id/submit_work");
        assertEquals("com.prisavan.activities.zyquestion.ZyScoreReportActivity", device.top().getClass().getName());
        String report = device.screenText();
        assertTrue(report, report.contains("100"));
        assertTrue(report, report.contains("2题"));
        assertEquals("1", ChapterPracticeTest.field("qbPapers", "100179", "state"));
        assertEquals(0, ChapterPracticeTest.rows("qbWrong", "100179"));

        device.step("tap:id/checkPars");
        assertEquals("com.prisavan.activities.zyquestion.ZyAnswerParsActivity", device.top().getClass().getName());
        assertTrue(device.screenText().contains("历史成本是计量属性。"));
    }

    @Test
    public void aZhuoyouHomeworksAnalysisKeepsItsQuestionWhenThePhoneTurns() {
        com.prisavan.bean.HomeworkResult result = new com.google.gson.Gson().fromJson(
                "{\"list\": [{\"type\": \"5\", \"title\": \"简述会计的职能\"}]}", com.prisavan.bean.HomeworkResult.class);
        android.content.Intent intent = new android.content.Intent().putExtra("HomeworkResult", result);
        org.robolectric.android.controller.ActivityController<com.prisavan.activities.zyquestion.ZyAnswerParsActivity> analysis =
                org.robolectric.Robolectric.buildActivity(com.prisavan.activities.zyquestion.ZyAnswerParsActivity.class, intent).setup();
        // the phone turned: the screen and its pages are made anew
        analysis.recreate();
        android.widget.TextView title = analysis.get().findViewById(cn.talnono.R.id.title);
        assertTrue(String.valueOf(title.getText()).contains("简述会计的职能"));
    }

    @Test
    public void aZhuoyouHomeworksQuestionNumberIsDrawnInSolidDigits() {
        Device device = ChapterPracticeTest.onQuestionBank("qb-zy-homework-progress", "13800000080");
        device.step("open:com.prisavan.activities.ZyArticleDetailsActivity?configureId=6303&type=3&isHasWork:bool=true"
                + "&courseId=1101&chapterHeadings=第一讲 会计概述");
        device.step("tap:id/id_to_study");
        assertEquals("com.prisavan.activities.zyquestion.ZyBrushQuestionsActivity", device.top().getClass().getName());
        // the ring's number (the question shown) is filled in, not the outline of its digits
        com.prisavan.view.DigitalProgress progress = device.top().findViewById(cn.talnono.R.id.circle_progress_bar);
        progress.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(progress.getWidth(), progress.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888)));
        assertEquals("1", progress.text);
        assertEquals(android.graphics.Paint.Style.FILL, progress.paint.getStyle());
    }
}
