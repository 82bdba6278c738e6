package cn.talnono.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.talnono.account.LoginActTest;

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
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;

/**
 * Jobs 46 and 47 in the other version: a student caches a chapter module's lessons from its offline-cache screen (as
 * the lesson player's share sheet's 下载 opens it), first allowing caching over mobile data in the video settings the
 * screen sends them to; the files come whole from the backend, and the cache directory lists the module and its
 * lessons, which open in the player. A student without the course is not offered the cache (请购买课程后使用).
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OfflineCachingTest {
    private Path storage;

    /** A phone-length storage folder (see ChapterDownloadTest: xUtils' download lock hashes the save path). */
    @Before
    public void shortStorage() throws Exception {
        storage = Files.createTempDirectory("sd");
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
    }

    @After
    public void dropStorage() throws Exception {
        try (var files = Files.walk(storage)) {
            files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        }
    }

    /** Logs in on the other version's login screen, picks the exam and opens the module's player and its share sheet's 下载. */
    static Device openCaching(String name, String user, String password) {
        Device device = LoginActTest.loginScreen(name);
        LoginActTest.logIn(device, user, password);
        device.step("tap:text=初级会计职称");
        device.step("tap:id/txt_video");
        device.step("tap:text=实务章节精讲");
        device.step("tap:id/tv_more");
        device.step("tap:id/download");
        return device;
    }

    /** The module's offline-cache screen, as the player's share sheet opens it. */
    static Device openCachingScreen(String name, String user, String password) {
        Device device = openCaching(name, user, password);
        String screen = device.screenText();
        assertTrue(screen, screen.contains("1.1 会计概念与目标") && screen.contains("2.1 资产与负债"));
        return device;
    }

    /** "Cache all" on mobile data: the screen first asks for the setting, then for the two confirmations. */
    static void cacheAllOnMobileData(Device device) {
        device.step("tap:id/all_offline");
        assertTrue(device.screenText().contains("当前仅在wifi下缓存"));
        device.step("tap:id/dialog_button_confirm");
        assertEquals("cn.talnono.pc.ModifyVideoSettingAct", device.top().getClass().getName());
        assertEquals(0, DownloadManager2.getInstance().getFinishedInfos().size());
        device.step("tap:id/notwifidownload_model_settings");
        device.step("back");
        device.step("wait:2500");
        device.step("tap:id/all_offline");
        assertTrue(device.screenText().contains("当前处于移动数据网络"));
        device.step("tap:id/dialog_button_confirm");
        assertTrue(device.screenText().contains("确定缓存选中的视频课程么"));
        device.step("tap:id/dialog_button_confirm");
        long end = System.currentTimeMillis() + 60000;
        while (!DownloadManager2.getInstance().getUnfinishedInfos().isEmpty() && System.currentTimeMillis() < end) {
            device.pass(500);
        }
        device.step("wait:3500");
    }

    @Test
    public void cachesTheModuleAndPlaysItFromTheCacheDirectory() {
        Device device = openCachingScreen("t-offline-cache", "13800000745", "talnono1");
        cacheAllOnMobileData(device);

        List<DownloadInfo> finished = DownloadManager2.getInstance().getFinishedInfos();
        assertEquals(3, finished.size());
        for (DownloadInfo info : finished) {
            // the lesson's whole stream: 10, 12 and 15 minutes at 1000 bytes a second
            long seconds = info.getLabel().contains("1.1") ? 600 : info.getLabel().contains("1.2") ? 720 : 900;
            File file = new File(info.getFileSavePath());
            assertEquals(seconds * 1000, file.length(), 36);
            assertEquals(file.length(), info.getFileLength());
        }
        assertTrue(device.screenText().contains("已离线"));
        assertTrue(!device.screenText().contains("未离线"));

        device.step("tap:id/check_offline");
        assertEquals("cn.talnono.offline.CacheDirectoryActivity", device.top().getClass().getName());
        String screen = device.screenText();
        assertTrue(screen, screen.contains("初级会计实务(实务章节精讲)") && screen.contains("3个视频"));
        device.step("tap:text=初级会计实务(实务章节精讲)");
        assertEquals("cn.talnono.offline.OffLineDownloadedActivity", device.top().getClass().getName());
        screen = device.screenText();
        assertTrue(screen, screen.contains("第一章 总论|1.2 会计基本假设") && screen.contains("703.1 KB"));
        device.step("tap:text=第一章 总论|1.2 会计基本假设");
        assertEquals("cn.talnono.question.QuestionVideoAct", device.top().getClass().getName());
    }

    @Test
    public void withoutTheCourseTheCacheIsNotOffered() {
        Device device = openCaching("t-offline-free", "13800000094", "talnono4");
        assertTrue(device.screenText().contains("请购买课程后使用"));
        assertEquals("cn.talnono.questionnew.ViewVideoActNew", device.top().getClass().getName());
        assertEquals(0, DownloadManager2.getInstance().getFinishedInfos().size());
    }
}
