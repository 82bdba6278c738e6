package com.prisavan.baijiayun.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
 * Jobs 20 and 21 on Baijiayun from the start: the study tab's card of a bought course opens its class home; a module
 * that plays on Baijiayun (videosource 3) opens its lessons in the Baijiayun lesson player, its knowledge module (14)
 * in the Baijiayun lecture player, and each plays on the player's clock; the lesson's position reaches the play records.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BjyClassHomeTest {
    /** The lesson's saved position (seconds) in the backend's play records, or -1 when there is none. */
    private static int savedPosition(String uid, String vid) throws JSONException {
        for (Object row : (List<?>) BackendServer.get().store.all("playRecords")) {
            JSONObject r = new JSONObject(row.toString());
            if (uid.equals(r.optString("uid")) && vid.equals(r.optString("vid"))) return r.optInt("lastposition");
        }
        return -1;
    }

    @Test
    public void theClassHomesBaijiayunModulesPlayOnTheBaijiayunPlayers() throws Exception {
        Device device = PasswordLoginTest.loggedIn("bjy-class-home", "13800000810", "123456");
        device.step("tap:text=经济法基础经济法章节精讲");
        assertEquals("com.prisavan.activities.BkVipClassActivity", device.top().getClass().getName());
        device.step("wait:2500"); // the class home takes one module tap per two seconds

        device.step("tap:text=经济法百家云精讲");
        assertEquals("com.prisavan.baijiayun.activity.BJYViewVideoAct", device.top().getClass().getName());
        device.pass(5000);
        String lesson = device.screenText();
        assertTrue(lesson, lesson.contains("共2个视频") && lesson.contains("00:00:05"));
        // the screen reports the position on its heartbeat (every 10 s of real time)
        long end = System.currentTimeMillis() + 25000;
        while (savedPosition("200810", "900211") < 0 && System.currentTimeMillis() < end) {
            device.pass(1000);
            Thread.sleep(200);
        }
        assertTrue(String.valueOf(savedPosition("200810", "900211")), savedPosition("200810", "900211") >= 5);

        device.step("back");
        device.step("wait:2500");
        device.step("tap:text=经济法教材考点");
        assertEquals("com.prisavan.baijiayun.activity.BJYTvActivity", device.top().getClass().getName());
        device.pass(5000);
        String lecture = device.screenText();
        assertTrue(lecture, lecture.contains("共2个视频") && lecture.contains("00:00:05"));
        // the end-of-video tip is the replay layout's, shown only when the video has played to its end
        assertFalse(lecture, lecture.contains("当前视频已播放完成"));
        // the lesson list fills the pager below the player; an owned lesson's row shows play, never buy or lock
        assertTrue(lecture, lecture.contains("考点1 法律关系的主体"));
        assertTrue(device.find("id/play_tv") != null && device.find("id/buy_tv") == null && device.find("id/lock_iv") == null);
        device.step("tap:text=考点2 法律关系的内容");
        device.pass(3000);
        assertEquals("900312", ((BJYTvActivity) device.top()).knowPointId);
        assertTrue(device.screenText().contains("00:00:03"));
    }
}
