/*
 * Searches the marks of a replay and returns them as a ReplayDotList. The constructor stores the
 * token in LiveRequest's token field and sends the account id, the replay id and the token as a
 * GET query. onParserBody passes the whole body to the ReplayDotList constructor.
 */
package com.bokecc.sdk.mobile.live.replay.request;

import com.bokecc.common.http.listener.RequestListener;
import com.bokecc.sdk.mobile.live.api.request.LiveRequest;
import com.bokecc.sdk.mobile.live.api.request.RequestCallback;
import com.bokecc.sdk.mobile.live.parse.info.ReplayDotList;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReplayMarkSearchRequest extends LiveRequest<ReplayDotList>
        implements RequestListener {

    public ReplayMarkSearchRequest(String token, String userId,
                                   String sessionId, RequestCallback<ReplayDotList> request) {
        super(request);
        // The field is written through the class name, so the value is shared with every other
        // request that reads LiveRequest.token.
        LiveRequest.token = token;
        Map<String, String> params = new HashMap<String, String>();
        // userId is sent as accountId and the sessionId argument as replayId.
        params.put("accountId", userId);
        params.put("replayId", sessionId);
        params.put("X-HD-Token", LiveRequest.token);
        onGet("https://view.streamhost.example/api/replay/mark/search", params, this);
    }

    @Override
    public void onRequestSuccess(Object result) {
        callback.onSuccess((ReplayDotList) result);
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
        return new ReplayDotList(object);
    }

    @Override
    public boolean onHandleCode(int code, String msg, Object data) {
        return false;
    }

}
