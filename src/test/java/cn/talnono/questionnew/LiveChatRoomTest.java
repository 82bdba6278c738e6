package cn.talnono.questionnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import backend.AccountHandler;
import backend.BackendServer;
import cn.talnono.R;
import cn.talnono.account.LoginActTest;
import harness.AppRunner;
import harness.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 27 in the other version's live room (LiveChatRoomAct, as its live list opens the class on its own chat room that
 * is on now): the live plays at once and its chat signs in to the IM with the user's chat nickname; a line sent is
 * kept for the live and shown in the chat under the user's nickname; a user without a nickname is sent to set one
 * first; leaving asks for a rating until the live is rated.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveChatRoomTest {
    private static final String LIVE = "第四章 负债 直播（聊天室）";

    /** Logged in on the other version's login screen, the exam picked, and the class on now opened from its live list. */
    static Device inLive(String name, String user, String password) {
        Device device = LoginActTest.onMainScreen(name, user, password);
        if (device.find("id/dialog_button_confirm") != null) device.step("tap:id/dialog_button_confirm");
        device.step("tap:id/txt_live_broadcast");
        device.step("tap:text=" + LIVE);
        device.step("wait:1500");
        return device;
    }

    @Test
    public void liveUnderWayPlaysAndKeepsTheChatLineSent() {
        Device device = inLive("t-live-room", "13800000315", "talnono5");
        assertEquals(LiveChatRoomAct.class.getName(), device.top().getClass().getName());
        assertEquals("100315", com.tencent.TIMManager.getInstance().getLoginUser());

        device.step("type:id/etContent_act_chat_room=第二题没听懂");
        device.step("tap:id/btnSend_act_chat_room");
        assertEquals("100315", AccountHandler.field(BackendServer.get().store, "liveChatLogs", "content", "第二题没听懂", "uid"));
        assertEquals("", ((TextView) device.top().findViewById(R.id.etContent_act_chat_room)).getText().toString());
        assertTrue(device.screenText(), device.screenText().contains("直播课表：第二题没听懂"));
        leaveRooms(device);
    }

    @Test
    public void userWithoutANicknameSetsOneBeforeTheChat() {
        Device device = inLive("t-live-nickname", "13800000313", "123456");
        assertEquals("cn.talnono.main.TextEditAct", device.top().getClass().getName());
        device.step("type:id/txt_content=小新");
        device.step("tap:id/txt_right");
        assertEquals("小新", AccountHandler.field(BackendServer.get().store, "users", "uid", "100313", "nickname"));
        assertTrue(device.screenText().contains("更改昵称成功"));
        leaveRooms(device);
    }

    @Test
    public void leavingAStartedLiveAsksForARatingUntilTheLiveIsRated() {
        Device device = inLive("t-live-rating", "13800000315", "talnono5");
        device.step("back");
        assertEquals(LiveChatRoomAct.class.getName(), device.top().getClass().getName());
        assertTrue(Device.dialog() != null);
        device.step("tap:id/sevaluate_leave");
        assertEquals("cn.talnono.main.LiveListAct", device.top().getClass().getName());

        // rated, as the rating screen sends it
        ReplayChatRoomTest.post("/course/evaluationCourse", "sessionid=" + com.prisavan.App.getAccount(device.top()).getSessionid()
                + "&uid=100315&islive=1&channelnumber=CH5532&courseid=1101&module=26&evaluation=10|10|10|10|10|好");
        device.step("tap:text=" + LIVE);
        device.step("wait:1500");
        device.step("back");
        assertEquals("cn.talnono.main.LiveListAct", device.top().getClass().getName());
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
}
