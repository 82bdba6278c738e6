package cn.talnono.questionnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import backend.AccountHandler;
import backend.BackendServer;
import backend.Store;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prisavan.loginandregister.PasswordLoginTest;
import harness.AppRunner;
import harness.Device;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 28 in the other version's replay room (ReplayChatRoomAct, as its live list opens a class on its own chat room
 * that has ended): the replay plays and the live's chat comes in as the replay reaches it (the first quarter hour at
 * once, later lines once played up to them), from where the user left the replay; a line typed in a replay is not sent.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReplayChatRoomTest {
    @Test
    public void replayShowsTheChatOfItsFirstQuarterHourAndSendsNothing() {
        Device device = enterReplay("t-replay-room", "13800000052");
        device.step("wait:8000");
        assertEquals(ReplayChatRoomAct.class.getName(), device.top().getClass().getName());
        String screen = device.screenText();
        assertTrue(screen, screen.contains("老师好"));
        assertFalse(screen.contains("能听到"));
        assertFalse(screen.contains("别的直播间"));

        device.step("type:id/etContent_act_chat_room=还能提问吗");
        device.step("tap:id/btnSend_act_chat_room");
        assertEquals("回放课程不支持留言", PasswordLoginTest.lastToast());
        assertNull(AccountHandler.field(BackendServer.get().store, "liveChatLogs", "content", "还能提问吗", "uid"));
        LiveChatRoomTest.leaveRooms(device);
    }

    @Test
    public void replayGoesOnFromWhereTheUserLeftWithTheChatUpToThere() {
        // 8 minutes in, as the replay room reported it when the user last left it
        post("/live/setlastplayposition", "uid=100156&code=T2601&type=26&courseid=1101&lastposition=480");
        Device device = enterReplay("t-replay-resume", "13800000056");
        device.step("wait:8000");
        String screen = device.screenText();
        assertTrue(screen, screen.contains("能听到"));
        assertFalse(screen.contains("这一题再讲一遍"));
        LiveChatRoomTest.leaveRooms(device);
    }

    @Test
    public void replayPlaysFromTheStartWhenItsLastPositionCannotBeRead() {
        Store store = BackendServer.get().store;
        List<JsonObject> kept = store.where("livePositions", p -> "100152".equals(Store.str(p, "uid")));
        store.remove("livePositions", p -> "100152".equals(Store.str(p, "uid")));
        // a position the server cannot read: the last-position request fails
        store.add("livePositions", JsonParser.parseString("{\"uid\": \"100152\", \"code\": \"T2601\", \"type\": \"26\", "
                + "\"courseid\": \"1101\", \"lastposition\": \"八分\"}").getAsJsonObject());
        try {
            Device device = enterReplay("t-replay-no-position", "13800000052");
            device.step("wait:8000");
            String screen = device.screenText();
            assertTrue(screen, screen.contains("老师好"));
            LiveChatRoomTest.leaveRooms(device);
        } finally {
            store.remove("livePositions", p -> "100152".equals(Store.str(p, "uid")));
            for (JsonObject p : kept) store.add("livePositions", p);
        }
    }

    /** Logged in on the other version's login screen, and the class of 2026-01-10 19:00-21:00 opened from its live list. */
    static Device enterReplay(String name, String user) {
        Device device = cn.talnono.account.LoginActTest.onMainScreen(name, user, "123456");
        if (device.find("id/dialog_button_confirm") != null) device.step("tap:id/dialog_button_confirm");
        device.step("tap:id/txt_live_broadcast");
        device.step("tap:text=存货的计价 直播（聊天室）");
        device.step("wait:1500");
        return device;
    }

    static String post(String path, String form) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                    BackendServer.get().baseUrl() + path).openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes("UTF-8"));
            return new String(c.getInputStream().readAllBytes(), "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
