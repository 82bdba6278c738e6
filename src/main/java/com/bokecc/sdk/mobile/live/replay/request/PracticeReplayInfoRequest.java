/*
 * Loads the practices tied to a recorded session with a GET carrying recordId and sessionId, and
 * delivers them as a ReplayPracticeList. The constructor starts the request through onGet with
 * itself as listener. The whole response body goes to the ReplayPracticeList constructor with no
 * checks here. The hooks below pass the result, or the failure code and message, to the caller's
 * callback.
 */
package com.bokecc.sdk.mobile.live.replay.request;

import com.bokecc.common.http.listener.RequestListener;
import com.bokecc.sdk.mobile.live.api.request.LiveRequest;
import com.bokecc.sdk.mobile.live.api.request.RequestCallback;
import com.bokecc.sdk.mobile.live.parse.info.ReplayPracticeList;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PracticeReplayInfoRequest extends LiveRequest<ReplayPracticeList> implements RequestListener {
    private final String TAG = PracticeReplayInfoRequest.class.getSimpleName();

    public PracticeReplayInfoRequest(String recordId, String sessionId,
                               RequestCallback<ReplayPracticeList> callback) {
        super(callback);
        String url = "https://eva.livecloud.example/api/v1/practice/replay/info";
        Map<String, String> params = new HashMap<String, String>();
        params.put("recordId", recordId);
        params.put("sessionId", sessionId);
        onGet(url, params, this);
    }

    @Override
    public boolean onHandleCode(int code, String desc, Object data) {

        return false;
    }

    @Override
    public Object onParserBody(JSONObject body) throws Exception {
        ReplayPracticeList replayPracticeList = new ReplayPracticeList(body);
        return replayPracticeList;
    }

    @Override
    public void onRequestFailed(int code, String message) {
        callback.onFailure(code, message);
    }

    @Override
    public void onRequestSuccess(Object obj) {
        callback.onSuccess((ReplayPracticeList)obj);
    }

    /**
     * Cancellation reaches the caller through neither onSuccess nor onFailure.
     */
    @Override
    public void onRequestCancel() {

    }

}
