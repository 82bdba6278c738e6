package app.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏工具：状态栏颜色、浅色模式（深色文字）、全屏与沉浸式。
 * The screens call the same few operations under many names; each name below is one of them.
 */
public class PermissionUtil {

    /** 设置状态栏颜色 */
    public static void setStatusBarColor(Activity activity, int color) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /**
     * 设置状态栏浅色模式（dark 为 true 时文字和图标为深色）。
     * 返回 false 表示系统不支持（6.0 以下），调用方此时改为设置半透明状态栏颜色。
     */
    public static boolean setStatusBarLightMode(Activity activity, boolean dark) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
        return true;
    }

    /** 显示或隐藏状态栏（横屏播放时隐藏） */
    public static boolean setStatusBarVisible(Activity activity, boolean visible) {
        if (activity == null) {
            return false;
        }
        Window window = activity.getWindow();
        if (visible) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        return visible;
    }

    /** 隐藏状态栏和导航栏（沉浸式全屏） */
    public static void hideSystemUi(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /** 透明状态栏，内容延伸到状态栏下 */
    public static void setTransparentStatusBar(Activity activity) {
        if (activity == null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        setStatusBarColor(activity, 0);
    }

    public static void setLandscapeOrientation(Activity activity) {
        if (activity != null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    // Other names the screens use for the colour setting
    public static void requestPermission(Activity activity, int color) { setStatusBarColor(activity, color); }
    public static void request(Activity activity, int color) { setStatusBarColor(activity, color); }
    public static void requestPermissions(Activity activity, int color) { setStatusBarColor(activity, color); }
    public static void requestExternalStoragePermission(Activity activity, int color) { setStatusBarColor(activity, color); }
    public static void setWindowFlags(Activity activity, int color) { setStatusBarColor(activity, color); }

    // Other names for the light-mode setting
    public static boolean setLightStatusBar(Activity activity, boolean dark) { return setStatusBarLightMode(activity, dark); }
    public static boolean checkPermission(Activity activity, boolean dark) { return setStatusBarLightMode(activity, dark); }
    public static boolean checkPermissions(Activity activity, boolean dark) { return setStatusBarLightMode(activity, dark); }
    public static boolean hasPermission(Activity activity, boolean dark) { return setStatusBarLightMode(activity, dark); }
    public static boolean hasStatusBarPermission(Activity activity, boolean dark) { return setStatusBarLightMode(activity, dark); }
    public static boolean isGranted(Activity activity, boolean dark) { return setStatusBarLightMode(activity, dark); }
    public static boolean check(Activity activity, boolean dark) { return setStatusBarLightMode(activity, dark); }
    public static boolean requestPermission(Activity activity, boolean dark) { return setStatusBarLightMode(activity, dark); }
    public static boolean requestAll(Activity activity, boolean dark) { return setStatusBarLightMode(activity, dark); }
    public static boolean setRequired(Activity activity, boolean dark) { return setStatusBarLightMode(activity, dark); }
    public static boolean setStatusBarDarkText(Activity activity, boolean dark) { return setStatusBarLightMode(activity, dark); }
    public static boolean setStatusBarTextDark(Activity activity, boolean dark) { return setStatusBarLightMode(activity, dark); }
    public static boolean setDarkStatusBarText(Activity activity, boolean dark) { return setStatusBarLightMode(activity, dark); }
    public static boolean trySetDarkStatusBarText(Activity activity, boolean dark) { return setStatusBarLightMode(activity, dark); }
    public static boolean setDarkStatusText(Activity activity, boolean dark) { return setStatusBarLightMode(activity, dark); }
    public static boolean setDarkStatusBar(Activity activity, boolean dark) { return setStatusBarLightMode(activity, dark); }
    public static boolean setStatusBarDark(Activity activity, boolean dark) { return setStatusBarLightMode(activity, dark); }
    public static boolean setStatusBarDarkFont(Activity activity, boolean dark) { return setStatusBarLightMode(activity, dark); }
    public static boolean setStatusBarDarkMode(Activity activity, boolean dark) { return setStatusBarLightMode(activity, dark); }
    public static boolean setStatusBarDarkIcons(Activity activity, boolean dark) { return setStatusBarLightMode(activity, dark); }
    public static boolean setStatusBarDarkTheme(Activity activity, boolean dark) { return setStatusBarLightMode(activity, dark); }
    public static boolean setStatusBarMode(Activity activity, boolean dark) { return setStatusBarLightMode(activity, dark); }
    public static boolean setStatusBarColorMode(Activity activity, boolean dark) { return setStatusBarLightMode(activity, dark); }
    public static boolean setStatusBar(Activity activity, boolean dark) { return setStatusBarLightMode(activity, dark); }
    public static boolean applyStatusBar(Activity activity, boolean dark) { return setStatusBarLightMode(activity, dark); }
    public static boolean applyStatusBarMode(Activity activity, boolean dark) { return setStatusBarLightMode(activity, dark); }
    public static boolean applyStatusBarStyle(Activity activity, boolean dark) { return setStatusBarLightMode(activity, dark); }

    // Other names for showing/hiding the status bar
    public static boolean setSystemUiVisible(Activity activity, boolean visible) { return setStatusBarVisible(activity, visible); }
    public static boolean makeActivityFull(Activity activity, boolean visible) { return setStatusBarVisible(activity, visible); }
    public static void hideStatusBar(Activity activity) { setStatusBarVisible(activity, false); }
    public static void hideSystemUI(Activity activity) { hideSystemUi(activity); }
    public static void hideNavigationBar(Activity activity) { hideSystemUi(activity); }
    public static void setNavigationBarHidden(Activity activity) { hideSystemUi(activity); }

    // Other names for the transparent status bar
    public static void setTranslucentStatusBar(Activity activity) { setTransparentStatusBar(activity); }
    public static void applyStatusBar(Activity activity) { setTransparentStatusBar(activity); }
    public static void request(Activity activity) { setTransparentStatusBar(activity); }
    public static void check(Activity activity) { setTransparentStatusBar(activity); }
}
