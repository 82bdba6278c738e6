package com.prisavan.activities;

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
 * Job 33, live preview: the class tab of a student offers the live preview, which lists the course's classes that
 * have preview material (the class on now, not the others); its material opens in the PDF viewer with its pages, and
 * the class itself opens its room.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LivePreviewTest {
    @Test
    public void theClassTabsPreviewOpensAClasssMaterialAndItsRoom() {
        Device device = PasswordLoginTest.loggedIn("live-preview", "13800000764", "123456");
        device.step("tap:text=班级");
        device.step("tap:id/linear_live_preview");
        assertEquals(LivePreviewAct.class.getName(), device.top().getClass().getName());
        String list = device.screenText();
        assertTrue(list, list.contains("第一章 会计概述 直播") && list.contains("直播中"));
        assertTrue(list, !list.contains("第二章 会计要素 直播") && !list.contains("第三章 资产 直播"));

        device.step("tap:id/view_the_preview_material");
        device.step("wait:2000");
        assertEquals("com.prisavan.offline.activity.PDFLookActivity", device.top().getClass().getName());
        PDFView viewer = device.top().findViewById(cn.talnono.R.id.id_pdfs);
        assertEquals(2, viewer.getPageCount());

        device.step("back");
        device.step("tap:text=第一章 会计概述 直播");
        device.step("wait:2000");
        assertEquals("com.prisavan.baijiayun.activity.BJYLiveAct", device.top().getClass().getName());
    }
}
