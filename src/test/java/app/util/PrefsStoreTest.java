/*
 * Checks PrefsStore against Android shared preferences under Robolectric. Values written through
 * one store are read back through a fresh one, and a null name maps to the default preferences
 * file. Removing a key with commit takes effect at once, and named stores keep separate keys.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Account, login state and settings live in PrefsStore: what one screen writes another reads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrefsStoreTest {

    @Test
    public void valuesWrittenThroughOneStoreAreReadThroughAnother() {
        Context context = RuntimeEnvironment.getApplication();
        // Mode 0 is the value of Context.MODE_PRIVATE, so this store and the one below open the
        // file the same way.
        PrefsStore.PrefsEditor editor = new PrefsStore(context, null, 0).edit();
        editor.putString("app_account", "{\"uid\":\"7\"}");
        editor.putBoolean("login_state", true);
        editor.putInt("soft_input_height", 480);
        editor.putLong("app_account_time", 1700000000000L);
        // apply updates the shared in-memory copy at once, so the reads below do not wait for the
        // disk write.
        editor.apply();

        PrefsStore prefs = new PrefsStore(context, null, Context.MODE_PRIVATE);
        assertEquals("{\"uid\":\"7\"}", prefs.getString("app_account", null));
        assertTrue(prefs.getBoolean("login_state", false));
        assertEquals(480, prefs.getInt("soft_input_height", 0));
        assertEquals(1700000000000L, prefs.getLong("app_account_time", 0L));
        // With no name the store is the app's default preferences file.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("login_state", false));

        PrefsStore.Editor clearing = prefs.edit();
        // commit writes synchronously, so the fresh store checked next no longer has the key.
        clearing.remove("login_state").commit();
        assertFalse(new PrefsStore(context, null, 0).contains("login_state"));
    }

    @Test
    public void namedStoresAreKeptApart() {
        Context context = RuntimeEnvironment.getApplication();
        new PrefsStore(context, "history_7", 0).edit().putString("last", "a").commit();
        assertEquals("a", new PrefsStore(context, "history_7", 0).getString("last", ""));
        // A different name, or no name at all, reads a different file, so the default value comes
        // back.
        assertEquals("", new PrefsStore(context, "history_8", 0).getString("last", ""));
        assertEquals("", new PrefsStore(context, null, 0).getString("last", ""));
    }
}
