/*
 * Dispatches a parsed API result by its errcode: 0 goes to handleApiResponse, and 40051 goes to
 * handleSessionExpired with the stored session id. Any other code is reported as an error and also
 * handed to handleJsonResponse.
 */
package com.prisavan.activities;

import android.os.Message;

import com.prisavan.App;

import app.util.AppLog;

public class ApiResultRunnable implements Runnable
{
    public final ApiResponseRunnable responseRunnable;
    public final int code;
    public final String json;
    public final String errmsg;

    public ApiResultRunnable(ApiResponseRunnable responseRunnable, int code, String json, String errmsg)
    {
        this.responseRunnable = responseRunnable;
        this.code = code;
        this.json = json;
        this.errmsg = errmsg;
    }

    @Override
    public void run()
    {
        if (code == 0)
        {
            try
            {
                // Exceptions thrown by the activity's handler are logged under its class name and
                // not rethrown.
                responseRunnable.handler.activity.handleApiResponse(json, BaseApiActivity.ApiResponseHandler.getRequestId(
                        responseRunnable.handler));
            }
            catch (Exception e)
            {
                AppLog.warn(responseRunnable.handler.activity.className, e.getMessage());
            }
        }
        else if (40051==code){
            BaseApiActivity apiActivity= responseRunnable.handler.activity;
            apiActivity.handleSessionExpired(App.loadAccount(apiActivity.context).getSessionid());
        }
        else
        {
            // Message 1000 goes to the activity's messageHandler with errmsg as obj and the error
            // code in arg1, before the direct callbacks below run.
            Message msg = responseRunnable.handler.activity.messageHandler.obtainMessage(1000, errmsg);
            msg.arg1 = code;
            msg.sendToTarget();
            try
            {
                // sendErrorMessage runs first; if it throws, handleJsonResponse is skipped and
                // only the warning is logged.
                responseRunnable.handler.activity.sendErrorMessage(BaseApiActivity.ApiResponseHandler.getRequestId(
                        responseRunnable.handler), code, errmsg);
                responseRunnable.handler.activity.handleJsonResponse(json, BaseApiActivity.ApiResponseHandler.getRequestId(
                        responseRunnable.handler));
            }
            catch (Exception e)
            {
                AppLog.warn(responseRunnable.handler.activity.className, e.getMessage());
            }
        }
    }
}
