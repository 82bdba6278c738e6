/*
 * Reads the app's own version name from the package manager's record of its own package.
 */
package cn.talnono.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class SystemUtil {

    /** 应用版本名，取不到时为空串 */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Reached only when the lookup of the package fails.
            return "";
        }
    }
}
