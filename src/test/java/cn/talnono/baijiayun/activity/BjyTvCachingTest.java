package cn.talnono.baijiayun.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.prisavan.baijiayun.BaijiayunDownloadInfo;
import com.prisavan.offline.activity.DownloadingTest;

import app.download.DownloadCache;
import com.baijiayun.download.DownloadTask;
import com.baijiayun.download.constant.TaskStatus;
import cn.talnono.account.LoginActTest;
import harness.AppRunner;
import harness.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;

/**
 * Job 46 in the other version, textbook lectures on the Baijiayun player: from the lecture player's share sheet the
 * student of the course opens its offline cache and caches the module's points on mobile data; the files come whole
 * from the Baijiayun vod host with the play tokens the batch answered; a cached point plays from the cache directory
 * (job 47) and goes on where it was left.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BjyTvCachingTest {
    private Path storage;

    /** A phone-length storage folder (see ChapterDownloadTest: xUtils' download lock hashes the save path). */
    @Before
    public void shortStorage() throws Exception {
        storage = Files.createTempDirectory("sd");
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        DownloadingTest.onMobileData();
    }

    @After
    public void dropStorage() throws Exception {
        try (var files = Files.walk(storage)) {
            files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        }
    }

    @Test
    public void cachesTheBaijiayunLectures() throws Exception {
        Device device = LoginActTest.onMainScreen("t-bjy-tv-cache", "13800000793", "talnono93");
        if (device.find("text=经济法") != null) device.step("tap:text=经济法");
        device.step("tap:id/txt_video");
        device.step("tap:text=经济法教材考点");
        assertEquals("cn.talnono.baijiayun.activity.BJYTvActivity", device.top().getClass().getName());
        device.step("tap:id/tv_more");
        device.step("tap:id/download");
        assertEquals("cn.talnono.baijiayun.activity.OfflineCachingBJYTvActivity", device.top().getClass().getName());
        String screen = device.screenText();
        assertTrue(screen, screen.contains("考点1 法律关系的主体"));

        device.step("tap:id/all_offline");
        assertTrue(device.screenText().contains("当前处于移动数据网络"));
        device.step("tap:id/dialog_button_confirm");
        // the record the cache lists, and the SDK's transfer of the point with the batch's play token
        DownloadCache cache = DownloadCache.getInstance(RuntimeEnvironment.getApplication());
        List<BaijiayunDownloadInfo> infos = cache.getDownloadInfos();
        assertEquals(2, infos.size());
        assertEquals("900311", infos.get(0).getVodid());
        assertTrue(infos.get(0).getLabel(), infos.get(0).getLabel().endsWith("考点1 法律关系的主体"));
        long end = System.currentTimeMillis() + 60000;
        while ((cache.findTask(900311, 1) == null || cache.findTask(900311, 1).getTaskStatus() != TaskStatus.Finish)
                && System.currentTimeMillis() < end) {
            device.pass(500);
        }
        DownloadTask task = cache.findTask(900311, 1);
        assertEquals(TaskStatus.Finish, task.getTaskStatus());
        // the point's whole stream: 7 minutes at 1000 bytes a second
        assertEquals(420_000, new File(task.getVideoFilePath()).length(), 36);
        // the downloading list hears the finished transfers and hands them to the cache directory
        device.step("tap:id/check_offline");
        device.step("tap:text=正在下载...");
        device.step("back");
        assertTrue(device.screenText(), device.screenText().contains("国家教材精讲") && !device.screenText().contains("正在下载"));

        // job 47: the cached point plays from the device (4 s: the player stand-in runs 1 s a 100 KB of a local file)
        // and goes on where it was left; once played to its end it starts over
        device.step("tap:text=国家教材精讲");
        device.step("tap:text=考点1 法律关系的主体");
        assertEquals("cn.talnono.baijiayun.activity.BaiJiaYunOfflineVodPlayAct", device.top().getClass().getName());
        device.pass(2000);
        assertEquals("00:00:04", shown(device, "palyalltime"));
        assertEquals("00:00:02", shown(device, "palynowtime"));
        device.step("back");
        device.step("tap:text=考点1 法律关系的主体");
        assertEquals("00:00:02", shown(device, "palynowtime"));
        device.pass(3000);
        device.step("back");
        device.step("tap:text=考点1 法律关系的主体");
        assertEquals("00:00:01", shown(device, "palynowtime"));
        device.step("back");
    }

    private static String shown(Device device, String id) {
        return ((TextView) device.find("id/" + id)).getText().toString();
    }
}
