/*
 * Appends debug lines to a per-day file on external storage, but only while SdkConfig.debugEnabled
 * is true and SdkConfig.context is set. Each public method builds a tag from the calling frame
 * through getCallerInfo and passes the text to the synchronized writeToFile, which adds a
 * timestamp and appends the line. Errors during writing are swallowed, so a failed write does not
 * reach the caller.
 */
package com.getui.gs.sdk.b;

import android.os.Environment;
import android.text.TextUtils;

import com.getui.gs.sdk.a.SdkConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SdkLogger {
    /**
     * When non-empty, this is joined to every caller tag with a hyphen.
     */
    public static String tagPrefix = "";

    /**
     * Takes the calling frame's class name without its package; any failure gives an empty tag, so
     * logging still goes ahead.
     */
    private static String getCallerInfo() {
        try {
            // frame 4 is the code that called one of the public logging methods
            StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
            String callerClass = caller.getClassName();
            callerClass = callerClass.substring(callerClass.lastIndexOf(".") + 1);
            String callerInfo = String.format("", callerClass,
                    caller.getMethodName(), caller.getLineNumber());
            return !TextUtils.isEmpty(tagPrefix) ? tagPrefix + "-" + callerInfo : callerInfo;
        } catch (Throwable t) {
            return "";
        }
    }

    /**
     * log and logDebug behave the same way.
     */
    public static void log(Object content) {
        if (SdkConfig.debugEnabled)
            writeToFile(getCallerInfo() + "" + content);
    }

    /**
     * Synchronized so that concurrent callers append whole lines. The target is
     * /sdcard/libs/<package>.<yyyy-MM-dd>.log, so each app gets a new file each day.
     */
    private static synchronized void writeToFile(String content) {
        try {
            if (SdkConfig.context == null) return;
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Date curDate = new Date(System.currentTimeMillis());
            String str = formatter.format(curDate);
            String filename = SdkConfig.context.getPackageName() + "";
            if (filename == null || "".equals(filename))
                return;

            // Nothing is written unless external storage is mounted.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File libs = new File("/sdcard/libs/");
                if (!libs.exists()) libs.mkdir();

                try {
                    File file = new File("/sdcard/libs/" + filename + "." + str + ".log");
                    if (!file.exists()) {
                        if (!file.createNewFile()) return;
                    }
                    // Append mode keeps the earlier lines from the same day; each line is the
                    // timestamp, a bar, then the content, ending in CRLF.
                    FileOutputStream fileOutputStream = new FileOutputStream(file, true);
                    SimpleDateFormat timeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date timeDate = new Date(System.currentTimeMillis());
                    String timeString = timeFormatter.format(timeDate);
                    String logString = timeString + "|" + content;
                    String writeString = logString + "\r\n";
                    fileOutputStream.write(writeString.getBytes());
                    fileOutputStream.close();
                } catch (Exception e) {
                }
            }
        } catch (Throwable throwable) {
        }

    }

    /**
     * Records only the throwable's toString, which is its class and message, not the stack trace.
     */
    public static void logException(Throwable tr) {
        if (SdkConfig.debugEnabled)
            writeToFile(getCallerInfo() + "" + tr.toString());
    }

    public static void logDebug(Object content) {
        if (SdkConfig.debugEnabled)
            writeToFile(getCallerInfo() + "" + content);
    }
}
