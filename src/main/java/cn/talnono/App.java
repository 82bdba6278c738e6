/*
 * Application subclass that sets up the app's third-party SDKs at startup and holds state shared
 * across the process. attachBaseContext runs first and starts the device-id lookup. onCreate then
 * installs MultiDex, sets up upgrade and crash reporting, resolves the channel, builds the Volley
 * queue and image loader, and initializes IM, video, HTTP, analytics and crash SDKs in a fixed
 * order. Static fields hold the current Account, the tracked activities and the Gensee InitParam,
 * each cached in memory and backed by default SharedPreferences where a save method exists. A
 * Timer can refresh the server session at intervals through the cloud API client configured in
 * initHttpClient.
 */
package cn.talnono;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.annotation.NonNull;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;
import androidx.collection.LruCache;
import android.text.TextUtils;

import com.prisavan.bean.Account;
import com.prisavan.bean.Course;
import cn.talnono.domain.TestPaperNew;
import cn.talnono.domain.Unit;
import cn.talnono.main.MainAct;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;
import com.alibaba.cloudapi.sdk.model.HttpClientBuilderParams;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.baijiayun.BJYPlayerSDK;
import com.bun.miitmdid.core.JLibrary;
import com.gensee.common.GenseeConfig;
import com.gensee.entity.InitParam;
import com.gensee.vod.VodSite;
import com.google.gson.Gson;
import com.tencent.TIMConnListener;
import com.tencent.TIMManager;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import io.vov.vitamio.Vitamio;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

import app.util.ApiRequestFactory;
import app.util.InfoFetcher;
import app.util.Logger;
import app.util.AppUtils;

import app.net.CloudApiClient;

import crash.CrashReporter;

@SuppressLint("NewApi")
public class App extends MultiDexApplication {


    public boolean flag;
    public boolean active = false ;
    /**
     * LruCache counts each entry as size 1 unless sizeOf is overridden, so this holds at most 20
     * bitmaps and evicts the least recently used; being static, every ImageLoader built with
     * imageCacheListener shares these entries.
     */
    public static final LruCache<String, Bitmap> imageCache = new LruCache<>(20);
    /**
     * Default channel, replaced in onCreate only when debugEnabled is true.
     */
    public static String channel = "a-yyb-bkw-chuk";
    private static App instance;
    /**
     * Both are assigned in onCreate and stay null before it runs.
     */
    public static RequestQueue requestQueue;
    public static ImageLoader imageLoader;
    public Unit unit;
    public Course course;
    /**
     * Set by the InfoFetcher callback started in attachBaseContext; null until that callback
     * delivers a result.
     */
    public static String deviceId;

    /**
     * Adapter that lets Volley's ImageLoader read and write the static imageCache.
     */
    public ImageLoader.ImageCache imageCacheListener = new ImageLoader.ImageCache() {
        @Override
        public void putBitmap(String key, Bitmap value) {
            imageCache.put(key, value);
        }

        @Override
        public Bitmap getBitmap(String key) {
            return imageCache.get(key);
        }
    };
    public static boolean debugEnabled;
    /**
     * In-memory copy of the account; getAccount loads it lazily from preferences, while
     * saveAccount and restoreAccountFromBundle replace it.
     */
    private static Account account;
    /**
     * Activities are added here; those destroyed since are dropped as the next one is added, so
     * the finish helpers may still walk over activities that have already finished.
     */
    private static List<Activity> activities = new ArrayList<Activity>();

    private static InitParam initParam;

    public static App getInstance() {
        return instance;
    }

    /**
     * Calls finish on each tracked activity but does not clear the list; entries are pruned only
     * by the next registerActivity.
     */
    public static void finishAll() {
        for (Activity activity : activities) {
            if (null != activity) {
                activity.finish();
            }
        }
    }

    /**
     * Compares fully qualified class names, so a subclass of type counts as different and is
     * finished.
     */
    public static void finishOthers(Class type) {
        for (Activity activity : activities) {
            String name = activity.getClass().getName();
            if (!name.equals(type.getName())) {
                activity.finish();
            }
        }
    }

