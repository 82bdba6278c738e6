/*
 * Sends the app's HTTP calls through the shared App.requestQueue and reports results to Volley
 * listeners. GET and form POST calls return strings, while the two JSON senders return JSONObject.
 * A form POST instead goes through the cloud gateway when App.isOffline is set and the url is on
 * App.apiHost. Every success path checks errcode 40051 as an expired login, which restarts login
 * and suppresses the listener. The GET handlers upload timing logs through LogUploader every time,
 * the other logging handlers only while App.isInBackground. startTime and endTime are static and
 * shared by all requests, so each send overwrites startTime and each completion overwrites
 * endTime.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.prisavan.App;
import com.prisavan.loginandregister.ChooseLoginModeActivity;
import app.net.CloudApiClient;
import app.ui.CustomToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 发送get以及post请求的工具类
 * 1.get直接以url请求
 * 2.post把键值对/json放在body中，再以url地址请求
 */

public class VolleyHttpUtil {
    /**
     * Every request's getParamsEncoding returns this, so form params are encoded as UTF-8. Because
     * the field is public and mutable, a change affects any request encoded afterwards.
     */
    public static String paramsEncoding = "UTF-8";
    /**
     * Set when a GET, a form POST or sendJsonRequest is sent; each logger reads it to compute
     * endTime - startTime. sendJsonBodyRequest leaves it untouched.
     */
    public static long startTime;
    public static long endTime;
    /**
     * 主线程Handler，用于把云网关回调切换回主线程
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    //取消带有该tag的请求
    public static void cancelRequests(Object object) {
        // cancelAll drops requests whose tag matches; the senders tag with their listener's
        // hashCode. Any exception, such as a null argument making toString fail, is printed and
        // swallowed.
        try {
            AppLog.debug("http 停止", object.toString());
            App.requestQueue.cancelAll(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // 统一处理登录过期逻辑
    public static boolean checkLoginExpired(String response) {
        // Returns true only for a JSON object whose errcode is 40051. Before returning, it opens
        // ChooseLoginModeActivity from App.loadSelectedCategory's context, finishes all activities
        // and shows a toast. A missing errcode reads as 0, and non-JSON text throws JSONException;
        // both give false, so "ok" returns false.
        try {
            final JSONObject error = new JSONObject(response);
            int errcode;
            if (40051 == (errcode = error.optInt("errcode"))) {
                Context con = App.loadSelectedCategory();
                Intent it = new Intent(con, ChooseLoginModeActivity.class);
                // NEW_TASK lets startActivity work even when the context is not an Activity.
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                con.startActivity(it);
                App.finishAllActivities();
                CustomToast.makeToast(con, "登录已过期，请重新登录", Toast.LENGTH_LONG).show();
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void sendGetRequest(final Context context, final String tag, final String url, Response.Listener<String> listener, final Response.ErrorListener errorListener) {
        startTime = System.currentTimeMillis();
        Request<String> request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The expiry check runs before the listener, and logging runs after it, so a 40051
                // reply is neither delivered nor logged. Logging parses the reply as JSON and
                // silently skips non-JSON replies.
                endTime = System.currentTimeMillis();
                AppLog.logPost(tag + "  VolleyHttpUtil", " URL:" + url + " \n response:" + response);
                if (checkLoginExpired(response)) {
                    return;
                }
                if (listener != null) {
                    listener.onResponse(response);
                }
                // 统计接口耗时
                try {
                    final JSONObject object = new JSONObject(response);
                    LogUploader.addLog(context, "INFO", "ApiRequest", tag, "0", url,
                            object.toString(), String.valueOf(object.optString("errcode")), object
                                    .optString("errmsg"), null, String.valueOf(startTime),
                            String.valueOf(object.toString().getBytes().length), String
                                    .valueOf(object.toString().getBytes().length), String
                                    .valueOf(endTime - startTime), "");
                } catch (Exception e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                endTime = System.currentTimeMillis();
                // This logs every failure regardless of App.isInBackground, with empty params and
                // size fields.
                LogUploader.addLog(context, "ERROR", "ErrorLog", tag, "0", url, "", String
                        .valueOf(0), volleyError.getMessage(), volleyError.getMessage(),
                        String.valueOf(startTime), "", null, String.valueOf(endTime - startTime),
                        "");
                if (errorListener != null) {
                    errorListener.onErrorResponse(volleyError);
                }
            }
        }) {
            @Override
            public String getParamsEncoding() {
                return paramsEncoding;
            }

            @Override
            public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
                // Volley's Request constructor calls setRetryPolicy, so this override puts a 20 s
                // timeout with 5 retries on every GET, replacing any policy a caller sets. With
                // backoff multiplier 1, Volley doubles the timeout on each retry: 20, 40, 80, 160,
                // 320, then 640 s.
                retryPolicy = new DefaultRetryPolicy(20000, 5, 1);
                super.setRetryPolicy(retryPolicy);
                return this;
            }
        };
        // Requests without a listener stay untagged and cannot be cancelled by tag.
        if (listener != null) {
            request.setTag(listener.hashCode());
        }
        App.requestQueue.add(request);
    }

       /**
     * 序列化post请求
     */
    public static void sendPostRequest(final Context context, final String tag, final String url,
                                       final String extra, final Map<String, String> params, final Response.Listener<String> listener, final
    Response.ErrorListener errorListener) {
        // startTime is stamped before routing, so both paths measure from here. The caller's map
        // is written to, so params must be non-null and mutable. market and applicationID are
        // added before routing, so both paths send them and they overwrite any caller values under
        // those keys.
        startTime = System.currentTimeMillis();
        //加url param
        params.put("market", App.channelName);	/*渠道*/
        params.put("applicationID", "cn.talnono");	/*包名/标识*/

        // For example, with url set to App.apiHost + "/a/b", path becomes "/a/b". For a url on
        // another host, path is the whole url, but then the gateway branch is not taken.
        final String path = url.replace(App.apiHost, "");

        // 判断是否走云网关接口
        boolean isOffline = App.isOffline;
        // The gateway is used only when App.isOffline is set, the url contains App.apiHost, and
        // the path is not /userInfo/getClientInfo, which always goes through Volley. Results come
        // back via CloudApiCallback on the main thread.
        if (isOffline && url.contains(App.apiHost)
                && !path.equals("/userInfo/getClientInfo")) {
            CloudApiClient.getInstance().sendWithCallback(tag, buildApiRequest(params, path), new CloudApiCallback(context, tag, path, params, extra,
                    errorListener, url, listener));
        } else {
            Request<String> request = new StringPostRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    AppLog.logPost(tag + "  VolleyHttpUtil", "onResponse URL:" + url + "\nresponse:" + response);
                    if (checkLoginExpired(response)) { // 登录过期
                        return;
                    }
                    if (listener != null) {
                        listener.onResponse(response);
                    }
                    // 统计接口耗时
                    if (App.isInBackground) {
                        // Logging runs after the listener returns, so the elapsed time includes
                        // the listener's own run time. JSON-object replies log their errcode and
                        // errmsg, and other replies log the raw text in both fields. Parse errors
                        // are printed and ignored.
                        endTime = System.currentTimeMillis();
                        try {
                            boolean isJson = new JSONTokener(response).nextValue() instanceof JSONObject;
                            if (isJson) {
                                JSONObject object = new JSONObject(response);
                                LogUploader.addLog(context, "INFO", "ApiRequest", tag, "0", url,
                                        params.toString(), String.valueOf(object.optString("errcode")),
                                        object.optString("errmsg"), null, String.valueOf(startTime),
                                        String.valueOf(params.toString().getBytes().length),
                                        String.valueOf(params.toString().getBytes().length),
                                        String.valueOf(endTime - startTime), extra);
                            } else {
                                LogUploader.addLog(context, "INFO", "ApiRequest", tag, "0", url,
                                        params.toString(), String.valueOf(response),
                                        response, null, String.valueOf(startTime),
                                        String.valueOf(params.toString().getBytes().length),
                                        String.valueOf(params.toString().getBytes().length),
                                        String.valueOf(endTime - startTime), extra);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, params, error -> handleVolleyError(context, tag, url, params, extra, errorListener, error)
            ) {
                // Returns the same map that already carries market and applicationID, and logs it
                // each time Volley asks for the params.
                @Override
                public Map<String, String> getParams() throws
                        AuthFailureError {
                    AppLog.logPost(tag + "  VolleyHttpUtil", "URL:" + url + "\nparams:" + params.toString());
                    return params;
                }

                @Override
                public String getParamsEncoding() {
                    return paramsEncoding;
                }

                @Override
                public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
                    // 配置超时与重试规则（初始超时 20s；重试 1 次）
                    retryPolicy = new DefaultRetryPolicy(20000, 1, 1);
                    // With backoff multiplier 1, the single retry waits 40 s, so a failing POST
                    // can take about 60 s before handleVolleyError runs.
                    super.setRetryPolicy(retryPolicy);
                    return this;
                }
            };
            if (listener != null) {
                request.setTag(listener.hashCode());
            }
            App.requestQueue.add(request);
        }
    }


    /**
     * 直接把json序列化为post请求
     */
    public static void sendJsonRequest(final Context context, final String tag, final String url, final JSONObject params, Response.Listener<JSONObject> listener, final
    Response.ErrorListener errorListener) {
        startTime = System.currentTimeMillis();
        // The 40051 check happens inside handleJsonResponse, because Volley already delivers a
        // parsed JSONObject.
        Request<JSONObject> request = new JsonBodyRequest(url, params, response -> handleJsonResponse(tag, url, listener, context, params, response), error -> handleJsonError(context, tag, url, params, errorListener, error)
        ) {
            @Override
            public byte[] getBody() {
                // Logs the params each time Volley reads the body, then defers to the parent's
                // serialisation.
                AppLog.logPost(tag + "  VolleyHttpUtil", "URL:" + url + "\nparams:" + params.toString());
                return super.getBody();
            }

            @Override
            public String getParamsEncoding() {
                return paramsEncoding;
            }

            @Override
            public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
                // 配置超时与重试规则（初始超时 20s；重试 1 次）
                retryPolicy = new DefaultRetryPolicy(20000, 1, 1);
                super.setRetryPolicy(retryPolicy);
                return this;
            }
        };
        if (listener != null) {
            request.setTag(listener.hashCode());
        }
        App.requestQueue.add(request);
    }

