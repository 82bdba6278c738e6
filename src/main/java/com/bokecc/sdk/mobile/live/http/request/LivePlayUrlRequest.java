/*
 * Requests play addresses for a room session with a GET and delivers them to the callback as a
 * LivePlayUrlInfo. The request is sent from the constructor with this object as the listener, and
 * the parsed body reaches the callback through onRequestSuccess.
 */
package com.bokecc.sdk.mobile.live.http.request;

import com.bokecc.common.http.listener.RequestListener;
import com.bokecc.sdk.mobile.live.api.request.ApiEndpoints;
import com.bokecc.sdk.mobile.live.api.request.LiveRequest;
import com.bokecc.sdk.mobile.live.api.request.RequestCallback;
import com.bokecc.sdk.mobile.live.pojo.LivePlayUrlInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LivePlayUrlRequest extends LiveRequest<LivePlayUrlInfo> implements RequestListener {

    public LivePlayUrlRequest(String accountId, String roomId, String sessionId, RequestCallback<LivePlayUrlInfo> callback) {
        super(callback);

        Map<String, String> params = new HashMap<>();
        params.put("accountId", accountId);
        params.put("roomId", roomId);
        params.put("sessionId", sessionId);
        // Fixed filters sent with every call: an rtmp stream type plus platform and terminal
        // codes, all passed as literal strings.
        params.put("types", "rtmp");
        params.put("platform", "2");
        params.put("terminal", "1");
        onGet("https://view.live-platform.example" + ApiEndpoints.playPath, params, this);
    }

    @Override
    public Object onParserBody(JSONObject body) throws Exception {
        // The whole response body goes to the LivePlayUrlInfo constructor.
        return new LivePlayUrlInfo(body);
    }

    @Override
    public boolean onHandleCode(int errId, String errInfo, Object result) {
        return false;
    }

    @Override
    public void onRequestSuccess(Object resp) {
        callback.onSuccess((LivePlayUrlInfo) resp);
    }

    @Override
    public void onRequestFailed(int errCode, String errMsg) {
        callback.onFailure(errCode, errMsg);
    }

    @Override
    public void onRequestCancel() {

    }
}
