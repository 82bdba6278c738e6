/*
 * Builds the parameter maps that the app's HTTP requests carry, and holds the device and
 * environment helpers that fill them. createSignedParams makes a seconds-level timestamp and a
 * random nonce, then signs them with sha1Signature. createUserParams copies that signed map and
 * adds device, network, resolution and app-version fields. createCommonParams instead starts from
 * createBaseParams and adds its own field names, a duration chosen from two App flags, and the
 * current time. getDeviceId keeps a generated UUID in PrefsStore under "deviceid" and reuses it
 * across calls.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;

import cn.talnono.R;

import com.prisavan.App;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * API 请求参数工具类（纯静态工具类）
 */
public class ApiParams {

    /**
     * 生成带签名参数的请求参数 Map。
     *
     * @return 包含 timestamp、from、nonce、signature 的签名参数
     */
    public static HashMap<String, String> createSignedParams() {
        // Integer division drops the milliseconds, so 12345 ms since the epoch becomes "12".
        String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);  // 时间戳（秒级）

        String salt = AppUtils.randomCode();

        // Only the SHA1 of the fixed key, timestamp and nonce goes into the map, never the key
        // itself. The timestamp and nonce hashed here are the same values that are sent alongside
        // it.
        String sign = sha1Signature("SIGN_KEY_PLACEHOLDER", timeStamp, salt);

