/*
 * Fetches statistics for a questionnaire. The constructor keeps the session id for the Cookie
 * header and sends it with the questionnaire id through onGet, using lowercase query keys. Unlike
 * the other parsers in this package, onParserBody passes the whole body to
 * QuestionnaireStatisInfo. onRequestSuccess casts the result and passes it to the callback.
 */
package com.bokecc.sdk.mobile.live.http.request;

import android.text.TextUtils;

import com.bokecc.common.http.listener.RequestListener;
import com.bokecc.sdk.mobile.live.api.request.LiveRequest;
import com.bokecc.sdk.mobile.live.api.request.RequestCallback;
import com.bokecc.sdk.mobile.live.pojo.QuestionnaireStatisInfo;
import com.bokecc.sdk.mobile.live.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 获取问卷统计信息
 */
public class QuestionnaireStatisRequest extends LiveRequest<QuestionnaireStatisInfo>
        implements RequestListener {

    private final String sessionId;

    /**
     * The questionnaire id comes first and the session id second, the same order as
     * QuestionnaireInfoRequest.
     */
    public QuestionnaireStatisRequest(String questionnaireId, String sessionid,
                                      RequestCallback<QuestionnaireStatisInfo> callback) {
        super(callback);

        this.sessionId = sessionid;
        Map<String, String> map = new HashMap<String, String>();
        // Both query keys are all lowercase here, "sessionid" and "questionnaireid", unlike the
        // camel-case keys of QuestionnaireInfoRequest.
        if(!TextUtils.isEmpty(sessionid)) {
            map.put("sessionid", sessionid);
        }
        if(!TextUtils.isEmpty(questionnaireId)) {
            map.put("questionnaireid", questionnaireId);
        }
        String url = "https://quiz.example/api/questionnaire/statis/info";
        onGet(url, map, this);
    }

    @Override
    public Map<String, String> getRequestHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        // The cookie name is lowercase "sessionid". A null id makes its value "sessionid=null".
        headers.put("Cookie", "sessionid=" + sessionId);
        headers.put("user-agent", HttpUtil.getUserAgent());
        headers.put("accept", "*/*");
        headers.put("Accept-Encoding", "gzip");
        return headers;
    }

    @Override
    public boolean onHandleCode(int code, String message, Object data) {
        return false;
    }

    @Override
    public Object onParserBody(JSONObject jsonBody) throws Exception {
        // No key is checked. The entire body goes to the QuestionnaireStatisInfo constructor, so
        // this method either returns a new object or throws whatever that constructor throws.
        return new QuestionnaireStatisInfo(jsonBody);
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
        QuestionnaireStatisInfo questionnaireStatisInfo = (QuestionnaireStatisInfo) data;
        // The cast matches the type returned by onParserBody above.
        callback.onSuccess(questionnaireStatisInfo);
    }
}
