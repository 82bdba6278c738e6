package com.prisavan.offline.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.prisavan.gtpush.PushOpenTest;
import com.prisavan.loginandregister.PasswordLoginTest;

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
import java.util.ArrayList;
import java.util.Comparator;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Method;
import java.util.List;

import com.prisavan.offline.DownloadPDFInfo;
import com.prisavan.question.QuestionVideoActNew;

import download.PdfDownloadManager;

/**
 * Jobs 46 and 47: a student caches a chapter course's lessons from the download screen the class page opens (the
 * files really come from the backend), and finds them in My cache; a student without the course caches only the free
 * lesson.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChapterDownloadTest {
    private Path storage;

    /**
     * The app's storage as short as a phone's (/storage/emulated/0/...): xUtils locks each download by a hash of its
     * save path kept in a double, which loses the last characters of a path as long as the sandbox's temp folder
     * makes it (~150), so two transfers that run at once were taken for one ("download exists") and one failed.
     */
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

    /**
     * Opens the chapter download screen as a student does: the chapter-list push (page 33) → 马上学习 on the first
     * subject → its first chapter → download. The course's first term is its textbook module (grade 3: chapters,
     * sections, lessons).
     */
    static void openChapterDownload(Device device) throws Exception {
        Device.push("{\"title\":\"章节课\",\"body\":\"章节列表\",\"isUrl\":\"0\",\"type\":\"0\","
                + "\"SpecifiedPageId\":\"33\",\"categoryId\":\"11\",\"taskId\":\"T46\"}", "T46");
        shadowOf(PushOpenTest.notifications()).getAllNotifications().get(0).contentIntent.send();
        device.step("wait:1000");
        device.step("tap:id/item_study");
        device.step("tap:text=第一章 总论");
        device.step("tap:text=第一节 会计概念");
        // a lesson row shows the marks its adapter sets (play), not the layout's buy and lock
        String chapters = device.screenText();
        assertTrue(chapters, chapters.contains("考点1 会计的职能") && !chapters.contains("buy"));
        device.step("tap:id/download_iv");
        device.step("tap:id/dialog_button_confirm");
        assertEquals(ChapterClassDowloadActivity.class.getName(), device.top().getClass().getName());
    }

    /** Back from the download screen past the chapters and the subjects. */
    static void backToMain(Device device) {
        for (int i = 0; i < 3; i++) device.step("back");
    }

    /** The app's classes come into the build with the start chain: they are reached by name. */
    static Object call(Object target, String method) throws Exception {
        Class<?> cls = target instanceof String ? Class.forName((String) target) : target.getClass();
        for (Method m : cls.getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == (method.equals("loadAccount") ? 1 : 0)) {
                return method.equals("loadAccount") ? m.invoke(null, RuntimeEnvironment.getApplication())
                        : m.invoke(target instanceof String ? null : target);
            }
        }
        throw new NoSuchMethodException(method);
    }

    static List<?> videos(String list) throws Exception {
        return (List<?>) call(call("download.VideoDownloadManager", "getInstance"), list);
    }

    /** "Cache all", the mobile-data question and the confirmation. */
    static void cacheAll(Device device) throws Exception {
        device.step("tap:id/huancunall_tv");
        assertTrue(device.screenText().contains("当前处于移动数据网络"));
        device.step("tap:id/dialog_button_confirm");
        assertTrue(device.screenText().contains("确定缓存选中的视频课程么"));
        device.step("tap:id/dialog_button_confirm");
        // the transfers run on the download threads in real time (the app's clock only hands their answers to the
        // screen): let the app's time pass until none is left, for at most 60 s of real time
        long end = System.currentTimeMillis() + 60000;
        while (!videos("getDownloadingList").isEmpty() && System.currentTimeMillis() < end) {
            device.pass(500);
        }
        device.settle();
    }

    @Test
    public void cachesLessons() throws Exception {
        Device device = PasswordLoginTest.loggedIn("chapter-download", "13800000091", "123456");
        openChapterDownload(device);
        // a section opens under its chapter, each of its lessons in a row of its own
        device.step("tap:text=第一章 总论");
        String section = device.step("tap:text=第一节 会计概念");
        assertTrue(section, section.contains("考点1 会计的职能") && section.contains("考点2 会计的目标"));
        cacheAll(device);

        List<?> videos = videos("getDownloadedList");
        assertEquals(3, videos.size());
        assertEquals(0, videos("getDownloadingList").size());
        for (Object video : videos) {
            assertEquals("FINISHED", String.valueOf(call(video, "getState")));
            assertEquals(100, call(video, "getProgress"));
            // the lesson's whole stream is on the device: 7, 8 and 6 minutes at 1000 bytes a second
            String label = (String) call(video, "getLabel");
            long seconds = label.startsWith("考点1") ? 420 : label.startsWith("考点2") ? 480 : 360;
            File file = new File((String) call(video, "getFileSavePath"));
            assertEquals(seconds * 1000, file.length(), 36);
            assertEquals(file.length(), call(video, "getFileLength"));
        }

        backToMain(device);
        device.step("tap:text=我的");
        device.step("tap:id/my_cache_tv");
        assertEquals("com.prisavan.offline.activity.MyCacheActivity", device.top().getClass().getName());
        String screen = device.screenText();
        assertTrue(screen, screen.contains("国家教材精讲"));
        assertTrue(screen, screen.contains("1.2 MB"));
    }

    @Test
    public void managesTheCache() throws Exception {
        Device device = PasswordLoginTest.loggedIn("chapter-cache", "13800000091", "123456");
        openChapterDownload(device);
        cacheAll(device);
        // the handouts of the same lessons, from the second tab
        device.step("tap:id/jiangyi_ll");
        device.step("tap:id/huancunall_tv");
        device.step("tap:id/dialog_button_confirm");
        assertTrue(device.screenText().contains("确定缓存选中的讲义课程么"));
        device.step("tap:id/dialog_button_confirm");
        PdfDownloadManager pdfs = PdfDownloadManager.getInstance();
        long end = System.currentTimeMillis() + 60000;
        while (!pdfs.getDownloadingList().isEmpty() && System.currentTimeMillis() < end) {
            device.pass(500);
        }
        assertEquals(3, pdfs.getDownloadedList().size());
        List<File> handoutFiles = new ArrayList<>();
        for (DownloadPDFInfo pdf : pdfs.getDownloadedList()) {
            File file = new File(pdf.getFileSavePath());
            assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
            handoutFiles.add(file);
        }

        backToMain(device);
        device.step("tap:text=我的");
        device.step("tap:id/my_cache_tv");
        device.step("tap:text=国家教材精讲");
        assertEquals("com.prisavan.offline.activity.MyCacheInActivity", device.top().getClass().getName());
        String screen = device.screenText();
        assertTrue(screen, screen.contains("468.8 KB") && screen.contains("857 B"));

        // a cached lesson plays from the device
        device.step("tap:text=考点1 会计的职能");
        assertTrue(device.top() instanceof QuestionVideoActNew);
        assertTrue(device.screenText().contains("07:00"));
        device.step("back");

        // a handout opens in the PDF viewer: lesson 考点3 (6 minutes) has two pages
        device.step("tap:id/handout_ll");
        device.step("tap:text=857 B");
        assertTrue(device.top() instanceof PDFLookActivity);
        assertTrue(device.screenText().contains("考点3 持续经营"));
        assertEquals(2, ((PDFLookActivity) device.top()).pdfView.getPageCount());
        device.step("back");

        // deleting all handouts takes their records and files; the videos stay
        device.step("tap:id/edit_tv");
        device.step("tap:id/all_selecte_tv");
        device.step("tap:id/delete_ll");
        device.step("tap:text=确认");
        assertEquals(0, pdfs.getAllDownloads().size());
        for (File file : handoutFiles) {
            assertTrue(!file.exists());
        }
        assertEquals(3, videos("getDownloadedList").size());
        assertTrue(!device.screenText().contains("857 B"));
    }

    @Test
    public void lockedLessonsStayOut() throws Exception {
        Device device = PasswordLoginTest.loggedIn("chapter-locked", "13800000092", "123456");
        openChapterDownload(device);
        cacheAll(device);
        // without the course only the free lesson can be cached
        List<?> videos = videos("getAllDownloads");
        assertEquals(1, videos.size());
        assertEquals("考点1 会计的职能", call(videos.get(0), "getLabel"));
        assertEquals("FINISHED", String.valueOf(call(videos.get(0), "getState")));
    }
}
