/*
 * Volley error listener that hands the error and its requestCode to a ResponseErrorRunnable on the
 * UI thread, where the activity reports the failure.
 */
package com.prisavan.activities;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class ResponseErrorListener implements Response.ErrorListener
{
    public final BaseApiActivity activity;
    public final int requestCode;

    public ResponseErrorListener(BaseApiActivity activity, int requestCode)
    {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public void onErrorResponse(VolleyError error)
    {
        activity.runOnUiThread(new ResponseErrorRunnable(this, error));
    }
}
