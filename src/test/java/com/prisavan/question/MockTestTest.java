package com.prisavan.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import backend.AccountHandler;
import backend.BackendServer;
import harness.AppRunner;
import harness.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 37, take a mock test: the question-bank tab's 模拟测试 lists the course's mock papers; a paper runs as an exam
 * (its time counts down, each answer moves on), is handed in from the answer card and its report grades every answer
 * against the paper's key. Its pre-exam predictions (考前押题, 押题密卷) list the course's prediction papers.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MockTestTest {
    @Test
    public void aMockPaperIsTakenAsAnExamAndGraded() {
        Device device = ChapterPracticeTest.onQuestionBank("qb-mock", "13800000083");
        device.step("tap:text=模拟测试");
        assertEquals("com.prisavan.activities.TopicOfThePastYearsActivity", device.top().getClass().getName());
        // each paper's row says how many of its questions are done
        assertTrue(device.screenText(), device.screenText().matches("(?s).*模拟测试（一）\\s+已做\\s+0\\s+/\\s+2\\s+题.*"));
        device.step("tap:text=初级会计实务模拟测试（一）");
        assertEquals("com.prisavan.question.QuestionAct", device.top().getClass().getName());

        device.step("tap:text=报告");
        // 30 minutes, counting down
        assertTrue(device.screenText().contains("29:5"));
        // the last question answered, the answer card opens
        device.step("tap:text=错误");
        device.step("tap:id/answer_card_hand_in");
        assertEquals("com.prisavan.question.ReportActNew", device.top().getClass().getName());
        String report = device.screenText();
        assertTrue(report, report.contains("做对(1)"));
        assertTrue(report, report.contains("做错(1)"));
        assertTrue(report, report.contains("50分"));
        assertEquals("q1052", AccountHandler.field(BackendServer.get().store, "qbWrong", "uid", "100183", "qid"));
    }

    /** 历年真题 lists the course's past papers, a title of fewer than five characters (真题精选) with the rest. */
    @Test
    public void pastPapersAreListedWhateverTheLengthOfTheirTitles() {
        Device device = ChapterPracticeTest.onQuestionBank("qb-past", "13800000083");
        device.step("tap:text=历年真题");
        assertEquals("com.prisavan.activities.TopicOfThePastYearsActivity", device.top().getClass().getName());
        String screen = device.screenText();
        assertTrue(screen, screen.contains("2025年初级会计实务真题") && screen.contains("真题精选"));
    }

    /**
     * The pre-exam papers of a bought course are listed under 考前押题 and 押题密卷; 考前押题's open only in the 20 days
     * before the user's exam date (this user has none chosen), 押题密卷's at once.
     */
    @Test
    public void preExamPapersAreListedAndOpenAsTheirModuleAllows() {
        Device device = ChapterPracticeTest.onQuestionBank("qb-preexam", "13800002237");
        device.step("tap:text=考前押题");
        assertEquals("com.prisavan.activities.PreexamQuestionsActivity", device.top().getClass().getName());
        device.step("tap:text=考前押题卷（一）");
        assertEquals("com.prisavan.activities.PreexamQuestionsActivity", device.top().getClass().getName());
        // the hold-back window says why, as the page's tip does
        String screen = device.screenText();
        assertTrue(screen, screen.indexOf("考前20天推出") != screen.lastIndexOf("考前20天推出") && device.onScreen("id/text_know"));
        device.step("tap:id/text_know");
        device.step("back");
        device.step("tap:text=押题密卷");
        device.step("tap:text=考前押题卷（一）");
        assertEquals("com.prisavan.question.QuestionAct", device.top().getClass().getName());
        assertTrue(device.screenText(), device.screenText().contains("企业的资产必须是企业拥有的。"));
    }
}
