package app.compat2;

import android.content.Context;

import androidx.core.content.ContextCompat;

/** 权限与颜色：结果为 PackageManager.PERMISSION_GRANTED 或 PERMISSION_DENIED */
public final class PermissionChecker {

    public static int checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    public static int hasPermission(Context context, String permission) { return checkSelfPermission(context, permission); }
    public static int check(Context context, String permission) { return checkSelfPermission(context, permission); }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }
}
