/*
 * Sends analytics and configuration requests to the server and applies the replies to the shared
 * static fields in SdkConfig. Each public method builds a JSON body from SdkConfig fields and
 * posts it through the HttpClient singleton under the "gs.as.https" server key, which
 * SdkConfig.init registers. The reply is parsed with ApiResponse or a model parser.
 * fetchAccessToken stores the token that uploadPageView and the two complete-config fetches send
 * later, so those requests carry an empty token until it succeeds. No failure reaches a caller as
 * an exception: exceptions are logged and become false, 201 or a silent return.
 */
package com.getui.gs.ias.core;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;

import com.getui.gs.ias.db.dao.ConfigStore;
import com.getui.gs.ias.entities.AppInfo;
import com.getui.gs.ias.entities.Event;
import com.getui.gs.ias.net.http.HttpClient;
import com.getui.gs.ias.net.model.AccessTokenResponse;
import com.getui.gs.ias.net.model.ApiResponse;
import com.getui.gs.ias.net.model.Base64Crypto;
import com.getui.gs.ias.net.model.ViewConfig;
import com.getui.gs.ias.util.CipherUtil;
import com.getui.gs.ias.util.CommonUtil;
import com.getui.gs.ias.util.DebugLogger;
import com.getui.gs.ias.util.DeviceInfo2;
import com.getui.gs.ias.util.Logger;
import com.getui.gs.ias.util.NetworkUtil;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BiUploader {

    private static BiUploader instance;

    /**
     * Lazily creates the single instance; the method is synchronized so that two threads calling
     * at the same time cannot each create one.
     */
    public synchronized static BiUploader getInstance() {
        if (null == instance) {
            instance = new BiUploader();
        }
        return instance;
    }

    /**
     * 构建公共字段
     */
    private JSONObject buildBaseObject(String action) {
        // Builds the fields shared by the "upload" and "bind" requests. Channel and version name
        // are forced to "" so that those two keys are sent even when unset, while a null gtcid or
        // appid leaves its key out, because JSONObject.put with a null value removes the mapping.
        // Returns null if anything throws (for example, when context is still null); the callers'
        // first put on that null then throws inside their own try block.
        try {
            String mGtcId = SdkConfig.gtcid;
            String appId = SdkConfig.appIdValue;
            String pkgName = SdkConfig.context.getPackageName();
            String channelId = SdkConfig.installChannel;
            String versionName = SdkConfig.appVersionName;

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", action);
            jsonObject.put("gtcid", mGtcId);
            jsonObject.put("os", "android");
            jsonObject.put("pkgName", pkgName);
            jsonObject.put("appid", appId);
            jsonObject.put("channelId", TextUtils.isEmpty(channelId) ? "" : channelId);
            jsonObject.put("versionName", TextUtils.isEmpty(versionName) ? "" : versionName);
            return jsonObject;
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    /**
     * @param evId   页面类型，0 或 1
     * @return 服务端返回的状态码，失败时为 201
     */
    public int uploadPageView(String segment, int evId, String pageId) {
        // evId chooses how the page is identified: 0 hashes appId + trimmed page + current
        // viewName and sends both; 1 hashes appId + the raw pageId and sends an empty view; any
        // other value sends no eventId, page or view. Example: evId 1 with pageId "Home" gives
        // eventId = CipherUtil.digest(appIdValue + "Home") and page "Home". The server's status
        // code is returned when the reply has data, and 201 is returned otherwise or on any
        // exception.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("gtcid", SdkConfig.gtcid);
            jsonObject.put("appid", SdkConfig.appIdValue);
            if (0 == evId) {
                jsonObject.put("eventId", CipherUtil.digest(SdkConfig.appIdValue
                        + CommonUtil.trimHierarchy(pageId)
                        + SdkConfig.viewName));
                jsonObject.put("page", CommonUtil.trimHierarchy(pageId));
                jsonObject.put("view", SdkConfig.viewName);
            } else if (1 == evId) {
                jsonObject.put("eventId", CipherUtil.digest(SdkConfig.appIdValue + pageId));
                jsonObject.put("page", pageId);
                jsonObject.put("view", "");
            }
            jsonObject.put("type", String.valueOf(evId));
            jsonObject.put("alias", segment);

            jsonObject.put("os", "android");

            jsonObject.put("accessToken", SdkConfig.accessToken);

            // 截图转为 base64
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // SdkConfig.screenshot has to be set before this call; a null bitmap throws here,
            // nothing is sent, and the method returns 201. The bitmap is encoded as JPEG at
            // quality 80.
            SdkConfig.screenshot.compress(Bitmap.CompressFormat.JPEG, 80, baos);
            // Base64.DEFAULT inserts line breaks into the encoding, and JSONObject escapes them
            // inside the string value.
            String baseValue = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            jsonObject.put("picData", baseValue);

            jsonObject.put("sdkV", "GS-IAS-3.0.0.0");
            jsonObject.put("appVC", SdkConfig.versionCode);
            jsonObject.put("appVN", TextUtils.isEmpty(SdkConfig.appVersionName) ? "" : SdkConfig.appVersionName);
            // The path template and the server key are passed to HttpClient together; a null
            // result counts as no reply and falls through to 201.
            byte[] responseData = HttpClient.getInstance().request("%s/geshu/sdk/uConfs", "gs.as.https", jsonObject.toString());
            if (null != responseData) {
                Logger.debug("【getBaseConfs responseData】\n" + new String(responseData));
                ApiResponse ar = new ApiResponse(new String(responseData));
                if (ar.getData() != null) {
                    // The data's status code is returned whatever ar.getCode() says; unlike the
                    // other upload methods, there is no check that the envelope code is 0.
                    return ar.getData().getStatusCode();
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return 201;
    }

    /*****************************自定义事件*****************************/
    public boolean uploadEvent(Event event) {
        // The local blacklist check comes before any network work, so an event id that the server
        // has rejected once in this process is never sent again. Otherwise the request carries the
        // event id, its begin time as datetime, and its properties.
        try {
            if (SdkConfig.eventBlackList.contains(event.getEventId())) {
                Logger.debug("uploadBIData eventBlackList is true");
                return false;
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("eventId", event.getEventId());
            jsonObject.put("datetime", event.getBeginTime());
            jsonObject.put("gtcid", SdkConfig.gtcid);
            jsonObject.put("appid", SdkConfig.appIdValue);
            jsonObject.put("os", "android");
            jsonObject.put("properties", event.getJsonObject());
            byte[] responseData = HttpClient.getInstance().request("%s/geshu/sdkStatistics/ued", "gs.as.https", jsonObject.toString());
            if (null != responseData) {
                Logger.debug("【uploadNewEventFromE responseData】\n" + new String(responseData));
                DebugLogger.debug("gssdk upload event data");
                ApiResponse ar = new ApiResponse(new String(responseData));
                // 事件被列入黑名单
                if (0 == ar.getCode()
                        && ar.getData() != null
                        && ar.getData().getStatusCode() == 1201) {
                    // Status 1201 is checked before the result code, so a blacklist reply counts
                    // as a failure even if its result code is 0; the id is remembered in
                    // SdkConfig.eventBlackList for later calls.
                    SdkConfig.eventBlackList.add(event.getEventId());
                    return false;
                } else if (0 == ar.getCode()
                        && ar.getData() != null
                        && 0 == ar.getData().getResultCode()) {
                    DebugLogger.debug("gssdk upload event data success");
                    // Success needs both the envelope code and the data result code to be 0; any
                    // other reply, including one without data, returns false.
                    return true;
                }
            }
            DebugLogger.debug("gssdk upload event data failed");
        } catch (Exception e) {
            Logger.error(e);
        }
        return false;
    }

    /*****************************登录*****************************/
    public boolean fetchAccessToken(String loginToken) {
        // Exchanges the caller's login token for an access token. The method returns true only
        // when AccessTokenResponse.parse gives a non-null result, and that token then replaces
        // SdkConfig.accessToken. On failure the previous token, initially "", stays in place.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("appid", SdkConfig.appIdValue);
            jsonObject.put("os", "android");
            jsonObject.put("loginToken", loginToken);
            byte[] responseData = HttpClient.getInstance().request("%s/geshu/sdk/getAccessToken", "gs.as.https", jsonObject.toString());
            if (null != responseData) {
                Logger.debug("【looptoUploadEvent responseData】");
                AccessTokenResponse accessTokenResponse;
                if (null != (accessTokenResponse = AccessTokenResponse.parse(responseData))) {
                    SdkConfig.accessToken = accessTokenResponse.getAccessToken();
                    Logger.debug("登录成功，已获取accesstoken");
                    return true;
                }
            }
            DebugLogger.debug("gssdk upload event data failed");
        } catch (Exception e) {
            Logger.error(e);
        }
        return false;
    }

    /*****************************行为数据上报*****************************/
    public synchronized boolean uploadBiData(String entity, int uploadType) {
        // The method is synchronized on the singleton, so uploads through it go out one at a time;
        // uploadBiObject posts to the same endpoint without this lock. A null or empty entity
        // returns false and sends no request.
        try {
            if (TextUtils.isEmpty(entity)) {
                return false;
            }
            Logger.debug("uploadType" + uploadType + " data = " + entity);
            JSONObject base = buildBaseObject("upload");
            // The payload is sent as the Base64 of its UTF-8 bytes, as the only element of biData
            // alongside its type. For example, "abc" with type 8 becomes biData
            // [{"type":8,"data":"YWJj\n"}], where the trailing newline comes from Base64.DEFAULT.
            String encryptStr = Base64.encodeToString(entity.getBytes("UTF-8"), Base64.DEFAULT);
            JSONObject dataLine = new JSONObject();
            dataLine.put("type", uploadType);
            dataLine.put("data", encryptStr);
            JSONArray dataArray = new JSONArray();
            dataArray.put(dataLine);
            // base is null when buildBaseObject failed; this put then throws, and the catch
            // returns false.
            base.put("biData", dataArray);
            byte[] responseData = HttpClient.getInstance().request("%s/geshu/sdkStatistics/ubi", "gs.as.https", base.toString());
            if (null != responseData) {
                Logger.debug("【looptoUploadEvent responseData】\n" + new String(responseData));
                // Type 8 (app launch) only adds log lines; success is decided the same way as for
                // every other type.
                if (uploadType == 8) {
                    DebugLogger.debug("gssdk upload app launch data");
                }
                ApiResponse ar = new ApiResponse(new String(responseData));
                if (0 == ar.getCode()
                        && ar.getData() != null
                        && 0 == ar.getData().getResultCode()) {
                    if (uploadType == 8) {
                        DebugLogger.debug("gssdk upload app launch data success");
                    }
                    return true;
                }
            }
            if (uploadType == 8) {
                Logger.debug("gssdk upload app launch data failed");
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return false;
    }

    /**
     * Writes the common fields straight into the caller's object, so that JSONObject keeps them
     * after the call. Unlike uploadBiData, this method adds no channelId or versionName and
     * neither wraps nor encodes the data.
     */
    public boolean uploadBiObject(JSONObject object) {
        try {
            object.put("action", "upload");
            object.put("os", "android");
            object.put("gtcid", SdkConfig.gtcid);
            object.put("pkgName", SdkConfig.context.getPackageName());
            object.put("appid", SdkConfig.appIdValue);
            byte[] responseData = HttpClient.getInstance().request("%s/geshu/sdkStatistics/ubi", "gs.as.https", object.toString());
            if (null != responseData) {
                Logger.debug("【looptoUploadEvent responseData】\n" + new String(responseData));
                DebugLogger.debug("gssdk upload event data");
                ApiResponse ar = new ApiResponse(new String(responseData));
                if (0 == ar.getCode()
                        && ar.getData() != null
                        && 0 == ar.getData().getResultCode()) {
                    DebugLogger.debug("gssdk upload event data success");
                    return true;
                }
            }
            DebugLogger.debug("gssdk upload event data failed");
        } catch (Exception e) {
            Logger.error(e);
        }
        return false;
    }

    /**
     * Sends the device description with action "bind". On a success reply it marks binding as
     * done: bindFlag becomes "0" in memory and in ConfigStore, and the bind time is saved. The
     * method returns nothing, so callers cannot tell whether the bind succeeded.
     */
    public void bindDevice() {
        try {
            String bindFlag = SdkConfig.bindFlag;
            JSONObject object = buildBaseObject("bind");
            object.put("imei", DeviceInfo2.getDimValue_2_1_1_1());
            object.put("mac", DeviceInfo2.getDimValue_2_1_3_1());
            object.put("versionCode", SdkConfig.versionCode);
            // isFirst is 1 while bindFlag is empty and its integer value otherwise, so it is 0
            // after a successful bind. A non-numeric bindFlag throws NumberFormatException here,
            // and nothing is sent.
            object.put("isFirst", TextUtils.isEmpty(bindFlag) ? 1 : Integer.valueOf(bindFlag));
            object.put("extended", DeviceInfo2.isNotificationAllowed(SdkConfig.context) ? "1" : "0");
            object.put("phoneBrand", DeviceInfo2.getDimValue_2_1_12_1());
            object.put("imsi", DeviceInfo2.getDimValue_2_1_2_1());
            object.put("phoneModel", DeviceInfo2.getDimValue_2_1_10_1());
            object.put("androidId", DeviceInfo2.getDimValue_2_1_7_1());
            object.put("systemVersion", DeviceInfo2.getOsVersion());
            object.put("sdkVersion", "GS-IAS-3.0.0.0");
            object.put("aid", DeviceInfo2.getDimValue_2_1_8_1());
            object.put("idfa", "");
            String oaid = DeviceInfo2.getDimValue_2_1_5_1();
            // oaid is added only when non-empty; the fields above are put whatever they return,
            // and a null value just leaves its key out.
            if (!TextUtils.isEmpty(oaid)) {
                object.put("oaid", oaid);
                Logger.debug("oaid :: " + oaid);
            }
            // 附带已安装应用列表
            if (SdkConfig.appListEnabled) {
                // The app list is attached only when appListEnabled is on and the list is
                // non-empty; each entry carries the name, package, version code and version name.
                List<AppInfo> appList = DeviceInfo2.getInstalledApps(SdkConfig.context);
                if (null != appList && !appList.isEmpty()) {
                    JSONArray appJsonArray = new JSONArray();
                    for (AppInfo appInfo : appList) {
                        JSONObject appObject = new JSONObject();
                        appObject.put("app_name", appInfo.getAppName());
                        appObject.put("pkg", appInfo.getPackageName());
                        appObject.put("version_code", appInfo.getVersionCode());
                        appObject.put("version", appInfo.getVersionName());
                        appJsonArray.put(appObject);
                    }
                    object.put("applist", appJsonArray);
                }
            }
            // When no bind date is recorded, two tasks are started through IasCoreManager: the
            // first-launch report, if enabled, and a type 8 upload with the current time passed
            // for both arguments. This runs before the network check, so it happens even offline.
            if (TextUtils.isEmpty(SdkConfig.lastBindDate)){
                if (SdkConfig.firstLaunchReportEnabled) {
                    IasCoreManager.getInstance().uploadType11Task(true);
                }
                IasCoreManager.getInstance().uploadType8Task(System.currentTimeMillis(), System.currentTimeMillis());
            }
            // When offline, the method stops before the request, so bindFlag stays unchanged and
            // the next call sends the same isFirst value again.
            if (!NetworkUtil.isNetworkAvailable(SdkConfig.context)) {
                return;
            }
            byte[] responseData = HttpClient.getInstance().request("%s/geshu/sdkStatistics/bd", "gs.as.https", object.toString());
            if (null == responseData) {
                Logger.debug("bind device fail,resoponse null...");
                return;
            }
            ApiResponse ar = new ApiResponse(new String(responseData));
            if (ar.getCode() == 0
                    && ar.getData() != null
                    && ar.getData().getResultCode() == 0) {
                Logger.debug("bind device success ...");
                Logger.debug("bindDevice get response : " + new String(responseData));
                // Setting "0" makes every later bind send isFirst 0.
                SdkConfig.bindFlag = "0";
                ConfigStore.getInstance().saveIsFirstBindDevice("0");
                ConfigStore.getInstance().saveBindInfoTime(System.currentTimeMillis());
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /***
     * 上传用户属性
     */
    public boolean uploadProfileEvent(Event event) {
        // Profile uploads share a single flag rather than a per-event list. Once the server
        // answers 1201, userBlackList turns true, and every later profile upload returns false
        // without a request. The payload carries no eventId, only the begin time and properties.
        try {
            // 用户属性上报已被列入黑名单
            if (SdkConfig.userBlackList) {
                Logger.debug("uploadBIData userBlackList is true");
                return false;
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("datetime", event.getBeginTime());
            jsonObject.put("gtcid", SdkConfig.gtcid);
            jsonObject.put("appid", SdkConfig.appIdValue);
            jsonObject.put("os", "android");
            jsonObject.put("properties", event.getJsonObject());
            byte[] responseData = HttpClient.getInstance().request("%s/geshu/sdkStatistics/uud", "gs.as.https", jsonObject.toString());
            if (null != responseData) {
                Logger.debug("【uploadProfileFromE responseData】\n" + new String(responseData));
                DebugLogger.debug("gssdk upload profile data");
                ApiResponse ar = new ApiResponse(new String(responseData));
                // 黑名单被返回
                if (0 == ar.getCode()
                        && ar.getData() != null
                        && ar.getData().getStatusCode() == 1201) {
                    SdkConfig.userBlackList = true;
                    return false;
                } else if (0 == ar.getCode()
                        && ar.getData() != null
                        && ar.getData().getResultCode() == 0) {
                    DebugLogger.debug("gssdk upload profile data success");
                    return true;
                }
            }
            DebugLogger.debug("gssdk upload profile data failed");
        } catch (Exception e) {
            Logger.error(e);
        }
        return false;
    }

    /**
     * Requests the full view configs with type "0" and the current access token. The stored list
     * is replaced only when parsing gives a non-empty list, so an empty or failed reply keeps the
     * previous SdkConfig.completeConfigs.
     */
    public void fetchCompleteConfigs() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("appid", SdkConfig.appIdValue);
            jsonObject.put("type", "0");
            jsonObject.put("os", "android");
            jsonObject.put("accessToken", SdkConfig.accessToken);
            byte[] responseData = HttpClient.getInstance().request("%s/geshu/sdk/getCompleteConfs", "gs.as.https", jsonObject.toString());
            if (null != responseData) {
                Logger.debug("【getCompleteConfs responseData】\n" + new String(responseData));
                List<ViewConfig> tempList;
                if (null != (tempList = ViewConfig.parseList(responseData)) && tempList.size() > 0) {
                    SdkConfig.completeConfigs = tempList;
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Same request as fetchCompleteConfigs but with type "1"; the result goes into
     * completeConfigsPage under the same replace-only-when-non-empty rule.
     */
    public void fetchCompleteConfigsPage() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("appid", SdkConfig.appIdValue);
            jsonObject.put("type", "1");
            jsonObject.put("os", "android");
            jsonObject.put("accessToken", SdkConfig.accessToken);
            byte[] responseData = HttpClient.getInstance().request("%s/geshu/sdk/getCompleteConfs", "gs.as.https", jsonObject.toString());
            if (null != responseData) {
                Logger.debug("【getCompleteConfsPage responseData】\n" + new String(responseData));
                List<ViewConfig> tempList;
                if (null != (tempList = ViewConfig.parseList(responseData)) && tempList.size() > 0) {
                    SdkConfig.completeConfigsPage = tempList;
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * No access token is sent here, so this request does not depend on fetchAccessToken having
     * run.
     */
    public void fetchBaseConfigs() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("appid", SdkConfig.appIdValue);
            jsonObject.put("type", "0");
            jsonObject.put("os", "android");
            byte[] responseData = HttpClient.getInstance().request("%s/geshu/sdk/getBaseConfs", "gs.as.https", jsonObject.toString());
            if (null != responseData) {
                Logger.debug("【getBaseConfs responseData】\n" + new String(responseData));
                List<Base64Crypto> base64CryptoList;
                if (null != (base64CryptoList = Base64Crypto.parseList(responseData)) && base64CryptoList.size() > 0) {
                    // 保存在内存中
                    SdkConfig.baseConfigs = base64CryptoList;
                    // The raw reply text is persisted after the parsed list is set in memory, so
                    // ConfigStore holds exactly the text that was parsed here.
                    ConfigStore.getInstance().saveBaseConfigs(new String(responseData));
                    Logger.debug("getBaseConfs ::: 列列列表获取 " + base64CryptoList);
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

}
