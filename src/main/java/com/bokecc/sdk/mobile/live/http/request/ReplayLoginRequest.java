/*
 * Sends a replay login report as a GET request, with user, room, record, terminal and ua values as
 * query parameters. The request starts from the constructor through onGet, with this object as the
 * listener. The outcome reaches the callback only as onSuccess(null) or onFailure(code, message).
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
 * 回放登陆请求
 */
public class ReplayLoginRequest extends LiveRequest<Object>
        implements RequestListener {

    public ReplayLoginRequest(String userId, String roomId,
                              String recordId, String terminal, String ua,
                              RequestCallback<Object> callback) {
        super(callback);

        // Each argument is included only when it is neither null nor empty.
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
        if (!TextUtils.isEmpty(ua)) {
            params.put("ua", ua);
        }
        // These two keys are always sent with fixed values equal to their own names, matching
        // ReplayHeartbeatRequest.
        params.put("viewerid", "viewerid");
        params.put("upid", "upid");
        String url = "https://stats.example/report/replay/login";
        onGet(url, params, this);
    }

    @Override
    public void finishTask(Object data) {
        // This override only calls the base finishTask and adds nothing.
        super.finishTask(data);
    }

    @Override
    public boolean onHandleCode(int code, String message, Object data) {
        return false;
    }

    @Override
    public Object onParserBody(JSONObject data) throws Exception {
        // Replay login replies are not parsed, and the result is always null.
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
        // Success is reported with null whatever data holds.
        callback.onSuccess(null);
    }
}
