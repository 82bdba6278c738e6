package app.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录存活的页面：创建时加入，销毁时移除；保存状态时记下该页面，恢复时可知它曾被系统回收。
 */
public class LifecycleUtil {

    public static final List<Activity> liveActivities = new ArrayList<>();
    public static final List<String> savedActivities = new ArrayList<>();

    public static void onActivityCreate(Activity activity) {
        if (!liveActivities.contains(activity)) {
            liveActivities.add(activity);
        }
    }

    public static void onActivityDestroy(Activity activity) {
        liveActivities.remove(activity);
    }

    public static void saveState(Activity activity) {
        String name = activity.getClass().getName();
        if (!savedActivities.contains(name)) {
            savedActivities.add(name);
        }
    }
}
