/*
 * Runs on the main thread after a gateway call answers. It turns the SDK response into a string
 * via CloudApiClient.formatResponse and logs it while the app is in the background. It then checks
 * for an expired login and otherwise hands the string to the caller's listener. Because the steps
 * run in that order, a login-expiry reply is logged but never reaches the listener.
 */
package app.util;

import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;
import com.prisavan.App;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import app.net.CloudApiClient;

public class ResponseRunnable implements Runnable {
    public final CloudApiCallback callback;
    public final ApiResponse response;
    public final ApiRequest request;

    public ResponseRunnable(CloudApiCallback callback, ApiResponse response, ApiRequest request) {
        this.callback = callback;
        this.response = response;
        this.request = request;
    }

    @Override
    public void run() {
        try {
            String response1 = CloudApiClient.formatResponse(callback.tag, response, request);
            if (App.isInBackground) {
                VolleyHttpUtil.endTime = System.currentTimeMillis();
                // nextValue returns a JSONObject only for text that starts with a brace; arrays,
                // plain strings or numbers take the else branch and are logged raw. Malformed text
                // throws JSONException, which jumps to the catch below and skips both the login
                // check and the listener.
                boolean isJson = new JSONTokener(response1).nextValue() instanceof JSONObject;
                if (isJson) {
                    JSONObject object = new JSONObject(response1);
                    LogUploader.addLog(callback.context, "INFO", "ApiRequest", callback.tag,
                            "0", callback.url,
                            callback.params.toString(),
                            String.valueOf(response.getCode()),
                            object.optString("errmsg"), null,
                            String.valueOf(VolleyHttpUtil.startTime),
                            String.valueOf(callback.params.toString().getBytes().length),
                            String.valueOf(callback.params.toString().getBytes().length),
                            String.valueOf(VolleyHttpUtil.endTime - VolleyHttpUtil.startTime),
                            callback.extra);
                } else {
                    LogUploader.addLog(callback.context, "INFO", "ApiRequest", callback.tag,
                            "0", callback.url, callback.params.toString(),
                            String.valueOf(response.getCode()), response1, null,
                            String.valueOf(VolleyHttpUtil.startTime),
                            String.valueOf(callback.params.toString().getBytes().length),
                            String.valueOf(callback.params.toString().getBytes().length),
                            String.valueOf(VolleyHttpUtil.endTime - VolleyHttpUtil.startTime),
                            callback.extra);
                }
            }
            // On errcode 40051, checkLoginExpired has already opened the login screen and closed
            // the activities, so returning here keeps the listener from seeing that reply.
            if (VolleyHttpUtil.checkLoginExpired(response1)) { // 登录过期
                return;
            }
            if (callback.listener != null) {
                callback.listener.onResponse(response1);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
