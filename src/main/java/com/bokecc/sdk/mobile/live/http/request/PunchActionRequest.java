/*
 * Asks whether a punch is open for a session and, if so, builds a PunchAction from the reply. The
 * constructor sends only sessionId through onGet. onParserBody reads the "punch" object into a
 * PunchAction typed START_PUNCH, or returns null. The class extends the raw LiveRequest, so
 * onRequestSuccess passes the Object data straight to the callback without a cast.
 */
package com.bokecc.sdk.mobile.live.http.request;

import com.bokecc.common.http.listener.RequestListener;
import com.bokecc.sdk.mobile.live.api.request.LiveRequest;
import com.bokecc.sdk.mobile.live.api.request.RequestCallback;
import com.bokecc.sdk.mobile.live.pojo.PunchAction;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 打卡开始的请求，和PunchAction使用一个数据类型
 */
public class PunchActionRequest extends LiveRequest
        implements RequestListener {

    public PunchActionRequest(String sessionId, RequestCallback<PunchAction> callback) {
        super(callback);
        Map<String, String> params = new HashMap<>();
        // Unlike most requests here, sessionId is put without an emptiness check, so it is stored
        // as given even when null or empty.
        params.put("sessionId", sessionId);
        String url = "https://checkin.example/servlet/punch/viewer";
        onGet(url, params, this);
    }

    @Override
    public Object onParserBody(JSONObject bodyArr) throws Exception {
        // Three things must hold: a non-null body, isExists true and a "punch" key. optBoolean
        // gives false when isExists is absent or not a boolean. For example,
        // {"isExists":false,"punch":{}} returns null.
        if (bodyArr != null && bodyArr.optBoolean("isExists") && bodyArr.has("punch")) {
            // The parameter is reassigned to the inner object, so all reads below come from
            // "punch", not from the outer body.
            bodyArr = bodyArr.getJSONObject("punch");
            PunchAction punchAction = new PunchAction();
            if (bodyArr.has("id")) {
                punchAction.setId(bodyArr.getString("id"));
            }
            if (bodyArr.has("expireTime")) {
                punchAction.setExpireTime(bodyArr.getString("expireTime"));
            }
            if (bodyArr.has("remainDuration")) {
                // getInt throws JSONException when remainDuration cannot be read as an int, and
                // that exception leaves this method through its throws clause.
                punchAction.setRemainDuration(bodyArr.getInt("remainDuration"));
            }
            if (bodyArr.has("tips")) {
                punchAction.setTips(bodyArr.getString("tips"));
            }
            // The type is always START_PUNCH for this request, whatever fields the reply carried.
            punchAction.setType(PunchAction.Action.START_PUNCH);
            return punchAction;
        }
        return null;
    }

    @Override
    public boolean onHandleCode(int code, String message, Object t) {
        return false;
    }

    @Override
    public void onRequestCancel() {

    }

    @Override
    public void onRequestFailed(int code, String message) {
        callback.onFailure(code, message);
    }

    @Override
    public void onRequestSuccess(Object data) {
        // data is forwarded as is, including null when parsing found no open punch.
        callback.onSuccess(data);
    }
}
