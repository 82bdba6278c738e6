/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.common.http.listener;

import org.json.JSONObject;

/** What a request of the SDK does with its answer: parse the body, judge the code, report the outcome. */
public interface RequestListener {

    Object onParserBody(JSONObject body) throws Exception;

    /** True takes the outcome over: neither success nor failure is reported then. */
    boolean onHandleCode(int code, String message, Object data);

    void onRequestSuccess(Object data);

    void onRequestFailed(int code, String message);

    void onRequestCancel();
}
