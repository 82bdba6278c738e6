package cn.talnono.offline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonObject;

import com.prisavan.offline.activity.DownloadingTest;

import app.download3.DownloadState;
import backend.BackendServer;
import backend.DownloadHandler;
import backend.Store;
import cn.talnono.account.LoginActTest;
import harness.AppRunner;
import harness.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;

/**
 * Job 46/47 in the other version, the textbook lectures: from the lecture player's share sheet the student opens the
 * module's offline cache and caches its points on mobile data; on the downloading screen of the cache directory a
 * running download is paused and resumed by its state button and another deleted in edit mode. The backend's line
 * stalls after each transfer's first 64 KB until the test frees it, so that the transfers are seen while they run.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TvCachingTest {
    private Path storage;

    /** A phone-length storage folder (see ChapterDownloadTest: xUtils' download lock hashes the save path). */
    @Before
    public void shortStorage() throws Exception {
        storage = Files.createTempDirectory("sd");
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        DownloadHandler.stalled = true;
        DownloadingTest.onMobileData();
    }

    @After
    public void dropStorage() throws Exception {
        DownloadHandler.stalled = false;
        try (var files = Files.walk(storage)) {
            files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        }
    }

    private static DownloadInfo record(String point) throws Exception {
        for (DownloadInfo info : DownloadManager2.getInstance().db.selector(DownloadInfo.class).findAll()) {
            if (info.getLabel().endsWith(point)) return info;
        }
        return null;
    }

    private static long partLength(String point) throws Exception {
        return new File(record(point).getFileSavePath() + ".tmp").length();
    }

    /** Lets the app's time pass until the check holds, for at most 60 s of real time. */
    private static void until(Device device, DownloadingTest.Check check) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!check.holds() && System.currentTimeMillis() < end) {
            device.pass(300);
        }
        assertTrue(check.holds());
    }

    @Test
    public void cachesTheLecturesAndManagesTheRunningDownloads() throws Exception {
        Device device = LoginActTest.onMainScreen("t-tv-cache", "13800000791", "talnono91");
        device.step("tap:id/txt_video");
        device.step("tap:text=国家教材精讲");
        assertEquals("cn.talnono.tvnew.TvAct", device.top().getClass().getName());
        device.step("tap:id/tv_more");
        device.step("tap:id/download");
        assertEquals("cn.talnono.offline.OfflineCachingTvFragment", device.top().getClass().getName());
        String screen = device.screenText();
        assertTrue(screen, screen.contains("考点1 会计的职能") && screen.contains("考点3 持续经营"));

        // caching over mobile data waits for the setting the notice sends the student to
        device.step("tap:id/all_offline");
        assertTrue(device.screenText().contains("当前仅在wifi下缓存"));
        device.step("tap:id/dialog_button_confirm");
        assertEquals("cn.talnono.pc.ModifyVideoSettingAct", device.top().getClass().getName());
        device.step("tap:id/notwifidownload_model_settings");
        device.step("back");
        device.step("wait:2500");
        device.step("tap:id/all_offline");
        assertTrue(device.screenText().contains("当前处于移动数据网络"));
        device.step("tap:id/dialog_button_confirm");
        device.step("tap:id/dialog_button_confirm");
        String first = "考点1 会计的职能";
        String second = "考点2 会计的目标";
        String third = "考点3 持续经营";
        until(device, () -> record(third) != null && partLength(first) > 0 && partLength(second) > 0);

        device.step("tap:id/check_offline");
        assertEquals("cn.talnono.offline.CacheDirectoryActivity", device.top().getClass().getName());
        device.step("tap:text=正在下载...");
        assertEquals("cn.talnono.download.ALiYunDownloadingActivity", device.top().getClass().getName());
        screen = device.screenText();
        assertTrue(screen, screen.contains(first) && screen.contains(second) && screen.contains(third));

        // the state button pauses a running download: its record says stopped and its bytes stay
        until(device, () -> record(first).getState() == DownloadState.STARTED);
        device.step("tap:id/tv_downloading_state");
        until(device, () -> record(first).getState() == DownloadState.STOPPED);
        long part = partLength(first);

        // the third takes the freed place; deleted in edit mode while it runs, it keeps neither record nor bytes
        until(device, () -> partLength(third) > 0);
        DownloadInfo deleted = record(third);
        device.step("tap:id/tv_update_requestbutton");
        device.step("tap:text=" + deleted.getLabel());
        device.step("tap:id/tv_update_submitbutton");
        device.step("tap:text=删除");
        assertNull(record(third));
        assertFalse(device.screenText().contains(third));
        device.step("tap:id/tv_update_requestbutton");

        DownloadHandler.stalled = false;
        until(device, () -> record(second).getState() == DownloadState.FINISHED);
        assertEquals(part, partLength(first));
        assertFalse(new File(deleted.getFileSavePath() + ".tmp").exists());
        assertFalse(new File(deleted.getFileSavePath()).exists());

        // a second tap resumes it where it stopped
        device.step("tap:id/tv_downloading_state");
        until(device, () -> record(first).getState() == DownloadState.FINISHED);
        DownloadInfo done = record(first);
        try (InputStream in = new URL(done.getUrl()).openStream()) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(new File(done.getFileSavePath()).toPath()));
        }
        assertEquals(2, DownloadManager2.getInstance().getFinishedInfos().size());

        // the cache directory lists the two cached points and nothing still downloading
        device.step("back");
        assertEquals("cn.talnono.offline.CacheDirectoryActivity", device.top().getClass().getName());
        screen = device.screenText();
        assertTrue(screen, screen.contains("国家教材精讲") && screen.contains("2个视频") && !screen.contains("正在下载"));
    }

    /** With no active network a point's cache is asked for as off Wi-Fi: the screen stays, offering the setting. */
    @Test
    public void aPointTappedWithNoNetworkAsksForTheSetting() {
        Device device = LoginActTest.onMainScreen("t-tv-nonet", "13800000791", "talnono91");
        device.step("tap:id/txt_video");
        device.step("tap:text=国家教材精讲");
        device.step("tap:id/tv_more");
        device.step("tap:id/download");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        device.step("tap:text=考点1 会计的职能");
        assertEquals("cn.talnono.offline.OfflineCachingTvFragment", device.top().getClass().getName());
        assertTrue(device.screenText().contains("当前仅在wifi下缓存"));
    }

    /** A phone without mobile data (Wi-Fi only): a point paused on the downloading screen resumes by its state button. */
    @Test
    public void resumesAPausedPointOnWifiOnly() throws Exception {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(wifi);
        Shadows.shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        Device device = LoginActTest.onMainScreen("t-tv-wifi", "13800000791", "talnono91");
        device.step("tap:id/txt_video");
        device.step("tap:text=国家教材精讲");
        device.step("tap:id/tv_more");
        device.step("tap:id/download");
        device.step("tap:id/all_offline");
        device.step("tap:id/dialog_button_confirm");
        String first = "考点1 会计的职能";
        until(device, () -> record(first) != null && partLength(first) > 0);
        device.step("tap:id/check_offline");
        device.step("tap:text=正在下载...");
        until(device, () -> record(first).getState() == DownloadState.STARTED);
        device.step("tap:id/tv_downloading_state");
        until(device, () -> record(first).getState() == DownloadState.STOPPED);
        DownloadHandler.stalled = false;
        device.step("tap:id/tv_downloading_state");
        assertFalse(device.screenText().contains("网络连接异常"));
        until(device, () -> record(first).getState() == DownloadState.FINISHED);
    }

    /** A point refused (not free, the course lapsed) leaves 全部缓存 a batch: the free point is cached, under its own name. */
    @Test
    public void cachingAllAfterARefusedPointCachesTheFreePoint() throws Exception {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(wifi);
        Device device = LoginActTest.onMainScreen("t-tv-refused", "13800000791", "talnono91");
        device.step("tap:id/txt_video");
        device.step("tap:text=国家教材精讲");
        device.step("tap:id/tv_more");
        device.step("tap:id/download");
        // the course lapses while the screen is open: its points that are not free are refused
        Store store = BackendServer.get().store;
        List<JsonObject> members = store.where("members", m -> "200791".equals(Store.str(m, "uid")));
        store.remove("members", m -> "200791".equals(Store.str(m, "uid")));
        try {
            device.step("tap:text=考点2 会计的目标");
            assertTrue(device.screenText(), device.screenText().contains("暂无可下载的视频"));
            device.step("tap:id/dialog_button_confirm");
            device.step("wait:2500");
            device.step("tap:id/all_offline");
            device.step("tap:id/dialog_button_confirm");
            until(device, () -> record("考点1 会计的职能") != null);
            assertNull(record("考点2 会计的目标"));
        } finally {
            for (JsonObject m : members) store.add("members", m);
        }
    }
}
