/*
 * Fetches the document list of a room and returns it as a map from document id to RoomDocInfo. The
 * constructor sends userid and roomid as a GET query. onParserBody turns each element of the
 * "docs" array into a RoomDocInfo, and onRequestSuccess forwards that map unchanged to a callback
 * typed for HashMap<String, RoomDocInfo>.
 */
package com.bokecc.sdk.mobile.live.http.request;

import com.bokecc.common.http.listener.RequestListener;
import com.bokecc.sdk.mobile.live.api.request.LiveRequest;
import com.bokecc.sdk.mobile.live.api.request.RequestCallback;
import com.bokecc.sdk.mobile.live.pojo.RoomDocInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoomDocsRequest extends LiveRequest implements RequestListener {

    private final String tag = RoomDocsRequest.class.getSimpleName();


    public RoomDocsRequest(String userId,
                           String liveId,
                           RequestCallback<HashMap<String, RoomDocInfo>> request) {
        super(request);
        // Both values are put unconditionally, with no empty check, so null ids still go into the
        // map.
        Map<String, String> params = new HashMap<String, String>();
        params.put("userid", userId);
        params.put("roomid", liveId);
        onGet("https://view.streamhost.example/api/room/docs", params, this);
    }


    @Override
    public void onRequestSuccess(Object result) {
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
        HashMap<String, RoomDocInfo> docs = new HashMap<>();
        // getJSONArray throws when "docs" is missing, which fails the parse; an empty array yields
        // an empty map. Two entries with the same doc id leave only the later one.
        JSONArray arr = object.getJSONArray("docs");
        for (int i = 0; i < arr.length(); i++) {
            RoomDocInfo roomDocInfo = new RoomDocInfo(arr.getJSONObject(i));
            docs.put(roomDocInfo.getDocId(), new RoomDocInfo(arr.getJSONObject(i)));
        }
        return docs;
    }

    @Override
    public boolean onHandleCode(int code, String msg, Object data) {
        return false;
    }

}
