/*
 * Logs a viewer into a replay room and returns the room configuration. The constructor copies the
 * login fields of ReplayLoginInfo into a GET query together with fixed service, client and version
 * values. onParserBody builds a ReplayRoomConfig from the whole response body, which
 * onRequestSuccess casts and passes to the callback.
 */
package com.bokecc.sdk.mobile.live.replay.request;

import android.text.TextUtils;

import com.bokecc.common.http.listener.RequestListener;
import com.bokecc.sdk.mobile.live.api.request.LiveRequest;
import com.bokecc.sdk.mobile.live.api.request.RequestCallback;
import com.bokecc.sdk.mobile.live.parse.info.ReplayRoomConfig;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayLoginInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReplayLoginRequest extends LiveRequest<ReplayRoomConfig>
        implements RequestListener {

    private final String tag = ReplayLoginRequest.class.getSimpleName();

    /**
     * loginInfo must not be null, since its getters are called straight away.
     */
    public ReplayLoginRequest(ReplayLoginInfo loginInfo,
                              RequestCallback<ReplayRoomConfig> request) {
        super(request);
        Map<String, String> params = new HashMap<String, String>();
        // These six fields are put even when null or empty; only groupid is checked and left out
        // when empty.
        params.put("userid", loginInfo.getUserId());
        params.put("roomid", loginInfo.getRoomId());
        params.put("liveid", loginInfo.getLiveId());
        params.put("recordid", loginInfo.getRecordId());
        params.put("viewername", loginInfo.getViewerName());
        params.put("viewertoken", loginInfo.getViewerToken());
        params.put("service", "3");
        params.put("client", "2");
        // The version string is a fixed literal sent with every login.
        params.put("version", "3.17.6");
        if (!TextUtils.isEmpty(loginInfo.getGroupId())) {
            params.put("groupid", loginInfo.getGroupId());
        }
        onGet("https://view.streamhost.example/api/callback/login", params, this);
    }

    @Override
    public void onRequestSuccess(Object result) {
        callback.onSuccess((ReplayRoomConfig) result);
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
        // All field extraction happens inside the ReplayRoomConfig constructor, and any exception
        // it throws propagates out of this method.
        ReplayRoomConfig roomConfig = new ReplayRoomConfig(object);
        return roomConfig;
    }

    @Override
    public boolean onHandleCode(int code, String msg, Object data) {
        return false;
    }

}
