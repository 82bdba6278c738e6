/*
 * Wraps android.util.Log behind one on/off switch and, for errors and POST traces, also appends a
 * timestamped line to a per-day text file under the app's external files directory. logError and
 * logPost build the target directory from the object App.loadSelectedCategory() returns plus
 * logDirectory or postLogDirectory, then call writeLog. writeLog appends one line to the file
 * named by today's date and then trims that directory to its newest fifteen .txt files.
 * getTodayLogFile resolves the same file logPost writes to that day. File writing ignores the
 * enabled switch.
 */
package app.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import com.prisavan.App;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 日志工具类
 */
public class AppLog {

    // 控制日志输出
    public static boolean enabled = false;
    /**
     * Appended as text to the external files directory path, so the surrounding slashes keep it a
     * separate path segment.
     */
    public static String logDirectory = "/bkwsupperlog/";
    @SuppressLint("SdCardPath")
    public static String postLogDirectory = "/bkwsupperpostlog/";
    @SuppressLint("SimpleDateFormat")
    public static SimpleDateFormat timeFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    /**
     * Names each day's file as yyyyMMdd plus fileSuffix; because that pattern sorts
     * lexicographically in date order, trimOldLogs can find the oldest files by name alone.
     */
    @SuppressLint("SimpleDateFormat")
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    public static String fileSuffix = ".txt";

    /**
     * 删除旧日志，保留最新的15个
     *
     * @param directory 目录路径
     */
    public static void trimOldLogs(String directory) {
        File dir = new File(directory);
        if (dir.isDirectory()) {

            File[] files = dir.listFiles();
            List<String> nameList = new ArrayList<String>();
            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    String fileName = file.getName();
                    // Only names ending in .txt are counted, so other files in the directory are
                    // never deleted and do not take up any of the fifteen slots.
                    if (fileName != null && fileName.length() > 0 && fileName.endsWith(".txt")) {
                        nameList.add(fileName);
                    }
                }
            }
            if (nameList.size() > 0) {
                // Sorting the yyyyMMdd.txt names puts the oldest first, so deleting indices below
                // size - 15 keeps the newest fifteen; with 17 files indices 0 and 1 are deleted,
                // and with 15 or fewer the loop body never runs.
                Collections.sort(nameList);
                for (int i = 0; i < nameList.size() - 15; i++) {
                    String name = nameList.get(i);
                    File file = new File(dir, name);
                    file.delete();
                }
            }
        }
    }

    /**
     * debug 日志
     *
     * @param tag tag
     * @param msg 消息内容
     */
    public static void debug(String tag, String msg) {
        // The enabled check guards only logcat output; an empty or null msg is swapped for a
        // placeholder before it reaches Log, and info, warn, logError and logPost do the same.
        if (AppLog.enabled) {
            if (TextUtils.isEmpty(msg)) {
                msg = "msg is null";
            }
            Log.d(tag, msg);
        }
    }

    /**
     * @param tag tag
     * @param msg 消息内容
     */
    public static void info(String tag, String msg) {
        if (AppLog.enabled) {
            if (TextUtils.isEmpty(msg)) {
                msg = "msg is null";
            }
            Log.i(tag, msg);
        }
    }

    /**
     * @param tag tag
     * @param msg 消息内容
     */
    public static void warn(String tag, String msg) {
        if (AppLog.enabled) {
            if (TextUtils.isEmpty(msg)) {
                msg = "msg is null";
            }
            Log.w(tag, msg);
        }
    }

    /**
     * @param tag tag
     * @param msg 消息内容
     */
    public static void logError(String tag, String msg) {
        if (AppLog.enabled) {
            if (TextUtils.isEmpty(msg)) {
                msg = "msg is null";
            }
            Log.e(tag, msg);
        }
        // The file write below runs even when enabled is false, and then msg is the caller's value
        // unchanged, so a null message is written as the text null.
        String type = "error的日志";
        String directory = App.loadSelectedCategory().getExternalFilesDir("") + AppLog.logDirectory;
        writeLog(directory, type, tag, msg);
    }

    /**
     * @param tag tag
     * @param msg 消息内容
     */
    public static void logPost(String tag, String msg) {
        if (AppLog.enabled) {
            if (TextUtils.isEmpty(msg)) {
                msg = "msg is null";
            }
            Log.d(tag, msg);
        }
        String type = "POST日志";
        String directory = App.loadSelectedCategory().getExternalFilesDir("") + AppLog.postLogDirectory;
        writeLog(directory, type, tag, msg);
    }

    /**
     * @param directory directory
     * @param type      类型
     * @param tag       tag
     * @param msg       消息内容
     */
    public static synchronized void writeLog(String directory, String type, String tag,
                                String msg) {
        try {
            Date now = new Date();
            // Date and time come from one Date object, so the file name and the line's timestamp
            // always refer to the same instant.
            String date = dateFormat.format(now);
            String time = timeFormat.format(now);
            // One line per call: time, type label, tag and message, separated by single spaces.
            String logMsg = time + " " + type + " " + tag + " " + msg;

            File dir = new File(directory);
            if (!dir.exists()) {
                // The mkdirs result is not checked; if the directory still does not exist,
                // FileWriter throws and the catch below handles it.
                dir.mkdirs();
            }
            File logfile = new File(directory, date + fileSuffix);
            // Append mode adds each entry to the end of the day's file instead of replacing it.
            FileWriter fw = new FileWriter(logfile, true);
            BufferedWriter out = new BufferedWriter(fw);
            try {
                out.write(logMsg);
                out.newLine();
            } finally {
                // The nested finally closes fw even if closing the BufferedWriter throws.
                try {
                    out.close();
                } finally {
                    fw.close();
                }
            }
            // Trimming runs after every successful write; an exception while writing jumps to the
            // catch and skips it.
            trimOldLogs(directory);
        } catch (Exception e) {
            // Failures are printed and swallowed, so callers never learn that a log line was lost.
            e.printStackTrace();
        }
    }

    /**
     * Returns today's POST log path; the directory is created but the file itself is not. Being
     * static synchronized, it shares its lock with writeLog.
     */
    public static synchronized File getTodayLogFile() {
        String directory = App.loadSelectedCategory().getExternalFilesDir("") + postLogDirectory;
        Date now = new Date();
        String date = dateFormat.format(now);
        File dir = new File(directory);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(directory, date + fileSuffix);
    }

    // Other names the screens use for the levels above
    public static void e(String tag, Object msg) { logError(tag, String.valueOf(msg)); }
}
