package app.util;

import android.app.Activity;

/** Another name the screens use for the status-bar helpers of {@link PermissionUtil}. */
public class StatusBarUtil extends PermissionUtil {

    public static boolean setLightMode(Activity activity, boolean dark) { return setStatusBarLightMode(activity, dark); }
    public static boolean setStatusBarStyle(Activity activity, boolean dark) { return setStatusBarLightMode(activity, dark); }
    public static void setColor(Activity activity, int color) { setStatusBarColor(activity, color); }
}
