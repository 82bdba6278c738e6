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
 * Job 28 on Baijiayun: the replay of a Baijiayun class that has ended (opened as LiveRoomLoader opens it for a class
 * whose state is vod) enters its playback room, plays on the player's clock, and reports where the user stands in
 * the replay while it plays.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BjyReplayTest {
    private static final String REPLAY = "open:com.prisavan.baijiayun.activity.BJYReplayChatRoomActivity"
            + "?channelnumber=CH5503&courseId=1102&courseName=经济法基础&module=1&liveParameters={\"livesource\":\"3\","
            + "\"state\":\"vod\",\"title\":\"经济法 总论 直播\",\"livetype\":\"1\",\"starttime\":\"2026-01-01 09:00:00\","
            + "\"endtime\":\"2026-01-01 10:00:00\",\"kejian\":\"\",\"parameters\":{\"roomid\":\"18120553\","
            + "\"room_id\":\"18120553\",\"uid\":\"100001\",\"bjy_uid\":\"bjy100001\",\"token\":\"tok1\"}}";

    private static int savedPosition(String uid, String code) throws JSONException {
        int position = -1;
        for (Object row : (List<?>) BackendServer.get().store.all("livePositions")) {
            JSONObject r = new JSONObject(row.toString());
            if (uid.equals(r.optString("uid")) && code.equals(r.optString("code"))) position = r.optInt("lastposition");
        }
        return position;
    }

    @Test
    public void replayPlaysAndReportsWhereTheUserStands() throws Exception {
        Device device = PasswordLoginTest.loggedIn("bjy-replay", "13800000000", "123456");
        device.step(REPLAY);
        device.pass(5000);
        assertEquals("com.prisavan.baijiayun.activity.BJYReplayChatRoomActivity", device.top().getClass().getName());
        assertTrue(device.onScreen("id/videocontroller") && device.onScreen("id/text_act_chat_room"));
        assertFalse(device.screenText(), device.screenText().contains("正在加载视频"));
        assertEquals("00:00:05", ((TextView) device.find("text=00:00:05")).getText().toString());

        // the screen reports the position on its timer (real time)
        long end = System.currentTimeMillis() + 25000;
        while (savedPosition("100001", "CH5503") < 0 && System.currentTimeMillis() < end) {
            device.pass(1000);
            Thread.sleep(200);
        }
        assertTrue(String.valueOf(savedPosition("100001", "CH5503")), savedPosition("100001", "CH5503") >= 5);
        device.step("back");
    }
}
