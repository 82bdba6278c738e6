package com.prisavan.cclive.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prisavan.loginandregister.PasswordLoginTest;
import harness.AppRunner;
import harness.Device;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.xutils.DbManager;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 47 on the CC platform: a downloaded (unpacked) class record opens from the cache list (the study tab's
 * downloads: commodity, module, record) in the offline replay room, which reads the record's files and shows its
 * chat as the record plays.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CCOfflineTest {
    @Test
    public void aDownloadedRecordPlaysWithItsChat() throws Exception {
        Device device = PasswordLoginTest.loggedIn("cc-offline", "13800000005", "123456");
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ccreplay/CCREC030101");
        folder.mkdirs();
        write(folder, "template.json", "{\"type\":\"2\",\"name\":\"三分屏\",\"chatView\":\"1\",\"qaView\":\"1\",\"pdfView\":\"0\"}");
        write(folder, "room.json", "{\"id\":\"CC0A1B2C3D4E5F60\",\"name\":\"初级会计实务 直播课\",\"desc\":\"第3章 存货\"}");
        write(folder, "chatLog.json", "[{\"id\":\"c1\",\"time\":2,\"userName\":\"小李\",\"content\":\"老师好\"},"
                + "{\"id\":\"c2\",\"time\":600,\"userName\":\"小王\",\"content\":\"下课了\"}]");
        write(folder, "question.json", "[]");
        write(folder, "answer.json", "[]");
        saveUnpackedDownload("第3章 存货（上）", folder.getPath());

        device.step("tap:id/id_tv_to_download");
        device.step("tap:text=实务直播班");
        device.step("tap:text=直播回放");
        assertEquals("com.prisavan.download.activities.MyCachedListActivity", device.top().getClass().getName());
        device.step("tap:text=第3章 存货（上）");
        device.step("wait:6000");
        assertEquals("com.prisavan.cclive.activity.CCOfflineActivity", device.top().getClass().getName());
        assertTrue(device.screenText().contains("老师好"));
        assertTrue(!device.screenText().contains("下课了"));
        // the player's controls and the chat/handout tabs lie on the screen
        assertTrue(device.onScreen("id/pauseresumeplay") && device.onScreen("id/text_handouts"));
        // a sideways drag on the video takes the record back (the controller seeks the player itself): 老师好 shows once
        ((CCOfflineActivity) device.top()).replayPlayer.seekTo(2000);
        device.step("wait:4000");
        String chat = device.screenText();
        assertEquals(chat, chat.indexOf("老师好"), chat.lastIndexOf("老师好"));
    }

    /**
     * A finished, unpacked download row as the download manager keeps it (by reflection: the download classes come
     * into the build with the start chain, after this test compiles).
     */
    private static long saveUnpackedDownload(String title, String path) throws Exception {
        Class<?> infoType = Class.forName("com.prisavan.download.DownloadInfo");
        Object info = infoType.getConstructor().newInstance();
        infoType.getMethod("setDownloadtitle", String.class).invoke(info, title);
        infoType.getMethod("setTerrace", String.class).invoke(info, "5");
        String[][] fields = {{"Categorytitle", "初级会计职称"}, {"Commodityid", "7101"}, {"Commoditytitle", "实务直播班"},
                {"Courseid", "1101"}, {"Coursetitle", "初级会计实务"}, {"Moduleid", "1"}, {"Moduletitle", "直播回放"}};
        for (String[] f : fields) infoType.getMethod("set" + f[0], String.class).invoke(info, f[1]);
        infoType.getMethod("setFilesavepath", String.class).invoke(info, path);
        Class<?> state = Class.forName("app.download3.DownloadState");
        Object zipFinish = state.getField("ZIP_FINISH").get(null);
        infoType.getMethod("setAlystate", int.class).invoke(info, (int) state.getMethod("getValue").invoke(zipFinish));
        Class<?> managerType = Class.forName("app.download3.DownloadManager2");
        Object manager = managerType.getMethod("getInstance").invoke(null);
        ((DbManager) managerType.getField("db").get(manager)).saveBindingId(info);
        return (long) infoType.getMethod("getId").invoke(info);
    }

    private static void write(File folder, String name, String text) throws Exception {
        Files.write(new File(folder, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
