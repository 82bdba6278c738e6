/*
 * Bridges the cloud gateway SDK's callbacks back into Volley-style listeners. Each instance
 * carries the request's context, tag, path, params, extra label, url and both listeners. On either
 * outcome it posts a Runnable to the main-thread Handler from VolleyHttpUtil.getHandler:
 * ErrorRunnable for failures and ResponseRunnable for replies. Listener code therefore runs on the
 * main thread rather than on the SDK's callback thread.
 */
package app.util;

import android.content.Context;

import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;
import com.android.volley.Response;

import java.util.Map;

public class CloudApiCallback implements ApiCallback {
    public final Context context;
    public final String tag;
    public final String path;
    public final Map params;
    public final String extra;
    public final Response.ErrorListener errorListener;
    public final String url;
    public final Response.Listener listener;

    public CloudApiCallback(Context context, String tag, String path,
                            Map params, String extra, Response.ErrorListener errorListener,
                            String url, Response.Listener listener) {
        this.context = context;
        this.tag = tag;
        this.path = path;
        this.params = params;
        this.extra = extra;
        this.errorListener = errorListener;
        this.url = url;
        this.listener = listener;
    }

    @Override
    public void onFailure(ApiRequest apiRequest, Exception e) {
        VolleyHttpUtil.getHandler().post(new ErrorRunnable(this, e));
    }


    @Override
    public void onResponse(ApiRequest apiRequest, ApiResponse apiResponse) {
        // The request is passed along because CloudApiClient.formatResponse needs it together with
        // the response.
        VolleyHttpUtil.getHandler().post(new ResponseRunnable(this, apiResponse, apiRequest));
    }

}
