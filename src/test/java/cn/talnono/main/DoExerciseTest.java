package cn.talnono.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import harness.AppRunner;
import harness.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 38 in the other version: 智能刷题 lists the course's chapters that hold questions (not another course's).
 * A chapter picked goes by the smart-practice state the screen reads from the class configuration; the key it reads
 * is empty in the code, so the configuration never opens it and the screen offers the upgrade.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DoExerciseTest {

    @Test
    public void smartPracticeListsTheCoursesChapters() {
        Device device = cn.talnono.questionnew.MockPaperTest.onQuestionBank("t-smart", "13800000742");
        device.step("tap:text=智能刷题");
        assertEquals("cn.talnono.main.DoExerciseAct", device.top().getClass().getName());
        String units = device.screenText();
        assertTrue(units, units.contains("第一章 会计概述") && units.contains("第二章 资产"));
        assertTrue(units, !units.contains("第一章 总论"));

        device.step("tap:text=第一章 会计概述");
        assertTrue(device.screenText().contains("您购买的班型没有此功能，是否立即升级？"));
    }
}
