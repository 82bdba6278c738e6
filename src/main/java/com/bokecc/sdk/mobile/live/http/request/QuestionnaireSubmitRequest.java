/*
 * Submits a viewer's questionnaire answers as a GET request and hands the server's message text
 * back to the caller. The constructor builds the query from whichever arguments are non-empty and
 * starts the request with this object as its listener. getRequestHeaders supplies the session
 * cookie built from sessionId. onParserBody pulls "msg" from the response body, and
 * onRequestSuccess casts that value to String for the callback, while failures pass straight
 * through with their code and message.
 */
package com.bokecc.sdk.mobile.live.http.request;

import android.text.TextUtils;

import com.bokecc.common.http.listener.RequestListener;
import com.bokecc.sdk.mobile.live.api.request.LiveRequest;
import com.bokecc.sdk.mobile.live.api.request.RequestCallback;
import com.bokecc.sdk.mobile.live.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class QuestionnaireSubmitRequest extends LiveRequest<String> implements RequestListener {

    /**
     * Kept only for the Cookie header, and assigned before onGet runs so it is set when headers
     * are requested.
     */
    private final String sessionId;

    public QuestionnaireSubmitRequest(String userId,
                                      String roomId,
                                      String pollId,
                                      String viewerId,
                                      String viewerName,
                                      String answers,
                                      String sessionId,
                                      RequestCallback<String> request) {
        super(request);
        this.sessionId = sessionId;
        // Each argument is added only when TextUtils.isEmpty is false, so a null or "" value
        // leaves its key out of the query instead of sending it blank. pollId goes out under the
        // key questionnaireid.
        Map<String, String> params = new HashMap<String, String>();
        if (!TextUtils.isEmpty(userId)) {
            params.put("userid", userId);
        }
        if (!TextUtils.isEmpty(roomId)) {
            params.put("roomid", roomId);
        }
        if (!TextUtils.isEmpty(pollId)) {
            params.put("questionnaireid", pollId);
        }
        if (!TextUtils.isEmpty(viewerId)) {
            params.put("viewerid", viewerId);
        }
        if (!TextUtils.isEmpty(viewerName)) {
            params.put("viewername", viewerName);
        }
        if (!TextUtils.isEmpty(answers)) {
            params.put("answers", answers);
        }
        onGet("https://eva.streamhost.example/api/questionnaire/submit", params, this);
    }

    @Override
    public Map<String, String> getRequestHeaders() {
        Map<String, String> headers = new HashMap<>();
        // The cookie is "sessionid=" followed by the constructor's sessionId, e.g. sessionId "abc"
        // gives "sessionid=abc".
        headers.put("Cookie", "sessionid=" + sessionId);
        headers.put("user-agent", HttpUtil.getUserAgent());
        headers.put("accept", "*/*");
        headers.put("Accept-Encoding", "gzip");
        return headers;
    }

    @Override
    public void onRequestSuccess(Object result) {
        callback.onSuccess((String) result);
    }

    @Override
    public void onRequestCancel() {

    }

    @Override
    public void onRequestFailed(int errorCode, String errorMsg) {
        callback.onFailure(errorCode, errorMsg);
    }

    @Override
    public Object onParserBody(JSONObject object) throws Exception {
        // When the body has no "msg" key the callback receives null on success, so callers must
        // allow a null message.
        if (object.has("msg")) {
            return object.getString("msg");
        }
        return null;
    }

    @Override
    public boolean onHandleCode(int code, String msg, Object data) {
        return false;
    }

}
