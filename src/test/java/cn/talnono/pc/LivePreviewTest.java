package cn.talnono.pc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.github.barteksc.pdfviewer.PDFView;
import cn.talnono.account.LoginActTest;
import harness.AppRunner;
import harness.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Jobs 33 and 27 in the other version: the class tab's live preview lists the course's classes with preview
 * material, whose material opens in its own viewer with its pages; the live tab's calendar lists the exam's classes
 * of the day, and one on now opens its Baijiayun room.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LivePreviewTest {
    private static Device mainScreen(String name, String user, String password) {
        Device device = LoginActTest.onMainScreen(name, user, password);
        if (device.find("id/dialog_button_confirm") != null) device.step("tap:id/dialog_button_confirm");
        return device;
    }

    @Test
    public void theClassTabsPreviewOpensTheMaterial() {
        Device device = mainScreen("t-live-preview", "13800000765", "talnono65");
        device.step("tap:id/main_classbar");
        device.step("tap:id/linear_live_preview");
        assertEquals(LivePreviewAct.class.getName(), device.top().getClass().getName());
        String list = device.screenText();
        assertTrue(list, list.contains("第一章 会计概述 直播") && !list.contains("第二章 会计要素 直播"));

        device.step("tap:id/view_the_preview_material");
        device.step("wait:2000");
        assertEquals(PreviewMaterialLiveAct.class.getName(), device.top().getClass().getName());
        PDFView viewer = device.top().findViewById(cn.talnono.R.id.pdfView);
        assertEquals(2, viewer.getPageCount());
    }

    @Test
    public void theLiveCalendarListsTheDaysClassesAndOpensOneOnNow() {
        Device device = mainScreen("t-syllabus", "13800000766", "talnono66");
        device.step("tap:id/main_livebar");
        assertTrue(device.onScreen("id/calendar_watch_text") && device.onScreen("id/live_tablayout"));
        device.step("tap:id/calendar_watch_text");
        assertEquals(SyllabusAct.class.getName(), device.top().getClass().getName());
        String day = device.screenText();
        assertTrue(day, day.contains("第一章 会计概述 直播") && day.contains("正在直播中"));
        // tomorrow's class is not on today's page, another exam's class not at all
        assertTrue(day, !day.contains("第二章 会计要素 直播") && !day.contains("中级会计实务 第一章"));

        device.step("tap:text=第一章 会计概述 直播");
        device.step("wait:2000");
        assertEquals("cn.talnono.baijiayun.activity.BaiJiaYunLiveChatRoomActivity", device.top().getClass().getName());
    }
}
