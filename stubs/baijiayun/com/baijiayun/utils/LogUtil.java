/* Stand-in for the Baijiayun SDK (not served by any registry): only the members this app calls. */
package com.baijiayun.utils;

import android.content.Context;
import android.util.Log;

/** The SDK's log: to logcat when asked, and to an observer the app sets. */
public class LogUtil {
    public enum LogUtilLevel {
        VERBOSE, DEBUG, INFO, WARN, ERROR
    }

    private static boolean toLogcat = true;
    private static LogObserver observer;
    private static LogUtilLevel level = LogUtilLevel.VERBOSE;
    private static String logDir;

    public static void init(Context context) {
    }

    public static void setLevel(LogUtilLevel newLevel) {
        level = newLevel;
    }

    public static void setLogDirPath(String path) {
        logDir = path;
    }

    public static void setOutputTologcat(boolean output) {
        toLogcat = output;
    }

    public static void setLogObserver(LogObserver logObserver) {
        observer = logObserver;
    }

    public static void v(String tag, String msg) {
        log(LogUtilLevel.VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        log(LogUtilLevel.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        log(LogUtilLevel.INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        log(LogUtilLevel.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        log(LogUtilLevel.ERROR, tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        log(LogUtilLevel.ERROR, tag, msg + '\n' + Log.getStackTraceString(t));
    }

    private static void log(LogUtilLevel at, String tag, String msg) {
        if (at.ordinal() < level.ordinal()) {
            return;
        }
        if (toLogcat) {
            Log.println(Log.VERBOSE + at.ordinal(), tag, String.valueOf(msg));
        }
        if (observer != null) {
            observer.onLog(tag + ": " + msg, at);
        }
    }
}
