package com.prisavan.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.prisavan.loginandregister.PasswordLoginTest;
import harness.AppRunner;
import harness.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 49, learning analysis: the class tab's 学情分析 report asks the learning-analysis service, which is the setting's host
 * (the backend stand-in), and draws its per-day charts from the answer.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LearningAnalysisTest {
    /** A field of the app's class (the screens come into the build with the start chain, so read them by name). */
    static Object field(Class<?> type, Object owner, String name) throws ReflectiveOperationException {
        return type.getField(name).get(owner);
    }

    @Test
    public void theReportComesFromTheSettingsHost() throws ReflectiveOperationException {
        Device device = PasswordLoginTest.loggedIn("learning-analysis", "13800000000", "123456");
        Class<?> app = Class.forName("com.prisavan.App");
        assertEquals(field(app, null, "apiBaseUrl"), field(app, null, "learningAnalysisUrl"));
        device.step("tap:text=班级");
        device.step("tap:id/class_student_analysis");
        assertEquals("com.prisavan.activities.PerformanceReportAct", device.top().getClass().getName());
        assertFalse(device.screenText().contains("数据错误"));
        Activity screen = device.top();
        Object report = field(screen.getClass(), screen, "report");
        assertNotNull(report);
        Object vod = report.getClass().getMethod("getVod").invoke(report);
        assertEquals(7, ((String[]) vod.getClass().getMethod("getPtArray").invoke(vod)).length);
        assertFalse(((FragmentActivity) screen).getSupportFragmentManager().getFragments().isEmpty());
        // the chart stands whole, tall enough for its six scale labels (they piled up in a 24dp strip)
        assertTrue(device.onScreen("id/staticview") && device.find("id/staticview").getHeight() >= 300);
        // it draws the seven days asked, as MM/dd, and the app goes on (23 empty slots of 30 stopped it)
        java.lang.reflect.Field titles = device.find("id/staticview").getClass().getDeclaredField("titles");
        titles.setAccessible(true);
        String[] days = (String[]) titles.get(device.find("id/staticview"));
        assertTrue(java.util.Arrays.toString(days), days.length == 7 && days[6].matches("\\d\\d/\\d\\d"));
        assertNull(device.crash);
    }

    @Test
    public void aCategoryWithoutLiveShowsTheChartOfTheTabChosen() {
        Device device = PasswordLoginTest.loggedIn("learning-analysis-1246", "13800000000", "123456");
        // exam 1246's class tab opens 学情分析 with its category: no live tab, the video chart first
        device.step("open:com.prisavan.activities.PerformanceReportAct?courseId=1101&CategoryId=1246&titlename=学情分析");
        androidx.viewpager.widget.ViewPager pager = (androidx.viewpager.widget.ViewPager) device.find("id/performance_viewpager");
        assertEquals(1, pager.getCurrentItem());
        device.step("tap:id/performance_layout_answer");
        assertEquals(2, pager.getCurrentItem());
    }
}
