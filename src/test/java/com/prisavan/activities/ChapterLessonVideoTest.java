package com.prisavan.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import backend.AccountHandler;
import backend.BackendServer;
import com.prisavan.loginandregister.PasswordLoginTest;
import harness.AppRunner;
import harness.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Jobs 18, 23 and 20: a student's course shows its video modules; a module lists its chapters and lessons; a lesson
 * plays, and the player reports where the student stands to the backend (/video/setLastPlayPosition); the pushed
 * chapter list (page 33) leads to a subject's chapters, with the module's length, whose point plays in the player.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChapterLessonVideoTest {

    /** Seconds the lesson's play record stands at (this student's; other tests play it too in the shared store), 0 without. */
    static int position(String vid) {
        String p = AccountHandler.field(BackendServer.get().store, "playRecords", "vid", vid, "lastposition");
        return p == null || p.isEmpty() ? 0 : Integer.parseInt(p);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Test
    public void aBoughtLessonPlaysAndItsPositionIsKept() {
        Device device = PasswordLoginTest.loggedIn("chapter-lesson", "13800000000", "123456");
        device.step("tap:text=我的");
        device.step("tap:id/my_course_tv");
        assertTrue(device.screenText().contains("实务章节精讲"));
        assertTrue(device.screenText().contains("国家教材精讲"));

        device.step("tap:text=实务章节精讲");
        assertEquals("com.prisavan.activities.VideoModuleListActivity", device.top().getClass().getName());
        assertTrue(device.screenText().contains("第一章 总论"));
        assertTrue(device.screenText().contains("第二章 会计要素"));
        // the course is the student's: its lessons show play, not the layout's buy mark
        assertFalse(device.screenText().contains("buy"));

        device.step("tap:text=1.1 会计概念与目标");
        assertEquals("com.prisavan.activities.ViewVideoAct", device.top().getClass().getName());
        assertTrue(device.screenText().contains("10:00"));
        // the player's controls and the lesson list lie on the screen, under the title
        assertTrue(device.onScreen("id/exo_position") && device.onScreen("text=1.2 会计基本假设"));
        int before = position("900101");
        device.step("wait:20000");
        // The reporter's scheduler runs on the real clock (first report after 10 s), its report on the app's.
        sleep(11_000);
        device.step("wait:1000");
        assertTrue(position("900101") + " after " + before, position("900101") >= before + 10);
    }

    @Test
    public void aChapterPointFromThePushedChapterListPlays() throws Exception {
        Device device = PasswordLoginTest.loggedIn("chapter-point", "13800000073", "123456");
        Device.push("{\"title\":\"章节课\",\"body\":\"总论\",\"isUrl\":\"0\",\"type\":\"0\","
                + "\"SpecifiedPageId\":\"33\",\"categoryId\":\"11\",\"taskId\":\"T2001\"}", "T2001");
        device.step("tap:notification=章节课");
        device.step("wait:1000");
        assertTrue(device.screenText().contains("共6章"));
        device.step("tap:id/item_study");
        assertEquals("com.prisavan.activities.ChapterLessonActivity", device.top().getClass().getName());
        assertTrue(device.screenText().contains("第一章 总论"));
        // the title bar, the progress ring and the times lie above the chapter tree, on the screen
        assertTrue(device.onScreen("id/title_tv") && device.onScreen("id/upload_pic_count") && device.onScreen("id/all_learing_tv"));
        // the module's length: its three points, 7, 8 and 6 minutes
        assertTrue(device.screenText(), device.screenText().contains("0时21分"));
        device.step("tap:text=第一章 总论");
        device.step("tap:text=第一节 会计概念");
        device.step("tap:text=考点1 会计的职能");
        assertEquals("com.prisavan.activities.ViewVideoAct", device.top().getClass().getName());
        device.step("wait:3000");
        String screen = device.screenText();
        assertTrue(screen, screen.contains("07:00") && (screen.contains("00:02") || screen.contains("00:03")));
    }
}
