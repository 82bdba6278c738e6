package cn.talnono.questionnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import backend.AccountHandler;
import backend.BackendServer;
import harness.AppRunner;
import harness.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Jobs 23 and 20 in the other version: the home tab's video entry lists the course's video modules; a chapter
 * module opens the lesson player with its chapters and lessons; a lesson tapped plays (Vitamio stand-in over the
 * lesson's stream on the video host) and the player reports where the user stands, which the backend keeps as the
 * lesson's play record.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChapterVideoTest {

    @Test
    public void aChapterLessonPlaysAndItsPositionIsKept() throws InterruptedException {
        Device device = cn.talnono.account.LoginActTest.loginScreen("t-chapter-video");
        cn.talnono.account.LoginActTest.logIn(device, "13800000413", "talnono1");
        device.step("tap:text=初级会计职称");
        if (device.find("id/dialog_button_confirm") != null) device.step("tap:id/dialog_button_confirm");
        device.step("tap:id/txt_video");
        assertEquals("cn.talnono.main.VideoListAct", device.top().getClass().getName());
        String modules = device.screenText();
        assertTrue(modules, modules.contains("实务章节精讲") && modules.contains("国家教材精讲"));

        device.step("tap:text=实务章节精讲");
        assertEquals("cn.talnono.questionnew.ViewVideoActNew", device.top().getClass().getName());
        String lessons = device.screenText();
        assertTrue(lessons, lessons.contains("第一章 总论") && lessons.contains("1.2 会计基本假设"));

        device.step("tap:text=1.2 会计基本假设");
        device.step("wait:500");
        device.step("tap:id/act_video_alivc_controller"); // a tap on the video shows its controls
        device.step("tap:id/vitamio_media_controller_play");
        device.step("wait:8000");
        // the player's position report runs on a timer of real time (every 10 s)
        Thread.sleep(11000);
        device.settle();
        String position = AccountHandler.field(BackendServer.get().store, "playRecords", "uid", "100413", "lastposition");
        assertEquals("900102", AccountHandler.field(BackendServer.get().store, "playRecords", "uid", "100413", "vid"));
        assertTrue(position, Integer.parseInt(position) >= 5);
        device.top().finish();
        device.settle();
    }
}
