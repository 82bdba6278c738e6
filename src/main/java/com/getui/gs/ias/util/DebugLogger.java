/*
 * Writes debug-level Android log lines under a shared, mutable tag, framed by dashes, only while
 * GsConfig reports that debugging is enabled.
 */
package com.getui.gs.ias.util;

import android.util.Log;

import com.getui.gs.ias.core.GsConfig;

public class DebugLogger {

    public static String TAG = "GSSDK";

    public static void debug(String message) {
        if (GsConfig.isDebugEnable()) {
            Log.d(TAG, "--- " + message + " ---");
        }
    }
}
