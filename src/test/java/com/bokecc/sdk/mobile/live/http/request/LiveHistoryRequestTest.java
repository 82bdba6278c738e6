/*
 * Drives the SDK's room-login and history requests against the in-process backend server and
 * checks what their callbacks deliver. Each test logs a viewer into a room to get its
 * LiveRoomConfig, then hands that config's viewer to a HistoryInfoRequest for the same room. The
 * requests answer asynchronously: callback() clears the shared result, failure and done fields and
 * returns a callback that fills them, and await() pumps the main looper until done is set or its
 * rounds run out. Because every callback writes the same three fields, callback() has to be called
 * afresh for each request.
 */
package com.bokecc.sdk.mobile.live.http.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import backend.BackendServer;
import com.bokecc.sdk.mobile.live.api.request.RequestCallback;
import com.bokecc.sdk.mobile.live.parse.info.LiveRoomConfig;
import com.bokecc.sdk.mobile.live.parse.info.MessageBundle;
import com.bokecc.sdk.mobile.live.pojo.Answer;
import com.bokecc.sdk.mobile.live.pojo.ChatMessage;
import com.bokecc.sdk.mobile.live.pojo.LoginInfo;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The CC SDK's live-room requests against the live platform's stand-in: a room publishes only while a class held in
 * it is on; the history of a room that publishes gives the session's chat in time order and the answers the viewer
 * may see (another viewer's private answer left out); a room that does not publish has no history.
 */
@RunWith(LiveHistoryRequestTest.PlatformRunner.class)
@Config(application = Application.class)
public class LiveHistoryRequestTest {
    /**
     * Account id sent as the user id of every login and history request in this class.
     */
    private static final String ACCOUNT = "CCACCOUNT01";

    /**
     * Set only by onSuccess; failure joins the code and message with a space; done flips on
     * either, so a success that carries null can still be told apart from a timeout.
     */
    private Object result;
    private String failure;
    private boolean done;

    /** The platform's stand-in is up outside the sandbox before the test; the test adds its rows with Gson as it does. */
    public static class PlatformRunner extends RobolectricTestRunner {
        /**
         * Starts the backend server while the runner is built, before any test sandbox exists, so
         * the SDK's requests during a test have a server to reach.
         */
        public PlatformRunner(Class<?> testClass) throws InitializationError {
            super(testClass);
            BackendServer.startOnce();
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            // Keeps the backend and Gson packages out of Robolectric's instrumenting class loader,
            // so the test and the server share one copy of those classes and the JsonObject rows
            // built by add() are the type the store holds.
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("backend")
                    .doNotAcquirePackage("com.google.gson")
                    .build();
        }
    }

    private static void add(String table, String json) {
        BackendServer.get().store.add(table, JsonParser.parseString(json).getAsJsonObject());
    }

    /**
     * Returns null when the login fails or await() times out, because callback() clears result and
     * only onSuccess sets it again.
     */
    private LiveRoomConfig login(String room, String token) throws InterruptedException {
        LoginInfo info = new LoginInfo();
        info.setUserId(ACCOUNT);
        info.setRoomId(room);
        info.setViewerName("小周");
        info.setViewerToken(token);
        new RoomLoginRequest(info, callback());
        await();
        return (LiveRoomConfig) result;
    }

    @Test
    public void aRoomWithAClassOnNowGivesTheSessionsHistory() throws Exception {
        // A start offset of minus ten minutes with a sixty-minute duration puts the class on at
        // the moment of the login, which is what the publishing assertion below relies on.
        add("publicLives", "{\"liveId\":\"LH01\",\"channelNumber\":\"PCLH01\",\"categoryId\":\"99\",\"title\":\"历史测\","
                + "\"livesource\":\"4\",\"ccRoomId\":\"CC0A1B2C3D4E5F61\",\"startOffsetMin\":-10,\"durationMin\":60}");
        // The chat rows go in with time 300 before time 40, so the expected order below proves the
        // history is sorted by time and not kept in insertion order.
        add("ccLiveChat", "{\"roomId\":\"CC0A1B2C3D4E5F61\",\"chatId\":\"h2\",\"time\":300,\"userId\":\"v2\",\"userName\":\"小王\",\"content\":\"听懂了\"}");
        add("ccLiveChat", "{\"roomId\":\"CC0A1B2C3D4E5F61\",\"chatId\":\"h1\",\"time\":40,\"userId\":\"v1\",\"userName\":\"小李\",\"content\":\"老师好\"}");
        add("ccLiveQuestions", "{\"roomId\":\"CC0A1B2C3D4E5F61\",\"encryptId\":\"lq1\",\"time\":120,\"content\":\"会计法适用谁\",\"questionUserId\":\"v9\",\"questionUserName\":\"小赵\"}");
        // Two answers to the same question lq1, one with isPrivate 0 and one with isPrivate 1;
        // only the first is expected back.
        add("ccLiveAnswers", "{\"roomId\":\"CC0A1B2C3D4E5F61\",\"encryptId\":\"lq1\",\"time\":150,\"content\":\"国家机关和企业\",\"isPrivate\":0}");
        add("ccLiveAnswers", "{\"roomId\":\"CC0A1B2C3D4E5F61\",\"encryptId\":\"lq1\",\"time\":160,\"content\":\"只给小赵看\",\"isPrivate\":1}");

        LiveRoomConfig config = login("CC0A1B2C3D4E5F61", "ST8812");
        assertTrue(config.getPublishInfo().isPublishing());

        // The viewer taken from the login's config is passed on, so the history is asked for as
        // that viewer.
        new HistoryInfoRequest(ACCOUNT, "CC0A1B2C3D4E5F61", config.getViewer(), callback());
        await();
        MessageBundle history = (MessageBundle) result;
        List<String> chat = new ArrayList<>();
        for (ChatMessage m : history.getChatMessages()) chat.add(m.getTime() + " " + m.getMessage());
        assertEquals(List.of("40 老师好", "300 听懂了"), chat);
        assertEquals("会计法适用谁", history.getQuestions().get(0).getContent());
        List<String> answers = new ArrayList<>();
        for (Answer a : history.getAnswers()) answers.add(a.getContent());
        assertEquals(List.of("国家机关和企业"), answers);
    }

    @Test
    public void aRoomWhoseClassIsNotOnHasNoHistory() throws Exception {
        // the first room's class (CH5502) is tomorrow, its public class (6602) has ended
        LiveRoomConfig config = login("CC0A1B2C3D4E5F60", "");
        // No rows are added for this room here, so its not-publishing state comes from data the
        // server already holds.
        assertFalse(config.getPublishInfo().isPublishing());

        new HistoryInfoRequest(ACCOUNT, "CC0A1B2C3D4E5F60", config.getViewer(), callback());
        await();
        // done with no failure and no result: the request ends in onSuccess carrying null, rather
        // than failing or timing out.
        assertTrue(done);
        assertNull(failure);
        assertNull(result);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private <T> RequestCallback<T> callback() {
        // Cleared here, before the request is built, so a value left by the previous request
        // cannot satisfy await() or the assertions.
        result = null;
        failure = null;
        done = false;
        return new RequestCallback<T>() {
            @Override
            public void onSuccess(T r) {
                result = r;
                done = true;
            }

            @Override
            public void onFailure(int code, String msg) {
                failure = code + " " + msg;
                done = true;
            }
        };
    }

    /**
     * Up to 250 rounds of idling the main looper and sleeping 20 ms, about five seconds in all;
     * idling runs the callbacks posted to the main thread. On timeout it returns quietly with done
     * still false, leaving the test's assertions to fail.
     */
    private void await() throws InterruptedException {
        for (int i = 0; i < 250 && !done; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
