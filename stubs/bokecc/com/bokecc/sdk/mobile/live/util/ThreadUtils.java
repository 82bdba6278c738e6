/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.util;

import android.os.Looper;

/** Thread checks of the SDK's views. */
public final class ThreadUtils {
    private ThreadUtils() {
    }

    /** Throws unless called on the main (UI) thread. */
    public static void checkIsOnMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Not on main thread!");
        }
    }
}
