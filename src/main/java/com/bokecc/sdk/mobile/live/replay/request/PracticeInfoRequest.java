/*
 * Fetches one practice for a session with a GET carrying practiceId and sessionId, and turns the
 * reply into a PracticeInfo. The constructor starts the request by passing onGet the path, the
 * parameters and itself as listener. onParserBody builds the result, and the success and failure
 * hooks relay outcomes to the caller's RequestCallback.
 */
package com.bokecc.sdk.mobile.live.replay.request;

import com.bokecc.common.http.listener.RequestListener;
import com.bokecc.sdk.mobile.live.api.request.LiveRequest;
import com.bokecc.sdk.mobile.live.api.request.RequestCallback;
import com.bokecc.sdk.mobile.live.pojo.PracticeInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PracticeInfoRequest extends LiveRequest implements RequestListener {
    private final String TAG = PracticeInfoRequest.class.getSimpleName();

    public PracticeInfoRequest(String practiceId, String sessionId,
                               RequestCallback<PracticeInfo> callback) {
        super(callback);
        String url = "/api/practice/info";
        Map<String, String> params = new HashMap<String, String>();
        params.put("practiceId", practiceId);
        params.put("sessionId", sessionId);
        onGet(url, params, this);
    }

    @Override
    public Object onParserBody(JSONObject body) throws Exception {
        // getInt throws when isExist is missing or not numeric. Only the value 1 leads to parsing
        // the practice object; any other value, such as 0, yields null.
        int isExist = body.getInt("isExist");
        if (isExist == 1) {
            JSONObject practiceJson = body.getJSONObject("practice");

            PracticeInfo practiceInfo = new PracticeInfo(practiceJson);
            return practiceInfo;
        } else {
            return null;
        }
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
        callback.onSuccess(obj);
    }

    @Override
    public void onRequestCancel() {

    }
}
