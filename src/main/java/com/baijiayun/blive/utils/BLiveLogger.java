/*
 * Static logging front end built on AudioMode. A static block runs once, at class load, before any
 * method here can log: it builds a LogSettings with thread info, ten method lines and tag "blive",
 * then clears the AudioMode adapters and adds one BaseActivity adapter. Every method forwards its
 * message to AudioMode.tag(...) at a fixed level. The enable flag is checked twice, once in each
 * method and again by the adapter's isLoggable.
 */
package com.baijiayun.blive.utils;

import android.text.TextUtils;

import dc.AudioMode;
import dc.BaseActivity;
import dc.LogSettings;

/**
 * SDK 日志工具
 */
public class BLiveLogger {

    private static final String TAG = "BLive";

    /**
     * Public and mutable, and read on every call, so setting it to false silences output at
     * runtime without any reconfiguration.
     */
    public static boolean enable = true;

    static {
        LogSettings logSettings = LogSettings.newBuilder().showThreadInfo(true).methodCount(10).tag("blive").build();
        AudioMode.clearLogAdapters();
        AudioMode.addLogAdapter(new BaseActivity(logSettings) {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return enable;
            }

        });
    }

    public static void wtf(String message) {
        if (enable) {
            AudioMode.tag(TAG).wtf(message);
        }
    }

    public static void v(String message) {
        if (enable) {
            AudioMode.tag(TAG).verbose(message);
        }
    }


    public static void e(String message) {
        if (enable) {
            AudioMode.tag(TAG).error(message);
        }
    }

    /**
     * Passes e.getCause(), not e itself, so an exception with no cause is logged with only its
     * message and without its own stack trace.
     */
    public static void e(Exception e) {
        if (enable) {
            AudioMode.tag(TAG).error(e.getMessage(), e.getCause());
        }
    }

    public static void e(String message, Exception e) {
        if (enable) {
            AudioMode.tag(TAG).error(message, e);
        }
    }

    public static void i(String message) {
        if (enable) {
            AudioMode.tag(TAG).info(message);
        }
    }

    public static void w(String message) {
        if (enable) {
            AudioMode.tag(TAG).warn(message);
        }
    }

    public static void d(String message) {
        if (enable) {
            AudioMode.tag(TAG).debug(message);
        }
    }

    /**
     * Uses the caller's tag as given; unlike the two-argument e and d, an empty tag is not
     * replaced with TAG.
     */
    public static void json(String tag, String jsonString) {
        if (enable) {
            AudioMode.tag(tag).json(jsonString);
        }
    }

    public static void w(String tag, String message) {
        if (enable) {
            AudioMode.tag(tag).warn(message);
        }
    }

    /**
     * An empty or null tag, per TextUtils.isEmpty, falls back to TAG, e.g. e("", "x") logs "x"
     * under "BLive".
     */
    public static void e(String tag, String message) {
        if (enable) {
            AudioMode.tag(TextUtils.isEmpty(tag) ? TAG : tag).error(message);
        }
    }

    public static void d(String tag, String message) {
        if (enable) {
            AudioMode.tag(TextUtils.isEmpty(tag) ? TAG : tag).debug(message);
        }
    }
}
