/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Toast;

import com.bokecc.sdk.mobile.live.DWLiveEngine;

/** Device and app facts the SDK sends with its requests, read from the app's context. */
public final class Tools {
    private Tools() {
    }

    private static Context context() {
        return DWLiveEngine.getInstance().getContext();
    }

    public static String getVersionName() {
        Context c = context();
        if (c == null) {
            return "";
        }
        try {
            PackageInfo info = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAndroidID() {
        Context c = context();
        if (c == null) {
            return "";
        }
        String id = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getSystemVersion() {
        return String.valueOf(Build.VERSION.RELEASE);
    }

    public static String getPhoneModel() {
        return String.valueOf(Build.MODEL);
    }

    public static int getScreenWidth() {
        Context c = context();
        return c == null ? 0 : c.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        Context c = context();
        return c == null ? 0 : c.getResources().getDisplayMetrics().heightPixels;
    }

    public static void showToast(final String msg, final boolean longTime) {
        final Context c = context();
        if (c == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(c, msg, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** The SDK's log line: to the Android log under tag. */
    public static void log(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }
}
