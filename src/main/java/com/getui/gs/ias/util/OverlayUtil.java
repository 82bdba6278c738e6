/*
 * Answers whether the app may draw overlay windows. checkOverlayPermission uses the platform
 * Settings check except on API level 26, where it instead tries adding and removing a zero-size
 * view through WindowManager and counts success as granted. checkOpPermission separately asks
 * AppOpsManager.checkOp, reached by reflection, about op code 24 for the calling uid and the app's
 * package.
 */
package com.getui.gs.ias.util;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class OverlayUtil {

    public static boolean canDrawOverlays(Context context) {

        // Settings.canDrawOverlays exists only from API level 23.
        return Settings.canDrawOverlays(context);
    }

    public static boolean checkOverlayPermission(Context context) {

        // Only level 26 exactly takes the view probe; every other level uses Settings.
        if (Build.VERSION.SDK_INT == 26) {
            return checkWindowOverlayPermission(context);
        } else {
            return Settings.canDrawOverlays(context);
        }
    }

    /**
     * 判定是否对悬浮窗口授权
     *
     * @param context
     * @return true为已经授权，false为拒绝
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean checkOpPermission(Context context) {
        // Stays false, so any exception in the reflective lookup or call means not granted.
        boolean flag = false;
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Class<?> localClass = AppOpsManager.class;
            Class<?>[] arrayOfClass = new Class[3];
            arrayOfClass[0] = Integer.TYPE;
            arrayOfClass[1] = Integer.TYPE;
            arrayOfClass[2] = String.class;
            Method method = localClass.getMethod("checkOp", arrayOfClass);
            Object[] arrayOfObject1 = new Object[3];
            arrayOfObject1[0] = Integer.valueOf(24);
            // Outside an incoming binder call, getCallingUid returns this process's own uid.
            arrayOfObject1[1] = Integer.valueOf(Binder.getCallingUid());
            arrayOfObject1[2] = context.getApplicationContext().getPackageName();
            Object result = method.invoke(manager, arrayOfObject1);
            int value = ((Integer) result).intValue();
            // Only MODE_ALLOWED counts as granted; MODE_IGNORED, MODE_ERRORED and MODE_DEFAULT all
            // give false.
            return value == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {

        }
        return flag;

    }

    /**
     * 判断是否有悬浮窗权限(适用于8.0)
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static boolean checkWindowOverlayPermission(Context context) {

        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm == null) return false;
            View viewToAdd = new View(context);
            // Built from fixed width, height, type, flag and format values and passed both to the
            // view and to addView.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(0, 0, 2038, 24, -2);
            viewToAdd.setLayoutParams(params);
            // addView throws when the window may not be added, which the catch turns into false;
            // removing the view at once means the probe leaves nothing on screen.
            wm.addView(viewToAdd, params);
            wm.removeView(viewToAdd);
        } catch (Exception e) {
            Logger.error("hasPermissionForO e:" + e.toString());
            return false;
        }
        return true;
    }
}
