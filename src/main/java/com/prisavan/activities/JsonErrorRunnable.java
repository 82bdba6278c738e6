/*
 * Runs on the activity's messageHandler after a response could not be formatted or parsed: it
 * shows the unknown_json error text, then still calls onApiResponse with the raw request, response
 * and request id.
 */
package com.prisavan.activities;

import cn.talnono.R;

public class JsonErrorRunnable implements Runnable
{
    public final ApiResponseRunnable responseRunnable;

    public JsonErrorRunnable(ApiResponseRunnable responseRunnable)
    {
        this.responseRunnable = responseRunnable;
    }

    @Override
    public void run()
    {
        responseRunnable.handler.activity.showErrorRes(R.string.unknown_json);
        responseRunnable.handler.activity.onApiResponse(responseRunnable.request,
                                                        responseRunnable.response,
                                                        BaseApiActivity.ApiResponseHandler.getRequestId(responseRunnable.handler));
    }
}
