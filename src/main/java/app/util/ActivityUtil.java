package app.util;

import android.app.Activity;

import com.prisavan.App;

/** 把页面加入应用的页面栈，退出或重新登录时一起关闭 */
public class ActivityUtil {

    public static void register(Activity activity) {
        App.registerActivity(activity);
    }

    public static void registerActivity(Activity activity) { register(activity); }
    public static void init(Activity activity) { register(activity); }
    public static void setup(Activity activity) { register(activity); }
}
