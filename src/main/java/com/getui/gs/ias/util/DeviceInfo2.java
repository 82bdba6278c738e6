/*
 * Gathers app and device details: version code and name from the package manager, the OS release
 * string, whether the main process is in the foreground, whether notifications are allowed, and a
 * sorted list of installed non-system apps. The getDimValue_* methods each fetch one string from
 * DimManager under a fixed key and return "" when the value is empty or the call fails. The
 * installed-app scan first checks hasEnoughMemory, which reads SdkConfig.context, so that context
 * must be set beforehand. Every public method catches its own failures, logs them and returns a
 * default.
 */
package com.getui.gs.ias.util;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.getui.gs.ias.core.SdkConfig;
import com.getui.gs.ias.entities.AppInfo;
import com.getui.gtc.dim.DimManager;
import com.getui.gtc.dim.DimRequest;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DeviceInfo2 {
    /**
     * 获取app版本号
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            // Returns 0 if the package lookup fails.
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Throwable e) {
            Logger.logThrowable(e);
        }
        return versionCode;
    }


    /**
     * 获取手机OS版本（Android对应的版本）
     */
    public static String getOsVersion() {
        String os_version = "";
        try {
            // Returns the user-visible release string from Build.VERSION.RELEASE, or "" if reading
            // it throws.
            os_version = Build.VERSION.RELEASE;
        } catch (Throwable e) {
            Logger.logObject(e);
        }
        return os_version;
    }


    /**
     * Builds a DimRequest for one fixed key with useExpiredCacheForReserve enabled and casts the
     * result to String. A null or empty result, or any failure including a wrong result type,
     * leaves the "" default. The other getDimValue_* methods repeat this pattern with their own
     * keys.
     */
    public static String getDimValue_2_1_7_1() {
        String data = "";
        try {
            DimRequest dimRequest = new DimRequest.Builder()
                    .key("dim-2-1-7-1")
                    .useExpiredCacheForReserve(true)
                    .build();
            String dimValue = (String) DimManager.getInstance().get(dimRequest);
            if (!TextUtils.isEmpty(dimValue)) {
                data = dimValue;
            }
        } catch (Throwable throwable) {
            Logger.logThrowable(throwable);
        }

        return data;
    }


    /**
     * 获取app versionName
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            // Returns "" if the package lookup fails. The manifest may also leave versionName
            // null.
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Throwable e) {
            Logger.logThrowable(e);
        }
        return versionName;
    }

    public static String getDimValue_2_1_1_1() {
        String data = "";
        try {
            DimRequest dimRequest = new DimRequest.Builder()
                    .key("dim-2-1-1-1")
                    .useExpiredCacheForReserve(true)
                    .build();
            String dimValue = (String) DimManager.getInstance().get(dimRequest);
            if (!TextUtils.isEmpty(dimValue)) {
                data = dimValue;
            }
        } catch (Throwable throwable) {
            Logger.logThrowable(throwable);
        }

        return data;
    }

    /**
     * 判断app是否处于前台
     */
    public static boolean isAppInForeground(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            // Only a process whose name equals the package name counts, so the app's main process
            // must be running with foreground importance. A null process list returns false.
            String packageName = context.getPackageName();
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

            if (appProcesses == null) {
                return false;
            }

            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        } catch (Throwable e) {
            Logger.logThrowable(e);
        }
        return false;
    }

    public static String getDimValue_2_1_2_1() {
        String data = "";
        try {
            DimRequest dimRequest = new DimRequest.Builder()
                    .key("dim-2-1-2-1")
                    .useExpiredCacheForReserve(true)
                    .build();
            String dimValue = (String) DimManager.getInstance().get(dimRequest);
            if (!TextUtils.isEmpty(dimValue)) {
                data = dimValue;
            }
        } catch (Throwable throwable) {
            Logger.logThrowable(throwable);
        }

        return data;
    }


    /**
     * 判断是否允许通知
     */

    public static boolean isNotificationAllowed(Context context) {
        boolean isAllowed = false;
        try {
            AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;

            // Reaches AppOpsManager.checkOpNoThrow and the OP_POST_NOTIFICATION constant through
            // reflection. The constant is static, so the argument passed to Field.get is ignored.
            // The result is true only when the mode equals MODE_ALLOWED, and any reflective
            // failure leaves false.
            Class appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

            int value = (Integer) opPostNotificationValue.get(Integer.class);
            Object mode = checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg);
            if ((Integer) mode == AppOpsManager.MODE_ALLOWED) {
                isAllowed = true;
            }
        } catch (Exception e) {
            Logger.logThrowable(e);
        }
        return isAllowed;
    }


    public static String getDimValue_2_1_12_1() {
        String data = "";
        try {
            DimRequest dimRequest = new DimRequest.Builder()
                    .key("dim-2-1-12-1")
                    .useExpiredCacheForReserve(true)
                    .build();
            String dimValue = (String) DimManager.getInstance().get(dimRequest);
            if (!TextUtils.isEmpty(dimValue)) {
                data = dimValue;
            }
        } catch (Throwable throwable) {
            Logger.logThrowable(throwable);
        }

        return data;
    }


    /**
     * Returns an empty list without scanning when hasEnoughMemory says no. Otherwise it builds
     * AppInfo entries from the PackageInfo list that DimManager returns for dim-2-1-21-2, a
     * request made without the expired-cache option. Results are sorted by package name.
     */
    public static List<AppInfo> getInstalledApps(Context context) {
        List<AppInfo> appInfosList = new ArrayList<>();
        if (!hasEnoughMemory()) {
            Logger.debug("memony low, do not scan app list");
        } else {
            // sort
            class AppNamePackageComparator implements Comparator<AppInfo> {

                /**
                 * The reference check only short-circuits identical String instances. Any other
                 * pair goes to compareTo, which also returns 0 for equal text, so the order is
                 * ascending by package name.
                 */
                public int comparePackages(AppInfo o1, AppInfo o2) {

                    if (o1.getPackageName() != o2.getPackageName()) {
                        return o1.getPackageName().compareTo(o2.getPackageName());
                    }
                    return 0;
                }

                @Override
                public int compare(AppInfo o1, AppInfo o2) {
                    return comparePackages(o1, o2);
                }
            }
            Comparator appNameComparator = new AppNamePackageComparator();

            try {
                DimRequest dimRequest = new DimRequest.Builder()
                        .key("dim-2-1-21-2")
                        .build();

                List<PackageInfo> packageInfos = (List<PackageInfo>) DimManager.getInstance().get(dimRequest);

                PackageManager packageManager = context.getPackageManager();
                PackageInfo packageInfo = null;
                ApplicationInfo applicationInfo = null;
                // Each package has its own try, so one bad entry is logged and skipped. A failure
                // of the whole fetch, such as a null list, is caught below, and the apps collected
                // so far are still sorted and returned.
                for (int i = 0; i < packageInfos.size(); i++) {
                    try {
                        packageInfo = packageInfos.get(i);
                        applicationInfo = packageInfo.applicationInfo;
                        // FLAG_SYSTEM is a single bit, so the AND is 0 when the bit is clear. Only
                        // apps without the system flag are kept.
                        if ((ApplicationInfo.FLAG_SYSTEM & applicationInfo.flags) <= 0) {
                            AppInfo appInfo = new AppInfo();
                            appInfo.setAppName(applicationInfo.loadLabel(packageManager).toString());
                            appInfo.setPackageName(applicationInfo.packageName);
                            appInfo.setVersionCode(String.valueOf(packageInfo.versionCode));
                            appInfo.setVersionName(packageInfo.versionName);
                            appInfosList.add(appInfo);
                        }
                    } catch (Exception e) {
                        Logger.logThrowable(e);
                    }
                }
            } catch (Throwable e) {
                Logger.logThrowable(e);
            }

            // sort
            Collections.sort(appInfosList, appNameComparator);
        }
        return appInfosList;
    }

    public static String getDimValue_2_1_3_1() {
        String data = "";
        try {
            DimRequest dimRequest = new DimRequest.Builder()
                    .key("dim-2-1-3-1")
                    .useExpiredCacheForReserve(true)
                    .build();
            String dimValue = (String) DimManager.getInstance().get(dimRequest);
            if (!TextUtils.isEmpty(dimValue)) {
                data = dimValue;
            }
        } catch (Throwable throwable) {
            Logger.logThrowable(throwable);
        }

        return data;
    }


    public static String getDimValue_2_1_10_1() {
        String data = "";
        try {
            DimRequest dimRequest = new DimRequest.Builder()
                    .key("dim-2-1-10-1")
                    .useExpiredCacheForReserve(true)
                    .build();
            String dimValue = (String) DimManager.getInstance().get(dimRequest);
            if (!TextUtils.isEmpty(dimValue)) {
                data = dimValue;
            }
        } catch (Throwable throwable) {
            Logger.logThrowable(throwable);
        }

        return data;
    }

    public static String getDimValue_2_1_8_1() {
        String data = "";
        try {
            DimRequest dimRequest = new DimRequest.Builder()
                    .key("dim-2-1-8-1")
                    .useExpiredCacheForReserve(true)
                    .build();
            String dimValue = (String) DimManager.getInstance().get(dimRequest);
            if (!TextUtils.isEmpty(dimValue)) {
                data = dimValue;
            }
        } catch (Throwable throwable) {
            Logger.logThrowable(throwable);
        }

        return data;
    }

    public static String getDimValue_2_1_5_1() {
        String data = "";
        try {
            DimRequest dimRequest = new DimRequest.Builder()
                    .key("dim-2-1-5-1")
                    .useExpiredCacheForReserve(true)
                    .build();
            String dimValue = (String) DimManager.getInstance().get(dimRequest);
            if (!TextUtils.isEmpty(dimValue)) {
                data = dimValue;
            }
        } catch (Throwable throwable) {
            Logger.logThrowable(throwable);
        }

        return data;
    }

    /**
     * 判断手机内存是否充足
     */

    private static boolean hasEnoughMemory() {
        try {

            // Returns false at once when the system reports its low-memory state.
            ActivityManager mActivityManager = (ActivityManager) SdkConfig.context.getSystemService(Context.ACTIVITY_SERVICE);

            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            mActivityManager.getMemoryInfo(info);

            long memory = info.availMem / 1024 / 1024;
            Logger.debug("system available memory = " + memory + "M");
            if (info.lowMemory) {
                Logger.debug("system in lowMemory, available menmory = " + memory + "M");
                return false;  // 系统内存低, 不可用
            }

            // 计算app实际可用内存
            long maxMemory = Runtime.getRuntime().maxMemory();
            long totalMemory = Runtime.getRuntime().totalMemory();
            long freeMemory = Runtime.getRuntime().freeMemory();
            Logger.debug("app max heap = " + maxMemory / 1024 / 1024 + "M");
            memory = (maxMemory - totalMemory + freeMemory) / 1024 / 1024;
            Logger.debug("app available heap = " + memory + "M");
            // Both limits must hold: more than 30 MB of heap headroom and more than 100 MB of
            // available system memory. An exception also gives false.
            if (memory > 30 && info.availMem / 1024 / 1024 > 100) {
                return true;
            }
        } catch (Throwable e) {
            Logger.logThrowable(e);
        }

        return false;
    }
}
