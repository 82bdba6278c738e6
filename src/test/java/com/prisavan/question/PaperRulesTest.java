package com.prisavan.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import harness.AppRunner;
import harness.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 41, the exam report and the rules it rests on: a paper handed in unanswered counts every question as not done
 * (not wrong) and adds nothing to the wrong questions; practising again from the report starts a new paper, where
 * each answer is graded against the key, a wrong one is counted wrong and kept, and the report's wrong-question
 * analysis shows just that question.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaperRulesTest {
    @Test
    public void handingInUnansweredCountsNotDoneAndWrongIsKept() {
        Device device = ChapterPracticeTest.onQuestionBank("qb-report", "13800000089");

        // nothing answered, handed in on leaving: all "not done", no wrong question recorded
        device.step("tap:text=第二章 资产");
        assertEquals("com.prisavan.question.QuestionAct", device.top().getClass().getName());
        device.step("back");
        device.step("tap:text=交卷");
        assertEquals("com.prisavan.question.ReportActNew", device.top().getClass().getName());
        assertTrue(device.screenText().contains("未做(2)"));
        assertTrue(device.screenText().contains("做错(0)"));
        assertEquals(0, ChapterPracticeTest.rows("qbWrong", "100189"));

        // practising again from the report: a wrong answer is graded wrong against the key and kept
        device.step("tap:text=继续练习");
        device.step("tap:text=确认");
        assertEquals("com.prisavan.question.QuestionAct", device.top().getClass().getName());
        device.step("tap:text=营业外支出");
        assertTrue(device.screenText().contains("回答错误"));
        // a wrong answer keeps its page: the next question is a swipe away; the last one answered opens the answer card
        device.step("swipe:id/view_pager_question=left");
        device.step("tap:text=错误");
        device.step("tap:text=交卷");
        assertEquals("com.prisavan.question.ReportActNew", device.top().getClass().getName());
        assertTrue(device.screenText().contains("做对(1)"));
        assertTrue(device.screenText().contains("做错(1)"));
        assertTrue(device.screenText().contains("未做(0)"));
        assertEquals(2, ChapterPracticeTest.rows("qbPapers", "100189"));
        assertEquals("q1011", ChapterPracticeTest.field("qbWrong", "100189", "qid"));

        // the wrong-question analysis shows that question alone, with its key
        device.step("tap:id/id_answer_card");
        assertEquals("com.prisavan.question.QuestionAct", device.top().getClass().getName());
        String analysis = device.screenText();
        assertTrue(analysis, analysis.contains("企业现金清查中发现的现金短缺"));
        assertTrue(analysis, analysis.contains("/1"));
        assertFalse(analysis, analysis.contains("银行存款余额调节表"));
        assertTrue(analysis, analysis.contains("无法查明原因的现金短缺计入管理费用。"));
    }
}
