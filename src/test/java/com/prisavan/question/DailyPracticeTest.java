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
 * Job 38, the daily practice: the question-bank tab's 每日一练 lists the days' practices; a day's practice is a paper
 * graded as answered, and once handed in it is done: opening that day again shows its report, not a new paper. The
 * class tab's 每日一练 opens today's practice and its PDF material too.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DailyPracticeTest {
    @Test
    public void aDaysPracticeIsDoneOnce() {
        Device device = ChapterPracticeTest.onQuestionBank("qb-daily", "13800000085");
        device.step("tap:text=每日一练");
        assertEquals("com.prisavan.activities.DailyPracticeActivity", device.top().getClass().getName());
        assertTrue(device.screenText().contains("每日一练（今日）"));
        assertTrue(device.screenText().contains("每日一练（昨日）"));

        device.step("tap:text=每日一练（今日）");
        assertEquals("com.prisavan.question.QuestionAct", device.top().getClass().getName());
        assertTrue(device.screenText().contains("借贷记账法的记账规则是"));
        device.step("tap:text=收付相等");
        assertTrue(device.screenText().contains("回答错误"));
        device.step("tap:id/title_select_question_btn");
        device.step("tap:id/answer_card_hand_in");
        assertEquals("com.prisavan.question.ReportActNew", device.top().getClass().getName());
        assertTrue(device.screenText().contains("做错(1)"));
        assertEquals("1", ChapterPracticeTest.field("qbPapers", "100185", "state"));
        assertEquals("q1331", ChapterPracticeTest.field("qbWrong", "100185", "qid"));

        // the day's practice is done: opened again from the list, it shows its report
        device.step("back");
        device.step("back");
        device.step("tap:text=每日一练");
        assertTrue(device.screenText().contains("1人做过"));
        device.step("tap:text=每日一练（今日）");
        assertEquals("com.prisavan.question.ReportActNew", device.top().getClass().getName());
        // the report shows the paper it was handed a moment after it opens
        device.step("wait:1000");
        assertTrue(device.screenText().contains("做错(1)"));
        assertEquals(1, ChapterPracticeTest.rows("qbPapers", "100185"));
    }

    @Test
    public void theClassTabOpensTodaysPractice() {
        Device device = com.prisavan.loginandregister.PasswordLoginTest.loggedIn("class-daily", "13800002237", "123456");
        device.step("tap:text=班级");
        device.step("tap:id/linear_a_daily_practice");
        assertEquals("com.prisavan.activities.DailyPracticeAct", device.top().getClass().getName());
        assertTrue(device.screenText(), device.screenText().contains("今日习题：共2道/已完成0道"));
        // the day's PDF material opens in the viewer with its pages
        device.step("tap:id/textview_today_pdf");
        device.step("wait:2000");
        assertEquals("com.prisavan.activities.DailyPracticePDFActivity", device.top().getClass().getName());
        com.github.barteksc.pdfviewer.PDFView viewer = device.top().findViewById(cn.talnono.R.id.id_pdf);
        assertEquals(2, viewer.getPageCount());
        device.step("back");
        device.step("tap:id/button_today_topic");
        assertTrue(device.screenText(), device.screenText().contains("借贷记账法的记账规则是"));
    }
}
