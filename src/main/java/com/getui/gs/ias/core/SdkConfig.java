/*
 * Holds the SDK's process-wide state as public static fields that BiUploader reads and writes
 * directly, without locking. init sets the install channel and the timing and batching settings
 * from GsConfig with fallbacks, reads the version code and name from the PackageManager, and
 * registers the server host groups with ServerManager. context has to be set before init or
 * getReportConfig runs, since both use it. getReportConfig builds its ReportConfig once, from the
 * values present at its first call.
 */
package com.getui.gs.ias.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.getui.gs.ias.net.model.Base64Crypto;
import com.getui.gs.ias.net.model.ViewConfig;
import com.getui.gs.ias.net.report.ReportConfig;
import com.getui.gs.ias.util.CommonUtil;
import com.getui.gs.ias.util.DeviceInfo2;
import com.getui.gs.ias.util.Logger;
import com.getui.gtc.server.ServerManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SdkConfig {

    public static String appKey;
    public static String clientId;
    public static int versionCode;
    public static String appVersionName;
    public static String userId;
    public static String gtcid;

    public static String firstLaunchFlag;

    /**
     * Application context, used for package info, manifest meta-data, network checks and the
     * installed-app list.
     */
    public static Context context;

    public static String lastReportDate;

    public static String installChannel;

    /**
     * Stays empty until a bind succeeds; bindDevice sends isFirst 1 while it is empty and sets it
     * to "0" afterwards.
     */
    public static String bindFlag;

    public static String userName;

    public static String nickname;

    public static String customerId;

    public static String referrer;

    public static String pageName;

    public static String viewName;

    /**
     * Compressed into every page-view upload, so it must be non-null whenever uploadPageView runs.
     */
    public static Bitmap screenshot;

    public static String deviceId;

    public static long lastActiveTime;

    public static long lastUploadTime;

    public static String appIdValue;

    public static String lastBindDate;

    public static long lastReportTime;

    public static Long lastPauseTime;
    public static Long lastSessionTime;

    public static long uploadIntervalMillis;

    public static long batchStartTime;
    public static long batchEndTime;
    public static long lastBindTime;
    public static String sessionId;
    public static String activityName;
    public static String lastPageName;
    public static List<ViewConfig> completeConfigs;
    public static List<ViewConfig> completeConfigsPage;
    public static List<Base64Crypto> baseConfigs;
    public static List<WeakReference<View>> trackedViews;
    /**
     * Starts as "" and is replaced by fetchAccessToken; requests sent before that carry the empty
     * string.
     */
    public static String accessToken = "";
    public static int retryCount = 0;
    /*****************************reportConfig*****************************/
    private static ReportConfig reportConfig;

    public static ReportConfig getReportConfig() {
        // The config is built only once, so later changes to appIdValue, installChannel or gtcid
        // are not reflected in it.
        if (null == reportConfig) {
            reportConfig = new ReportConfig.ReportConfigBuilder()
                    .setAppId(appIdValue)
                    .setVersionCode(DeviceInfo2.getVersionCode(context))
                    .setVersionName(DeviceInfo2.getVersionName(context))
                    .setChannel(installChannel)
                    .setGtcid(gtcid)
                    .setSdkVersion("GS-IAS-3.0.0.0")
                    .build();
        }
        return reportConfig;
    }

    public static int uploadPeriodMinutes;

    public static int defaultUploadPeriod = 10;

    public static int maxBatchReportCount = 32;

    public static boolean enableSmartReporting = true;

    public static WeakReference<Activity> currentActivity = new WeakReference<>(null);
    public static long sessionTimeoutMillis;
    public static boolean initialized = false;
    public static int maxEventCount = 100;
    public static int uploadCountLimit = 10;
    public static int maxRetryCount = 10;
    /**
     * 5 * 1024 = 5120 bytes.
     */
    public static int maxCacheBytes = 5 * 1024;
    public static int maxPageCount = 10;
    public static int uploadStrategyType = 0;
    public static long pollIntervalMillis = 1000;
    /**
     * 3 * 60 * 60 * 1000 = 10,800,000 ms, which is three hours.
     */
    public static long cacheExpireMillis = 3 * 60 * 60 * 1000;
    public static boolean debugLogEnabled = false;
    public static boolean pageTrackEnabled = true;
    public static boolean eventTrackEnabled = true;
    public static boolean profileTrackEnabled = true;
    public static boolean firstLaunchReportEnabled = true;
    public static boolean appListEnabled = true;
    /**
     * Event ids the server answered with 1201; uploadEvent checks this list before sending and
     * appends to it on that status. Each class load starts it empty.
     */
    public static List<String> eventBlackList = new ArrayList<String>();
    /**
     * Set to true by uploadProfileEvent on a 1201 reply, after which all profile uploads are
     * skipped.
     */
    public static Boolean userBlackList = false;
    public static boolean uploading = false;

    public static int getUploadCount() {
        try {
            //优先使用非默认的配置值
            if (uploadPeriodMinutes != defaultUploadPeriod) {
                // Non-default values win, with the period checked first. Examples: period 5
                // returns 5 whatever the limit is; period 10 with limit 20 returns 20; both at 10
                // return defaultUploadPeriod, which is 10.
                return uploadPeriodMinutes;
            } else if (uploadCountLimit != 10) {
                return uploadCountLimit;
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return defaultUploadPeriod;
    }

    public static void init() {
        try {
            //初始化渠道号
            installChannel = GsConfig.getInstallChannel();
            if (TextUtils.isEmpty(installChannel)) {
                installChannel = CommonUtil.getMetaData(context, "GT_INSTALL_CHANNEL");
            }
            //未配置（为 0）时使用默认值
            sessionTimeoutMillis = (0 == GsConfig.getSessionTimoutMillis()) ? 30000L
                    : GsConfig.getSessionTimoutMillis();
            // A 0 from GsConfig means unset: the session timeout becomes 30000 ms, the period 10
            // and the batch count 32. The strategy-type and smart-reporting expressions end up
            // equal to the GsConfig value in every case.
            uploadPeriodMinutes = (0 == GsConfig.getUploadPeriodMinutes()) ? 10
                    : GsConfig.getUploadPeriodMinutes();
            uploadStrategyType = GsConfig.getUploadStrategyType() == 0
                    ? 0
                    : GsConfig.getUploadStrategyType();
            maxBatchReportCount = (0 == GsConfig.getMaxBatchReportCount()) ? 32
                    : GsConfig.getMaxBatchReportCount();
            enableSmartReporting = !GsConfig.getEnableSmartReporting() ?
                    GsConfig.getEnableSmartReporting() : true;
            Context appContext = SdkConfig.context;
            // If context is still null, the chain throws by this point at the latest, and the
            // catch skips the remaining steps, so versionCode, appVersionName and the server map
            // stay unset.
            PackageManager pm = appContext.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(appContext.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
            appVersionName = packageInfo.versionName;

            Map<String, List<String>> map = new HashMap<>();
            // Each key maps to two hosts split from a comma-separated list; "gs.as.https" is the
            // key that BiUploader's requests use. The built-in map is added before initServerMap
            // is called with the context.
            map.put("gs.cs", Arrays.asList(
                    "http://c-gs.getui.net,http://c-gs.gepush.com".split(",")));
            map.put("gs.as.https", Arrays.asList(
                    "https://gs.getui.net,https://gs.gepush.com".split(",")));
            map.put("gs.as", Arrays.asList(
                    "http://gs.getui.net,http://gs.gepush.com".split(",")));

            ServerManager.addBuildInServerMap(map);
            ServerManager.initServerMap(appContext);
        } catch (Exception e) {
            Logger.error(e);
        }
    }
}
