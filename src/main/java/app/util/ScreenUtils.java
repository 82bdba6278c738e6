package app.util;

import android.content.Context;
import android.util.DisplayMetrics;

public final class ScreenUtils {
    public static DisplayMetrics metrics;

    public static DisplayMetrics getDisplayMetrics2(Context ctx) {
        if (metrics != null) {
            return metrics;
        }
        return ctx.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth(Context ctx) {
        return getDisplayMetrics2(ctx).widthPixels;
    }
}
