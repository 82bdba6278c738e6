/*
 * Fetches statistics for a practice item. The constructor sends sessionId and practiceId as query
 * parameters through onGet, and the stored sessionId becomes a Cookie header. The "practice"
 * object of the reply becomes a PracticeStatisInfo, which onRequestSuccess casts and passes to the
 * callback.
 */
package com.bokecc.sdk.mobile.live.http.request;

import android.text.TextUtils;

import com.bokecc.common.http.listener.RequestListener;
import com.bokecc.sdk.mobile.live.api.request.LiveRequest;
import com.bokecc.sdk.mobile.live.api.request.RequestCallback;
import com.bokecc.sdk.mobile.live.pojo.PracticeStatisInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PracticeStatisRequest extends LiveRequest<PracticeStatisInfo>
    implements RequestListener {

  private final String sessionId;

  public PracticeStatisRequest(String sessionId, String practiceId,
                               RequestCallback<PracticeStatisInfo> callback) {
    super(callback);

    Map<String, String> map = new HashMap<String, String>();
    // The field is set before onGet below, which starts the request from inside this constructor.
    this.sessionId = sessionId;
    if (!TextUtils.isEmpty(sessionId)) {
      map.put("sessionId", sessionId);
    }
    // practiceId is always present in the query, sent as "" when the argument is null or empty.
    // sessionId, by contrast, is dropped in that case.
    if (TextUtils.isEmpty(practiceId)) {
      map.put("practiceId", "");
    } else {
      map.put("practiceId", practiceId);
    }
    String url = "https://quiz.example/api/practice/statis";
    onGet(url, map, this);
  }

  @Override
  public Map<String, String> getRequestHeaders() {
    // Unlike the rank and submit requests, this one adds no user-agent header.
    Map<String, String> headers = new HashMap<String, String>();
    headers.put("Cookie", "sessionId=" + sessionId);
    headers.put("accept", "*/*");
    headers.put("Accept-Encoding", "gzip");
    return headers;
  }

  @Override
  public Object onParserBody(JSONObject jsonBody) throws Exception {
    // A reply without "practice" yields null, which the callback then receives.
    if (jsonBody.has("practice")) {
      JSONObject practiceStatsJson = jsonBody.getJSONObject("practice");
      PracticeStatisInfo practiceStatisInfo =
              new PracticeStatisInfo(practiceStatsJson);
      return practiceStatisInfo;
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
    // The cast also passes a null result, so onSuccess may get null.
    callback.onSuccess((PracticeStatisInfo) data);
  }
}
