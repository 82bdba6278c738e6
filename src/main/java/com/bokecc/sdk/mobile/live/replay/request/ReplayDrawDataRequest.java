/*
 * Downloads replay drawing records from a URL the caller supplies and turns each array element
 * into a ReplayDrawData, keeping the server's order. No query parameters are added, so the URL
 * must already be complete. Results and failures are passed unchanged to the RequestCallback.
 */
package com.bokecc.sdk.mobile.live.replay.request;

import android.text.TextUtils;

import com.bokecc.common.http.listener.RequestListener;
import com.bokecc.sdk.mobile.live.api.request.LiveRequest;
import com.bokecc.sdk.mobile.live.api.request.RequestCallback;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayDrawData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReplayDrawDataRequest extends LiveRequest<List<ReplayDrawData>> implements RequestListener {
    private final String TAG = ReplayDrawDataRequest.class.getSimpleName();

    public ReplayDrawDataRequest(String url, RequestCallback<List<ReplayDrawData>> callback) {
        super(callback);
        onGet(url, null, this);
    }

    @Override
    public List<ReplayDrawData> onParserBody(JSONObject body) throws Exception {
        List<ReplayDrawData> replayDrawDatas = null;
        // A null body returns null rather than an empty list, so the success callback can receive
        // null.
        if (body != null && !TextUtils.isEmpty(body.toString())) {
            replayDrawDatas = new ArrayList<>();
            // The body's text is parsed again as a JSON array. Any element that is not an object
            // makes getJSONObject throw, which ends parsing with no list returned.
            JSONArray jsonArray = new JSONArray(body.toString());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject drawDataJson = jsonArray.getJSONObject(i);
                ReplayDrawData replayDrawData = new ReplayDrawData(drawDataJson);
                replayDrawDatas.add(replayDrawData);
            }
        }

        return replayDrawDatas;
    }

    @Override
    public boolean onHandleCode(int code, String desc, Object data) {

        return false;
    }

    @Override
    public void onRequestFailed(int code, String message) {
        callback.onFailure(code, message);
    }

    @Override
    public void onRequestSuccess(Object obj) {
        callback.onSuccess((List<ReplayDrawData>)obj);
    }

    @Override
    public void onRequestCancel() {

    }

}