        HashMap<String, String> params = new HashMap<>();
        params.put("timestamp", timeStamp);
        params.put("from", "androidapp");
        params.put("nonce", salt);           // 随机串
        params.put("signature", sign);       // 签名
        return params;
    }

    public static HashMap<String, String> createUserParams(Context context) {
        // The signed map is rebuilt on each call, so every user-params map carries a fresh
        // timestamp, nonce and signature.
        HashMap<String, String> map = new HashMap<>(createSignedParams());// 带签名参数
        String sysString = "Android " + Build.VERSION.RELEASE;
        map.put("mobiletype", String.format("%s %s", Build.BRAND, Build.MODEL));
        map.put("mobileos", sysString);
        map.put("uuid",App.getDeviceId(context));
        map.put("resolution", getResolution(context));

        map.put("networkmode", getNetworkType(context));
        map.put("app_name", context.getString(R.string.app_name));
        PackageManager manager = context.getPackageManager();
        // This is the fallback when the package lookup throws; the exception is only printed and
        // the request still goes out with this value.
        String versionName = "1.0.0";
        try {
            versionName = manager.getPackageInfo(
                    context.getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        map.put("app_version", versionName);
        // The build number is the text after the last dot, so "2.3.15" gives "15". With no dot,
        // lastIndexOf returns -1 and the whole name is used.
        map.put("app_build", versionName.substring(versionName.lastIndexOf(".") + 1));
        return map;
    }

    // 读取已保存的设备 id，不存在或无效时生成新的并保存
    public static String getDeviceId(Context context) {
        PrefsStore ps = new PrefsStore(context, null, 0);
        String deviceId = ps.getString("deviceid", "");
        // A new id is made when the stored one is empty or contains "0000". commit() writes
        // synchronously, so later calls read the saved id instead of making another.
        if (deviceId == null || TextUtils.isEmpty(deviceId) || deviceId.contains("0000")) {
            deviceId = generateUuid(context);
            ps.edit().putString("deviceid", deviceId).commit();
        }
        return deviceId;
    }
    /**
     * 创建公共上报参数。
     * 包含 IP、应用版本、设备型号、分辨率、时长等。
     *
     * @param context Android 上下文
     * @return 公共请求参数 Map
     */
    public static HashMap<String, String> createCommonParams(Context context) {

        // The keys differ from createUserParams ("appversion" against "app_version", "os" against
        // "mobileos"), so the two maps cannot stand in for each other.
        HashMap<String, String> map = createBaseParams();

        map.put("os", "android");                                           // 操作系统类型
        map.put("mobiletype", String.format("%s %s", Build.BRAND, Build.MODEL));  // 设备型号
        map.put("appname", context.getString(R.string.app_name));           // 应用名称

        PackageManager manager = context.getPackageManager();
        String versionName = "1.0";
        try {
            versionName = manager.getPackageInfo(
                    context.getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        map.put("appversion", versionName);                                 // 应用版本号
        // The same after-last-dot rule applies here, so the "1.0" fallback gives "0".
        map.put("appbuild", versionName.substring(versionName.lastIndexOf(".") + 1));  // 构建号
        map.put("resolution", getResolution(context));                      // 屏幕分辨率

        // "10" is used only when both flags are false; if either is true the value is "30".
        if (!App.isUpgrading && !App.isPlayerReady) {
            map.put("duration", "10");
        } else {
            map.put("duration", "30");
        }
        map.put("addtime", TimeUtil.now());
        return map;
    }

    /**
     * 获取当前设备的网络类型描述。
     * 返回值："WIFI"/"2G"/"3G"/"4G"/子类型名称/""
     *
     * @param context Android 上下文
     * @return 网络类型描述字符串
     */
    public static String getNetworkType(Context context) {
        String netType = "";

        // 获取系统连接管理器，查询当前活跃网络
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // When there is no active network, or it is not connected, the method logs and returns the
        // empty string.
        if (networkInfo == null || !networkInfo.isConnected()) {
            AppLog.logError("getNetworkType", "Network Type : " + netType);
            return netType;  // 无网络连接，返回空字符串
        }

        // Only WIFI and MOBILE are classified; any other connection type keeps "" and returns it.
        int nType = networkInfo.getType();

        // 分类网络类型
        if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = "WIFI";
        } else if (nType == ConnectivityManager.TYPE_MOBILE) {
            String subtypeName = networkInfo.getSubtypeName();
            AppLog.logError("getNetworkType",
                    "Network getSubtypeName : " + subtypeName);

            // 根据移动网络的子类型判断代数
            int networkType = networkInfo.getSubtype();
            // Mobile subtype codes are mapped to generation labels. LTE is the only subtype
            // labelled "4G", and any code not listed falls through to the name check.
            switch (networkType) {
                case TelephonyManager.NETWORK_TYPE_GPRS:    // 2G
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    netType = "2G";
                    break;

                case TelephonyManager.NETWORK_TYPE_LTE:     // 4G
                    netType = "4G";
                    break;

                case TelephonyManager.NETWORK_TYPE_HSDPA:   // 3G
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    netType = "3G";
                    break;

                // Names are compared case-insensitively. An unmatched subtype is returned
                // verbatim, so callers can get strings other than the documented labels.
                default:
                    // 按名称兜底判断
                    if (subtypeName.equalsIgnoreCase("TD-SCDMA") ||
                            subtypeName.equalsIgnoreCase("WCDMA") ||
                            subtypeName.equalsIgnoreCase("CDMA2000")) {
                        netType = "3G";
                    } else {
                        netType = subtypeName;
                    }
                    break;
            }

            AppLog.logError("getNetworkType",
                    "Network getSubtype : " + (networkType + "").toString());
        }

        AppLog.logError("getNetworkType", "Network Type : " + netType);
        return netType;
    }

    /**
     * 创建基础请求参数（from 与客户端 IP）。
     *
     * @return 基础参数 Map
     */
    public static HashMap<String, String> createBaseParams() {
        // Every map built by createCommonParams starts from these two fields.
        HashMap<String, String> map = new HashMap<String, String>();

        map.put("from", "androidapp");
        map.put("ip", NetworkUtils2.getIpAddress());                          // 客户端 IP 地址
        return map;
    }

    public static String getCachedUuid(Context context) {
        String deviceId = App.deviceId;
        // The fallback UUID is not stored, so while App.deviceId is null, each call returns a
        // different value.
        return deviceId == null ? generateUuid(context) : deviceId;
    }
    public static String generateUuid(Context context) {
        // The context is not used; each call returns a new random 36-character UUID string.
        return UUID.randomUUID().toString();
    }
    /**
     * SHA1 签名方法。
     * 将传入的字符串按字典序排列后拼接，再计算 SHA1。
     *
     * @param appKey    签名密钥
     * @param timestamp 时间戳
     * @param salt      随机串
     * @return SHA1 签名串
     */
    public static String sha1Signature(String appKey, String timestamp, String salt) {
        // 步骤1：将三个参数放入 List
        List<String> params = new ArrayList<>();
        params.add(appKey);
        params.add(timestamp);
        params.add(salt);

        // 步骤2：按字典序排序
        Collections.sort(params);

        // 步骤3：拼接排序后的字符串
        StringBuilder sb = new StringBuilder();
        for (String s : params) {
            sb.append(s);
        }

        // 步骤4：计算 SHA1 哈希
        return HexDigest.digest("SHA1", sb.toString());
    }
    /**
     * 获取屏幕分辨率字符串。
     * 格式示例："1080x2340"（宽x高，单位像素）
     *
     * @param context Android 上下文
     * @return 格式: "宽x高"（如 "1080x2340"）
     */
    public static String getResolution(Context context) {
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // 使用 getDefaultDisplay() 获取屏幕尺寸
        int width = windowManager.getDefaultDisplay().getWidth();
        int height = windowManager.getDefaultDisplay().getHeight();
        return width + "x" + height;
    }

}
