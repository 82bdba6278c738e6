package com.prisavan.baijiayun.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import backend.BackendServer;
import com.prisavan.loginandregister.PasswordLoginTest;
import harness.AppRunner;
import harness.Device;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 20 on the Baijiayun player: a bought course's lesson, opened as the video module list opens it, plays on the
 * Baijiayun player with the play parameters the lesson address carries, and its position reaches the play records;
 * a locked lesson of a course the user has not bought does not play (the screen says the trial has run out).
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BjyLessonTest {
    private static final String LESSON = "open:com.prisavan.baijiayun.activity.BJYViewVideoAct?title=实务章节精讲"
            + "&memberSystemid=8001&module=101&isHomeVideo:bool=true&courseId=1101";

    private static String clock(Device device) {
        return ((TextView) device.find("id/palynowtime")).getText().toString();
    }

    /** The lesson's saved position (seconds) in the backend's play records, or -1 when there is none. */
    private static int savedPosition(String uid, String vid) throws JSONException {
        for (Object row : (List<?>) BackendServer.get().store.all("playRecords")) {
            JSONObject r = new JSONObject(row.toString());
            if (uid.equals(r.optString("uid")) && vid.equals(r.optString("vid"))) return r.optInt("lastposition");
        }
        return -1;
    }

    @Test
    public void boughtLessonPlaysOnTheBaijiayunPlayerAndReportsItsPosition() throws Exception {
        Device device = PasswordLoginTest.loggedIn("bjy-lesson", "13800000000", "123456");
        device.step(LESSON + "&videohistoryTitle=1.1 会计概念与目标&kpid=900101");
        assertEquals("com.prisavan.baijiayun.activity.BJYViewVideoAct", device.top().getClass().getName());
        device.pass(5000);
        assertEquals("00:00:05", clock(device));

        // the screen reports the position on its heartbeat (every 10 s of real time)
        long end = System.currentTimeMillis() + 25000;
        while (savedPosition("100001", "900101") < 0 && System.currentTimeMillis() < end) {
            device.pass(1000);
            Thread.sleep(200);
        }
        assertTrue(String.valueOf(savedPosition("100001", "900101")), savedPosition("100001", "900101") >= 5);
        device.step("back");
    }

    @Test
    public void lockedLessonOfACourseNotBoughtDoesNotPlay() {
        Device device = PasswordLoginTest.loggedIn("bjy-lesson-locked", "13800000001", "123456");
        device.step(LESSON + "&videohistoryTitle=1.2 会计基本假设&kpid=900102");
        device.pass(5000);
        assertFalse(clock(device), clock(device).matches("\\d\\d:\\d\\d:\\d\\d") && !"00:00:00".equals(clock(device)));
        // no trial time: the buy window asks to buy the course (the trial bar stays hidden)
        assertTrue(device.screenText(), device.screenText().contains("购买课程后即可观看本节视频"));
    }
}
