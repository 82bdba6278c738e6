package cn.talnono.questionnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import backend.AccountHandler;
import backend.BackendServer;
import cn.talnono.R;
import cn.talnono.domain.LiveCourse;
import com.prisavan.bean.Course;
import com.prisavan.loginandregister.PasswordLoginTest;
import harness.AppRunner;
import harness.Device;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 27 in the other version's live room (LiveChatRoomAct, as the live list opens it): a live under way plays at
 * once and its chat signs in to the IM with the user's chat nickname; a line sent is kept for the live; a user
 * without a nickname is sent to set one first.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveChatRoomTest {
    @Test
    public void liveUnderWayPlaysAndKeepsTheChatLineSent() {
        Device device = PasswordLoginTest.loggedIn("t-live-room", "13800000054", "123456");
        enterLive(device, "T2601", -10);
        assertEquals(LiveChatRoomAct.class.getName(), device.top().getClass().getName());
        assertEquals("100154", com.tencent.TIMManager.getInstance().getLoginUser());

        device.step("type:id/etContent_act_chat_room=第二题没听懂");
        device.step("tap:id/btnSend_act_chat_room");
        assertEquals("100154", AccountHandler.field(BackendServer.get().store, "liveChatLogs", "content", "第二题没听懂", "uid"));
        assertEquals("", ((TextView) device.top().findViewById(R.id.etContent_act_chat_room)).getText().toString());
        leaveRooms(device);
    }

    @Test
    public void userWithoutANicknameSetsOneBeforeTheChat() {
        Device device = PasswordLoginTest.loggedIn("t-live-nickname", "13800000053", "123456");
        enterLive(device, "T2601", -10);
        assertEquals("cn.talnono.main.TextEditAct", device.top().getClass().getName());
        device.step("type:id/txt_content=小新");
        device.step("tap:id/txt_right");
        assertEquals("小新", AccountHandler.field(BackendServer.get().store, "users", "uid", "100153", "nickname"));
        assertTrue(device.screenText().contains("更改昵称成功"));
        leaveRooms(device);
    }

    @Test
    public void leavingAStartedLiveAsksForARatingUntilTheLiveIsRated() {
        Device device = PasswordLoginTest.loggedIn("t-live-rating", "13800000055", "123456");
        enterLive(device, "T2603", -10);
        device.step("back");
        assertEquals(LiveChatRoomAct.class.getName(), device.top().getClass().getName());
        assertTrue(Device.dialog() != null);
        device.step("tap:id/sevaluate_leave");
        assertEquals("com.prisavan.activities.MainActivity", device.top().getClass().getName());

        // rated, as the rating screen sends it
        ReplayChatRoomTest.post("/course/evaluationCourse", "sessionid=" + com.prisavan.App.getAccount(device.top()).getSessionid()
                + "&uid=100155&islive=1&channelnumber=T2603&courseid=1101&module=26&evaluation=10|10|10|10|10|好");
        enterLive(device, "T2603", -10);
        device.step("back");
        assertEquals("com.prisavan.activities.MainActivity", device.top().getClass().getName());
    }

    /** Leaves the other version's screens still open, so that their timers stop as when the user leaves them. */
    static void leaveRooms(Device device) {
        while (device.crash == null && device.top() != null && device.top().getClass().getName().startsWith("cn.talnono")) {
            device.top().finish();
            device.step("wait:300");
        }
        // answers still on their way to the closed screens arrive before the next test's app starts
        device.step("wait:3000");
    }

    /** The address of a free lesson's stream on the video host (a reachable stream for the player). */
    static String lessonStream(Activity activity) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                    BackendServer.get().baseUrl() + "/video/getvideocode").openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(("courseid=1101&vid=900101&sessionid="
                    + com.prisavan.App.getAccount(activity).getSessionid()).getBytes("UTF-8"));
            String body = new String(c.getInputStream().readAllBytes(), "UTF-8");
            return new org.json.JSONObject(body).getString("videocode");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens the room as the live list does for a live of the own chat room starting minutes from now. */
    static void enterLive(Device device, String channel, int startInMinutes) {
        Activity from = device.top();
        Date start = new Date(System.currentTimeMillis() + startInMinutes * 60_000L);
        LiveCourse live = new LiveCourse();
        live.setTitle("存货的计价");
        live.setChannelnumber(channel);
        live.setChatroomtitle("存货的计价");
        live.setDate(new SimpleDateFormat("yyyy-MM-dd").format(start));
        live.setStarttime(new SimpleDateFormat("HH:mm").format(start));
        live.setEndtime(new SimpleDateFormat("HH:mm").format(new Date(start.getTime() + 90 * 60_000L)));
        live.setChatroomid("room-" + channel);
        live.setLivestream_flv(lessonStream(from));
        Course course = new Course();
        course.setCourseId(1101);
        course.setCourseName("初级会计实务");
        Intent intent = new Intent(from, LiveChatRoomAct.class)
                .putExtra("LearnType", "26")
                .putExtra("isReplay", false)
                .putExtra("data", live)
                .putExtra("fromPublicCourse", false)
                .putExtra("categoryid", "11")
                .putExtra("course", course)
                .putExtra("categoryname", "初级会计");
        from.startActivity(intent);
        device.step("wait:1500");
    }
}
