/*
 * Holds process-wide state in static fields of the app's Application: backend URLs, the logged-in
 * account, a list of open activities, a shared Volley queue with a bitmap cache, and many screen
 * flags. onCreate reads the channel from manifest meta-data, points all URLs at one server, and
 * opens the preferences store and Volley queue before it publishes instance. initSdks, run later,
 * sets the device id and starts the third-party SDKs. The account lives in memory and in
 * preferences with a save time that loadAccount honours for three hours. Two scheduled tasks
 * refresh the session and upload logs until onLogout cancels them.
 */
package com.prisavan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.LruCache;

import com.alibaba.cloudapi.sdk.model.HttpClientBuilderParams;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.baijiayun.BJYPlayerSDK;
import com.prisavan.activities.BaseApiActivity;
import com.prisavan.bean.Account;
import com.prisavan.bean.BuyedCategory;
import com.prisavan.bean.Course;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.TestPaperNew;
import cn.talnono.domain.Unit;
import com.prisavan.service.PlayerService;
import com.bokecc.sdk.mobile.live.DWLiveEngine;
import com.google.gson.Gson;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMSdkConfig;
import com.tencent.imsdk.session.SessionWrapper;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

import cn.talnono.R;
import app.net.CloudApiClient;
import app.util.AppLog;
import app.util.ApiParams;
import app.util.CheckOnlineRequest;
import app.util.EmptyUtils;
import app.util.LifecycleUtil;
import app.util.LogUploader;
import app.util.MiniProgramLauncher;
import app.util.PrefsStore;
import app.util.VolleyHttpUtil;

/**
 * 构建缓存、网络http请求相关信息
 */
