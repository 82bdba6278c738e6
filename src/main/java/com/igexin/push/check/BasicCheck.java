/*
 * Provides static checks: it reads a process name from /proc, asks the PackageManager whether a
 * package exists or is a non-updated system app, and matches a comma-separated blacklist from
 * CoreConfig against CoreConfig.blackListTarget. Helpers swallow their exceptions and return null
 * or false instead.
 */
package com.igexin.push.check;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.igexin.push.core.CoreConfig;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.regex.Pattern;

/**
 * 用于配置检测、黑名单过滤
 */

public final class BasicCheck {

    private static final String TAG = "BasicCheck";

    private static String getProcessName(int pid) {
        String processName = null;
        try {
            // readFile returns null on failure, so trim throws; that exception is caught and the
            // stat fallback below runs.
            processName = readFile(String.format("/proc/%d/cmdline", pid)).trim();
        } catch (Exception ignored) {
        }

        try {
            if (TextUtils.isEmpty(processName)) {
                // Takes the second whitespace-separated stat field and strips its parentheses,
                // e.g. "1234 (com.foo) S ..." gives "com.foo".
                processName = readFile(String.format("/proc/%d/stat", pid)).split("\\s+")[1].replace("(", "").replace(")", "");
            }
        } catch (Exception ignored) {

        }

        return processName;
    }


    /**
     * 判断 CheckHolder 是否可以正常加载
     *
     * @return true,可用, false,不可用
     */
    public static boolean isAvailable() {

        try {
            // Reading the static field forces CheckHolder to load; anything thrown while loading it
            // means it is unavailable.
            String value = CheckHolder.value;
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }


    /**
     * 判断目标包名是否存在
     *
     * @param packageName 包名
     * @return true,存在，false，不可用
     */
    private static boolean isPackageInstalled(String packageName) {

        try {
            // A missing package throws NameNotFoundException, and a null CoreConfig.context throws
            // too; both give false.
            CoreConfig.context.getPackageManager().getPackageInfo(packageName, 0);

        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * 返回不在系统白名单下的进程名
     *
     * @param packageName 包名
     * @return 返回为null则为系统可信任包或包不存在
     */
    private static String getNonSystemPackage(String packageName) {

        // Requires a leading letters-dot-letters prefix, so "com.foo" passes but "foo" or "com1.x"
        // return null, as do android and org prefixes.
        if (!Pattern.compile("^([a-zA-Z]+[.][a-zA-Z]+)[.]*.*").matcher(packageName).find() ||
                packageName.startsWith("com.android") ||
                packageName.startsWith("android.process") ||
                packageName.startsWith("org.")) {
            return null;
        }

        if (packageName.contains(":")) {
            // Drops a process suffix, e.g. "com.foo:push" is looked up as "com.foo".
            packageName = packageName.split(":")[0];
        }

        try {
            ApplicationInfo applicationInfo = CoreConfig.context.getPackageManager().getPackageInfo(packageName, 0).applicationInfo;

            // Returns the name for user apps and for system apps that were updated.
            if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                    || (applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                return packageName;
            }
        } catch (PackageManager.NameNotFoundException ignore) {
        }

        return null;
    }


    /**
     * 黑名单过滤
     *
     * @return true,黑名单, false,不在黑名单中
     */
    public static boolean checkBlackList() {

        try {
            // A null blackList or target throws and falls to false. An empty entry between commas,
            // as in "a,,b", matches any target.
            String[] blackList = CoreConfig.blackList.split(",");
            for (String userPlugin : blackList) {
                // Case-insensitive substring test: entry "Def" matches target "xxDEFyy".
                if (CoreConfig.blackListTarget.toLowerCase().contains(userPlugin.toLowerCase())) {
                    return true;
                }
            }

        } catch (Throwable e) {
        }

        return false;

    }

    /**
     * 读取文件
     *
     * @param name 文件名
     * @return 内容
     */
    private static String readFile(String name) {
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;

        try {
            StringBuilder sb = new StringBuilder();
            fileReader = new FileReader(name);

            bufferedReader = new BufferedReader(fileReader);

            String str;
            while ((str = bufferedReader.readLine()) != null) {
                sb.append(str).append("\n");
            }

            // Each line gets a trailing newline, then two characters are cut, so a single line
            // "abc" returns "ab".
            if (sb.length() > 2) {
                return sb.substring(0, sb.length() - 2);
            } else {
                return sb.toString();
            }

        } catch (Exception ignored) {
        } finally {
            // Both readers are closed independently, with close errors ignored; any read failure
            // yields null at the end.
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (Exception ignored) {
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception ignored) {
                }
            }
        }

        return null;
    }

}
