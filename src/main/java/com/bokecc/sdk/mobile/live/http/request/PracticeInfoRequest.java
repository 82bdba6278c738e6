/*
 * Fetches practice details for a session with a GET and delivers a PracticeInfo stamped with the
 * server's clock. Session id and practice id are optional query parameters. The session id is also
 * kept in a field because getRequestHeaders sends it as a cookie. onParserBody builds a result
 * only when the server reports that the practice exists, and takes the server time from the
 * response's Date header.
 */
package com.bokecc.sdk.mobile.live.http.request;

import android.text.TextUtils;

import com.bokecc.common.http.listener.RequestListener;
import com.bokecc.sdk.mobile.live.api.request.LiveRequest;
import com.bokecc.sdk.mobile.live.api.request.RequestCallback;
import com.bokecc.sdk.mobile.live.pojo.PracticeInfo;
import com.bokecc.sdk.mobile.live.util.HttpUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class PracticeInfoRequest extends LiveRequest<PracticeInfo> implements RequestListener {

    /**
     * Needed after construction, when getRequestHeaders builds the cookie.
     */
    private final String sessionId;

    public PracticeInfoRequest(String sessionId, String practiceId, RequestCallback<PracticeInfo> callback) {
        super(callback);
        this.sessionId = sessionId;

        HashMap<String, String> params = new HashMap<>();

        // Null or empty ids are left out of the query instead of being sent blank.
        if (!TextUtils.isEmpty(sessionId)) {
            params.put("sessionId", sessionId);
        }
        if (!TextUtils.isEmpty(practiceId)) {
            params.put("practiceId", practiceId);
        }

        params.put("mark", "1");
        onGet("https://eva.live-platform.example/api/practice/info", params, this);
    }

    @Override
    public Map<String, String> getRequestHeaders() {
        // Builds a fresh map without calling the base class, so only these four headers are sent.
        Map<String, String> params = new HashMap<>();
        params.put("Cookie", "sessionId=" + sessionId);
        params.put("user-agent", HttpUtil.getUserAgent());
        params.put("accept","*/*");
        params.put("Accept-Encoding", "gzip");
        return params;
    }

    @Override
    public Object onParserBody(JSONObject body) throws Exception {
        // Returns null unless isExist is present and equal to 1 and a practice object is present;
        // optInt yields 0 for a non-numeric isExist.
        if (body.has("isExist")) {
            int isExist = body.optInt("isExist");
            if (isExist == 1 && body.has("practice")) {
                JSONObject jsonObject = body.getJSONObject("practice");
                PracticeInfo practiceInfo = new PracticeInfo(jsonObject);
                // Pattern for HTTP-style dates: abbreviated weekday, day, abbreviated month, year,
                // time and zone. The English locale keeps the day and month names parseable
                // whatever the device language.
                SimpleDateFormat gmtFormat = new SimpleDateFormat(
                        "EEE, d MMM yyyy HH:mm:ss z", Locale.ENGLISH);
                long serverTime = 0;
                try {
                    // A missing Date header, an empty value list or an unparseable date each end
                    // in a catch, leaving serverTime at 0 rather than failing the parse.
                    serverTime = gmtFormat.parse(responseHeaders.get("Date").get(0)).getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                practiceInfo.setServerTime(serverTime);
                practiceInfo.setIsExist(isExist);
                return practiceInfo;
            }
        }
        return null;
    }

    @Override
    public boolean onHandleCode(int errId, String errInfo, Object result) {
        return false;
    }

    @Override
    public void onRequestSuccess(Object resp) {
        callback.onSuccess((PracticeInfo)resp);
    }

    @Override
    public void onRequestFailed(int errCode, String errMsg) {
        callback.onFailure(errCode, errMsg);
    }

    @Override
    public void onRequestCancel() {

    }
}
