/*
 * Gets the current live time of a room with a GET of the room id and passes an adjusted integer to
 * the callback. The request is sent from the constructor with this object as the listener.
 */
package com.bokecc.sdk.mobile.live.http.request;

import com.bokecc.common.http.listener.RequestListener;
import com.bokecc.sdk.mobile.live.api.request.LiveRequest;
import com.bokecc.sdk.mobile.live.api.request.RequestCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 获取直播时间请求
 */
public class ServerTimeRequest extends LiveRequest implements RequestListener {

    public ServerTimeRequest(String roomId, RequestCallback<Integer> callback) {
        super(callback);
        Map<String, String> params = new HashMap<>();
        params.put("roomid", roomId);
        onGet("https://zeus.live-platform.example/api/live/time", params,this);
    }

    @Override
    public Object onParserBody(JSONObject body) throws Exception {
        // Throws when time is missing or not an int, failing the parse. For the adjustment below,
        // 20 gives 14, 6 gives 0 and 5 gives -1.
        int time = body.getInt("time");
        // 不足6时返回-1，否则减去6
        return time < 6 ? -1: time - 6;
    }

    @Override
    public boolean onHandleCode(int errId, String errInfo, Object result) {
        return false;
    }

    @Override
    public void onRequestSuccess(Object resp) {
        // The class uses the raw LiveRequest type, so resp goes through uncast; it is the Integer
        // autoboxed from onParserBody's int.
        callback.onSuccess(resp);
    }

    @Override
    public void onRequestFailed(int errCode, String errMsg) {
        callback.onFailure(errCode, errMsg);
    }

    @Override
    public void onRequestCancel() {

    }
}
