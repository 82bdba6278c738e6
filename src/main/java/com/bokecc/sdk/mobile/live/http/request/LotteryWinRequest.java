/*
 * Asks whether the viewer won a given lottery with a GET of account, room and lottery ids, and
 * delivers a LotteryWinInfo to the callback. The viewer token is stored in the static
 * LiveRequest.token before sending. Unlike the other lottery requests, this class does not
 * override getRequestHeaders, so it adds no X-HD-Token header itself.
 */
package com.bokecc.sdk.mobile.live.http.request;

import com.bokecc.common.http.listener.RequestListener;
import com.bokecc.sdk.mobile.live.api.request.ApiEndpoints;
import com.bokecc.sdk.mobile.live.api.request.LiveRequest;
import com.bokecc.sdk.mobile.live.api.request.RequestCallback;
import com.bokecc.sdk.mobile.live.pojo.LotteryWinInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LotteryWinRequest extends LiveRequest<LotteryWinInfo> implements RequestListener {
    public LotteryWinRequest(String accountId, String roomId, String lotteryId, String viewerToken, RequestCallback<LotteryWinInfo> callback) {
        super(callback);
        LiveRequest.token = viewerToken;
        Map<String, String> params = new HashMap<>();
        params.put("accountId", accountId);
        params.put("roomId", roomId);
        params.put("lotteryId", lotteryId);
        onGet("https://view.live-platform.example" + ApiEndpoints.lotteryQueryOwnPath, params, this);
    }

    @Override
    public Object onParserBody(JSONObject body) throws Exception {
        // The whole response body is parsed by the LotteryWinInfo constructor.
        return new LotteryWinInfo(body);
    }

    @Override
    public boolean onHandleCode(int errId, String errInfo, Object result) {
        return false;
    }

    @Override
    public void onRequestSuccess(Object resp) {
        callback.onSuccess((LotteryWinInfo) resp);
    }

    @Override
    public void onRequestFailed(int errCode, String errMsg) {
        callback.onFailure(errCode, errMsg);
    }

    @Override
    public void onRequestCancel() {

    }
}
