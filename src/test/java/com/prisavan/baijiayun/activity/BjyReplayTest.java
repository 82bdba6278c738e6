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
 * Job 28 on Baijiayun: the class tab lists a Baijiayun class that has ended as 回放中; a tap (LiveRoomLoader, the
 * class's state vod) enters its playback room, which plays on the player's clock and reports where the user stands in
 * the replay while it plays.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BjyReplayTest {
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
        String list = device.step("tap:text=班级");
        assertTrue(list, list.contains("回放中") && list.contains("经济法 总论 直播"));
        device.step("tap:text=经济法 总论 直播");
        device.pass(5000);
        assertEquals("com.prisavan.baijiayun.activity.BJYReplayChatRoomActivity", device.top().getClass().getName());
        assertTrue(device.onScreen("id/videocontroller") && device.onScreen("id/text_act_chat_room"));
        assertFalse(device.screenText(), device.screenText().contains("正在加载视频"));
        assertEquals("00:00:05", ((TextView) device.find("text=00:00:05")).getText().toString());
        assertTrue(device.screenText(), device.screenText().contains("00:10:00"));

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
