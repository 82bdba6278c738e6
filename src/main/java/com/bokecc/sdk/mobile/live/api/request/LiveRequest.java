/*
 * Request base for the live SDK that adds a tpl parameter to GET queries and POST bodies, sends
 * version, device and token headers, and turns the server's JSON envelope into a result or an
 * error. parserTask runs on the response text and sets this instance's code and message;
 * finishTask then reads them to call the listener's success or failure hook, or shows a toast when
 * no listener is set. The token is static, so one value is shared by every request.
 */
package com.bokecc.sdk.mobile.live.api.request;

import android.content.Context;

import com.bokecc.common.http.BaseRequest;
import com.bokecc.common.http.listener.RequestListener;
import com.bokecc.common.utils.Tools;
import com.bokecc.sdk.mobile.live.DWLiveEngine;
import com.bokecc.sdk.mobile.live.pojo.DeviceInfo;
import com.bokecc.sdk.mobile.live.util.HttpUtil;
import com.bokecc.sdk.mobile.live.util.SPUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LiveRequest<T> extends BaseRequest {
    public RequestCallback<T> callback;
    /**
     * Sent under both the token and X-HD-Token headers; empty until other code assigns it.
     */
    public static String token = "";

    public final int resultCode = 0;
    private static final String KEY_SUCCESS = "success";
    private static final String KEY_RESULT = "result";

    public static final String KEY_TPL = "tpl";

    private static final String KEY_MSG = "msg";
    private static final String KEY_DATAS = "datas";

    /**
     * Starts as failure: only parserTask's success branches set code to 0, so an unrecognised
     * response ends as a failure with code -1.
     */
    public int code = -1;
    public String message = "default_error";

    public LiveRequest() {
    }


    public LiveRequest(RequestCallback<T> callback) {
        this.callback = callback;
    }

    public LiveRequest(Context context, RequestCallback<T> callback) {
        super(context);
        this.callback = callback;
    }

    /**
     * When a map is given, tpl is written into that same map, so the caller's map changes; the
     * value comes from stored preferences and defaults to 20.
     */
    private Map<String, String> addTplParam(Map<String, String> params) {
        Map<String, String> map ;
        if (params == null) {
            map = new HashMap<>();
        } else {
            map = params;
        }
        int tpl = SPUtil.getInstance().getInt(KEY_TPL, 20);
        map.put(KEY_TPL, String.valueOf(tpl));
        return map;
    }

    @Override
    public void onGet(String baseUrl, Map<String, String> params, RequestListener requestListener) {
        Map<String, String> newParams = addTplParam(params);
        super.onGet(baseUrl, newParams, requestListener);
    }

    public void postWithTpl(String baseUrl, Map<String, String> urlParams, Map<String, String> requestBody, Map<String, String> headerParams, RequestListener requestListener) {
        Map<String, String> newRequestBody = addTplParam(requestBody);
        // urlParams are appended to the URL query; only the body gains the tpl parameter.
        String query = HttpUtil.createQueryString(urlParams);
        // Joins with & when baseUrl already has a ?, otherwise with ?, e.g. "h/x?a=1" and query
        // "b=2" give "h/x?a=1&b=2"; an empty query leaves baseUrl as is.
        String url = query.isEmpty() ? baseUrl : baseUrl + (baseUrl.contains("?") ? "&" : "?") + query;
        super.onPost(url, newRequestBody, headerParams, requestListener);
    }

    @Override
    public void finishTask(Object responseData) {
        // A listener whose onHandleCode returns true takes over the result, and neither success
        // nor failure is reported.
        if (requestListener == null || !requestListener.onHandleCode(code, message, responseData)) {
            if (code == 0) {
                if (requestListener != null) {
                    requestListener.onRequestSuccess(responseData);
                }
            } else {
                if (requestListener != null) {
                    requestListener.onRequestFailed(code, message);
                } else {
                    Tools.showToast(message, false);
                }
            }
        }
    }

    @Override
    public Object parserTask(String jsonData) throws Exception {
        JSONObject jo = new JSONObject(jsonData);
        boolean success = jo.optBoolean(KEY_SUCCESS);
        String result = jo.optString(KEY_RESULT);
        JSONObject data;
        if (success) {
            code = 0;
            message = jo.optString(KEY_MSG);
            // datas is preferred over data; if neither holds a JSON object, the whole response is
            // handed to the listener.
            if (!jo.isNull(KEY_DATAS)) {
                data = jo.optJSONObject(KEY_DATAS);
                if (data != null) {
                    return requestListener.onParserBody(data);
                }
            } else if (!jo.isNull("data")) {
                data = jo.optJSONObject("data");
                if (data != null) {
                    return requestListener.onParserBody(data);
                }
            }
            return requestListener.onParserBody(jo);
        } else if (result.equals("OK")) {
            code = 0;
            if (!jo.isNull(KEY_DATAS)) {
                if (jo.optJSONObject(KEY_DATAS) != null) {
                    return requestListener.onParserBody(jo.getJSONObject(KEY_DATAS));
                }
            }
            return requestListener.onParserBody(jo);
        } else if (jo.has("error")) {
            data = jo.optJSONObject("error");
            if (data != null) {
                // The error object's code is used, falling back to its errorCode when code is
                // missing or 0, e.g. {"code":0,"errorCode":5} gives 5.
                code = data.optInt("code");
                if (code == 0) {
                    code = data.optInt("errorCode");
                }
                message = data.optString("msg");
            } else {
                code = -1;
                message = jo.optString("msg");
            }
        } else if (jo.has("errorCode")) {
            code = jo.optInt("errorCode");
        } else if (jo.has("msg")){
            message = jo.optString("msg");
        }
        // Every failure path returns null, leaving code and message for finishTask.
        return null;
    }

    @Override
    public Map<String, String> getRequestHeaders() {
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("version", Tools.getVersionName());
        headerMap.put("SDKVersion", "3.17.6");
        // Device info is created on first use and stored in the shared engine field for later
        // requests.
        if ( DWLiveEngine.deviceInfo == null) {
            DWLiveEngine.deviceInfo =  new DeviceInfo();
        }
        headerMap.put("ClientID", URLEncoder.encode( DWLiveEngine.deviceInfo.getAndroidId()));
        headerMap.put("phoneInfo", URLEncoder.encode( DWLiveEngine.deviceInfo.getPhoneInfo()));
        headerMap.put("token", token);
        headerMap.put("X-HD-Token", token);
        return headerMap;
    }
}
