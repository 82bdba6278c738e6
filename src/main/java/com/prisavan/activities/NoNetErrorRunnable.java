/*
 * Handles a Volley failure on the UI thread by logging its message, showing a fixed no-connection
 * custom toast, dismissing dialogs and then calling onRequestFailed with the listener's
 * requestCode. Unlike ResponseErrorRunnable, its toast text is a literal string rather than a
 * resource.
 */
package com.prisavan.activities;

import android.widget.Toast;

import com.android.volley.VolleyError;

import app.util.AppLog;

import app.ui.CustomToast;

public class NoNetErrorRunnable implements Runnable
{
    public final NoNetErrorListener listener;
    public final VolleyError error;

    public NoNetErrorRunnable(NoNetErrorListener listener, VolleyError error)
    {
        this.listener = listener;
        this.error = error;
    }

    @Override
    public void run()
    {
        AppLog.warn(listener.activity.className,error.getMessage());
        CustomToast.makeCustomToastWithTag(listener.activity.context,"无网络连接，请检查网络设置~",Toast.LENGTH_SHORT,"").show();
        listener.activity.dismissDialogs();
        listener.activity.onRequestFailed(listener.requestCode);
    }
}
