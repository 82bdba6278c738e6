/*
 * Static settings read by SdkLogger: the app Context and the debug switch.
 */
package com.getui.gs.sdk.a;

import android.content.Context;

public class SdkConfig {
    public static Context context = null;
    public static boolean debugEnabled = false;
}
