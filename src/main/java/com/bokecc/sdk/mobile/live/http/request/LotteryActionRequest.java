/*
 * Queries the viewer's lottery status in a room with a GET and delivers a LotteryAction to the
 * callback. The viewer token is written to the static LiveRequest.token before the request is
 * sent. getRequestHeaders then reads it back into an X-HD-Token header.
 */
package com.bokecc.sdk.mobile.live.http.request;

import com.bokecc.common.http.listener.RequestListener;
import com.bokecc.sdk.mobile.live.api.request.ApiEndpoints;
import com.bokecc.sdk.mobile.live.api.request.LiveRequest;
import com.bokecc.sdk.mobile.live.api.request.RequestCallback;
import com.bokecc.sdk.mobile.live.pojo.LotteryAction;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LotteryActionRequest extends LiveRequest<LotteryAction> implements RequestListener {

    public LotteryActionRequest(String accountId, String roomId, String viewerToken, RequestCallback<LotteryAction> callback) {

        super(callback);
        // Must run before onGet, because the header method reads this shared static field. Any
        // other request that reads LiveRequest.token afterwards also sees this value.
        LiveRequest.token = viewerToken;
        HashMap<String, String> queryParams = new HashMap<>();
        queryParams.put("accountId", accountId);
        queryParams.put("roomId", roomId);
        onGet("https://view.live-platform.example" + ApiEndpoints.lotteryStudentStatusPath, queryParams, this);
    }

    @Override
    public Object onParserBody(JSONObject body) throws Exception {
        return new LotteryAction(body);
    }

    @Override
    public boolean onHandleCode(int errId, String errInfo, Object result) {
        return false;
    }

    @Override
    public void onRequestSuccess(Object resp) {
        callback.onSuccess((LotteryAction) resp);
    }

    @Override
    public void onRequestFailed(int errCode, String errMsg) {
        callback.onFailure(errCode, errMsg);
    }

    @Override
    public void onRequestCancel() {
    }

    @Override
    public Map<String, String> getRequestHeaders() {
        // Starts from the base class headers and adds the token, so the inherited headers are
        // kept.
        Map<String, String> headers = super.getRequestHeaders();
        headers.put("X-HD-Token", LiveRequest.token);
        return headers;
    }
}
