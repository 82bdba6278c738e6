package cn.talnono.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import cn.talnono.account.LoginActTest;
import cn.talnono.R;
import harness.AppRunner;
import harness.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 49 in the other version: the class tab's learning analysis draws its four charts from the learning-analysis
 * service and rates the time watched against the course's length, to the minute (less than an hour watched is not
 * none).
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PerformanceReportTest {

    @Test
    public void theReportRatesTheTimeWatchedAgainstTheCourse() throws ReflectiveOperationException {
        // seed: 348 s of the course's 3,480 s of lessons watched
        Device device = LoginActTest.onMainScreen("t-performance", "13800000723", "talnono723");
        device.step("tap:id/main_classbar");
        device.step("tap:id/class_student_analysis");
        Activity report = device.top();
        assertEquals("cn.talnono.question.PerformanceReportAct", report.getClass().getName());
        assertEquals(4, ((ViewPager) device.find("id/performance_viewpager")).getAdapter().getCount());
        assertTrue(device.onScreen("id/performance_layout_stats") && device.onScreen("id/performance_layout_accuracy"));
        assertEquals(10f, PerformanceReportAct.class.getDeclaredField("vodPercent").getFloat(report), 0.01f);
        // a working report: no error, and no no-network 刷新 (this version never looks it up)
        assertTrue(device.screenText(), !device.screenText().contains("数据错误") && !device.screenText().contains("刷新"));
    }

    /** Turned (or restored), the report is made again from its saved state: its charts draw from what they were given. */
    @Test
    public void theReportRecreatedDrawsItsCharts() {
        Device device = LoginActTest.onMainScreen("t-performance-turn", "13800000723", "talnono723");
        device.step("tap:id/main_classbar");
        device.step("tap:id/class_student_analysis");
        Bundle state = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(device.top(), state);
        Activity again = Robolectric.buildActivity(PerformanceReportAct.class, device.top().getIntent()).setup(state).get();
        assertTrue(again.findViewById(R.id.staticview) != null);
    }
}
