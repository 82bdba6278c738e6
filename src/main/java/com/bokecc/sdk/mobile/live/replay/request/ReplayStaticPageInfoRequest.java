/*
 * Fetches static page records for replay from a full URL given by the caller and maps each array
 * element to a ReplayStaticPageInfo in server order. The constructor starts the GET with no
 * parameters and this object as listener. Parsing happens in onParserBody, and its result or a
 * failure goes straight to the RequestCallback.
 */
package com.bokecc.sdk.mobile.live.replay.request;

import android.text.TextUtils;

import com.bokecc.common.http.listener.RequestListener;
import com.bokecc.sdk.mobile.live.api.request.LiveRequest;
import com.bokecc.sdk.mobile.live.api.request.RequestCallback;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayStaticPageInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReplayStaticPageInfoRequest extends LiveRequest<List<ReplayStaticPageInfo>> implements RequestListener {

    public ReplayStaticPageInfoRequest(String url, RequestCallback<List<ReplayStaticPageInfo>> callback) {
        super(callback);
        onGet(url, null, this);
    }

    @Override
    public List<ReplayStaticPageInfo> onParserBody(JSONObject body) throws Exception {
        List<ReplayStaticPageInfo> replayStaticPageInfos = null;
        // A null body yields null rather than an empty list, and the success callback then
        // receives that null.
        if (body != null && !TextUtils.isEmpty(body.toString())) {
            replayStaticPageInfos = new ArrayList<>();
            // The body text is read again as a JSON array, so every element must be an object.
            // Otherwise getJSONObject throws and no list is returned.
            JSONArray jsonArray = new JSONArray(body.toString());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject staticPageInfoJson = jsonArray.getJSONObject(i);
                ReplayStaticPageInfo staticPageInfo = new ReplayStaticPageInfo(staticPageInfoJson);
                replayStaticPageInfos.add(staticPageInfo);
            }
        }

        return replayStaticPageInfos;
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
        callback.onSuccess((List<ReplayStaticPageInfo>)obj);
    }

    /**
     * A cancelled request notifies the callback of nothing.
     */
    @Override
    public void onRequestCancel() {

    }

}
