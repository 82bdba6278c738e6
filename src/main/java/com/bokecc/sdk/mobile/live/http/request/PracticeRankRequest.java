/*
 * Fetches ranking data for a practice item. The constructor keeps sessionId for the headers, then
 * sends sessionId and practiceId as query parameters through onGet. getRequestHeaders repeats the
 * session id as a Cookie and adds user-agent, accept and gzip headers. onParserBody turns the
 * reply's "practice" object into a PracticeRankInfo, which onRequestSuccess casts and passes to
 * the callback.
 */
package com.bokecc.sdk.mobile.live.http.request;

import android.text.TextUtils;

import com.bokecc.common.http.listener.RequestListener;
import com.bokecc.sdk.mobile.live.api.request.LiveRequest;
import com.bokecc.sdk.mobile.live.api.request.RequestCallback;
import com.bokecc.sdk.mobile.live.pojo.PracticeRankInfo;
import com.bokecc.sdk.mobile.live.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PracticeRankRequest extends LiveRequest<PracticeRankInfo>
    implements RequestListener {

  /**
   * The field is read by getRequestHeaders, which builds the cookie from it each time it is
   * called.
   */
  private final String sessionId;

  public PracticeRankRequest(String sessionId, String practiceId,
                             RequestCallback<PracticeRankInfo> callback) {
    super(callback);

    // The field is assigned before onGet runs, so it is already set when the request is issued
    // from this constructor.
    this.sessionId = sessionId;
    Map<String, String> map = new HashMap<String, String>();
    if (!TextUtils.isEmpty(sessionId)) {
      map.put("sessionId", sessionId);
    }
    if (!TextUtils.isEmpty(practiceId)) {
      map.put("practiceId", practiceId);
    }
    String url = "https://quiz.example/api/practice/ranking";
    onGet(url, map, this);
  }

  @Override
  public Map<String, String> getRequestHeaders() {
    Map<String, String> headers = new HashMap<String, String>();
    // The cookie is built even when sessionId is null or empty. Java string concatenation then
    // gives "sessionId=null" or "sessionId=".
    headers.put("Cookie", "sessionId=" + sessionId);
    headers.put("user-agent", HttpUtil.getUserAgent());
    headers.put("accept", "*/*");
    headers.put("Accept-Encoding", "gzip");
    return headers;
  }

  @Override
  public Object onParserBody(JSONObject jsonBody) throws Exception {
    // Without a "practice" key the result is null, and onRequestSuccess then passes that null on
    // to onSuccess.
    if (jsonBody.has("practice")) {
      JSONObject practiceSubmitJson = jsonBody.getJSONObject("practice");
      PracticeRankInfo practiceRankInfo =
              new PracticeRankInfo(practiceSubmitJson);
      return practiceRankInfo;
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
    // A null result also passes this cast, so the callback may receive null.
    callback.onSuccess((PracticeRankInfo) data);
  }
}
