/*
 * Queues request and page log entries in App.pendingLogs and uploads them as one JSON body. addLog
 * builds an entry with buildLogEntry and appends it to the shared array. uploadLogs posts an array
 * under "__logs__" through VolleyHttpUtil. After a success, or after the empty-body error treated
 * as one, removeSentLogs drops exactly the posted entries from App.pendingLogs. When there is no
 * network, the pending queue is discarded rather than kept.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import cn.talnono.R;

import com.android.volley.VolleyError;
import com.prisavan.App;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

/**
 * Api接口 日志
 */
public class LogUploader {
    /**
     * 日志上传方法
     *
     * @param jsonArrayLog 阿里日志
     * @throws JSONException JSON 异常
     */
    public static void uploadLogs(JSONArray jsonArrayLog) throws JSONException {
        // With no network the queued entries are dropped outright, not kept for a later try.
        if (!NetworkUtils2.isNetworkAvailable(App.loadSelectedCategory())) {
            App.pendingLogs = null;
            return;
        }
        // Captures the entry objects before the request is sent, so removeSentLogs later removes
        // only these, not entries appended while the request was in flight.
        final Object[] sentLogs = new Object[jsonArrayLog.length()];
        for (int i = 0; i < sentLogs.length; i++) {
            sentLogs[i] = jsonArrayLog.opt(i);
        }
        JSONObject dataObject = new JSONObject();
        dataObject.put("__logs__", jsonArrayLog);
        // The target is App.userToken when it is non-empty, otherwise the upLoadLogUrl string
        // resource.
        VolleyHttpUtil.sendJsonBodyRequest
                (App.userToken.isEmpty() ? x.app().getResources().getString(R.string.upLoadLogUrl) : App.userToken,
                        dataObject,
                        response -> {
                            // Sent entries are removed before the success log line, so the queue
                            // is already trimmed when onUploadSuccess runs.
                            removeSentLogs(sentLogs);
                            onUploadSuccess(response);
                        },
                        error -> onUploadError(error, sentLogs)
                );
    }

