/*
 * Reports whether a service with the given class name is running by scanning the services
 * ActivityManager lists; a missing ActivityManager counts as not running.
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;

public class ServiceUtil {

    /** 本应用中该类名的服务是否在运行 */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // Integer.MAX_VALUE asks for every running service, so a match is not missed because of a
        // capped count.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (className.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
