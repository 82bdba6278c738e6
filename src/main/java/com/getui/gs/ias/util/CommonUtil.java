/*
 * Static helpers used around event collection: validating an event's JSON properties against
 * reserved names and allowed value types, trimming and expanding '#'-separated view hierarchy
 * paths, and reading device and app details such as carrier, manifest meta-data, screen metrics
 * and resource ids. Several methods share state in SdkConfig: context must be set before the
 * metric and resource helpers run, baseDepth bounds trimHierarchy, currentHierarchy feeds
 * getHierarchyPath, and getCurrentActivity writes currentActivityRef. Many methods catch their own
 * failures, log them through Logger and return a fallback such as null, 0, -1, "" or the unchanged
 * input.
 */
package com.getui.gs.ias.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ViewParent;

import com.getui.gs.ias.core.SdkConfig;
import com.getui.gs.ias.entities.Event;
import com.getui.gs.ias.exception.EventValidationException;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CommonUtil {

    /**
     * Property names rejected by validateEventProperties for events of type 13 or 15;
     * List.contains makes the match exact and case-sensitive.
     */
    private static final List<String> RESERVED_EVENT_KEYS = new ArrayList<String>() {
        {
            add("$country");
            add("$city");
            add("$province");
            add("$app_version");
            add("$channelId");
            add("$time");
            add("$lib_version");
            add("$manufacturer");
            add("$model");
            add("$os");
            add("$os_version");
            add("$screen_height");
            add("$screen_width");
            add("$wifi");
            add("$carrier");
            add("$network_type");
            add("$duration");
        }
    };

    /**
     * Property names rejected only for events of type 14.
     */
    private static final List<String> RESERVED_FIRST_VISIT_KEYS = new ArrayList<String>() {
        {
            add("$firstvisittime");
        }
    };

    /**
     * Counts matches by cutting the string just past the start of each match, so overlapping
     * matches are counted: "aaa" with key "aa" gives 2. A failure such as a null input is logged
     * and yields 0.
     */
    public static int countOccurrences(String input, String key) {
        int count = 0;
        try {
            while (true) {
                int index = input.indexOf(key);
                if (index != -1) {
                    input = input.substring(index + 1);
                    count++;
                } else {
                    return count;
                }
            }
        } catch (Throwable e) {
            Logger.logThrowable(e);
        }
        return 0;
    }

    /**
     * Reads ActivityThread's private activity records through reflection and returns the first
     * one, in the map's iteration order, whose paused flag is false. That activity is also cached
     * in SdkConfig.currentActivityRef as a weak reference, which ToastUtil reads. Returns null
     * when no record is unpaused or any reflective step fails.
     */
    public static Activity getCurrentActivity() {
        try {
            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map activities = (Map) activitiesField.get(activityThread);
            for (Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    Activity activity = (Activity) activityField.get(activityRecord);
                    SdkConfig.currentActivityRef = new WeakReference<>(activity);
                    return activity;
                }
            }
        } catch (Exception e) {
            Logger.logThrowable(e);
        }
        return null;
    }

    /**
     * 校验Event的属性是否符合命名规范
     *
     * @param event
     * @return Null：表示不符合规范；Event：符合命名规范的Event
     */
    public static Event validateEventProperties(Event event) {
        // Checks every key of the event's JSON, and a null JSON object passes unchanged. The first
        // bad key or value throws, and the catch below logs it so the method returns null. Type 13
        // and 15 events are checked against RESERVED_EVENT_KEYS, type 14 against
        // RESERVED_FIRST_VISIT_KEYS, and other types skip the reserved-name checks.
        try {
            JSONObject jsonObject = event.getJsonObject();
            if (jsonObject == null) {
                return event;
            }
            for (Iterator<String> iterator = jsonObject.keys(); iterator.hasNext(); ) {
                String key = iterator.next();
                if (key == null || key.length() < 1) {
                    // key 不可为null 或者 空字符串
                    throw new EventValidationException("The key is empty.");
                }
                if ((13 == event.getType() || 15 == event.getType()) && RESERVED_EVENT_KEYS.contains(key)) {
                    // 属性名称不可以为预留属性名称
                    throw new EventValidationException("The key '" + key + "' is invalid.");
                }
                if (14 == event.getType() && RESERVED_FIRST_VISIT_KEYS.contains(key)) {
                    // 属性名称不可以为预留属性名称
                    throw new EventValidationException("The key '" + key + "' is invalid.");
                }
                Object value = jsonObject.get(key);
                // Date passes this check only so the next block can turn it into text. Anything
                // else, such as a nested JSONObject, a JSONArray or JSONObject.NULL, fails.
                if (!((value instanceof String) || (value instanceof Number) || (value instanceof Boolean) || (value instanceof Date))) {
                    // 属性值可以是 String/Number/Boolean 类型
                    throw new EventValidationException("The property value must be an instance of String/Number/Boolean. [key='" + key + "', value='" + value.toString() + "']");
                }
                if (value instanceof Date) {
                    // Replaces the Date under the same key with text in this 24-hour pattern,
                    // formatted in the device's default time zone.
                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    jsonObject.put(key, dateFormat.format((Date) value));
                    event.setJsonObject(jsonObject);
                }
            }
            return event;
        } catch (Exception e) {
            Logger.logThrowable(e);
        }
        return null;
    }

    /**
     * Scales by display density and adds 0.5 before truncating, which rounds: 10dp at density 2.75
     * gives 27.5 + 0.5 = 28 px. SdkConfig.context must already be set.
     */
    public static int dpToPx(float dp) {
        DisplayMetrics displayMetric = SdkConfig.context.getResources().getDisplayMetrics();
        return (int) (dp * displayMetric.density + 0.5f);
    }

    /**
     * Returns null unless READ_PHONE_STATE is granted, the telephony service exists and the
     * subscriber ID is non-empty. Otherwise the label comes from getCarrierNameByCode, which has
     * its own catch-all fallback.
     */
    public static String getCarrierName(Context context) {
        try {
            if (NetworkUtil.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                try {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (telephonyManager != null) {
                        String operatorCode = telephonyManager.getSubscriberId();
                        if (!TextUtils.isEmpty(operatorCode)) {
                            return getCarrierNameByCode(operatorCode);
                        }
                    }
                } catch (Exception e) {
                    Logger.logThrowable(e);
                }
            }
        } catch (Exception e) {
            Logger.logThrowable(e);
        }
        return null;
    }

    /**
     * 得到程序的Metadata信息
     *
     * @param context 上下文环境
     * @param name    名称
     * @return String 对应key值
     */
    public static String getMetaData(Context context, String name) {
        String metaData = "";
        try {
            // Bundle.getString yields null for an entry that is not a string, so the fallback
            // reads the raw value and keeps only Integers. A numeric manifest value such as 123 is
            // stored as an Integer and becomes "123". Other types, or a missing metaData bundle,
            // give "".
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai != null) {
                if (ai.metaData != null) {
                    metaData = ai.metaData.getString(name);
                    if (TextUtils.isEmpty(metaData)) {
                        Object value = ai.metaData.get(name);
                        metaData = value instanceof Integer ? Integer.toString((Integer) value) : "";
                    }
                }
            } else {
                return "";
            }
        } catch (Exception e) {
            Logger.logThrowable(e);
        }
        return metaData;
    }

    /**
     * 按照base_depth对路径进行裁剪，只保留$base_depth层的路径
     *
     * @param targetHierarchy 要被裁剪的路径
     * @return 裁剪后的路径
     */
    public static String trimHierarchy(String targetHierarchy) {
        try {
            // Each '#' separates two segments. trimStart is how many separators exceed
            // SdkConfig.baseDepth, and the loop cuts that many trailing segments. With "A#B#C#D"
            // and baseDepth 2, 3 - 2 = 1, so the result is "A#B#C".
            int trimStart = CommonUtil.countOccurrences(targetHierarchy, "#") - SdkConfig.baseDepth;
            if (trimStart <= 0) {  // 路径层级小于等于base_depth，无需被裁剪
                return targetHierarchy;
            } else {
                // 截断路径
                for (int i = 0; i < trimStart; i++) {
                    targetHierarchy = targetHierarchy.substring(0, targetHierarchy.lastIndexOf("#"));
                }
                return targetHierarchy;
            }
        } catch (Throwable e) {  // 如果截取过程中出现异常，不做截断处理，直接使用原路径
            Logger.logThrowable(e);
        }
        return targetHierarchy;
    }


    /**
     * Matches by class name along the superclass chain, so subclasses are accepted and no
     * compile-time reference to the RecyclerView class is needed. isViewPager below works the same
     * way.
     */
    public static boolean isRecyclerView(ViewParent pView) {
        return isInstanceOf(pView.getClass(), "androidx.recyclerview.widget.RecyclerView");
    }

    /**
     * 获得状态栏的高度
     */
    public static int getStatusBarHeight() {
        int statusHeight = 0;
        // Looks up the platform's status_bar_height dimension in the "android" package and keeps 0
        // when that resource is absent.
        int resourceId = SdkConfig.context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusHeight = SdkConfig.context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusHeight;
    }

    /**
     * 根据资源名和资源类型获取资源id
     *
     * @param defType 资源类型
     * @param name    资源名称
     * @return int 资源的id
     */
    public static int getResourceId(String name, String defType) {
        // -1 only signals an exception. A name that simply isn't found makes getIdentifier return
        // 0. The lookup is limited to the host app's package.
        int resId = -1;
        try {
            ApplicationInfo info = SdkConfig.context.getApplicationInfo();
            resId = SdkConfig.context.getResources().getIdentifier(name, defType, info.packageName);
        } catch (Throwable e) {
            Logger.logThrowable(e);
        }
        return resId;
    }

    /**
     * Prefix-matches the code against CARRIER_NAMES, so a subscriber ID starting "46001..."
     * resolves to the "46001" entry. Empty input, no match and a failure all give the catch-all
     * label 其他.
     */
    public static String getCarrierNameByCode(String operatorCode) {
        try {
            if (TextUtils.isEmpty(operatorCode)) {
                return "其他";
            }
            for (Map.Entry<String, String> entry : CARRIER_NAMES.entrySet()) {
                if (operatorCode.startsWith(entry.getKey())) {
                    return entry.getValue();
                }
            }
        } catch (Exception e) {
            Logger.logThrowable(e);
        }
        return "其他";
    }

    /**
     * Recursively compares canonical names up the superclass chain and returns false on reaching
     * android.view.ViewGroup. A class outside ViewGroup's tree climbs past Object to a null
     * superclass, and an anonymous or local class has a null canonical name. The exception either
     * case raises is caught and also yields false.
     */
    private static boolean isInstanceOf(Class<?> pClass, String pClassName) {
        try {
            if (TextUtils.isEmpty(pClassName)) {
                return false;
            }
            if (pClass.getCanonicalName().equals(pClassName)) {
                return true;
            }
            if (pClass.getCanonicalName().equals("android.view.ViewGroup")) {
                return false;
            }
            Class<?> superClass = pClass.getSuperclass();
            return isInstanceOf(superClass, pClassName);
        } catch (Throwable e) {
            Logger.logThrowable(e);
        }
        return false;
    }

    /**
     * Expands SdkConfig.currentHierarchy into itself and each ancestor by dropping the last '#'
     * segment each round: "A#B#C" gives ["A#B#C", "A#B", "A"]. Returns null if an exception
     * occurs, for example when currentHierarchy is null.
     */
    public static List<String> getHierarchyPath() {
        List<String> hierarchyPathList = new ArrayList<>();
        try {
            String tempHierarchyPath = SdkConfig.currentHierarchy;
            while (true) {
                hierarchyPathList.add(tempHierarchyPath);
                if (tempHierarchyPath.lastIndexOf("#") != -1) {
                    tempHierarchyPath = tempHierarchyPath.substring(0, tempHierarchyPath.lastIndexOf("#"));
                } else {
                    break;
                }
            }
        } catch (Throwable e) {
            Logger.logThrowable(e);
            return null;
        }
        return hierarchyPathList;
    }

    public static boolean isViewPager(ViewParent pView) {
        return isInstanceOf(pView.getClass(), "androidx.viewpager.widget.ViewPager");
    }

    /**
     * Returns raw display pixels from SdkConfig.context, widened to float. getScreenHeight below
     * works the same way.
     */
    public static float getScreenWidth() {
        DisplayMetrics dm = SdkConfig.context.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        return width;
    }

    public static float getScreenHeight() {
        DisplayMetrics dm = SdkConfig.context.getResources().getDisplayMetrics();
        int height = dm.heightPixels;
        return height;
    }

    /**
     * All keys are distinct five-digit strings, so none is a prefix of another. HashMap's
     * unspecified iteration order therefore cannot change which entry getCarrierNameByCode
     * matches.
     */
    private static final Map<String, String> CARRIER_NAMES = new HashMap<String, String>() {
        {
            put("46000", "中国移动");
            put("46002", "中国移动");
            put("46007", "中国移动");
            put("46008", "中国移动");

            put("46001", "中国联通");
            put("46006", "中国联通");
            put("46009", "中国联通");

            put("46003", "中国电信");
            put("46005", "中国电信");
            put("46011", "中国电信");

            put("46004", "中国卫通");

            put("46020", "中国铁通");
        }
    };
}
