package app.util;

import android.content.Context;

/** Another name the screens use for {@link ScreenUtils}. */
public class ScreenUtil {

    public static int getScreenWidth(Context context) {
        return ScreenUtils.getScreenWidth(context);
    }
}
