/*
 * Sends the SDK's replay chat and Q&A, replay-login and room-login requests to the backend server
 * started by PlatformRunner, and checks both the parsed payloads and the failure code and message
 * the caller gets. No rows are added here; every test relies on records and rooms the server
 * already holds. callback() clears result and failure before each request, and await() polls until
 * one of them is set, so a request that succeeds with null is indistinguishable from a timeout.
 */
package com.bokecc.sdk.mobile.live.replay.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import backend.BackendServer;
import com.bokecc.sdk.mobile.live.api.request.RequestCallback;
import com.bokecc.sdk.mobile.live.http.request.RoomLoginRequest;
import com.bokecc.sdk.mobile.live.parse.info.LiveRoomConfig;
import com.bokecc.sdk.mobile.live.parse.info.ReplayChatStore;
import com.bokecc.sdk.mobile.live.parse.info.ReplayRoomConfig;
import com.bokecc.sdk.mobile.live.pojo.LoginInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayChatMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayLoginInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayQAMsg;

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
 * The CC SDK's own requests against the live platform's stand-in: a record's chat and Q&A parsed in record order with
 * private answers left out; the platform's refusals (wrong viewer token, a record of another room) reach the caller
 * as failures with the platform's code and message.
 */
@RunWith(ReplayRequestsTest.PlatformRunner.class)
@Config(application = Application.class)
public class ReplayRequestsTest {
    /**
     * Room id used for the chat and Q&A request and the replay login; the room-login test uses a
     * different room.
     */
    private static final String ROOM = "CC0A1B2C3D4E5F60";
    private static final String ACCOUNT = "CCACCOUNT01";

    /**
     * Set by onSuccess; failure holds the code and message joined by a space, the form the refusal
     * assertions compare against.
     */
    private Object result;
    private String failure;

    /** The platform's stand-in (on the backend server) is up outside the sandbox before the test, as the app's runs. */
    public static class PlatformRunner extends RobolectricTestRunner {
        /**
         * Starts the backend server while the runner is built, before any test sandbox exists, so
         * the SDK's requests have a server to reach.
         */
        public PlatformRunner(Class<?> testClass) throws InitializationError {
            super(testClass);
            BackendServer.startOnce();
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            // Keeps the backend package out of Robolectric's instrumenting class loader, so the
            // server runs on one copy of its classes outside the sandbox.
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("backend")
                    .build();
        }
    }

    @Test
    public void recordChatAndAnswersComeInRecordOrderWithoutPrivateAnswers() throws Exception {
        // Asks for the chat and Q&A of live CCLIVE0301's record CCREC030101 in room ROOM.
        new ReplayChatQaRequest(ACCOUNT, ROOM, "CCLIVE0301", "CCREC030101", callback());
        await();

        ReplayChatStore store = (ReplayChatStore) result;
        List<Integer> times = new ArrayList<>();
        for (ReplayChatMsg msg : store.getChatMsgs()) {
            times.add(msg.getTime());
        }
        // Two messages share time 75 and both are kept, so the parsed chat keeps duplicate times
        // instead of merging them.
        assertEquals(List.of(12, 75, 75, 340), times);
        // The Q&A map is keyed by the question's encryptId.
        ReplayQAMsg qa = store.getQaMsgs().get("q1");
        assertNotNull(qa);
        assertEquals("运杂费计入成本吗", qa.getReplayQuestionMsg().getContent());
        assertEquals(1, qa.getReplayAnswerMsgs().size());
        assertEquals("计入采购成本", qa.getReplayAnswerMsgs().get(0).getContent());
    }

    @Test
    public void replayLoginRefusesARecordOfAnotherRoom() throws Exception {
        ReplayLoginInfo info = new ReplayLoginInfo();
        info.setUserId(ACCOUNT);
        info.setRoomId(ROOM);
        // CCREC020101 is a record of another room, so the server refuses it with code 10003.
        info.setRecordId("CCREC020101");
        info.setViewerName("小周");
        new ReplayLoginRequest(info, callback());
        await();

        assertNull(result);
        assertEquals("10003 回放不存在", failure);
    }

    @Test
    public void roomLoginRefusesAWrongViewerTokenAndLetsTheRightOneIn() throws Exception {
        LoginInfo info = new LoginInfo();
        info.setUserId(ACCOUNT);
        info.setRoomId("CC0A1B2C3D4E5F61");
        info.setViewerName("小周");
        // A wrong token first, to get the refusal; the same LoginInfo is then reused with the
        // right token.
        info.setViewerToken("000000");
        new RoomLoginRequest(info, callback());
        await();
        assertEquals("10002 密码错误", failure);

        failure = null;
        info.setViewerToken("ST8812");
        new RoomLoginRequest(info, callback());
        await();
        LiveRoomConfig config = (LiveRoomConfig) result;
        assertEquals("经济法基础 直播课", config.getRoomInfo().getName());
        assertTrue(config.getTemplate().hasChat());
        // the room asks for a running name and sets none: the viewer's name runs
        assertEquals("小周", config.getViewer().getMarquee().getContent());
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private <T> RequestCallback<T> callback() {
        result = null;
        failure = null;
        return new RequestCallback<T>() {
            @Override
            public void onSuccess(T r) {
                result = r;
            }

            @Override
            public void onFailure(int code, String msg) {
                failure = code + " " + msg;
            }
        };
    }

    /**
     * Up to 250 rounds of idling the main looper and sleeping 20 ms, about five seconds, stopping
     * as soon as either field is set; on timeout both stay null.
     */
    private void await() throws InterruptedException {
        for (int i = 0; i < 250 && result == null && failure == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
