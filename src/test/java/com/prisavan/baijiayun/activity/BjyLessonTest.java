package com.prisavan.baijiayun.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.prisavan.loginandregister.PasswordLoginTest;
import harness.AppRunner;
import harness.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 20 on the Baijiayun player: a locked lesson of a course the user has not bought, opened by the chapter-lesson
 * push, does not play (the screen asks to buy the course). A bought one plays and keeps its position: BjyClassHomeTest.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BjyLessonTest {
    /** The chapter-lesson push (page 20) naming a lesson of course 1102's Baijiayun module 103, and a tap on it. */
    private static void openLesson(Device device, String vid) {
        device.step("push:{\"title\":\"章节课\",\"body\":\"经济法基础\",\"isUrl\":\"0\",\"type\":\"0\",\"SpecifiedPageId\":\"20\","
                + "\"courseId\":\"1102\",\"moduleId\":\"103\",\"videoId\":\"" + vid + "\",\"categoryId\":\"11\"}");
        device.step("tap:notification=章节课");
    }

    private static String clock(Device device) {
        return ((TextView) device.find("id/palynowtime")).getText().toString();
    }

    @Test
    public void lockedLessonOfACourseNotBoughtDoesNotPlay() {
        Device device = PasswordLoginTest.loggedIn("bjy-lesson-locked", "13800000000", "123456");
        openLesson(device, "900212");
        device.pass(5000);
        assertFalse(clock(device), clock(device).matches("\\d\\d:\\d\\d:\\d\\d") && !"00:00:00".equals(clock(device)));
        // no trial time: the buy window asks to buy the course (the trial bar stays hidden)
        assertTrue(device.screenText(), device.screenText().contains("购买课程后即可观看本节视频"));
    }
}
