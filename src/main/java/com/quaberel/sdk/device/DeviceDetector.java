/*
 * Works out which of three device families the phone belongs to and caches the answer as a
 * CoreConsts.Device code. detectDevice tries a brand check backed by a system property, then a
 * scan of installed packages, then a brand check backed by a service query, and stops at the first
 * that succeeds. The result sits in a static field, so after a match later calls return at once.
 * CoreContextHolder.context must be set before calling, because the last check does not catch a
 * failure from it.
 */
package com.quaberel.sdk.device;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;

import com.quaberel.sdk.core.CoreConsts;
import com.quaberel.sdk.core.CoreContextHolder;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Device detection
 */
public final class DeviceDetector {
    private static String smartisanBrand = "Smartisan".toLowerCase();

    /**
     * Stays NONE until a check succeeds, so a device that matches nothing is checked again on
     * every call.
     */
    private static int cachedDeviceCode = CoreConsts.Device.NONE.code;

    public static int detectDevice() {

        if (cachedDeviceCode == CoreConsts.Device.NONE.code) {

            if (isSmartisan()) {

                cachedDeviceCode = CoreConsts.Device.SMARTISAN.code;

            } else if (hasMatchingPackage()) {

                cachedDeviceCode = CoreConsts.Device.HISENSE.code;

            } else {

                /*
                 * SONY
                 */
                String brand = Build.BRAND.toLowerCase();
                // Short-circuiting means the service query runs only when the lowercased brand
                // contains the substring.
                boolean detectedSony = !TextUtils.isEmpty(brand)
                        && brand.contains("sony") && detectSony();

                if (detectedSony) {
                    cachedDeviceCode = CoreConsts.Device.SONY.code;
                }
            }
        }

        return cachedDeviceCode;
    }

    /**
     * 比较版本大小
     *
     * @return -2 异常错误，-1 左边小，0 相等，1 左边大
     */
    private static int compareVersions(String thisVer, String thatVer) {

        // Example: "4.1.2-beta" against "4.1" strips the suffix to "4.1.2", finds 4 and 1 equal,
        // then the leftover part 2 is positive, so the result is 1.
        int rs = 0;

        // 去除"-alpha" "-beta" "-stable" 等多余字符串，只取 "-" 最左边部分
        String[] strArr = thisVer.split("-");
        thisVer = strArr[0].trim();

        thatVer = thatVer.trim();

        // 正在比较的版本号是不是数字
        if (!(thisVer.matches("([0-9]+)?((\\.[0-9]+)*)?") && thatVer.matches("([0-9]+)?((\\.[0-9]+)*)?"))) {
            // Only dot-separated digit groups pass; anything else gives -2, which callers that
            // test for a value of at least zero read as failure.
            return -2;// 非法数字
        }

        String tmp1[] = thisVer.split("\\.");
        String tmp2[] = thatVer.split("\\.");

        int l1 = tmp1.length, l2 = tmp2.length;

        int l = l1 > l2 ? l1 : l2;

        for (int i = 0; i < l; i++) {

            // Once one side runs out, only the longer side's trailing parts matter, and any
            // positive part makes it larger, so "1.0.0" equals "1".
            if (i >= l1 || i >= l2) {

                if (l1 > l2) {
                    for (; i < l1; i++) {
                        int tmpVer = Integer.parseInt(tmp1[i]);
                        if (tmpVer > 0) {
                            rs = 1;
                        }
                    }
                } else {
                    for (; i < l2; i++) {
                        int tmpVer = Integer.parseInt(tmp2[i]);
                        if (tmpVer > 0) {
                            rs = -1;
                        }
                    }
                }
                break;

            } else {
                // A digit run too long for int makes parseInt throw NumberFormatException, which
                // reaches the caller.
                int ver1 = Integer.parseInt(tmp1[i]);
                int ver2 = Integer.parseInt(tmp2[i]);
                if (ver1 > ver2) {
                    rs = 1;
                    break;
                } else if (ver1 < ver2) {
                    rs = -1;
                    break;
                }
            }

        }

        return rs;
    }

    /**
     * 如果手机的品牌是"smartisan" 同时"ro.smartisan.version" 不小于给定版本
     */
    private static boolean isSmartisan() {

        try {
            final String brand = Build.BRAND;

            if (TextUtils.equals(smartisanBrand, brand.toLowerCase())) {

                // 这里直接取消警告了。
                @SuppressLint("PrivateApi")
                Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
                get.setAccessible(true);
                // Reads a build property through the hidden SystemProperties.get(key, default);
                // when it is unset, "unknown" fails the digit regex, so the comparison gives -2.
                String smartisanVersion = (String) get.invoke(null, "ro.smartisan.version", "unknown");

                int chkVer = compareVersions(smartisanVersion, "");

                if (chkVer >= 0) {
                    return true;
                }

            }

        } catch (Throwable e) {
            // Any failure, such as a null brand or a missing reflective method, ends in false.
            e.getMessage();
        }

        return false;
    }

    /**
     * Hisense
     */
    private static boolean hasMatchingPackage() {

        try {
            // An exception while listing packages is caught below and gives false.
            List<PackageInfo> packageInfoList = CoreContextHolder.context.getPackageManager().getInstalledPackages(0);
            for (PackageInfo packageInfo : packageInfoList) {
                if ("".equalsIgnoreCase(packageInfo.packageName)) {
                    return true;
                }
            }
        } catch (Throwable e) {
            e.getMessage();
        }

        return false;
    }

    /**
     * Sony
     */
    private static boolean detectSony() {

        boolean detected = false;

        // Query to see if the service exists
        Intent in = new Intent("com.sonymobile.action.service.DEVICE_SDK_INFO");
        // A non-empty list means at least one installed service handles this action; exceptions
        // here are not caught and reach detectDevice.
        List<ResolveInfo> resolves = CoreContextHolder.context.getPackageManager().queryIntentServices(in, 0);

        if (resolves != null && resolves.size() > 0) {
            detected = true;
        }

        return detected;
    }

}
