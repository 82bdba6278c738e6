package cn.talnono.pc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;

import cn.talnono.account.LoginActTest;
import harness.AppRunner;
import harness.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 38 in the other version: a student opens the daily practice from the class tab (the calendar screen reads its
 * days with Joda-Time); today's practice is chosen with its question count, and its paper opens in the paper screen.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DailyPracticeActTest {

    @Test
    public void todaysPracticeOpensFromTheClassTab() {
        Device device = LoginActTest.onMainScreen("t-daily", "13800000792", "talnono92");
        device.step("tap:id/main_classbar");
        device.step("tap:id/linear_a_daily_practice");
        assertEquals("cn.talnono.pc.DailyPracticeAct", device.top().getClass().getName());
        LocalDate today = LocalDate.now();
        String screen = device.screenText();
        assertTrue(screen, screen.contains(today.getMonthValue() + "月" + today.getDayOfMonth() + "日每日一练资料"));
        assertTrue(screen, screen.contains("今日习题：共2道/已完成0道"));

        device.step("tap:id/button_today_topic");
        assertEquals("cn.talnono.questionnew.QuestionActNew", device.top().getClass().getName());
        screen = device.screenText();
        assertTrue(screen, screen.contains("每日一练（今日）") && screen.contains("借贷记账法的记账规则是"));
        assertTrue(screen, !screen.contains("昨日"));
    }
}
