package app.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayHelper {

    public static DisplayMetrics getMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
