// Stand-in for the vendor push SDK's context holder (com.quaberel.sdk, the renamed vendor-push part of the
// push SDK; not served): the application context the SDK's core keeps once it starts. The push core is not
// rebuilt, so nothing sets it here.
package com.quaberel.sdk.core;

import android.content.Context;

public class CoreContextHolder {
    public static Context context;
}