    /**
     * 创建一条日志
     *
     * @param context 上下文
     * @param logDesc 日志级别
     */
    public static JSONObject buildLogEntry(Context context,
                                           String logDesc,   // Level             日志级别 ；
                                           String logType,   // OperationType     操作事件；
                                           String screen,    // AppPageName       操作界面；
                                           String duration,  // AppPageStayTime   页面停留时间；
                                           String apiPath,   // path              请求路径；
                                           String param,     // Parameter         请求参数；
                                           String code,      // statusCode        状态码；
                                           String exception, // errorMessage      异常说明；
                                           String error,     // exception         异常错误；
                                           String handleDuration,// requestHandleTime 请求时长；
                                           String reqBytes,     // requestSize       请求字节大小；
                                           String rspBytes,    // responseSize      响应字节大小；
                                           String netDuration,// serviceLatency    网络时长；
                                           String apiName) {

        JSONObject dataObject = new JSONObject();
        // Any exception inside this block ends filling early, and the partly filled object is
        // still returned.
        try {
            // 日志级别
            dataObject.put("Level", logDesc);

            // 频道信息
            dataObject.put("Market", App.channelName);

            // 项目所属
            dataObject.put("Projectbelong", "0");

            // 应用包名
            dataObject.put("appId", "cn.talnono");

            // 应用名称
            dataObject.put("appName", context.getString(R.string.app_name));

            // 应用版本号
            context.getPackageManager();
            String version = "4.3.9";
            dataObject.put("appVersion", version);

            // 客户端Ip
             try {
                 // The IP lookup has its own try, so a failure there leaves out only clientIp and
                 // the later fields are still added.
                 dataObject.put("clientIp", NetworkUtils2.getIpAddress());
             } catch (Exception e) {
                 e.printStackTrace();
             }

            // 设备类型
            dataObject.put("EquipmentType", String.format("%s %s", Build.BRAND, Build.MODEL));

            // 设备号
            dataObject.put("EquipmentID", ApiParams.getCachedUuid(context));

            // 操作系统
            dataObject.put("OS", "android");

            // 操作事件
            dataObject.put("OperationType", logType);

            // 操作界面
            dataObject.put("AppPageName", screen);

            // 页面停留时间
            if (Integer.valueOf(duration) > 0) {
                // Reached only when duration parses to a positive int; "0" or a negative value
                // leaves AppPageStayTime out. A non-numeric or null duration throws
                // NumberFormatException, caught at the end, and every field after this one is then
                // missing from the entry.
                dataObject.put("AppPageStayTime", duration);
            }

            // APIGroupName  API 分组
            dataObject.put("apiGroupName", com.prisavan.App.isOffline ? "示例新版接口" : "");

            // APIName  API 名称
            dataObject.put("apiName", apiName);

            // APIStage  API 所在发布环境
            String apiState="PE";
            // "test" is checked before "yufa", so a base URL containing both gives TEST; one
            // containing neither keeps PE.
            if (App.baseUrl.contains("test")){
                apiState="TEST";
            }else if (App.baseUrl.contains("yufa")){
                apiState="YUFA";
            }
            dataObject.put("apiStage",apiState);
            // HttpMethod  请求方式
            dataObject.put("httpMethod", "POST");

            // path  请求路径
            dataObject.put("path", apiPath);

            // Parameter 请求参数
            dataObject.put("Parameter", param);

            // Domain  域名
            dataObject.put("domain", com.prisavan.App.isOffline ? "api.example" : "");

            // statusCode 状态码
            dataObject.put("statusCode", code);

            // errorMessage 异常说明
            dataObject.put("errorMessage", exception);

            // exception 异常错误
            dataObject.put("exception", error);

            // requestHandleTime 请求时长
            dataObject.put("requestHandleTime", handleDuration);

            // requestId 请求 ID
            dataObject.put("requestId", "");

            // requestSize 请求字节大小
            dataObject.put("requestSize", reqBytes);

            // responseSize 响应字节大小
            dataObject.put("responseSize", rspBytes);

            // serviceLatency 网络时长
            dataObject.put("serviceLatency", netDuration);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataObject;
    }

    /**
     * 日志上传成功回调函数
     *
     * @param response
     */
    public static void onUploadSuccess(JSONObject response) {
        AppLog.debug("日志", "阿里日志发送成功：");
    }

    private static void removeSentLogs(Object[] sentLogs) {
        // Returns early when the queue was already cleared, for example by an offline uploadLogs
        // call.
        if (App.pendingLogs == null) {
            return;
        }
        JSONArray remaining = new JSONArray();
        outer:
        for (int i = 0; i < App.pendingLogs.length(); i++) {
            Object entry = App.pendingLogs.opt(i);
            for (Object sent : sentLogs) {
                // The comparison is by reference, so an equal-looking entry added later is not
                // removed.
                if (sent == entry) {
                    continue outer;
                }
            }
            remaining.put(entry);
        }
        // An emptied queue becomes null, and addLog creates a fresh array on its next call.
        App.pendingLogs = remaining.length() == 0 ? null : remaining;
    }

    /**
     * 日志上传失败回调函数
     *
     * @param error 错误提示
     */
    public static void onUploadError(VolleyError error, Object[] sentLogs) {
        // 服务器无返回内容时，视为上传成功
        if (TextUtils.equals("org.json.JSONException: End of input at character 0 of ", error.getMessage())) {
            // Matching is an exact comparison with the whole error message; any other wording
            // counts as a failure.
            AppLog.debug("日志", "阿里日志发送成功！");
            removeSentLogs(sentLogs);
        } else {// 上传失败
            // On failure the entries stay in App.pendingLogs, so a later uploadLogs call can send
            // them again.
            AppLog.debug("日志", "阿里日志发送失败：" + error.getMessage());
        }
    }

    /**
     * 追加日志
     *
     * @param context      上下文
     * @param logInfo      日志级别
     * @param logEvent     日志事件
     * @param apiPage      API页面
     * @param pageStayTime 页面停留时间
     * @param path         路径
     * @param logParam     日志参数
     * @param status       状态
     * @param description  描述
     * @param error        错误信息
     * @param logRequestId 请求响应时间
     * @param bytes        字节数
     * @param responseSize 响应大小
     * @param serviceTime  服务时间
     */
    public static void addLog(Context context,
                              String logInfo,
                              String logEvent,
                              String apiPage,
                              String pageStayTime,
                              String path,
                              String logParam,
                              String status,
                              String description,
                              String error,
                              String logRequestId,
                              String bytes,
                              String responseSize,
                              String serviceTime,
                              String apiName) {
        // With no stored value the default true applies, so nothing is queued until isFirstOpen
        // has been stored as false.
        if (new PrefsStore(context, null, 0).getBoolean("isFirstOpen", true)) {
            return;
        }
        // The array is created here on demand because removeSentLogs and uploadLogs may have set
        // it to null.
        if (com.prisavan.App.pendingLogs == null) {
            com.prisavan.App.pendingLogs = new JSONArray();
        }
        JSONObject dataObject = buildLogEntry(
                context,
                logInfo,    // 日志级别
                logEvent,   // 日志事件
                apiPage,    // API页面
                pageStayTime, // 页面停留时间
                path,       // 路径
                logParam,   // 日志参数
                status,     // 状态
                description,// 描述
                error,      // 错误信息
                logRequestId,// 请求响应时间
                bytes,      // 字节数
                responseSize,// 响应大小
                serviceTime,// 服务时间
                apiName);   // 接口名称
        // The entry is only queued here; it goes out with the next uploadLogs call.
        com.prisavan.App.pendingLogs.put(dataObject);
    }
}
