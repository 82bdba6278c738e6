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
 * Job 36, practise by exam point: the question-bank tab's 考点练习 lists the chapters, a chapter opens into its
 * knowledge points, and a knowledge point is a paper of that point's questions only; once handed in, the point's
 * row counts the answers.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExamPointTest {
    @Test
    public void aKnowledgePointIsAPaperOfItsOwnQuestions() {
        Device device = ChapterPracticeTest.onQuestionBank("qb-exampoint", "13800000084");
        device.step("tap:text=考点练习");
        assertEquals("com.prisavan.activities.ExaminationPointExercisesActivity", device.top().getClass().getName());
        assertFalse(device.screenText().contains("会计的职能"));

        // the chapter row's tap area opens its knowledge points
        device.step("tap:id/id_view_left");
        assertTrue(device.screenText().contains("会计的职能"));
        assertTrue(device.screenText().contains("会计要素"));

        device.step("tap:text=会计的职能");
        assertEquals("com.prisavan.question.QuestionAct", device.top().getClass().getName());
        String paper = device.screenText();
        // the point's two questions (单选 and 判断), not the chapter's six
        assertTrue(paper, paper.contains("/2"));
        assertTrue(paper, paper.contains("会计监督只是事后监督"));
        assertFalse(paper, paper.contains("下列属于资产负债表要素的有"));

        device.step("tap:text=核算与监督");
        assertTrue(device.screenText().contains("回答正确"));
        device.step("tap:id/title_select_question_btn");
        device.step("tap:id/answer_card_hand_in");
        assertEquals("com.prisavan.question.ReportActNew", device.top().getClass().getName());
        assertTrue(device.screenText().contains("做对(1)"));
        assertTrue(device.screenText().contains("未做(1)"));
        assertEquals(1, ChapterPracticeTest.rows("qbPapers", "100184"));

        // back on the list: the point and its chapter count the answer (1 of 2, all right)
        device.step("back");
        String list = device.screenText();
        int point = list.indexOf("会计的职能");
        assertTrue(list, point > 0 && list.substring(point).startsWith("会计的职能\n  100%\n  1\n  2"));
        // the bar under the list says which point was practised last and offers to go on with it
        assertTrue(list, list.matches("(?s).*上次练习：\\s+会计的职能\\s+继续练习.*") && device.onScreen("id/id_rl_btn"));

        // the next chapter opened, then the first one again by its row: each chapter shows its own points
        android.view.ViewGroup chapters = device.top().findViewById(cn.talnono.R.id.eList);
        java.util.List<android.view.View> open = new java.util.ArrayList<>();
        for (int i = 0; i < chapters.getChildCount(); i++) {
            android.view.View left = chapters.getChildAt(i).findViewById(cn.talnono.R.id.id_view_left);
            if (left != null) open.add(left);
        }
        open.get(1).performClick();
        device.settle();
        assertTrue(device.screenText().contains("货币资金"));
        device.step("tap:text=第一章 会计概述");
        list = device.screenText();
        assertTrue(list, list.contains("会计要素") && !list.contains("货币资金"));
        // the point's own paper, handed in above, opens on its report
        device.step("tap:text=会计的职能");
        assertEquals("com.prisavan.question.ReportActNew", device.top().getClass().getName());
        assertTrue(device.screenText().contains("做对(1)") && device.screenText().contains("未做(1)"));
    }
}
