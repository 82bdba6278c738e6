/*
 * Sends a live-session login report as a GET request, with up to seven identifying values as query
 * parameters: user, room, live, viewer, up id, terminal and ua. As with the heartbeat, the request
 * starts from the constructor through onGet, with this object as the listener. The outcome reaches
 * the RequestCallback only as onSuccess(null) or onFailure(code, message).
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
 * 直播登陆请求
 */
public class LiveLoginRequest extends LiveRequest<Object>
        implements RequestListener {

    public LiveLoginRequest(String userId, String roomId, String liveId,
                            String viewerId, String upId, String terminal, String ua,
                            RequestCallback<Object> callback) {
        super(callback);

        // Each value goes into the map only if it is neither null nor empty, so the server
        // receives only keys that carry text.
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
        String url = "https://stats.example/report/live/login";
        onGet(url, params, this);
    }

    @Override
    public void finishTask(Object data) {
        // This override only delegates to the base finishTask and adds no behaviour of its own.
        super.finishTask(data);
    }

    @Override
    public boolean onHandleCode(int code, String message, Object data) {
        return false;
    }

    @Override
    public Object onParserBody(JSONObject data) throws Exception {
        // Login replies are not parsed here, and the result is always null.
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
