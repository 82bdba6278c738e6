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
 * Job 33, a live course's documents: a push naming the live school (page 41) opens, through the start, the exam's
 * live classes; a class of a bought course opens its page, which offers the class's handout, courseware and preview
 * material; the handout opens in the PDF viewer with its pages.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveDocumentsTest {
    @Test
    public void aLiveClassOpensItsHandoutInTheViewer() throws Exception {
        Device device = PasswordLoginTest.loggedIn("live-documents", "13800000316", "123456");
        device.step("push:{\"title\":\"直播学堂\",\"body\":\"今日直播\",\"isUrl\":\"0\",\"type\":\"0\",\"SpecifiedPageId\":\"41\","
                + "\"categoryId\":\"11\",\"taskId\":\"T331\"}");
        device.step("tap:notification=直播学堂");
        device.step("wait:1000");
        assertEquals(LiveLearningNewActivity.class.getName(), device.top().getClass().getName());
        assertTrue(device.screenText(), device.screenText().contains("第一章 会计概述 直播"));

        device.step("tap:id/id_liner_events");
        assertEquals(MyLiveCourseShowActivity.class.getName(), device.top().getClass().getName());
        String page = device.screenText();
        assertTrue(page, page.contains("讲义") && page.contains("课件") && page.contains("预习资料"));
        // the class's day (today) and times, and the class recorded as opened
        assertTrue(page, java.util.regex.Pattern.compile(java.time.LocalDate.now() + "\u2000\\d\\d:\\d\\d-\\d\\d:\\d\\d").matcher(page).find());
        assertEquals("CH5501", backend.AccountHandler.field(backend.BackendServer.get().store, "livePositions", "uid", "100316", "code"));

        // the handout (document 7701, three pages) is fetched from the backend and opened in the viewer
        device.step("tap:id/layout_jiangyi");
        device.step("wait:2000");
        assertEquals("com.prisavan.offline.activity.PDFLookActivity", device.top().getClass().getName());
        assertTrue(device.screenText(), device.screenText().contains("第一章 总论 讲义"));
        PDFView viewer = device.top().findViewById(cn.talnono.R.id.id_pdfs);
        assertEquals(3, viewer.getPageCount());
        assertTrue(new java.io.File(device.top().getExternalFilesDir("") + "/bkkt/pdf/", "第一章 总论 讲义").isFile());
        device.step("back");
    }
}