@SuppressLint("NewApi")
public class App extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Handle of the periodic session refresh from startSessionRefresh; stopSessionRefresh cancels
     * it and sets it back to null.
     */
    public Future sessionRefreshTask;
    /**
     * Handle of the periodic log upload; stopLogUploadTask cancels and clears it, and onTerminate
     * calls that too.
     */
    public Future logUploadTask;
    /**
     * Created and started at most once by initChatHelper; releaseChatHelper cancels it and clears
     * the field so a later call can create a new one.
     */
    public CheckOnlineRequest chatHelper;

    public static BuyedCategory.ListBean pendingCategory;
    public static HomeSelectCourse.CourseListBean selectedCourse;

    public static String mainDomain;
    public static String cdnDomain;
    /**
     * setServer gives apiBaseUrl, ytkApiUrl and peManageApiUrl the same server value;
     * refreshSession builds its URL from ytkApiUrl.
     */
    public static String apiBaseUrl;
    public static String peApiBaseUrl;
    /** The course id of a link that opens a live room (with mainDomain, cdnDomain and peApiBaseUrl). */
    public static String linkCourseId;
    public static String ytkApiUrl;
    public static String peManageApiUrl;
    /**
     * The backend's base URLs, all from one setting (see {@link #setServer}); apiUrl ends with "/" as its callers
     * append paths without one.
     */
    public static String baseUrl, serverUrl, apiUrl, apiHost, apiPrefix, manageApiUrl, videoBaseUrl, videoApiUrl,
            contentServerUrl, baseApiUrl, userServerUrl, userBaseUrl, levelApiBaseUrl, articleBaseUrl;

    public static int networkRetry;

    /**
     * Built in onCreate on the application context, so requests are not tied to any one activity;
     * imageLoader shares it.
     */
    public static RequestQueue requestQueue;
    public static ImageLoader imageLoader;
    /**
     * With LruCache's default size of one per entry, it keeps the 100 most recently used bitmaps.
     * Being static, it is shared by every user of imageCache.
     */
    public static final LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(100);

    /**
     * Adapter that lets Volley's ImageLoader read and write the static bitmapCache. As an instance
     * field it already exists when onCreate hands it to imageLoader.
     */
    public ImageLoader.ImageCache imageCache = new ImageLoader.ImageCache() {
        @Override
        public Bitmap getBitmap(String key) {
            return bitmapCache.get(key);
        }

        @Override
        public void putBitmap(String key, Bitmap bitmap) {
            bitmapCache.put(key, bitmap);
        }
    };

    /**
     * Assigned as the last step of onCreate, so it is null before then; getInstance and
     * loadSelectedCategory depend on it.
     */
    public static App instance;
    public static boolean isRefreshing;
    public static int lastNetworkType = -1;
    /**
     * Default channel; onCreate replaces it with the manifest meta-data value BANGKAO_CHANNEL.
     */
    public static String channelName = "a-yyb-ytku";
    /**
     * Takes the default at class load; onCreate copies channelName again after reading the
     * meta-data, so both end with the same value.
     */
    public static String market = channelName;
    public static boolean forceUpdate = false;
    /**
     * In-memory account shared by both getAccount methods, saveAccount, loadAccount and the bundle
     * methods; null until one of them sets it.
     */
    public static Account account = null;
    public HomeSelectCourse homeSelectCourse;
    /**
     * Opened in onCreate; loadSelectedCategory reads the stored course selection from it under the
     * key App_category.
     */
    public static PrefsStore sharedPrefs;
    public HomeSelectCourse.CourseListBean firstCourse;// 首科目
    public BuyedCategory.ListBean buyedCategory;
    public HomeSelectCourse.CourseListBean currentCourse;
    public TestPaperNew testPaper;
    public static String lastError = "";
    public static boolean showGuide = true;
    public static boolean enableLog = true;
    public static boolean isOffline = false;
    /** The learning-analysis service (study report, watch records); set with the other base URLs. */
    public static String learningAnalysisUrl;
    public static boolean isInBackground = false;
    /**
     * Queue that the log upload task passes to LogUploader on each run in which it holds at least
     * one entry.
     */
    public static JSONArray pendingLogs;
    /**
     * In seconds; startLogUploadTask multiplies it by 1000, so 30 gives a first upload after 30000
     * ms and one every 30000 ms from then on.
     */
    public int logUploadInterval = 30;
    public static String deviceToken = "";
    public static String userToken = "";
    public static boolean isDebugBuild = false;
    public static boolean isAutoLogin = false;
    public static boolean enableCrashReport = true;
    public static boolean isFirstLaunch = false;
    public static boolean enableAnalytics = true;
    public static int loginCount = 0;
    public static int versionCode = -1;
    public static int lastVersionCode = -1;
    public static String lastSearchKeyword = "";
    public static int pageSize = 1;
    public static boolean enablePush = true;
    public static HashMap<String, Boolean> permissionCache
            = new HashMap<String, Boolean>();
    public static int errorCount = 0;
    /**
     * Empty until initSdks takes it from preferences or saveDeviceId fetches it; getDeviceId
     * treats an empty value, or one containing 0000, as unset.
     */
    public static String deviceId = "";
    public static boolean isWechatRegistered = false;

    /**
     * Activities are added by hand through registerActivity and removed through unregisterActivity
     * or, at the latest, by onActivityDestroyed below, however often they were added.
     */
    public static List<Activity> activityStack = new ArrayList<>();

    public static boolean isTestMode = false;
    public static boolean testEnv = false;
    public static boolean preReleaseEnv = false;
    public static boolean logUploadEnabled = false;
    public static boolean isOfflineMode = false;
    public static boolean isPlayerReady = false;
    public static boolean showTryLogin = true;
    public static boolean showModalBanner = false;
    public static boolean resetAdFlags = false;
    public static boolean skipPendingJump = false;
    public static boolean isChange = false;
    public static boolean needRefreshHome = false;
    public static boolean needRefreshCourse = false;
    public static boolean isLoggedIn = false;
    /** The bottom-bar tab shown now, and one to show next (-1: none); 9528 asks for the class tab. */
    public static int currentTab = -1;
    public static int pendingTab = -1;
    public static int pendingCourseId = -1;
    public static String jumpCourseTitle;
    public static String pendingCourseTitle;
    public static HomeSelectCourse.CourseListBean pendingClassCourse;
    public static boolean isUpgrading = false;
    public static boolean isProcessing = false;

    // The other version's screens (cn.talnono) keep their chosen course and unit, and the main screen's flags, here.
    public Course course;
    public Unit unit;
    public boolean flag;
    public boolean hasProject;
    public boolean isMainStarted;

    public Activity currentActivity;
    /** The screen a payment was started from; the pay result screen returns to it. */
    public Activity payActivity;
    /**
     * Set by initSdks; stopPlayerService and getPlayerIntent use it, so they need initSdks to have
     * run.
     */
    public Intent playerIntent;

    /**
     * Updates the in-memory account and stores it as JSON together with the current time;
     * loadAccount accepts the stored copy only within three hours of that time.
     */
    public static void saveAccount(Context context, Account acc) {
        account = acc;
        PrefsStore sp = new PrefsStore(context, null, 0);
        PrefsStore.PrefsEditor ed = sp.edit();
        ed.putLong("app_account_time", System.currentTimeMillis());
        ed.putString("app_account", new Gson().toJson(acc, Account.class));
        ed.commit();
    }

    /**
     * Finishes every listed activity whose class name matches act's, act included when it is
     * listed. finish only asks for the close; the entry leaves activityStack when
     * onActivityDestroyed runs.
     */
    public static void finishSameActivity(Activity act) {
        for (Activity activity : activityStack) {
            if (act.getClass().getName().equals(activity.getClass().getName())) {
                activity.finish();
            }
        }
    }

    /**
     * Same as finishSameActivity but matched against a class: finishActivitiesOfClass(X.class)
     * closes every open X.
     */
    public static void finishActivitiesOfClass(Class<?> clazz) {
        for (Activity activity : activityStack) {
            if (clazz.getName().equals(activity.getClass().getName()))
                activity.finish();
        }

    }

    /**
     * Null entries are skipped.
     */
    public static void finishAllActivities() {
        for (Activity activity : activityStack) {
            if (activity != null)
                activity.finish();
        }
    }

    /**
     * Finishes every listed activity whose class differs from clazz, so only instances of clazz
     * stay open.
     */
    public static void finishActivitiesExceptClass(Class<?> clazz) {
        for (Activity activity : activityStack) {
            if (!clazz.getName().equals(activity.getClass().getName()))
                activity.finish();

        }
    }

    /**
     * Reads preferences only while no account is held in memory; once one is set, it is returned
     * as is, whatever its age.
     */
    public static Account loadAccount(Context context) {
        if (account == null) {
            PrefsStore sp = new PrefsStore(context, null, 0);
            long time = sp.getLong("app_account_time", 0L);
            // 3 * 60 * 60 * 1000 = 10,800,000 ms. An account saved two hours ago (7,200,000 ms) is
            // parsed back. One saved four hours ago, or never saved (time 0), is replaced by a new
            // empty Account. Inside the window but with no stored JSON, account stays null and
            // null is returned.
            if ((System.currentTimeMillis() - time) < (3 * 60 * 60 * 1000)) {
                String str = sp.getString("app_account", null);
                if (!TextUtils.isEmpty(str)) {
                    account = new Gson().fromJson(str,
                            Account.class);
                }
            } else {
                account = new Account();
            }
        }
        return account;
    }

    /**
     * Same as loadAccount; unlike the no-argument getAccount, it falls back to preferences.
     */
    public static Account getAccount(Context context) {
        return loadAccount(context);
    }

    public static App getInstance() {
        return instance;
    }

    /**
     * Points every base URL at one server: the string resource server_base_url, or the system property
     * server.base.url when a run sets it.
     */
    public static void setServer(String server) {
        baseUrl = serverUrl = apiBaseUrl = ytkApiUrl = peManageApiUrl = manageApiUrl = server;
        apiHost = apiPrefix = videoBaseUrl = videoApiUrl = contentServerUrl = baseApiUrl = server;
        userServerUrl = userBaseUrl = levelApiBaseUrl = articleBaseUrl = learningAnalysisUrl = server;
        apiUrl = server + "/";
    }

    /**
     * Reads the stored course selection again, as loadSelectedCategory does when none is held.
     */
    public void load() {
        // Clearing the held selection is what makes loadSelectedCategory read preferences again,
        // since it loads only when none is held.
        homeSelectCourse = null;
        loadSelectedCategory();
    }

    /**
     * Static, but works on instance and sharedPrefs, so it can run only after onCreate. It parses
     * the stored JSON and sets firstCourse to the first course of the list; an empty or missing
     * list leaves firstCourse as it was. It returns instance so calls can chain.
     */
    public static App loadSelectedCategory() {
        if (EmptyUtils.isEmpty2(App.instance.homeSelectCourse)) {
            String home = sharedPrefs.getString("App_category", null);
            if (!EmptyUtils.isEmpty2(home)) {
                App.instance.homeSelectCourse = new Gson().fromJson(home, HomeSelectCourse.class);

                if (App.instance.homeSelectCourse != null && App.instance.homeSelectCourse.getCourseList() != null
                        && App.instance.homeSelectCourse.getCourseList().size() > 0) {
                    App.instance.firstCourse = App.instance.homeSelectCourse.getCourseList().get(0);
                }
            }
        }
        return App.instance;
    }

    /**
     * Returns the cached id unless it is empty or contains 0000. In that case it asks ApiParams on
     * every call without caching the answer; saveDeviceId is what caches it.
     */
    public static String getDeviceId(Context context) {
        if (deviceId.isEmpty() || (deviceId.contains("0000")))
            return ApiParams.getDeviceId(context);
        else
            return deviceId;
    }

    /**
     * True while any registered, not yet destroyed activity has the class's name; it says nothing
     * about whether that screen is visible.
     */
    public static boolean isActivityRunning(Class<?> clazz) {
        for (Activity activity : activityStack) {
            if (clazz.getName().equals(activity.getClass().getName())) return true;
        }
        return false;
    }

    public static void onRefreshError(VolleyError error) {
        AppLog.warn("App", error.getMessage());
    }

    /**
     * optInt gives 0 for a missing errcode, so a reply without one is logged as success. A reply
     * that is not JSON is only printed.
     */
    public static void handleRefreshSessionResponse(String result) {
        try {
            JSONObject jo = new JSONObject(result);
            int errcode = jo.optInt("errcode");
            if (errcode == 0) {
                AppLog.info("App", "刷新会话有效期成功");
            } else {
                String errMsg = jo.optString("errmsg");
                AppLog.info("App", "刷新会话有效期失败，错误信息：" + errMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts sessionid and from to ytkApiUrl plus /userInfo/refreshSession. Both outcomes are only
     * logged; nothing here acts on a failure.
     */
    public void refreshSession(String sessionId) {
        AppLog.info("App", "刷新会话有效期");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionid", sessionId);
        params.put("from", "androidapp");
        VolleyHttpUtil.sendPostRequest(this, this.getClass().getSimpleName(), ytkApiUrl
                        + "/userInfo/refreshSession", "【登录_注册】刷新会话有效期",
                params, response -> handleRefreshSessionResponse(response), error -> onRefreshError(error));
    }

    /**
     * Each call builds its own one-thread scheduler. shutdown right after scheduling refuses new
     * tasks, while the continue-after-shutdown policy keeps this periodic task running until it is
     * cancelled; remove-on-cancel then empties the queue so the thread can end.
     */
    public void startLogUploadTask() {
        ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1);
        scheduler.setRemoveOnCancelPolicy(true);
        scheduler.setContinueExistingPeriodicTasksAfterShutdownPolicy(true);
        // TimerTask serves only as a Runnable here; no Timer runs it.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (pendingLogs == null || pendingLogs.length() <= 0) {
                    // do nothing
                } else {
                    // A run that throws would stop all later runs of a fixed-rate task, so upload
                    // errors are caught and printed.
                    try {
                        LogUploader.uploadLogs(pendingLogs);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        logUploadTask = scheduler.scheduleAtFixedRate(task, logUploadInterval * 1000,
                logUploadInterval * 1000, TimeUnit.MILLISECONDS);
        scheduler.shutdown();
    }

    /**
     * Starts the online check once, bound to the first activity passed; later calls do nothing
     * until releaseChatHelper clears it.
     */
    public void initChatHelper(BaseApiActivity activity) {
        if (chatHelper == null) {
            chatHelper = new CheckOnlineRequest(activity);
            chatHelper.start();
        }
    }

    /**
     * Same scheduler set-up as startLogUploadTask. The first run comes after 10,700,000 ms (2 h 58
     * min 20 s) and repeats at that period, 100 seconds short of the three-hour window loadAccount
     * uses.
     */
    public void startSessionRefresh() {
        ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1);
        scheduler.setRemoveOnCancelPolicy(true);
        scheduler.setContinueExistingPeriodicTasksAfterShutdownPolicy(true);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Uses the in-memory account, so one must be set each time a run happens.
                refreshSession(getAccount().getSessionid());
            }
        };
        sessionRefreshTask = scheduler.scheduleAtFixedRate(task, 10700000L,
                10700000L, TimeUnit.MILLISECONDS);
        scheduler.shutdown();
    }

    public void releaseChatHelper() {
        if (chatHelper != null) {
            // Cancels before clearing so the running check stops; the cleared field then lets
            // initChatHelper start a fresh one.
            chatHelper.cancel();
            chatHelper = null;
        }
    }

    public void stopLogUploadTask() {
        if (logUploadTask != null) {
            // cancel(true) also interrupts an upload in progress; clearing the field lets
            // startLogUploadTask's next handle take its place.
            logUploadTask.cancel(true);
            logUploadTask = null;
        }
    }

    /**
     * Stops what runs for a logged-in user: the session refresh, the log upload and the online check.
     */
    public void onLogout() {
        stopSessionRefresh();
        stopLogUploadTask();
        releaseChatHelper();
    }

    public void stopSessionRefresh() {
        if (sessionRefreshTask != null) {
            sessionRefreshTask.cancel(true);
            sessionRefreshTask = null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Registering itself makes onActivityDestroyed and onActivitySaveInstanceState run for
        // every activity, which keeps destroyed screens out of activityStack.
        registerActivityLifecycleCallbacks(this);
        try {
            ApplicationInfo appInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
            // If the package lookup throws, the exception is printed and the default channel
            // stays.
            Object obj = appInfo.metaData.get("BANGKAO_CHANNEL");
            channelName = String.valueOf(obj);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        market = channelName;
        // A system property server.base.url, when set, takes precedence over the string resource.
        setServer(System.getProperty("server.base.url", getString(R.string.server_base_url)));
        sharedPrefs = new PrefsStore(getApplicationContext(), null, 0);

        requestQueue = Volley.newRequestQueue(getApplicationContext());
        imageLoader = new ImageLoader(requestQueue, imageCache);
        // Published last, so nothing earlier in onCreate may use getInstance or
        // loadSelectedCategory.
        instance = this;
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated processes, so on devices this cleanup does
        // not run.
        super.onTerminate();
        stopLogUploadTask();
        TIMManager.getInstance().logout(null);
        // 退出时要释放资源
        DWLiveEngine.getInstance().onTerminate();
    }

    /**
     * Takes the id from ApiParams and caches it in deviceId. It stores the id under deviceid only
     * when it is non-empty; initSdks reads that key on later starts.
     */
    public void saveDeviceId(Context context) {
        deviceId = ApiParams.getDeviceId(context);
        PrefsStore sp = new PrefsStore(context, null, 0);
        if (deviceId.length() > 0) {
            String id = deviceId;
            PrefsStore.PrefsEditor ed;
            ed = sp.edit();
            ed.putString("deviceid", id);
            ed.apply();
        }
    }

    /**
     * 初始化阿里云API网关
     */
    public final void initAliApi() {
        HttpClientBuilderParams httpClientBuilderParams = new HttpClientBuilderParams();
        httpClientBuilderParams.setAppKey(getApplicationContext().getResources()
                .getString(R.string.AliAPIAppKey));
        httpClientBuilderParams.setAppSecret(getApplicationContext().getResources()
                .getString(R.string.AliAPIAppSecret));

        //拿到系统默认的证书管理器
        X509TrustManager xtm;
        try {
            // TrustManagerFactory.init with a null KeyStore loads the platform's default trusted
            // certificates, and the first manager it returns is cast to X509TrustManager.
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            xtm = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            throw new RuntimeException(e);
        }

        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("SSL");
            // The context gets that trust manager and null for key managers; a missing algorithm
            // or a failed init is rethrown as RuntimeException.
            sslContext.init(null, new TrustManager[]{xtm}, new SecureRandom());
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (KeyManagementException e) {
            throw new RuntimeException(e);
        }

        //使用默认的主机名校验
        HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

        // The API client gets this socket factory, the same trust manager and the platform's
        // default hostname verifier before CloudApiClient is initialised with them.
        httpClientBuilderParams.setSslSocketFactory(sslContext.getSocketFactory());
        httpClientBuilderParams.setX509TrustManager(xtm);
        httpClientBuilderParams.setHostnameVerifier(hostnameVerifier);

        //初始化
        CloudApiClient.getInstance().init(httpClientBuilderParams);
    }

    //必须保证BJY播放器的单例调用
    public boolean playerInitialized = false;

    /**
     * The flag is set before building, so only the first call builds the SDK; later calls return
     * at once.
     */
    public final void initBjyPlayer() {
        if (!playerInitialized) {
            playerInitialized = true;
            new BJYPlayerSDK.Builder(this)
                    .setDevelopMode(false)
                    .setCustomDomain(getApplicationContext().getResources().getString(R.string.BJYhost))
                    .setEncrypt(true)
                    .build();
        }
    }

    /**
     * Not called by onCreate. It loads or creates the device id, then initialises xUtils, the API
     * gateway client, IM, the player SDK and WeChat, and builds playerIntent last.
     */
    public void initSdks() {
        MiniProgramLauncher.fetchWechatIds(this);

        PrefsStore pref = new PrefsStore(this, null, 0);
        String pid = pref.getString("deviceid", "");
        // A stored id is reused only if it is non-empty and free of 0000; otherwise saveDeviceId
        // fetches and stores a new one.
        if (pid != null && (pid.length() > 0) && (!(pid.contains("0000")))) {
            App.deviceId = pid;
        } else {
            saveDeviceId(this);
        }
        initXUtils();
        initAliApi();
        initImSdk();
        initBjyPlayer();

        initWechat();
        playerIntent = new Intent(this, PlayerService.class);
    }

    public void initWechat() {
        // The WeChat app id resource is kept in accessToken and copied to appId; the same value
        // creates and registers the API below.
        BaseApiActivity.accessToken = getString(R.string.wx_app_id);
        BaseApiActivity.refreshToken = getString(R.string.wx_secret);
        BaseApiActivity.openId = getString(R.string.wx_templt_id);
        BaseApiActivity.appId = BaseApiActivity.accessToken;

        // The API object is created once and reused, but registerApp runs on every call.
        if (null == BaseApiActivity.wxApi) {
            BaseApiActivity.wxApi = WXAPIFactory.createWXAPI(this,
                    BaseApiActivity.accessToken);
        }
        BaseApiActivity.wxApi.registerApp(BaseApiActivity.accessToken);
    }

    public final void initImSdk() {
        // IM is set up only in the main process, so the app's other processes skip it.
        if (SessionWrapper.isMainProcess(getApplicationContext())) {
            int sdkAppId = 0; // SDKAppId从腾讯云获得
            TIMSdkConfig config = new TIMSdkConfig(sdkAppId);
            TIMManager.getInstance().init(getApplicationContext(), config);
            com.tencent.TIMManager.getInstance().init(getApplicationContext()); // the other version's rooms sign in to the legacy IM
        }
    }

    public final void initXUtils() {
        org.xutils.x.Ext.init(this);
        org.xutils.x.Ext.setDebug(false); // 是否输出debug日志
    }

    /**
     * Stores the in-memory account as JSON under ACCOUNT_INFO. A null bundle is ignored, and a
     * null account is written as the JSON null.
     */
    public static void saveAccountToBundle(Bundle bundle) {
        if (bundle != null) {
            bundle.putString("ACCOUNT_INFO", new Gson().toJson(account));
        }
    }

    public static void unregisterActivity(Activity act) {
        // List.remove drops only the first occurrence; further copies from repeated
        // registerActivity calls stay until onActivityDestroyed.
        activityStack.remove(act);
    }

    /**
     * Returns only the in-memory account, which may be null; getAccount(Context) also looks in
     * preferences.
     */
    public static Account getAccount() {
        return account;
    }

    public static void registerActivity(Activity act) {
        // No duplicate check: registering twice lists the activity twice.
        activityStack.add(act);
    }

    /**
     * Replaces the account even when the bundle lacks ACCOUNT_INFO; in that case Gson turns the
     * null string into a null account.
     */
    public static void restoreAccountFromBundle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            account = new Gson().fromJson(
                    savedInstanceState.getString("ACCOUNT_INFO"), Account.class);
        }
    }

    public void stopPlayerService() {
        stopService(playerIntent);
    }

    public Intent getPlayerIntent() {
        return playerIntent;
    }

    /**
     * The lifecycle callbacks from created to stopped are required by the interface and do
     * nothing.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        LifecycleUtil.saveState(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // removeAll with a one-element set clears every occurrence, unlike unregisterActivity's
        // single remove.
        activityStack.removeAll(Collections.singleton(activity));
        LifecycleUtil.onActivityDestroy(activity);
    }

}
