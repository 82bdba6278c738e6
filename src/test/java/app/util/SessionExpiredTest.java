/*
 * Sends a real POST through the app's Volley helper, reached by reflection, to the test backend
 * and checks where the reply ends up. Both tests share the answer field, which the listener built
 * in post fills. The first test expects that field to stay null while an activity start is
 * recorded. The second expects it filled and no activity started. Both wait in bounded poll loops
 * that idle the Robolectric main looper, because the reply is delivered on that looper and not on
 * the test thread.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import backend.BackendServer;
import com.android.volley.Response;
import harness.AppRunner;
import harness.Device;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * Every screen posts through VolleyHttpUtil: a reply with errcode 40051 (the backend's answer to a session it does
 * not know) sends the user to the login choice instead of to the screen's listener; a live session's reply reaches
 * the listener. (VolleyHttpUtil is named by string: it compiles only once the start chain is in the build.)
 */
@RunWith(AppRunner.class)
public class SessionExpiredTest {

    /**
     * Holds the reply text handed to the Volley listener. It is null until a response arrives and
     * stays null when the session is rejected before the listener runs.
     */
    private String answer;

    @Test
    public void unknownSessionOpensTheLoginChoiceAndSkipsTheListener() throws Exception {
        // Skips the test rather than failing it when the helper class is not in the build.
        Assume.assumeTrue(Device.inBuild("app.util.VolleyHttpUtil"));
        Application app = RuntimeEnvironment.getApplication();
        post(app, "expired-session");

        Intent started = waitForStartedActivity(app);
        assertNotNull(started);
        assertEquals("com.prisavan.loginandregister.ChooseLoginModeActivity", started.getComponent().getClassName());
        assertNull(answer);
    }

    @Test
    public void liveSessionReachesTheListener() throws Exception {
        Assume.assumeTrue(Device.inBuild("app.util.VolleyHttpUtil"));
        Application app = RuntimeEnvironment.getApplication();
        BackendServer backend = BackendServer.get();
        // Opens a fresh server-side session for seed user 100001, so the token sent is one the
        // backend recognises.
        String session = backend.store.openSession(backend.store.find("users", "uid", "100001"));
        post(app, session);

        // Polls at most 200 times with 20 ms sleeps, about four seconds, and idles the main looper
        // each round so Volley's main-thread delivery can run the listener.
        for (int i = 0; i < 200 && answer == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull(answer);
        JSONObject reply = new JSONObject(answer);
        assertEquals(0, reply.getInt("errcode"));
        assertTrue(reply.toString().contains("小周"));
        // A live session must not also trigger navigation to the login choice.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private void post(Application app, String session) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("sessionid", session);
        params.put("uid", "100001");
        // The lambda stores the raw response string in the instance field, which is how both tests
        // observe delivery.
        Response.Listener<String> listener = response -> answer = response;
        // Looked up by exact parameter types, so a change to the helper's signature makes
        // getMethod throw NoSuchMethodException.
        Method send = Class.forName("app.util.VolleyHttpUtil").getMethod("sendPostRequest", android.content.Context.class,
                String.class, String.class, String.class, Map.class, Response.Listener.class, Response.ErrorListener.class);
        // The call is static, hence the null target; the error listener is null, so only success
        // replies are observed here.
        send.invoke(null, app, "SessionExpiredTest", BackendServer.get().baseUrl() + "/userInfo/findUserInfo", "",
                params, listener, null);
    }

    private static Intent waitForStartedActivity(Application app) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity removes the intent it returns, so a later call in the same
            // test gets the next one or null.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        // Returns null after about four seconds with no started activity, which the caller's
        // assertNotNull turns into a failure.
        return null;
    }
}
