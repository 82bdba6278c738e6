package app.compat;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/** 通知权限检查（系统设置中本应用的通知是否打开） */
public class NetworkChecker {

    private final NotificationManagerCompat manager;

    private NetworkChecker(Context context) {
        manager = NotificationManagerCompat.from(context);
    }

    public static NetworkChecker from(Context context) {
        return new NetworkChecker(context);
    }

    public boolean areNotificationsEnabled() {
        return manager.areNotificationsEnabled();
    }

    public boolean isConnected() {
        return areNotificationsEnabled();
    }
}
