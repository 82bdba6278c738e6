/*
 * Fetches the playback rule of a recording, two ordered lists of strings named indexes and
 * resources, wrapped in a ReplayMetaRule. The constructor keeps the token in token2 and sends it
 * as a query parameter. getRequestHeaders also sends it as an X-HD-Token header alongside
 * LiveRequest's own headers.
 */
package com.bokecc.sdk.mobile.live.replay.request;

import com.bokecc.common.http.listener.RequestListener;
import com.bokecc.sdk.mobile.live.api.request.LiveRequest;
import com.bokecc.sdk.mobile.live.api.request.RequestCallback;
import com.bokecc.sdk.mobile.live.parse.info.ReplayMetaRule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReplayRuleRequest extends LiveRequest<ReplayMetaRule> implements
        RequestListener {

    /**
     * Holds the constructor's token for getRequestHeaders. Unlike ReplayMarkSearchRequest, this
     * class leaves LiveRequest.token alone.
     */
    private String token2;

    public ReplayRuleRequest(String token, String recordId,
                             RequestCallback<ReplayMetaRule> request) {
        super(request);
        this.token2 = token;
        Map<String, String> params = new HashMap<String, String>();
        params.put("recordId", recordId);
        params.put("X-HD-Token", token);
        onGet("https://view.streamhost.example/api/replay/rule", params, this);
    }

    @Override
    public Map<String, String> getRequestHeaders() {
        // Starts from LiveRequest's headers and adds or replaces X-HD-Token.
        Map<String, String> headers = super.getRequestHeaders();
        headers.put("X-HD-Token", token2);
        return headers;
    }

    @Override
    public void onRequestSuccess(Object result) {
        callback.onSuccess((ReplayMetaRule) result);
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
        ReplayMetaRule meta = new ReplayMetaRule();

        // Both "indexes" and "resources" are required, because getJSONArray throws if either is
        // missing. Each list keeps the array's order, and an empty array gives an empty list.
        JSONArray jIndexes = object.getJSONArray("indexes");
        List<String> indexes = new ArrayList<String>();
        for (int i = 0; i < jIndexes.length(); i++) {
            indexes.add(jIndexes.getString(i));
        }
        meta.setIndexes(indexes);

        JSONArray jResources = object.getJSONArray("resources");
        List<String> resources = new ArrayList<String>();
        for (int i = 0; i < jResources.length(); i++) {
            resources.add(jResources.getString(i));
        }
        meta.setResources(resources);
        return meta;
    }

    @Override
    public boolean onHandleCode(int code, String msg, Object data) {
        return false;
    }

}
