package app.theme;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import androidx.core.content.ContextCompat;

import cn.talnono.R;

import app.util.PermissionUtil;

/**
 * Colours a home tab for the exam's template: template 0 (default) has a white page under a light
 * status bar with dark icons; the other templates put the page under the theme colour with a dark
 * status bar.
 */
public class ThemeUtils {

    public static void applyDefaultTheme(Activity activity, View rootView) {
        rootView.setBackgroundColor(Color.WHITE);
        if (!PermissionUtil.setStatusBarLightMode(activity, true)) {
            PermissionUtil.setStatusBarColor(activity, 0x55000000);
        }
    }

    public static void applyTemplateTheme(Activity activity, View rootView) {
        int color = ContextCompat.getColor(activity, R.color.theme_bar_title);
        rootView.setBackgroundColor(Color.WHITE);
        PermissionUtil.setStatusBarColor(activity, color);
        PermissionUtil.setStatusBarLightMode(activity, false);
    }
}
