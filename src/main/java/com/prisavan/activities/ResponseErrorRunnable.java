/*
 * Reports a Volley failure on the UI thread: logs the error message, shows the network_error
 * string through the activity's showToast, dismisses dialogs and calls onRequestFailed with the
 * request code from the listener.
 */
package com.prisavan.activities;

import cn.talnono.R;

import com.android.volley.VolleyError;

import app.util.AppLog;

public class ResponseErrorRunnable implements Runnable
{
    public final ResponseErrorListener listener;
    public final VolleyError error;

    public ResponseErrorRunnable(ResponseErrorListener listener, VolleyError error)
    {
        this.listener = listener;
        this.error = error;
    }

    @Override
    public void run()
    {
        AppLog.warn(listener.activity.className,error.getMessage());
        listener.activity.showToast(R.string.network_error);
        listener.activity.dismissDialogs();
        listener.activity.onRequestFailed(listener.requestCode);
    }
}
