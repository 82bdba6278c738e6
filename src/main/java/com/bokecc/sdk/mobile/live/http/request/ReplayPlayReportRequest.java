/*
 * Reports the outcome of a replay playback attempt with a single GET request and tells the caller
 * only whether it succeeded or failed. The constructor copies each non-empty argument into the
 * query, adds two fixed keys, and starts the request with itself as listener. The response body is
 * ignored: onParserBody returns null and onRequestSuccess always passes null to the callback.
 */
package com.bokecc.sdk.mobile.live.http.request;

import android.text.TextUtils;

import com.bokecc.common.http.listener.RequestListener;
import com.bokecc.sdk.mobile.live.api.request.LiveRequest;
import com.bokecc.sdk.mobile.live.api.request.RequestCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReplayPlayReportRequest extends LiveRequest<Object> implements
        RequestListener {

    public ReplayPlayReportRequest(String userId, String roomId,
                                   String recordId, String terminal, String result,
                                   String userAgent, RequestCallback<Object> request) {
        super(request);

        // Null or empty arguments are skipped through TextUtils.isEmpty. userAgent is sent under
        // the short key ua.
        Map<String, String> params = new HashMap<String, String>();
        if (!TextUtils.isEmpty(userId)) {
            params.put("userid", userId);
        }

        if (!TextUtils.isEmpty(roomId)) {
            params.put("roomid", roomId);
        }

        if (!TextUtils.isEmpty(recordId)) {
            params.put("recordid", recordId);
        }

        if (!TextUtils.isEmpty(terminal)) {
            params.put("terminal", terminal);
        }

        if (!TextUtils.isEmpty(userAgent)) {
            params.put("ua", userAgent);
        }

        if (!TextUtils.isEmpty(result)) {
            params.put("result", result);
        }

        params.put("viewerid", "viewerid");
        params.put("upid", "upid");
        onGet("https://report.streamhost.example/report/replay/play", params, this);
    }

    @Override
    public void onRequestSuccess(Object result) {
        // Callers learn only that the report went through; nothing from the response reaches them.
        callback.onSuccess(null);
    }

    @Override
    public void onRequestCancel() {

    }

    @Override
    public void onRequestFailed(int errorCode, String errorMsg) {
        // Failures keep the code and message given by the request layer unchanged.
        callback.onFailure(errorCode, errorMsg);
    }

    @Override
    public Object onParserBody(JSONObject object) throws Exception {
        return null;
    }

    @Override
    public boolean onHandleCode(int code, String msg, Object data) {
        return false;
    }

}
