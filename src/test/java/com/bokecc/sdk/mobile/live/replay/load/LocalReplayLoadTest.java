/*
 * Writes record folders of JSON files into a temporary folder, opens each through the load
 * strategy the factory picks for it, and checks what the strategy passes to its
 * ReplayLoadCallback. load() keeps the strategy in a field so release() can free it after each
 * test, and the callback stores each delivered value in its own field. The tests then poll with
 * awaitUntil until the fields they need are set, because the values may arrive after load()
 * returns; a field still null means its callback never fired.
 */
package com.bokecc.sdk.mobile.live.replay.load;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.replay.load.info.ReplayTemplateRoom;
import com.bokecc.sdk.mobile.live.replay.load.strategy.ReplayLoadCallback;
import com.bokecc.sdk.mobile.live.replay.load.strategy.ReplayLoadStrategy;
import com.bokecc.sdk.mobile.live.replay.load.strategy.ReplayLoadStrategyFactory;
import com.bokecc.sdk.mobile.live.replay.load.strategy.impl.ReplayV1LoadStrategy;
import com.bokecc.sdk.mobile.live.replay.load.strategy.impl.ReplayV2LoadStrategy;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayBroadCastMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayChatMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayPageInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayQAMsg;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A downloaded CC record (the unpacked folder the offline replay screen opens) read by the SDK's load strategy:
 * the folder's version file picks the strategy; the template/room, chat, Q&A and broadcasts reach the screen's
 * callback, chat in record order and private answers left out; a folder without its room file ends in an error.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalReplayLoadTest {
    /**
     * JUnit creates a fresh folder for each test and deletes it afterwards, so no record folder
     * carries over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Null until load() runs; the first test never calls it, which is why release() checks for
     * null.
     */
    private ReplayLoadStrategy strategy;
    private ReplayTemplateRoom templateRoom;
    /**
     * Each of these fields stays null until its callback fires, which is what awaitUntil and the
     * assertions test for.
     */
    private TreeSet<ReplayChatMsg> chat;
    private TreeSet<ReplayQAMsg> qa;
    private ArrayList<ReplayBroadCastMsg> broadcasts;
    private ArrayList<ReplayPageInfo> pages;
    private DWLiveException error;

    @After
    public void release() {
        if (strategy != null) {
            strategy.release();
        }
    }

    @Test
    public void theFoldersVersionFilePicksTheLoadStrategy() throws Exception {
        // A folder with no version file at all gets the V1 strategy, the same as version 0.9
        // below; only version 1.0 switches to V2.
        File folder = tmp.newFolder("rec-old");
        assertTrue(new ReplayLoadStrategyFactory().createStrategy(folder.getPath()) instanceof ReplayV1LoadStrategy);
        write(folder, "version.json", "{\"version\":\"0.9\"}");
        assertTrue(new ReplayLoadStrategyFactory().createStrategy(folder.getPath()) instanceof ReplayV1LoadStrategy);
        write(folder, "version.json", "{\"version\":\"1.0\"}");
        assertTrue(new ReplayLoadStrategyFactory().createStrategy(folder.getPath()) instanceof ReplayV2LoadStrategy);
    }

    @Test
    public void downloadedRecordGivesItsRoomChatInRecordOrderAndPublicAnswersOnly() throws Exception {
        File folder = tmp.newFolder("CCREC030101");
        write(folder, "template.json", "{\"type\":\"2\",\"name\":\"三分屏\",\"chatView\":\"1\",\"qaView\":\"1\",\"pdfView\":\"0\"}");
        write(folder, "room.json", "{\"id\":\"CC0A1B2C3D4E5F60\",\"name\":\"经济法基础 第3讲\",\"desc\":\"合同法\"}");
        write(folder, "liveinfo.json", "{\"id\":\"CCLIVE0301\",\"startTime\":\"2026-03-01 19:00:00\",\"endTime\":\"2026-03-01 21:00:00\"}");
        write(folder, "broadcast.json", "[{\"content\":\"课间休息十分钟\",\"time\":3600}]");
        // Chat lines are written out of order (340, 12, 75), so the expected list below proves the
        // TreeSet orders them by time.
        write(folder, "chatLog.json", "[{\"id\":\"c3\",\"time\":340,\"userName\":\"小周\",\"content\":\"明白了\"},"
                + "{\"id\":\"c1\",\"time\":12,\"userName\":\"小李\",\"content\":\"老师好\"},"
                + "{\"id\":\"c2\",\"time\":75,\"userName\":\"小王\",\"content\":\"能再讲一遍吗\"}]");
        write(folder, "question.json", "[{\"encryptId\":\"q1\",\"questionUserName\":\"小周\",\"content\":\"运杂费计入成本吗\",\"time\":400}]");
        // Two answers to question q1, the second with isPrivate 1; only the public one is expected
        // to reach the callback.
        write(folder, "answer.json", "[{\"encryptId\":\"q1\",\"isPrivate\":0,\"answerUserName\":\"王老师\",\"content\":\"计入采购成本\"},"
                + "{\"encryptId\":\"q1\",\"isPrivate\":1,\"answerUserName\":\"王老师\",\"content\":\"只答给你\"}]");

        load(folder);
        // pages is not awaited because this folder has no page-change file.
        awaitUntil(() -> templateRoom != null && chat != null && qa != null && broadcasts != null);

        assertEquals("经济法基础 第3讲", templateRoom.getRoom().getName());
        assertTrue(templateRoom.getTemplate().hasChat());
        List<String> lines = new ArrayList<>();
        for (ReplayChatMsg msg : chat) {
            lines.add(msg.getTime() + " " + msg.getContent());
        }
        assertEquals(List.of("12 老师好", "75 能再讲一遍吗", "340 明白了"), lines);
        // One entry for q1, holding the question together with its answers.
        assertEquals(1, qa.size());
        ReplayQAMsg question = qa.first();
        assertEquals("运杂费计入成本吗", question.getReplayQuestionMsg().getContent());
        assertEquals(1, question.getReplayAnswerMsgs().size());
        assertEquals("计入采购成本", question.getReplayAnswerMsgs().get(0).getContent());
        assertEquals("课间休息十分钟", broadcasts.get(0).getContent());
    }

    @Test
    public void pageTurnsThatShareASecondComeInTimeOrder() throws Exception {
        File folder = tmp.newFolder("CCREC040101");
        write(folder, "template.json", "{\"type\":\"2\",\"chatView\":\"1\",\"qaView\":\"0\",\"pdfView\":\"1\"}");
        write(folder, "room.json", "{\"id\":\"CC0A1B2C3D4E5F60\",\"name\":\"经济法基础 第4讲\"}");
        StringBuilder turns = new StringBuilder("[");
        // Thirty-two turns where i % 2 * 60 gives even pages time 0 and odd pages time 60, so
        // after ordering by time indexes 0 to 15 hold time 0 and 16 to 31 hold time 60; the size
        // check also proves that turns sharing a time are not merged.
        for (int i = 0; i < 32; i++) {
            turns.append(i == 0 ? "" : ",").append("{\"docId\":\"DOC0401\",\"pageNum\":").append(i)
                    .append(",\"time\":").append(i % 2 * 60).append("}");
        }
        write(folder, "pageChange.json", turns.append("]").toString());
        // Empty draw and chat files, so the only data the load has to deliver is the page list.
        write(folder, "draw.json", "[]");
        write(folder, "chatLog.json", "[]");

        load(folder);
        awaitUntil(() -> pages != null);

        assertNotNull(pages);
        assertEquals(32, pages.size());
        assertEquals(0, pages.get(15).getTime());
        assertEquals(60, pages.get(16).getTime());
    }

    @Test
    public void aFolderWithoutItsRoomFileEndsInAnError() throws Exception {
        // Only template.json is written; without room.json the load is expected to end in onError.
        File folder = tmp.newFolder("CCREC020101");
        write(folder, "template.json", "{\"type\":\"2\",\"chatView\":\"1\",\"qaView\":\"0\",\"pdfView\":\"0\"}");

        load(folder);
        awaitUntil(() -> error != null);

        assertNotNull(error);
        // Neither the template and room nor the chat is delivered once the room file is missing.
        assertTrue(templateRoom == null && chat == null);
    }

    private void load(File folder) {
        // The strategy is picked by the factory for the folder and then loads from the same path.
        strategy = new ReplayLoadStrategyFactory().createStrategy(folder.getPath());
        strategy.load(folder.getPath(), new ReplayLoadCallback() {
            @Override
            public void onMediaLoaded(String media, ReplayTemplateRoom room) {
                templateRoom = room;
            }

            @Override
            public void onDocTemplateLoaded(ReplayTemplateRoom room) {
            }

            @Override
            public void onPageList(ArrayList<ReplayPageInfo> pageInfos) {
                pages = pageInfos;
            }

            @Override
            public void onChatMessages(TreeSet<ReplayChatMsg> chatMsgs) {
                chat = chatMsgs;
            }

            @Override
            public void onQaMessages(TreeSet<ReplayQAMsg> qaMsgs) {
                qa = qaMsgs;
            }

            @Override
            public void onBroadcastList(ArrayList<ReplayBroadCastMsg> broadCastMsgs) {
                broadcasts = broadCastMsgs;
            }

            @Override
            public void onDrawDataReset() {
            }

            @Override
            public void onError(DWLiveException exception) {
                error = exception;
            }
        });
    }

    /**
     * Written as UTF-8 so the Chinese text in the JSON reads back unchanged.
     */
    private static void write(File folder, String name, String text) throws Exception {
        Files.write(new File(folder, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Up to 250 rounds of idling the main looper and sleeping 20 ms, about five seconds; it
     * returns silently on timeout, so the assertions after it report what never arrived.
     */
    private static void awaitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
