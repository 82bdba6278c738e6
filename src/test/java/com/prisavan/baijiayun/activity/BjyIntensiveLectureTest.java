package com.prisavan.baijiayun.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.github.barteksc.pdfviewer.PDFView;
import com.prisavan.loginandregister.PasswordLoginTest;
import harness.AppRunner;
import harness.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 22 on Baijiayun from the start: "my courses" (the "mine" tab) lists a bought course's intensive-lecture video
 * goods; one that plays on Baijiayun (videosource 3) opens the Baijiayun intensive-lecture player, which plays the
 * goods' own first lesson and whose handout tab opens that lesson's handout.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BjyIntensiveLectureTest {
    @Test
    public void theVideoGoodsPlayOnTheBaijiayunIntensivePlayerWithTheirHandouts() {
        Device device = PasswordLoginTest.loggedIn("bjy-intensive", "13800000960", "123456");
        device.step("tap:text=我的");
        device.step("tap:id/my_course_tv");
        assertEquals("com.prisavan.activities.MyCourseActivityNew", device.top().getClass().getName());

        device.step("tap:text=精讲课堂（含讲义）");
        assertEquals(BJYPlayIntensiveLectureVideoActivityNew.class.getName(), device.top().getClass().getName());
        // the loading window holds its word on a panel
        android.view.View loading = device.find("text=加载中…");
        assertTrue(device.screenText(), loading != null && ((android.view.View) loading.getParent()).getBackground() != null);
        device.pass(5000);
        String screen = device.screenText();
        // the goods' own first lesson (ten minutes) plays on the player's clock
        assertTrue(screen, screen.contains("00:10:00") && screen.matches("(?s).*00:00:0[1-9].*"));
        // the catalogue of the owned goods marks no lesson "buy"
        assertTrue(screen, screen.contains("精讲1 法律关系要素") && !screen.contains("buy"));
        // each lesson once (the goods' detail and its chapters' lessons are not both added)
        assertEquals(screen, screen.indexOf("精讲2 会计核算要求"), screen.lastIndexOf("精讲2 会计核算要求"));

        device.step("tap:id/handout_rl");
        device.step("wait:2000");
        PDFView pdf = (PDFView) device.find("id/id_pdf");
        assertEquals(3, pdf.getPageCount());
        // the handout fills the tab's page below the player, on the screen (it was a blank strip of the pager's 0 height)
        android.graphics.Rect shown = new android.graphics.Rect();
        assertTrue(shown.toString(), pdf.getGlobalVisibleRect(shown) && shown.height() > 300);

        // opened again, the goods play their lesson again (the first visit played the default lesson, no catalogue position)
        device.step("back");
        device.step("tap:text=精讲课堂（含讲义）");
        device.pass(5000);
        screen = device.screenText();
        assertTrue(screen, screen.matches("(?s).*00:00:0[1-9].*"));
        // full screen lays the player over the screen: the status strip and the bottom bar go
        device.step("tap:id/fragment_video_alivc_controller");
        device.step("tap:id/zhanshi_media_controller_fullscreen");
        assertTrue(device.screenText(), device.find("id/exo_status_bar") == null && device.find("id/act_video_bottom_layout") == null);
    }
}
