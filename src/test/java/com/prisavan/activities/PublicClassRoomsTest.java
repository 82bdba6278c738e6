package com.prisavan.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baijiayun.videoplayer.IBJYVideoPlayer;
import com.prisavan.baijiayun.activity.BJYPseudoLiveActivity;
import com.prisavan.loginandregister.PasswordLoginTest;
import harness.AppRunner;
import harness.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Jobs 29 and 28 from the start: the public-class tab lists the exam's classes; a public class the user booked stands
 * in the study tab's classes of the day. An ended Baijiayun one opens its detail page, which takes the user (as
 * /zypublicclass/getlivedetail names the room) into its replay, which plays (the CC one: CCAppointmentLiveTest); a
 * pseudo-live class on now opens its room straight away, playing its recording from the time since the start.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublicClassRoomsTest {
    @Test
    public void thePublicClassTabListsTheExamsClasses() {
        Device device = PasswordLoginTest.loggedIn("public-class-tab", "13800000851", "123456");
        device.step("tap:text=公开课");
        String replays = device.screenText();
        assertTrue(replays, replays.contains("初级会计 真题串讲") && replays.contains("已结束"));
        // 直播预告 and 精彩回放 stand side by side; the list's pull header (下拉刷新) is folded away until pulled
        int[] live = new int[2], replay = new int[2];
        device.find("id/id_live_preview").getLocationOnScreen(live);
        device.find("id/id_highlight_replays").getLocationOnScreen(replay);
        assertTrue(live[1] == replay[1] && live[0] < replay[0]);
        assertEquals(0, ((android.view.View) device.find("text=下拉刷新").getParent()).getHeight());
        device.step("tap:id/id_rl_live_preview");
        String coming = device.screenText();
        assertTrue(coming, coming.contains("初级会计 备考公开课") && coming.contains("预约中") && coming.contains("直播中"));
    }

    @Test
    public void aPseudoLiveOnNowOpensItsRoom() {
        Device device = PasswordLoginTest.loggedIn("public-class-pseudo", "13800000851", "123456");
        device.step("tap:text=初级会计 考前冲刺公开课");
        device.step("wait:5000");
        assertEquals("com.prisavan.baijiayun.activity.BJYPseudoLiveActivity", device.top().getClass().getName());
        assertTrue(device.onScreen("id/tv_title") && device.onScreen("id/tvChat"));
        String room = device.screenText();
        assertTrue(room, room.contains("初级会计 考前冲刺公开课"));
        // the class began five minutes ago: the room plays its recording from there, as if live
        IBJYVideoPlayer player = ((BJYPseudoLiveActivity) device.top()).player;
        assertTrue(player.isPlaying());
        // (the start is fixed, to the minute, when the class is first read, maybe by a test before: measured from it)
        long since = java.time.Duration.between(java.time.LocalDateTime.parse(backend.AccountHandler.field(
                backend.BackendServer.get().store, "publicLives", "liveId", "6604", "startTime").replace(' ', 'T')),
                java.time.LocalDateTime.now()).getSeconds();
        assertTrue(player.getCurrentPosition() + " of " + since,
                player.getCurrentPosition() >= 300 && Math.abs(player.getCurrentPosition() - since) < 60);
    }

    @Test
    public void anEndedBaijiayunPublicClassOpensItsReplay() {
        Device device = PasswordLoginTest.loggedIn("public-class-bjy-replay", "13800000852", "123456");
        device.step("tap:text=初级会计 分录公开课");
        device.step("wait:5000");
        assertTrue(String.valueOf(device.started), device.started.contains("com.prisavan.activities.LiveDetailsActivity"));
        assertEquals("com.prisavan.baijiayun.activity.BJYReplayChatRoomOtherActivity", device.top().getClass().getName());
        assertTrue(device.onScreen("id/tv_title") && device.onScreen("id/videocontroller_replay"));
        String room = device.screenText();
        assertTrue(room, room.contains("初级会计 分录公开课"));
        assertTrue(room, room.contains("00:00:05") && room.contains("00:10:00"));
    }
}
