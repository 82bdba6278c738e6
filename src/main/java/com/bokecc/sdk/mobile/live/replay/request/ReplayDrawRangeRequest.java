/*
 * Requests the drawing data of a replay for one time range and loads it into the shared
 * ReplayDrawDataCache. The constructor adds the range to a copy of the caller's parameters and
 * starts a GET request. onParserBody hands the "draw" array to the cache singleton and reports
 * through a Boolean whether the response carried a "meta" object.
 */
package com.bokecc.sdk.mobile.live.replay.request;

import com.bokecc.common.http.listener.RequestListener;
import com.bokecc.sdk.mobile.live.logging.ELog;
import com.bokecc.sdk.mobile.live.api.request.LiveRequest;
import com.bokecc.sdk.mobile.live.api.request.RequestCallback;
import com.bokecc.sdk.mobile.live.replay.draw.ReplayDrawDataCache;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReplayDrawRangeRequest extends LiveRequest<Boolean> implements
        RequestListener {

    private final String tag = ReplayDrawRangeRequest.class.getSimpleName();

    public ReplayDrawRangeRequest(Map<String, String> params, int ts, int te,
                                  RequestCallback<Boolean> request) {
        super(request);
        // Copying leaves the caller's map unchanged, so the same base parameters can be reused for
        // further ranges.
        Map<String, String> newParams = new HashMap<>(params);
        // The bounds go out as decimal strings, e.g. ts 0 and te 120 give starttime=0 and
        // endtime=120.
        newParams.put("starttime", String.valueOf(ts));
        newParams.put("endtime", String.valueOf(te));
        onGet("https://view.streamhost.example/api/view/replay/v2/draw/range", newParams, this);
    }

    @Override
    public void onRequestSuccess(Object result) {
        callback.onSuccess((Boolean) result);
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
        JSONObject json = object.optJSONObject("meta");
        // Without "meta" the cache is left untouched and the callback gets false. With "meta" but
        // no "draw" array, getJSONArray throws.
        if (json != null) {
            JSONArray drawArray = json.getJSONArray("draw");
            ELog.i(tag, "parseDrawingInfo draw size = " + drawArray.length());
            // The cache is a single shared instance, so drawing data from every range request
            // lands in the same place.
            ReplayDrawDataCache.getInstance().parseDrawArray(drawArray);
            return true;
        }
        return false;
    }

    @Override
    public boolean onHandleCode(int code, String msg, Object data) {
        return false;
    }
}
