/*
 * Volley error listener that moves handling onto the UI thread by wrapping the error in a
 * NoNetErrorRunnable; requestCode is kept so onRequestFailed can tell which request failed.
 */
package com.prisavan.activities;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class NoNetErrorListener implements Response.ErrorListener
{
    public final BaseApiActivity activity;
    public final int requestCode;

    public NoNetErrorListener(BaseApiActivity activity, int requestCode)
    {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public void onErrorResponse(VolleyError error)
    {
        activity.runOnUiThread(new NoNetErrorRunnable(this, error));
    }
}
