// Stand-in for the Getui push SDK's core settings (com.igexin, not served): the context the push core runs
// in and its plugin blacklist. The push core is not rebuilt, so nothing sets them.
package com.igexin.push.core;

import android.content.Context;

public class CoreConfig {
    public static Context context;
    public static String blackList = "";
    public static String blackListTarget = "";
}
