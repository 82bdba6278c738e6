package com.prisavan.activities;

import static org.junit.Assert.assertTrue;

import com.prisavan.loginandregister.PasswordLoginTest;
import harness.AppRunner;
import harness.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 59, as the exam home's entries open them (jump targets 36 and 37): the exam encyclopedia lists each section's
 * articles by their columns; the exam news lists the hot headlines and the subjects' study tips.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExamArticlesTest {

    @Test
    public void theEncyclopediaAndTheNewsListTheExamsArticles() {
        Device device = PasswordLoginTest.loggedIn("exam-articles", "13800000074", "123456");
        device.step("open:com.prisavan.activities.ExaminationEncyclopediaHomeActivity?categoryId=11");
        String screen = device.screenText();
        assertTrue(screen.contains("行业热点"));
        assertTrue(screen.contains("会计行业数字化转型加速"));
        assertTrue(screen.contains("2027年初级会计考试大纲"));

        device.step("open:com.prisavan.activities.ExaminationInformationActivity?categorystat=1&categoryId=11");
        screen = device.screenText();
        assertTrue(screen.contains("热点头条"));
        assertTrue(screen.contains("2027年初级会计报名时间"));
        assertTrue(screen.contains("经济法"));
    }
}
