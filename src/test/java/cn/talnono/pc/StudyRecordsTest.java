package cn.talnono.pc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.talnono.account.LoginActTest;
import harness.AppRunner;
import harness.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 49 in the other version: from the class tab the student opens the practice records (questions answered,
 * accuracy, the course's questions, the handed-in and the unfinished papers), and the practice menu's record of the
 * papers done.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StudyRecordsTest {

    @Test
    public void practiceRecordsShowTheAnswersAndPapersOfTheCourse() {
        Device device = LoginActTest.onMainScreen("t-records", "13800000438", "talnono38");
        device.step("tap:id/main_classbar");
        device.step("tap:id/practice_records");
        assertEquals("cn.talnono.pc.PracticeRecordsAct", device.top().getClass().getName());
        String screen = device.screenText();
        // two questions answered, one right, of the course's twenty; the handed-in chapter paper with its result
        assertTrue(screen, screen.contains("50%") && screen.contains("20") && screen.contains("第一章 会计概述")
                && screen.contains("1道") && screen.contains("共2道"));
        assertTrue(screen, !screen.contains("2025年初级会计实务真题"));

        device.step("tap:id/lbl_continue");
        screen = device.screenText();
        assertTrue(screen, screen.contains("2025年初级会计实务真题") && screen.contains("未完成"));
    }

    @Test
    public void thePracticeMenusRecordListsThePapersDone() {
        Device device = LoginActTest.onMainScreen("t-study-history", "13800000438", "talnono38");
        device.step("tap:id/main_classbar");
        device.step("tap:id/class_study_do_exercise");
        assertEquals("cn.talnono.main.TestBaseManagementAct", device.top().getClass().getName());
        assertTrue(device.onScreen("id/doexercise_tv"));
        device.step("tap:text=刷题记录");
        assertEquals("cn.talnono.main.StudyHistoryAct", device.top().getClass().getName());
        device.step("wait:2000");
        String screen = device.screenText();
        assertTrue(screen, screen.contains("第一章 会计概述") && screen.contains("章节练习") && screen.contains("1分35秒")
                && screen.contains("共2道"));
    }
}
