package com.prisavan.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import androidx.fragment.app.FragmentActivity;

import com.prisavan.App;
import com.prisavan.loginandregister.PasswordLoginTest;
import harness.AppRunner;
import harness.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 49, learning analysis: the class page's report asks the learning-analysis service, which is the setting's host
 * (the backend stand-in), and draws its per-day charts from the answer.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LearningAnalysisTest {
    @Test
    public void theReportComesFromTheSettingsHost() {
        Device device = PasswordLoginTest.loggedIn("learning-analysis", "13800000000", "123456");
        assertEquals(App.apiBaseUrl, App.learningAnalysisUrl);
        device.step("open:com.prisavan.activities.PerformanceReportAct?courseId=1101&CategoryId=11&titlename=学情分析");
        assertEquals("com.prisavan.activities.PerformanceReportAct", device.top().getClass().getName());
        assertFalse(device.screenText().contains("数据错误"));
        PerformanceReportAct report = (PerformanceReportAct) device.top();
        assertNotNull(report.report);
        assertEquals(7, report.report.getVod().getPtArray().length);
        assertFalse(((FragmentActivity) report).getSupportFragmentManager().getFragments().isEmpty());
    }
}
