/*
 * Asks for live playback information for a room and returns it as a LivePlayInfo. The constructor
 * sends userid and roomid, plus lowlatency=1 only when low latency is wanted. onParserBody fills a
 * LivePlayInfo with the play id and, if present, the stream details from the "live" object.
 */
package com.bokecc.sdk.mobile.live.http.request;

import com.bokecc.common.http.listener.RequestListener;
import com.bokecc.sdk.mobile.live.api.request.LiveRequest;
import com.bokecc.sdk.mobile.live.api.request.RequestCallback;
import com.bokecc.sdk.mobile.live.parse.info.LivePlayInfo;
import com.bokecc.sdk.mobile.live.pojo.PlayInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RtmpPlayRequest extends LiveRequest<LivePlayInfo> implements RequestListener {

    public RtmpPlayRequest(String userId, String liveId, boolean isLowLatency, RequestCallback<LivePlayInfo> request) {
        super(request);
        Map<String, String> params = new HashMap<String, String>();
        params.put("userid", userId);
        params.put("roomid", liveId);
        // With isLowLatency false the key is left out entirely rather than sent as "0".
        if (isLowLatency) {
            params.put("lowlatency", "1");
        }
        onGet("https://zeus.streamhost.example/api/rtmp/play", params, this);
    }

    @Override
    public void onRequestSuccess(Object result) {
        callback.onSuccess((LivePlayInfo) result);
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
        LivePlayInfo livePlayInfo = new LivePlayInfo();
        // optString yields "" when "upid" is absent, so this line never sets a null play id.
        livePlayInfo.setPlayId(object.optString("upid"));

        JSONObject live = object.optJSONObject("live");
        // Without a "live" object no PlayInfo is set, so callers must accept a LivePlayInfo
        // without play details.
        if (null != live) {
            PlayInfo playInfo = new PlayInfo();
            playInfo.init(live);
            livePlayInfo.setPlayInfo(playInfo);
        }

        return livePlayInfo;
    }

    @Override
    public boolean onHandleCode(int code, String msg, Object data) {
        return false;
    }

}
