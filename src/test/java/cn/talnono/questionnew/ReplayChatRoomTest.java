package cn.talnono.questionnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import backend.AccountHandler;
import backend.BackendServer;
import com.prisavan.bean.Course;
import com.prisavan.bean.ReplayCourse;
import com.prisavan.loginandregister.PasswordLoginTest;
import harness.AppRunner;
import harness.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 28 in the other version's replay room (ReplayChatRoomAct, as the live list opens a live that has ended): the
 * replay plays and the live's chat comes in as the replay reaches it (the first quarter hour at once, later lines
 * once played up to them), from where the user left the replay; a line typed in a replay is not sent.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReplayChatRoomTest {
    @Test
    public void replayShowsTheChatOfItsFirstQuarterHourAndSendsNothing() {
        Device device = PasswordLoginTest.loggedIn("t-replay-room", "13800000052", "123456");
        enterReplay(device, "T2601");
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
        Device device = PasswordLoginTest.loggedIn("t-replay-resume", "13800000056", "123456");
        // 8 minutes in, as the replay room reported it when the user last left it
        post("/live/setlastplayposition", "uid=100156&code=T2601&type=26&courseid=1101&lastposition=480");
        enterReplay(device, "T2601");
        device.step("wait:8000");
        String screen = device.screenText();
        assertTrue(screen, screen.contains("能听到"));
        assertFalse(screen.contains("这一题再讲一遍"));
        LiveChatRoomTest.leaveRooms(device);
    }

    /** Opens the replay as the live list does for a live of 2026-01-10 19:00-21:00 whose recording is a lesson stream. */
    static void enterReplay(Device device, String channel) {
        Activity from = device.top();
        ReplayCourse replay = new ReplayCourse();
        replay.setTitle("存货的计价（回放）");
        replay.setChannelnumber(channel);
        replay.setVideocode(LiveChatRoomTest.lessonStream(from));
        replay.setDate("2026-01-10");
        replay.setStarttime("19:00");
        replay.setEndtime("21:00");
        replay.setChatroomid("room-" + channel);
        Course course = new Course();
        course.setCourseId(1101);
        course.setCourseName("初级会计实务");
        from.startActivity(new Intent(from, ReplayChatRoomAct.class)
                .putExtra("LearnType", "26")
                .putExtra("isReplay", true)
                .putExtra("data", replay)
                .putExtra("fromPublicCourse", false)
                .putExtra("fromLiveHomeAct", true)
                .putExtra("categoryid", "11")
                .putExtra("course", course)
                .putExtra("categoryname", "初级会计"));
        device.step("wait:1500");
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
