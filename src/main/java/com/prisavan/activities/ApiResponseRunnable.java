/*
 * Turns a finished cloud API call into UI callbacks. It formats the response to JSON through
 * CloudApiClient, reads errcode and errmsg, and posts an ApiResultRunnable to the activity's
 * messageHandler. When formatting or parsing throws, it posts a JsonErrorRunnable instead.
 */
package com.prisavan.activities;

import android.text.TextUtils;

import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;

import org.json.JSONObject;

import app.net.CloudApiClient;
import app.util.AppLog;

public class ApiResponseRunnable implements Runnable
{
    public final BaseApiActivity.ApiResponseHandler handler;
    public final ApiResponse response;
    public final ApiRequest request;

    public ApiResponseRunnable(BaseApiActivity.ApiResponseHandler handler, ApiResponse response, ApiRequest request)
    {
        this.handler = handler;
        this.response = response;
        this.request = request;
    }

    @Override
    public void run()
    {
        try
        {
            handler.activity.dismissDialogs();
            String json = null;
            // JSON is produced only when the activity's API tag is "ytkapi"; for any other tag
            // json stays null and is passed to the JSONObject constructor as is.
            if (TextUtils.equals("ytkapi", BaseApiActivity.getApiTag(handler.activity)))
            {
                json = CloudApiClient.formatResponse(handler.activity.className, response, request);
            }
            JSONObject res = new JSONObject(json);
            // optInt yields 0 when errcode is absent, so a body without it is later handled as a
            // success.
            final int code = res.optInt("errcode");
            final String errmsg = res.optString("errmsg");
            handler.activity.messageHandler.post(new ApiResultRunnable(this, code, json, errmsg));
        }
        catch (Exception e)
        {
            AppLog.warn(handler.activity.className, e.getMessage());
            handler.activity.messageHandler.post(new JsonErrorRunnable(this));
        }
        if (BaseApiActivity.ApiResponseHandler.isShowLoading(handler))
        {
            handler.activity.dismissDialogs();
        }

    }
}
