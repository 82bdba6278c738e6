/*
 * Submits an options string for a practice item and reads back the result. The constructor stores
 * sessionId for the Cookie header and sends sessionId, practiceId and options as query parameters
 * through onGet. getRequestHeaders adds the cookie along with user-agent, accept and gzip headers.
 * onParserBody turns the reply's "practice" object into a PracticeSubmitResultInfo, which
 * onRequestSuccess casts and passes to the callback.
 */
package com.bokecc.sdk.mobile.live.http.request;

import android.text.TextUtils;

import com.bokecc.common.http.listener.RequestListener;
import com.bokecc.sdk.mobile.live.api.request.LiveRequest;
import com.bokecc.sdk.mobile.live.api.request.RequestCallback;
import com.bokecc.sdk.mobile.live.pojo.PracticeSubmitResultInfo;
import com.bokecc.sdk.mobile.live.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PracticeSubmitRequest extends LiveRequest<PracticeSubmitResultInfo>
    implements RequestListener {

  private final String sessionId;

  public PracticeSubmitRequest(String sessionId, String practiceId, String options,
                               RequestCallback<PracticeSubmitResultInfo> callback) {
    super(callback);
    // The field is assigned before the request starts below, so getRequestHeaders can build the
    // cookie from it.
    this.sessionId = sessionId;
    Map<String, String> map = new HashMap<String, String>();
    if (!TextUtils.isEmpty(sessionId)) {
      map.put("sessionId", sessionId);
    }
    if (!TextUtils.isEmpty(practiceId)) {
      map.put("practiceId", practiceId);
    }
    // options is sent as one string exactly as given. When it is null or empty the key is omitted,
    // and the query then carries at most sessionId and practiceId.
    if (!TextUtils.isEmpty(options)) {
      map.put("options", options);
    }
    String url = "https://quiz.example/api/practice/submit";
    onGet(url, map, this);
  }

  @Override
  public Map<String, String> getRequestHeaders() {
    Map<String, String> headers = new HashMap<String, String>();
    // A null sessionId makes the cookie "sessionId=null", and an empty one makes it "sessionId=".
    headers.put("Cookie", "sessionId=" + sessionId);
    headers.put("user-agent", HttpUtil.getUserAgent());
    headers.put("accept", "*/*");
    headers.put("Accept-Encoding", "gzip");
    return headers;
  }

  @Override
  public Object onParserBody(JSONObject jsonObject) throws Exception {
    // The result is built only from the "practice" object; anything else in the body is ignored,
    // and with no such key the result is null.
    if (jsonObject.has("practice")) {
      JSONObject json = jsonObject.getJSONObject("practice");
      PracticeSubmitResultInfo practiceSubmitResultInfo =
              new PracticeSubmitResultInfo(json);
      return practiceSubmitResultInfo;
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
    // The cast accepts null, so a reply without "practice" reaches onSuccess as null.
    callback.onSuccess((PracticeSubmitResultInfo) data);
  }
}
