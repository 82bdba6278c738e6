package cn.talnono.tvnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import backend.AccountHandler;
import backend.BackendServer;
import cn.talnono.domain.VideoHistory;
import cn.talnono.vitamio.VitamioVideoView;
import com.google.gson.Gson;
import harness.AppRunner;
import harness.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 21 in the other version: the textbook lecture module opens the knowledge-point player with its chapters,
 * sections and points; a point picked loads and plays (Vitamio stand-in over the point's stream on the video host),
 * and the player reports where the student stands, which the backend keeps as the point's play record. A student
 * without the course plays the free point; a point that is not free asks to buy the course and does not play.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TvActTest {

    static Device onLectures(String name, String user) {
        Device device = cn.talnono.account.LoginActTest.loginScreen(name);
        cn.talnono.account.LoginActTest.logIn(device, user, "talnono1");
        device.step("tap:text=初级会计职称");
        if (device.find("id/dialog_button_confirm") != null) device.step("tap:id/dialog_button_confirm");
        device.step("tap:id/txt_video");
        device.step("tap:text=国家教材精讲");
        assertEquals("cn.talnono.tvnew.TvAct", device.top().getClass().getName());
        return device;
    }

    @Test
    public void aKnowledgePointLecturePlaysAndItsPositionIsKept() throws InterruptedException {
        Device device = onLectures("t-tv", "13800000746");
        String points = device.screenText();
        assertTrue(points, points.contains("第一章 总论") && points.contains("考点1 会计的职能")
                && points.contains("考点2 会计的目标"));

        device.step("tap:text=考点2 会计的目标");
        device.step("wait:500");
        device.step("tap:id/video_play");
        device.step("wait:8000");
        // the player's position report runs on a timer of real time (every 10 s)
        Thread.sleep(11000);
        device.settle();
        assertEquals("900302", AccountHandler.field(BackendServer.get().store, "playRecords", "uid", "200746", "vid"));
        String position = AccountHandler.field(BackendServer.get().store, "playRecords", "uid", "200746", "lastposition");
        assertTrue(position, Integer.parseInt(position) >= 5);
        device.top().finish();
        device.settle();
    }

    @Test
    public void anotherPointPickedKeepsEachPointsOwnWatchRecord() {
        Device device = onLectures("t-tv-switch", "13800000746");
        device.step("tap:text=考点2 会计的目标");
        device.step("wait:500");
        device.step("tap:id/video_play");
        device.step("wait:8000");
        device.step("tap:text=考点1 会计的职能");
        device.step("wait:2000");
        // the point picked plays from its own start, not from where the other one stood
        VitamioVideoView player = (VitamioVideoView) device.find("id/fragment_video_alivc_player");
        assertTrue(String.valueOf(player.getCurrentPosition()), player.getCurrentPosition() < 5000);
        // each watch record stays under its own video's key, with its own title
        SharedPreferences records = VideoHistory.getSharedPreferences(device.top(), false);
        boolean second = false;
        for (java.util.Map.Entry<String, ?> e : records.getAll().entrySet()) {
            VideoHistory h = new Gson().fromJson((String) e.getValue(), VideoHistory.class);
            assertEquals(e.getKey(), VideoHistory.deleteDefitionFlag(h.getUrl()));
            second |= "考点2 会计的目标".equals(h.getTitle());
        }
        assertTrue(records.getAll().toString(), second);
        device.top().finish();
        device.settle();
    }

    @Test
    public void aPointThatIsNotFreeAsksToBuyTheCourse() {
        Device device = onLectures("t-tv-locked", "13800000748");
        assertTrue(device.screenText().contains("考点1 会计的职能"));
        device.step("tap:text=考点2 会计的目标");
        assertTrue(device.screenText(), device.screenText().contains("你尚未购买此课程，是否立即购买"));
        device.step("tap:text=暂不购买");
        device.step("wait:3000");
        assertEquals(null, AccountHandler.field(BackendServer.get().store, "playRecords", "uid", "200748", "vid"));
        device.top().finish();
        device.settle();
    }
}
