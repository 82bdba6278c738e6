package com.prisavan.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prisavan.fragments.ExaminationEncyclopediaHomeTotalFragment;
import com.prisavan.gtpush.PushOpenTest;
import com.prisavan.loginandregister.PasswordLoginTest;
import harness.AppRunner;
import harness.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 59, as pushes open them (pages 36 and 37): the exam encyclopedia lists each section's articles by their columns,
 * and an article or a hot headline opens the article page; the exam news lists the hot headlines and the subjects'
 * study tips.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExamArticlesTest {

    /** Opens the push naming a page of exam 11, as the notification's tap does. */
    static void openPush(Device device, String page) throws Exception {
        PushOpenTest.notifications().cancelAll();
        Device.push("{\"title\":\"考试百科\",\"body\":\"初级会计\",\"isUrl\":\"0\",\"type\":\"0\",\"SpecifiedPageId\":\""
                + page + "\",\"categoryId\":\"11\",\"taskId\":\"T59" + page + "\"}", "T59" + page);
        device.step("tap:notification=考试百科");
        device.step("wait:1000");
    }

    @Test
    public void theEncyclopediaAndTheNewsListTheExamsArticles() throws Exception {
        Device device = PasswordLoginTest.loggedIn("exam-articles", "13800000074", "123456");
        openPush(device, "36");
        String screen = device.screenText();
        assertTrue(screen.contains("行业热点"));
        assertTrue(screen.contains("会计行业数字化转型加速"));
        assertTrue(screen.contains("2027年初级会计考试大纲"));

        device.step("tap:text=2027年初级会计报名时间");
        assertEquals("com.prisavan.activities.ExaminationEncyclopediaContentHomeActivity", device.top().getClass().getName());
        screen = device.screenText();
        // its related articles: the column's others, newest first
        assertTrue(screen, screen.contains("阅读120") && screen.contains("初级会计备考三步走"));
        device.step("back");
        device.step("tap:id/id_title_tv");
        assertEquals("com.prisavan.activities.ExaminationEncyclopediaContentHomeActivity", device.top().getClass().getName());
        assertTrue(device.screenText().contains("2027年初级会计报名时间"));
        device.step("back");

        openPush(device, "37");
        screen = device.screenText();
        assertTrue(screen.contains("热点头条"));
        assertTrue(screen.contains("2027年初级会计报名时间"));
        assertTrue(screen.contains("经济法"));
    }

    @Test
    public void aSectionPulledBeforeItsFirstListArrivesLoadsIt() throws Exception {
        Device device = PasswordLoginTest.loggedIn("exam-articles-pull", "13800000074", "123456");
        openPush(device, "36");
        // a section's page pulled down at once, before the reply of its first full list is in
        ExaminationEncyclopediaHomeTotalFragment page = new ExaminationEncyclopediaHomeTotalFragment("考试报名");
        ((androidx.fragment.app.FragmentActivity) device.top()).getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, page).commitNow();
        page.refreshArticles();
        device.settle();
        assertTrue(page.dataList.size() > 0);
    }
}
