/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.bokecc.sdk.mobile.live.DWLiveEngine;

/** The SDK's saved settings (in the app's shared preferences). */
public class SPUtil {
    private static final SPUtil INSTANCE = new SPUtil();

    public static SPUtil getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        Context c = DWLiveEngine.getInstance().getContext();
        return c == null ? null : c.getSharedPreferences("cc_live_sdk", Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defValue) {
        SharedPreferences p = prefs();
        return p == null ? defValue : p.getInt(key, defValue);
    }

    public void put(String key, int value) {
        SharedPreferences p = prefs();
        if (p != null) {
            p.edit().putInt(key, value).apply();
        }
    }
}
