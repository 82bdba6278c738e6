package com.prisavan.activities;

import static org.junit.Assert.assertEquals;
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
 * Job 30, chat in a live room and set a nickname: a user without a nickname who joins a live class from the study tab
 * is asked for one before the room is entered; the nickname editor keeps it, the room is entered, and a chat line the
 * user sends is kept under that nickname. An empty nickname is not sent.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveChatNicknameTest {
    private static JSONObject user(String uid) throws JSONException {
        for (Object row : (List<?>) BackendServer.get().store.all("users")) {
            JSONObject r = new JSONObject(row.toString());
            if (uid.equals(r.optString("uid"))) return r;
        }
        return null;
    }

    private static JSONObject lastChatLine(String uid) throws JSONException {
        JSONObject last = null;
        for (Object row : (List<?>) BackendServer.get().store.all("liveChatLogs")) {
            JSONObject r = new JSONObject(row.toString());
            if (uid.equals(r.optString("uid"))) last = r;
        }
        return last;
    }

    @Test
    public void aNicknameIsSetBeforeTheRoomAndChatIsSentUnderIt() throws JSONException {
        Device device = PasswordLoginTest.loggedIn("live-nickname", "13800000313", "123456");
        device.step("tap:id/id_tv_look_more");
        device.step("tap:text=第三章 资产 直播（红包场）");
        assertTrue(device.screenText(), device.screenText().contains("请先设置您的昵称~"));
        device.step("tap:text=立即设置");
        assertEquals(ModifyNicknameActivity.class.getName(), device.top().getClass().getName());
        assertTrue(device.screenText(), device.screenText().contains("编辑昵称"));

        // nothing typed: the confirm button does nothing and the editor stays
        device.step("tap:id/confirm_tv");
        assertEquals(ModifyNicknameActivity.class.getName(), device.top().getClass().getName());
        assertEquals("", user("100313").getString("nickname"));

        device.step("type:id/enternickname_et=小林");
        device.step("tap:id/confirm_tv");
        device.step("wait:2000");
        assertEquals("小林", user("100313").getString("nickname"));
        assertEquals("com.prisavan.baijiayun.activity.BJYLiveAct", device.top().getClass().getName());
        assertTrue(device.onScreen("id/tvChat") && device.onScreen("id/tv_send") && device.onScreen("id/videocontroller"));
        assertTrue(device.screenText(), device.screenText().contains("第三章 资产 直播（红包场）"));

        device.step("tap:id/tvChat");
        device.step("type:id/etContent_act_chat_room=老师好，我是小林");
        device.step("tap:id/content_send_msg");
        device.step("tap:id/tv_send");
        assertTrue(device.screenText(), device.screenText().contains("老师好，我是小林"));
        JSONObject line = lastChatLine("100313");
        assertEquals("老师好，我是小林", line.getString("content"));
        assertEquals("小林", line.getString("nickname"));
        device.step("back");
    }
}
