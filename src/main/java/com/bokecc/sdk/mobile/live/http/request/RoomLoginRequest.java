/*
 * Logs a viewer into a live room with a GET and delivers the resulting LiveRoomConfig to the
 * callback. The constructor turns a LoginInfo into query parameters, sending optional viewer
 * fields only when they are set. getRequestHeaders adds app, SDK, device and token headers. Device
 * details come from DWLiveEngine.deviceInfo, which the header method creates if it is still null.
 */
package com.bokecc.sdk.mobile.live.http.request;

import com.bokecc.common.http.listener.RequestListener;
import com.bokecc.common.utils.Tools;
import com.bokecc.sdk.mobile.live.DWLiveEngine;
import com.bokecc.sdk.mobile.live.api.request.LiveRequest;
import com.bokecc.sdk.mobile.live.api.request.RequestCallback;
import com.bokecc.sdk.mobile.live.parse.info.LiveRoomConfig;
import com.bokecc.sdk.mobile.live.pojo.DeviceInfo;
import com.bokecc.sdk.mobile.live.pojo.LoginInfo;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RoomLoginRequest extends LiveRequest<LiveRoomConfig> implements RequestListener {

    public RoomLoginRequest(LoginInfo info, RequestCallback<LiveRoomConfig> callback) {
        super(callback);
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", info.getUserId());
        params.put("roomid", info.getRoomId());
        // Each optional field is added only when non-null and non-empty, so the server never
        // receives a blank viewer name, token, custom UA, custom info or group id.
        if(info.getViewerName() != null && !info.getViewerName().isEmpty()){
            params.put("viewername", info.getViewerName());
        }
        if(info.getViewerToken() != null && !info.getViewerToken().isEmpty()){
            params.put("viewertoken", info.getViewerToken());
        }
        if(info.getViewerCustomUa() != null && !info.getViewerCustomUa().isEmpty()){
            params.put("viewercustomua", info.getViewerCustomUa());
        }
        if(info.getViewerCustomInfo() != null && !info.getViewerCustomInfo().isEmpty()){
            params.put("viewercustominfo", info.getViewerCustomInfo());
        }
        if(info.getGroupId() != null && !info.getGroupId().isEmpty()){
            params.put("groupid", info.getGroupId());
        }
        // Fixed service, client and version values; the version string is the same literal sent in
        // the SDKVersion header.
        params.put("service", "2");
        params.put("client", "2");
        params.put("version", "3.17.6");
        onGet("https://view.live-platform.example/api/room/login", params, this);
    }

    @Override
    public Object onParserBody(JSONObject body) throws Exception {
        return new LiveRoomConfig(body);
    }

    @Override
    public boolean onHandleCode(int errId, String errInfo, Object result) {
        return false;
    }

    @Override
    public void onRequestSuccess(Object resp) {
        callback.onSuccess((LiveRoomConfig) resp);
    }

    @Override
    public void onRequestFailed(int errCode, String errMsg) {
        callback.onFailure(errCode, errMsg);
    }

    @Override
    public Map<String, String> getRequestHeaders() {
        // Starts from an empty map rather than the base class headers, so only the headers set
        // below are sent.
        Map<String, String> headers = new HashMap<>();
        headers.put("version", Tools.getVersionName());
        headers.put("SDKVersion", "3.17.6");
        // Creates the shared device info on first use so later requests reuse the same instance.
        if (DWLiveEngine.deviceInfo == null){
            DWLiveEngine.deviceInfo = new DeviceInfo();
        }
        // Device values are URL-encoded with the single-argument URLEncoder.encode, which uses the
        // default charset, so spaces become + and other unsafe characters are percent-escaped.
        headers.put("ClientID", URLEncoder.encode(DWLiveEngine.deviceInfo.getAndroidId()));
        headers.put("phoneInfo", URLEncoder.encode(DWLiveEngine.deviceInfo.getPhoneInfo()));
        // The same static token goes out under both token and X-HD-Token. It holds whatever was
        // last written to LiveRequest.token, for example by the lottery requests.
        headers.put("token", LiveRequest.token);
        headers.put("user-agent", URLEncoder.encode(DWLiveEngine.deviceInfo.getUserAgent()));
        headers.put("X-HD-Token", LiveRequest.token);
        return headers;
    }

    @Override
    public void onRequestCancel() {

    }
}
