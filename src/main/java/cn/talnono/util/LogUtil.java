/*
 * Thin wrappers over android.util.Log at info, debug and warn levels that put the default tag in
 * place of a null one.
 */
package cn.talnono.util;

import android.util.Log;

/**
 * 日志输出；tag 为 null 时用 "LogUtil"。
 */
public class LogUtil {

    private static final String DEFAULT_TAG = "LogUtil";

    private static String tag(String tag) {
        return tag != null ? tag : DEFAULT_TAG;
    }

    public static void i(String tag, String msg) {
        // String.valueOf turns a null message into the text "null", so Log never receives null.
        Log.i(tag(tag), String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag(tag), String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag(tag), String.valueOf(msg));
    }
}
