package com.prisavan.offline.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.prisavan.loginandregister.PasswordLoginTest;
import com.prisavan.offline.DownloadVideoInfo;

import app.download3.DownloadState;
import backend.DownloadHandler;
import download.VideoDownloadManager;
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

/**
 * Job 47: downloads that are still running are managed on the downloading screen (My cache → 正在缓存): a tap pauses
 * a running lesson (its record says stopped and its partial file stops growing), a second tap resumes it from where it
 * stopped, and a running lesson deleted in edit mode loses its record and its partial file. The backend's line stalls
 * after each transfer's first 64 KB until the test frees it, so that the transfers are seen while they run.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadingTest {
    private Path storage;

    /** A phone-length storage folder (see ChapterDownloadTest: xUtils' download lock hashes the save path). */
    @Before
    public void shortStorage() throws Exception {
        storage = Files.createTempDirectory("sd");
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        DownloadHandler.stalled = true;
        onMobileData();
    }

    /**
     * The phone is on mobile data, as a phone reports it: Robolectric's default network has no type name, which the
     * download screen's network check (NetworkUtils2.getNetworkType) reads as no usable network.
     */
    public static void onMobileData() {
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(mobile);
    }

    @After
    public void dropStorage() throws Exception {
        DownloadHandler.stalled = false;
        try (var files = Files.walk(storage)) {
            files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        }
    }

    private static DownloadVideoInfo record(String label) throws Exception {
        return VideoDownloadManager.getInstance().db.selector(DownloadVideoInfo.class)
                .where("label", "=", label).findFirst();
    }

    /** The bytes of the lesson's partial file. */
    private static long partLength(String label) throws Exception {
        return new File(record(label).getFileSavePath() + ".tmp").length();
    }

    public interface Check {
        boolean holds() throws Exception;
    }

    /** Lets the app's time pass until the check holds, for at most 60 s of real time. */
    private static void until(Device device, Check check) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!check.holds() && System.currentTimeMillis() < end) {
            device.pass(300);
        }
        assertTrue(check.holds());
    }

    @Test
    public void pausesResumesAndDeletesRunningDownloads() throws Exception {
        Device device = PasswordLoginTest.loggedIn("downloading", "13800000790", "123456");
        ChapterDownloadTest.openChapterDownload(device);
        device.step("tap:id/huancunall_tv");
        device.step("tap:id/dialog_button_confirm");
        device.step("tap:id/dialog_button_confirm");
        ChapterDownloadTest.backToMain(device);
        device.step("tap:text=我的");
        device.step("tap:id/my_cache_tv");
        device.step("tap:id/downloading_ll");
        assertTrue(device.top() instanceof DownloadingActivity);
        String screen = device.screenText();
        assertTrue(screen, screen.contains("考点1 会计的职能") && screen.contains("考点2 会计的目标")
                && screen.contains("考点3 持续经营"));

        // two lessons transfer at once; the first is paused while it runs
        String first = "考点1 会计的职能";
        String second = "考点2 会计的目标";
        String third = "考点3 持续经营";
        until(device, () -> partLength(first) > 0 && partLength(second) > 0);
        assertEquals(DownloadState.WAITING, record(third).getState());
        device.step("back"); // the tip over the first row (点击这里可以暂停哦~), a focusable popup, goes first
        device.step("tap:text=" + first);
        until(device, () -> record(first).getState() == DownloadState.STOPPED);
        assertTrue(device.screenText().contains("已暂停，点击继续下载"));
        long part = partLength(first);

        // the third lesson takes the freed place; deleted while it runs, it keeps neither record nor bytes
        until(device, () -> partLength(third) > 0);
        DownloadVideoInfo deleted = record(third);
        device.step("tap:id/edit_tv");
        device.step("tap:text=" + third);
        device.step("tap:id/delete_ll");
        device.step("tap:text=确认");
        assertNull(record(third));
        assertFalse(device.screenText().contains(third));

        // the line runs again: the second lesson finishes, the paused one does not move, the deleted one stays gone
        DownloadHandler.stalled = false;
        until(device, () -> record(second).getState() == DownloadState.FINISHED);
        Thread.sleep(1000);
        device.pass(500);
        assertEquals(part, partLength(first));
        assertEquals(DownloadState.STOPPED, record(first).getState());
        assertFalse(new File(deleted.getFileSavePath() + ".tmp").exists());
        assertFalse(new File(deleted.getFileSavePath()).exists());

        // a second tap resumes the paused lesson where it stopped: the whole stream ends up on the device
        device.step("tap:id/edit_tv");
        device.step("tap:text=" + first);
        until(device, () -> VideoDownloadManager.getInstance().getDownloadingList().isEmpty());
        DownloadVideoInfo done = record(first);
        assertEquals(DownloadState.FINISHED, done.getState());
        assertEquals(2, VideoDownloadManager.getInstance().getDownloadedList().size());
        try (InputStream in = new URL(done.getUrl()).openStream()) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(new File(done.getFileSavePath()).toPath()));
        }
    }
}
