package app.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;

public class Logger {

    /**
     * Defaults to false, so every method in this class logs nothing until a caller sets this flag.
     */
    public static boolean debug;

    /**
     * logLevel, the file suffix, the directory and both formats are not read by any of the methods
     * below.
     */
    private static int logLevel = Log.WARN;
    private static String logFileSuffix = ".txt";
    private static String logDirectory = "/sdcard/StudyLog/";
    /**
     * SimpleDateFormat is not thread-safe, so a shared static instance must not be used to format
     * from several threads at once.
     */
    @SuppressLint({"SdCardPath", "SimpleDateFormat"})
    private static SimpleDateFormat timeFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    private static SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyyMMdd");

    /**
     * Send a DEBUG log message
     *
     * @param tag Used to identify the source of a log message.
     * @param msg The message you would like logged.
     */
    public static void debug(String tag, String msg) {
        if (debug) {
            // TextUtils.isEmpty treats both null and "" as empty, so the same placeholder text is
            // logged in both cases.
            if (TextUtils.isEmpty(msg)) {
                Log.d(tag, "msg is null");
            } else {
                Log.d(tag, msg);
            }
        }
    }

    /**
     * Send a INFO log message
     *
     * @param tag Used to identify the source of a log message.
     * @param msg The message you would like logged.
     */
    public static void info(String tag, String msg) {
        if (debug) {
            if (TextUtils.isEmpty(msg)) {
                Log.i(tag, "msg is null");
            } else {
                Log.i(tag, msg);
            }
        }
    }

    /**
     * Send a WARN log message
     *
     * @param tag Used to identify the source of a log message.
     * @param msg The message you would like logged.
     */
    public static void warn(String tag, String msg) {
        if (debug) {
            if (TextUtils.isEmpty(msg)) {
                Log.w(tag, "msg is null");
            } else {
                Log.w(tag, msg);
            }
        }
    }

    /**
     * Send a ERROR log message
     *
     * @param tag Used to identify the source of a log message.
     * @param msg The message you would like logged.
     */
    public static void error(String tag, String msg) {
        // Errors are suppressed too when debug is off; nothing reaches logcat through this class
        // in that case.
        if (debug) {
            if (TextUtils.isEmpty(msg)) {
                Log.e(tag, "msg is null");
            } else {
                Log.e(tag, msg);
            }
        }

    }
}
