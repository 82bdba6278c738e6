package com.prisavan.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prisavan.loginandregister.PasswordLoginTest;
import harness.AppRunner;
import harness.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 45, from the home tab of exam 1424 (its morning and evening paper cards): the evening paper's list, by the
 * subject tabs of its kind, opens a paper, whose audio the background player service plays; the morning paper's list opens a day's paper, which shows
 * its sections and plays its own audio in the same service, also after an evening paper played.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AudioPaperTest {

    @Test
    public void anEveningPapersAudioPlaysInThePlayerService() {
        Device device = PasswordLoginTest.loggedIn("evening-paper", "13800000980", "123456");
        device.step("tap:id/tv_evening_more");
        String papers = device.screenText();
        assertTrue(papers, papers.contains("晚报第11期：经济法答疑"));
        // the general papers' tabs name the subjects of general papers only (经济法 has hot papers alone)
        assertTrue(papers, papers.contains("\n  全部\n  实务\n") && !papers.contains("\n  经济法\n"));
        assertTrue(device.onScreen("id/update_number") && device.onScreen("id/evening_tab") && device.onScreen("id/newest"));
        // 综合晚报 and 热门科目 stand side by side, a thin underline under the chosen one; the list's pull header is folded
        int[] newest = new int[2], hot = new int[2], line = new int[2];
        device.find("id/newest").getLocationOnScreen(newest);
        device.find("id/hot").getLocationOnScreen(hot);
        device.find("id/evening_line_1").getLocationOnScreen(line);
        assertTrue(newest[1] == hot[1] && newest[0] < hot[0] && device.find("id/evening_line_2") == null
                && line[1] >= newest[1] + device.find("id/newest").getHeight() && device.find("id/evening_line_1").getHeight() <= 8);
        assertEquals(0, ((android.view.View) device.find("text=下拉刷新").getParent()).getHeight());
        device.step("tap:text=实务");
        device.step("tap:text=晚报第12期：实务答疑");
        assertEquals("com.prisavan.activities.EveningPaperDetailsActivity", device.top().getClass().getName());
        assertTrue(device.screenText().contains("今天讲解资产的确认条件。"));
        assertTrue(device.screenText().contains("00:00"));
        device.step("tap:id/iv_media_play_top");
        device.step("wait:3000");
        assertEquals(null, device.crash);
        String screen = device.screenText();
        assertTrue(screen.contains("05:00"));
        assertTrue(screen.contains("00:01") || screen.contains("00:02") || screen.contains("00:03"));

        // the morning paper opened while the evening one plays shows none of the evening's audio; its own plays
        device.step("back");
        device.step("back");
        device.step("tap:id/tv_morning_more");
        // each paper is listed once
        assertEquals(2, device.screenText().split("12月14日早报：初级会计报名提醒").length);
        device.step("tap:text=12月14日早报：初级会计报名提醒");
        assertTrue(device.screenText(), !device.screenText().contains("5:00"));
        device.step("tap:id/broadcast");
        device.step("wait:2000");
        assertTrue(device.screenText(), device.screenText().contains("4:00"));
    }

    @Test
    public void aMorningPaperShowsItsSectionsAndPlays() {
        Device device = PasswordLoginTest.loggedIn("morning-paper", "13800000980", "123456");
        device.step("tap:id/tv_morning_more");
        // each paper is listed once
        assertEquals(2, device.screenText().split("12月14日早报：初级会计报名提醒").length);
        device.step("tap:text=12月14日早报：初级会计报名提醒");
        assertEquals("com.prisavan.activities.MorningDetailsActivity", device.top().getClass().getName());
        String screen = device.screenText();
        assertTrue(screen, screen.contains("一、考试要闻") && screen.contains("二、每日一练") && screen.contains("会计要素"));
        device.step("tap:id/broadcast");
        device.step("wait:3000");
        assertEquals(null, device.crash);
        screen = device.screenText();
        assertTrue(screen, screen.contains("4:00") && (screen.contains("0:02") || screen.contains("0:03")));

        // a section's title folds its items (the header's index still names them); the loop frame loops the lesson
        int shown = screen.split("初级会计报名时间").length;
        device.step("tap:text=一、考试要闻");
        assertEquals(shown - 1, device.screenText().split("初级会计报名时间").length);
        device.step("tap:id/tv_xh");
        assertTrue(device.screenText(), device.screenText().contains("单课循环"));
    }

    @Test
    public void theMorningPlaylistHoldsEachPaperOnceAfterPicksInIt() {
        Device device = PasswordLoginTest.loggedIn("morning-playlist", "13800000980", "123456");
        device.step("tap:id/tv_morning_more");
        device.step("tap:text=12月14日早报：初级会计报名提醒");
        device.step("tap:id/broadcast");
        device.step("wait:2000");
        // the playlist picks the other paper, then this one again
        device.step("tap:id/iv_media_play_reset");
        device.step("tap:text=12月13日早报：经济法复习要点");
        device.step("wait:1000");
        device.step("tap:text=12月14日早报：初级会计报名提醒");
        device.step("wait:1000");
        assertEquals(null, device.crash);
        assertEquals(2, ((MorningDetailsActivity) device.top()).audioIds.size());
    }
}
