/*
 * Sends a replay heartbeat report as a GET request, with user, room, record, terminal and ua
 * values and the playback figures vdrop, avgbytes and block. The parameter map is built and sent
 * from the constructor through onGet, with this object as the listener. The body is never parsed.
 * The callback receives onSuccess(null) or the failure code and message.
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
 * 回放心跳请求
 */
public class ReplayHeartbeatRequest extends LiveRequest<Object>
        implements RequestListener {

    public ReplayHeartbeatRequest(String userId, String roomId,
                                  String recordId, String terminal, String ua, String vdrop,
                                  String avgbytes, String block, RequestCallback<Object> callback) {
        super(callback);

        // Null or empty arguments are left out, so for example a heartbeat with an empty avgbytes
        // has no "avgbytes" key.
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
        if (!TextUtils.isEmpty(vdrop)) {
            params.put("vdrop", vdrop);
        }
        if (!TextUtils.isEmpty(avgbytes)) {
            params.put("avgbytes", avgbytes);
        }
        if (!TextUtils.isEmpty(block)) {
            params.put("block", block);
        }
        // viewerid and upid are always sent, each with a fixed value equal to its own key name,
        // whatever arguments were given. They are put after the optional values.
        params.put("viewerid", "viewerid");
        params.put("upid", "upid");
        String url = "https://stats.example/report/replay/heartbeat";
        onGet(url, params, this);
    }

    @Override
    public boolean onHandleCode(int code, String message, Object data) {
        return false;
    }

    @Override
    public Object onParserBody(JSONObject jsonBody) throws Exception {
        // Replay heartbeat replies are not parsed, and the result is always null.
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
        // The callback always receives null, never the response data.
        callback.onSuccess(null);
    }
}
