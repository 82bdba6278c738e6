package app.compat2;

import androidx.core.app.AppOpsManagerCompat;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

public final class PermissionChecker2 {
    /*
     * Returns {@link PackageManager#PERMISSION_GRANTED}, {@link PackageManager#PERMISSION_DENIED},
     * or -2 when the app op for the permission is not allowed. If the given permission
     * has no associated app op, the return value reflects only the permission check.
     */
    public static int checkPermissionAndOp(Context context, String permission,
                                           int pid, int uid, String packageName) {
        // The permission check runs first, so a denied permission returns before any app op is
        // noted.
        int result = context.checkPermission(permission, pid, uid);
        if (result == PackageManager.PERMISSION_DENIED) {
            return PackageManager.PERMISSION_DENIED;
        }
        String op = AppOpsManagerCompat.permissionToOp(permission);
        if (op == null) {
            // A permission with no app op is granted on the permission check alone.
            return PackageManager.PERMISSION_GRANTED;
        }
        if (packageName == null) {
            String[] packages = context.getPackageManager().getPackagesForUid(uid);
            // A uid that maps to no package cannot have its op noted, so it is denied.
            if (packages == null || packages.length <= 0) {
                return PackageManager.PERMISSION_DENIED;
            }
            // With several packages sharing the uid, only the first is used for the op.
            packageName = packages[0];
        }
        // noteOp records the access as well as checking it, so each call counts as one use of the
        // op.
        if (AppOpsManagerCompat.noteProxyOp(context, op, packageName) == AppOpsManager.MODE_ALLOWED) {
            return PackageManager.PERMISSION_GRANTED;
        } else {
            // Any mode other than allowed, including ignored and errored, yields -2.
            return -2;
        }
    }

    /*
     * Checks whether the current package in the current process has the
     * given permission and whether the app op that corresponds to the given permission
     * is allowed.
     */
    public static int checkCurrentPermission(Context context, String permission) {
        // Uses this process's pid and uid with this app's package name, so the package lookup by
        // uid is skipped.
        return checkPermissionAndOp(context, permission, Process.myPid(), Process.myUid(),
                context.getPackageName());
    }
}
