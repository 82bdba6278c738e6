package cn.talnono.baijiayun.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.widget.TextView;

import harness.AppRunner;
import harness.Device;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 47, a downloaded Baijiayun lesson played offline: the cache list opens the player with the file (as
 * CachedVideoFragment does); it plays on the player's clock, a reopened lesson goes on where it was left, a finished
 * one starts over, and a lesson without a file address is refused.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OfflineVodPlayTest {
    private static final String PLAYER = "cn.talnono.baijiayun.activity.BaiJiaYunOfflineVodPlayAct";

    /** A downloaded lesson of the given seconds (the player stand-in plays a local file 1 s per 100 KB). */
    private static File lessonFile(String name, int seconds) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File file = new File(app.getFilesDir(), "bjy/" + name + ".mp4");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[seconds * 100 * 1024]);
        }
        return file;
    }

    private static String shown(Device device, String id) {
        TextView view = (TextView) device.find("id/" + id);
        assertNotNull(id + " on\n" + device.screenText(), view);
        return view.getText().toString();
    }

    @Test
    public void downloadedLessonPlaysAndGoesOnWhereItWasLeft() throws IOException {
        Device device = new Device("bjy-offline-play");
        device.launch();
        device.step("tap:id/okuse_tv");
        File file = lessonFile("900101", 30);

        device.step("open:" + PLAYER + "?vid=" + file.getPath() + "&title=1.1 会计概念与目标&token=t1&BJYlocal:bool=true");
        assertEquals(PLAYER, device.top().getClass().getName());
        device.pass(5000);
        assertEquals("00:00:30", shown(device, "palyalltime"));
        assertEquals("00:00:05", shown(device, "palynowtime"));

        device.step("back");
        device.step("open:" + PLAYER + "?vid=" + file.getPath() + "&title=1.1 会计概念与目标&token=t1&BJYlocal:bool=true");
        assertEquals("00:00:05", shown(device, "palynowtime"));
        device.pass(2000);
        assertEquals("00:00:07", shown(device, "palynowtime"));
        device.step("back");
    }

    @Test
    public void finishedLessonStartsOverAndAMissingAddressIsRefused() throws IOException {
        Device device = new Device("bjy-offline-finished");
        device.launch();
        device.step("tap:id/okuse_tv");
        File file = lessonFile("900102", 3);

        device.step("open:" + PLAYER + "?vid=" + file.getPath() + "&title=1.2 会计基本假设&token=t2&BJYlocal:bool=true");
        device.pass(4000);
        device.step("back");
        device.step("open:" + PLAYER + "?vid=" + file.getPath() + "&title=1.2 会计基本假设&token=t2&BJYlocal:bool=true");
        // finished at 3 s, it started over by itself and played 1 s more before back
        assertEquals("00:00:01", shown(device, "palynowtime"));

        device.step("back");
        device.step("open:" + PLAYER + "?title=1.3 会计要素&BJYlocal:bool=true");
        assertTrue(device.screenText(), device.screenText().contains("播放地址为空"));
    }
}
