/*
 * Requests the record/play status of a room session with a GET of account, room and session ids,
 * and hands the parsed LivePlayStatusInfo to the callback. The constructor sends the request at
 * once with this object as the listener. onParserBody builds the result, and onRequestSuccess or
 * onRequestFailed forwards the outcome.
 */
package com.bokecc.sdk.mobile.live.http.request;

import com.bokecc.common.http.listener.RequestListener;
import com.bokecc.sdk.mobile.live.api.request.ApiEndpoints;
import com.bokecc.sdk.mobile.live.api.request.LiveRequest;
import com.bokecc.sdk.mobile.live.api.request.RequestCallback;
import com.bokecc.sdk.mobile.live.pojo.LivePlayStatusInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LivePlayStatusRequest extends LiveRequest<LivePlayStatusInfo> implements RequestListener {

    public LivePlayStatusRequest(String accountId, String roomId, String sessionId, RequestCallback<LivePlayStatusInfo> callback) {
        super(callback);

        Map<String, String> params = new HashMap<>();
        params.put("accountId", accountId);
        params.put("roomId", roomId);
        params.put("sessionId", sessionId);
        // The endpoint path comes from ApiEndpoints.recordPath and is appended to the host string.
        onGet("https://view.live-platform.example" + ApiEndpoints.recordPath, params, this);
    }

    @Override
    public Object onParserBody(JSONObject body) throws Exception {
        // Conversion of the whole response body is left to LivePlayStatusInfo's factory method.
        return LivePlayStatusInfo.toLivePlayStatusInfo(body);
    }

    @Override
    public boolean onHandleCode(int errId, String errInfo, Object result) {
        return false;
    }

    @Override
    public void onRequestSuccess(Object resp) {
        callback.onSuccess((LivePlayStatusInfo) resp);
    }

    @Override
    public void onRequestFailed(int errCode, String errMsg) {
        callback.onFailure(errCode, errMsg);
    }

    @Override
    public void onRequestCancel() {

    }
}
