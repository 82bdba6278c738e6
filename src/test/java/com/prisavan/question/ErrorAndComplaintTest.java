package com.prisavan.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prisavan.loginandregister.PasswordLoginTest;
import harness.AppRunner;
import harness.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 42, complain about an answer: a complaint about the answer to the user's own question (the Q&A thread's
 * evaluation window opens the complaint screen with that question) needs its text and is kept; one about another
 * user's question is refused. The paper menu's error-correction screen lists the backend's kinds and ranges (the
 * program's screen sends nothing; the other version's paper sends a report: cn.talnono.questionnew.ErrorCorrectionTest).
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ErrorAndComplaintTest {
    @Test
    public void anErrorIsReportedAndAnAnswerComplainedAbout() {
        Device device = ChapterPracticeTest.onQuestionBank("qb-complain", "13800000090");
        device.step("open:com.prisavan.activities.ComplainActivity?questions={\"orderid\":\"Q9090\"}");
        device.step("tap:id/submit_assess");
        assertEquals("请输入投诉内容后重试~", PasswordLoginTest.lastToast());
        assertEquals(0, ChapterPracticeTest.rows("qbComplaints", "100190"));
        device.step("type:id/edit_complain=老师没有讲清楚收入和利得的区别");
        device.step("tap:id/submit_assess");
        device.step("wait:1000");
        assertEquals("Q9090", ChapterPracticeTest.field("qbComplaints", "100190", "orderid"));
        assertEquals("老师没有讲清楚收入和利得的区别", ChapterPracticeTest.field("qbComplaints", "100190", "content"));

        // another user's question: refused, nothing kept
        device.step("open:com.prisavan.activities.ComplainActivity?questions={\"orderid\":\"Q9001\"}");
        device.step("type:id/edit_complain=这不是我的问题但我要投诉");
        device.step("tap:id/submit_assess");
        assertEquals(1, ChapterPracticeTest.rows("qbComplaints", "100190"));
    }

    @Test
    public void thePapersMenuOpensTheErrorCorrection() {
        Device device = ChapterPracticeTest.onQuestionBank("qb-correction", "13800000740");
        device.step("tap:text=第一章 会计概述");
        assertEquals("com.prisavan.question.QuestionAct", device.top().getClass().getName());
        device.step("tap:id/btn_question_menu");
        assertEquals("com.prisavan.activities.ErrorCrrectionActivity", device.top().getClass().getName());
        String kinds = device.screenText();
        assertTrue(kinds, kinds.contains("答案有误") && kinds.contains("解析有误") && kinds.contains("整套试卷"));
        // a range picked after a kind leaves the kind as chosen
        device.step("tap:text=答案有误");
        device.step("tap:text=整套试卷");
        assertEquals("答案有误", ((com.prisavan.activities.ErrorCrrectionActivity) device.top()).type);
        device.step("type:id/id_editor_detail=选项B的表述有误");
        assertTrue(device.screenText().contains("8/140"));
        device.step("tap:id/close_tv");
        assertEquals("com.prisavan.question.QuestionAct", device.top().getClass().getName());
    }
}
