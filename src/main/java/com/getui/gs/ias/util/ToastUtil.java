/*
 * Shows short toast messages by posting work to WorkHandler and reusing one static Toast built on
 * SdkConfig.currentActivityRef's activity. That reference must be set first, for example by
 * CommonUtil.getCurrentActivity. Static fields hold the last message and timestamps between calls,
 * and the setters return their new value so calls can be chained.
 */
package com.getui.gs.ias.util;

import android.widget.Toast;

import com.getui.gs.ias.core.SdkConfig;
import com.getui.gs.ias.thread.WorkHandler;

public class ToastUtil {
    private static Toast toast;
    private static String lastMessage;
    private static long lastToastTime;
    private static long currentTime;

    public static void showToast(final String message) {
        WorkHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (getToast() == null) {
                    setToast(Toast.makeText(SdkConfig.currentActivityRef.get(), message, Toast.LENGTH_SHORT));
                    getToast().show();
                    setLastToastTime(setCurrentTime(System.currentTimeMillis()));
                } else {
                    setCurrentTime(System.currentTimeMillis());
                    // The first toast does not record lastMessage. So a second call with the same
                    // text still takes the else branch, which stores the text. Only later repeats
                    // reuse the existing text and show again once the clock has advanced.
                    if (message.equals(getLastMessage())) {
                        if (getCurrentTime() - getLastToastTime() > 0) {
                            getToast().show();
                        }
                    } else {
                        setLastMessage(message);
                        getToast().setText(message);
                        getToast().show();
                    }
                }
                // Runs on every path, so the recorded time always reflects the latest call.
                setLastToastTime(getCurrentTime());
            }
        });

    }

    public static long setLastToastTime(long currentTime) {
        lastToastTime = currentTime;
        return lastToastTime;
    }

    public static Toast getToast() {
        return toast;
    }

    public static Toast setToast(Toast value) {
        toast = value;
        return toast;
    }

    public static long setCurrentTime(long currentTime) {
        ToastUtil.currentTime = currentTime;
        return ToastUtil.currentTime;
    }

    public static String getLastMessage() {
        return lastMessage;
    }

    public static String setLastMessage(String value) {
        lastMessage = value;
        return lastMessage;
    }

    public static long getCurrentTime() {
        return currentTime;
    }

    public static long getLastToastTime() {
        return lastToastTime;
    }
}
