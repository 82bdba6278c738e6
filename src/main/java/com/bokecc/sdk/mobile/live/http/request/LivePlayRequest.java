/*
 * Sends a live play report as a GET request, carrying the same identifying values as the live
 * login report plus a result value. The parameter map is built and sent from the constructor
 * through onGet, with this object as the listener. No body is parsed. The callback receives either
 * onSuccess(null) or the failure code and message.
 */
package com.bokecc.sdk.mobile.live.http.request;

import android.text.TextUtils;

import com.bokecc.common.http.listener.RequestListener;
import com.bokecc.sdk.mobile.live.api.request.LiveRequest;
import com.bokecc.sdk.mobile.live.api.request.RequestCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 直播播放上报请求
 */
public class LivePlayRequest extends LiveRequest<Object>
        implements RequestListener {

    public LivePlayRequest(String userId, String roomId, String liveId,
                           String viewerId, String upId, String terminal, String result,
                           String ua, RequestCallback<Object> callback) {
        super(callback);

        // Null or empty values are left out, so a missing argument means a missing query key, not
        // an empty one.
        Map<String, String> params = new HashMap<String, String>();
        if (!TextUtils.isEmpty(userId)) {
            params.put("userid", userId);
        }
        if (!TextUtils.isEmpty(roomId)) {
            params.put("roomid", roomId);
        }
        if (!TextUtils.isEmpty(liveId)) {
            params.put("liveid", liveId);
        }
        if (!TextUtils.isEmpty(viewerId)) {
            params.put("viewerid", viewerId);
        }
        if (!TextUtils.isEmpty(upId)) {
            params.put("upid", upId);
        }
        if (!TextUtils.isEmpty(terminal)) {
            params.put("terminal", terminal);
        }
        if (!TextUtils.isEmpty(ua)) {
            params.put("ua", ua);
        }
        // The result value is omitted under the same rule, so a report with no result text carries
        // only the identifying keys.
        if (!TextUtils.isEmpty(result)) {
            params.put("result", result);
        }
        String url = "https://stats.example/report/live/play";
        onGet(url, params, this);
    }

    @Override
    public boolean onHandleCode(int code, String message, Object t) {
        return false;
    }

    @Override
    public Object onParserBody(JSONObject jsonBody) throws Exception {
        // Play replies are not parsed, and the result is always null.
        return null;
    }

    @Override
    public void onRequestCancel() {

    }

    @Override
    public void onRequestFailed(int code, String message) {
        callback.onFailure(code, message);
    }

    @Override
    public void onRequestSuccess(Object data) {
        // The callback gets null here, never the response data.
        callback.onSuccess(null);
    }
}