    /**
     * 以json作为body发送post请求
     */
    public static void sendJsonBodyRequest(String url, final JSONObject params, Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener) {
        // Unlike sendJsonRequest, this does not stamp startTime and passes errorListener straight
        // to Volley, so failures are not logged. Successes go through handleJsonResult.
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST, url, params, object -> handleJsonResult(url, listener, object), errorListener) {
            @Override
            public byte[] getBody() {
                AppLog.logPost("VolleyHttpUtil", "URL:" + url + "\n params:" + params.toString());
                return super.getBody();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Builds a fresh map, so these three headers replace any headers the parent would
                // add. x-log-bodyrawsize is the params JSON length in bytes under the default
                // charset; for example, {"a":1} gives 7.
                Map<String, String> map = new HashMap<>();
                map.put("Content-Type", "application/json");
                map.put("x-log-apiversion", "0.6.0");
                map.put("x-log-bodyrawsize", String.valueOf(params.toString().getBytes()
                        .length));
                return map;
            }

            @Override
            public String getParamsEncoding() {
                return paramsEncoding;
            }

            @Override
            public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
                // 配置超时与重试规则（初始超时 20s；重试 5 次）
                retryPolicy = new DefaultRetryPolicy(20000, 5, 1);
                // Doubling per retry means the six attempts wait from 20 s up to 640 s.
                super.setRetryPolicy(retryPolicy);
                return this;
            }
        };
        if (listener != null) {
            request.setTag(listener.hashCode());
        }
        App.requestQueue.add(request);
    }


    /**
     * CloudApiCallback uses this to post ErrorRunnable and ResponseRunnable onto the main thread.
     */
    public static Handler getHandler() {
        return mainHandler;
    }


    public static ApiRequest buildApiRequest(Map<String, String> params, String path) {
        // Each entry becomes a body form field in the map's iteration order; an empty map yields a
        // request with no fields.
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, path);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            request.addParam(entry.getKey(), entry.getValue(), ParamPosition.BODY, false);
        }
        return request;
    }


    public static void handleVolleyError(Context context, String tag, String url, Map params, String extra, Response.ErrorListener errorListener, VolleyError error) {
        // Serves as the Volley POST error path: it logs only while backgrounded, then forwards the
        // original VolleyError whenever a listener exists.
        if(App.isInBackground) {
            endTime = System.currentTimeMillis();
            LogUploader.addLog(context, "ERROR", "ErrorLog", tag, "0",
                    url, params.toString(),
                    String.valueOf(0), error.getMessage(), error.getMessage(),
                    String.valueOf(startTime), String.valueOf(params.toString().getBytes().length),
                    null, String.valueOf(endTime - startTime), extra);
        }
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }

    public static void handleJsonResponse(String tag, String url, Response.Listener listener, Context context, JSONObject params, JSONObject response) {
        // endTime is stamped before the expiry check, but the log below runs only after the
        // listener and only while backgrounded. Its extra field is a fixed label rather than a
        // caller value.
        endTime = System.currentTimeMillis();
        AppLog.logPost(tag + "  VolleyHttpUtil", "URL:" + url + "\nresponse:" + response);

        int errcode;
        // Same 40051 handling as checkLoginExpired, repeated here because the reply is already a
        // JSONObject. A missing errcode gives 0 and falls through.
        if (40051 == (errcode = response.optInt("errcode"))) { // 登录过期处理
            Context con = App.loadSelectedCategory();
            Intent it = new Intent(con, ChooseLoginModeActivity.class);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            con.startActivity(it);
            App.finishAllActivities();
            CustomToast.makeToast(con, "登录已过期，请重新登录", Toast.LENGTH_LONG).show();
            return;
        }
        if (listener != null) {
            listener.onResponse(response);
        }

        // 统计接口耗时
        if (App.isInBackground) {
            LogUploader.addLog(context, "INFO", "ApiRequest", tag, "0", url,
                    params.toString(), String.valueOf(errcode), response.optString("errmsg"), null,
                    String.valueOf(startTime), String.valueOf(params.toString().getBytes().length),
                    String.valueOf(params.toString().getBytes().length),
                    String.valueOf(endTime - startTime), "微信token验证");
        }
    }

    public static void handleJsonError(Context context, String tag, String url, JSONObject params, Response.ErrorListener errorListener, VolleyError error) {
        // Logs only while backgrounded, using the same fixed extra label as handleJsonResponse,
        // then forwards the error.
        if(App.isInBackground){
            endTime = System.currentTimeMillis();
            LogUploader.addLog(context, "ERROR", "ErrorLog", tag, "0",
                    url,
                    params.toString(), String.valueOf
                            (0), error.getMessage(), error.getMessage(),
                    String.valueOf(startTime), String.valueOf
                            (params.toString().getBytes().length),
                    null,
                    String.valueOf(endTime - startTime), "微信token验证");
        }
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }
    public static void handleJsonResult(String url, Response.Listener listener, JSONObject object) {
        // Reached only from sendJsonBodyRequest; it does the expiry check and delivery but no
        // timing log.
        AppLog.logPost("VolleyHttpUtil", "URL:" + url + " \n response:" + object);

        int errcode;
        if (40051 == (errcode = object.optInt("errcode"))) { // 登录过期处理
            Context context = App.loadSelectedCategory();
            Intent it = new Intent(context, ChooseLoginModeActivity.class);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
            App.finishAllActivities();
            CustomToast.makeToast(context, "登录已过期，请重新登录", Toast.LENGTH_LONG).show();
            return;
        }

        if (listener != null) {
            listener.onResponse(object);
        }
    }

    /** Post from a screen of the other version: the url is the tag, the application the context. */
    public static void post(String url, Map<String, String> params, Response.Listener<String> listener,
                            Response.ErrorListener errorListener) {
        // A null params map is replaced by an empty HashMap because sendPostRequest writes market
        // and applicationID into it, so callers must otherwise pass a mutable map. The extra field
        // is left empty.
        sendPostRequest(App.loadSelectedCategory(), url, url, "", params != null ? params : new HashMap<String, String>(),
                listener, errorListener);
    }
}
