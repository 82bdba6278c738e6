/*
 * Loads a questionnaire by id for a session. The constructor keeps sessionId for the Cookie header
 * and sends questionnaireId and sessionId through onGet. getRequestHeaders adds the cookie with
 * user-agent, accept and gzip headers. The reply's "questionnaire" object becomes a
 * QuestionnaireInfo, which onRequestSuccess casts and passes to the callback.
 */
package com.bokecc.sdk.mobile.live.http.request;

import android.text.TextUtils;

import com.bokecc.common.http.listener.RequestListener;
import com.bokecc.sdk.mobile.live.api.request.LiveRequest;
import com.bokecc.sdk.mobile.live.api.request.RequestCallback;
import com.bokecc.sdk.mobile.live.pojo.QuestionnaireInfo;
import com.bokecc.sdk.mobile.live.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 获得问卷信息
 */
public class QuestionnaireInfoRequest extends LiveRequest<QuestionnaireInfo>
        implements RequestListener {

    private final String sessionId;

    /**
     * The questionnaire id comes first in the argument list and the session id second.
     */
    public QuestionnaireInfoRequest(String questionnaireId, String sessionId,
                                    RequestCallback<QuestionnaireInfo> callback) {
        super(callback);

        // The field is stored before onGet starts the request, so the headers can read it.
        this.sessionId = sessionId;
        Map<String, String> map = new HashMap<String, String>();
        if(!TextUtils.isEmpty(questionnaireId)) {
            map.put("questionnaireId", questionnaireId);
        }
        // The query key here is camel-case "sessionId", while the cookie below uses lowercase
        // "sessionid".
        if(!TextUtils.isEmpty(sessionId)) {
            map.put("sessionId", sessionId);
        }
        String url = "https://quiz.example/api/questionnaire/info";
        onGet(url, map, this);
    }

    @Override
    public Map<String, String> getRequestHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        // A null or empty sessionId still produces a cookie, with the value "sessionid=null" or
        // "sessionid=".
        headers.put("Cookie", "sessionid=" + sessionId);
        headers.put("user-agent", HttpUtil.getUserAgent());
        headers.put("accept", "*/*");
        headers.put("Accept-Encoding", "gzip");
        return headers;
    }

    @Override
    public Object onParserBody(JSONObject jsonBody) throws Exception {
        // Only the "questionnaire" object is read, and a body without it gives null.
        if (jsonBody.has("questionnaire")) {
            JSONObject questionnaireJSON = jsonBody.getJSONObject("questionnaire");
            QuestionnaireInfo questionnaireInfo = new QuestionnaireInfo(questionnaireJSON);
            return questionnaireInfo;
        }
        return null;
    }

    @Override
    public boolean onHandleCode(int code, String message, Object data) {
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
        // The cast also accepts null, so the callback can receive null when the key was missing.
        QuestionnaireInfo questionnaire = (QuestionnaireInfo) data;
        callback.onSuccess(questionnaire);
    }
}
