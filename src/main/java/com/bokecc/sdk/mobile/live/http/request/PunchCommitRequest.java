/*
 * Commits a punch for a session and reports whether it was a repeat. punchId and sessionId are
 * sent through onGet from the constructor. onParserBody turns a reply carrying "isRepeat" into a
 * PunchCommitRespone, and onRequestSuccess forwards whatever was parsed.
 */
package com.bokecc.sdk.mobile.live.http.request;

import com.bokecc.common.http.listener.RequestListener;
import com.bokecc.sdk.mobile.live.api.request.LiveRequest;
import com.bokecc.sdk.mobile.live.api.request.RequestCallback;
import com.bokecc.sdk.mobile.live.pojo.PunchCommitRespone;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 打卡Commit请求
 */
public class PunchCommitRequest extends LiveRequest
        implements RequestListener {

    public PunchCommitRequest(String sessionId, String punchId, RequestCallback<PunchCommitRespone> callback) {
        super(callback);
        Map<String, String> params = new HashMap<>();
        // Neither value is checked for null or empty before it goes into the map.
        params.put("punchId", punchId);
        params.put("sessionId", sessionId);
        String url = "https://checkin.example/servlet/punch/commit";
        onGet(url, params, this);
    }

    @Override
    public Object onParserBody(JSONObject bodyArr) throws Exception {
        // The presence of isRepeat is what yields a result. When the key is present, success is
        // set to true and repeat to its value, with optBoolean giving false for a non-boolean.
        // Without the key, the result is null.
        if (bodyArr != null && bodyArr.has("isRepeat")) {
            boolean isRepeat = bodyArr.optBoolean("isRepeat");
            PunchCommitRespone punchCommitRespone = new PunchCommitRespone();
            punchCommitRespone.setSuccess(true);
            punchCommitRespone.setRepeat(isRepeat);
            return punchCommitRespone;
        }
        return null;
    }

    @Override
    public boolean onHandleCode(int code, String message, Object t) {
        return false;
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
        // The parsed object, or null, goes to the callback without a cast.
        callback.onSuccess(data);
    }
}
