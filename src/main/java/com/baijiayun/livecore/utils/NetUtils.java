/*
 * Reports the device's active network through the platform ConnectivityManager, either as a small
 * app-defined code or as the platform's own type constant.
 */
package com.baijiayun.livecore.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {

    /**
     * Codes: -1 for a null context or a connected type other than ethernet, Wi-Fi or mobile; 0 for
     * no manager or no active network; 1 for a network not yet connected; 2 ethernet, 3 Wi-Fi, 4
     * mobile.
     */
    public static int getNetworkType(Context context) {
        if (context == null) {
            return -1;
        }

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null) {
            return 0;
        }

        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) {
            return 0;
        }

        if (!info.isConnected()) {
            return 1;
        }

        if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return 2;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 3;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return 4;
        }
        return -1;
    }

    /**
     * Returns ConnectivityManager's raw type constant, or -1 without a manager or active network.
     * Unlike getNetworkType, it does not check the context for null or whether the network is
     * connected.
     */
    public static int getSpecificNet(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return -1;
        }
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo == null) {
            return -1;
        }
        return activeNetworkInfo.getType();
    }
}
