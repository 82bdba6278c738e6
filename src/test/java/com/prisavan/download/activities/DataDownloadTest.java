package com.prisavan.download.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.prisavan.download.DownloadInfo;
import com.prisavan.loginandregister.PasswordLoginTest;
import com.prisavan.offline.activity.PDFLookActivity;

import app.download3.DownloadManager3;

import harness.AppRunner;
import harness.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;

/**
 * Jobs 46 and 47 on a class home's data downloads: a student downloads a course document from the data-download page
 * the class home opens (the file comes from the backend into the app's storage), opens it from there in the PDF viewer,
 * and finds it under the study tab's offline downloads, grouped by its commodity.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DataDownloadTest {
    private Path storage;

    /** A phone's mounted storage of phone length (see ChapterDownloadTest: xUtils' download lock hashes the path). */
    @Before
    public void mountedStorage() throws Exception {
        storage = Files.createTempDirectory("sd");
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void dropStorage() throws Exception {
        try (var files = Files.walk(storage)) {
            files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        }
    }

    @Test
    public void downloadsADocumentAndFindsItInTheStudyTabsDownloads() throws Exception {
        Device device = PasswordLoginTest.loggedIn("data-download", "13800000095", "123456");
        device.step("tap:text=初级会计实务实务章节精讲");
        device.step("tap:text=资料下载");
        String screen = device.screenText();
        assertTrue(screen, screen.contains("第一章 总论 讲义") && screen.contains("会计要素 预习资料"));

        device.step("tap:text=下载");
        assertTrue(device.screenText().contains("当前处于移动数据网络"));
        device.step("tap:id/dialog_button_confirm");
        assertTrue(device.screenText().contains("确定缓存该课件么"));
        device.step("tap:id/dialog_button_confirm");
        DownloadManager3 manager = DownloadManager3.getInstance();
        long end = System.currentTimeMillis() + 60000;
        while ((manager.getAllInfoList("4").isEmpty() || manager.getAllInfoList("4").get(0).getAlystate() != 2)
                && System.currentTimeMillis() < end) {
            device.pass(500);
        }
        List<DownloadInfo> records = manager.getAllInfoList("4");
        assertEquals(1, records.size());
        assertEquals("第一章 总论 讲义", records.get(0).getDownloadtitle());
        File file = new File(records.get(0).getFilesavepath());
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
        device.step("wait:2500");
        screen = device.screenText();
        assertTrue(screen, screen.contains("查看"));

        // the downloaded document opens from the device: three pages
        device.step("tap:text=查看");
        assertTrue(device.top() instanceof PDFLookActivity);
        assertEquals(3, ((PDFLookActivity) device.top()).pdfView.getPageCount());
        device.step("back");

        device.step("back");
        device.step("back");
        device.step("tap:id/id_tv_to_download");
        assertEquals("com.prisavan.download.activities.MyCachedCommodityActivity", device.top().getClass().getName());
        screen = device.screenText();
        assertTrue(screen, screen.contains("实务章节精讲") && screen.contains("1个文件"));
        device.step("tap:text=实务章节精讲");
        assertEquals("com.prisavan.download.activities.MyCachedModuleActivity", device.top().getClass().getName());
        assertTrue(device.screenText().contains("资料下载"));
    }
}
