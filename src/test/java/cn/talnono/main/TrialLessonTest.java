/*
 * Drives the trial-lesson screen from the home tab through Device steps. The first test checks
 * which recorded trials are listed and opens one in the video player. It then measures on screen
 * that the duration text and the speed text stand apart. The second test picks a building exam,
 * whose trial opens a different player that must show the lesson's full length.
 */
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
 * Job 25 in the other version: the home tab's trial entry lists the exam's free lessons by course (recorded ones;
 * the exam keeps no live trials); a lesson picked opens its player. Lessons that are not free are no trials.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrialLessonTest {

    @Test
    public void theExamsFreeLessonsAreListedAndOnePlays() {
        Device device = cn.talnono.account.LoginActTest.loginScreen("t-trial");
        cn.talnono.account.LoginActTest.logIn(device, "13800000414", "talnono1");
        device.step("tap:text=初级会计职称");
        // The dialog does not always appear after the exam is picked, so it is tapped only when
        // found.
        if (device.find("id/dialog_button_confirm") != null) device.step("tap:id/dialog_button_confirm");
        device.step("tap:id/txt_listening_test");
        assertEquals("cn.talnono.main.ExamListeningTestVideoAct", device.top().getClass().getName());
        // The screen opens on its live tab, which is empty for this exam.
        assertTrue(device.screenText().contains("暂无直播试听"));

        device.step("tap:text=录播试听");
        String trials = device.screenText();
        assertTrue(trials, trials.contains("初级会计实务") && trials.contains("1.1 会计概念与目标")
                && trials.contains("考点1 会计的职能") && trials.contains("经济法基础"));
        assertTrue(trials, !trials.contains("1.2 会计基本假设"));

        device.step("tap:text=1.1 会计概念与目标");
        // Tapping the lesson only selects it; video_play is what opens the player.
        device.step("tap:id/video_play");
        assertEquals("cn.talnono.question.QuestionVideoAct", device.top().getClass().getName());
        // the controls' length stands apart from the speed after it (10:001.0X普清 ran together)
        device.step("wait:2000");
        // step returns the screen text after the tap, and that text now includes the shown
        // controls.
        String controls = device.step("tap:id/act_video_alivc_video_controller");
        assertTrue(controls, controls.contains("10:00"));
        android.widget.TextView length = (android.widget.TextView) device.find("id/vitamio_media_controller_duration"),
                speed = (android.widget.TextView) device.find("id/vitamio_media_controller_speed");
        int[] l = new int[2], s = new int[2];
        length.getLocationOnScreen(l);
        speed.getLocationOnScreen(s);
        // Each edge is the view's x plus its left padding plus the line's offset inside the
        // layout. The gap runs from the right end of the length text to the left start of the
        // speed text. For example, a length ending at 200 px and a speed starting at 220 px give a
        // gap of 20.
        float gap = s[0] + speed.getTotalPaddingLeft() + speed.getLayout().getLineLeft(0)
                - (l[0] + length.getTotalPaddingLeft() + length.getLayout().getLineRight(0));
        // At the xhdpi qualifier the density is 2.0, so the gap must be at least 16 px.
        assertTrue("gap " + gap, gap >= 8 * length.getResources().getDisplayMetrics().density);
        // Finishing the player and settling runs its teardown before the test returns.
        device.top().finish();
        device.settle();
    }

    @Test
    public void aTrialRecordedOnTheGenseeSitePlaysOnTheZhanShiPlayer() {
        Device device = cn.talnono.account.LoginActTest.loginScreen("t-trial-zhanshi");
        cn.talnono.account.LoginActTest.logIn(device, "13800000871", "talnono71");
        // The exam is listed under the 建筑类 category, which is tapped first.
        device.step("tap:text=建筑类");
        device.step("tap:text=二级建造师");
        if (device.find("id/dialog_button_confirm") != null) device.step("tap:id/dialog_button_confirm");
        device.step("tap:id/txt_listening_test");
        device.step("tap:text=录播试听");
        device.step("tap:text=1.1 施工方的项目管理");
        device.step("tap:id/video_play");
        assertEquals("cn.talnono.zhanshi.activity.ZhanShiListeningTestAct", device.top().getClass().getName());
        String screen = device.screenText();
        // Requiring 00:18:00 and no 00:00:00 shows that the lesson's length reached the player
        // instead of a zeroed time.
        assertTrue(screen, screen.contains("00:18:00") && !screen.contains("00:00:00"));
        device.top().finish();
        device.settle();
    }
}
