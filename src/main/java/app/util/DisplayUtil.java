package app.util;

import android.content.Context;
import android.util.DisplayMetrics;

/** Another name the screens use for {@link DisplayUtils}. */
public class DisplayUtil extends DisplayUtils {

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return DisplayHelper.getMetrics(context);
    }
}
