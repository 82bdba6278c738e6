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
 * Job 39, build a smart test paper: 智能组卷 draws a paper from the course's chapters by the user's choices; a paper
 * of wrong questions for a user who has none is refused, a random one opens as a paper, and each paper built is
 * kept in the test history.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmartPaperTest {
    @Test
    public void aSmartPaperIsBuiltFromTheChoicesAndKept() {
        Device device = ChapterPracticeTest.onQuestionBank("qb-smart", "13800000086");
        device.step("swipe:id/quesbank_module_rv=left");
        device.step("tap:text=智能组卷");
        assertEquals("com.prisavan.activities.module2.IntelligencecombinationTestAct", device.top().getClass().getName());

        // only wrong questions, and this user has none: refused, no paper
        device.step("tap:id/wrongquestions");
        device.step("tap:id/create_new_test_btn");
        assertEquals("com.prisavan.activities.module2.IntelligencecombinationTestAct", device.top().getClass().getName());
        assertTrue(device.screenText().contains("所选范围暂无符合条件的试题"));
        assertEquals(0, ChapterPracticeTest.rows("qbPapers", "100186"));
        device.step("tap:id/dialog_button_confirm");

        // at random from all chapters, named by the user
        device.step("tap:id/random");
        device.step("type:id/test_name_et=第一次组卷");
        device.step("tap:id/create_new_test_btn");
        assertEquals("com.prisavan.question.QuestionAct", device.top().getClass().getName());
        assertEquals(1, ChapterPracticeTest.rows("qbPapers", "100186"));
        assertEquals("第一次组卷", ChapterPracticeTest.field("qbPapers", "100186", "title"));
        device.step("back");
        device.step("tap:text=下次再做");

        device.step("tap:id/test_history_tv");
        assertTrue(device.screenText(), device.screenText().contains("第一次组卷"));
    }
}
