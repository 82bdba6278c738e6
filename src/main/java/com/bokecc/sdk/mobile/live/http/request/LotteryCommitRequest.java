/*
 * Submits a viewer's lottery collection form as a templated POST and returns the raw response JSON
 * as a string. The constructor stores the viewer token in the static LiveRequest.token and builds
 * two parameter sets: query parameters (lottery id plus the collected fields as a JSON array) and
 * form parameters (account and room). It then posts. getRequestHeaders adds the token as
 * X-HD-Token.
 */
package com.bokecc.sdk.mobile.live.http.request;

import com.bokecc.common.http.listener.RequestListener;
import com.bokecc.sdk.mobile.live.api.request.ApiEndpoints;
import com.bokecc.sdk.mobile.live.api.request.LiveRequest;
import com.bokecc.sdk.mobile.live.api.request.RequestCallback;
import com.bokecc.sdk.mobile.live.logging.ELog;
import com.bokecc.sdk.mobile.live.pojo.LotteryCommitInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LotteryCommitRequest extends LiveRequest<String> implements RequestListener {
    public LotteryCommitRequest(String accountId, String roomId, String lotteryId, String viewerToken, List<LotteryCommitInfo> collectInfo, RequestCallback<String> callback) {
        super(callback);
        // Set before postWithTpl so the header method can read it; it replaces whatever token
        // another request stored.
        LiveRequest.token = viewerToken;
        HashMap<String, String> queryParams = new HashMap<>();
        queryParams.put("lotteryId", lotteryId);
        JSONArray jsonArray = new JSONArray();
        try {
            // Each item becomes an object with index and value keys, added in list order, so two
            // items give a two-element array.
            for (LotteryCommitInfo item : collectInfo) {
                JSONObject object = new JSONObject();
                object.put("index", item.getIndex());
                object.put("value", item.getValue());
                jsonArray.put(object);
            }
            // Put only after the loop completes, so a JSONException on any item drops collectInfos
            // entirely rather than sending a partial array.
            queryParams.put("collectInfos", jsonArray.toString());
        } catch (JSONException e) {
            ELog.e("CCLotteryCommitRequest", "CCLotteryCommitRequest:" + e.toString());
        }

        Map<String, String> formParams = new HashMap<>();
        formParams.put("accountId", accountId);
        // The key is spelled roomid, in lower case, unlike accountId beside it.
        formParams.put("roomid",  roomId);
        // Use postWithTpl method to send the request
        String apiUrl = "https://view.live-platform.example" + ApiEndpoints.lotteryCollectPath;

        postWithTpl(apiUrl, null, formParams, queryParams, this);
    }

    @Override
    public Object onParserBody(JSONObject body) throws Exception {
        // No model is built; the body is serialized back to JSON text for the String callback.
        return body.toString();
    }

    @Override
    public boolean onHandleCode(int errId, String errInfo, Object result) {
        return false;
    }

    @Override
    public void onRequestSuccess(Object resp) {
        callback.onSuccess((String) resp);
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
        Map<String, String> headers = super.getRequestHeaders();
        headers.put("X-HD-Token", LiveRequest.token);
        return headers;
    }
}
