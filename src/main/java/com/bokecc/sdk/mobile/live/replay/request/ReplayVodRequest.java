/*
 * Fetches the video address information of a replay and returns it as a ReplayUrlInfo. The
 * constructor sends the account, video and record ids, fixed terminal and mp4 flags, a random
 * number and the token twice. onParserBody passes the whole body to the ReplayUrlInfo constructor.
 */
package com.bokecc.sdk.mobile.live.replay.request;

import com.bokecc.common.http.listener.RequestListener;
import com.bokecc.sdk.mobile.live.api.request.LiveRequest;
import com.bokecc.sdk.mobile.live.api.request.RequestCallback;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayUrlInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class ReplayVodRequest extends LiveRequest implements RequestListener {

    private final String tag = ReplayVodRequest.class.getSimpleName();

    public ReplayVodRequest(String userId, String videoId, String recordId, String token,
                            RequestCallback<ReplayUrlInfo> request) {
        super(request);
        Map<String, String> params = new HashMap<String, String>();
        params.put("accountId", userId);
        params.put("videoid", videoId);
        params.put("recordId", recordId);
        // nextInt(10000) gives a value from 0 to 9999, so the query usually differs between calls
        // with the same ids.
        params.put("rnd", String.valueOf(new Random().nextInt(10000)));
        params.put("terminal", "4");
        params.put("mp4", "1");
        // The token is sent under both token and X-HD-Token.
        params.put("token", token);
        params.put("X-HD-Token", token);
        onGet("https://view.streamhost.example/api/record/vod", params, this);
    }

    @Override
    public void onRequestSuccess(Object result) {
        // Passed on without a cast, so the callback receives whatever onParserBody produced.
        callback.onSuccess(result);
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
        return new ReplayUrlInfo(object);
    }

    @Override
    public boolean onHandleCode(int code, String msg, Object data) {
        return false;
    }

}
