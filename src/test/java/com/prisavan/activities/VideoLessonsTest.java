package com.prisavan.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import backend.AccountHandler;
import com.github.barteksc.pdfviewer.PDFView;
import backend.BackendServer;
import com.prisavan.loginandregister.PasswordLoginTest;
import harness.AppRunner;
import harness.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Jobs 22, 25, 26 and 24, as pushes open them (the app's jump targets 12, 35, 38 and 39) and the class home: an
 * intensive lecture plays its first lesson and shows its handout; a push naming a trial lesson opens it in the player,
 * where it plays; micro classes and daily short videos open their players; a lesson is rated once every star is given.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoLessonsTest {

    @Test
    public void anIntensiveLecturePlaysItsFirstLesson() throws Exception {
        Device device = PasswordLoginTest.loggedIn("intensive-lecture", "13800000073", "123456");
        // the intensive-lecture push (page 12) names the course, its module and its video goods
        Device.push("{\"title\":\"精讲课堂\",\"body\":\"实务章节精讲\",\"isUrl\":\"0\",\"type\":\"0\","
                + "\"SpecifiedPageId\":\"12\",\"courseId\":\"1101\",\"moduleId\":\"101\",\"commodityId\":\"8001\","
                + "\"grade\":\"2\",\"taskId\":\"T22\"}", "T22");
        device.step("tap:notification=精讲课堂");
        device.step("wait:1000");
        assertEquals("com.prisavan.activities.PlayIntensiveLectureVideoActivityNew", device.top().getClass().getName());
        device.step("wait:3000");
        String screen = device.screenText();
        assertTrue(screen.contains("1.1 会计概念与目标"));
        assertTrue(screen.contains("10:00"));
        assertTrue(screen.contains("00:01") || screen.contains("00:02") || screen.contains("00:03"));

        // the lesson's handout (ten minutes: three pages) is fetched and opened in the handout tab
        device.step("tap:id/handout_rl");
        device.step("wait:2000");
        PDFView pdf = (PDFView) device.find("id/id_pdf");
        assertEquals(3, pdf.getPageCount());
        android.graphics.Rect shown = new android.graphics.Rect();
        assertTrue(shown.toString(), pdf.getGlobalVisibleRect(shown) && shown.height() > 300);
    }

    @Test
    public void aPushedTrialLessonPlaysTheLessonItNames() throws Exception {
        Device device = PasswordLoginTest.loggedIn("push-trial", "13800000721", "123456");
        // the push message names the page (35, free trial) and the lesson; the jump hands the lesson to the player
        Device.push("{\"title\":\"免费试听\",\"body\":\"会计概念与目标\",\"isUrl\":\"0\",\"type\":\"0\","
                + "\"SpecifiedPageId\":\"35\",\"categoryId\":\"11\",\"courseId\":\"1101\",\"videoId\":\"900101\","
                + "\"taskId\":\"T721\"}", "T721");
        device.step("tap:notification=免费试听");
        device.step("wait:1000");
        assertEquals("com.prisavan.activities.FreeListeningPlayActivity", device.top().getClass().getName());
        String screen = device.screenText();
        assertTrue(screen, screen.contains("1.1 会计概念与目标") && screen.contains("10:00"));
        device.step("wait:3000");
        // playing: the position has moved on (the source prepares within the first second)
        String played = device.screenText();
        assertTrue(played.contains("00:01") || played.contains("00:02") || played.contains("00:03"));
    }

    @Test
    public void microClassesAndShortVideosOpenTheirPlayers() throws Exception {
        Device device = PasswordLoginTest.loggedIn("micro-class", "13800000073", "123456");
        ExamArticlesTest.openPush(device, "38");
        device.step("tap:text=三分钟看懂借贷记账");
        assertEquals("com.prisavan.activities.MicroclassPlayActivity", device.top().getClass().getName());
        // the like count and its icon stand clear of the controller's 锁屏 (they covered its 锁)
        device.step("wait:2000");
        android.view.View lock = device.find("id/exo_lock"), like = device.find("id/exo_like_txt");
        int[] l = new int[2], k = new int[2];
        lock.getLocationOnScreen(l);
        like.getLocationOnScreen(k);
        assertTrue(!new android.graphics.Rect(l[0], l[1], l[0] + lock.getWidth(), l[1] + lock.getHeight())
                .intersect(k[0], k[1], k[0] + like.getWidth(), k[1] + like.getHeight()));
        device.step("back");
        ExamArticlesTest.openPush(device, "39");
        // the day row's cards keep their titles apart
        android.view.View first = device.find("text=每日一练：资产的定义"), second = device.find("text=每日一练：法律关系三");
        int[] a = new int[2], b = new int[2];
        first.getLocationOnScreen(a);
        second.getLocationOnScreen(b);
        assertTrue(a[1] == b[1] && a[0] + first.getWidth() < b[0]);
        device.step("tap:text=每日一练：资产的定义");
        assertEquals("com.prisavan.activities.ShortVideoPlayActivity", device.top().getClass().getName());
        // the short video plays (from the CDN's https address), and no share window comes up with it; 3 s and the 0.6 s
        // after the tap have passed (its audio, decoded as fast as the machine runs, may stand a second ahead)
        device.step("wait:3000");
        String screen = device.screenText();
        assertTrue(screen, screen.contains("01:00")
                && (screen.contains("00:02") || screen.contains("00:03") || screen.contains("00:04")));
        assertTrue(screen, !screen.contains("---- window ----"));
        // the summary opens under 展开 and closes with 收起, one of the two shown at a time
        assertTrue(screen, screen.contains("展开") && !screen.contains("收起") && !screen.contains("一分钟讲清资产三要素。"));
        String open = device.step("tap:id/open_tv");
        assertTrue(open, open.contains("一分钟讲清资产三要素。") && open.contains("收起") && !open.contains("展开"));
    }

    @Test
    public void aLessonIsRatedOnceEveryStarIsGiven() {
        Device device = PasswordLoginTest.loggedIn("rate-lesson", "13800000073", "123456");
        // the textbook lectures' more menu on the class home's module rates the point playing
        device.step("tap:text=初级会计实务实务章节精讲");
        device.step("wait:2500");
        device.step("tap:text=国家教材精讲");
        device.step("tap:id/id_add_img");
        device.step("tap:text=评价");
        device.step("tap:id/tv_send");
        assertEquals("请给一下小星星哦~", PasswordLoginTest.lastToast());
        assertEquals(null, AccountHandler.field(BackendServer.get().store, "videoRatings", "uid", "100173", "vid"));

        for (String bar : new String[]{"star1", "star2", "star3", "star4"}) device.step("rate:id/" + bar + "=4");
        device.step("type:id/act_grade_edit=讲得很清楚");
        device.step("tap:id/tv_send");
        assertEquals("发布成功，感谢您的评价~", PasswordLoginTest.lastToast());
        assertEquals("900301", AccountHandler.field(BackendServer.get().store, "videoRatings", "uid", "100173", "vid"));
    }

    @Test
    public void aTrialLessonPlaysOnWhenThePhoneJoinsWifi() throws Exception {
        Device device = PasswordLoginTest.loggedIn("trial-wifi", "13800000721", "123456");
        Device.push("{\"title\":\"免费试听\",\"body\":\"会计概念与目标\",\"isUrl\":\"0\",\"type\":\"0\","
                + "\"SpecifiedPageId\":\"35\",\"categoryId\":\"11\",\"courseId\":\"1101\",\"videoId\":\"900101\","
                + "\"taskId\":\"T722\"}", "T722");
        device.step("tap:notification=免费试听");
        device.step("wait:3000");
        FreeListeningPlayActivity play = (FreeListeningPlayActivity) device.top();
        assertTrue(play.getVideoView().getPlayer().getPlayWhenReady());
        // the phone joins Wi-Fi while the lesson plays: the mobile-data prompt goes, the lesson plays on
        joinWifi(device);
        String screen = device.screenText();
        assertTrue(screen, play.getVideoView().getPlayer().getPlayWhenReady() && !screen.contains("已暂停"));
    }

    @Test
    public void aShortVideoPlaysOnWhenThePhoneJoinsWifi() throws Exception {
        Device device = PasswordLoginTest.loggedIn("short-wifi", "13800000073", "123456");
        ExamArticlesTest.openPush(device, "39");
        device.step("tap:text=每日一练：资产的定义");
        device.step("wait:3000");
        ShortVideoPlayActivity play = (ShortVideoPlayActivity) device.top();
        assertTrue(play.getVideoView().getPlayer().getPlayWhenReady());
        joinWifi(device);
        assertTrue(device.screenText(), play.getVideoView().getPlayer().getPlayWhenReady());
    }

    /** The phone joins Wi-Fi, as Android tells the app: the active network changes and CONNECTIVITY_ACTION goes out. */
    private static void joinWifi(Device device) {
        android.net.NetworkInfo wifi = org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED);
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        org.robolectric.Shadows.shadowOf((android.net.ConnectivityManager) app.getSystemService(
                android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        app.sendBroadcast(new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        device.step("wait:1000");
    }
}