    /**
     * Exact class-name match, so subclasses of type are left running.
     */
    public static void finishSameClass(Class type) {
        for (Activity activity : activities) {
            if (type.getName().equals(activity.getClass().getName())) {
                activity.finish();
            }
        }
    }

    /**
     * Same match as finishSameClass, but the class comes from a live activity, and activity1
     * itself is finished if it is in the list.
     */
    public static void finishSameType(Activity activity1) {
        for (Activity activity : activities) {
            if (activity1.getClass().getName()
                    .equals(activity.getClass().getName())) {
                activity.finish();
            }
        }
    }

    /**
     * Walks backwards so removing an index does not shift entries still to be checked; there is no
     * duplicate check, so an activity registered twice is added twice.
     */
    public static void registerActivity(Activity activity) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).isDestroyed()) activities.remove(i);
        }
        activities.add(activity);
    }

    /**
     * Returns the cached account if set; otherwise restores it from preferences only when it was
     * saved less than three hours (10,800,000 ms) ago. Example: a save time of 0 (nothing stored)
     * gives an elapsed time far over the limit, so a fresh empty Account is cached. Within the
     * window but with no stored JSON, account stays null and null is returned.
     */
    public static Account getAccount(Context act) {
        if (App.account == null) {
            SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(act);
            long time = prefer.getLong("app_account_time", 0);

            if (System.currentTimeMillis() - time < 3 * 60 * 60 * 1000) {
                String acc = prefer.getString("app_account", null);
                if (!TextUtils.isEmpty(acc)) {
                    Gson gson = new Gson();
                    account = gson.fromJson(acc, Account.class);
                }
            } else {
                account = new Account();
            }
        }

        return account;
    }

    /**
     * Timestamp and JSON are written in two separate synchronous commits; getAccount reads the
     * timestamp to decide whether the JSON is still usable.
     */
    public static void saveAccount(Context cxt, Account account) {
        App.account = account;
        SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(cxt);
        prefer.edit().putLong("app_account_time", System.currentTimeMillis())
                .commit();
        prefer.edit()
                .putString(
                        "app_account",
                        new Gson().toJson(account,
                                Account.class))
                .commit();
    }

    /**
     * Stores the static account under "ACCOUNT_INFO" so restoreAccountFromBundle can read it back
     * from saved state; a null Bundle is ignored.
     */
    public static void saveAccountToBundle(Bundle saved) {
        if (saved != null) {
            saved.putSerializable("ACCOUNT_INFO", account);
        }
    }

    /**
     * Overwrites the cached account with whatever the Bundle holds, which is null when the key is
     * absent.
     */
    public static void restoreAccountFromBundle(Bundle saved) {
        if (saved != null) {
            account = (Account) saved.getSerializable("ACCOUNT_INFO");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(this);
        initBugly();
        debugEnabled = AppUtils.isDebug();
        // The manifest channel override applies only in debug builds; when BANGKAO_CHANNEL is
        // absent the fallback "2 0 6" becomes "206" once spaces are removed.
        if(debugEnabled){
            try {
                channel = getPackageManager().getApplicationInfo(this.getPackageName(),PackageManager.GET_META_DATA).metaData.getString("BANGKAO_CHANNEL", "2 0 6");
                channel = channel.replace(" ","");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        requestQueue = Volley.newRequestQueue(this.getApplicationContext());
        // ImageLoader needs the queue, so it is built after it; getInstance returns null until
        // instance is assigned just below.
        App.imageLoader = new ImageLoader(requestQueue,imageCacheListener);
        instance = this;
        Vitamio.isInitialized(getApplicationContext());
        initIm();
        VodSite.init(getApplicationContext(), null);
        // Reads the Umeng channel and app key from manifest metadata; a non-String value, such as
        // a number, is converted with toString. Both must be set here, before initUmeng runs
        // further down.
        try {
            ApplicationInfo ai = getPackageManager()
                    .getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;
            Object channelObject = metaData.get("UMENG_CHANNEL");
            if(channelObject instanceof String){
                umengChannel = String.valueOf(channelObject);
            } else {
                umengChannel = channelObject.toString();
            }
            Object appKeyObject = metaData.get("UMENG_APPKEY");
            if(appKeyObject instanceof String){
                umengAppKey = String.valueOf(appKeyObject);
            } else {
                umengAppKey = appKeyObject.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Runs before any refreshSession call can happen, since that sends through the
        // CloudApiClient singleton configured here.
        initHttpClient();
        initXUtils();
        initPlayer();
        GenseeConfig.isForceFlv = true;
        initUmeng();
        initCrashSdk();
    }

    /**
     * Runs before onCreate, so the device-id lookup starts ahead of all SDK setup; JLibrary is
     * initialized with the base context before initAppInfo starts the fetch.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        JLibrary.InitEntry(base);

        initAppInfo();
    }

    /**
     * Starts an InfoFetcher whose callback stores the result in the static deviceId.
     */
    public void initAppInfo() {

        InfoFetcher.Callback mIdListener = new InfoFetcher.Callback() {

            @Override
            public void onResult(@NonNull String result) {
                deviceId = result;
            }
        };

        InfoFetcher oaidHelper =new InfoFetcher(mIdListener);
        oaidHelper.fetch(this);

    }

    private void initPlayer() {
        BJYPlayerSDK.Builder builder = new BJYPlayerSDK.Builder(this);
        builder.setDevelopMode(true)
                .setCustomDomain(getApplicationContext().getResources().getString(R.string.BJYhost))
                .setEncrypt(true)
                .build();
    }

    /**
     * TLS settings come from the platform's default trust store: a TrustManagerFactory initialized
     * with a null KeyStore uses the system certificates, and its first trust manager is taken as
     * the X509TrustManager. Checked exceptions are rethrown unchecked, so a failure here aborts
     * onCreate.
     */
    private void initHttpClient() {


        HttpClientBuilderParams httpParams = new HttpClientBuilderParams();
        httpParams.setAppKey(getApplicationContext().getResources().getString(R.string.AliAPIAppKey));
        httpParams.setAppSecret(getApplicationContext().getResources().getString(R.string.AliAPIAppSecret));
        // platform default trust store
        X509TrustManager trustManager;
        try {
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (KeyStoreException e) {
            throw new RuntimeException(e);
        }

        // The SSLContext, the trust manager and the platform's default hostname verifier are
        // handed to the client parameters together.
        SSLContext sslContext;
        try {
            sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, new TrustManager[]{trustManager},
                    new SecureRandom());
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (KeyManagementException e) {
            throw new RuntimeException(e);
        }

        HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        httpParams.setSslSocketFactory(sslContext.getSocketFactory());
        httpParams.setX509TrustManager(trustManager);
        httpParams.setHostnameVerifier(hostnameVerifier);

        CloudApiClient.getInstance().init(httpParams);
    }

    /**
     * Must run before AppKeys is first touched, because AppKeys reads its resources through
     * x.app().
     */
    private void initXUtils() {
        x.Ext.init(this);
        x.Ext.setDebug(false);
    }

    /**
     * All Beta upgrade settings are assigned before Bugly.init; initDelay is 5 * 1000 = 5000 ms,
     * and MainAct is added to the activities allowed to show the upgrade dialog.
     */
    private void initBugly(){
        String appId = getApplicationContext().getResources().getString(R.string.buglyappid);
        String appKey = getApplicationContext().getResources().getString(R.string.buglyappkey);

        String noBugAppName = "初级会计职称考试";
        if(noBugAppName.equals("")){
            appId = "*******";
        }

        Beta.initDelay = 5 * 1000;

        Beta.largeIconId = R.drawable.logo;
        Beta.smallIconId = R.drawable.logo;
        Beta.defaultBannerId = R.drawable.logo;
        Beta.showInterruptedStrategy = true;

        Beta.canShowUpgradeActs.add(MainAct.class);


        Beta.upgradeDialogLayoutId = R.layout.dialog_tencent_bugly_update_app;


        Bugly.init(getApplicationContext(), appId, false);

    }

    /**
     * The IM SDK's crash reporting is disabled before init; the connection listener only logs
     * connect, disconnect and Wi-Fi authentication events.
     */
    private void initIm() {
        TIMManager.getInstance().disableCrashReport();
        TIMManager.getInstance().init(getApplicationContext());
        TIMManager.getInstance().setConnectionListener(new TIMConnListener() {
            @Override
            public void onConnected() {
                Logger.warn("App", "onConnected");
            }

            @Override
            public void onDisconnected(int code, String desc) {
                Logger.warn("App", "onDisconnected code: " + code + " msg: " + desc);
            }

            @Override
            public void onWifiNeedAuth(String name) {
                Logger.warn("App", "onWifiNeedAuth msg: " + name);
            }
        });
    }


    /**
     * Filled from manifest metadata in onCreate before initUmeng reads them; they stay null if
     * that lookup throws NameNotFoundException.
     */
    private String umengChannel;
    private String umengAppKey;
    /**
     * Manual page mode means pages are tracked only where code reports them itself.
     */
    private void initUmeng() {
        UMConfigure.init(this, umengAppKey, umengChannel,
                UMConfigure.DEVICE_TYPE_PHONE, null);
         MobclickAgent
                .setPageCollectionMode(MobclickAgent.PageMode.MANUAL);

    }



    private void initCrashSdk() {
        CrashReporter.setDebug(true);
        CrashReporter.init(this);
    }

    /**
     * Sends the session id as a body parameter to /refreshsession and only logs the outcome; no
     * App state changes. optInt yields 0 when errcode is missing, so a reply without that field
     * also counts as success, while malformed JSON or a read error is printed and ignored.
     */
    public void refreshSession(String sessionid) {
        Logger.info("App", "刷新会话有效期");
        ApiCallback callback = new ApiCallback() {

            @Override
            public void onFailure(ApiRequest request, Exception e) {
                Logger.warn("App", e.getMessage());
            }

            @Override
            public void onResponse(ApiRequest request, ApiResponse response) {
                try {
                    String result = CloudApiClient.readResponse(response, request);
                    JSONObject obj = new JSONObject(result);
                    int errcode = obj.optInt("errcode");
                    if(errcode == 0){
                        Logger.info("App", "刷新会话有效期成功");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM,
                "/refreshsession");
        request = ApiRequestFactory.create("/refreshsession");
        request.addParam("sessionid", sessionid, ParamPosition.BODY, false);
        CloudApiClient.getInstance().sendRequest(request, callback);
    }

    /**
     * Null when no refresh is scheduled; stopSessionTimer resets it.
     */
    private Timer sessionTimer;


    /**
     * First refresh after 10,700,000 ms (about 2 h 58 min), then at the same interval, about 100
     * seconds short of the three-hour window getAccount uses. The task runs on the Timer's own
     * thread and reads the static account directly, not through getAccount.
     */
    public void startSessionTimer() {
        sessionTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                refreshSession(account.getSessionid());
            }
        };
        sessionTimer.schedule(task, 10700000L, 10700000L);
    }

    /**
     * Cancelling drops pending runs; nulling the field makes a second call a no-op.
     */
    public void stopSessionTimer() {
        if (sessionTimer != null) {
            sessionTimer.cancel();
            sessionTimer = null;
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        TIMManager.getInstance().logout();
        VodSite.release();
    }

    /**
     * Caches the parameters in memory and stores initParam.toString() under "App_InitParam";
     * loadInitParam later parses that stored text with Gson.
     */
    public void saveInitParam(Context cxt, InitParam initParam) {
        App.initParam = initParam;
        SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(cxt);
        prefer.edit().putString("App_InitParam", initParam.toString()).commit();
    }

    /**
     * Returns the in-memory value when present; otherwise parses the stored text, and returns null
     * if nothing was stored.
     */
    public InitParam loadInitParam(Context cxt) {
        if (App.initParam == null) {
            SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(cxt);
            String s = prefer.getString("App_InitParam", null);
            if (!TextUtils.isEmpty(s)) {
                Gson gson = new Gson();
                App.initParam = gson.fromJson(s, InitParam.class);
            }
        }

        return App.initParam;
    }


    public TestPaperNew testPaper;
}
