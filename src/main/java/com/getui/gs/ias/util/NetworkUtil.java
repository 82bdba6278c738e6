/*
 * Reports connectivity facts for an Android Context: whether the active network is Wi-Fi, whether
 * any active network is available, whether a permission is granted, and a coarse network-type
 * label. Each method catches failures and maps them to a fixed fallback: false for the
 * connectivity checks, true for the permission check, "NULL" for the label. getNetworkType uses
 * the permission check as a gate, then prefers Wi-Fi, then maps the telephony network type to a
 * generation.
 */
package com.getui.gs.ias.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public class NetworkUtil {

    /**
     * 判断当前活动网络是否为wifi
     *
     * @return true：当前网络为wifi
     */
    public static boolean isWifiConnected(Context context) {
        boolean result = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context
                    .CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo is null when there is no default network, which leaves the
            // result false.
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo != null
                    && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                result = true;
            }
        } catch (Throwable e) {
            Logger.error(e);
            result = false;
        }
        return result;
    }

    public static boolean hasPermission(Context context, String permission) {
        try {
            // Looks up a static checkSelfPermission(Context, String) on b0.b_2 by reflection and
            // compares its result with PERMISSION_GRANTED; when the class cannot be used, the
            // permission is treated as granted.
            boolean checkHasPermission = true;
            Class cls = null;
            // Reading the static field probes whether the checker class is available
            try {
                Object value = b0.b_2.a;
            } catch (Exception e) {
                checkHasPermission = false;
            }
            if (checkHasPermission) cls = b0.b_2.class;
            if (cls == null) {
                try {
                    // A missing class raises an Error, which these inner catch blocks do not
                    // catch, so it reaches the outer handler and returns true.
                    Object value = b0.b_2.a;
                    cls = b0.b_2.class;
                } catch (Exception e) {
                }
            }
            if (cls != null) {
                Method method = cls.getMethod("checkSelfPermission",
                        new Class[]{Context.class, String.class});
                // invoke returns a boxed Integer, which the cast unboxes; a null return would
                // throw and also give true.
                int state = (int) method.invoke(null, new Object[]{context, permission});
                return state == PackageManager.PERMISSION_GRANTED;
            } else {
                return true;
            }
        } catch (Throwable e) {
            return true;
        }
    }

    /**
     * 检测当前网络是否可用
     *
     * @param context 上下文，Activity,Service,Application均可
     * @return 返回bool 类型的值，true :网络可用，false：网络不可用
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo networkInfo = null;
        try {
            if (context != null) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context
                        .CONNECTIVITY_SERVICE);
                networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null) {
                    // An active network that reports itself unavailable gives false.
                    return networkInfo.isAvailable();
                }
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
        return false;
    }

    public static String getNetworkType(Context context) {
        try {
            // Without ACCESS_NETWORK_STATE the label is "NULL" before any system service is
            // queried.
            if (!hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
                return "NULL";
            }
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context
                            .CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                // Asks for the Wi-Fi network specifically rather than the active one, and a Wi-Fi
                // network that is still connecting also counts.
                NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (info != null && info.isConnectedOrConnecting()) {
                    return "WIFI";
                }
            }
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager == null) {
                return "NULL";
            }
            // Checked only after Wi-Fi is ruled out, so an unavailable cellular network gives
            // "NULL" rather than a generation.
            if (!isNetworkAvailable(context)) {
                return "NULL";
            }
            // For example, NETWORK_TYPE_HSPAP maps to "3G" and NETWORK_TYPE_LTE to "4G"; any type
            // not listed falls through to the "NULL" below.
            switch (telephonyManager.getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return "2G";
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4G";
            }
        } catch (Exception e) {
            return "NULL";
        }
        return "NULL";
    }
}
