/*
 * Sends a live-session heartbeat report as a GET request, with identifiers and the playback
 * figures vdrop, avgbytes and block as query parameters. The constructor builds the parameter map
 * and at once hands it to onGet with this object as the RequestListener, so creating an instance
 * is what issues the request. The response body is never turned into a value. A success reaches
 * the callback as onSuccess(null), and a failure is forwarded with its code and message unchanged.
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
 * 直播心跳请求
 */
public class LiveHeartbeatRequest extends LiveRequest<Object>
        implements RequestListener {

    public LiveHeartbeatRequest(String userId, String roomId, String liveId,
                                String viewerId, String upId, String terminal, String ua,
                                String vdrop, String avgbytes, String block, RequestCallback<Object> callback) {
        super(callback);

        // A value becomes a parameter only when TextUtils.isEmpty is false, so null and "" are
        // both dropped. For example, with a null block and an empty ua the map has no "block" or
        // "ua" key.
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
        if (!TextUtils.isEmpty(vdrop)) {
            params.put("vdrop", vdrop);
        }
        if (!TextUtils.isEmpty(avgbytes)) {
            params.put("avgbytes", avgbytes);
        }
        if (!TextUtils.isEmpty(block)) {
            params.put("block", block);
        }
        String url = "https://stats.example/report/live/heartbeat";
        // This call runs inside the constructor, so all the parameters must already be in the map
        // at this point.
        onGet(url, params, this);
    }

    @Override
    public boolean onHandleCode(int code, String message, Object t) {
        return false;
    }

    @Override
    public Object onParserBody(JSONObject jsonBody) throws Exception {
        // The body is ignored, and the parsed result is always null.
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
        // The callback receives null rather than data, so callers of this request never get a
        // response payload.
        callback.onSuccess(null);
    }
}
