// Stand-in for Umeng's (retired) update service (com.umeng, not served): the service cannot be reached
// here, so a check answers as an unreachable server does, with the time-out status (3) and no response.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
    public static final int STATUS_TIMEOUT = 3;

    private static boolean updateAutoPopup = true;
    private static UmengUpdateListener updateListener;

    public static void setUpdateAutoPopup(boolean autoPopup) {
        updateAutoPopup = autoPopup;
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    public static void forceUpdate(Context context) {
        final UmengUpdateListener listener = updateListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onUpdateReturned(STATUS_TIMEOUT, null);
            }
        });
    }

    /** Shows nothing: no update can be offered without the service. */
    public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
    }
}
